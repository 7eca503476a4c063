// Stand-in for Minecraft's StructureCheckResult: whether a structure may start in a chunk.
package net.minecraft.world.level.levelgen.structure;

public enum StructureCheckResult {
    START_PRESENT, START_NOT_PRESENT, CHUNK_LOAD_NEEDED
}
