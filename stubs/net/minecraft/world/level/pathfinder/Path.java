// Stand-in for Minecraft's Path: a mob's path; none is computed here.
package net.minecraft.world.level.pathfinder;

public class Path {
    /** canReach */
    public boolean m_77403_() { return false; }
}
