package com.lk.thermal68.drugs;

import com.lk.thermal68.injury.InjurySounds;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.medical.PvpLocational;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Inhaled intoxication — joints, bongs and blunts — plus cigarettes and cigars.
 * The doses themselves live in {@link Intoxication}; this class adds everything
 * specific to drawing smoke into the lungs: coughing, tar build-up and delayed harm.
 */
public final class Smoking {
    /**
     * Root key for this class's lung state in the player's persistent data; the tick handler drops
     * the whole compound once nothing is left to track.
     */
    private static final String KEY = "thermal68_lungs";

    private Smoking() {}

    static void register() {
        MinecraftForge.EVENT_BUS.addListener(Smoking::tick);
        // Lung state is cleared on death.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.Clone e) -> {
            // Returning from the End keeps the lung state; only other clones lose it.
            if (!e.isEndConquered()) e.getEntity().getPersistentData().m_128473_(KEY);
        });
    }

    private static CompoundTag data(Player p) {
        CompoundTag root = p.getPersistentData();
        // Creates the compound on first write. Read-only paths such as lungs() and tick() check
        // for the key instead, so merely reading leaves no trace.
        if (!root.m_128441_(KEY)) root.m_128365_(KEY, new CompoundTag());
        return root.m_128469_(KEY);
    }

    /** Tar build-up in the lungs, 0–100. */
    public static float lungs(Player p) {
        CompoundTag root = p.getPersistentData();
        return root.m_128441_(KEY) ? root.m_128469_(KEY).m_128457_("lung") : 0f;
    }

    private static void addLungs(ServerPlayer p, float v) {
        CompoundTag d = data(p);
        // Clamped to 0–100. Example: 97 plus a blunt's 9 stores 100.
        d.m_128350_("lung", Math.max(0f, Math.min(100f, d.m_128457_("lung") + v)));
    }

    /* ---------------------------------------------------------------------
     * The body's reactions. They route through the existing systems:
     * oxygen is PainData's oxygen field, pain goes into real limbs.
     * ------------------------------------------------------------------- */

    private static void oxygen(ServerPlayer p, float minus) {
        float o = PainData.get(p, "getOxygen", 100f);
        // A missing value reads as 100. The result is floored at 0 but has no upper cap here.
        PainData.set(p, "setOxygen", Math.max(0f, o - minus));
    }

    private static void smokeCloud(ServerPlayer p, int n) {
        if (p.m_9236_() instanceof ServerLevel sl) {
            Vec3 l = p.m_20154_();
            sl.m_8767_(ParticleTypes.f_123762_,
                    p.m_20185_() + l.f_82479_ * 0.35, p.m_20188_() - 0.1, p.m_20189_() + l.f_82481_ * 0.35,
                    n, 0.05, 0.03, 0.05, 0.02);
        }
    }

    /** A cough — it costs breath and puffs out a little smoke. */
    public static void cough(ServerPlayer p) {
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                InjurySounds.COUGH.get(), SoundSource.PLAYERS, 0.9f, 0.9f + p.m_217043_().m_188501_() * 0.2f);
        oxygen(p, 3f);
        smokeCloud(p, 3);
    }

    /** Smoke intake from joints, bongs and blunts. */
    static void inhale(ServerPlayer p, Intoxication.Route r) {
        float lung   = switch (r) { case BLUNT -> 9f;  case BONG -> 3f; default -> 5f; };
        float oxygen = switch (r) { case BLUNT -> 10f; case BONG -> 12f; default -> 6f; };
        // This can exceed 1, which makes a cough certain. Example: a bong at 75 tar gives 0.60 +
        // 0.5 = 1.10.
        float chance = switch (r) { case BLUNT -> 0.50f; case BONG -> 0.60f; default -> 0.35f; }
                + lungs(p) / 150f; // a heavy smoker coughs more
        // Tar is added after the chance is computed, so the chance reflects the tar from before
        // this hit.
        addLungs(p, lung);
        oxygen(p, oxygen);
        smokeCloud(p, 8);
        if (p.m_217043_().m_188501_() < chance) cough(p);
    }

    /* ---------------------------------------------------------------------
     * Tobacco & cigarettes
     * ------------------------------------------------------------------- */

    public enum Kind {
        //                      name                 regen   lvl  lung oxyg pain musc cough
        HAND_ROLLED("Hand-rolled Cigarette", 40, 1,  8f, 12f, 14f, 1.5f, 0.80f),
        /**
         * Pain, muscle and lung are applied by harm() when the queued entry lands, not when lit.
         */
        CIGARETTE  ("Cigarette",             50, 1,  5f,  7f,  8f, 0.8f, 0.50f),
        CIGAR      ("Cigar",                 60, 1,  3f,  5f, 10f, 0.0f, 0.30f);

        public final String name;
        public final int regenTicks, regenLevel;
        public final float lung, oxygen, pain, muscle;
        /** Chance of a cough when the delayed harm lands. */
        public final float cough;

        Kind(String name, int regenTicks, int regenLevel, float lung, float oxygen,
             float pain, float muscle, float cough) {
            this.name = name;
            this.regenTicks = regenTicks; this.regenLevel = regenLevel;
            this.lung = lung; this.oxygen = oxygen; this.pain = pain; this.muscle = muscle; this.cough = cough;
        }
    }

    /**
     * 900 ticks, 45 seconds at 20 ticks per second.
     */
    public static final int REGEN_COOLDOWN = 20 * 45;

    /** Light one up: smoke, regeneration on cooldown, and harm queued for later. */
    public static void tobacco(ServerPlayer p, Kind k) {
        CompoundTag d = data(p);
        long now  = p.m_9236_().m_46467_();
        long last = d.m_128454_("regenAt");

        // Smoke shows on every light-up, even when regeneration is still on cooldown.
        smokeCloud(p, 10);

        // Regeneration is granted at most once per cooldown.
        if (!d.m_128441_("regenAt") || now - last >= REGEN_COOLDOWN || now < last) {
            // regenLevel is an amplifier, so 1 is the second level of the effect.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, k.regenTicks, k.regenLevel, false, true));
            d.m_128356_("regenAt", now);
        }

        ListTag q = d.m_128437_("harm", 10);
        CompoundTag h = new CompoundTag();
        // The "t" countdown drops by one per tick() run, which happens once every 20 ticks. An
        // entry starting at 6 lands on the sixth run.
        h.m_128405_("t", 6 + p.m_217043_().m_188503_(3));
        h.m_128359_("k", k.name());
        q.add(h);
        // Stored back explicitly, so the entry is kept even if the list was not yet in the tag.
        d.m_128365_("harm", q);
        Intoxication.resend(p);
    }

    private static void harm(ServerPlayer p, Kind k) {
        addLungs(p, k.lung);
        oxygen(p, k.oxygen);
        // The cigar hurts the head and the others the chest. If no limb resolves, only lung,
        // oxygen and cough apply.
        Object where = PvpLocational.limbOf(k == Kind.CIGAR ? "HEAD" : "CHEST");
        if (where != null) {
            float pain = PainData.getLimb(p, "getLimbPain", where, 0f);
            // Pain is capped at 100, and muscle health below is floored at 0.
            PainData.setLimb(p, "setLimbPain", where, Math.min(100f, pain + k.pain));
            if (k.muscle > 0) {
                float m = PainData.getLimb(p, "getLimbMuscleHealth", where, 100f);
                PainData.setLimb(p, "setLimbMuscleHealth", where, Math.max(0f, m - k.muscle));
            }
        }
        if (p.m_217043_().m_188501_() < k.cough) cough(p);
    }

    /* ------------------------------------------------------------------ */

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer p) || p.f_19797_ % 20 != 3) return;
        CompoundTag root = p.getPersistentData();
        if (!root.m_128441_(KEY)) return;
        CompoundTag d = root.m_128469_(KEY);

        // Harm arrives with a delay.
        ListTag q = d.m_128437_("harm", 10);
        // Walks backwards so that removing entry i leaves the unvisited lower indices in place.
        for (int i = q.size() - 1; i >= 0; i--) {
            CompoundTag h = q.m_128728_(i);
            int t = h.m_128451_("t") - 1;
            if (t > 0) h.m_128405_("t", t);
            else {
                q.remove(i);
                // The entry is already removed, so an unknown kind name is dropped for good
                // instead of being retried.
                try { harm(p, Kind.valueOf(h.m_128461_("k"))); } catch (IllegalArgumentException ignored) {}
            }
        }
        if (q.isEmpty()) d.m_128473_("harm");

        float lung = d.m_128457_("lung");
        float before = lung;

        if (!p.m_7500_() && !p.m_5833_()) {
            // A heavy lung coughs now and then.
            if (lung > 30f && p.m_217043_().m_188501_() < (lung - 30f) / 2400f) cough(p);

            // Sprinting with heavy lungs costs oxygen.
            if (lung > 60f && p.m_20142_()) {
                oxygen(p, 1.5f);
                if (p.m_217043_().m_188501_() < 0.05f) cough(p);
            }
            // Too far gone: every breath costs.
            if (lung > 85f) oxygen(p, 0.5f);
        }

        // Decay runs even when the reactions above are skipped.
        lung = Math.max(0f, lung - 1f / 60f); // about one point per minute
        d.m_128350_("lung", lung);
        // Resends only when the whole-number part changes, not on every fractional step.
        if ((int) before != (int) lung) Intoxication.resend(p);

        // Fully recovered and no pending harm: stop carrying the trace.
        if (lung <= 0f && q.isEmpty() && (!d.m_128441_("regenAt") || p.m_9236_().m_46467_() - d.m_128454_("regenAt") > REGEN_COOLDOWN)) {
            root.m_128473_(KEY);
            Intoxication.resend(p);
        }
    }
}
