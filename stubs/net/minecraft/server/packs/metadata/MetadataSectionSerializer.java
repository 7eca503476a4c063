// Stand-in for Minecraft's MetadataSectionSerializer: reads one section of a resource's metadata.
package net.minecraft.server.packs.metadata;

public interface MetadataSectionSerializer<T> {
}
