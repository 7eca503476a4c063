package com.lk.thermal68.sea.life;

import com.lk.thermal68.net.BossPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.sea.deep.DeepBlocks;
import com.lk.thermal68.sea.deep.DeepEvents;
import com.lk.thermal68.sea.deep.DeepItems;
import com.lk.thermal68.sea.sub.Sub;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/** Boss sea creatures: one species per depth layer, spawned near players
 * who stay long enough in that layer, hunting by hearing, tearing blocks
 * with their jaws, and dropping their parts on death. Also the tracker
 * item that reports bosses and the player's own subs. */
public final class Bosses {
    private Bosses() {}

    /**
     * Maps a layer to its boss. second() calls this only for layers above 0.
     */
    public static SeaLife.Species of(int layer) {
        return switch (layer) {
            case 1 -> SeaLife.Species.MEGALODON_BOSS;
            case 2 -> SeaLife.Species.SEA_DRAGON;
            case 3 -> SeaLife.Species.YOUNG_LEVIATHAN;
            case 4 -> SeaLife.Species.LEVIATHAN;
            default -> SeaLife.Species.ELDER_LEVIATHAN; // layer 5 and beyond
        };
    }

    static double speed(SeaLife.Species s) {
        return switch (s) {
            case MEGALODON_BOSS -> 0.60;
            case SEA_DRAGON -> 0.95;
            case YOUNG_LEVIATHAN -> 0.50;
            case LEVIATHAN -> 0.45;
            default -> 0.42;
        };
    }

    static double hearing(SeaLife.Species s) {
        return switch (s) {
            case MEGALODON_BOSS -> 64;
            case SEA_DRAGON -> 96;
            default -> 128;
        };
    }

    /** Whether a player may be hunted: alive, not in creative or
     * spectator, and either in water, in a boat or sub, or deep below
     * sea level under cover with water close by. */
    static boolean fair(Player p) {
        if (!p.m_6084_() || p.m_7500_() || p.m_5833_()) return false;
        // in the water or riding a boat or sub: always fair game
        if (p.m_20069_() || p.m_20202_() instanceof net.minecraft.world.entity.vehicle.Boat
                || p.m_20202_() instanceof Sub) return true;
        // otherwise only when well below sea level, out of the open sky,
        // and next to water
        return p.m_20186_() < p.m_9236_().m_5736_() - 8
                && !p.m_9236_().m_45527_(p.m_20183_()) && waterNear(p, 6);
    }

    static boolean waterNear(Player p, int r) {
        BlockPos at = p.m_20183_();
        // Samples every second block: 7 × 7 × 3 = 147 positions for r = 6. Water only one block
        // wide can fall between samples.
        for (int dx = -r; dx <= r; dx += 2) for (int dz = -r; dz <= r; dz += 2)
            for (int dy = -2; dy <= 2; dy += 2)
                if (p.m_9236_().m_6425_(at.m_7918_(dx, dy, dz)).m_205070_(net.minecraft.tags.FluidTags.f_13131_)) return true;
        return false;
    }

    // ---- boss behavior ----

    static void tick(SeaMob m) {
        SeaLife.Species s = m.species();
        m.f_19794_ = true;
        m.m_20301_(m.m_6062_());

        // The bar and everything below it run only on the server.
        if (!(m.m_9236_() instanceof ServerLevel l)) return;
        // boss bar: red for the dragon, blue for the rest; leviathans
        // also darken the screen
        if (m.bar == null) {
            m.bar = new net.minecraft.server.level.ServerBossEvent(m.m_5446_(),
                    s == SeaLife.Species.SEA_DRAGON ? net.minecraft.world.BossEvent.BossBarColor.RED
                            : net.minecraft.world.BossEvent.BossBarColor.BLUE,
                    net.minecraft.world.BossEvent.BossBarOverlay.NOTCHED_20);
            m.bar.m_7003_(s.role == SeaLife.Role.LEVIATHAN);
        }
        // The bar shows current health as a fraction of max health.
        m.bar.m_142711_(m.m_21223_() / m.m_21233_());
        if (m.f_19797_ % 20 == 0) {
            // This iterates a copy because players are removed from the same collection. Removal
            // happens at 160 blocks but joining needs 140, so a player near the edge doesn't
            // flicker in and out.
            for (net.minecraft.server.level.ServerPlayer p : new java.util.ArrayList<>(m.bar.m_8324_())) {
                if (p.m_20270_(m) > 160 || !p.m_6084_()) m.bar.m_6539_(p);
            }
            for (net.minecraft.server.level.ServerPlayer p : l.m_6907_()) {
                if (p.m_20270_(m) <= 140 && !m.bar.m_8324_().contains(p)) m.bar.m_6543_(p);
            }
            // bosses with no player nearby for long enough are removed
            if (l.m_45930_(m, 320) == null) {
                // lonely grows by 20 per check, so it counts ticks. It passes 6000 after 301
                // checks without a player within 320 blocks, and any player in range resets it.
                if ((m.lonely += 20) > 600 * 10) m.m_146870_(); // 5 minutes of ticks
            } else m.lonely = 0;
            // occasional roar
            if (m.m_217043_().m_188503_(30) == 0) roar(m);
        }

        LivingEntity t = m.m_5448_();
        // Tearing runs at most every 5 ticks, and only while the target is within 64 blocks plus
        // the body width.
        if (t != null && m.f_19797_ % 5 == 0 && t.m_20270_(m) < 64 + m.m_20205_()) tear(l, m);
    }

    static void roar(SeaMob m) {
        SeaLife.Species s = m.species();
        float pitch = s == SeaLife.Species.SEA_DRAGON ? 0.7f
                : s == SeaLife.Species.MEGALODON_BOSS ? 0.6f : 0.25f;
        m.m_9236_().m_6263_(null, m.m_20185_(), m.m_20186_(), m.m_20189_(),
                s == SeaLife.Species.SEA_DRAGON ? SoundEvents.f_11894_ : SoundEvents.f_11880_,
                SoundSource.HOSTILE, 8, pitch);
        if (s.role == SeaLife.Role.LEVIATHAN) m.m_9236_().m_6263_(null, m.m_20185_(),
                m.m_20186_(), m.m_20189_(), SoundEvents.f_215769_, SoundSource.HOSTILE, 6, 0.3f);
        shake((ServerLevel) m.m_9236_(), m.m_20182_(), size(s) * 0.6f, 48 + m.m_20205_() * 2);
    }

    static float size(SeaLife.Species s) {
        return switch (s) {
            case SEA_DRAGON -> 1.1f;
            case MEGALODON_BOSS -> 0.9f;
            case YOUNG_LEVIATHAN -> 1.4f;
            case LEVIATHAN -> 2.2f;
            default -> 3.0f; // elder
        };
    }

    /** The jaws: half the body height up, pushed forward along the look
     * direction by a bit more than half the body width. */
    static net.minecraft.world.phys.Vec3 head(SeaMob m) {
        return m.m_20182_().m_82520_(0, m.m_20206_() * 0.5, 0)
                .m_82549_(m.m_20154_().m_82490_(m.m_20205_() * 0.6 + 1.0));
    }

    /** Breaks blocks within reach of the jaws: the radius scales with the
     * creature's width, at most 28 blocks per call. Gated by the mob
     * griefing rule; water, unbreakable blocks and vault blocks are
     * spared. */
    static void tear(ServerLevel l, SeaMob m) {
        if (!net.minecraftforge.event.ForgeEventFactory.getMobGriefingEvent(l, m)) return;
        net.minecraft.world.phys.Vec3 h = head(m);
        // The reach is a quarter of the width, clamped to 1.5..5. For example, width 8 gives 2.0
        // and width 30 is capped at 5.0. The cube of half-side ceil(r) is then filtered to a
        // sphere by squared distance.
        double r = Math.max(1.5, Math.min(5.0, m.m_20205_() * 0.25));
        BlockPos c = BlockPos.m_274446_(h);
        int n = 0;
        int ir = (int) Math.ceil(r);
        for (BlockPos q : BlockPos.m_121940_(c.m_7918_(-ir, -ir, -ir), c.m_7918_(ir, ir, ir))) {
            // Battered hull blocks count toward the same limit of 28 as broken blocks.
            if (n >= 28) break;
            if (q.m_203193_(h) > r * r) continue;
            var s = l.m_8055_(q);
            if (s.m_60795_() || s.m_60713_(Blocks.f_49990_)
                    || s.m_60800_(l, q) < 0 || s.m_60713_(DeepItems.VAULT_WALL.get())
                    || s.m_60713_(DeepItems.VAULT_LOCK.get())) continue;
            if (!s.m_60819_().m_76178_() && s.m_60819_().m_76170_() && !s.m_61138_(BlockStateProperties.f_61362_)) continue;
            // hull blocks that aren't cracked far enough are battered
            // instead of broken
            if (s.m_60734_() instanceof DeepBlocks.HullBlock
                    && (int) s.m_61143_(DeepBlocks.CRACK) < 2) {
                DeepBlocks.HullBlock.batter(l, q.m_7949_());
                n++;
                continue;
            }
            // This is read before the block is removed. Only positions below sea level are
            // refilled with water.
            boolean under = q.m_123342_() < l.m_5736_(); // below sea level the gap floods
            l.m_46953_(q, false, m);
            if (under) l.m_7731_(q, Blocks.f_49990_.m_49966_(), 3);
            n++;
        }
        if (n > 0) {
            l.m_6263_(null, h.f_82479_, h.f_82480_, h.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.5f, 0.5f);
            shake(l, h, size(m.species()), 40 + m.m_20205_());
        }
    }

    /** A boss bite: a sub being ridden is crushed, a boat is emptied and
     * destroyed, and the target itself takes 100,000 damage (players in
     * creative or spectator are spared). */
    static boolean bite(SeaMob m, net.minecraft.world.entity.Entity target) {
        SeaLife.Species s = m.species();
        ServerLevel l = (ServerLevel) m.m_9236_();
        l.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11865_, SoundSource.HOSTILE, 3, 0.4f);
        shake(l, target.m_20182_(), size(s) * 1.5f, 48);
        if (target.m_20202_() instanceof Sub sub) {
            // A ridden sub takes the whole bite as species damage × 40, and the rider is not hurt
            // directly.
            sub.crush((float) s.damage * 40, m);
            return true;
        }
        // The boat is emptied and destroyed before the creative and spectator check below, so
        // those players still lose their boat.
        if (target.m_20202_() instanceof net.minecraft.world.entity.vehicle.Boat b) {
            b.m_20153_();
            b.m_6074_();
        }
        if (target instanceof net.minecraft.server.level.ServerPlayer p) {
            if (p.m_7500_() || p.m_5833_()) return false;
            String who = m.m_5446_().getString();
            SeaHurt.bite(p, who,
                    SeaHurt.biteLimb(p, false), 100, 0.004f, 0.8f);
            // The bite counts as landed whether or not the damage is applied.
            p.m_6469_(m.m_269291_().m_269333_(m), 100_000);
            return true;
        }
        return target.m_6469_(m.m_269291_().m_269333_(m), 100_000);
    }

    /** Steers toward bossGoal with inertia: the velocity blends toward the
     * wanted one by a per-species turn rate, and upward motion is stopped
     * when the space above the body is open air. */
    static void travel(SeaMob m) {
        SeaLife.Species s = m.species();
        net.minecraft.world.phys.Vec3 v = m.m_20184_();
        net.minecraft.world.phys.Vec3 want = net.minecraft.world.phys.Vec3.f_82478_;
        if (m.bossGoal != null) {
            // aim from the middle of the body
            net.minecraft.world.phys.Vec3 d = m.bossGoal.m_82546_(m.m_20182_().m_82520_(0, m.m_20206_() * 0.5, 0));
            double dist = d.m_82553_();
            // The speed is capped at the remaining distance so the goal isn't overshot. Within 0.5
            // blocks the wanted velocity stays zero, so the creature coasts to a halt through the
            // blend.
            if (dist > 0.5) want = d.m_82541_().m_82490_(Math.min(speed(s) * m.bossSpeed, dist));
        }
        float turn = s == SeaLife.Species.SEA_DRAGON ? 0.25f
                : s == SeaLife.Species.MEGALODON_BOSS ? 0.18f
                : s == SeaLife.Species.ELDER_LEVIATHAN ? 0.05f : 0.09f;
        // Each tick the velocity moves a turn-sized fraction toward the wanted one. For example, a
        // dragon at rest wanting 0.95 reaches 0.2375 after one tick, while the elder's 0.05 makes
        // it slow to turn and to stop.
        v = v.m_82490_(1 - turn).m_82549_(want.m_82490_(turn));
        // don't rise out of the water: sink slightly when air is above
        BlockPos above = BlockPos.m_274561_(m.m_20185_(), m.m_20186_() + m.m_20206_() + 0.5, m.m_20189_());
        if (v.f_82480_ > 0 && !m.m_9236_().m_6425_(above).m_205070_(net.minecraft.tags.FluidTags.f_13131_)
                && m.m_9236_().m_8055_(above).m_60795_()) v = new net.minecraft.world.phys.Vec3(v.f_82479_, -0.05, v.f_82481_);

        m.m_20256_(v);
        m.m_6478_(net.minecraft.world.entity.MoverType.SELF, v);
        // Heading and pitch change only with real horizontal motion. Near-zero motion would give
        // an arbitrary atan2 angle.
        if (v.m_165925_() > 1e-4) {
            // atan2(-x, z) gives the yaw with 0 facing +Z.
            float yaw = (float) Math.toDegrees(Math.atan2(-v.f_82479_, v.f_82481_));
            float y = Mth.m_14189_(0.15f, m.m_146908_(), yaw);
            m.m_146922_(y);
            m.f_20883_ = y;
            m.f_20885_ = y;
            // pitch follows the vertical component of the motion
            m.m_146926_((float) -Math.toDegrees(Math.atan2(v.f_82480_, Math.sqrt(v.m_165925_()))) * 0.6f);
        }
    }

    /** Hunting goal: charge the nearest audible fair player, bite, swim
     * away for a while, then charge again; wander when nobody is heard. */
    static final class Hunt extends Goal {
        final SeaMob m;
        Player target;
        int phase, timer;
        Vec3 wander;

        Hunt(SeaMob m) {
            this.m = m;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return true;
        }

        @Override
        public void m_8037_() {
            SeaLife.Species s = m.species();
            // hearing: once a second pick the nearest fair player that
            // can be heard at its distance
            if (m.f_19797_ % 20 == 0) {
                Player best = null;
                double bd = Double.MAX_VALUE;
                for (var p : m.m_9236_().m_45976_(Player.class,
                        m.m_20191_().m_82400_(Math.min(300, hearing(s) * 3.5)))) {
                    if (!fair(p)) continue;
                    double d = p.m_20270_(m);
                    if (d < DeepEvents.hearing(p, hearing(s)) && d < bd) { bd = d; best = p; }
                }
                // The phase is reset only when the chosen target changes. A target that stays best
                // keeps its charge or retreat state.
                if (best != target) {
                    target = best;
                    phase = 0;
                    if (target != null) target.m_5661_(Component.m_237113_(
                            m.m_5446_().getString() + " has your scent."
                            ).m_130940_(ChatFormatting.DARK_RED), true);
                }
                // This runs every second even when target is null, which clears the mob's target.
                m.m_6710_(target);
            }

            if (target == null) {
                // no prey heard: slowly head for a far waypoint, picking a
                // new one when close to it or now and then at random
                if (wander == null || m.m_20182_().m_82554_(wander) < 8
                        || m.m_217043_().m_188503_(400) == 0) wander = wanderPoint();
                m.bossGoal = wander;
                m.bossSpeed = 0.35;
                return;
            }

            Vec3 t = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            if (phase == 0) {
                // the charge: full speed at the target
                m.bossGoal = t;
                m.bossSpeed = 1.0;
                // bite when the jaws are close enough or the slightly
                // grown body box touches the target
                if (head(m).m_82554_(t) < Math.max(2.5, m.m_20205_() * 0.35)
                        || m.m_20191_().m_82400_(1.5).m_82381_(target.m_20191_())) {
                    bite(m, target);
                    // break off: the dragon for 40 ticks, others 80-139
                    phase = 1;
                    // timer counts down once per goal tick during the retreat.
                    timer = s == SeaLife.Species.SEA_DRAGON ? 40 : 80 + m.m_217043_().m_188503_(60);
                }
            } else {
                // swim away from the target with some random vertical
                // drift, then charge again
                Vec3 away = m.m_20182_().m_82546_(target.m_20182_()).m_82541_();
                // The retreat point lies 30 blocks straight away from the target. Its vertical
                // offset of ±5 is re-rolled on every tick.
                m.bossGoal = m.m_20182_().m_82549_(away.m_82490_(30))
                        .m_82520_(0, (m.m_217043_().m_188500_() - 0.5) * 10, 0);
                m.bossSpeed = 0.8;
                if (--timer <= 0) phase = 0;
            }
        }

        /** A waypoint 40-119 blocks away in a random direction, near the
         * current depth, kept inside the current abyss layer or below sea
         * level. */
        Vec3 wanderPoint() {
            double a = m.m_217043_().m_188500_() * Math.PI * 2;
            // The distance is 40..119 blocks.
            double d = 40 + m.m_217043_().m_188503_(80);
            int k = com.lk.thermal68.sea.abyss.AbyssGen.level(m.m_20186_());
            double y = m.m_20186_() + (m.m_217043_().m_188500_() - 0.5) * 30;
            // The height is kept 20 blocks inside the layer's bottom and top. If the layer is
            // thinner than 40, the bottom bound wins.
            if (k >= 2) y = Math.max(com.lk.thermal68.sea.abyss.AbyssGen.bottom(k) + 20,
                    Math.min(com.lk.thermal68.sea.abyss.AbyssGen.top(k) - 20, y));
            else y = Math.min(m.m_9236_().m_5736_() - 6 - m.m_20206_(), y);
            return new Vec3(m.m_20185_() + Math.cos(a) * d, y,
                    m.m_20189_() + Math.sin(a) * d);
        }
    }

    /** Screen shake hook for boss impacts; currently does nothing. */
    public static void shake(ServerLevel l, Vec3 at, float strength, double radius) {
    }

    // ---- presence ----

    public static void second(ServerPlayer p) {
        ServerLevel l = p.m_284548_();
        int layer = layer(p);
        var d = p.getPersistentData();
        int[] t = d.m_128465_("t68_layer_time");
        // Slots 0-5 are indexed by layer. A stored array of any other length, including a missing
        // one, starts over at zero.
        if (t.length != 6) t = new int[6];
        if (layer > 0) {
            // Time in other layers is kept while the player is elsewhere. Leaving a layer does not
            // reset its count.
            t[layer]++;
            var s = of(layer);
            // after LAYER_TIME seconds in a layer, a 1 in 3 chance every
            // minute, if the species is on and none is alive nearby
            if (t[layer] >= LAYER_TIME && t[layer] % 60 == 0 && s.on()
                    && p.m_217043_().m_188503_(3) == 0
                    && !alive(l, p, s, 1200)) {
                if (spawn(l, p, s, layer)) t[layer] = 0;
            }
        }
        d.m_128385_("t68_layer_time", t);
        // holding a tracker reports bosses and your own subs
        if (p.m_21205_().m_150930_(BossParts.TRACKER.get())
                || p.m_21206_().m_150930_(BossParts.TRACKER.get())) track(p);
    }

    static final int LAYER_TIME = 1800;

    static int layer(ServerPlayer p) {
        boolean wet = p.m_20069_() || p.m_20202_() instanceof Sub;
        if (p.m_20186_() < -150 && com.lk.thermal68.sea.abyss.AbyssGen.present(p.m_9236_()))
            return com.lk.thermal68.sea.abyss.AbyssGen.level(p.m_20186_());
        // Layer 0 means not counted. Layer 1 needs water or a sub and at least 4 blocks below sea
        // level, and the abyss layers apply only below y -150 where the abyss is present.
        return wet && p.m_20186_() < p.m_9236_().m_5736_() - 4 ? 1 : 0;
    }

    /**
     * r is the half-size of a box around the player, not a sphere radius.
     */
    static boolean alive(ServerLevel l, Player p, SeaLife.Species s, int r) {
        // only loaded entities are counted
        return !l.m_6443_(SeaMob.class, p.m_20191_().m_82400_(r),
                m -> m.species() == s).isEmpty();
    }

    static boolean spawn(ServerLevel l, ServerPlayer p, SeaLife.Species s, int layer) {
        for (int tries = 0; tries < 12; tries++) {
            double a = p.m_217043_().m_188500_() * Math.PI * 2;
            // The spawn distance is 100..149 blocks plus the species width.
            double dist = 100 + p.m_217043_().m_188503_(50) + s.width;
            double y = p.m_20186_() + (p.m_217043_().m_188500_() - 0.5) * 30;
            // The spawn height leaves the body plus 4 blocks of margin from the layer's bottom and
            // top. Above layer 2 it is capped below sea level in the same way.
            if (layer >= 2) y = Math.max(com.lk.thermal68.sea.abyss.AbyssGen.bottom(layer) + s.height + 4,
                    Math.min(com.lk.thermal68.sea.abyss.AbyssGen.top(layer) - s.height - 4, y));
            else y = Math.min(l.m_5736_() - s.height - 4, y);
            BlockPos pos = BlockPos.m_274561_(p.m_20185_() + Math.cos(a) * dist, y,
                    p.m_20189_() + Math.sin(a) * dist);
            // A try is skipped unless the chunk is loaded and the position holds water. Up to 12
            // tries are made.
            if (!l.m_46749_(pos) || !l.m_6425_(pos).m_205070_(net.minecraft.tags.FluidTags.f_13131_)) continue;
            var e = s.type.get().m_20615_(l);
            if (e instanceof SeaMob m) {
                m.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                        p.m_217043_().m_188501_() * 360, 0);
                m.m_6518_(l, l.m_6436_(pos), MobSpawnType.EVENT, null, null);
                l.m_7967_(m);
                // Every player in the level within 400 blocks of the new boss gets the message.
                for (var o : l.m_6907_())
                    if (o.m_20270_(m) < 400) o.m_5661_(Component.m_237113_(
                            "Far off in the dark, something vast has woken: " + m.m_5446_().getString() + "."
                            ).m_130940_(ChatFormatting.DARK_RED), false);
                roar(m);
                return true;
            }
            return false;
        }
        return false;
    }

    /** Sends the player the bosses within 3000 blocks and the subs they
     * own, with health and offsets relative to the player. */
    static void track(ServerPlayer p) {
        List<BossPacket.Entry> out = new java.util.ArrayList<>();
        ServerLevel l = p.m_284548_();
        for (var e : l.m_8583_()) {
            if (e instanceof SeaMob m && m.species().boss() && m.m_20270_(p) < 3000) {
                // Bar health is scaled to realHealth. For example, 500 of 1000 with a realHealth
                // of 20000 is reported as 10000.
                out.add(new BossPacket.Entry(0, m.m_5446_().getString(),
                        m.m_21223_() * m.species().realHealth() / m.m_21233_(), // health scaled to the species' real health
                        m.species().realHealth(),
                        (float)(m.m_20185_() - p.m_20185_()), (float)(m.m_20186_() - p.m_20186_()),
                        (float)(m.m_20189_() - p.m_20189_())));
            } else if (e instanceof com.lk.thermal68.sea.sub.Sub sub
                    && p.m_20148_().equals(sub.owner())) {
                out.add(new BossPacket.Entry(1, sub.m_5446_().getString(),
                        sub.health(), sub.maxHealth(),
                        (float)(sub.m_20185_() - p.m_20185_()), (float)(sub.m_20186_() - p.m_20186_()),
                        (float)(sub.m_20189_() - p.m_20189_())));
            }
        }
        ThermalNetwork.to(p, BossPacket.track(out));
    }

    /* Drops per species, plus abyssal pearls when deep loot is on, and a
     * death message to players within 200 blocks. */
    static void loot(SeaMob m) {
        SeaLife.Species s = m.species();
        RandomSource r = m.m_217043_();
        List<ItemStack> l = new java.util.ArrayList<>();
        switch (s) {
            case SEA_DRAGON -> {
                l.add(new ItemStack(BossParts.DRAGON_SCALE.get(), 8 + r.m_188503_(6)));
                l.add(new ItemStack(BossParts.DRAGON_FANG.get(), 2 + r.m_188503_(3)));
            }
            case MEGALODON_BOSS -> {
                l.add(new ItemStack(BossParts.MEGALODON_JAW.get()));
                l.add(new ItemStack(SeaLife.MEGALODON_TOOTH.get(), 6 + r.m_188503_(6)));
                l.add(new ItemStack(SeaLife.SHARK_TOOTH.get(), 12 + r.m_188503_(12)));
            }
            case YOUNG_LEVIATHAN -> l.add(new ItemStack(BossParts.LEVIATHAN_SCALE.get(), 8 + r.m_188503_(6)));
            case LEVIATHAN -> {
                l.add(new ItemStack(BossParts.LEVIATHAN_SCALE.get(), 20 + r.m_188503_(10)));
                l.add(new ItemStack(BossParts.LEVIATHAN_HEART.get()));
            }
            default -> {
                l.add(new ItemStack(BossParts.LEVIATHAN_SCALE.get(), 40 + r.m_188503_(20)));
                l.add(new ItemStack(BossParts.ELDER_HEART.get()));
                l.add(new ItemStack(BossParts.LEVIATHAN_HEART.get()));
            }
        }
        if (com.lk.nights68.SeaTypes.on("deep_loot"))
            l.add(new ItemStack(com.lk.thermal68.sea.deep.DeepItems.ABYSSAL_PEARL.get(),
                    1 + r.m_188503_(2 + s.ordinal() % 3)));
        for (ItemStack st : l) {
            var e = m.m_5552_(st, 1.0f);
            if (e != null) {
                e.m_146915_(true);
                e.m_149678_();
            }
        }
        for (Player p : m.m_9236_().m_45976_(Player.class, new net.minecraft.world.phys.AABB(m.m_20183_()).m_82400_(200)))
            p.m_5661_(Component.m_237113_(m.m_5446_().getString() + " is dead.").m_130940_(ChatFormatting.GOLD), false);
    }
}
