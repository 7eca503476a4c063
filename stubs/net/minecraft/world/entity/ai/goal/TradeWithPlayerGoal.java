// Stand-in for Minecraft's TradeWithPlayerGoal: a goal kept, never run.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.npc.AbstractVillager;

public class TradeWithPlayerGoal extends Goal {
    public TradeWithPlayerGoal(AbstractVillager villager) {}

    @Override
    public boolean m_8036_() { return false; }
}
