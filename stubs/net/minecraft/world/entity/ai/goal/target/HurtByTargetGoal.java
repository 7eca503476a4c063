// Stand-in for Minecraft's HurtByTargetGoal: a goal kept with whom it alerts, never run.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) { super(mob, true); }

    @Override
    public boolean m_8036_() { return false; }

    /** setAlertOthers */
    public HurtByTargetGoal m_26044_(Class<?>... reinforcementTypes) { return this; }

    /** alertOther */
    protected void m_5766_(Mob other, LivingEntity target) { other.m_6710_(target); }
}
