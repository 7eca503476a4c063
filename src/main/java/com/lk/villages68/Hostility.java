/*
 * Tracks per-player grudges, trespass warnings and a hit throttle in static maps, fed by the Forge
 * listeners that register() adds. Hurting or killing a non-hostile member lowers reputation and
 * starts a timed grudge that alerts nearby town guards. Killing hostile members, or enemies near
 * friendly towns, raises reputation. A once-a-second player tick warns unfriendly players near a
 * town in stages and finally sets its guards on them. The shouldShoot overloads combine grudges,
 * peace and reputation to decide whether a town or guard attacks, and all maps are cleared when
 * the server stops, so grudges don't survive a restart.
 */
package com.lk.villages68;

import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Member;
import com.lk.villages68.entity.SettlerEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/** Towns defend themselves. Players who attack or trespass get on the wrong side of them. */
public final class Hostility {
    /**
     * Settlement id, then player UUID, then the game tick when the grudge ends; expired entries
     * stay here and are simply ignored by aggroed.
     */
    private static final Map<Integer, Map<UUID, Long>> AGGRO = new HashMap<>();
    /**
     * Per player: settlement id and the current warning stage for that town.
     */
    private static final Map<UUID, int[]> TRESPASS = new HashMap<>();
    /**
     * Game tick of the last hit that cost the player reputation.
     */
    private static final Map<UUID, Long> HIT_COOLDOWN = new HashMap<>();

    private Hostility() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Hostility::hurt);
        MinecraftForge.EVENT_BUS.addListener(Hostility::death);
        MinecraftForge.EVENT_BUS.addListener(Hostility::tick);
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> {
            AGGRO.clear();
            TRESPASS.clear();
            HIT_COOLDOWN.clear();
        });
    }

    public static void aggro(Settlement s, Player p, int seconds) {
        // Seconds become ticks at 20 per second, so 60 seconds adds 1200 ticks.
        long until = p.m_9236_().m_46467_() + seconds * 20L;
        // Merging with max means a shorter grudge never cuts a longer one: a 300-second grudge
        // followed by a 60-second one keeps the 300-second expiry.
        AGGRO.computeIfAbsent(s.id, k -> new HashMap<>()).merge(p.m_20148_(), until, Math::max);
    }

    /** Amnesty: wipe grudges toward one player. */
    public static void forgive(Player p, NpcFaction f) {
        Settlements d = Settlements.get();
        for (Map.Entry<Integer, Map<UUID, Long>> e : AGGRO.entrySet()) {
            // Settlements that can't be looked up are not skipped, so grudges there are wiped
            // whatever their faction.
            Settlement s = d == null ? null : d.byId(e.getKey());
            if (s != null && s.faction != f) continue;
            e.getValue().remove(p.m_20148_());
        }
        // Trespass progress is dropped for every town, not only towns of faction f.
        TRESPASS.remove(p.m_20148_());
    }

    public static boolean aggroed(Settlement s, Player p) {
        Map<UUID, Long> m = AGGRO.get(s.id);
        Long until = m == null ? null : m.get(p.m_20148_());
        // The grudge ends on the expiry tick itself, since the test is strictly greater.
        return until != null && until > p.m_9236_().m_46467_();
    }

    /** Hostile factions shoot on sight; others when aggroed or the player is hostile with them. */
    public static boolean shouldShoot(Settlement s, Player p) {
        if (p.m_7500_() || p.m_5833_() || !(p instanceof ServerPlayer sp)) return false;
        // Hostile factions shoot before ceasefire is even checked.
        if (s.faction.hostile()) return true;
        if (Peace.ceasefire(p, s.faction)) return false;  // peace holds
        if (aggroed(s, p)) return true;
        return Reputation.standing(sp, s.faction) == Standing.HOSTILE;
    }

    /** Hired guards never shoot their hirer, only players who hurt them. */
    public static boolean shouldShoot(GuardEntity g, Player p) {
        if (p.m_7500_() || p.m_5833_() || !(p instanceof ServerPlayer sp)) return false;
        if (g.hirer() != null) {
            if (g.hirer().equals(p.m_20148_())) return false;
            // A hired guard only fights back against its last attacker, whatever that player's
            // standing.
            return g.m_21188_() == p;  // fight back against whoever hurt them
        }
        if (g.faction().hostile()) return true;
        if (Peace.ceasefire(p, g.faction())) return false;  // peace holds
        Settlement s = g.settlement();
        // Guards tied to a town follow the town's rule, so the town's grudges apply to them too.
        if (s != null) return shouldShoot(s, p);
        return Reputation.standing(sp, g.faction()) == Standing.HOSTILE;
    }

    private static void hurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof Member m)) return;
        if (!(e.getSource().m_7639_() instanceof ServerPlayer p) || p.m_7500_()) return;
        // A hirer hitting their own guard costs nothing and starts no grudge.
        if (m instanceof GuardEntity g && g.hirer() != null && g.hirer().equals(p.m_20148_())) return;
        if (m.faction().hostile()) return;  // hitting Reavers costs nothing
        Peace.broken(p, m.faction());        // ambush = treaty void
        Settlement s = m.settlement();
        long now = p.m_9236_().m_46467_();
        Long last = HIT_COOLDOWN.get(p.m_20148_());
        // Reputation loss is charged at most once per 21 ticks, and skipped hits don't reset the
        // timer: hits at ticks 100, 115 and 121 charge at 100 and 121 only.
        if (last == null || now - last > 20) {
            HIT_COOLDOWN.put(p.m_20148_(), now);
            Reputation.change(p, m.faction(), -15, "attacked " + ((Entity) m).m_7755_().getString());
        }
        // Grudge and guard alert happen on every hit, even when the reputation loss is throttled.
        if (s != null) {
            aggro(s, p, 60);
            alertGuards(s, p);
        }
    }

    public static void alertGuards(Settlement s, ServerPlayer p) {
        if (!(p.m_9236_() instanceof ServerLevel sl)) return;
        // Picks only unhired guards of this settlement inside its box grown by 32.
        for (GuardEntity g : sl.m_6443_(GuardEntity.class, s.box(32), g1 -> g1.settlementId() == s.id && g1.hirer() == null)) {
            // Guards already fighting a player keep that target, while guards on a mob or idle
            // switch to p.
            if (g.m_5448_() == null || !(g.m_5448_() instanceof Player)) g.m_6710_(p);
        }
    }

    // ---- reputation + missions on kills -------------------------------------

    private static void death(LivingDeathEvent e) {
        LivingEntity dead = e.getEntity();
        if (dead.m_9236_().f_46443_) return;
        if (!(e.getSource().m_7639_() instanceof ServerPlayer p)) return;
        if (dead instanceof Member m) {
            Settlement s = m.settlement();
            if (m.faction().hostile()) {
                Reputation.change(p, NpcFaction.WARDENS, 10, "killed a Reaver", "reavers", 200);
                Reputation.change(p, NpcFaction.DRIFTERS, 6, "", "reavers_d", 120);
                Jobs.killed(p, "reaver", dead);
                return;
            }
            // Killing your own hired guard costs less than other murders and starts no grudge.
            if (m instanceof GuardEntity g && g.hirer() != null && g.hirer().equals(p.m_20148_())) {
                Reputation.change(p, m.faction(), -150, "killed your own hired guard");
                return;
            }
            // Settlers cost 350 and other members 250, followed by a five-minute grudge.
            Reputation.change(p, m.faction(), m instanceof SettlerEntity ? -350 : -250,
                    "murdered " + dead.m_7755_().getString());
            if (s != null) { aggro(s, p, 300); alertGuards(s, p); }
            return;
        }
        if (dead instanceof Enemy) {
            Settlements d = Settlements.get(p.f_8924_);
            // Picks the nearest friendly town within 200 blocks that the kill is also near by 16.
            Settlement s = d.nearest(dead.m_20183_(), 200, x -> x.friendlyTown() && x.near(dead.m_20185_(), dead.m_20189_(), 16));
            if (s != null) {
                // kills near a town under attack count for more
                boolean defending = s.attackUntil > p.m_9236_().m_46467_();
                if (defending) Reputation.change(p, s.faction, 4, "defending " + s.name, "defend_" + s.id, 200);
                else Reputation.change(p, s.faction, 2, "keeping " + s.name + " safe", "cull_" + s.id, 40);
            }
            Settlement o = d.nearest(dead.m_20183_(), 200, x -> x.state == Settlement.State.OVERRUN && x.near(dead.m_20185_(), dead.m_20189_(), 8));
            // Marks the settlement data dirty so the fallen town's kill count is saved.
            if (o != null) { o.killsSinceFall++; d.m_77762_(); }  // count kills near a fallen town
            // Counted for every enemy kill, near a town or not.
            Jobs.killed(p, "infected", dead);
        }
    }

    // ---- trespass: a patient enemy ------------------------------------------

    private static void tick(TickEvent.PlayerTickEvent e) {
        // Runs once per second: at the end of every 20th tick of the player's tick count.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || p.f_19797_ % 20 != 0) return;
        if (p.m_7500_() || p.m_5833_() || p.m_9236_() != p.f_8924_.m_129783_()) return;
        Settlements d = Settlements.get(p.f_8924_);
        Settlement s = d.nearest(p.m_20183_(), 260, x -> x.friendlyTown() && x.near(p.m_20185_(), p.m_20189_(), 20));
        // Leaving the area of every friendly town drops all trespass progress.
        if (s == null) { TRESPASS.remove(p.m_20148_()); return; }
        Standing st = Reputation.standing(p, s.faction);
        // Only unfriendly players are warned; hostile ones are already shot on sight and aggroed
        // ones already targeted.
        if (st != Standing.UNFRIENDLY || aggroed(s, p) || Peace.ceasefire(p, s.faction)) {  // peace holds
            TRESPASS.remove(p.m_20148_());
            return;
        }
        boolean inside = s.contains(p.m_20183_());
        int[] t = TRESPASS.computeIfAbsent(p.m_20148_(), k -> new int[]{s.id, 0});
        // Reaching a different town restarts the stage at zero.
        if (t[0] != s.id) { t[0] = s.id; t[1] = 0; }
        if (!inside) {
            if (t[1] == 0) warn(p, s, "You're not welcome in " + s.name + ". Turn back.");
            // Being near but outside gives one warning and pins the stage at 1, so it isn't
            // repeated.
            t[1] = Math.max(t[1], 1);
            return;
        }
        // Coming from outside, the stage reaches 2 after one second inside, 5 after four and 8
        // after seven.
        t[1]++;
        if (t[1] == 2) warn(p, s, "Get out of " + s.name + ". Now.");
        else if (t[1] == 5) warn(p, s, "Last warning!");
        else if (t[1] >= 8) {
            aggro(s, p, 60);
            alertGuards(s, p);
            p.m_213846_(Component.m_237113_(s.name + "'s guards open fire!").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            // The new grudge makes the check above drop this entry for the next 60 seconds, after
            // which warnings begin again.
            t[1] = 0;  // start the warnings over
        }
    }

    private static void warn(ServerPlayer p, Settlement s, String line) {
        // The guard prefix takes the faction colour and the message itself is red.
        p.m_213846_(Component.m_237113_("<" + s.name + " guard> ").m_130940_(s.faction.color)
                .m_7220_(Component.m_237113_(line).m_130940_(ChatFormatting.RED)));
    }
}
