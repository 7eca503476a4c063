// Stand-in for Minecraft's GoalSelector: a mob's goals by priority, kept but never run.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    /** addGoal */
    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }

    /** getAvailableGoals */
    public Set<WrappedGoal> m_148105_() { return goals; }
}
