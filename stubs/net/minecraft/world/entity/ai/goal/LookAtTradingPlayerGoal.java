// Stand-in for Minecraft's LookAtTradingPlayerGoal: a goal kept, never run.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.npc.AbstractVillager;

public class LookAtTradingPlayerGoal extends Goal {
    public LookAtTradingPlayerGoal(AbstractVillager villager) {}

    @Override
    public boolean m_8036_() { return false; }
}
