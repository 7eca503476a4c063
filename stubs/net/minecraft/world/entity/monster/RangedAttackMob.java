// Stand-in for Minecraft's RangedAttackMob: a mob that shoots.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
    /** performRangedAttack */
    void m_6504_(net.minecraft.world.entity.LivingEntity target, float power);
}
