// Stand-in for Minecraft's DefaultRandomPos: random positions for wandering; none are found here.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    /** getPosAway */
    public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 from) { return null; }
}
