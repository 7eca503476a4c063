// Stand-in for Minecraft's ConfiguredWorldCarver: a cave carver with its configuration; nothing is carved here.
package net.minecraft.world.level.levelgen.carver;

public final class ConfiguredWorldCarver<WC> {
}
