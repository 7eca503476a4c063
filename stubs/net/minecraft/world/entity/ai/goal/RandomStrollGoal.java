// Stand-in for Minecraft's RandomStrollGoal: a goal kept, never run.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    public RandomStrollGoal(PathfinderMob mob, double speed) {}

    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {}

    @Override
    public boolean m_8036_() { return false; }
}
