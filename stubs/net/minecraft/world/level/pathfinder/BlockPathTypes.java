// Stand-in for Minecraft's BlockPathTypes: what a block is to a walking mob.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED, OPEN, WALKABLE, FENCE, LAVA, DAMAGE_FIRE, DANGER_FIRE, DAMAGE_OTHER, DANGER_OTHER, DOOR_OPEN, DAMAGE_CAUTIOUS, POWDER_SNOW, DANGER_POWDER_SNOW
}
