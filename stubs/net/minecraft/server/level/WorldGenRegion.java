// Stand-in for Minecraft's WorldGenRegion: the part of a level being generated; nothing is generated here.
package net.minecraft.server.level;

import net.minecraft.world.level.WorldGenLevel;

public abstract class WorldGenRegion implements WorldGenLevel {
}
