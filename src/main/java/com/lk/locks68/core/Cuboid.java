/*
 * Represents an inclusive block box by its min and max corners and derives from them containment,
 * volume, centre points, the enclosed block positions and the chunk columns it spans. Corners are
 * whole blocks, so the outer boundary lies one past max on each axis, which is why volume, center
 * and sideCenter all add one. The box is stored in NBT under two keys and sent over the network as
 * two positions, always in min-then-max order.
 */
package com.lk.locks68.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/** Axis-aligned, inclusive block box. */
public record Cuboid(BlockPos min, BlockPos max) {

    /**
     * Sorts two arbitrary corners per axis, so a = (5, 0, -2) and b = (1, 3, 4) give min (1, 0,
     * -2) and max (5, 3, 4); the record constructor does no sorting.
     */
    public static Cuboid of(BlockPos a, BlockPos b) {
        return new Cuboid(
                new BlockPos(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_())),
                new BlockPos(Math.max(a.m_123341_(), b.m_123341_()), Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_())));
    }

    /**
     * Inclusive on both ends of each axis; if min exceeds max on any axis, no position is
     * contained.
     */
    public boolean contains(BlockPos p) {
        return p.m_123341_() >= min.m_123341_() && p.m_123341_() <= max.m_123341_()
                && p.m_123342_() >= min.m_123342_() && p.m_123342_() <= max.m_123342_()
                && p.m_123343_() >= min.m_123343_() && p.m_123343_() <= max.m_123343_();
    }

    public int volume() {
        // Adds one per axis because both bounds are inclusive: a box from (0, 0, 0) to (1, 0, 2)
        // holds 2 * 1 * 3 = 6 blocks.
        return (max.m_123341_() - min.m_123341_() + 1) * (max.m_123342_() - min.m_123342_() + 1)
                * (max.m_123343_() - min.m_123343_() + 1);
    }

    public Vec3 center() {
        // Centre of the block volume rather than of the corner blocks: min 0 and max 1 on an axis
        // give (0 + 1 + 1) / 2.0 = 1.0, the face shared by the two blocks.
        return new Vec3(
                (min.m_123341_() + max.m_123341_() + 1) / 2.0,
                (min.m_123342_() + max.m_123342_() + 1) / 2.0,
                (min.m_123343_() + max.m_123343_() + 1) / 2.0);
    }

    /** Midpoint of the given side, on the cuboid boundary. */
    public Vec3 sideCenter(Direction side) {
        // Keeps the centre on the two axes along the side and moves the third axis to the
        // boundary; for a box spanning y 2..4, DOWN sits at y 2 and UP at y 5.
        Vec3 c = center();
        double x1 = min.m_123341_(), y1 = min.m_123342_(), z1 = min.m_123343_();
        double x2 = max.m_123341_() + 1, y2 = max.m_123342_() + 1, z2 = max.m_123343_() + 1;
        return switch (side) {
            case DOWN -> new Vec3(c.f_82479_, y1, c.f_82481_);
            case UP -> new Vec3(c.f_82479_, y2, c.f_82481_);
            case NORTH -> new Vec3(c.f_82479_, c.f_82480_, z1);
            case SOUTH -> new Vec3(c.f_82479_, c.f_82480_, z2);
            case WEST -> new Vec3(x1, c.f_82480_, c.f_82481_);
            case EAST -> new Vec3(x2, c.f_82480_, c.f_82481_);
        };
    }

    public List<BlockPos> positions() {
        List<BlockPos> l = new ArrayList<>(volume());
        for (BlockPos p : BlockPos.m_121940_(min, max)) l.add(p.m_7949_());
        return l;
    }

    public List<ChunkPos> chunks() {
        List<ChunkPos> l = new ArrayList<>(2);
        // Shifting by 4 floors toward negative infinity, so x = -1 maps to chunk -1 and x 0..15 to
        // chunk 0; a box from x 14 to 17 spans chunk columns 0 and 1, and the vertical axis is
        // ignored.
        for (int cx = min.m_123341_() >> 4; cx <= (max.m_123341_() >> 4); cx++)
            for (int cz = min.m_123343_() >> 4; cz <= (max.m_123343_() >> 4); cz++)
                l.add(new ChunkPos(cx, cz));
        return l;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        // load reads the same two keys, so the names here and there must match.
        t.m_128356_("Min", min.m_121878_());
        t.m_128356_("Max", max.m_121878_());
        return t;
    }

    public static Cuboid load(CompoundTag t) {
        return new Cuboid(BlockPos.m_122022_(t.m_128454_("Min")), BlockPos.m_122022_(t.m_128454_("Max")));
    }

    public void write(FriendlyByteBuf b) {
        b.m_130064_(min);
        b.m_130064_(max);
    }

    public static Cuboid read(FriendlyByteBuf b) {
        // Arguments are evaluated left to right, so the first position read becomes min, mirroring
        // the order in write.
        return new Cuboid(b.m_130135_(), b.m_130135_());
    }
}
