// Stand-in for Minecraft's SectionPos: a chunk section's position.
package net.minecraft.core;

import net.minecraft.world.level.chunk.ChunkAccess;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) { super(x, y, z); }

    /** bottomOf */
    public static SectionPos m_175562_(ChunkAccess chunk) {
        return new SectionPos(chunk.m_7697_().f_45578_, chunk.m_151568_(0), chunk.m_7697_().f_45579_);
    }
}
