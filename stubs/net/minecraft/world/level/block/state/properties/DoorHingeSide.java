// Stand-in for Minecraft's DoorHingeSide: a door's hinge side.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide {
    LEFT, RIGHT
}
