// Stand-in for Minecraft's Frustum: the view frustum, which sees everything.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
