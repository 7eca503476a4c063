package com.lk.electrical68.grid;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Collision test for a straight wire segment against the blocks it passes through.
 */
public final class WireCollision {
    private WireCollision() {}

    /**
     * First block along a to b whose collision shape blocks the segment, skipping
     * positions in {@code ignore}; unloaded positions count as blocking.
     */
    @Nullable
    public static BlockPos firstBlocking(Level level, Vec3 a, Vec3 b, Set<BlockPos> ignore) {
        double len = a.m_82554_(b);
        // Samples are taken about every 0.05 blocks, with at least 3 samples counting both ends. A
        // 1-block segment takes about 20 steps.
        int steps = Math.max(2, (int) Math.ceil(len / 0.05));
        // Insertion order keeps blocks in the order they are met from a to b, so the block
        // returned is the first one nearest a.
        java.util.LinkedHashSet<BlockPos> visited = new java.util.LinkedHashSet<>();
        for (int i = 0; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 p = a.m_165921_(b, i / (double) steps);
            visited.add(net.minecraft.core.BlockPos.m_274446_(p));
        }
        for (BlockPos pos : visited) {
            if (ignore.contains(pos)) continue;
            if (!level.m_46749_(pos)) return pos;
            BlockState s = level.m_8055_(pos);
            if (s.m_60795_() || ForeignDevices.wirePassable(s)) continue;
            VoxelShape shape = s.m_60742_(level, pos, CollisionContext.m_82749_());
            if (shape.m_83281_()) continue;
            if (shape.m_83220_(a, b, pos) != null) return pos;
            // Each box of the shape is also tested against the two endpoints alone, with a 0.01
            // margin.
            for (AABB bb : shape.m_83299_()) {
                if (bb.m_82338_(pos).m_82406_(0.01).m_82390_(a) || bb.m_82338_(pos).m_82406_(0.01).m_82390_(b)) return pos;
            }
        }
        return null;
    }
}
