/*
 * Supplies the goals that settler and guard mobs run, plus shared helpers for time-of-day windows
 * and for flagging the settlement store after a change. NoticeGoal turns a mob toward a nearby or
 * watching player and may send a chat line. DefendGoal fires a gun at the mob's m_5448_() entity.
 * WorkGoal picks a spot or entity by profession, walks there, and after 40 ticks in reach changes
 * the world or the settlement's stocks. SleepGoal claims beds through the static BEDS map, and
 * PatrolGoal walks idle guards between settlement stops.
 */
package com.lk.villages68.entity;

import com.lk.villages68.Chatter;
import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;
import com.lk.villages68.world.Builder;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Everyday settler behaviour: noticing nearby players, defending with guns, work shifts, sleeping in beds
 *  at night, and guard patrols while idle. */
public final class SettlerLife {
    private SettlerLife() {}

    // bed head position -> settler that claimed it
    static final Map<BlockPos, UUID> BEDS = new HashMap<>();

    /**
     * Uses world ticks modulo 24000 and counts [800, 12000) as day; for example a raw value of
     * 24900 gives 900, which is day.
     */
    static boolean day(LivingEntity m) {
        long t = m.m_9236_().m_46468_() % 24000L;
        return t >= 800 && t < 12000;
    }
    /**
     * Night is [12600, 23300), so the spans 12000–12600 and 23300–800 are neither day nor night,
     * and neither WorkGoal nor SleepGoal will start then.
     */
    static boolean night(LivingEntity m) {
        long t = m.m_9236_().m_46468_() % 24000L;
        return t >= 12600 && t < 23300;
    }
    /**
     * Only on a server level, fetches the server's Settlements store and calls m_77762_ on it;
     * WorkGoal.done calls this after changing settlement stocks.
     */
    static void dirty(LivingEntity m) {
        if (m.m_9236_() instanceof ServerLevel sl) Settlements.get(sl.m_7654_()).m_77762_();
    }

    // ---- Noticing players (turn to face them, sometimes say a line) ----
    public static final class NoticeGoal extends Goal {
        /**
         * Maps a mob's UUID to the game time of its last chat line, shared by every NoticeGoal
         * instance.
         */
        private static final Map<UUID, Long> SPOKE = new HashMap<>();
        private final PathfinderMob s;
        @Nullable private Player p;
        /**
         * time counts down the look-at ticks; cool counts start checks to refuse before scanning
         * again.
         */
        private int time, cool;

        /**
         * Holding MOVE and LOOK keeps this goal from running alongside other goals that hold
         * either flag.
         */
        public NoticeGoal(PathfinderMob s) {
            this.s = s;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Each refused check uses up one cool step, so cool counts checks rather than ticks.
            if (cool > 0) { cool--; return false; }
            // Skips mobs with an m_5448_() entity, with m_5803_() true, or whose fighter morale is
            // not CALM.
            if (s.m_5448_() != null || s.m_5803_()
                    || (s instanceof Tactics.Fighter fighter && fighter.morale().mode != Tactics.Mode.CALM)) return false;
            if (s instanceof GuardEntity guard && (guard.hirer() != null || guard.atWar())) return false;
            Player near = s.m_9236_().m_45930_(s, 6.0);
            if (near == null || near.m_5833_() || !near.m_6084_()) return false;
            if (s instanceof Tactics.Fighter other && !other.friend(near)) return false;
            double d = near.m_20270_(s);
            Vec3 look = near.m_20252_(1.0F);
            // Unit vector from the player's eye to the mob's eye; a dot product with the look
            // vector above 0.95 means within about 18 degrees.
            Vec3 to = s.m_146892_().m_82546_(near.m_146892_()).m_82541_();
            boolean watched = look.m_82526_(to) > 0.95;   // player is looking right at the settler
            // Accepts a player closer than 2.6, or a watching player closer than 6. For example, d
            // = 4 with a dot of 0.97 passes, while d = 4 unwatched sets cool to 5.
            if (!(d < 2.6) && (!watched || !(d < 6.0))) {
                cool = 5;
                return false;
            }
            p = near;
            return true;
        }

        /**
         * 81 is 9 squared, so the look ends once the player is farther than 9 blocks.
         */
        @Override public boolean m_8045_() {
            return time > 0 && p != null && p.m_6084_() && p.m_20280_(s) < 81.0 && s.m_5448_() == null;
        }

        @Override
        public void m_8056_() {
            // Looks for 50 to 109 ticks.
            time = 50 + s.m_217043_().m_188503_(60);
            s.m_21573_().m_26573_();
            // Only ServerPlayer targets can get a line, with a 45 in 100 chance.
            if (p instanceof ServerPlayer sp && s.m_217043_().m_188503_(100) < 45) {
                long now = s.m_9236_().m_46467_();
                Long last = SPOKE.get(s.m_20148_());
                // Allows at most one line per mob every 1800 ticks.
                if (last == null || now - last > 1800L) {
                    SPOKE.put(s.m_20148_(), now);
                    // Past 2048 entries, drops those older than 6000 ticks; if all are newer, the
                    // map stays large and the prune runs again on the next put.
                    if (SPOKE.size() > 2048) SPOKE.entrySet().removeIf(e -> now - e.getValue() > 6000L);
                    // The timestamp is already stored, so a null or empty line still starts the
                    // 1800-tick wait.
                    String line = Chatter.passing(sp, s);
                    if (line != null && !line.isEmpty()) {
                        // Sends "Name: " in gray followed by the line in white.
                        sp.m_213846_(Component.m_237113_(s.m_7755_().getString() + ": ").m_130940_(ChatFormatting.GRAY)
                                .m_7220_(Component.m_237113_(line).m_130940_(ChatFormatting.WHITE)));
                    }
                }
            }
        }

        /**
         * After a look, refuses 80 to 199 start checks.
         */
        @Override public void m_8041_() { p = null; cool = 80 + s.m_217043_().m_188503_(120); }

        @Override
        public void m_8037_() {
            // time drops before the null check, so the goal still ends if p is cleared.
            time--;
            if (p == null) return;
            s.m_21573_().m_26573_();
            s.m_21563_().m_24960_(p, 20.0F, 20.0F);
            // Beyond 5 blocks (squared 25), cuts any remaining time above 20 down to 20 so the
            // look ends soon.
            if (p.m_20280_(s) > 25.0 && time > 20) time = 20;
        }
    }

    // ---- Defending with a gun (settlers only) ----
    static final class DefendGoal extends Goal {
        private final SettlerEntity s;
        private int seeTime, swing;

        DefendGoal(SettlerEntity s) {
            this.s = s;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity t = s.m_5448_();
            // Needs a living m_5448_() entity, a gun, and morale not at FLEE; m_8045_ repeats the
            // same test.
            return t != null && t.m_6084_() && s.hasGun() && s.morale().mode != Tactics.Mode.FLEE;
        }

        @Override public boolean m_8045_() { return m_8036_(); }
        @Override public void m_8056_() { seeTime = 0; s.arm(); }
        @Override public void m_8041_() { s.m_21573_().m_26573_(); }
        @Override public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            LivingEntity t = s.m_5448_();
            if (t == null) return;
            s.arm();
            boolean see = s.m_21574_().m_148306_(t);
            // seeTime counts consecutive ticks in sight and goes back to 0 as soon as sight is
            // lost; it is passed to fire.
            seeTime = see ? seeTime + 1 : 0;
            double d2 = s.m_20280_(t);
            // A false result from gunFootwork skips firing for this tick.
            if (!Tactics.gunFootwork(s, t, s.footwork, false, see, 18.0)) return;
            // Fires only while in sight and within 36 blocks (compared squared), passing s::friend
            // to the gunner.
            if (see && d2 < 36.0 * 36.0) s.gunner().fire(t, seeTime, s.spread(), s::friend);
        }
    }

    // ---- Work shift (settlers only) ----
    static final class WorkGoal extends Goal {
        private final SettlerEntity s;
        /**
         * at is the current destination; then holds a second leg, used only by civilians.
         */
        private BlockPos at, then;
        private LivingEntity who;
        private int time, stage;
        /**
         * Game time before which no new job is looked up.
         */
        private long next;

        WorkGoal(SettlerEntity s) {
            this.s = s;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            long now = s.m_9236_().m_46467_();
            if (now < next || !day(s) || s.m_5448_() != null || s.m_5803_() || s.m_35306_()) return false;
            Settlement st = s.settlement();
            if (st == null || !st.friendlyTown()) return false;
            // The delay of 200 to 599 ticks is set before choosing a job, so it applies even when
            // no job is found.
            next = now + 200 + s.m_217043_().m_188503_(400);
            at = null; then = null; who = null; stage = 0; time = 0;
            switch (s.profession()) {
                case FARMER -> at = crop(st);
                case CIVILIAN -> { at = nearest(st.wells); then = st.storehouse != null ? st.storehouse : st.center; }
                // A mechanic goes to a random kind-10 building one time in three, otherwise to the
                // generator; a null result means no job.
                case MECHANIC -> at = s.m_217043_().m_188503_(3) == 0 ? place(st, 10, st.generator) : st.generator;
                case MEDIC -> { who = hurt(st); if (who == null) at = place(st, 9, null); }
                case GUNSMITH -> { who = guard(st); if (who == null) at = place(st, 5, null); }
                case TRADER -> at = stall(st);
                default -> { }
            }
            // Entity jobs use the entity's current position as at, so at is null only when neither
            // a block nor an entity was found.
            if (who != null) at = who.m_20183_();
            return at != null;
        }

        /**
         * Paths to the block above at, at speed 0.55.
         */
        @Override public void m_8056_() { s.m_21573_().m_26519_(at.m_123341_() + 0.5, at.m_123342_() + 1, at.m_123343_() + 0.5, 0.55); }
        /**
         * Gives up after 600 ticks.
         */
        @Override public boolean m_8045_() { return at != null && time < 600 && s.m_5448_() == null && !s.m_5803_() && !s.m_35306_(); }
        @Override public void m_8041_() { s.m_21573_().m_26573_(); at = null; }

        @Override
        public void m_8037_() {
            time++;
            if (who != null) {
                // Clearing at makes m_8045_ fail, which ends the goal when a patient dies.
                if (!who.m_6084_()) { at = null; return; }
                at = who.m_20183_();
                // Paths to the moving entity every 20 ticks; block targets get a new path every 40
                // ticks instead.
                if (time % 20 == 0) s.m_21573_().m_5624_(who, 0.6);
            }
            s.m_21563_().m_24946_(at.m_123341_() + 0.5, at.m_123342_() + 0.8, at.m_123343_() + 0.5);
            double d = s.m_20275_(at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5);
            // 9 is 3 squared, so work starts within 3 blocks of the block centre.
            if (d > 9) {
                if (time % 40 == 0 && who == null) s.m_21573_().m_26519_(at.m_123341_() + 0.5, at.m_123342_() + 1, at.m_123343_() + 0.5, 0.55);
                return;
            }
            s.m_21573_().m_26573_();
            // stage counts ticks in reach and is not reset on leaving reach; it calls m_6674_ at
            // stages 10, 20 and 30, and done runs at 40.
            if (++stage >= 40) {
                done();
                return;
            }
            if (stage % 10 == 0) s.m_6674_(InteractionHand.MAIN_HAND);
        }

        private void done() {
            Settlement st = s.settlement();
            ServerLevel l = (ServerLevel) s.m_9236_();
            switch (s.profession()) {
                case FARMER -> {
                    BlockState b = l.m_8055_(at);
                    // A crop that passes m_52307_ fires level event 2001, is set to m_52289_(0),
                    // and adds 0.45 food, capped at foodCapacity().
                    if (b.m_60734_() instanceof CropBlock c) {
                        if (c.m_52307_(b)) {
                            l.m_46796_(2001, at, Block.m_49956_(b));
                            l.m_7731_(at, c.m_52289_(0), 3);
                            if (st != null) st.food = Math.min(st.foodCapacity(), st.food + 0.45f);
                        }
                    } else if (b.m_60795_() && l.m_8055_(at.m_7495_()).m_60734_() instanceof FarmBlock) {
                        // Picks the first seed one time in three; otherwise each of the other two
                        // has an even chance.
                        BlockState seed = (s.m_217043_().m_188503_(3) == 0 ? Blocks.f_50250_
                                : s.m_217043_().m_188499_() ? Blocks.f_50249_ : Blocks.f_50092_).m_49966_();
                        l.m_7731_(at, seed, 3);
                        l.m_5594_(null, at, SoundEvents.f_11839_, SoundSource.NEUTRAL, 0.8f, 1.0f);
                    }
                }
                case CIVILIAN -> {
                    // First arrival (at the well) only switches at to then and resets stage and
                    // time so the goal goes on; the water gain of 3 comes on the second arrival.
                    if (then != null) {
                        l.m_5594_(null, s.m_20183_(), SoundEvents.f_11781_, SoundSource.NEUTRAL, 0.7f, 1.0f);
                        at = then; then = null; stage = 0; time = 0;
                        s.m_21573_().m_26519_(at.m_123341_() + 0.5, at.m_123342_() + 1, at.m_123343_() + 0.5, 0.5);
                        return;
                    }
                    l.m_5594_(null, s.m_20183_(), SoundEvents.f_11778_, SoundSource.NEUTRAL, 0.7f, 1.0f);
                    if (st != null) st.water = Math.min(st.waterCapacity(), st.water + 3.0f);
                }
                case MECHANIC -> {
                    l.m_5594_(null, at, SoundEvents.f_11671_, SoundSource.NEUTRAL, 0.35f, 1.4f);
                    l.m_8767_(ParticleTypes.f_123762_, at.m_123341_() + 0.5, at.m_123342_() + 1.1, at.m_123343_() + 0.5, 6, 0.2, 0.1, 0.2, 0.01);
                    // Fuel rises by 1.5 only at the generator itself; visits to kind-10 buildings
                    // give sound and particles only.
                    if (st != null && at.equals(st.generator)) st.fuel = Math.min(100f, st.fuel + 1.5f);
                }
                case MEDIC -> {
                    if (who != null && who.m_6084_()) {
                        // Heals 6 and applies the effect for 200 ticks at amplifier 0.
                        who.m_5634_(6.0f); who.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 0));
                        l.m_5594_(null, who.m_20183_(), SoundEvents.f_11678_, SoundSource.NEUTRAL, 0.8f, 1.2f);
                        l.m_8767_(ParticleTypes.f_123750_, who.m_20185_(), who.m_20186_() + 1.8, who.m_20189_(), 3, 0.3, 0.2, 0.3, 0.0);
                    }
                }
                case GUNSMITH -> {
                    // Only a GuardEntity can be supplied.
                    if (who instanceof GuardEntity g) { g.supply(); l.m_5594_(null, g.m_20183_(), SoundEvents.f_11677_, SoundSource.NEUTRAL, 0.8f, 0.9f); }
                }
                case TRADER -> {
                    // One time in three, adds 1 to both fuel and medicine, each capped at 100.
                    if (st != null && s.m_217043_().m_188503_(3) == 0) { st.fuel = Math.min(100f, st.fuel + 1f); st.medicine = Math.min(100f, st.medicine + 1f); }
                }
                default -> { }
            }
            // Clearing at after marking the store ends the goal; only the civilian's first leg
            // returns before this point.
            dirty(s);
            at = null;
        }

        @Nullable private BlockPos nearest(java.util.List<BlockPos> l) {
            // Starts the best distance at 64 squared, so wells farther than 64 blocks are ignored
            // and an empty list gives null.
            BlockPos best = null; double bd = 64 * 64;
            for (BlockPos p : l) { double d = p.m_123331_(s.m_20183_()); if (d < bd) { bd = d; best = p; } }
            return best;
        }

        @Nullable private BlockPos crop(Settlement st) {
            BlockPos me = s.m_20183_(), sow = null, ripe = null; double best = Double.MAX_VALUE;
            // Scans a 29 by 7 by 29 box around the mob, skipping positions outside the settlement.
            for (BlockPos p : BlockPos.m_121940_(me.m_7918_(-14, -3, -14), me.m_7918_(14, 3, 14))) {
                if (!st.contains(p)) continue;
                BlockState b = s.m_9236_().m_8055_(p);
                // Ripe crops compete on distance, but sow keeps only the first empty farmland spot
                // found.
                if (b.m_60734_() instanceof CropBlock c && c.m_52307_(b)) {
                    double d = p.m_123331_(me); if (d < best) { best = d; ripe = p.m_7949_(); }
                } else if (sow == null && b.m_60795_() && s.m_9236_().m_8055_(p.m_7495_()).m_60734_() instanceof FarmBlock) {
                    sow = p.m_7949_();
                }
            }
            return ripe != null ? ripe : sow;     // harvest before planting
        }

        @Nullable private LivingEntity hurt(Settlement st) {
            // Starting worst at 0.85 keeps only members below 85% health; 10/20 (0.5) beats 15/20
            // (0.75).
            LivingEntity best = null; float worst = 0.85f;
            for (LivingEntity e : s.m_9236_().m_6443_(LivingEntity.class, s.m_20191_().m_82400_(20.0),
                    x -> x instanceof Member m && m.settlementId() == st.id && x.m_6084_() && x != s)) {
                float f = e.m_21223_() / e.m_21233_();
                if (f < worst) { worst = f; best = e; }
            }
            return best;
        }

        @Nullable private LivingEntity guard(Settlement st) {
            GuardEntity best = null; double bd = 40 * 40;
            // Candidates are unsupplied, unhired guards of this settlement that are not at war,
            // within 40 blocks.
            for (GuardEntity g : s.m_9236_().m_6443_(GuardEntity.class, s.m_20191_().m_82400_(40.0),
                    g -> g.settlementId() == st.id && g.m_6084_() && !g.supplied() && g.hirer() == null && !g.atWar())) {
                if (g.station() != null) continue;   // skip guards with a station
                double d = g.m_20280_(s); if (d < bd) { bd = d; best = g; }
            }
            return best;
        }

        /**
         * Each building array is read as x1, z1, x2, z2, kind; the spot is the footprint centre at
         * groundY. For example {10, 20, 16, 30, 5} with kind 5 gives (13, groundY, 25).
         */
        @Nullable private BlockPos place(Settlement st, int kind, @Nullable BlockPos fallback) {
            java.util.List<BlockPos> spots = new java.util.ArrayList<>();
            for (int[] b : st.buildings)
                if (b.length > 4 && b[4] == kind) spots.add(new BlockPos((b[0] + b[2]) / 2, st.groundY, (b[1] + b[3]) / 2));
            if (spots.isEmpty()) return fallback;
            BlockPos p = spots.get(s.m_217043_().m_188503_(spots.size()));
            int g = Builder.ground((ServerLevel) s.m_9236_(), p.m_123341_(), p.m_123343_());
            // A negative ground height keeps groundY; otherwise uses one below the returned
            // height.
            return g < 0 ? p : new BlockPos(p.m_123341_(), g - 1, p.m_123343_());
        }

        /** Picks a stall building or the board for a trader to stand at. */
        @Nullable private BlockPos stall(Settlement st) {
            java.util.List<BlockPos> spots = new java.util.ArrayList<>();
            // Stalls are buildings of kind 4, 8 or 11, and the board also goes through the ground
            // adjustment below.
            for (int[] b : st.buildings)
                if (b.length > 4 && (b[4] == 4 || b[4] == 8 || b[4] == 11))
                    spots.add(new BlockPos((b[0] + b[2]) / 2, st.groundY, (b[1] + b[3]) / 2));
            if (st.board != null) spots.add(st.board);
            if (spots.isEmpty()) return null;
            BlockPos p = spots.get(s.m_217043_().m_188503_(spots.size()));
            int g = Builder.ground((ServerLevel) s.m_9236_(), p.m_123341_(), p.m_123343_());
            return g < 0 ? p : new BlockPos(p.m_123341_(), g - 1, p.m_123343_());
        }
    }

    // ---- Night bed (settlers) ----
    static final class SleepGoal extends Goal {
        private final SettlerEntity s;
        private BlockPos bed;
        private int time;

        SleepGoal(SettlerEntity s) {
            this.s = s;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Each check passes only one time in 40, which spreads out when settlers go to bed.
            if (!night(s) || s.m_35306_() || s.m_5448_() != null || s.m_5803_()
                    || s.m_217043_().m_188503_(40) != 0) return false;
            Settlement st = s.settlement();
            if (st == null || !st.friendlyTown()) return false;
            bed = freeBed(st);
            return bed != null;
        }

        @Override public void m_8056_() {
            // Claiming at start stops other settlers' freeBed from choosing the same head block.
            time = 0; BEDS.put(bed, s.m_20148_());
            s.m_21573_().m_26519_(bed.m_123341_() + 0.5, bed.m_123342_(), bed.m_123343_() + 0.5, 0.5);
        }
        @Override public boolean m_8045_() {
            // Ends at daybreak or after 900 ticks.
            return bed != null && night(s) && !s.m_5803_() && s.m_5448_() == null && time < 900;
        }

        @Override public void m_8037_() {
            time++;
            if (time % 40 == 0) s.m_21573_().m_26519_(bed.m_123341_() + 0.5, bed.m_123342_(), bed.m_123343_() + 0.5, 0.5);
            // Tries to use the bed within 2.2 blocks of its centre.
            if (s.m_20275_(bed.m_123341_() + 0.5, bed.m_123342_() + 0.5, bed.m_123343_() + 0.5) < 2.2 * 2.2) {
                BlockState f = s.m_9236_().m_8055_(bed);
                // Only calls m_5802_ if the block is still a BedBlock with f_49441_ false.
                if (f.m_60734_() instanceof BedBlock && !f.m_61143_(BedBlock.f_49441_)) {
                    s.m_21573_().m_26573_();
                    s.m_5802_(bed);
                }
                bed = null;                   // sleeping, occupied, or gone — goal done
            }
        }

        @Override public void m_8041_() {
            // The claim is dropped only while bed is still set; once the tick loop has nulled bed,
            // the BEDS entry is kept.
            if (bed != null && !s.m_5803_()) BEDS.remove(bed);
            bed = null;
        }

        @Nullable private BlockPos freeBed(Settlement st) {
            BlockPos best = null; double bd = Double.MAX_VALUE;
            for (int[] b : st.buildings) {
                // Only buildings of kind 0, 1 or 7 are searched, from groundY - 4 up to groundY +
                // 6 over the footprint.
                if (b.length < 5 || !(b[4] == 0 || b[4] == 1 || b[4] == 7)) continue;
                for (BlockPos p : BlockPos.m_121976_(b[0], st.groundY - 4, b[1], b[2], st.groundY + 6, b[3])) {
                    BlockState bs = s.m_9236_().m_8055_(p);
                    // Only HEAD parts count, matching the keys stored in BEDS.
                    if (bs.m_60734_() instanceof BedBlock && bs.m_61143_(BedBlock.f_49440_) == BedPart.HEAD
                            && !bs.m_61143_(BedBlock.f_49441_)) {
                        UUID u = BEDS.get(p);
                        // A bed this settler already claimed is still allowed.
                        if (u != null && !u.equals(s.m_20148_())) continue;   // someone's claimed it
                        double d = p.m_123331_(s.m_20183_());
                        if (d < bd) { bd = d; best = p.m_7949_(); }
                    }
                }
            }
            return best;
        }
    }

    // ---- Guard patrol (idle guards stroll between gates, wells and other stops) ----
    static final class PatrolGoal extends Goal {
        private final GuardEntity g;
        private BlockPos to;
        private int wait;

        PatrolGoal(GuardEntity g) {
            this.g = g;
            // Only MOVE is held, so looking is left to other goals.
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Stationed, hired or warring guards never patrol; otherwise each check passes one
            // time in 120.
            if (g.station() != null || g.hirer() != null || g.atWar() || g.m_5448_() != null
                    || g.m_217043_().m_188503_(120) != 0) return false;
            Settlement s = g.settlement();
            if (s == null || !s.active()) return false;
            // Copies the gates into a new list so adding the other stops leaves the settlement's
            // own lists untouched.
            java.util.List<BlockPos> stops = new java.util.ArrayList<>(s.gates);
            stops.addAll(s.wells);
            stops.add(s.center);
            if (s.board != null) stops.add(s.board);
            if (s.generator != null) stops.add(s.generator);
            for (BlockPos t : s.towers) stops.add(new BlockPos(t.m_123341_(), s.groundY, t.m_123343_()));
            if (stops.isEmpty()) return false;
            BlockPos p = stops.get(g.m_217043_().m_188503_(stops.size()));
            int gr = Builder.ground((ServerLevel) g.m_9236_(), p.m_123341_(), p.m_123343_());
            // Unlike WorkGoal, uses the ground height itself rather than one below it.
            to = gr < 0 ? p : new BlockPos(p.m_123341_(), gr, p.m_123343_());
            // Waits 60 to 159 ticks, counted only while m_26571_() is true.
            wait = 60 + g.m_217043_().m_188503_(100);
            return true;
        }

        @Override public void m_8056_() {
            g.m_21573_().m_26519_(to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5, 0.6);
        }
        @Override public boolean m_8045_() { return to != null && g.m_5448_() == null && wait > 0; }
        @Override public void m_8037_() { if (g.m_21573_().m_26571_()) wait--; }   // idle at the post, then on
        @Override public void m_8041_() { to = null; }
    }
}
