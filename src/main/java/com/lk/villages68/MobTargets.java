package com.lk.villages68;

import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.SettlerEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Makes hostile monsters target the mod's guards and settlers.
 */
public final class MobTargets {
    private MobTargets() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(MobTargets::join);
    }

    /** Adds the hunt goals to monsters as they join a server level. */
    private static void join(EntityJoinLevelEvent event) {
        // Only server levels, and only Monster subclasses get the goals.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Monster mob)) return;
        // Not creepers, endermen, piglins or wardens.
        if (mob instanceof Creeper || mob instanceof EnderMan || mob instanceof ZombifiedPiglin
                || mob instanceof AbstractPiglin || mob instanceof Warden) return;
        GoalSelector targets;
        try {
            // Reads Mob's private target selector by its runtime field name. Any failure leaves
            // the mob untouched.
            targets = ObfuscationReflectionHelper.getPrivateValue(Mob.class, mob, "f_21346_");
        } catch (Throwable t) {
            return; // reflection failed: leave the mob's vanilla targeting alone
        }
        if (targets == null) return;
        // Once per mob: don't stack the goals.
        if (targets.m_148105_().stream().anyMatch(w -> w.m_26015_() instanceof Hunt)) return;
        targets.m_25352_(3, new Hunt(mob, GuardEntity.class));
        targets.m_25352_(3, new Hunt(mob, SettlerEntity.class));
    }

    /** Targets the nearest visible entity of the given class, skipping invisible ones. */
    static final class Hunt extends NearestAttackableTargetGoal<LivingEntity> {
        Hunt(Mob mob, Class<? extends LivingEntity> targetClass) {
            // The raw cast fits the goal's Class<LivingEntity> parameter. 10 is the random
            // interval, true requires line of sight, false drops the reach check.
            super(mob, (Class) targetClass, 10, true, false, x -> !x.m_20145_());
        }
    }
}
