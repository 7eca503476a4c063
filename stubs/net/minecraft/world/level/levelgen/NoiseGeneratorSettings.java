// Stand-in for Minecraft's NoiseGeneratorSettings: the noise generator's settings.
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;

public record NoiseGeneratorSettings(NoiseSettings f_64439_, BlockState f_64440_, BlockState f_64441_, NoiseRouter f_209353_,
        SurfaceRules.RuleSource f_188871_, List<Climate.ParameterPoint> f_224367_, int f_64444_, boolean f_64445_,
        boolean aquifersEnabled, boolean f_209354_, boolean f_188872_) {
    /** isAquifersEnabled */
    public boolean m_158566_() { return aquifersEnabled; }
}
