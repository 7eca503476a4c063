// Stand-in for Minecraft's ParticleStatus: the particle modes.
package net.minecraft.client;

public enum ParticleStatus { ALL, DECREASED, MINIMAL }
