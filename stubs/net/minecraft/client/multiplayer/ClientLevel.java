// Stand-in for Minecraft's ClientLevel: the client's level, its time kept by the client's own ticks, its weather and sky flash; it sees the integrated server's blocks, block entities and entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private int skyFlashTime;
    private float rainLevel, thunderLevel;
    private final ClientLevelData levelData = new ClientLevelData();
    private final net.minecraft.world.item.crafting.RecipeManager recipes;
    private final Level server;
    /** The client's block entity made for each of the server's. */
    private final Map<BlockEntity, BlockEntity> seen = new IdentityHashMap<>();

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

    /** One client tick of the level's time; the server's block entities come with their chunks and the removed ones go. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (BlockEntity s : new ArrayList<>(server.blockEntities())) see(s);
        seen.entrySet().removeIf(e -> {
            if (!e.getKey().m_58901_()) return false;
            e.getValue().m_7651_();
            return true;
        });
    }

    /** The client's block entity of a server's one: made once by its block, from its update tag, then loaded, as when its chunk arrives; it keeps the server's block state. */
    private BlockEntity see(BlockEntity s) {
        BlockEntity c = seen.get(s);
        if (c == null) {
            c = ((EntityBlock) s.m_58900_().m_60734_()).m_142194_(s.m_58899_(), s.m_58900_());
            if (c == null) return null;
            c.m_142339_(this);
            c.handleUpdateTag(s.m_5995_());
            seen.put(s, c);
            c.onLoad();
        }
        c.m_155250_(s.m_58900_());
        return c;
    }

    /** getBlockState: the client's own, else the integrated server's. */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState own = super.m_8055_(pos);
        return own.m_60795_() ? server.m_8055_(pos) : own;
    }

    /** getBlockEntity: the client's own, else its copy of the integrated server's one there. */
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity own = super.m_7702_(pos);
        if (own != null) return own;
        BlockEntity s = server.m_7702_(pos);
        return s == null ? null : see(s);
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
