/*
 * Drives every settlement's lifecycle from Forge events in one dimension. At the end of each level
 * tick, a per-day pass catches each settlement up through `simulate`. Each settlement then moves
 * through its `built` field: 0 is unplanned, 1 is under construction and 2 is built, after which
 * it gets upkeep every 20 ticks while a player is near. Member deaths, villager and golem spawns
 * and player movement arrive through other events and change the same `Settlement` records. The
 * static maps and `lastDay` are shared by all handlers and are reset when the server stops.
 */
package com.lk.villages68;

import com.lk.infected68.InfectedEntities;
import com.lk.nights68.WorldSettings;
import com.lk.thermal68.Seasons;
import com.lk.villages68.block.GeneratorBlock;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Member;
import com.lk.villages68.entity.Profession;
import com.lk.villages68.entity.SettlerEntity;
import com.lk.villages68.entity.TaczBridge;
import com.lk.villages68.world.Builder;
import com.lk.villages68.world.Discovery;
import com.lk.villages68.world.Population;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/**
 * The village lifecycle. Everything here runs lazily and per-settlement so it stays cheap:
 *
 * <ul>
 *   <li>Once a world day, every live settlement runs its daily upkeep ({@link Needs}) and
 *       growth ({@link Growth}).</li>
 *   <li>Near a player with its chunks loaded, a settlement is planned, built, expanded and
 *       populated.</li>
 *   <li>Overrun settlements get probed for a clear-out; reclaimed ones grow back.</li>
 * </ul>
 */
public final class Life {
    /**
     * Holds only static handlers and state, so it is never instantiated.
     */
    private Life() {}

    /**
     * Player UUID to the id of the settlement they stood in at their last check, or -1 for none.
     * `playerTick` shows a title only when this value changes.
     */
    private static final Map<UUID, Integer> WHERE = new HashMap<>();
    /**
     * Settlement id to ticks counted on consecutive loaded passes, growing by 20 per pass. An
     * entry is dropped when the settlement leaves range or finishes building, so the 100-tick wait
     * starts over.
     */
    private static final Map<Integer, Integer> LOADED = new HashMap<>();

    /**
     * Call this once. Besides the three tick and join listeners, it registers a stopped-server
     * hook that empties every static map and resets `lastDay`. Without that hook, a server started
     * later in the same process would begin with the previous world's ids, day and builder state.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Life::levelTick);
        MinecraftForge.EVENT_BUS.addListener(Life::playerTick);
        MinecraftForge.EVENT_BUS.addListener(Life::join);
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> {
            WHERE.clear();
            LOADED.clear();
            LURK.clear();
            lastDay = -1;
            Builder.reset();
            TaczBridge.reset();
        });
    }

    /**
     * Counts as off when no server settings are loaded or `villageMode` is 0. Only `join` and
     * `playerTick` check it.
     */
    private static boolean on() {
        WorldSettings w = WorldSettings.server;
        return w != null && w.villageMode != 0;
    }

    /**
     * Players for whom `m_5833_` holds are skipped. The test passes only two of the player's
     * coordinates to `Settlement.near`, so height does not count.
     */
    public static boolean playerNear(ServerLevel l, Settlement s, double margin) {
        for (ServerPlayer p : l.m_6907_()) {
            if (!p.m_5833_() && s.near(p.m_20185_(), p.m_20189_(), margin)) return true;
        }
        return false;
    }

    /**
     * Starts at -1 so the first processed tick always runs the daily pass. It is one value for the
     * whole server, but only the one dimension below ever updates it.
     */
    private static long lastDay = -1;

    private static void levelTick(TickEvent.LevelTickEvent e) {
        // Runs only in the END phase, only on a `ServerLevel`, and only in the dimension equal to
        // `Level.f_46428_`.
        if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel l)) return;
        if (l.m_46472_() != Level.f_46428_) return;
        Discovery.tick(l);
        Settlements d = Settlements.get(l.m_7654_());
        long now = l.m_46467_();
        // Game time divided by 24,000. For example, now = 50,000 gives day 2, and the daily block
        // runs when that value first differs from `lastDay`.
        long day = now / 24_000L;
        if (day != lastDay) {
            lastDay = day;
            // Catch-up for every settlement comes first, then reputation drift and war. The data
            // store's `m_77762_` is called once after the whole pass.
            for (Settlement s : d.all()) simulate(l, s, day);
            Reputation.get(l.m_7654_()).drift(day);
            War.day(l, day);
            d.m_77762_();
        }
        War.tick(l);
        for (Settlement s : d.all()) {
            // Planning branch. It covers a settlement never planned, and one left at built 1 with
            // nothing queued in `Builder`, as happens after `Builder.reset`.
            if (s.built == 0 || (s.built == 1 && !Builder.busy(s))) {
                // Nothing under construction: lay it out once a player is near and the ground is loaded.
                if (now % 40 == 13 && playerNear(l, s, 160) && Builder.allLoaded(l, s, 2)) {
                    int made = Population.convertVillagers(l, s);
                    if (s.friendlyTown()) {
                        // Vanilla villagers converted before planning raise the counts of friendly
                        // towns, so the new settlers are not over the cap.
                        s.settlers = Math.max(s.settlers, made);
                        s.maxSettlers = Math.max(s.maxSettlers, made);
                    }
                    // The seed mixes `m_7328_` with `startChunk`, so it depends on the settlement
                    // and not on the time. Expansion at the call below also XORs in `now`, so it
                    // differs each time.
                    Builder.plan(l, s, RandomSource.m_216335_(l.m_7328_() ^ s.startChunk));
                    s.built = 1;
                    // Cleared so the population is reconciled again once the player is counted as
                    // present.
                    s.present = false;
                    d.m_77762_();
                }
                continue;
            }
            // Under construction: keep building until the plan is done.
            if (s.built == 1) {
                // Builds with a budget of 500 per tick. A true result means the plan is finished:
                // built becomes 2 and the presence counter restarts.
                if (Builder.work(l, s, 500)) {
                    s.built = 2;
                    LOADED.remove(s.id);
                    d.m_77762_();
                }
                continue;
            }
            // Built but without any buildings on record: plan it again.
            if (s.buildings.isEmpty() && s.kind != Settlement.Kind.RUIN
                && !Builder.busy(s)) {
                s.built = 0;
                d.m_77762_();
                continue;
            }
            // Finish queued work; expand when asked to and a player is close.
            if (Builder.busy(s)) Builder.work(l, s, 200);
            // Expansion requires a 40 loaded margin, against 2 for the first plan. If it queues
            // work, built drops back to 1 so the construction branch above finishes it.
            if (s.pendingExpand && !Builder.busy(s) && now % 40 == 21
                && s.active() && playerNear(l, s, 160) && Builder.allLoaded(l, s, 40)) {
                s.pendingExpand = false;
                Builder.expand(l, s, RandomSource.m_216335_(l.m_7328_() ^ s.startChunk ^ now));
                if (Builder.busy(s)) s.built = 1;
                s.present = false;
                d.m_77762_();
                continue;
            }
            // Everything below runs once per second, within 128 blocks, and only while
            // `Builder.allLoaded` holds.
            if (now % 20 != 0) continue;
            boolean loaded = playerNear(l, s, 128) && Builder.allLoaded(l, s, 0);
            if (!loaded) {
                LOADED.remove(s.id);
                s.present = false;
                continue;
            }
            // The count gains 20 per loaded pass, so the fifth consecutive pass reaches 100.
            // `present` then stays true until the player leaves or `simulate` clears it, so
            // `reconcile` runs once per visit.
            int t = LOADED.merge(s.id, 20, Integer::sum);
            if (t >= 100 && !s.present) {
                s.present = true;
                Population.reconcile(l, s);
            }
            if (t < 100) continue;
            // Passes already fall on multiples of 20, so this fires on every 20th pass, or every
            // 400 ticks.
            if (s.friendlyTown() && now % 400 == 0) Needs.affect(l, s);
            if (s.state == Settlement.State.OVERRUN) overrun(l, s, d);
            else if (s.hostileHeld()) camp(l, s, d);
            if (s.kind == Settlement.Kind.GATED && s.active()) gates(l, s);
            // The horde deadline set in `onHordeNight` has passed, so the outcome is checked.
            if (s.active() && s.attackUntil > 0 && now > s.attackUntil) afterAttack(l, s, d);
        }
    }

    /** Catch a settlement up over the days that passed since it was last simulated. */
    static void simulate(ServerLevel l, Settlement s, long day) {
        // Already simulated today, so nothing happens. Both the daily pass and other callers can
        // reach this.
        if (s.lastDay == day) return;
        // A first run counts as one day; otherwise the days since the last run, capped at 7. For
        // example, lastDay 10 and day 20 give 7 steps, and the other three are lost.
        long passed = s.lastDay < 0 ? 1 : Math.min(7, day - s.lastDay);   // cap: lagging days drop
        s.lastDay = day;
        int sub = Seasons.subSeason(l);
        boolean winter = sub >= 9, summer = sub >= 3 && sub <= 5;
        // `Needs.day` and `Growth.day` receive the same sub-season on every step.
        for (int i = 0; i < passed; i++) step(l, s, day, sub);
        // Sync the generator's visible state to whatever the upkeep left it doing.
        if (s.generator != null && l.m_46749_(s.generator)) {
            BlockState g = l.m_8055_(s.generator);
            // The block is written only when its LIT value differs from fuel > 0.5 on an active
            // settlement. This avoids an update on every daily pass.
            if (g.m_60734_() instanceof GeneratorBlock
                && g.m_61143_(GeneratorBlock.LIT) != (s.fuel > 0.5f && s.active())) {
                l.m_7731_(s.generator, g.m_61124_(GeneratorBlock.LIT, s.fuel > 0.5f && s.active()), 3);
            }
        }
        s.present = false;   // reconcile the population again on the next visit
    }

    /**
     * Advances one settlement by one day. The branch taken depends on who holds it and on its
     * state, in this order.
     */
    private static void step(ServerLevel l, Settlement s, long day, int sub) {
        // Camps still run `Needs.day`, but hunger and thirst are reset afterwards. Guards regrow
        // by one per day up to `maxGuards`.
        if (s.hostileHeld()) {
            // Hostile camps never starve or go thirsty.
            Needs.day(l, s, sub);
            s.hungerDays = 0;
            s.thirstDays = 0;
            if (s.active() && s.guards < s.maxGuards) s.guards++;
            return;
        }
        if (s.state == Settlement.State.ABANDONED) {
            // A `resettleDay` of -1 means never, as for a taken fortress. Ruins also never
            // resettle.
            if (s.resettleDay >= 0 && day >= s.resettleDay && s.kind != Settlement.Kind.RUIN) {
                s.state = Settlement.State.STRUGGLING;
                // Restocks half the maximum with floors. For example, maxSettlers 10 gives 5
                // settlers, while maxSettlers 4 gives 3.
                s.settlers = Math.max(3, s.maxSettlers / 2);
                s.guards = Math.max(2, s.maxGuards / 2);
                s.food = Math.max(s.food, 30);
                s.water = Math.max(s.water, 20);
                s.hungerDays = 0;
                s.thirstDays = 0;
                s.fuel = 25;
                s.medicine = 20;
                s.resettleDay = -1;
                s.built = 0;   // plan the buildings again
            }
            return;
        }
        // Overrun settlements only change through the clear-out in `overrun`. Inactive ones are
        // skipped entirely.
        if (s.state == Settlement.State.OVERRUN || !s.active()) return;
        Needs.day(l, s, sub);
        boolean thriving = Needs.thriving(s);
        s.state = thriving ? Settlement.State.THRIVING : Settlement.State.STRUGGLING;
        Growth.day(l, s, day, thriving);
        if (thriving) {
            if (s.settlers < s.maxSettlers) s.settlers++;
            if (s.guards < s.maxGuards) s.guards++;
            // A gated town that is thriving also gets its walls repaired, but only when the block
            // at the centre passes `m_46749_`.
            if (s.kind == Settlement.Kind.GATED && l.m_46749_(s.center)) Builder.repair(l, s);
        }
        // This runs after growth in the same step. A town emptied by its upkeep is marked
        // abandoned that day.
        if (s.population() == 0) {
            // Everyone gone: resettle in five days.
            s.state = Settlement.State.ABANDONED;
            s.resettleDay = day + 5;
        }
    }

// --------------------------------------------------------------------------- overrun lifecycle

    private static final Map<Integer, Long> LURK = new HashMap<>();

    /**
     * Counts mobs that implement `Enemy` and satisfy `m_6084_` within `s.box(4)`.
     */
    private static int infectedInside(ServerLevel l, Settlement s) {
        return l.m_6443_(Mob.class, s.box(4),
            m -> m instanceof Enemy && m.m_6084_()).size();
    }

    private static void overrun(ServerLevel l, Settlement s, Settlements d) {
        var w = WorldSettings.server;
        int danger = w == null ? 1 : w.villageDanger;
        // Danger 0, 1 and 2 give quotas of 12, 16 and 20. Missing settings count as danger 1.
        int quota = 12 + 4 * danger;
        int inside = infectedInside(l, s);
        long now = l.m_46467_();
        // Keep stragglers coming until enough of them have been killed.
        if (s.killsSinceFall < quota && inside < 10
            && now - LURK.getOrDefault(s.id, 0L) > 300) {
            LURK.put(s.id, now);
            // One to three at a time, never more than ten inside.
            int n = Math.min(10 - inside, 1 + l.f_46441_.m_188503_(3));
            for (int i = 0; i < n; i++) lurker(l, s);
        }
        // Cleared once the quota is killed and a player waits inside for a minute with nothing left.
        boolean someoneInside = false;
        List<ServerPlayer> nearby = new ArrayList<>();
        for (ServerPlayer p : l.m_6907_()) {
            if (!p.m_5833_() && s.contains(p.m_20183_())) {
                someoneInside = true;
                nearby.add(p);
            }
        }
        // Adds 20 because this runs on every 20-tick pass. 1,200 means 60 quiet passes in a row,
        // and any pass that fails the test resets the count to 0.
        if (s.killsSinceFall >= quota && inside == 0 && someoneInside) {
            s.quietTicks += 20;
            if (s.quietTicks >= 1_200) {
                s.state = Settlement.State.ABANDONED;
                // The resettlement day is counted from the day of clearing, so a clearing on day 7
                // resettles on day 9.
                s.resettleDay = l.m_46467_() / 24_000L + 2;
                s.quietTicks = 0;
                d.m_77762_();
                for (ServerPlayer p : nearby) {
                    title(p, Component.m_237113_(s.name + " cleared")
                        .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        Component.m_237113_("Survivors will move back in two days from now")
                            .m_130940_(ChatFormatting.GRAY));
                    Reputation.change(p, s.faction, 120, "cleared " + s.name);
                    Jobs.cleared(p, s);
                }
            }
        } else s.quietTicks = 0;
    }

    /**
     * Places one lurker on a spot from `Population.groundSpot`. If that returns null, or
     * `m_45924_` finds something within 16 of it, nothing spawns.
     */
    private static void lurker(ServerLevel l, Settlement s) {
        BlockPos at = Population.groundSpot(l, s, l.f_46441_);
        if (at == null || l.m_45924_(
            at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 16, false) != null) return;
        // A roll from 0 to 5. RUNNER takes 2 of 6 chances, CRAWLER 1, and the 3 case splits evenly
        // between SPITTER and `f_20501_`. Together with the default rolls, `f_20501_` gets 2.5
        // chances in 6.
        EntityType<? extends Mob> type = switch (l.f_46441_.m_188503_(6)) {
            case 0, 1 -> InfectedEntities.RUNNER.get();
            case 2 -> InfectedEntities.CRAWLER.get();
            case 3 -> l.f_46441_.m_188499_() ? InfectedEntities.SPITTER.get() : EntityType.f_20501_;
            default -> EntityType.f_20501_;
        };
        Mob m = type.m_20615_(l);
        if (m == null) return;
        m.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, l.f_46441_.m_188501_() * 360, 0);
        m.m_6518_(l, l.m_6436_(at), MobSpawnType.EVENT, null, null);
        m.m_21530_();
        // The mob is added only if `m_45786_` accepts it at the spot.
        if (l.m_45786_(m)) l.m_7967_(m);
    }

    /**
     * Handles a hostile-held camp whose guards are gone. The fortress path and the liberation path
     * both return after their announcements.
     */
    private static void camp(ServerLevel l, Settlement s, Settlements d) {
        // No guards left on the books and no juggernaut standing.
        if (s.guards <= 0 && !s.juggernaut) {
            // The counter alone is not enough. A live guard of this settlement within `box(24)`
            // that is not at war keeps the camp held.
            boolean any = !l.m_6443_(GuardEntity.class, s.box(24),
                g -> g.settlementId() == s.id && g.m_6084_() && !g.atWar()).isEmpty();
            if (any) return;
            if (s.kind == Settlement.Kind.FORTRESS) {
                // A taken fortress stays empty for good.
                s.state = Settlement.State.ABANDONED;
                // With -1, `step` never resettles it.
                s.resettleDay = -1;
                d.m_77762_();
                for (ServerPlayer p : l.m_6907_()) {
                    if (!s.near(p.m_20185_(), p.m_20189_(), 64)) continue;
                    title(p, Component.m_237113_(s.name + " has fallen")
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        Component.m_237113_("The Remnant are dead. The vault is yours, if you can get in.")
                            .m_130940_(ChatFormatting.GRAY));
                    Reputation.change(p, NpcFaction.WARDENS, 250, "took " + s.name);
                    Reputation.change(p, NpcFaction.DRIFTERS, 120, "");
                }
                return;
            }
            // Read before `War.liberate` runs. A non-null original faction chooses the freed
            // message and its reputation reward; null chooses the wiped-out one.
            NpcFaction home = s.origFaction;
            War.liberate(l, s);
            d.m_77762_();
            for (ServerPlayer p : l.m_6907_()) {
                if (!s.near(p.m_20185_(), p.m_20189_(), 48)) continue;
                if (home != null) {
                    title(p, Component.m_237113_(s.name + " freed")
                        .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        Component.m_237113_("The Reavers are dead. Its people will come home in two days.")
                            .m_130940_(ChatFormatting.GRAY));
                    Reputation.change(p, home, 150, "freed " + s.name);
                } else {
                    title(p, Component.m_237113_(s.name + " wiped out")
                        .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        Component.m_237113_("The raiders are dead. Their stash is yours.")
                            .m_130940_(ChatFormatting.GRAY));
                    Reputation.change(p, NpcFaction.WARDENS, 80, "wiped out " + s.name);
                    Reputation.change(p, NpcFaction.DRIFTERS, 40, "");
                }
                Jobs.cleared(p, s);
            }
            return;
        }
    }

    private static void gates(ServerLevel l, Settlement s) {
        // Time of day from `m_46468_`, in the range 0 to 23,999.
        long time = l.m_46468_() % 24_000L;
        // Shut the flagged wall gates at dusk.
        if (time < 12_500 || time >= 12_520) return;
        // `wall` is read in groups of four: x, z, y, then flags. Bit 1 of the flags marks a gate,
        // and a trailing partial group is ignored.
        for (int i = 0; i + 3 < s.wall.length; i += 4) {
            if ((s.wall[i + 3] & 1) == 0) continue;
            BlockPos p = new BlockPos(s.wall[i], s.wall[i + 2], s.wall[i + 1]);
            BlockState st = l.m_8055_(p);
            if (st.m_60734_() instanceof FenceGateBlock
                && st.m_61143_(FenceGateBlock.f_53341_)) {
                // Only fence gates whose `f_53341_` property is true are written, setting it to
                // false with flag 3.
                l.m_7731_(p, st.m_61124_(FenceGateBlock.f_53341_, false), 3);
            }
        }
    }

    /**
     * A horde night: friendly towns near a player get a real horde, the others are resolved by
     * numbers. Wave size scales with strength.
     */
    public static void onHordeNight(ServerLevel l, int number, double strength) {
        Settlements d = Settlements.get(l.m_7654_());
        var w = WorldSettings.server;
        int danger = w == null ? 1 : w.villageDanger;
        // Danger 0, 1 and 2 scale the attack by 0.7, 1.0 and 1.4.
        double dm = danger == 0 ? 0.7 : danger == 2 ? 1.4 : 1.0;
        long until = l.m_46467_() + 10_000;
        for (Settlement s : d.all()) {
            if (!s.friendlyTown()) continue;
            s.attackUntil = until;
            // A friendly town with a player within 160 and loaded ground gets actual mobs. It
            // keeps `attackUntil` so `afterAttack` judges it about 10,000 ticks later.
            boolean real = playerNear(l, s, 160) && Builder.allLoaded(l, s, 0);
            if (real) {
                // Size is capped at 40 before population is added. For example, strength 2 at
                // danger 1 with 10 people gives min(40, 12) + 5 = 17.
                int size = (int) Math.round(Math.min(40, 6.0 * strength * dm)
                    + s.population() * 0.5);
                spawnHorde(l, s, size);
                for (ServerPlayer p : l.m_6907_()) {
                    if (s.near(p.m_20185_(), p.m_20189_(), 160)) {
                        p.m_213846_(Component.m_237113_(
                            "The horde is coming for " + s.name + "! Help hold it.")
                            .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                    }
                }
                continue;
            }
            // Abstract model for the world you aren't standing in.
            double attack = 8.0 * strength * dm;
            // Turrets count only while there is fuel. For example, 2 guards and 6 settlers with no
            // fuel, not gated, give 6 + 3 = 9.
            double defence = s.guards * 3
                + (s.fuel > 0 ? s.turrets.size() * 4 : 0)
                + (s.kind == Settlement.Kind.GATED ? 8 : 0)
                + s.settlers * 0.5;
            if (attack > defence) {
                // With attack 24 and defence 9, lost = ceil(15 / 5) = 3. Guards take (3 + 1) / 2 =
                // 2 of the losses, settlers take the remaining 1, and food falls by 10.
                int lost = (int) Math.ceil((attack - defence) / 5.0);
                int g = Math.min(s.guards, (lost + 1) / 2);
                s.guards -= g;
                s.settlers = Math.max(0, s.settlers - (lost - g));
                s.food = Math.max(0, s.food - 10);
                if (s.population() == 0) {
                    s.state = Settlement.State.OVERRUN;
                    s.killsSinceFall = 0;
                    // An overrun town starts its kill count again and is replanned later.
                    s.built = 0;
                }
            }
            // Abstract towns are settled at once, so the deadline is cleared and `afterAttack`
            // never runs for them.
            s.attackUntil = 0;
            s.present = false;
        }
        d.m_77762_();
    }

    private static void spawnHorde(ServerLevel l, Settlement s, int size) {
        RandomSource r = l.f_46441_;
        // Builds from the centre of the bounds and half the larger side.
        int cx = (s.minX + s.maxX) / 2, cz = (s.minZ + s.maxZ) / 2;
        int half = Math.max(s.maxX - s.minX, s.maxZ - s.minZ) / 2;
        // Targets are the non-hostile members inside `box(0)`. If there are none, the spawned mobs
        // get no target.
        List<LivingEntity> marks = new ArrayList<>(l.m_6443_(LivingEntity.class, s.box(0),
            e -> e instanceof Member member && !member.faction().hostile()));
        // Arrives in bunches from a few directions, like a real herd rather than a wall.
        int bunches = 3;
        int made = 0;
        // Three bunches, each at a random angle, 24 to 39 blocks beyond half the settlement's
        // size. Each bunch makes up to size / 3 + 2 attempts within ±4 blocks, so size 17 gives at
        // most 21 attempts.
        for (int b = 0; b < bunches && made < size; b++) {
            double a = r.m_188500_() * Math.PI * 2;
            double dist = half + 24 + r.m_188503_(16);
            int bx = cx + (int) (Math.cos(a) * dist), bz = cz + (int) (Math.sin(a) * dist);
            for (int i = 0; i < size / bunches + 2 && made < size; i++) {
                int x = bx + r.m_188503_(9) - 4, z = bz + r.m_188503_(9) - 4;
                int g = Builder.ground(l, x, z);
                // Failed attempts are not retried. The horde can end up smaller than size.
                if (g < 0 || !l.m_46749_(new BlockPos(x, g, z))) continue;
                EntityType<? extends Mob> type = r.m_188503_(3) == 0
                    ? InfectedEntities.RUNNER.get() : EntityType.f_20501_;
                Mob m = type.m_20615_(l);
                if (m == null) continue;
                m.m_7678_(x + 0.5, g, z + 0.5, r.m_188501_() * 360, 0);
                if (!l.m_45786_(m)) continue;   // a wall or tree took the spot — spawn one fewer
                m.m_6518_(l, l.m_6436_(m.m_20183_()), MobSpawnType.EVENT, null, null);
                // The persistent tag "infected68_horde" lets other code pick out mobs from this
                // horde.
                m.getPersistentData().m_128379_("infected68_horde", true);
                m.m_21530_();
                if (l.m_7967_(m)) {
                    if (!marks.isEmpty()) m.m_6710_(marks.get(r.m_188503_(marks.size())));
                    made++;
                }
            }
        }
    }

    /**
     * Clears the deadline first, so this runs once per horde.
     */
    private static void afterAttack(ServerLevel l, Settlement s, Settlements d) {
        s.attackUntil = 0;
        boolean anyone = !l.m_6443_(LivingEntity.class, s.box(8),
            e -> e instanceof Member m && m.settlementId() == s.id && e.m_6084_()).isEmpty();
        // A town falls only if both hold: no live member of this settlement within `box(8)`, and
        // the recorded population is 0.
        if (!anyone && s.population() == 0) {
            s.state = Settlement.State.OVERRUN;
            s.killsSinceFall = 0;
        }
        d.m_77762_();
    }

    // --------------------------------------------------------------------------- deaths

    public static void memberDied(LivingEntity e, DamageSource src) {
        if (!(e instanceof Member m) || !(e.m_9236_() instanceof ServerLevel l)) return;
        Settlement s = m.settlement();
        if (s == null) return;
        // The juggernaut going down is announced to everyone nearby.
        if (e instanceof GuardEntity g && g.heavy()) {
            // The heavy guard only clears the flag and announces. It returns before the garrison
            // count, so it never lowers `guards`.
            s.juggernaut = false;
            for (ServerPlayer p : l.m_6907_()) {
                if (s.near(p.m_20185_(), p.m_20189_(), 96)) p.m_213846_(
                    Component.m_237113_("The Juggernaut of " + s.name + " is down.")
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
            }
            Settlements.get(l.m_7654_()).m_77762_();
            return;
        }
        if (e instanceof GuardEntity guard) {
            if (guard.hirer() == null) s.guards = Math.max(0, s.guards - 1);
            // a hired guard doesn't count against the garrison
        } else if (e instanceof SettlerEntity) {
            s.settlers = Math.max(0, s.settlers - 1);
        }
        // The settlement falls when its count hits 0. It becomes overrun if any live `Enemy` is
        // within `box(8)`, with no resettlement until it is cleared, and abandoned otherwise,
        // resettling in 5 days.
        if (s.active() && s.population() == 0 && !s.hostileHeld()) {
            boolean infected = !l.m_6443_(Mob.class, s.box(8),
                x -> x instanceof Enemy && x.m_6084_()).isEmpty();
            s.state = infected ? Settlement.State.OVERRUN : Settlement.State.ABANDONED;
            s.killsSinceFall = 0;
            s.resettleDay = infected ? -1 : l.m_46467_() / 24_000L + 5;
            for (ServerPlayer p : l.m_6907_()) {
                if (s.near(p.m_20185_(), p.m_20189_(), 64)) p.m_213846_(
                    Component.m_237113_(s.name + " has fallen.")
                        .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            }
        }
        Settlements.get(l.m_7654_()).m_77762_();
    }

    // --------------------------------------------------------------------------- villagers in town

    private static void join(EntityJoinLevelEvent e) {
        // Only applies in the one dimension and only while village mode is on.
        if (!(e.getLevel() instanceof ServerLevel l) || l.m_46472_() != Level.f_46428_
            || !on()) return;
        if (!(e.getEntity() instanceof Villager) && !(e.getEntity() instanceof IronGolem)) return;
        Settlements d = Settlements.get(l.m_7654_());
        Settlement s = d.at(e.getEntity().m_20183_());
        // Inside a built settlement, vanilla villagers are replaced by settlers and stray golems
        // are kept out.
        if (s == null || s.built == 0) return;
        if (e.getEntity() instanceof IronGolem g) {
            // Golems are kept only when `m_28876_` holds.
            if (!g.m_28876_()) e.setCanceled(true);   // only player-built golems stay
            return;
        }
        Villager v = (Villager) e.getEntity();
        // The settler is spawned in a later server task, outside the join event.
        e.setCanceled(true);
        // `s` and `v` are captured at join time, and the checks run again when the task executes.
        // `settlers` rises only when `Population.settler` returns a settler.
        l.m_7654_().execute(() -> {
            if (!s.friendlyTown() || s.settlers >= s.maxSettlers) return;
            Profession p = Profession.fromVanilla(BuiltInRegistries.f_256735_
                .m_7981_(v.m_7141_().m_35571_()).m_135815_());
            if (Population.settler(l, s, v.m_20183_(), p, l.f_46441_) != null) s.settlers++;
            d.m_77762_();
        });
    }

// --------------------------------------------------------------------------- feedback

    private static void playerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per second per player, on ticks where `f_19797_` % 20 is 5.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)
            || p.f_19797_ % 20 != 5) return;
        if (p.m_9236_() != p.f_8924_.m_129783_() || !on()) return;
        Settlement s = Settlements.get(p.f_8924_).at(p.m_20183_());
        int id = s == null ? -1 : s.id;
        // `put` returns the previous id. Leaving records -1, so coming back shows the title again.
        Integer last = WHERE.put(p.m_20148_(), id);
        if (last != null && last == id || s == null) return;
        // Only once the settlement has been fully built.
        if (s.built < 2) return;
        // Hostile holders show dark red, active towns their faction colour, and the rest gray.
        ChatFormatting col = s.hostileHeld() ? ChatFormatting.DARK_RED
            : s.active() ? s.faction.color : ChatFormatting.GRAY;
        Component title = Component.m_237113_(s.name).m_130940_(col);
        String sub;
        ChatFormatting c2;
        if (s.state == Settlement.State.OVERRUN) {
            sub = "Overrun by the infected";
            c2 = ChatFormatting.DARK_GREEN;
        } else if (s.kind == Settlement.Kind.RUIN || s.state == Settlement.State.ABANDONED) {
            sub = s.kind == Settlement.Kind.CAMP ? "Abandoned raider camp" : "Abandoned";
            c2 = ChatFormatting.GRAY;
        } else {
            Standing st = Reputation.standing(p, s.faction);
            // Reaver-held towns that have an original faction say so. Age is appended only when
            // `Growth.ages` allows it.
            String who = s.hostileHeld()
                ? (s.origFaction != null ? "Held by the Reavers" : s.faction.title)
                : s.faction.title + (Growth.ages(s) ? " · " + s.age().title : "");
            sub = who + " · " + st.title + (s.hostileHeld() ? "" : " · " + s.state.title);
            c2 = st.color;
        }
        title(p, title, Component.m_237113_(sub).m_130940_(c2));
    }

    /**
     * The timing packet goes first, so it applies to the title and subtitle sent after it.
     */
    static void title(ServerPlayer p, Component t, Component sub) {
        p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 50, 15));
        p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(t));
        p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(sub));
    }

    static void actionbar(ServerPlayer p, Component c) {
        // Sends a single action bar packet to this player only.
        p.f_8906_.m_9829_(new ClientboundSetActionBarTextPacket(c));
    }

    /** The settlement's interior. */
    public static AABB area(Settlement s) { return s.box(0); }
}
