// Stand-in for Minecraft's FrameSize: an animation frame's width and height.
package net.minecraft.client.resources.metadata.animation;

public record FrameSize(int f_244129_, int f_244503_) {
}
