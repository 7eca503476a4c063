// Stand-in for Minecraft's ChestType: a single or double chest's half.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
