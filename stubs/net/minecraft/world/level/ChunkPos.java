// Stand-in for Minecraft's ChunkPos: a chunk's position and its arithmetic.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    /** x */
    public final int f_45578_;
    /** z */
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        f_45578_ = x;
        f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }

    /** asLong */
    public static long m_45589_(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    /** toLong */
    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

    /** getMinBlockX */
    public int m_45604_() { return f_45578_ << 4; }

    /** getMinBlockZ */
    public int m_45605_() { return f_45579_ << 4; }

    /** getMaxBlockX */
    public int m_45608_() { return (f_45578_ << 4) + 15; }

    /** getMaxBlockZ */
    public int m_45609_() { return (f_45579_ << 4) + 15; }

    /** getMiddleBlockX */
    public int m_151390_() { return (f_45578_ << 4) + 8; }

    /** getMiddleBlockZ */
    public int m_151393_() { return (f_45579_ << 4) + 8; }

    @Override
    public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }

    /**
     * The hash here is Long.hashCode of the packed long, so it differs from Minecraft's ChunkPos,
     * which mixes x and z with its own hash function.
     */
    @Override
    public int hashCode() { return Long.hashCode(m_45588_()); }

    @Override
    public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
