// Stand-in for Minecraft's Structure: a kind of structure; none is generated here.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
