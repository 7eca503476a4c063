// Stand-in for Minecraft's FogType: the fog the camera is in. Nothing is drawn here.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
