package com.lk.locks68.core;

import net.minecraft.core.Direction;

/** Which face of the block the lock is applied to, and the lock's horizontal direction. */
public record Orientation(Direction dir, Orientation.Face face) {
    public enum Face {FLOOR, WALL, CEILING}

    /** The cuboid side that this lock governs. */
    public Direction cuboidFace() {
        // Floor and ceiling locks govern the bottom and top sides. Wall locks govern the side they
        // face.
        return face == Face.CEILING ? Direction.UP : face == Face.FLOOR ? Direction.DOWN : dir;
    }

    public static Orientation fromDirection(Direction side, Direction def) {
        Face f = side == Direction.UP ? Face.CEILING : side == Direction.DOWN ? Face.FLOOR : Face.WALL;
        // Vertical sides keep the given horizontal direction. NORTH is the fallback if that
        // direction is vertical too.
        Direction d = side.m_122434_() == Direction.Axis.Y ? def : side;
        if (d.m_122434_() == Direction.Axis.Y) d = Direction.NORTH;
        return new Orientation(d, f);
    }

    public int pack() {
        // Packs both fields into one int: direction index * 3 + face ordinal. Index 2 with WALL
        // packs to 7, and unpack reverses this with floorDiv and floorMod.
        return dir.m_122416_() * 3 + face.ordinal();
    }

    public static Orientation unpack(int v) {
        return new Orientation(Direction.m_122407_(Math.floorDiv(v, 3)), Face.values()[Math.floorMod(v, 3)]);
    }
}
