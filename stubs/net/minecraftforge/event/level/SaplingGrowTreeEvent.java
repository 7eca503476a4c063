// Stand-in for Forge's SaplingGrowTreeEvent: a sapling is about to grow; DENY stops it.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public class SaplingGrowTreeEvent extends LevelEvent {
    private final RandomSource randomSource;
    private final BlockPos pos;
    /**
     * The feature has no getter or setter here, unlike Forge's getFeature and setFeature.
     */
    private Holder<ConfiguredFeature<?, ?>> feature;

    public SaplingGrowTreeEvent(LevelAccessor level, RandomSource randomSource, BlockPos pos, Holder<ConfiguredFeature<?, ?>> feature) {
        super(level);
        this.randomSource = randomSource;
        this.pos = pos;
        this.feature = feature;
    }

    public BlockPos getPos() { return pos; }
}
