/*
 * Tracks crawling players in two server-side UUID sets. ON holds everyone who is crawling, and
 * FORCED holds those put down by force(), which toggle() cannot lift. Starting a crawl adds the
 * player to ON, forces the SWIMMING pose, calls m_6858_(false) and sends a CrawlPacket to the
 * player and to every tracker. stop() removes the player from ON, clears the pose and sends the
 * off packet. register() hooks the per-tick check and the tracking, logout, dimension and respawn
 * listeners, so it has to run for any of this to keep itself up to date. armsSound and armShare
 * are separate helpers that work on the arm limb names.
 */
package com.lk.thermal68.medical;

import com.lk.thermal68.net.CrawlPacket;
import com.lk.thermal68.net.ThermalNetwork;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Crawling. Server-side flag, with the swimming pose forced and sprinting
 * switched off while it lasts. Synced to the player and trackers via
 * CrawlPacket.
 */
public final class Crawl {
    private Crawl() {}

    /**
     * crawling() reports membership in this set, and the per-tick check only acts on players in
     * it.
     */
    private static final Set<UUID> ON = new HashSet<>();
    /** Crawling forced through force(); the Crawl key can't end it. */
    private static final Set<UUID> FORCED = new HashSet<>();

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Crawl::tick);
        // a newcomer tracking a crawler learns about it
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.StartTracking e) -> {
            // Players who begin tracking later missed the broadcast from send(), so this tells
            // only the new viewer that the target is crawling.
            if (e.getTarget() instanceof ServerPlayer p && ON.contains(p.m_20148_())
                    && e.getEntity() instanceof ServerPlayer v)
                ThermalNetwork.to(v, new CrawlPacket(p.m_19879_(), true));
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            // Logging out drops both entries without sending a packet.
            ON.remove(e.getEntity().m_20148_());
            FORCED.remove(e.getEntity().m_20148_());
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            // FORCED is cleared before stop() so that the crawl ends completely on a dimension
            // change.
            FORCED.remove(e.getEntity().m_20148_());
            stop(e.getEntity(), false);
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> stop(e.getEntity(), false));
    }

    public static boolean crawling(Player p) { return p != null && ON.contains(p.m_20148_()); }

    /**
     * Forced crawl: on/off regardless of the toggle-to-enter conditions.
     * Can't get up via the key while forced.
     */
    public static void force(ServerPlayer sp, boolean on) {
        if (on) {
            FORCED.add(sp.m_20148_());
            // ON.add returns false when the player is already crawling. The pose and packet are
            // then skipped, and an existing toggle crawl simply becomes forced.
            if (ON.add(sp.m_20148_())) {
                sp.setForcedPose(Pose.SWIMMING);
                sp.m_6858_(false);
                send(sp, true);
            }
        } else if (FORCED.remove(sp.m_20148_())) {
            stop(sp, false);
        }
    }

    public static void toggle(ServerPlayer sp) {
        if (FORCED.contains(sp.m_20148_())) return; // forced down — the key can't override
        if (ON.contains(sp.m_20148_())) {
            // Getting up needs the standing box to be free; otherwise the player stays down and is
            // told why.
            if (!roomToStand(sp)) {
                sp.m_5661_(Component.m_237113_("No room to stand up here.").m_130940_(ChatFormatting.GRAY), true);
                return;
            }
            stop(sp, true);
            return;
        }
        // Entry conditions are checked without a message, so the key press is simply ignored.
        if (sp.m_20159_() || sp.m_20069_() || sp.m_150110_().f_35935_
                || sp.m_21255_() || sp.m_5803_()) {
            return;
        }
        ON.add(sp.m_20148_());
        sp.setForcedPose(Pose.SWIMMING);
        sp.m_6858_(false);
        send(sp, true);
        sp.m_5661_(Component.m_237113_("Crawling (press the Crawl key again to get up)")
            .m_130940_(ChatFormatting.GRAY), true);
    }

    static void stop(Player p, boolean msg) {
        // If the player wasn't in ON, nothing is cleared or sent, so calling stop() twice is
        // harmless.
        if (!ON.remove(p.m_20148_())) return;
        p.setForcedPose(null);
        // A player that isn't a ServerPlayer only loses the set entry and the pose; no packet or
        // message is sent.
        if (p instanceof ServerPlayer sp) {
            send(sp, false);
            if (msg) sp.m_5661_(Component.m_237113_("You get up.").m_130940_(ChatFormatting.GRAY), true);
        }
    }

    private static void send(ServerPlayer sp, boolean on) {
        ThermalNetwork.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
            new CrawlPacket(sp.m_19879_(), on));
    }

    private static boolean roomToStand(Player p) {
        // The standing box is moved to the player's position and trimmed by 1.0e-7, so blocks that
        // only touch its faces don't block standing up.
        return p.m_9236_().m_45756_(p, p.m_6972_(Pose.STANDING).m_20393_(p.m_20182_()).m_82406_(1.0e-7D));
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer sp)) return;
        if (!ON.contains(sp.m_20148_())) return;
        // riding ends only an unforced crawl; water, flying, gliding, sleeping or death end any crawl
        if ((sp.m_20159_() && !FORCED.contains(sp.m_20148_()))
                || sp.m_20069_() || sp.m_150110_().f_35935_
                || sp.m_21255_() || sp.m_5803_() || !sp.m_6084_()) {
            // FORCED is cleared too, so water or death ends a forced crawl for good.
            FORCED.remove(sp.m_20148_());
            stop(sp, false);
            return;
        }
        // The pose is re-applied every tick in case something else reset it; it is only written
        // when it differs.
        if (sp.getForcedPose() != Pose.SWIMMING) sp.setForcedPose(Pose.SWIMMING);
        if (sp.m_20142_()) sp.m_6858_(false);
    }

    /** The arm and hand limbs. */
    public static final String[] ARMS = {"RIGHT_ARM", "LEFT_ARM", "RIGHT_HAND", "LEFT_HAND"};

    public static boolean armsSound(Predicate<String> broken) {
        for (String l : ARMS) if (broken.test(l)) return false;
        return true;
    }

    /**
     * Mean contribution of the arm limbs that are still there, by health; a
     * broken one counts a quarter. Floored at 0.15.
     */
    public static double armShare(ToDoubleFunction<String> limbHealth,
                                  Predicate<String> broken,
                                  Predicate<String> lost) {
        double sum = 0;
        for (String l : ARMS) {
            if (lost.test(l)) continue;
            // Health is divided by 100 and clamped to 0..1. For example, with all four limbs at
            // 100, none broken and none lost, the sum is 4 and the share is 1.0. A broken right
            // arm makes it (0.25 + 3) / 4 = 0.8125.
            double h = Math.max(0, Math.min(1, limbHealth.applyAsDouble(l) / 100.0));
            sum += broken.test(l) ? h * 0.25 : h;
        }
        // Lost limbs still count in the divisor of 4. Two lost limbs with the other two at 50 give
        // 1.0 / 4 = 0.25, and all four lost gives 0, which is raised to 0.15.
        return Math.max(0.15, sum / ARMS.length);
    }
}
