// Stand-in for Minecraft's HolderLookup: a registry's entries to look up.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
}
