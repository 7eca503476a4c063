/*
 * Keeps client-side limb state per entity id, fills it from LimbPacket messages, and serves it to
 * rendering code through get, legless and near. receive updates the missing and broken masks and
 * starts animations stamped with the world game time. It also dispatches gore, gib and jolt
 * effects. State.elapsed measures progress through the running animation and clears it once it
 * runs out. pose turns elapsed ticks into body and limb angles and offsets for a fall, lie and
 * rise sequence. Players never get an entry; entries are removed when entities leave a client
 * level and all are cleared on logout.
 */
package com.lk.infected68.client;

import com.lk.infected68.InfectedConfig;
import com.lk.infected68.limbs.Anim;
import com.lk.infected68.limbs.Limb;
import com.lk.infected68.limbs.LimbEvents;
import com.lk.infected68.net.LimbPacket;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * Client-side limb state per entity: missing and broken limbs, the active
 * animation and its pose math, plus the fancy-animation distance check.
 */
public final class ClientLimbs {

    /** Values of {@link State#phase}. */
    public static final int FALLING = 0;
    public static final int LYING = 1;
    public static final int RISING = 2;

    private ClientLimbs() {}

    /**
     * A mutable record per entity. missing through animStart mirror the last accepted packet, the
     * pose fields are outputs overwritten by each pose call, and the jolt arrays have six slots
     * with start time -1 until set.
     */
    public static final class State {
        /**
         * Bit masks, stored as the packet's low 8 bits.
         */
        public int missing;
        public int broken;
        public int anim;
        public int animTicks;
        public int animSide;
        /**
         * World game time at which receive accepted the animation.
         */
        public long animStart;

        // computed by pose()
        public int phase;
        public float phaseP;
        public float pitch;
        public float pivot, drop, back;
        public float armX, armZ, foreX;
        public float thighX, shinX;
        /** Head pitch. */
        public float headX;
        /** Blend toward the normal standing pose, 0..1. */
        public float normal;

        /** Per-limb jolt start time and power. */
        public final float[] joltStart = {-1f, -1f, -1f, -1f, -1f, -1f};
        public final float[] joltPower = new float[6];
        /** Per-limb jolt direction. */
        public final int[] joltDir = new int[6];

        /** Ticks elapsed in the active anim, -1 if none. */
        public float elapsed(float pt) {
            // anim 0 means no animation. Elapsed time is game time minus animStart plus the
            // partial tick: started at 1000, now 1010, pt 0.5 gives 10.5. When it reaches
            // animTicks, anim is reset to 0 here, so this call ends the animation as a side
            // effect. A clock behind the start clamps to 0.
            if (anim == 0) return -1;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return -1;
            float e = (mc.f_91073_.m_46467_() - animStart) + pt;
            if (e >= animTicks) { anim = 0; return -1; }
            return Math.max(0, e);
        }

        /**
         * True only while a fall-type animation is still running; the elapsed call can clear an
         * expired one.
         */
        public boolean down(float pt) { return Anim.isFall(anim) && elapsed(pt) >= 0; }

        /**
         * Smoothstep: clamps to 0..1, then applies 3x² − 2x³. For example 0.25 gives 0.15625 and
         * 0.5 gives 0.5, with zero slope at both ends.
         */
        private static float sm(float x) {
            x = Math.max(0f, Math.min(1f, x));
            return x * x * (3 - 2 * x);
        }
        private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

        /** Computes the fall, lie and rise pose for t ticks into the animation. */
        public void pose(float t) {
            // Anim 5 falls toward pitch −90 and anim 3 uses the heavy timings and arm angles; any
            // other value takes the forward branch.
            boolean back_ = anim == 5;
            boolean heavy = anim == 3;
            // Phase lengths come from the total. For a normal fall with animTicks 60: fall =
            // min(6, 20) = 6, rise = max(16, 40.5) = 40.5, prone = 13.5. Heavy: fall 4, rise 42,
            // prone 14. If fall plus rise exceeds animTicks, prone is 0 and the lie phase is
            // skipped.
            float fall = heavy ? Math.min(4, animTicks / 4f) : Math.min(6, animTicks / 3f);
            float rise = Math.max(16, (animTicks - fall) * 0.75f);
            float prone = Math.max(0, animTicks - fall - rise);

            float shake = 0.05f * (float) Math.sin(t * 3.3f);
            // Offsets that only some branches set are zeroed first, so the previous frame's phase
            // cannot leak into this one.
            pivot = 0; drop = 0; back = 0; shinX = 0; thighX = 0; foreX = 0; normal = 0;

            // Fall: pitch eases in quadratically toward ±90°; halfway through it is 0.25 × 90 =
            // 22.5°.
            if (t < fall) {
                phase = 0; phaseP = t / fall;
                float p = phaseP * phaseP;
                pitch = (back_ ? -90f : 90f) * p;
                armX = lerp(0, back_ ? -2.6f : heavy ? -2.95f : -2.3f, phaseP);
                armZ = (back_ ? 0.6f : 0.25f) * phaseP;
                headX = (back_ ? 0.4f : -0.5f) * phaseP;
                if (back_) { setFeetPivot(); thighX = 0; } else setFeetPivot();
            } else if (t < fall + prone) {
                // The divisor is floored at 1 so a short prone phase cannot blow up phaseP.
                phase = 1; phaseP = (t - fall) / Math.max(1, prone);
                // one settle bounce, then the oscillating writhe
                float bounce = (t - fall) < 3
                        ? 6f * (float) Math.sin((t - fall) / 3f * Math.PI) : 0;
                // The back branch uses fixed pivot and drop instead of the foot pivot. The bounce
                // is added here and subtracted in the front branch, so in both cases it briefly
                // lifts the pitch toward upright.
                if (back_) {
                    pivot = 0.75f; drop = 0.63f;
                    pitch = -90f + bounce + 1.2f * (float) Math.sin(t * 2.1f);
                    armX = -2.6f + shake; armZ = 0.65f; headX = 0.35f;
                } else {
                    pitch = 90f - bounce + 1.2f * (float) Math.sin(t * 2.1f);
                    setFeetPivot();
                    armX = (heavy ? -2.95f : -2.3f) + shake;
                    armZ = heavy ? 0.25f : 0.55f;
                    headX = -0.6f;
                }
            } else {
                // Rise progress is capped at 1. Back falls roll up and then lean into a crouch;
                // the others push up and then pull the knees under. Each path reaches pitch 28°,
                // drop 0.38, shin 2.0 and thigh −r−1.27 at p 0.72, so they join the shared final
                // stretch without a jump.
                phase = 2; phaseP = Math.min(1, (t - fall - prone) / rise);
                float p = phaseP;
                if (p >= 0.72f) {
                    // final rise from the crouch: knees, then hips, then torso
                    float q = sm((p - 0.72f) / 0.28f);
                    // Pitch goes from 28 to 0 with a dip. At q = 0.5 it is 14 − 6 = 8°.
                    pitch = 28f * (1 - q) - 6f * (float) Math.sin(q * Math.PI);
                    pivot = 0.75f; drop = 0.38f * (1 - q);
                    float r = (float) Math.toRadians(pitch);
                    thighX = lerp(-r - 1.27f, 0, q);  // knees track the inverse of
                    shinX = lerp(2.0f, 0, q);         // the hips → body stays planted
                    armX = lerp(-0.4f, 0, q);
                    armZ = 0.15f * (1 - q);
                    headX = 0;
                    // normal ramps with q and reaches 1 as pitch, drop and the limb angles here
                    // reach 0.
                    normal = q;
                } else if (back_) {
                    if (p < 0.38f) {
                        // roll up from the back
                        float q = p / 0.38f;
                        // Pitch rises from −90 to −5 through smoothstep, with a wobble that fades
                        // by the factor 1−q. At q = 1 it is exactly −5, where the lean segment
                        // starts.
                        pitch = -90f + 85f * sm(q) - 10f * (float) Math.sin(q * Math.PI * 2) * (1 - q);
                        pivot = 0.75f; drop = 0.63f;
                        float r = (float) Math.toRadians(pitch);
                        // A thigh angle of −(π/2 + r) keeps the legs flat on the ground: 0 at
                        // pitch −90, about −1.48 at −5.
                        thighX = -(1.5707964f + r);
                        armX = lerp(-2.6f, 0.55f, sm(q * 1.6f)) + shake;
                        armZ = lerp(0.65f, 0.3f, sm(q));
                        headX = lerp(0.35f, 0.15f, q);
                    } else {
                        // lean forward into the crouch
                        float q = sm((p - 0.38f) / 0.34f);
                        pitch = lerp(-5f, 28f, q);
                        pivot = 0.75f; drop = lerp(0.63f, 0.38f, q);
                        float r = (float) Math.toRadians(pitch);
                        thighX = lerp(-(1.5707964f + r), -r - 1.27f, q);
                        shinX = lerp(0f, 2.0f, q);
                        armX = lerp(0.55f, -r - 0.25f, q) + shake;
                        armZ = 0.25f;
                        headX = 0.1f;
                    }
                } else if (p < 0.4f) {
                    // push up off the ground with the arms
                    float q = p / 0.4f;
                    // Pitch drops from 90 to 58 with a decaying bob. 58 is the value the knees
                    // segment starts from.
                    pitch = 90f - 32f * sm(q) + 12f * (float) Math.sin(q * Math.PI * 2) * (1 - q);
                    setFeetPivot();
                    float r = (float) Math.toRadians(pitch);
                    armX = lerp(heavy ? -2.95f : -2.3f, -r - 0.15f, sm(q * 2.2f)) + shake;
                    armZ = lerp(heavy ? 0.25f : 0.55f, 0.2f, sm(q * 2));
                    // The forearm bend rises fast through sm(3q) and fades with 1−sm(q), so it is
                    // 0 at both ends of the push.
                    foreX = -0.9f * (1 - sm(q)) * sm(q * 3);
                    headX = -0.7f;
                } else {
                    // pull the knees under into the crouch
                    float q = sm((p - 0.4f) / 0.32f);
                    pitch = lerp(58f, 28f, q);
                    pivot = 0.75f; drop = lerp(0.24f, 0.38f, q);
                    float r = (float) Math.toRadians(pitch);
                    thighX = lerp(0f, -r - 1.27f, q);
                    shinX = lerp(0f, 2.0f, q);
                    // Arms hold at −r−0.15 until p 0.55, because smoothstep clamps negative inputs
                    // to 0, then move to −0.4 by p 0.72.
                    armX = lerp(-r - 0.15f, -0.4f, sm((p - 0.55f) / 0.17f)) + shake;
                    armZ = 0.2f;
                    headX = lerp(-0.7f, 0f, q);
                }
            }
        }

        /**
         * Pivots at the feet. The body shifts back by 0.7·sin(pitch) and lowers by 0.13·|sin|, so
         * pitch 90 gives back 0.7 and drop −0.13. pitch must be set before this is called.
         */
        private void setFeetPivot() {
            float r = (float) Math.sin(Math.toRadians(pitch));
            pivot = 0f;
            back = 0.7f * r;
            drop = -0.13f * Math.abs(r);
        }
    }

    /**
     * Keyed by entity id. Ids never sent a limb packet, and players, have no entry.
     */
    private static final Int2ObjectOpenHashMap<State> STATES = new Int2ObjectOpenHashMap<>();

    /** Safe lookup; null when no state is tracked for the entity. */
    public static State get(int id) { return STATES.isEmpty() ? null : STATES.get(id); }

    /**
     * Every bit of LimbEvents.LEGS must be set in missing; losing only some of them does not count
     * as legless.
     */
    public static boolean legless(int id) {
        State s = get(id); return s != null && (s.missing & LimbEvents.LEGS) == LimbEvents.LEGS;
    }

    /**
     * Compares squared distance from the camera with the squared limit, avoiding a square root. A
     * limit of 40 means 1600.
     */
    public static boolean near(Entity e) {
        if (!InfectedConfig.b(InfectedConfig.FANCY_ANIMS, true)) return false;
        Minecraft mc = Minecraft.m_91087_();
        Vec3 c = mc.f_91063_.m_109153_().m_90583_();
        double d = InfectedConfig.i(InfectedConfig.ANIM_DISTANCE, 40);
        return e.m_20238_(c) < d * d;
    }

    public static void receive(LimbPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // The entity may be null when it is not loaded; limb state is still stored under the id.
        Entity e = mc.f_91073_.m_6815_(p.id);

        // players only get the gore effects, no tracked limb state
        if (e instanceof Player pl) {
            if (p.event == 4) Gore.destroy(pl, Limb.of(p.eventLimb));
            else if (p.event == 5) Gore.burst(pl);
            return;
        }

        State s = STATES.get(p.id);
        if (s == null) { s = new State(); STATES.put(p.id, s); }
        // Captured before the masks change so a leg change can be detected after the update.
        boolean wasLegless = (s.missing & LimbEvents.LEGS) == LimbEvents.LEGS;
        s.missing = p.missing & 0xFF;
        s.broken = p.broken & 0xFF;

        // The packet's side arrives offset by one. A result of 0 is stored as 1.
        int side = p.animSide - 1;
        if (p.anim != 0 && p.animTicks > 0) {
            // a hurt anim never interrupts another running anim
            boolean alreadyDown = s.anim != 0 && s.elapsed(0) >= 0;
            // Any anim other than 4 always replaces the current one and restarts from the current
            // game time.
            if (p.anim != 4 || !alreadyDown || s.anim == 4) {
                s.anim = p.anim; s.animTicks = p.animTicks;
                s.animSide = side == 0 ? 1 : side;
                s.animStart = mc.f_91073_.m_46467_();
            }
        }

        // Effects need a LivingEntity. For event 6, animTicks/10 becomes the jolt power and the
        // raw animSide the direction.
        if (e instanceof LivingEntity le) {
            switch (p.event) {
                case 3 -> Gibs.crack(le, Limb.of(p.eventLimb));
                case 4 -> Gore.destroy(le, Limb.of(p.eventLimb));
                case 5 -> Gore.burst(le);
                case 6 -> Jolts.start(s, Limb.of(p.eventLimb), p.animTicks / 10f, p.animSide);
                case 2 -> Gibs.sever(le, Limb.of(p.eventLimb));
                case 7 -> Gibs.split(le);
            }
            boolean legless = (s.missing & LimbEvents.LEGS) == LimbEvents.LEGS;
            if (legless != wasLegless) le.m_6210_(); // legs changed → refresh dimensions
        }
    }

    public static void onLeave(EntityLeaveLevelEvent e) {
        // Acts only for client levels; removing an id that was never tracked changes nothing.
        if (e.getLevel().f_46443_ && !STATES.isEmpty()) STATES.remove(e.getEntity().m_19879_());
    }

    /**
     * Wipes every tracked state along with Gibs data, so no old entry is found under an id the
     * next world reuses.
     */
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) { STATES.clear(); Gibs.clear(); }
}
