// Stand-in for Minecraft's PanicGoal: a goal kept, never run.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class PanicGoal extends Goal {
    public PanicGoal(PathfinderMob mob, double speed) {}

    @Override
    public boolean m_8036_() { return false; }
}
