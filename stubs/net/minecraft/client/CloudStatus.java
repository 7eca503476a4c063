// Stand-in for Minecraft's CloudStatus: the cloud modes.
package net.minecraft.client;

public enum CloudStatus { OFF, FAST, FANCY }
