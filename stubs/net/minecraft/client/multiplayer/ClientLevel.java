// Stand-in for Minecraft's ClientLevel: the client's level, its time kept by the client's own ticks, its weather and sky flash; it sees the integrated server's entities.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class ClientLevel extends Level {
    private int skyFlashTime;
    private float rainLevel, thunderLevel;
    private final ClientLevelData levelData = new ClientLevelData();
    private final net.minecraft.world.item.crafting.RecipeManager recipes;
    private final Level server;

    /** The client's level of the server's level, starting at its time. */
    public ClientLevel(Level server) {
        super(server.m_46472_(), true);
        this.server = server;
        this.gameTime = server.m_46467_();
        this.dayTime = server.m_46468_();
        this.recipes = server.m_7465_();
    }

    /** getRecipeManager: the recipes the server sent, the integrated server's own. */
    @Override
    public net.minecraft.world.item.crafting.RecipeManager m_7465_() { return recipes; }

    /** One client tick of the level's time. */
    public void tick() {
        gameTime++;
        dayTime++;
    }

    /** getEntity: the client's own, else the integrated server's entity of that id (single player shares the ids). */
    @Override
    public net.minecraft.world.entity.Entity m_6815_(int id) {
        net.minecraft.world.entity.Entity e = super.m_6815_(id);
        return e != null ? e : server.m_6815_(id);
    }

    /** setDayTime */
    public void m_104746_(long time) { dayTime = time; }

    /** getSkyDarken: 1 at noon, 0.2 at midnight */
    public float m_104805_(float partialTick) {
        double t = ((dayTime % 24000 + 24000) % 24000) / 24000.0 - 0.25;
        double light = Math.max(0, Math.min(1, Math.cos(t * 2 * Math.PI) * 2 + 0.5));
        return (float) (light * 0.8 + 0.2);
    }

    /** getSkyFlashTime */
    public int m_104819_() { return skyFlashTime; }

    /** setSkyFlashTime */
    public void m_6580_(int time) { skyFlashTime = time; }

    /** getLevelData */
    public ClientLevelData m_6106_() { return levelData; }

    /** getRainLevel */
    public float m_46722_(float partialTick) { return rainLevel; }

    /** setRainLevel */
    public void m_46734_(float level) { rainLevel = level; }

    /** getThunderLevel */
    public float m_46661_(float partialTick) { return thunderLevel; }

    /** setThunderLevel */
    public void m_46707_(float level) { thunderLevel = level; }

    /** getBrightness: open sky and no block light here */
    public int m_45517_(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY ? 15 : 0; }

    public final class ClientLevelData {
        /** isRaining */
        public boolean m_6533_() { return m_46471_(); }

        /** setRaining: as the server's weather packet tells the client */
        public void m_5565_(boolean v) { raining = v; }
    }
}
