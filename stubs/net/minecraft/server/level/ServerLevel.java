// Stand-in for Minecraft's ServerLevel: a level of the server, with its players, saved data and chunk cache.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    /** getServer */
    public MinecraftServer m_7654_() { return server; }

    /** getLevel */
    public ServerLevel m_6018_() { return this; }

    /** players */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities); }

    /** getEntity */
    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** getChunkSource */
    public ServerChunkCache m_7726_() { return chunkSource; }

    /** structureManager: no structures here */
    public StructureManager m_215010_() { return structureManager; }

    /** getSeed */
    public long m_7328_() { return 0L; }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() { return BlockPos.f_121853_; }

    /** sendParticles: nothing is drawn; answers how many players would see them. */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // This stub counts every player of the level, at any distance; Minecraft counts only those
        // near enough to be sent the particles.
        return m_6907_().size();
    }

    /** sendParticles, to one player: nothing is drawn */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T options, boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Always false in this stub; Minecraft answers true when the player is in this level and
        // within range of the particles.
        return false;
    }

    /** destroyBlockProgress: nothing is drawn */
    public void m_6801_(int breakerId, BlockPos pos, int progress) {}

    /** isPositionEntityTicking */
    public boolean m_143340_(BlockPos pos) { return true; }

    /** addFreshEntityWithPassengers */
    public void m_47205_(Entity entity) {
        m_7967_(entity);
        for (Entity p : entity.m_20197_()) m_47205_(p);
    }

    /** setDayTime */
    public void m_8615_(long time) { dayTime = time; }

    /** setWeatherParameters */
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // The clear and weather times are ignored here, unlike Minecraft, which stores both in the
        // level data.
        this.raining = raining;
        this.thundering = thundering;
    }

    /** One game tick of this level: its time, its blocks and entities, with the level tick events around it. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this));
        gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_)) dayTime++;
        tickBlocks();
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_()) entities.remove(e);
            else if (!(e instanceof ServerPlayer)) e.m_8119_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this));
    }
}
