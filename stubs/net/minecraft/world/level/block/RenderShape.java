// Stand-in for Minecraft's RenderShape: how a block is drawn. Nothing is drawn here.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
