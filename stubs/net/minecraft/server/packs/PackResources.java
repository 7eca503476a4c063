// Stand-in for Minecraft's PackResources: the files of one pack.
package net.minecraft.server.packs;

public interface PackResources extends AutoCloseable {
}
