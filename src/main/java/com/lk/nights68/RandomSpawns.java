/*
 * Moves players to a random safe overworld spot from Teleports.safeSpot when WorldSettings.server
 * has randomSpawns on. This happens on first login and on respawn, but only while the player
 * stands near world spawn and not at their bed. A persistent-data flag marks players whose first
 * login was already handled.
 */
package com.lk.nights68;

import com.lk.nights68.tp.Teleports;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class RandomSpawns {
    private static final String JOINED = "nights68_spawned";

    private RandomSpawns() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (!(e.getEntity() instanceof ServerPlayer p) || !on()) return;
            // The flag is set before the position check, so a player who is not at spawn on first
            // login is never scattered by a later login.
            if (p.getPersistentData().m_128471_(JOINED)) return;
            p.getPersistentData().m_128379_(JOINED, true);
            if (!atWorldSpawn(p)) return;
            scatter(p, "You wake up somewhere unfamiliar.");
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            if (!(e.getEntity() instanceof ServerPlayer p) || e.isEndConquered() || !on()) return;
            p.getPersistentData().m_128379_(JOINED, true);
            if (!atWorldSpawn(p)) return;
            scatter(p, "No bed to go back to: you come to somewhere new.");
        });
    }

    // True when the player is in the overworld near world spawn and not beside their own bed.
    private static boolean atWorldSpawn(ServerPlayer p) {
        ServerLevel over = p.f_8924_.m_129783_();
        if (p.m_9236_() != over) return false;
        BlockPos bed = p.m_8961_();
        // The bed counts only if it is in the overworld and within 4 blocks of the player.
        if (bed != null && p.m_8963_() == over.m_46472_() && bed.m_123314_(p.m_20183_(), 4.0)) {
            return false;
        }
        // Half-width of the square around spawn, equal to game rule f_46147_ plus 6 but at least
        // 16: a rule value of 10 gives 16, and 20 gives 26.
        int radius = Math.max(16, over.m_46469_().m_46215_(GameRules.f_46147_) + 6);
        BlockPos spawn = over.m_220360_();
        // The test is a square on x and z, and height is ignored.
        return Math.abs(p.m_146903_() - spawn.m_123341_()) <= radius
                && Math.abs(p.m_146907_() - spawn.m_123343_()) <= radius;
    }

    private static boolean on() {
        WorldSettings w = WorldSettings.server;
        return w != null && w.randomSpawns;
    }

    private static void scatter(ServerPlayer p, String message) {
        ServerLevel level = p.f_8924_.m_129783_();
        BlockPos spot = Teleports.safeSpot(level, p.m_217043_());
        // safeSpot takes a random source, so a second call may succeed where the first found
        // nothing; after two misses the player stays put with no message.
        if (spot == null) spot = Teleports.safeSpot(level, p.m_217043_());
        if (spot == null) return;
        // Centres the player on the block, with a random yaw from 0 to 360 degrees and level
        // pitch.
        p.m_8999_(level, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                p.m_217043_().m_188501_() * 360.0f, 0.0f);
        p.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.GRAY));
    }
}
