/*
 * Suppresses patrol- and event-spawned illagers and patrolling monsters with three listeners. On
 * server start it forces game rule f_46154_ on and f_46124_ off, it denies the mob effect
 * MobEffects.f_19594_, and it cancels matching finalized spawns.
 */
package com.lk.nights68;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.Event;

public final class NoPillagers {
    private NoPillagers() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(NoPillagers::started);
        MinecraftForge.EVENT_BUS.addListener(NoPillagers::badOmen);
        MinecraftForge.EVENT_BUS.addListener(NoPillagers::spawn);
    }

    private static void started(ServerStartedEvent e) {
        MinecraftServer server = e.getServer();
        GameRules rules = server.m_129900_();
        // The rules are rewritten on every server start, so changes made in game are reset at the
        // next launch.
        rules.m_46170_(GameRules.f_46154_).m_46246_(true, server);
        rules.m_46170_(GameRules.f_46124_).m_46246_(false, server);
    }

    private static void badOmen(MobEffectEvent.Applicable e) {
        if (e.getEffectInstance().m_19544_() == MobEffects.f_19594_) {
            // DENY stops the effect from being applied, whatever its source.
            e.setResult(Event.Result.DENY);
        }
    }

    private static void spawn(MobSpawnEvent.FinalizeSpawn e) {
        MobSpawnType spawnType = e.getSpawnType();
        // Spawns of any other type, natural ones included, pass through untouched.
        if (spawnType != MobSpawnType.PATROL && spawnType != MobSpawnType.EVENT) return;
        if (e.getEntity() instanceof PatrollingMonster || e.getEntity() instanceof AbstractIllager) {
            e.setSpawnCancelled(true);
        }
    }
}
