/*
 * Once per game day, day() may plan war ops for settlements that meet readiness rules, and launch
 * moves the chosen guards out of their home settlement. Every 100 ticks, tick checks each op: one
 * that has arrived is settled by a randomized strength roll in resolve, or becomes a live fight in
 * startLive when a player is near and the target is loaded. followLive then re-checks a live fight
 * each sweep until the target is taken, its fighters are gone, the timeout passes, or three idle
 * sweeps send it back to resolve. Outcomes go through home, sack or fall before end removes the
 * op. Ops, news and tallies round-trip through load and m_7176_.
 */
package com.lk.villages68;

import com.lk.nights68.WorldSettings;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.world.Builder;
import com.lk.villages68.world.Population;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * The war layer: Reaver raids on friendly towns and Warden strikes on Reaver-held places.
 *
 * A war party leaves its settlement (a share of its guards ride out), travels, and is resolved by
 * strength when it arrives. If a player is near the target when it arrives, the fight goes live
 * instead: real {@link GuardEntity} fighters spawn at the edge of the village and fight in the world.
 * The outcome then follows who is left standing, or the fight gives up when it times out.
 *
 * State is a single {@link SavedData}.
 */
public final class War extends SavedData {
    private static final String NAME = "villages68_war";

    /**
     * Most fighters spawned at once for a live fight; the rest of the war party's strength is kept
     * as {@link Op#reserve}.
     */
    private static final int LIVE_MAX = 10;

    /**
     * tick only acts every 100 ticks, so this gives a live fight 60 sweeps.
     */
    private static final int LIVE_TICKS = 6000; // 5 minutes to settle a live fight

    /**
     * One war party, from launch until end removes it; fighters carry its id through setWar, which
     * is how stillOn and fighterDied find it.
     */
    public static final class Op {
        public int id;
        public int from;
        public int target;
        /**
         * Guards that rode out. It is capped at the source's guards at launch, and rewritten to
         * alive plus reserve when an idle live fight falls back to resolve.
         */
        public int strength;
        public boolean reavers;       // true = Reaver raid, false = Warden strike
        public long at;               // game-tick when it arrives
        public boolean live;          // in-world fighters spawned
        public long until;            // game-tick the live fight gives up
        public final List<UUID> fighters = new ArrayList<>();
        // Strength not spawned as fighters in a live fight. `dead` counts fallen fighters for the
        // report; `idle` counts consecutive sweeps with no loaded fighter and no player nearby.
        public int reserve;
        public int dead;
        public int idle;

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // The eight header ints are read back by position in load, so both methods must keep
            // the same order; booleans are stored as 1 or 0.
            tag.m_128385_("i", new int[]{ id, from, target, strength, reavers ? 1 : 0, live ? 1 : 0, reserve, dead });
            tag.m_128356_("at", at);
            tag.m_128356_("until", until);
            ListTag list = new ListTag();
            for (UUID id : fighters) {
                CompoundTag entry = new CompoundTag();
                // Each fighter UUID gets its own compound entry under "u", which load reads back
                // from a type-10 list.
                entry.m_128362_("u", id);
                list.add(entry);
            }
            tag.m_128365_("f", list);
            return tag;
        }

        static Op load(CompoundTag tag) {
            Op op = new Op();
            int[] header = tag.m_128465_("i");
            // A missing or short header leaves all of these fields at zero.
            if (header.length >= 8) {
                op.id = header[0];
                op.from = header[1];
                op.target = header[2];
                op.strength = header[3];
                op.reavers = header[4] != 0;
                op.live = header[5] != 0;
                op.reserve = header[6];
                op.dead = header[7];
            }
            op.at = tag.m_128454_("at");
            op.until = tag.m_128454_("until");
            // Type 10 selects compound entries, so a list saved with another element type reads as
            // empty and leaves no fighters.
            for (Tag entry : tag.m_128437_("f", 10)) op.fighters.add(((CompoundTag) entry).m_128342_("u"));
            return op;
        }
    }

    /**
     * Ops in launch order; only end removes them.
     */
    private final List<Op> ops = new ArrayList<>();
    /**
     * Newest entry first, trimmed to 20 by report.
     */
    private final List<String> news = new ArrayList<>();
    /**
     * Op ids start at 1, and load never restores a value below 1.
     */
    private int nextId = 1;
    /**
     * -1 means no day has been planned yet; day() compares against it so planning runs once per
     * day.
     */
    private long lastDay = -1L;
    /**
     * These four counters are exposed by tally and saved in the order raids, strikes, fallen,
     * retaken.
     */
    private int raids;
    private int strikes;
    private int fallen;
    private int retaken;

    public static War get(MinecraftServer server) {
        // Looks the data up under NAME, loading it with load or building an empty one when none
        // exists, so callers share one instance per server.
        return server.m_129783_().m_8895_().m_164861_(War::load, War::new, NAME);
    }

    public static boolean enabled() {
        WorldSettings settings = WorldSettings.server;
        // Null settings count as disabled; war also needs villageMode 1 and the war flag.
        return settings != null && settings.villageMode == 1 && settings.war;
    }

    public List<Op> ops() { return ops; }

    public List<String> news() { return news; }

    /**
     * A new array each call, so callers cannot change the counters.
     */
    public int[] tally() { return new int[]{ raids, strikes, fallen, retaken }; }

    @Nullable
    private Op op(int id) {
        // Linear scan; null once the op has ended.
        for (Op op : ops) if (op.id == id) return op;
        return null;
    }

    /** Whether an op still exists and is being fought live (so its in-world fighters keep fighting). */
    public static boolean stillOn(MinecraftServer server, int opId) {
        Op op = get(server).op(opId);
        return op != null && op.live;
    }

    public static boolean underAttack(MinecraftServer server, int settlementId) {
        // Only the target side counts here, from launch until end, whether the fight is live or
        // not.
        for (Op op : get(server).ops) if (op.target == settlementId) return true;
        return false;
    }

    /** A fighter fell: it is dropped from the op and counted as dead. */
    public static void fighterDied(ServerLevel level, int opId, UUID fighter) {
        War war = get(level.m_7654_());
        Op op = war.op(opId);
        if (op == null) return;
        // remove is true only while the UUID is still listed, so a repeated report, or a death
        // after the idle fallback cleared the list, is not counted twice.
        if (op.fighters.remove(fighter)) op.dead++;
        war.m_77762_();
    }

    private void report(ServerLevel level, String text, ChatFormatting colour) {
        // 24000 ticks make a day, and the text is one-based: at tick 30000 the day index is 1,
        // printed as "Day 2".
        long day = level.m_46467_() / 24000L;
        news.add(0, "Day " + (day + 1L) + ": " + text);
        while (news.size() > 20) news.remove(news.size() - 1);
        m_77762_();
        // Every player in the level gets the message, however far away, unlike the radius-limited
        // warnings in launch and startLive.
        for (ServerPlayer player : level.m_6907_()) {
            player.m_213846_(Component.m_237113_("[War] ").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_(text).m_130940_(colour)));
        }
    }

    // -------------------------------------------------------------------- strength

    public static double defence(Settlement s) {
        // Turrets add 1.5 each only while manned. Example: a friendly gated town with 4 guards, 2
        // manned turrets and 10 settlers scores 4 + 3 + 3 + 2 = 12.
        boolean manned = s.reaverHeld() || s.fuel > 0.5F;
        return s.guards + (manned ? s.turrets.size() * 1.5 : 0.0)
                + (s.kind == Settlement.Kind.GATED ? 3 : 0)
                + (s.friendlyTown() ? s.settlers * 0.2 : 0.0);
    }

    private static double punch(boolean reavers, int fighters) {
        // Wardens hit 25% harder: 8 Wardens give 10, 8 Reavers give 8.
        return fighters * (reavers ? 1.0 : 1.25);
    }

    // -------------------------------------------------------------------- generation

    /** One evaluation per day: plan up to two raids or strikes. */
    public static void day(ServerLevel level, long day) {
        if (!enabled()) return;
        War war = get(level.m_7654_());
        if (war.lastDay == day) return;
        // Stamped before any planning, so a day that plans nothing is still not re-run.
        war.lastDay = day;
        war.m_77762_();

        Settlements settlements = Settlements.get(level.m_7654_());
        RandomSource random = level.f_46441_;
        int danger = WorldSettings.server == null ? 1 : WorldSettings.server.villageDanger;
        // Danger defaults to 1 when there are no settings; 0 gives 0.10, 2 gives 0.25, any other
        // value 0.16.
        double raidChance = danger == 0 ? 0.10 : (danger == 2 ? 0.25 : 0.16);
        double strikeChance = 0.08;
        int planned = 0;
        // Consider settlements in a random order each day, on a copy of the list.
        List<Settlement> order = new ArrayList<>(settlements.all());
        // Seeded from the level random, so the shuffle still follows the world's random stream.
        Collections.shuffle(order, new Random(random.m_188505_()));

        for (Settlement current : order) {
            // At most two new ops are planned per day.
            if (planned >= 2) break;
            Settlement s = current;
            // Unfinished settlements, and any settlement already sending or receiving an op, are
            // skipped.
            if (s.built < 2 || war.busy(s.id)) continue;
            // Reaver raids need at least 3 guards and 3 days since the last op here; a Warband
            // multiplies the chance, e.g. 0.16 × 1.6 = 0.256 at danger 1.
            if (s.reaverHeld() && s.guards >= 3 && day - s.lastRaidDay >= 3
                    && random.m_188500_() < raidChance * (s.variant == Settlement.Variant.WARBAND ? 1.6 : 1.0)) {
                // 60% of the guards, rounded, and at least 3: 3 guards send 3, 10 guards send 6.
                int send = Math.max(3, Math.round(s.guards * 0.6F));
                // Only towns whose defence is under twice the party's punch qualify: 6 Reavers
                // allow any target below 12.
                double pain = punch(true, send) * 2.0;
                // Nearest fully built friendly town within 700 blocks that is not busy and was not
                // part of an op in the last 2 days.
                Settlement target = settlements.nearest(s.center, 700.0, o ->
                        o.friendlyTown() && o.built == 2 && !war.busy(o.id) && day - o.lastRaidDay >= 2
                                && defence(o) < pain);
                // With no target this settlement plans nothing today and the loop moves on.
                if (target == null) continue;
                war.launch(level, s, target, true, send);
                planned++;
            } else if (s.friendlyTown() && s.faction == NpcFaction.WARDENS && s.kind == Settlement.Kind.GATED
                    && s.state == Settlement.State.THRIVING && s.guards >= Math.max(4, s.maxGuards * 0.75F)
                    && day - s.lastRaidDay >= 6
                    && random.m_188500_() < strikeChance * (s.variant == Settlement.Variant.GARRISON ? 2 : 1)) {
                // Half the guards, at least 3: 8 guards send 4, punch 5, so targets must defend
                // below 6.5.
                int send = Math.max(3, Math.round(s.guards * 0.5F));
                double pain = punch(false, send) * 1.3;
                Settlement target = settlements.nearest(s.center, 700.0, o ->
                        o.reaverHeld() && o.built == 2 && !war.busy(o.id) && defence(o) < pain);
                if (target == null) continue;
                war.launch(level, s, target, false, send);
                planned++;
            }
        }
        // launch changed guards and lastRaidDay on settlements, so their data must be saved too.
        settlements.m_77762_();
    }

    private boolean busy(int settlementId) {
        // A settlement is busy on either end of an op.
        for (Op op : ops) if (op.target == settlementId || op.from == settlementId) return true;
        return false;
    }

    private void launch(ServerLevel level, Settlement from, Settlement to, boolean reavers, int send) {
        Op op = new Op();
        op.id = nextId++;
        op.from = from.id;
        op.target = to.id;
        op.reavers = reavers;
        // Strength never exceeds the guards the source has.
        op.strength = Math.min(send, from.guards);
        // Distance in blocks between the two centres.
        double tiles = Math.sqrt(from.center.m_123331_(to.center));
        // Arrival is 600 ticks, plus 0–5999 random, plus 10 per block. Example: 300 blocks apart
        // arrives 3600 to 9599 ticks from now.
        op.at = level.m_46467_() + 600L + level.f_46441_.m_188503_(6000) + (long) (tiles * 10.0);
        // The party leaves the garrison now; home adds survivors back later.
        from.guards -= op.strength;
        from.present = false;
        // Both ends get the launch day, which feeds the cooldown checks in day().
        from.lastRaidDay = level.m_46467_() / 24000L;
        to.lastRaidDay = from.lastRaidDay;
        ops.add(op);
        if (reavers) raids++; else strikes++;
        m_77762_();

        // Warn players near the target.
        for (ServerPlayer player : level.m_6907_()) {
            if (to.near(player.m_20185_(), player.m_20189_(), 250.0)) {
                player.m_213846_(Component.m_237113_(reavers
                        ? "Scouts report a Reaver war party (" + op.strength + " strong) heading for "
                                + to.name + "."
                        : op.strength + " Warden soldiers from " + from.name + " are marching on " + to.name + ".")
                        .m_130940_(ChatFormatting.GOLD));
            }
        }
    }

    // -------------------------------------------------------------------- resolution

    /** Every 100 ticks: follows live fights and settles ops that have arrived. */
    public static void tick(ServerLevel level) {
        // Acts only on ticks divisible by 100.
        if (level.m_46467_() % 100L != 0) return;
        War war = get(level.m_7654_());
        if (war.ops.isEmpty()) return;
        Settlements settlements = Settlements.get(level.m_7654_());
        long now = level.m_46467_();
        // Iterates a copy because end removes ops from war.ops during the loop.
        for (Op op : new ArrayList<>(war.ops)) {
            Settlement from = settlements.byId(op.from);
            Settlement target = settlements.byId(op.target);
            if (op.live) {
                war.followLive(level, settlements, op, from, target, now);
                continue;
            }
            if (now < op.at) continue;
            // Arrived. Is the target still an enemy?
            boolean valid = target != null && (op.reavers ? target.friendlyTown() : target.reaverHeld());
            if (!valid || !enabled()) {
                war.home(from, op.strength);
                war.end(op, settlements);
                continue;
            }
            // A live fight also needs the source, since startLive aims and spawns fighters from
            // it.
            if (from != null && Life.playerNear(level, target, 160.0)
                    && Builder.allLoaded(level, target, 0)) {
                war.startLive(level, op, from, target);
            } else {
                war.resolve(level, settlements, op, from, target);
            }
        }
    }

    private void home(@Nullable Settlement from, int survivors) {
        if (from != null && from.active() && survivors > 0) {
            // Returning guards are capped at max(maxGuards, 3). Example: maxGuards 5, 1 guard home
            // and 6 survivors gives min(5, 7) = 5; the extra one is lost.
            from.guards = Math.min(Math.max(from.maxGuards, 3), from.guards + survivors);
            from.present = false;
        }
    }

    private static String who(Op op, @Nullable Settlement from) {
        // The source name is left out once that settlement no longer exists.
        return (op.reavers ? "Reavers" : "Wardens") + (from == null ? "" : " from " + from.name);
    }

    private void resolve(ServerLevel level, Settlements settlements, Op op, @Nullable Settlement from,
                         Settlement target) {
        RandomSource random = level.f_46441_;
        // Attack varies ×0.75–1.25, defence ×0.85–1.15.
        double attack = punch(op.reavers, op.strength) * (0.75 + random.m_188500_() * 0.5);
        double defence = defence(target) * (0.85 + random.m_188500_() * 0.3);
        // Swing is the attacker's share, from 0 to 1; the 0.1 floor avoids dividing by zero when
        // both sides score 0, giving a swing of 0.
        double swing = attack / Math.max(0.1, attack + defence);
        // Each side loses its count × its share against it × 0.6–1.2, capped at its count.
        // Example: swing 0.5 and 6 defenders at factor 1.0 lose 3.
        int defenderLosses = (int) Math.min(target.guards,
                Math.round(target.guards * swing * (0.6 + random.m_188500_() * 0.6)));
        int raiderLosses = (int) Math.min(op.strength,
                Math.round(op.strength * (1.0 - swing) * (0.6 + random.m_188500_() * 0.6)));
        target.guards -= defenderLosses;
        int survivors = op.strength - raiderLosses;
        String who = who(op, from);
        // A take needs a winning swing, survivors, and at most floor(35% of survivors) guards
        // left: 5 survivors allow at most 1 defender.
        boolean took = swing > 0.5 && survivors > 0 && target.guards <= (int) (survivors * 0.35);
        // A town near spawn is never taken by Reavers; a winning raid there is a sack instead.
        if (took && (!op.reavers || !nearSpawn(level, target))) {
            fall(level, settlements, target, op.reavers, survivors, from, who, raiderLosses);
        } else if (op.reavers && swing > 0.4 && survivors > 0) {
            sack(level, op, from, target, survivors, defenderLosses, raiderLosses, random);
        } else {
            home(from, survivors);
            report(level, who + (op.reavers ? " attacked " : " struck ") + target.name + " and "
                    + (survivors > 0 ? "were driven off" : "were wiped out")
                    + " (" + raiderLosses + " dead; " + defenderLosses + " defenders lost).",
                    op.reavers ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
        }
        target.present = false;
        end(op, settlements);
    }

    /** Whether {@code target} is within 400 blocks of world spawn. */
    private static boolean nearSpawn(ServerLevel level, Settlement target) {
        BlockPos spawn = level.m_220360_();
        double dx = target.center.m_123341_() - spawn.m_123341_();
        double dz = target.center.m_123343_() - spawn.m_123343_();
        // 400² = 160000; only x and z count.
        return dx * dx + dz * dz < 160000.0;
    }

    /** A Reaver flight sacks a town without holding it: kills, abductions, food plundered. */
    private void sack(ServerLevel level, Op op, @Nullable Settlement from, Settlement target,
                      int survivors, int defenderLosses, int raiderLosses, RandomSource random) {
        // One or two settlers are taken, never more than there are, so none from an empty town.
        int taken = Math.min(target.settlers, 1 + random.m_188503_(2));
        target.settlers -= taken;
        // 30% of the food goes to the source up to its capacity, and any excess is lost; the water
        // loss goes to nobody.
        float food = target.food * 0.3F;
        target.food -= food;
        target.water *= 0.85F;
        if (from != null) from.food = Math.min(from.foodCapacity(), from.food + food);
        home(from, survivors);
        report(level, who(op, from) + " raided " + target.name + ": " + defenderLosses + " guard"
                + (defenderLosses == 1 ? "" : "s") + " killed, " + taken + " settler"
                + (taken == 1 ? "" : "s") + " taken, food stolen. " + raiderLosses + " raider"
                + (raiderLosses == 1 ? "" : "s") + " died.", ChatFormatting.RED);
    }

    private void fall(ServerLevel level, Settlements settlements, Settlement target, boolean reaverWin,
                      int survivors, @Nullable Settlement from, String who, int attackerLosses) {
        if (reaverWin) {
            // Reavers hold the ground: half the settlers flee to the nearest same-faction town.
            NpcFaction loser = target.faction;
            // The refuge must be a different friendly town of the losing faction within 1500
            // blocks.
            Settlement refuge = settlements.nearest(target.center, 1500.0,
                    o -> o != target && o.friendlyTown() && o.faction == loser);
            if (refuge != null && target.settlers > 0) {
                // Half the settlers rounded up flee, e.g. 7 gives 4, and the refuge caps at
                // maxSettlers + 2.
                refuge.settlers = Math.min(refuge.maxSettlers + 2, refuge.settlers + (target.settlers + 1) / 2);
                refuge.present = false;
            }
            // Set only when empty, so a faction already recorded is kept.
            if (target.origFaction == null) target.origFaction = loser;
            target.faction = NpcFaction.REAVERS;
            target.settlers = 0;
            // The garrison is the survivors capped at max(3, maxGuards); hunger, thirst and
            // resettling reset so the new holder starts clean.
            target.guards = Math.min(Math.max(3, target.maxGuards), survivors);
            target.state = Settlement.State.THRIVING;
            target.resettleDay = -1L;
            target.hungerDays = 0;
            target.thirstDays = 0;
            fallen++;
            report(level, target.name + " has fallen to the " + who + "!"
                    + (refuge == null ? "" : " Survivors fled to " + refuge.name + "."), ChatFormatting.DARK_RED);
        } else {
            home(from, survivors);
            // Read before liberate, which clears origFaction.
            boolean was = target.origFaction != null;
            liberate(level, target);
            retaken++;
            report(level, who + (was ? " took " + target.name + " back from the Reavers. Its people will come home."
                            : " wiped out " + target.name + ".") + " (" + attackerLosses + " soldiers lost)",
                    ChatFormatting.GREEN);
        }
        target.present = false;
        m_77762_();
        settlements.m_77762_();
    }

    /** Frees a Reaver-held place: a captured town goes back to its old faction and resettles in two days. */
    public static void liberate(ServerLevel level, Settlement target) {
        if (target.origFaction != null) {
            // A captured town gets its old faction back and may resettle two days from now; a
            // native Reaver place gets no resettle day.
            target.faction = target.origFaction;
            target.origFaction = null;
            target.resettleDay = level.m_46467_() / 24000L + 2L;
        } else {
            target.resettleDay = -1L;
        }
        // Either way the place ends empty and ABANDONED.
        target.state = Settlement.State.ABANDONED;
        target.guards = 0;
        target.settlers = 0;
        target.present = false;
    }

    // -------------------------------------------------------------------- live battles

    /** Spawns real fighters outside the target, on the side facing the attackers' home. */
    private void startLive(ServerLevel level, Op op, Settlement from, Settlement target) {
        RandomSource random = level.f_46441_;
        // Example: strength 14 spawns at most 10 fighters, leaving 4 as reserve.
        int spawn = Math.min(LIVE_MAX, op.strength);
        // The angle from the target's centre toward the source, in the x–z plane.
        double bearing = Math.atan2(from.center.m_123343_() - target.center.m_123343_(),
                from.center.m_123341_() - target.center.m_123341_());
        // Half the larger side of the footprint, used as a radius.
        int halfY = Math.max(target.maxX - target.minX, target.maxZ - target.minZ) / 2;
        NpcFaction faction = op.reavers ? NpcFaction.REAVERS : NpcFaction.WARDENS;
        // Up to spawn × 8 tries; unloaded spots, missing ground or a null guard just use up a try,
        // so fewer fighters than planned may appear.
        for (int i = 0; op.fighters.size() < spawn && i < spawn * 8; i++) {
            // Up to 0.35 radians either side of the bearing.
            double angle = bearing + (random.m_188500_() - 0.5) * 0.7;
            // 22 to 35 blocks beyond the half-width, outside the village.
            double distance = halfY + 22 + random.m_188503_(14);
            int x = target.center.m_123341_() + (int) (Math.cos(angle) * distance);
            int z = target.center.m_123343_() + (int) (Math.sin(angle) * distance);
            if (!level.m_46749_(new BlockPos(x, target.groundY, z))) continue;
            int y = Builder.ground(level, x, z);
            // A negative height means no ground was found, so the spot is skipped.
            if (y < 0) continue;
            GuardEntity fighter = Population.guard(level, from, new BlockPos(x, y, z), null, random);
            if (fighter == null) continue;
            // Fighters not already of the attacking side are equipped for it.
            if (fighter.faction() != faction) fighter.equip(faction);
            // Ties the fighter to this op and the target centre, with a radius of at least 12.
            fighter.setWar(op.id, target.center, Math.max(12, halfY));
            op.fighters.add(fighter.m_20148_());
        }
        // With no fighters placed, the op is settled by strength while live is still false.
        if (op.fighters.isEmpty()) {
            resolve(level, Settlements.get(level.m_7654_()), op, from, target);
            return;
        }
        op.reserve = op.strength - op.fighters.size();
        op.live = true;
        op.until = level.m_46467_() + LIVE_TICKS;
        m_77762_();
        for (ServerPlayer player : level.m_6907_()) {
            if (target.near(player.m_20185_(), player.m_20189_(), 200.0)) {
                player.m_213846_(Component.m_237113_(op.reavers
                        ? "The Reavers are attacking " + target.name + "!"
                        : "Warden soldiers are storming " + target.name + "!")
                        .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            }
        }
    }

    private void followLive(ServerLevel level, Settlements settlements, Op op, @Nullable Settlement from,
                            @Nullable Settlement target, long now) {
        List<GuardEntity> fighters = new ArrayList<>();
        // Only fighters that are loaded and alive can be looked up by UUID, so this list can be
        // shorter than op.fighters.
        for (UUID id : op.fighters) if (level.m_8791_(id) instanceof GuardEntity guard && guard.m_6084_()) fighters.add(guard);
        // fighterDied trims op.fighters, so this is the number not known to have died.
        int alive = op.fighters.size(); // includes fighters in unloaded chunks
        String who = who(op, from);
        boolean taken;
        if (target != null && alive != 0) {
            if (op.reavers) {
                // Reavers take a place that is not already theirs, not overrun and not a ruin,
                // once it is ABANDONED or has no guards and no home guard entity left.
                taken = target.faction != NpcFaction.REAVERS
                        && target.state != Settlement.State.OVERRUN && target.kind != Settlement.Kind.RUIN
                        && (target.state == Settlement.State.ABANDONED
                        || target.guards <= 0 && noDefenders(level, target));
            } else {
                // Wardens take a Reaver-held place once it has no guards or defenders; a place no
                // longer Reaver-held counts once ABANDONED.
                taken = target.reaverHeld()
                        ? target.guards <= 0 && noDefenders(level, target)
                        : target.state == Settlement.State.ABANDONED;
            }
        } else {
            taken = false;
        }
        if (taken) {
            if (op.reavers && nearSpawn(level, target)) {
                // Near spawn the Reavers only sack.
                for (GuardEntity fighter : fighters) fighter.goHome(from);
                if (target.state == Settlement.State.ABANDONED) {
                    target.resettleDay = level.m_46467_() / 24000L + 3L;
                }
                // Near spawn, surviving fighters and reserve count as survivors, no defender
                // losses are reported, and an abandoned town may resettle in three days.
                sack(level, op, from, target, alive + op.reserve, 0, op.dead, level.f_46441_);
            } else if (op.reavers) {
                // Took the ground: the fighters stay as its garrison.
                for (GuardEntity fighter : fighters) fighter.garrison(target.id);
                // Only fighters on the field garrison the town through fall; the reserve goes back
                // to the source.
                fall(level, settlements, target, true, alive, from, who, op.dead);
                home(from, op.reserve);
            } else {
                for (GuardEntity fighter : fighters) fighter.goHome(from);
                if (target.reaverHeld()) {
                    fall(level, settlements, target, false, alive + op.reserve, from, who, op.dead);
                } else {
                    // The place was already out of Reaver hands; it counts as retaken with its own
                    // report.
                    home(from, alive + op.reserve);
                    retaken++;
                    report(level, who + " cleared " + target.name
                            + ". (" + op.dead + " soldiers lost)", ChatFormatting.GREEN);
                }
                // Any live Warden win gives nearby players 40 Warden reputation.
                credit(level, target, NpcFaction.WARDENS, 40, "fought beside the Wardens at " + target.name);
            }
            end(op, settlements);
            return;
        }
        // The target is gone once removed or no longer an enemy of this side.
        boolean targetGone = target == null || (op.reavers ? !target.friendlyTown() : !target.reaverHeld());
        if (!targetGone && alive > 0 && now <= op.until) {
            // Nobody watching and no fighter loaded for three sweeps: settle it by strength instead.
            if (fighters.isEmpty() && !Life.playerNear(level, target, 160.0)) {
                if (++op.idle >= 3) {
                    op.live = false;
                    op.strength = alive + op.reserve;
                    op.fighters.clear();
                    resolve(level, settlements, op, from, target);
                }
            } else {
                op.idle = 0;
            }
            return;
        }
        // Reached on timeout, when no fighters are left, or when the target is gone: survivors and
        // reserve return home.
        for (GuardEntity fighter : fighters) fighter.goHome(from);
        home(from, alive + op.reserve);
        if (op.reavers && target != null && target.friendlyTown()) {
            // A failed raid on a town that is still friendly gives nearby players 50 reputation
            // with that town's faction.
            credit(level, target, target.faction, 50, "helped hold " + target.name);
        }
        // Silent only when the target is gone while fighters remain; otherwise it reports either a
        // wipe-out or a give-up.
        if (target != null && (!targetGone || alive == 0)) {
            report(level, who + (alive == 0 ? " were wiped out attacking " : " gave up on ") + target.name
                    + " (" + op.dead + " dead).", op.reavers ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
        }
        end(op, settlements);
    }

    /** Gives reputation with a faction to non-spectator players within 48 blocks of the town. */
    private static void credit(ServerLevel level, Settlement town, NpcFaction side, int amount, String why) {
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_5833_() && town.near(player.m_20185_(), player.m_20189_(), 48.0)) {
                Reputation.change(player, side, amount, why);
            }
        }
    }

    /** Removes a finished op. */
    private void end(Op op, Settlements settlements) {
        // Cleared before removal, so any reference still held reads as not live.
        op.live = false;
        ops.remove(op);
        m_77762_();
        settlements.m_77762_();
    }

    /** Whether no living home guard (not at war, not hired) is left around the target. */
    private static boolean noDefenders(ServerLevel level, Settlement target) {
        // Searches 16 blocks around the settlement for living guards that belong to it, are not at
        // war and are not hired.
        return level.m_6443_(GuardEntity.class, target.box(16.0),
                g -> g.settlementId() == target.id && !g.atWar() && g.hirer() == null && g.m_6084_()).isEmpty();
    }

    private static War load(CompoundTag tag) {
        War war = new War();
        war.nextId = Math.max(1, tag.m_128451_("next"));
        // Without the key, today's planning will run again.
        war.lastDay = tag.m_128441_("lastDay") ? tag.m_128454_("lastDay") : -1L;
        int[] tally = tag.m_128465_("tally");
        // A missing or short tally leaves all four counters at zero.
        if (tally.length >= 4) {
            war.raids = tally[0];
            war.strikes = tally[1];
            war.fallen = tally[2];
            war.retaken = tally[3];
        }
        for (Tag entry : tag.m_128437_("ops", 10)) war.ops.add(Op.load((CompoundTag) entry));
        // Type 8 selects string entries; news keeps its saved newest-first order.
        for (Tag entry : tag.m_128437_("news", 8)) war.news.add(entry.m_7916_());
        return war;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("next", nextId);
        tag.m_128356_("lastDay", lastDay);
        tag.m_128385_("tally", new int[]{ raids, strikes, fallen, retaken });
        ListTag list = new ListTag();
        for (Op op : ops) list.add(op.save());
        tag.m_128365_("ops", list);
        ListTag newsList = new ListTag();
        for (String entry : news) newsList.add(StringTag.m_129297_(entry));
        tag.m_128365_("news", newsList);
        return tag;
    }
}
