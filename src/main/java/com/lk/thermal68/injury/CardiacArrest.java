/*
 * Tracks which players' hearts have stopped, keeping an in-memory set of UUIDs that mirrors a
 * boolean "arrest" flag in each player's ExtraInjuries data, so the state survives a relog. A
 * per-player tick runs once a second and stops the heart on low blood, cold or a long run of
 * near-zero oxygen; a hurt listener can also stop it. While stopped, consciousness is forced to 0
 * on every check. cpr() and shock() try to restart the heart, both gated by blocked(); register()
 * must run for any of the listeners to fire.
 */
package com.lk.thermal68.injury;

import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.medical.PvpLocational;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Cardiac arrest.
 *
 * The heart stops when:
 *  - the blood volume drops below {@link #STOP_BLOOD};
 *  - the body gets too cold;
 *  - the player has been without oxygen for too long;
 *  - lightning or a defibrillator shock on a beating heart hits unluckily.
 *
 * While it stands still, consciousness is held at 0. CPR or a defibrillator
 * can restart it, but only with enough blood and warmth.
 */
public final class CardiacArrest {

    /** Below this blood volume the heart stops. */
    public static final float STOP_BLOOD = 2.5f;
    /** Minimum blood volume for the heart to be able to restart pumping. */
    public static final float MIN_BLOOD  = 2.75f;
    /** Minimum body temperature (hypothermic heart won't restart). */
    public static final float MIN_TEMP   = 30f;

    // ─── state ──────────────────────────────────────────────────────────────

    private static final Set<UUID> ARREST = ConcurrentHashMap.newKeySet();
    /**
     * Number of consecutive once-a-second checks with oxygen at or below 0.5; reaching 15 stops
     * the heart, so about 15 seconds without air.
     */
    private static final Map<UUID, Integer> NO_AIR = new HashMap<>();
    /**
     * Game time of the last "won't start" hint sent to each rescuer, used by hint() to throttle
     * messages.
     */
    private static final Map<UUID, Long> HINT = new HashMap<>();

    private CardiacArrest() {}

    static void register() {
        MinecraftForge.EVENT_BUS.addListener(CardiacArrest::tick);
        MinecraftForge.EVENT_BUS.addListener(CardiacArrest::lightning);
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // Rebuilds the in-memory set from the saved flag, since the set itself starts empty
            // and is cleared on logout.
            if (e.getEntity() instanceof ServerPlayer sp && ExtraInjuries.data(sp).m_128471_("arrest")) {
                ARREST.add(sp.m_20148_());
            }
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            // Only the in-memory entries go; the saved flag stays, so the arrest comes back at the
            // next login.
            ARREST.remove(e.getEntity().m_20148_());
            NO_AIR.remove(e.getEntity().m_20148_());
        });
        MinecraftForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
            LivingEntity entity = e.getEntity();
            if (entity instanceof ServerPlayer sp) clear(sp);
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) clear(sp);
        });
    }

    public static boolean inArrest(Player p) {
        // The isEmpty check skips the lookup in the common case where nobody is in arrest.
        return p != null && !ARREST.isEmpty() && ARREST.contains(p.m_20148_());
    }

    private static void clear(ServerPlayer p) {
        ARREST.remove(p.m_20148_());
        NO_AIR.remove(p.m_20148_());
        CompoundTag d = ExtraInjuries.data(p);
        // The data is only rewritten when the flag exists, so clearing a player who was never
        // stopped saves nothing.
        if (d.m_128441_("arrest")) {
            d.m_128473_("arrest");
            ExtraInjuries.save(p, d);
        }
    }

    /** Stops the heart. */
    public static void stop(ServerPlayer p, String cause) {
        // Already-stopped and dead players are ignored, so repeated triggers don't rewrite the
        // saved data.
        if (inArrest(p) || !p.m_6084_()) return;
        ARREST.add(p.m_20148_());
        CompoundTag d = ExtraInjuries.data(p);
        d.m_128379_("arrest", true);
        ExtraInjuries.save(p, d);
        // Consciousness drops at once; tick() then keeps it at 0 for as long as the heart is
        // stopped.
        PainData.set(p, "setContiousness", 0f);
        ExtraInjuries.syncAnim(p);
    }

    /** Restarts the heart. */
    public static void restart(ServerPlayer p, ServerPlayer by, String how) {
        if (!inArrest(p)) return;
        clear(p);
        // Oxygen is raised to at least 10, for example 3 becomes 10 while 25 stays 25, so the next
        // check sees oxygen above 0.5 and the no-air counter doesn't start again straight away.
        PainData.set(p, "setOxygen", Math.max(PainData.get(p, "getOxygen", 0f), 10f));
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12320_, SoundSource.PLAYERS, 1f, 0.7f);
        // The rescuer gets a message only when it's someone else; tick() passes null when it
        // restarts hearts, so no message is sent then.
        if (by != null && by != p) by.m_5661_(Component.m_237113_(p.m_36316_().getName() + "'s heart is beating again (" + how + ")").m_130940_(ChatFormatting.GREEN), true);
        ExtraInjuries.syncAnim(p);
    }

    /** Why the heart can't be restarted right now, or null if it can. */
    private static String blocked(ServerPlayer p) {
        // MIN_BLOOD (2.75) sits above STOP_BLOOD (2.5), so a heart that stopped at 2.4 won't
        // restart until blood is brought back to 2.75. A missing value defaults to 5 and passes.
        if (PainData.get(p, "getBloodVolume", 5f) < MIN_BLOOD) {
            return "they've lost too much blood: give them blood, then try again";
        }
        // The restart threshold of 30 is above the stop threshold of 28 used in tick(), so a
        // patient who stopped at 27 must be warmed past 30.
        if (PainData.get(p, "getTemperature", 36.6f) < MIN_TEMP) {
            return "they're too cold: warm them up, then try again";
        }
        return null;
    }

    private static void hint(ServerPlayer p, String msg) {
        long now = p.m_9236_().m_46467_();
        Long last = HINT.get(p.m_20148_());
        // For example, a hint at game time 1000 blocks further hints until 1060.
        if (last != null && now - last < 60) return; // at most once every 60 ticks
        HINT.put(p.m_20148_(), now);
        p.m_5661_(Component.m_237113_("Their heart won't start: " + msg).m_130940_(ChatFormatting.GOLD), true);
    }

    // ─── CPR ────────────────────────────────────────────────────────────────

    /** A CPR cycle on the patient; may restart a stopped heart. */
    public static void cpr(ServerPlayer rescuer, ServerPlayer patient, String quality) {
        // With the feature off, CPR does nothing, even on a player whose saved flag is still set.
        if (!ExtraInjuries.on("cardiac_arrest")) return;
        if (!inArrest(patient)) return;
        String blocked = blocked(patient);
        if (blocked != null) {
            hint(rescuer, blocked);
            return;
        }
        // Small chance per cycle, higher for better CPR.
        float chance = switch (quality) {
            case "HIGH" -> 0.030f;
            case "MEDIUM" -> 0.015f;
            default -> 0.005f;
        };
        // Each cycle is an independent draw: at HIGH (3%) a restart takes about 33 cycles on
        // average, and any quality other than HIGH or MEDIUM gets the 0.5% chance.
        if (patient.m_217043_().m_188501_() < chance) {
            restart(patient, rescuer, "CPR");
        }
    }

    /** Electroshock. */
    public static void shock(ServerPlayer rescuer, ServerPlayer patient) {
        // A bolt to the chest hurts.
        Object chest = PvpLocational.limbOf("CHEST");
        // limbOf may return null, and then the chest pain step is skipped. Pain is capped at 100,
        // so 90 becomes 100 rather than 115.
        if (chest != null) {
            float pain = PainData.getLimb(patient, "getLimbPain", chest, 0f);
            PainData.setLimb(patient, "setLimbPain", chest, Math.min(100f, pain + 25f));
        }

        // The jolt (a flag on the patient and 0.25 added to upward velocity) and the chest pain
        // come before the feature check, so they happen even when cardiac arrest is off.
        patient.f_19864_ = true;
        patient.m_20256_(patient.m_20184_().m_82520_(0, 0.25, 0));
        if (!ExtraInjuries.on("cardiac_arrest")) {
            rescuer.m_5661_(Component.m_237113_("Nothing to shock (Extra injuries is off)").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        if (inArrest(patient)) {
            String blocked = blocked(patient);
            if (blocked != null) {
                hint(rescuer, blocked);
                return;
            }
            float air = PainData.get(patient, "getOxygen", 0f);
            // Better oxygenation improves the odds: oxygen above 4 gives 70%, otherwise 50%. A
            // failed draw keeps the arrest and leaves the rescuer to try again.
            float chance = air > 4f ? 0.70f : 0.50f;
            if (patient.m_217043_().m_188501_() < chance) {
                restart(patient, rescuer, "defibrillator");
            } else {
                rescuer.m_5661_(Component.m_237113_("No rhythm. Keep up CPR and shock again").m_130940_(ChatFormatting.RED), true);
            }
        } else {
            // Shocking a beating heart, including your own, has a 25% chance to stop it.
            rescuer.m_5661_(Component.m_237113_(patient == rescuer
                    ? "You shocked yourself!" : "Their heart was beating: you shocked a living heart!").m_130940_(ChatFormatting.RED), true);
            // Unlucky: a shock on a beating heart can stop it.
            if (patient.m_217043_().m_188501_() < 0.25f) stop(patient, "shocked by a defibrillator");
        }
    }

    // ─── server tick ────────────────────────────────────────────────────────

    private static void tick(TickEvent.PlayerTickEvent e) {
        // Only the END phase counts, and the modulo lets through one tick in every 20, so all the
        // checks below run about once a second.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer p) || p.f_19797_ % 20 != 7) return;
        boolean ei = ExtraInjuries.on("cardiac_arrest");
        if (!ei) {
            // Turning the feature off restarts any stopped heart silently and drops the oxygen
            // counter.
            if (inArrest(p)) restart(p, null, "");
            NO_AIR.remove(p.m_20148_());
            return;
        }
        // Excluded players and dead ones are skipped before any counter or threshold is touched.
        if (p.m_7500_() || p.m_5833_() || !p.m_6084_()) return;
        if (inArrest(p)) {
            PainData.set(p, "setContiousness", 0f);
            return;
        }
        float blood = PainData.get(p, "getBloodVolume", 5f);
        float temp = PainData.get(p, "getTemperature", 36.6f);
        float oxygen = PainData.get(p, "getOxygen", 100f);
        // The counter grows only on consecutive low-oxygen checks; one check above 0.5 resets it
        // to 0. Fifteen checks in a row at 0.3 reach 15 and stop the heart.
        int no = oxygen <= 0.5f ? NO_AIR.getOrDefault(p.m_20148_(), 0) + 1 : 0;
        if (no > 0) NO_AIR.put(p.m_20148_(), no);
        else NO_AIR.remove(p.m_20148_());

        // Only one cause applies per check, in the order blood, then temperature, then oxygen.
        if (blood < STOP_BLOOD) {
            stop(p, "too much blood lost");
        } else if (temp < 28f) {
            stop(p, "hypothermia");
        } else if (no >= 15) {
            stop(p, "no oxygen");
        }
    }

    /** Lightning sometimes stops the heart. */
    private static void lightning(LivingHurtEvent e) {
        // Only damage of the matched type counts. Each such hurt event is a separate 35% draw, so
        // repeated strikes add up.
        if (!(e.getEntity() instanceof ServerPlayer p) || !e.getSource().m_276093_(DamageTypes.f_268450_)) return;
        if (!ExtraInjuries.on("cardiac_arrest") || p.m_7500_()) return;
        if (p.m_217043_().m_188501_() < 0.35f) stop(p, "struck by lightning");
    }
}
