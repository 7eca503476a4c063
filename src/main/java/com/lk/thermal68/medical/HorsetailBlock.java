/*
 * Defines a plant block with an age from 0 to 3 that sets both its outline shape and whether it
 * grows or spreads. Placement and spreading create plants at age 0, while the block's default
 * state is age 3. Random ticks in enough light advance age with a one-in-five chance, and once at
 * age 3 try spreading with a one-in-fourteen chance. Bone meal is always accepted: it adds one or
 * two ages capped at 3, or calls the same spread routine on a mature plant.
 */
package com.lk.thermal68.medical;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Horsetail plant: grows through four ages on random ticks or bone meal,
 * and once mature spreads new plants nearby.
 */
public class HorsetailBlock extends BushBlock implements BonemealableBlock {

    /**
     * Age values index the four-entry SHAPES array, so widening this range without adding shapes
     * would throw in the outline lookup.
     */
    public static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 3);

    private static final VoxelShape[] SHAPES = {
            m_49796_(5, 0, 5, 11, 5, 11), m_49796_(4, 0, 4, 12, 8, 12),
            m_49796_(3, 0, 3, 13, 11, 13), m_49796_(3, 0, 3, 13, 13, 13)
    };

    public HorsetailBlock(BlockBehaviour.Properties p) {
        super(p);
        // The default state is mature; only placement and spread start plants at age 0.
        m_49959_(this.f_49792_.m_61090_().m_61124_(AGE, 3));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(AGE);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return this.m_49966_().m_61124_(AGE, 0);
    }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        Vec3 off = s.m_60824_(level, pos); // plants jitter horizontally
        // The age's shape is shifted by the same offset, so the outline follows the plant's
        // displaced position.
        return SHAPES[s.m_61143_(AGE)].m_83216_(off.f_82479_, off.f_82480_, off.f_82481_);
    }

    @Override
    public boolean m_6724_(BlockState s) {
        return true; // always receives random ticks
    }

    @Override
    public void m_213898_(BlockState s, ServerLevel level, BlockPos pos, RandomSource r) {
        if (level.m_45524_(pos, 0) < 9) return; // darkness halts growth
        int age = s.m_61143_(AGE);
        if (age < 3) {
            // One tick in five advances the age by exactly one step.
            if (r.m_188503_(5) == 0) {
                level.m_7731_(pos, s.m_61124_(AGE, age + 1), 2);
            }
        } else if (r.m_188503_(14) == 0) {
            spread(level, pos, r);
        }
    }

    /**
     * Unless six or more horsetails are already close by, tries four random
     * nearby spots and plants a young horsetail in the first free one it can
     * survive in.
     */
    private void spread(ServerLevel level, BlockPos pos, RandomSource r) {
        int near = 0;
        // Counts horsetails in a 7 by 3 by 7 box that includes this block, so five others plus
        // itself are enough to stop spreading.
        for (BlockPos q : BlockPos.m_121940_(pos.m_7918_(-3, -1, -3), pos.m_7918_(3, 1, 3))) {
            if (level.m_8055_(q).m_60713_(this) && ++near >= 6) return;
        }
        for (int i = 0; i < 4; i++) {
            // Offsets run from -2 to 2 horizontally and -1 to 1 vertically; a roll of all zeros
            // lands on this plant, which is not free, so that attempt is wasted.
            BlockPos q = pos.m_7918_(r.m_188503_(5) - 2, r.m_188503_(3) - 1, r.m_188503_(5) - 2);
            BlockState seed = this.m_49966_().m_61124_(AGE, 0);
            if (level.m_46859_(q) && seed.m_60710_(level, q)) {
                level.m_7731_(q, seed, 3);
                return;
            }
        }
    }

    /**
     * Always being a valid and successful target means bone meal on a mature plant is still spent
     * and triggers a spread attempt.
     */
    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState s, boolean client) {
        return true;
    }

    @Override
    public boolean m_214167_(Level level, RandomSource r, BlockPos pos, BlockState s) {
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource r, BlockPos pos, BlockState s) {
        int age = s.m_61143_(AGE);
        if (age < 3) {
            // Adds 1 or 2 ages, capped at 3: age 2 with a roll of 1 gives min(3, 4) = 3.
            level.m_7731_(pos, s.m_61124_(AGE, Math.min(3, age + 1 + r.m_188503_(2))), 2);
        } else {
            spread(level, pos, r);
        }
    }
}
