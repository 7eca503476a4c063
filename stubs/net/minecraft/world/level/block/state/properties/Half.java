// Stand-in for Minecraft's Half: the top or bottom half.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM
}
