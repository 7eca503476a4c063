package com.lk.thermal68;

import com.lk.nights68.WorldSettings;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.StarvePacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.thirst.ThirstCompat;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;

/**
 * Deprivation consequences: tracks how many ticks a player has gone with an empty food bar
 * and with no water (thirst value 0), and applies slowness, weakness, nausea, muscle wasting
 * and brain loss as those counters grow.
 *
 * Only active while Prototype – Pain is loaded: the damage lands on its limb and brain systems.
 */
public final class Starvation {
    private Starvation() {}

    public static final int RAMP = 1200;            // ticks of deprivation until the severe stage
    public static final int HUNGER_BRAIN = 3600;
    public static final int THIRST_BRAIN = 1200;    // dehydrated this long → dying of thirst
    public static final int STEP = 4;
    public static final float HUNGER_BRAIN_PER_SEC = 0.2f;
    public static final float THIRST_BRAIN_PER_SEC = 0.25f;

    private static final String KEY = "thermal68_starve";

    /**
     * Ticks and respawns are handled here; the damage listener runs at HIGH priority so the cancel
     * happens before normal-priority listeners see the attack.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Starvation::tick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, Starvation::noVanillaDamage);
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            // Respawn sends zeroed counters so the client's deprivation display clears.
            if (e.getEntity() instanceof ServerPlayer p)
                ThermalNetwork.to(p, new StarvePacket(0, 0));
        });
    }

    public static boolean on() {
        WorldSettings w = WorldSettings.server;
        // With no settings loaded, deprivation counts as enabled.
        return w == null || w.starving;
    }

    private static boolean pain() {
        return ModList.get().isLoaded("prototype_pain");
    }

    public static int thirstTicks(Player p) {
        // A missing tag reads as 0, so a player with no record counts as not dehydrated.
        CompoundTag t = p.getPersistentData().m_128469_(KEY);
        return t.m_128451_("Thirst");
    }

    /** Whether the player has been without water long enough to be dying of thirst. */
    public static boolean dyingOfThirst(Player p) {
        return on() && thirstTicks(p) >= THIRST_BRAIN;
    }

    private static void effect(ServerPlayer p, MobEffect e, int amp) {
        if (amp < 0) return;   // negative ⇒ no effect at this stage
        MobEffectInstance have = p.m_21124_(e);
        // keep a stronger, longer-lasting existing effect instead of weakening it
        if (have != null && have.m_19564_() > amp && have.m_19557_() > 40) return;
        // The 40-tick duration is refreshed every 4-tick run, so the effect lasts while deprived
        // and fades about 2 seconds after it ends.
        p.m_7292_(new MobEffectInstance(e, 40, amp, true, false, true));
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        // Runs only every STEP ticks, and each run adds STEP to a counter, so the counters
        // approximate deprivation ticks.
        if (p.f_19797_ % STEP != 0 || p.m_7500_() || p.m_5833_() || !p.m_6084_()) return;

        CompoundTag t = p.getPersistentData().m_128469_(KEY);
        int hunger = t.m_128451_("Hunger");
        int thirst = t.m_128451_("Thirst");
        int beforeH = hunger, beforeT = thirst;

        boolean on = on() && pain();
        int water = ThirstCompat.thirst(p);
        // Any food, or deprivation or Pain being off, resets the counter to 0, so the whole ramp
        // restarts after recovery.
        hunger = on && p.m_36324_().m_38702_() <= 0 ? hunger + STEP : 0;
        thirst = on && water == 0 ? thirst + STEP : 0;
        t.m_128405_("Hunger", hunger);
        t.m_128405_("Thirst", thirst);
        // Store the tag back under KEY so the updated counters persist.
        p.getPersistentData().m_128365_(KEY, t);

        if (hunger > 0 || thirst > 0) {
            // Consequences off the worse of the two (they're both just deprivation).
            int slow = -1, weak = -1;
            if (hunger > 0) {
                // Hunger below 600 gives slowness 0, from 600 to 1199 slowness 1, and from 1200
                // slowness 3 with weakness 2.
                if (hunger < RAMP) { slow = hunger < RAMP / 2 ? 0 : 1; weak = 0; }
                else { slow = 3; weak = 2; }
            }
            if (thirst > 0) {
                // Thirst alone tops out at slowness 2 and weakness 1, below what severe hunger
                // gives.
                int s2 = thirst < RAMP ? (thirst < RAMP / 2 ? 0 : 1) : 2;
                int w2 = thirst < RAMP ? 0 : 1;
                slow = Math.max(slow, s2); weak = Math.max(weak, w2);
            }
            effect(p, MobEffects.f_19597_, slow);   // SLOWNESS
            effect(p, MobEffects.f_19613_, weak);   // WEAKNESS
            // Fainting comes from hunger only, not from dehydration.
            if (hunger >= RAMP) effect(p, MobEffects.f_19599_, 0);   // NAUSEA

            // Muscle wasting: periodic loss across every limb's muscle health once starvation is severe.
            if (hunger >= RAMP && hunger % 24 < STEP)
                for (Object muscleLimb : PainData.limbs()) {
                    // -1 marks an unreadable value. Only positive muscle health is reduced, and it
                    // is clamped at 0.
                    float m = PainData.getLimb(p, "getLimbMuscleHealth", muscleLimb, -1f);
                    if (m > 0) PainData.setLimb(p, "setLimbMuscleHealth", muscleLimb,
                            Math.max(0f, m - (1 + p.m_217043_().m_188503_(3))));
                }
            // Brain loss from long starvation and long dehydration.
            float brainLoss = 0f;
            // The loss is per 4-tick run, so 0.04 here and 0.05 below come to 0.2 and 0.25 per
            // second at five runs a second. Hunger loss starts at 4800, thirst loss at 2400.
            if (hunger >= 4800) brainLoss += 0.04f;
            if (thirst >= THIRST_BRAIN * 2) brainLoss += 0.05f;
            if (brainLoss > 0f) {
                float br = PainData.get(p, "getBrainHealth", -1f);
                if (br > 0) PainData.set(p, "setBrainHealth", Math.max(0f, br - brainLoss));
            }
        }
        boolean change = (hunger > 0) != (beforeH > 0) || (thirst > 0) != (beforeT > 0);
        // Send on entering or leaving deprivation, and otherwise once a second while deprived.
        if (change || ((hunger > 0 || thirst > 0) && p.f_19797_ % 20 == 0))
            ThermalNetwork.to(p, new StarvePacket(hunger, thirst));
    }

    /** Cancels starvation and thirst/dehydration damage while deprivation is handled here. */
    private static void noVanillaDamage(LivingAttackEvent e) {
        // Gated the same way as tick(), so vanilla damage applies whenever deprivation isn't
        // handled here.
        if (!(e.getEntity() instanceof ServerPlayer) || !on() || !pain()) return;
        DamageSource s = e.getSource();
        // Matches on the lowercased damage id, so thirst damage from any source whose id contains
        // these words is cancelled.
        String id = s.m_19385_().toLowerCase(Locale.ROOT);
        if (s.m_276093_(DamageTypes.f_268441_) || id.contains("thirst") || id.contains("dehydrat"))
            e.setCanceled(true);
    }
}
