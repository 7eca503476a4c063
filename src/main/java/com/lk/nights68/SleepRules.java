package com.lk.nights68;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.entity.player.SleepingTimeCheckEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * "Sleeping" world setting: when off, a bed still sets your respawn point but the night
 * doesn't skip (the sleeping-percentage game rule is pushed out of reach). When on, sleep
 * blocks other than hostile mobs are lifted at night.
 */
public final class SleepRules {

    /**
     * Only static methods; not meant to be instantiated.
     */
    private SleepRules() {}

    /**
     * Both listeners run at LOWEST, so they see the result other listeners have already left on
     * the event.
     */
    public static void register() {
        // LOWEST so we run after other listeners that also touch sleep events.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, SleepRules::onBed);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, SleepRules::onTimeCheck);
    }

    /** True when the world's sleep setting is on, or when there are no world settings. */
    private static boolean on(Player player) {
        WorldSettings ws = WorldSettings.of(player.m_9236_());
        // No world settings counts as sleeping on, so normal sleeping rules apply.
        return ws == null || ws.sleeping;
    }

    private static void onBed(PlayerSleepInBedEvent event) {
        Player player = event.getEntity();
        // Returns early for any entity that is not a ServerPlayer, because the spawn-point and
        // message calls below need sp.
        if (player.m_9236_().f_46443_ || !(player instanceof ServerPlayer sp)) return;

        if (!on(player)) {
            // Sleep would succeed: set the respawn point and tell the player the night won't skip.
            if (event.getResultStatus() == null) {
                sp.m_9158_(sp.m_9236_().m_46472_(), event.getPos(), sp.m_146908_(), false, true);
                sp.m_5661_(Component.m_237113_(
                        "Sleeping is off in this world: you can rest here, but the night won't skip (spawn point set)."), true);
            }
            // Returning here leaves the event result untouched, so a block set by another listener
            // still stands.
            return;
        }

        // Sleeping ON: at night, clear NOT_POSSIBLE_NOW / OTHER_PROBLEM so the player can sleep.
        // HOSTILE_MOBS is left blocking.
        Player.BedSleepingProblem status = event.getResultStatus();
        // Every other status, HOSTILE_MOBS included, falls through unchanged.
        if (status == Player.BedSleepingProblem.NOT_POSSIBLE_NOW
                || status == Player.BedSleepingProblem.OTHER_PROBLEM) {
            // Unblocks only at night; in daytime the block stays, so sleeping by day is still
            // refused.
            if (!player.m_9236_().m_46461_()) {
                event.setResult((Player.BedSleepingProblem) null);  // null = unblock
            }
        }
    }

    /**
     * With sleeping off, the time check is left alone: the raised percentage rule is what stops
     * the skip.
     */
    private static void onTimeCheck(SleepingTimeCheckEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (!on(player)) return;
        // If the time check was denied at night while sleeping is on, fall back to vanilla.
        if (event.getResult() == Event.Result.DENY && !player.m_9236_().m_46461_()) {
            // DEFAULT hands the decision back to the normal time check instead of forcing an
            // ALLOW.
            event.setResult(Event.Result.DEFAULT);
        }
    }

    /**
     * Keep {@code playersSleepingPercentage} in sync with the sleeping switch.
     *
     * <ul>
     *   <li><b>Sleeping ON</b>: bring it back to 100 if it was left over 100.</li>
     *   <li><b>Sleeping OFF</b>: push it above 100, so the sleeping percentage can never be
     *       reached and the night can't skip.</li>
     * </ul>
     */
    public static void fixGameRule(MinecraftServer server, WorldSettings s) {
        if (!s.sleeping) {
            // Any failure while reading or writing the rule is swallowed, and the rule keeps its
            // value.
            try {
                GameRules.IntegerValue v = server.m_129900_().m_46170_(GameRules.f_151486_);
                // 101 is the smallest value above 100; a value already higher is kept.
                if (v.m_46288_() <= 100) v.m_151489_(101, server);
            } catch (Throwable ignored) {}
            return;
        }
        try {
            GameRules.IntegerValue v = server.m_129900_().m_46170_(GameRules.f_151486_);
            // Only values over 100 are reset. For example 150 becomes 100, while 50 stays 50.
            if (v.m_46288_() > 100) {
                v.m_151489_(100, server);
                Nights68.LOGGER.info("68 Nights: sleeping is on, so playersSleepingPercentage went from over 100 back to 100");
            }
        } catch (Throwable ignored) {}
    }
}
