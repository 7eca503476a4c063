package com.lk.thermal68.room;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.Tags;

/**
 * Heat-transfer class of one block as seen by the grid.
 *
 * <p>Each value carries a {@code heat} conductance, a {@code smoke} conductance, a {@code mass}
 * and two flags.
 */
public enum Face {
    //                          heat    smoke   mass
    AIR         (0.000f, 0.0f,   0.0f,  false, false),
    WALL        (0.010f, 0.0003f, 1.0f,  true,  false),
    INSULATED   (0.004f, 0.0001f, 1.0f,  true,  false),
    EARTH       (0.006f, 0.0f,   1.5f,  true,  false),
    GLASS       (0.025f, 0.0003f, 0.4f,  true,  false),
    LEAVES      (0.040f, 0.030f, 0.2f,  true,  false),
    WATER       (0.020f, 0.0f,   1.5f,  true,  false),
    /**
     * Door values carry no mass and are not solid; the door flag is what marks them as openable.
     */
    DOOR_CLOSED (0.050f, 0.008f, 0.0f,  false, true),
    DOOR_OPEN   (0.350f, 0.300f, 0.0f,  false, true),
    VENT        (0.200f, 0.200f, 0.0f,  false, false);

    public final float heat;
    public final float smoke;
    public final float mass;
    /** The block counts as solid. */
    public final boolean solid;
    /** Block with an open/closed state (doors, trapdoors, gates). */
    public final boolean door;

    Face(float heat, float smoke, float mass, boolean solid, boolean door) {
        this.heat = heat; this.smoke = smoke; this.mass = mass;
        this.solid = solid; this.door = door;
    }

    /**
     * Cached once because values() returns a fresh array on every call. The array is shared, so
     * callers must not write into it, and its order follows the declaration order.
     */
    static final Face[] VALUES = values();

    /** Classify a block state. Never throws — a failing classification is treated as a wall. */
    public static Face classify(BlockGetter level, BlockPos pos, BlockState state) {
        // This check sits outside the try, so only failures inside classifySolid fall back to
        // WALL.
        if (state.m_60795_()) return AIR;
        try {
            return classifySolid(level, pos, state);
        } catch (Throwable t) {
            // A broken mod must not break the room model: fail toward "opaque wall".
            return WALL;
        }
    }

    private static Face classifySolid(BlockGetter level, BlockPos pos, BlockState state) {
        // Fluids are checked first, so a collisionless lava block is a WALL here even though
        // HeatSources treats lava as a heat source.
        if (!state.m_60819_().m_76178_() &&
                state.m_60812_(level, pos).m_83281_()) {
            // Collisionless fluid: lava counts as a wall, any other fluid as water.
            if (state.m_60819_().m_205070_(FluidTags.f_13132_)) return WALL;
            return WATER;
        }
        // Blocks with an OPEN state act as doors; barrels also have OPEN but are not openings.
        if (state.m_61138_(BlockStateProperties.f_61446_) && !(state.m_60734_() instanceof BarrelBlock)) {
            final boolean open = state.m_61143_(BlockStateProperties.f_61446_);
            return open ? DOOR_OPEN : DOOR_CLOSED;
        }
        if (state.m_60734_() instanceof IronBarsBlock) {
            // Vanilla iron bars let air through; other bar-shaped blocks count as glass.
            return state.m_60713_(Blocks.f_50183_) ? AIR : GLASS;
        }
        if (state.m_204336_(BlockTags.f_13035_)) return LEAVES;
        if (state.m_60734_() instanceof AbstractGlassBlock || state.m_204336_(Tags.Blocks.GLASS))
            return GLASS;
        // Slabs must return before the thickness test below, which would otherwise class a
        // half-height slab as AIR.
        if (state.m_60734_() instanceof SlabBlock) {
            return WALL;
        }
        // A partial collision shape thinner than 0.85 on any axis lets air through.
        final VoxelShape shape = state.m_60812_(level, pos);
        if (shape.m_83281_()) return AIR;
        // Only shapes that are not full are measured. For example, a 1 × 0.5 × 1 box is under the
        // 0.85 limit on one axis and lets air through.
        if (!state.m_60838_(level, pos)) {
            final AABB b = shape.m_83215_();
            if (b.m_82362_() < .85 || b.m_82376_() < .85 || b.m_82385_() < .85)
                return AIR;
        }

        // These tag tests run after the shape test, so a thin block carrying one of these tags is
        // already AIR.
        if (state.m_204336_(BlockTags.f_13089_)) return INSULATED;
        if (state.m_204336_(BlockTags.f_144274_) || state.m_204336_(BlockTags.f_13061_)
            || state.m_204336_(BlockTags.f_13062_) || state.m_204336_(BlockTags.f_13029_)
            || state.m_204336_(Tags.Blocks.GRAVEL) || state.m_204336_(Tags.Blocks.STONE)) return EARTH;

        // Any other full block is treated as an opaque wall.
        return WALL;
    }
}
