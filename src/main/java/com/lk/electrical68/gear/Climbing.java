package com.lk.electrical68.gear;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Climbing picks: hold one in either hand and walk into a wall to climb it.
 * Two picks (one per hand) climb faster.
 */
public final class Climbing {
    private Climbing() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Climbing::tick);
    }

    /**
     * Counts 0 to 2: one for each hand holding a pick.
     */
    public static int picks(Player p) {
        int n = 0;
        if (p.m_21205_().m_41720_() instanceof ClimbingPickItem) n++;
        if (p.m_21206_().m_41720_() instanceof ClimbingPickItem) n++;
        return n;
    }

    /** Solid collision shape hugging any side of the entity's box? */
    public static boolean touchingWall(LivingEntity e) {
        AABB box = e.m_20191_();
        // Grows the box 0.06 sideways and trims 0.1 off the top and bottom, so floors and ceilings
        // don't count as walls. A 1.8-tall box probes 1.6 blocks of height.
        AABB side = new AABB(box.f_82288_ - 0.06, box.f_82289_ + 0.1, box.f_82290_ - 0.06,
                box.f_82291_ + 0.06, box.f_82292_ - 0.1, box.f_82293_ + 0.06);
        for (VoxelShape s : e.m_9236_().m_186434_(e, side)) {
            if (!s.m_83281_()) return true;
        }
        return false;
    }

    public static boolean climbing(LivingEntity e) {
        // Spectators, flying players and riders never climb, and a pick plus a wall contact are
        // both required.
        return e instanceof Player p && !p.m_5833_() && !p.m_150110_().f_35935_
                && !p.m_20159_() && picks(p) > 0 && touchingWall(p);
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Player p = e.player;
        // Nothing happens while standing on the ground.
        if (p.m_20096_() || !climbing(p)) return;
        int n = picks(p);
        if (p.m_9236_().f_46443_) {
            // Client: cap the climbing speed, higher with a pick in each hand.
            Vec3 v = p.m_20184_();
            // Only upward speed is capped: 0.11 per tick with one pick, 0.16 with two. Sinking is
            // left alone.
            double max = n >= 2 ? 0.16 : 0.11;
            if (v.f_82480_ > max) p.m_20334_(v.f_82479_, max, v.f_82481_);
            // A scrape sound every 7 ticks, only while rising faster than 0.02.
            if (v.f_82480_ > 0.02 && p.f_19797_ % 7 == 0) {
                p.m_9236_().m_6263_(p, p.m_20185_(), p.m_20188_(), p.m_20189_(),
                        Gear.SND_CLIMB_PICK.get(), SoundSource.PLAYERS, 0.5f,
                        0.9f + p.m_217043_().m_188501_() * 0.25f);
            }
            return;
        }
        // Server: no fall distance builds up while clinging, and the pick
        // slowly wears while it is in your hand.
        p.m_183634_();
        // Every 30 ticks, creative excepted. The main-hand pick wears first, the off-hand one only
        // when the main hand holds none.
        if (p.f_19797_ % 30 == 0 && !p.m_150110_().f_35937_) {
            InteractionHand h = p.m_21205_().m_41720_() instanceof ClimbingPickItem ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            p.m_21120_(h).m_41622_(1, p, pl -> pl.m_21190_(h));
        }
    }
}
