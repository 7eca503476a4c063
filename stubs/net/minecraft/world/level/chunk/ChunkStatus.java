// Stand-in for Minecraft's ChunkStatus: how far a chunk is generated.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    /** STRUCTURE_STARTS */
    public static final ChunkStatus f_62315_ = new ChunkStatus();
}
