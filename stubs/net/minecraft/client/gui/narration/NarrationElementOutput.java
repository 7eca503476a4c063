// Stand-in for Minecraft's NarrationElementOutput: takes narration; says nothing.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
