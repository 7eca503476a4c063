// Stand-in for Minecraft's ServerChunkCache: a server level's chunks, its (idle) generator and who watches what.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends ChunkSource {
    /** chunkMap */
    public final ChunkMap f_8325_;
    private final ServerLevel level;
    private final RandomState randomState = new RandomState();
    private final ChunkGeneratorStructureState structureState = new ChunkGeneratorStructureState();
    private final ChunkGenerator generator = new ChunkGenerator(new BiomeSource() {
        @Override
        public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return level.m_204166_(new BlockPos(x << 2, y << 2, z << 2)); }
    }) {};

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.f_8325_ = new ChunkMap(level);
    }

    /** getChunkNow: every chunk is loaded here */
    public LevelChunk m_7131_(int x, int z) { return level.m_6325_(x, z); }

    /** hasChunk */
    public boolean m_5563_(int x, int z) { return true; }

    /** getGenerator: it generates nothing; its biomes are the level's */
    public ChunkGenerator m_8481_() { return generator; }

    /** randomState */
    public RandomState m_214994_() { return randomState; }

    /** getGeneratorState: no structures start anywhere */
    public ChunkGeneratorStructureState m_255415_() { return structureState; }

    /** broadcastAndSend: every player of the level is sent the packet */
    public void m_8394_(Entity entity, Packet<?> packet) {
        for (ServerPlayer p : level.m_6907_()) p.f_8906_.m_9829_(packet);
    }
}
