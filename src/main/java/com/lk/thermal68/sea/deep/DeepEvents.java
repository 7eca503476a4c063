/*
 * Tracks per-player deep-sea state in static maps keyed by player UUID and drives it along two
 * paths: a Forge player-tick listener that steers scripted moves every tick, and the periodic
 * second and ocean sweeps, which callers pass a moodle list to append status entries to. second
 * updates noise, runs the deterrent and rebreather CO2 checks and adds status moodles. In the deep
 * zone it also handles zone spawning, Stalker exposure, blackout rolls and bloops before building
 * the sonar payload. ocean does shallower weighted spawning through the same Pick table, caps and
 * spawnAt water search, and the logout listener from register clears every map.
 */
package com.lk.thermal68.sea.deep;

import com.lk.electrical68.item.Chargeables;
import com.lk.nights68.SeaTypes;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.SonarPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.net.TraumaPacket;
import com.lk.thermal68.sea.Curio;
import com.lk.thermal68.sea.Pressure;
import com.lk.thermal68.sea.SeaItems;
import com.lk.thermal68.sea.abyss.AbyssGen;
import com.lk.thermal68.sea.life.Bosses;
import com.lk.thermal68.sea.life.SeaLife;
import com.lk.thermal68.sea.life.SeaMob;
import com.lk.thermal68.sea.life.ShoreMob;
import com.lk.thermal68.sea.sub.Sub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Per-player deep-sea events: scripted moves, engine noise, the shark deterrent, blackouts, zone spawning,
 *  the Stalker, bloops and the sonar payload. SERVER. */
public final class DeepEvents {
    /**
     * Only static members; no instance is ever made.
     */
    private DeepEvents() {}

    /**
     * Last computed noise per player, 0 to 1. second lets it fall by at most 0.1 per sweep, and
     * noise() hides it when the engine_noise toggle is off.
     */
    private static final Map<UUID, Float> NOISE = new HashMap<>();
    /** [stalker exposure, stale-air, co2, encounter cadence, bloop timer] per player. */
    private static final Map<UUID, int[]> STATE = new HashMap<>();
    /**
     * Game time at which the player's lights come back. A past value reads as no blackout, and
     * entries are only removed at logout.
     */
    private static final Map<UUID, Long> BLACKOUT = new HashMap<>();
    /** uuid → world-time until which the player is grabbed. */
    public static final Map<UUID, Long> GRABBED = new HashMap<>();
    /**
     * Game time until which the Watched moodle shows. It is only read here, and an entry counts
     * while its time is later than the current game time.
     */
    public static final Map<UUID, Long> WATCHED = new HashMap<>();
    /** Scripted motion: 0=tether, 1=ride, 2=ascent. */
    private static final Map<UUID, Move> MOVES = new HashMap<>();
    /**
     * Offset from the player to the last bloop source, with y always 0. It is drawn on sonar until
     * the countdown in STATE slot 4 reaches zero.
     */
    private static final Map<UUID, Vec3> BLOOP = new HashMap<>();

    /**
     * kind follows the MOVES codes; to is the target, speed is blocks per tick, and until is the
     * game time after which tick drops the move.
     */
    private record Move(int kind, Vec3 to, double speed, long until) {}

    /**
     * Adds the steering listener and a logout listener that drops the player's entry from all
     * seven maps, so no per-player state outlives a session.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(DeepEvents::tick);
        MinecraftForge.EVENT_BUS.addListener(
                (PlayerEvent.PlayerLoggedOutEvent e) -> {
                    var id = e.getEntity().m_20148_();
                    NOISE.remove(id);
                    STATE.remove(id);
                    BLACKOUT.remove(id);
                    GRABBED.remove(id);
                    WATCHED.remove(id);
                    MOVES.remove(id);
                    BLOOP.remove(id);
                });
    }

    /**
     * Returns 0 whenever the toggle is off, even though second keeps updating the stored value.
     */
    public static float noise(Player p) {
        if (!SeaTypes.on("engine_noise")) return 0f;
        return NOISE.getOrDefault(p.m_20148_(), 0f);
    }

    /** Noise widens every hearing radius. */
    public static double hearing(Player p, double base) {
        // Scales linearly with noise: 0.4 noise doubles the radius (1 + 2.5 × 0.4 = 2.0), and full
        // noise makes it 3.5 times base.
        return base * (1 + 2.5 * noise(p));
    }

    /**
     * True only while the stored end time is strictly later than the current game time.
     */
    public static boolean blackout(Player p) {
        Long t = BLACKOUT.get(p.m_20148_());
        return t != null && t > p.m_9236_().m_46467_();
    }

    public static void blackout(ServerPlayer p, int ticks) {
        // A running blackout is never extended or restarted by a second call, and the toggle being
        // off means no blackout at all.
        if (!SeaTypes.on("blackout") || blackout(p)) return;
        BLACKOUT.put(p.m_20148_(), p.m_9236_().m_46467_() + ticks);
        p.m_5661_(Component.m_237113_("Your lights flicker... and die.")
                .m_130940_(ChatFormatting.DARK_RED), true);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11738_,
                SoundSource.PLAYERS, 1f, 0.5f);
        p.m_21195_(MobEffects.f_19611_);
    }

    /** Pull the player toward a point. */
    public static void tether(ServerPlayer p, Vec3 to) {
        // The pull lasts at most 80 ticks at 0.7 blocks per tick; tick ends it sooner on any of
        // its three stop checks.
        MOVES.put(p.m_20148_(), new Move(0, to, 0.7, p.m_9236_().m_46467_() + 80));
    }

    public static void ride(ServerPlayer p, BlockPos from, BlockPos to, double speed) {
        // The target is the centre of the to block, 1.1 above its base. The timeout is the
        // vertical distance divided by speed plus 200 ticks of slack: from y 10 to y 70 at 0.5
        // gives 120 + 200 = 320 ticks.
        MOVES.put(p.m_20148_(), new Move(1, new Vec3(to.m_123341_() + 0.5, to.m_123342_() + 1.1, to.m_123343_() + 0.5),
                speed, p.m_9236_().m_46467_() + (long) (Math.abs(to.m_123342_() - from.m_123342_()) / speed) + 200));
    }

    public static void ascend(ServerPlayer p) {
        // The stored target is the current position, but the ascent branch never reads it; only
        // speed 0.75 and the 3600-tick limit matter.
        MOVES.put(p.m_20148_(), new Move(2, p.m_20182_(), 0.75, p.m_9236_().m_46467_() + 3600));
    }

    /** Per-player-tick movement steering. */
    private static void tick(TickEvent.PlayerTickEvent e) {
        // Only the END phase on the server side steers; client-side players are ignored.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        Move m = MOVES.get(p.m_20148_());
        if (m == null) return;
        long now = p.m_9236_().m_46467_();
        // A move that has timed out, or whose player fails m_6084_, is dropped without a final
        // push.
        if (now > m.until || !p.m_6084_()) {
            MOVES.remove(p.m_20148_());
            return;
        }
        Vec3 v;
        switch (m.kind) {
            case 0 -> {                                             // tether
                Vec3 d = m.to.m_82546_(p.m_20182_());
                // Besides arriving within 1.6 blocks, the tether ends when either of the other two
                // player checks turns it off.
                if (d.m_82553_() < 1.6 || p.m_6144_() || !p.m_20069_()) {
                    MOVES.remove(p.m_20148_());
                    return;
                }
                // Normalising gives a constant pull of speed blocks per tick, however far away the
                // target is.
                v = d.m_82541_().m_82490_(m.speed);
            }
            case 1 -> {                                             // ride
                Vec3 d = m.to.m_82546_(p.m_20182_());
                // The ride ends once the vertical gap is under 1.2 blocks, or when the other
                // measure of the offset exceeds 6.0. The player is then left with a small 0.1
                // upward velocity.
                if (Math.abs(d.f_82480_) < 1.2 || d.m_165924_() > 6.0) {
                    MOVES.remove(p.m_20148_());
                    p.m_20334_(0, 0.1, 0);
                    p.f_19864_ = true;
                    return;
                }
                // Horizontal motion closes 20% of the remaining offset each tick. Vertical motion
                // is capped at speed and never steps past the target: dy = −0.8 at speed 1.5 gives
                // −0.8, not −1.5.
                v = new Vec3(d.f_82479_ * 0.2, Math.signum(d.f_82480_) * Math.min(m.speed, Math.abs(d.f_82480_)), d.f_82481_ * 0.2);
            }
            default -> {                                            // ascent
                if (!p.m_20069_()) {
                    MOVES.remove(p.m_20148_());
                    return;
                }
                // Half the current horizontal velocity is kept each tick, so sideways drift dies
                // away while the climb stays fixed at speed.
                v = new Vec3(p.m_20184_().f_82479_ * 0.5, m.speed, p.m_20184_().f_82481_ * 0.5);
            }
        }
        p.m_20256_(v);
        p.f_19864_ = true;
        p.f_19789_ = 0;
    }

    public static void ocean(ServerPlayer p, List<TraumaPacket.M> moodles) {
        // Nothing happens for players failing m_5833_, and even the Bosses.second call is skipped.
        if (p.m_5833_()) return;
        Bosses.second(p);
        // Slot 3 is the same cadence counter that second's zone spawning advances.
        int[] st = STATE.computeIfAbsent(p.m_20148_(), k -> new int[5]);
        // In the abyss this returns before counting, leaving spawning there to second; elsewhere
        // it only runs while the player is in water.
        boolean abyss = p.m_20186_() < -150 && AbyssGen.present(p.m_9236_());
        if (abyss || !p.m_204029_(FluidTags.f_13131_)) return;
        st[3]++;
        // One roll every 8 calls, then a 1-in-3 chance below, so about one spawn attempt per 24
        // submerged calls.
        if (st[3] < 8) return;
        st[3] = 0;
        int water = Pressure.water(p);
        // Depth below the level value m_5736_ in blocks: 30 or more adds the deep sharks and fish,
        // and 15 or more, or Pressure water of 15 or more, adds the drowned.
        int below = p.m_9236_().m_5736_() - p.m_146904_();
        List<Pick> l = new ArrayList<>();
        if (below >= 30) {
            l.add(new Pick(SeaLife.Species.SIXGILL_SHARK, 3, 1, 64));
            l.add(new Pick(SeaLife.Species.GOBLIN_SHARK, 2, 1, 64));
            l.add(new Pick(SeaLife.Species.FRILLED_SHARK, 3, 2, 48));
            l.add(new Pick(SeaLife.Species.GREENLAND_SHARK, 2, 1, 64));
            l.add(new Pick(SeaLife.Species.OARFISH, 2, 1, 64));
            l.add(new Pick(SeaLife.Species.COELACANTH, 3, 2, 48));
            l.add(new Pick(SeaLife.Species.GIANT_SQUID, 1, 1, 96));
        }
        if (below >= 15 || water >= 15) {
            // At night the drowned weights rise by two each, making them more likely relative to
            // the sharks.
            boolean night = !p.m_9236_().m_46461_();
            l.add(new Pick(SeaLife.Species.DROWNED_BRUTE, night ? 4 : 2, 2, 48));
            l.add(new Pick(SeaLife.Species.DROWNED_LURKER, night ? 5 : 3, 3, 48));
            l.add(new Pick(SeaLife.Species.DROWNED_HARPOONER, night ? 4 : 2, 2, 48));
        }
        // Disabled species are removed before the roll, so an all-disabled table skips spawning.
        l.removeIf(pk -> !pk.s().on());
        if (!l.isEmpty() && p.m_217043_().m_188503_(3) == 0) spawn(p.m_284548_(), p, l);
    }

    /** The periodic sweep: noise, deterrent, status moodles, abyss spawning, the Stalker, blackouts, bloops, sonar. */
    public static void second(ServerPlayer p, List<TraumaPacket.M> moodles) {
        ServerLevel l = p.m_284548_();
        UUID id = p.m_20148_();
        // The same five-slot array ocean uses; slot meanings are listed on the STATE field.
        int[] st = STATE.computeIfAbsent(id, k -> new int[5]);
        long now = l.m_46467_();
        // The deep-zone test is below y −150 with the abyss present, the same test used in ocean
        // and spawnAt.
        boolean deep = p.m_20186_() < -150 && AbyssGen.present(l);
        boolean under = p.m_204029_(FluidTags.f_13131_);
        // k is the abyss level from AbyssGen.level; sonar, spawning, the Stalker and bloops all
        // branch on it.
        int k = AbyssGen.level(p.m_20188_());

        // ---- noise model ----
        ItemStack tank = Curio.first(p, "dive_tank");
        // With the rebreather toggle off, a rebreather counts as a plain tank for noise and gets
        // no CO2 handling.
        boolean rebreather = tank.m_41720_() instanceof DeepGear.Rebreather && SeaTypes.on("rebreather");
        float n = 0f;
        if (p.m_20069_()) {
            if (p.m_20142_() || p.m_6069_() && p.m_20142_()) n += 0.5f;
            if (p.m_20202_() != null) n += 1f;                 // riding something
            if (tank.m_41720_() instanceof SeaItems.TankItem && !rebreather && under) n += 0.1f;
            if (SeaTypes.on("mining_drone") && DeepEntities.droneOut(p)) n += 0.4f;
        }
        // Clamped to 1, then held up so it falls by at most 0.1 per sweep. A player who goes from
        // 1.0 to silent reads 0.9, 0.8 and so on.
        n = Math.min(1f, n);
        float was = NOISE.getOrDefault(id, 0f);
        n = Math.max(n, was - 0.1f);
        NOISE.put(id, n);
        // The Noisy moodle shows from 0.45 and reaches level 3 at 0.9.
        if (SeaTypes.on("engine_noise") && n >= 0.45f && p.m_20069_()) {
            moodles.add(new TraumaPacket.M("noise", n >= 0.9f ? 3 : 2, "Noisy",
                    List.of("Everything down here can hear you coming.", "Slow down, get off the engine.")));
        }

        // ---- the shark deterrent ----
        deterrent(p, moodles);

        // ---- CO2 (rebreather scrubber) ----
        if (rebreather) co2(p, tank, under, st, moodles);
        else st[2] = 0;

        // ---- status ----
        if (GRABBED.getOrDefault(id, 0L) > now) moodles.add(new TraumaPacket.M("grabbed", 4, "Grabbed",
                List.of("Something has hold of you and is dragging you down.", "Hit it to break free.")));
        // Watched and Grabbed are only shown here; the timed entries come from outside this
        // method.
        if (WATCHED.getOrDefault(id, 0L) > now) moodles.add(new TraumaPacket.M("watched", 2, "Watched",
                List.of("You feel eyes on you, out past your light.")));
        // The lights-dead moodle mirrors blackout(p), which also blocks the sonar payload.
        if (blackout(p)) moodles.add(new TraumaPacket.M("blackout", 3, "Blackout",
                List.of("Your lights are dead.", "Flares still burn.")));

        // Leaving the deep zone wipes Stalker exposure outright but still sends sonar. The cadence
        // counter in slot 3 is not reset, because ocean keeps using it.
        if (!deep) {
            st[0] = 0;
            sonar(p, k);
            return;
        }

        // ---- zone spawning ----
        if (under) {
            // One zone spawn attempt every 8 submerged sweeps, drawn from picks(k).
            st[3]++;
            if (st[3] >= 8) {
                st[3] = 0;
                spawn(l, p, k);
            }
        }

        // ---- the Stalker: long exposure in the abyss ----
        boolean alone = l.m_6443_(Player.class, p.m_20191_().m_82400_(24),
                o -> o != p && o.m_6084_()).isEmpty();
        // Exposure climbs by 1 per sweep only at level 5 or deeper, submerged, with no other
        // living player within 24 blocks. Otherwise it drops by 2, floored at 0.
        if (k >= 5 && under && alone) st[0]++;
        else st[0] = Math.max(0, st[0] - 2);
        // Once exposure reaches 150, each sweep has a 1-in-60 chance, and only when no Stalker is
        // already within 160 blocks.
        if (SeaTypes.on("stalker") && st[0] >= 150 && p.m_217043_().m_188503_(60) == 0
                && near(l, p, SeaLife.Species.STALKER, 160) == null) {
            // The look vector with x and z negated and y zeroed, scaled to 36 blocks. A player
            // facing +z gets the Stalker 36 blocks toward −z and 2 blocks up.
            Vec3 back = p.m_20154_().m_82542_(-1, 0, -1).m_82541_().m_82490_(36);
            spawnAt(l, SeaLife.Species.STALKER, p.m_20182_().m_82549_(back).m_82520_(0, 2, 0), p);
            st[0] = 0;
        }

        // ---- a leviathan nearby or the deepest layer: a chance of blackout ----
        Entity lev = leviathan(l, p, 96);
        // A leviathan within 96 blocks gives a 1-in-25 chance per sweep, and level 5 or deeper
        // adds a 1-in-900 chance. The blackout lasts 200 to 499 ticks.
        if (under && ((lev != null && p.m_217043_().m_188503_(25) == 0)
                || (k >= 5 && p.m_217043_().m_188503_(900) == 0))) {
            blackout(p, 200 + p.m_217043_().m_188503_(300));
        }

        // ---- layer bloops: an indistinct, directional sound + sonar mark ----
        if (SeaTypes.on("sonar_contacts") && under && k >= 2 && p.m_217043_().m_188503_(1500) == 0) bloop(l, p);
        // Slot 4 counts sweeps down from the 30 set by bloop; on reaching zero the bloop mark
        // leaves sonar.
        if (st[4] > 0 && --st[4] == 0) BLOOP.remove(id);

        // ---- sonar map payload ----
        sonar(p, k);
    }

    private static void deterrent(ServerPlayer p, List<TraumaPacket.M> moodles) {
        // The deterrent only works in water and with the shark_cage toggle on.
        if (!SeaTypes.on("shark_cage") || !p.m_20069_()) return;
        ItemStack on = ItemStack.f_41583_;
        // The loop keeps overwriting on, so only the last switched-on match is drained.
        for (ItemStack s : p.m_150109_().f_35974_) {     // the last switched-on Deterrent in the main inventory
            if (s.m_150930_(DeepItems.DETERRENT.get()) && DeepGear.Deterrent.on(s)) on = s;
        }
        if (on.m_41619_()) return;
        // With the abilities flag f_35937_ set, no charge is taken. Otherwise each sweep drains
        // 1/12, and a failed drain switches the item off through its On tag.
        if (!p.m_150110_().f_35937_ && !Chargeables.drain(on, 1f / 12f)) {
            on.m_41784_().m_128379_("On", false);
            p.m_5661_(Component.m_237113_("Your shark deterrent's battery is flat.")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        moodles.add(new TraumaPacket.M("deterrent", 1, "Deterrent On",
                List.of("Its field drives off sharks and hunters near you.")));
        // Mobs are found in the player's box grown by 8 blocks.
        for (SeaMob m : p.m_9236_().m_45976_(SeaMob.class, p.m_20191_().m_82400_(8))) {
            var s = m.species();
            boolean repel = s.shark() || s.role == SeaLife.Role.ORCA || s.role == SeaLife.Role.ANGLER
                    || s.role == SeaLife.Role.SQUID || s.role == SeaLife.Role.LURE
                    || s.role == SeaLife.Role.STALKER;
            // The coin flip applies after the role test, so a megalodon is repelled only about
            // half the sweeps.
            if (s.role == SeaLife.Role.MEGALODON && p.m_217043_().m_188499_()) repel = false;  // ignores it half the time
            // Repelled mobs get repel(60).
            if (repel) m.repel(60);
        }
    }

    /** Breathing a rebreather: the scrubber burns down — swap canisters, or the CO2 climbs. */
    private static void co2(ServerPlayer p, ItemStack tank, boolean under, int[] st, List<TraumaPacket.M> moodles) {
        // Surfacing clears 10 CO2 per sweep, so a full 300 clears in 30 sweeps.
        if (!under) {                                          // on the surface it clears itself out
            st[2] = Math.max(0, st[2] - 10);
            return;
        }
        int sc = DeepGear.Rebreather.scrub(tank);
        // Only an empty scrubber triggers the reload. It takes one canister from the main
        // inventory and gives 1800 sweeps, and the abilities flag skips the reload.
        if (sc <= 0 && !p.m_150110_().f_35937_) {              // auto-load a scrubber from the inventory if any
            for (ItemStack s : p.m_150109_().f_35974_)
                if (s.m_150930_(DeepItems.SCRUBBER.get())) {
                    s.m_41774_(1);
                    sc = 1800;
                    p.m_5661_(Component.m_237113_("Your rebreather loads a fresh CO2 scrubber.")
                            .m_130940_(ChatFormatting.AQUA), true);
                    break;
                }
        }
        // A working scrubber uses one unit per sweep and lowers CO2 by 3.
        if (sc > 0) {
            DeepGear.Rebreather.setScrub(tank, sc - 1);
            st[2] = Math.max(0, st[2] - 3);
            return;
        }
        st[2]++;
        int c = st[2];
        // The first 30 sweeps without scrubbing are silent. The tiers are 30–89 level 1, 90–179
        // level 2, 180–299 level 3 and 300+ level 4, so c = 200 gives level 3.
        if (c < 30) return;
        int lv = c >= 300 ? 4 : c >= 180 ? 3 : c >= 90 ? 2 : 1;
        moodles.add(new TraumaPacket.M("co2", lv, lv == 1 ? "CO2 Building" : lv == 2 ? "CO2 Headache"
                : lv == 3 ? "CO2 Poisoning" : "Blacking Out",
                List.of("Your rebreather's scrubber is spent.", "Load a CO2 scrubber canister or get to the surface.")));
        // From level 2, an effect is applied every 20th sweep.
        if (lv >= 2 && c % 20 == 0) p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0));
        if (lv >= 3) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
            // A −1 default means PainData gave no value, so oxygen is only lowered when positive:
            // by 1.5 per sweep at level 3 and by 4 at level 4.
            float o = PainData.get(p, "getOxygen", -1f);
            if (o > 0) PainData.set(p, "setOxygen", Math.max(0, o - (lv == 4 ? 4f : 1.5f)));
        }
        if (lv == 4) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
            // Level 4 also deals 2 damage every sweep.
            p.m_6469_(p.m_269291_().m_269063_(), 2f);
        }
    }

    /** Air not renewed by a nearby O2 generator goes stale: the oxygen is capped lower at each tier. */
    private static void stale(ServerPlayer p, boolean inAir, int[] st, List<TraumaPacket.M> moodles) {
        // The counter only climbs while inAir is true and no O2 block is within 16; otherwise it
        // falls by 5 per call.
        if (!inAir || DeepBlocks.O2.near(p.m_9236_(), p.m_20183_(), 16)) {
            st[1] = Math.max(0, st[1] - 5);
            return;
        }
        st[1]++;
        int s = st[1];
        if (s < 60) return;
        // The tiers are 60–239 level 2, 240–479 level 3 and 480+ level 4; there is no level 1.
        int lv = s >= 480 ? 4 : s >= 240 ? 3 : 2;
        moodles.add(new TraumaPacket.M("stale_air", lv, lv == 2 ? "Stale Air" : lv == 3 ? "Foul Air" : "Suffocating",
                List.of("The air down here isn't being renewed.", "A powered oxygen generator keeps it fresh.")));
        // Hard-cap the oxygen: each tier lowers the ceiling.
        float o = PainData.get(p, "getOxygen", -1f);
        // Oxygen above the cap drops by 1 per call and never below the cap. At level 2 with oxygen
        // 90, it goes 89, 88 and so on until it sits at 85.
        float cap = lv == 2 ? 85f : lv == 3 ? 60f : 30f;
        if (o > cap) PainData.set(p, "setOxygen", Math.max(cap, o - 1f));
        if (lv >= 3 && s % 15 == 0) p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
        if (lv == 4) p.m_6469_(p.m_269291_().m_269063_(), 1f);
    }

    // ================= encounters & spawning =================

    /** A weighted roll: species, relative weight, the live-cap for it in the area, and its sweep range (blocks). */
    private record Pick(SeaLife.Species s, int weight, int cap, int range) {}

    /** The weighted spawn table for abyss level k. */
    private static List<Pick> picks(int k) {
        // Levels outside 2–5 give an empty table, which spawn treats as nothing to do.
        List<Pick> l = new ArrayList<>();
        switch (k) {
            case 2 -> {
                l.add(new Pick(SeaLife.Species.VAMPIRE_SQUID, 6, 4, 48));
                l.add(new Pick(SeaLife.Species.BARRELEYE, 6, 4, 48));
                l.add(new Pick(SeaLife.Species.VIPERFISH, 8, 5, 48));
                l.add(new Pick(SeaLife.Species.DRAGONFISH, 6, 4, 48));
                l.add(new Pick(SeaLife.Species.ANGLERFISH, 2, 1, 96));
                l.add(new Pick(SeaLife.Species.DROWNED_DIVER, 3, 2, 64));
            }
            case 3 -> {
                l.add(new Pick(SeaLife.Species.VAMPIRE_SQUID, 5, 4, 48));
                l.add(new Pick(SeaLife.Species.DUMBO_OCTOPUS, 6, 4, 48));
                l.add(new Pick(SeaLife.Species.TRIPOD_FISH, 5, 4, 48));
                l.add(new Pick(SeaLife.Species.VIPERFISH, 5, 4, 48));
                l.add(new Pick(SeaLife.Species.DRAGONFISH, 6, 4, 48));
                l.add(new Pick(SeaLife.Species.COLOSSAL_SQUID, 2, 1, 96));
                l.add(new Pick(SeaLife.Species.DROWNED_DIVER, 3, 2, 64));
            }
            case 4 -> {
                l.add(new Pick(SeaLife.Species.DUMBO_OCTOPUS, 5, 4, 48));
                l.add(new Pick(SeaLife.Species.DRAGONFISH, 6, 4, 48));
                l.add(new Pick(SeaLife.Species.SEA_SPIDER, 5, 3, 48));
            }
            case 5 -> {
                l.add(new Pick(SeaLife.Species.TRIPOD_FISH, 6, 4, 48));
                l.add(new Pick(SeaLife.Species.SEA_SPIDER, 6, 4, 48));
            }
            default -> { }
        }
        // Filtered like ocean's list, so disabled species never take part in the weighted roll.
        l.removeIf(pk -> !pk.s().on());
        return l;
    }

    private static void spawn(ServerLevel l, ServerPlayer p, int k) {
        spawn(l, p, picks(k));
    }

    /** Weighted-roll + spawn, with the global SeaMob cap on top of each species' own cap. */
    private static void spawn(ServerLevel l, ServerPlayer p, List<Pick> picks) {
        // An empty table returns before the roll, which needs a positive total.
        if (picks.isEmpty()) return;
        int total = 0;
        for (Pick pk : picks) total += pk.weight;
        // Subtracting weights until r goes negative selects a pick. At level 2 the total is 31: r
        // = 13 goes to 7, then 1, then −7 at VIPERFISH, which is picked.
        int r = p.m_217043_().m_188503_(total);
        Pick pick = null;
        for (Pick pk : picks) {
            r -= pk.weight;
            if (r < 0) {
                pick = pk;
                break;
            }
        }
        if (pick == null) return;
        // anglers and squids only go ahead one time in three
        if (pick.s.role == SeaLife.Role.ANGLER || pick.s.role == SeaLife.Role.SQUID)
            if (p.m_217043_().m_188503_(3) != 0) return;
        // Two caps apply: the species' own count within its pick range, then a limit of 16 SeaMobs
        // of any kind within 64 blocks.
        if (count(l, p, pick.s, pick.range) >= pick.cap) return;
        if (l.m_45976_(SeaMob.class, p.m_20191_().m_82400_(64)).size() >= 16) return;
        // The spawn point lies on a ring 24 to 47 blocks out in a random direction, within 8
        // blocks above or below.
        double a = p.m_217043_().m_188500_() * Math.PI * 2;
        double dist = 24 + p.m_217043_().m_188503_(24);
        Vec3 at = p.m_20182_().m_82520_(Math.cos(a) * dist, (p.m_217043_().m_188500_() - 0.5) * 16, Math.sin(a) * dist);
        spawnAt(l, pick.s, at, p);
    }

    /**
     * Counts every Mob whose type maps to the species, not only SeaMobs.
     */
    static int count(ServerLevel l, Player p, SeaLife.Species s, int range) {
        return l.m_6443_(Mob.class,
                p.m_20191_().m_82400_(range), m -> SeaLife.of(m.m_6095_()) == s).size();
    }

    /**
     * Returns whichever leviathan the query lists first, not the nearest.
     */
    static Entity leviathan(ServerLevel l, Player p, int range) {
        var m = l.m_6443_(Mob.class, p.m_20191_().m_82400_(range),
                e -> {
                    var s = SeaLife.of(e.m_6095_());
                    return s != null && s.role == SeaLife.Role.LEVIATHAN;
                });
        return m.isEmpty() ? null : m.get(0);
    }

    /**
     * Like leviathan, returns the first match or null.
     */
    static Entity near(ServerLevel l, Player p, SeaLife.Species s, int range) {
        var m = l.m_6443_(Mob.class, p.m_20191_().m_82400_(range),
                e -> SeaLife.of(e.m_6095_()) == s);
        return m.isEmpty() ? null : m.get(0);
    }

    static void spawnAt(ServerLevel l, SeaLife.Species s, Vec3 at, Player p) {
        BlockPos pos = BlockPos.m_274446_(at);
        // The offsets from the start alternate +1, −1, +2, −2 … +6, −6, so after twelve steps the
        // search covers six blocks each way.
        int i = 0;
        // zigzag up and down until the position is in water
        while (i < 12 && !l.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
            pos = (i % 2 == 0) ? pos.m_6630_(i + 1) : pos.m_6625_(i + 1);
            i++;
        }
        // Water is checked again because the loop can end on its twelfth try still dry. For a
        // player in the deep zone, no spawn is made at a block height above -150.
        if (!l.m_46749_(pos) || !l.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                || (p.m_20186_() < -150 && AbyssGen.present(l) && pos.m_123342_() > -150)) return;
        // Species wider than 2 blocks also need the check on their type's box at the block centre,
        // or the spawn is dropped.
        if (s.width > 2 && !l.m_45772_(s.type.get().m_20585_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5))) return;
        Entity e = s.type.get().m_20615_(l);
        if (!(e instanceof Mob m)) return;
        // Centred in the block with a random yaw and zero pitch.
        m.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, p.m_217043_().m_188501_() * 360, 0);
        // Initialised as a natural spawn with the local difficulty before being added.
        m.m_6518_(l, l.m_6436_(pos), MobSpawnType.NATURAL, null, null);
        // The Stalker is given its target player before it enters the level.
        if (m instanceof SeaMob sm && s == SeaLife.Species.STALKER) sm.stalk(p);
        l.m_7967_(m);
    }

    // ---- layer bloops ----
    private static void bloop(ServerLevel l, ServerPlayer p) {
        // With a leviathan within 600 blocks, the bearing and distance point to it. Otherwise the
        // direction is random and the distance is 600 to 1399.
        Entity lev = leviathan(l, p, 600);
        double a = lev != null ? Math.atan2(lev.m_20189_() - p.m_20189_(), lev.m_20185_() - p.m_20185_())
                : p.m_217043_().m_188500_() * Math.PI * 2;
        double d = lev != null ? lev.m_20270_(p) : 600 + p.m_217043_().m_188503_(800);
        p.m_6330_(SoundEvents.f_11880_, SoundSource.AMBIENT, 0.8f, 0.3f);
        p.m_6330_(SoundEvents.f_215769_, SoundSource.AMBIENT, 0.35f, 0.4f);
        String[] dirs = {"E", "SE", "S", "SW", "W", "NW", "N", "NE"};
        // The bearing in degrees from +x is bucketed by 45 and wrapped mod 8, with +z as south.
        // 100° rounds to 2, giving S, and −45° wraps to 7, giving NE.
        String dir = dirs[Math.floorMod((int) Math.round(Math.toDegrees(a) / 45), 8)];
        p.m_5661_(Component.m_237113_("Something huge sounds out, far off to the " + dir
                + " (about " + (int) d + " blocks)...").m_130940_(ChatFormatting.DARK_AQUA), false);
        // The offset is relative to where the player stood at the bloop and is not updated as they
        // move.
        BLOOP.put(p.m_20148_(), new Vec3(Math.cos(a) * d, 0, Math.sin(a) * d));
        // STATE already holds this player, because second creates the entry before it can call
        // bloop.
        STATE.get(p.m_20148_())[4] = 30;
    }

    // ---- the Sonar Map payload ----
    private static void sonar(ServerPlayer p, int k) {
        // Sonar needs the toggle, water, working lights and a sonar map in either hand.
        if (!SeaTypes.on("sonar_map") || !p.m_20069_() || blackout(p)) return;
        if (!p.m_21205_().m_150930_(DeepItems.SONAR_MAP.get())
                && !p.m_21206_().m_150930_(DeepItems.SONAR_MAP.get())) return;
        ServerLevel l = p.m_284548_();
        var c = new ArrayList<SonarPacket.Contact>();
        // The box reaches 160 blocks horizontally and 80 vertically, and the player themself is
        // excluded.
        for (Entity e : l.m_6249_(p, p.m_20191_().m_82377_(160, 80, 160),
                e -> e instanceof SeaMob || e instanceof ShoreMob || e instanceof Player
                        || e instanceof DeepEntities.Drone || e instanceof DeepEntities.LiftBag
                        || e instanceof Sub)) {
            // The Player check comes first. The kinds are 3 for players, 4 for drones, lift bags
            // and subs, 2 for boss SeaMobs, 1 for damaging non-whales and 0 for the rest,
            // including ShoreMobs.
            int kind = e instanceof Player ? 3
                    : e instanceof DeepEntities.Drone || e instanceof DeepEntities.LiftBag
                    || e instanceof Sub ? 4
                    : e instanceof SeaMob m
                    ? (m.species().boss() ? 2 : m.species() == SeaLife.Species.STALKER ? -1
                    : m.species().damage > 0 && m.species().role != SeaLife.Role.WHALE ? 1 : 0)
                    : 0;
            if (kind == -1) continue;                      // the Stalker is NEVER on the map
            c.add(new SonarPacket.Contact(kind, (float) (e.m_20185_() - p.m_20185_()),
                    (float) (e.m_20186_() - p.m_20186_()), (float) (e.m_20189_() - p.m_20189_())));
        }
        // Beacons within 512 blocks are added as kind 5.
        if (SeaTypes.on("dive_beacons")) {
            // dive beacons in range, plus the level's old beacon, as sonar marks
            for (BlockPos b : DeepBlocks.Beacons.near(l, p.m_20183_(), 512))
                c.add(new SonarPacket.Contact(5, (float) (b.m_123341_() + 0.5 - p.m_20185_()),
                        (float) (b.m_123342_() - p.m_20186_()), (float) (b.m_123343_() + 0.5 - p.m_20189_())));
            // The level's old beacon is only looked up at levels 2 to 5.
            if (AbyssGen.present(l) && k >= 2 && k <= 5) {
                BlockPos ob = Deep.oldBeacon(l.m_7328_(), p.m_146903_(), p.m_146907_(), k);
                if (ob != null)
                    c.add(new SonarPacket.Contact(5, (float) (ob.m_123341_() + 0.5 - p.m_20185_()),
                            (float) (ob.m_123342_() - p.m_20186_()), (float) (ob.m_123343_() + 0.5 - p.m_20189_())));
            }
        }
        // the nearest way down: the abyss mouth at level 1, the nearest pit at levels 2-4
        if (AbyssGen.present(l)) {
            // The way-down mark is kind 6 with a y offset of 0, so only its horizontal bearing is
            // sent.
            BlockPos down = k == 1
                    ? AbyssGen.nearestMouth(l, p.m_146903_(), p.m_146907_()).orElse(null)
                    : k <= 4 ? AbyssGen.nearestPit(l.m_7328_(), p.m_146903_(), p.m_146907_(), k) : null;
            if (down != null)
                c.add(new SonarPacket.Contact(6, (float) (down.m_123341_() - p.m_20185_()), 0,
                        (float) (down.m_123343_() - p.m_20189_())));
            // The vault mark is kind 7 and is only added at level 4.
            if (k == 4 && SeaTypes.on("trench_vault")) {        // the trench vault gets its own mark
                BlockPos v = Deep.nearestVault(l.m_7328_(), p.m_146903_(), p.m_146907_());
                if (v != null)
                    c.add(new SonarPacket.Contact(7, (float) (v.m_123341_() - p.m_20185_()),
                            (float) (v.m_123342_() - p.m_20186_()), (float) (v.m_123343_() - p.m_20189_())));
            }
        }
        // The bloop mark reuses kind 2, the boss kind, at the stored offset.
        Vec3 b = BLOOP.get(p.m_20148_());
        if (b != null) c.add(new SonarPacket.Contact(2, (float) b.f_82479_, 0, (float) b.f_82481_));
        // The contact list is sent every sweep that gets this far, even when empty.
        ThermalNetwork.to(p, new SonarPacket(c));
    }
}
