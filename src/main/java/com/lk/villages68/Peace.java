package com.lk.villages68;

import com.lk.nights68.emotes.Emotes;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.money.Money;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The ceasefire. Hostile factions never take your money.
 *
 * Surrender (/surrender) makes the nearest angry settlement's guards hold fire for a minute.
 * While it lasts, /bribe pays the faction off and puts you back to Neutral with them.
 */
public final class Peace {
    /**
     * Per player, the game time each faction's ceasefire ends. ceasefire() never removes expired
     * entries. They stay until broken(), bribe() or server stop clears them.
     */
    private static final Map<UUID, Map<NpcFaction, Long>> CEASE = new HashMap<>();
    private static final int SECONDS = 60;

    private Peace() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Peace::tick);
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> CEASE.clear());
    }

    public static boolean ceasefire(Player p, NpcFaction f) {
        Map<NpcFaction, Long> m = CEASE.get(p.m_20148_());
        Long until = m == null ? null : m.get(f);
        // The test is strictly greater, so the ceasefire is over on the expiry tick itself.
        return until != null && until > p.m_9236_().m_46467_();
    }

    /** What the faction will take to call it square: 3000, plus up to 47000 more the further
     *  the player's reputation is below zero, rounded to the nearest 100. */
    public static int price(ServerPlayer p, NpcFaction f) {
        int rep = Reputation.of(p, f);
        double hate = Math.max(0, -rep) / 1000.0;
        // Rep -333 gives 3000 + 15651 = 18651, rounded to 18700. Rep -1000 gives 50000. Zero or
        // positive rep costs 3000.
        return (int) (Math.round((3000 + hate * 47000) / 100.0) * 100);
    }

    /** Negative reputation with the faction, or the settlement has been aggroed by the player. */
    static boolean quarrel(ServerPlayer p, NpcFaction f, @Nullable Settlement s) {
        return Reputation.of(p, f) < 0 || s != null && Hostility.aggroed(s, p);
    }

    @Nullable
    static Settlement nearestAngry(ServerPlayer p) {
        Settlements d = Settlements.get(p.f_8924_);
        // Only friendly towns of non-hostile factions within 160 qualify, so the offer never goes
        // to a faction bribe() would refuse.
        return d.nearest(p.m_20183_(), 160, s -> s.friendlyTown() && !s.faction.hostile() && quarrel(p, s.faction, s));
    }

    /** Put your hands up to the nearest settlement that has a quarrel with you. */
    public static int surrender(ServerPlayer p) {
        Settlement s = nearestAngry(p);
        if (s == null) {
            p.m_213846_(Component.m_237113_("Nobody near here has a quarrel with you.").m_130940_(ChatFormatting.GRAY));
            return 0;
        }
        NpcFaction f = s.faction;
        // 60 seconds at 20 ticks per second is 1200 ticks from now. Surrendering again restarts
        // the window instead of extending it.
        CEASE.computeIfAbsent(p.m_20148_(), k -> new EnumMap<>(NpcFaction.class))
                .put(f, p.m_9236_().m_46467_() + SECONDS * 20L);
        // Stand down: wipe their aggro and make nearby guards of the faction drop the player as target.
        Hostility.forgive(p, f);
        if (p.m_9236_() instanceof ServerLevel sl)
            for (GuardEntity g : sl.m_6443_(GuardEntity.class,
                    p.m_20191_().m_82400_(96), g -> g.faction() == f && g.m_5448_() == p))
                g.m_6710_(null);
        // An emote failure is swallowed so the ceasefire still takes effect.
        try { Emotes.surrender(p, true); } catch (Throwable ignored) {}

        int cost = price(p, f);
        p.m_213846_(Component.m_237113_("\"Hold your fire! Hands where we can see them.\" ")
                .m_130940_(f.color)
                .m_7220_(Component.m_237113_(s.name + "'s guards will hold fire for " + SECONDS + " seconds. ")
                        .m_130940_(ChatFormatting.GRAY)));
        p.m_213846_(offer(p, f, cost));
        return 1;
    }

    /** The bill, with a clickable [Pay up] that runs /bribe for the faction. */
    private static Component offer(ServerPlayer p, NpcFaction f, int cost) {
        String cmd = "/bribe " + f.name().toLowerCase(Locale.ROOT);
        return Component.m_237113_("They'll call it square for ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(Money.fmt(p, cost)).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(". ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("[Pay up]").m_130938_(s -> s
                        .m_131140_(ChatFormatting.GREEN).m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_("Back to Neutral with " + f.title)))));
    }

    /** Ends a ceasefire the player broke, with a reputation penalty. */
    public static void broken(ServerPlayer p, NpcFaction f) {
        Map<NpcFaction, Long> m = CEASE.get(p.m_20148_());
        // remove returns null when there is no entry, so the penalty applies at most once per
        // ceasefire. An expired entry that was never cleared still triggers it.
        if (m == null || m.remove(f) == null) return;
        Reputation.change(p, f, -50, "broke a ceasefire");
        p.m_213846_(Component.m_237113_("You broke the ceasefire. They won't fall for that twice.")
                .m_130940_(ChatFormatting.DARK_RED));
    }

    /** Pay to end the fight. Only works during a ceasefire, and never with a hostile faction.
     *  Called with no faction it works out who you're down with (/bribe alone). */
    public static int bribe(ServerPlayer p, @Nullable NpcFaction f) {
        if (f == null) {
            Settlement s = nearestAngry(p);
            f = s != null ? s.faction : null;
            // The fallback takes the last faction, in declaration order, that has an active
            // ceasefire.
            if (f == null)
                for (NpcFaction x : NpcFaction.values())
                    if (ceasefire(p, x)) f = x;
        }
        if (f == null) {
            p.m_213846_(Component.m_237113_("There's nobody here to pay off.").m_130940_(ChatFormatting.GRAY));
            return 0;
        }
        if (f.hostile()) {
            p.m_213846_(Component.m_237113_(f.title + " don't take bribes. They take everything.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        // This check comes before payment, so money is never taken outside the window.
        if (!ceasefire(p, f)) {
            p.m_213846_(Component.m_237113_("They won't talk money with a gun pointed at them. Surrender first (/surrender).")
                    .m_130940_(ChatFormatting.YELLOW));
            return 0;
        }
        int cost = price(p, f);
        // Money is taken before any standing changes. If payment fails, nothing else is touched.
        if (!Money.take(p, cost)) {
            p.m_213846_(Component.m_237113_("You don't have " + Money.fmt(p, cost) + ". They're not impressed.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        // Lift the player's own standing to at least offset their faction's pooled standing, capped at 1000.
        Reputation r = Reputation.get(p.f_8924_);
        int own = r.own(p.m_20148_(), f);
        String fac = Reputation.factionOf(p);
        int need = fac == null ? 0 : -r.pool(fac, f);
        // With own -400 and pool -250, need is 250 and own becomes 250. A standing above 1000 is
        // brought down to 1000.
        r.set(p.m_20148_(), f, Math.min(1000, Math.max(own, need)));
        Hostility.forgive(p, f);
        Map<NpcFaction, Long> m = CEASE.get(p.m_20148_());
        // Removing the entry ends the ceasefire, so a later hit no longer counts as broken().
        if (m != null) m.remove(f);
        try { Emotes.surrender(p, false); } catch (Throwable ignored) {}
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 1f, 0.9f);
        p.m_213846_(Component.m_237113_("Paid " + Money.fmt(p, cost) + ". ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(f.title + " call it square: you're Neutral with them again. Don't make them regret it.")
                        .m_130940_(ChatFormatting.GREEN)));
        return 1;
    }

    /** Once a second: hands up near an angry settlement without a ceasefire starts one. */
    private static void tick(TickEvent.PlayerTickEvent e) {
        // Only server players are handled, in the end phase, once every 20 ticks of the player's
        // age.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || p.f_19797_ % 20 != 0) return;
        // If the emote lookup fails, there is no pose to check: bail quietly.
        boolean up;
        try { up = Emotes.surrendered(p); } catch (Throwable t) { return; }
        if (!up) return;
        Settlement s = nearestAngry(p);
        // The ceasefire check keeps hands held up from sending the surrender messages again every
        // second.
        if (s != null && !ceasefire(p, s.faction)) surrender(p);
    }
}
