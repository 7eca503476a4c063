// Stand-in for Minecraft's NoiseBasedChunkGenerator: the noise chunk generator; nothing is generated here.
package net.minecraft.world.level.levelgen;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;
    private final Supplier<Aquifer.FluidPicker> globalFluidPicker;

    public NoiseBasedChunkGenerator(BiomeSource source, Holder<NoiseGeneratorSettings> settings) {
        super(source);
        this.settings = settings;
        // This picker gives null everywhere, whereas Minecraft's gives lava deep down and the
        // settings' fluid elsewhere.
        this.globalFluidPicker = () -> null;
    }

    /** generatorSettings */
    public Holder<NoiseGeneratorSettings> m_224341_() { return settings; }
}
