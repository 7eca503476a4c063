// Stand-in for Minecraft's TargetGoal: a target goal, kept but never run.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    /** mob */
    protected final Mob f_26135_;

    protected TargetGoal(Mob mob, boolean mustSee) { this.f_26135_ = mob; }
}
