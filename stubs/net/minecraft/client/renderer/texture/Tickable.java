// Stand-in for Minecraft's Tickable: a texture that ticks.
package net.minecraft.client.renderer.texture;

public interface Tickable {
}
