package com.lk.thermal68.injury;

import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.medical.PvpLocational;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Big falls: a high fall doesn't stop at the legs. On landing, the fall is
 * split over the body (chest, arms, hands and sometimes the head), a head hit
 * concusses, and the victim stays on the ground for a while before getting
 * up (down → kneel → stand).
 *
 * While falling and down the player is forced into the swim pose, while
 * getting up into the crouch pose, and movement speed is reduced.
 * Ticked server-side by this class.
 */
public final class Falls {

    // states: 0 none, 1 falling (uncontrolled free fall),
    //         2 down on the ground, 3 getting up
    public static final int NONE = 0, FALLING = 1, DOWN = 2, GETUP = 3;

    /** Get-up duration in ticks. */
    public static final int GETUP_TICKS = 50;
    /** Ticks of the get-up spent kneeling before standing. */
    public static final int KNEEL_TICKS = 30;

    private Falls() {}

    static void register() {
        MinecraftForge.EVENT_BUS.addListener(Falls::tick);
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> reset(e.getEntity()));
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> reset(e.getEntity()));
        // Clone resets the new player entity so no pose or slowdown carries over.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.Clone e) -> reset(e.getEntity()));
    }

    /** {state, ticksLeft, ticksTotal} in-memory per player. */
    private static final Map<UUID, int[]> STATE = new HashMap<>();

    /**
     * Fixed UUID, so speed can find, replace and remove this same modifier every time.
     */
    private static final UUID SLOW = UUID.fromString("6b1f8a51-68f0-4b8e-9d3a-0c1f6a5e1048");

    public static int state(Player p) {
        int[] s = STATE.get(p.m_20148_());
        return s == null ? NONE : s[0];
    }

    /** The total timer length of the current state. */
    public static int total(Player p) {
        int[] s = STATE.get(p.m_20148_());
        return s == null ? 0 : s[2];
    }

    private static void reset(Player p) {
        STATE.remove(p.m_20148_());
        p.setForcedPose(null);
        // Clears the pose and the slowdown even if no state was stored.
        speed(p, 0);
    }

    private static void set(ServerPlayer p, int state, int ticks) {
        // Ticks are stored as both time left and total, so total() keeps the starting length while
        // the countdown runs.
        if (state == NONE) STATE.remove(p.m_20148_());
        else STATE.put(p.m_20148_(), new int[]{state, ticks, ticks});
        // Swim pose while falling and down, crouch pose while getting up.
        p.setForcedPose(state == FALLING || state == DOWN ? Pose.SWIMMING
                : state == GETUP ? Pose.CROUCHING : null);
        // Down: no movement at all (MULTIPLY_TOTAL by -1.0); getting up: slowed.
        speed(p, state == DOWN ? -1.0 : state == GETUP ? -0.75 : 0);
        ExtraInjuries.syncAnim(p);
    }

    private static void speed(Player p, double amount) {
        AttributeInstance a = p.m_21051_(Attributes.f_22279_);
        if (a == null) return;
        AttributeModifier cur = a.m_22111_(SLOW);
        if (cur != null) {
            // Same amount already applied: nothing to do.
            if (cur.m_22218_() == amount) return;
            // The old modifier is removed first, so the new one never shares its UUID with a
            // modifier still in place.
            a.m_22120_(SLOW);
        }
        if (amount != 0) {
            // MULTIPLY_TOTAL scales speed by 1 + amount: -1.0 gives 0, -0.75 leaves 25%.
            a.m_22118_(new AttributeModifier(SLOW, "68 big fall", amount,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /** Whether a fall can knock the player down: not creative/spectator/flying/gliding/in fluid/riding/climbing/sleeping, no protecting effects, alive. */
    private static boolean canTumble(ServerPlayer p) {
        return !p.m_7500_() && !p.m_5833_() && !p.m_150110_().f_35935_
                && !p.m_21255_() && !p.m_20069_() && !p.m_20077_() && !p.m_20159_()
                && !p.m_6147_() && !p.m_21023_(MobEffects.f_19591_)
                && !p.m_21023_(MobEffects.f_19620_) && !p.m_5803_() && p.m_6084_();
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        int[] s = STATE.get(p.m_20148_());
        boolean ei = ExtraInjuries.on("big_falls");
        if (!ei) {
            if (s != null) set(p, NONE, 0);
            return;
        }

        if (s == null) {
            // Start tumbling on a long, fast fall while still in the air.
            if (p.f_19789_ > 8 && p.m_20184_().f_82480_ < -0.75 && !p.m_20096_() && canTumble(p)) {
                set(p, FALLING, 0);
                p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        SoundEvents.f_12323_, SoundSource.PLAYERS, 0.6f, 1.4f);
            }
            return;
        }
        switch (s[0]) {
            case FALLING -> {
                // Landing without a fall-damage event (which land turns into DOWN) goes straight
                // to getting up.
                if (!canTumble(p)) { set(p, NONE, 0); break; }
                if (p.m_20096_()) set(p, GETUP, GETUP_TICKS);
            }
            case DOWN -> {
                // Keeps counting below zero while the player is unconscious or the heart is
                // stopped.
                s[1]--;
                // Only get up once conscious and with a beating heart.
                if (s[1] <= 0 && PainData.get(p, "getContiousness", 100f) > 10f
                        && !CardiacArrest.inArrest(p)) {
                    set(p, GETUP, GETUP_TICKS);
                    break;
                }
                // The release goes to NONE, not GETUP, so the player stands at once with no kneel.
                if (s[1] < -1200) set(p, NONE, 0); // a minute on the ground
            }
            case GETUP -> {
                s[1]--;
                // After the kneeling part of the get-up, drop the forced pose.
                if (s[1] == GETUP_TICKS - KNEEL_TICKS) p.setForcedPose(null);
                if (s[1] <= 0) set(p, NONE, 0);
            }
        }
    }

    /** Spreads the fall damage over the body and may concuss. Returns true if consumed. */
    public static boolean land(LivingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return false;
        if (!e.getSource().m_276093_(DamageTypes.f_268671_)) return false;
        if (state(p) != FALLING) return false;
        float dmg = e.getAmount();
        // Also rejects NaN, which fails dmg > 0.
        if (!(dmg > 0) || Float.isInfinite(dmg)) return false;

        // Which part takes the hit is luck: sometimes the head hits the
        // ground too, which also concusses.
        boolean heavy = p.m_217043_().m_188501_() < 0.40f;
        String[][] split;
        float knock;
        if (heavy) {
            // Shares add up to 0.54 in both splits; with the 0.46 below, the whole damage is
            // placed (0.54 + 0.46 = 1.00).
            split = new String[][]{{"CHEST", "0.22"}, {"HEAD", "0.12"},
                    {"LEFT_ARM", "0.07"}, {"RIGHT_ARM", "0.07"},
                    {"LEFT_HAND", "0.03"}, {"RIGHT_HAND", "0.03"}};
            // 10 fall damage gives a concussion of 50.
            knock = dmg * 5f; // a skull hit is a concussion
        } else {
            split = new String[][]{{"CHEST", "0.28"},
                    {"LEFT_ARM", "0.09"}, {"RIGHT_ARM", "0.09"},
                    {"LEFT_HAND", "0.04"}, {"RIGHT_HAND", "0.04"}};
            knock = 0f;
        }

        PainData.with(p, data -> {
            try {
                Class<?> limb = Class.forName("net.adinvas.prototype_pain.limbs.Limb");
                Method blunt = data.getClass().getMethod("handleBluntDamage", float.class, Player.class, limb);
                Method fall = data.getClass().getMethod("handleFallDamage", float.class, Player.class);
                for (String[] w : split)
                    blunt.invoke(data, dmg * Float.parseFloat(w[1]), p, PvpLocational.limbOf(w[0]));
                // The rest goes to the regular fall damage handling.
                fall.invoke(data, dmg * 0.46f, p);
            } catch (Throwable ignored) {}
        });

        if (knock > 0) ExtraInjuries.concuss(p, knock);
        // The vanilla hit is zeroed; the damage goes only through the per-limb and fall handling
        // above.
        e.setAmount(0);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12319_, SoundSource.PLAYERS, 1f, 0.8f);
        // Harder landing means longer on the ground.
        set(p, DOWN, (int) Math.min(120, 30 + dmg * 5));
        return true;
    }
}
