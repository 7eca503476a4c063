// Stand-in for Minecraft's PlacementContext: where a feature is being placed.
package net.minecraft.world.level.levelgen.placement;

public class PlacementContext {
}
