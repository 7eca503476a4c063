package com.lk.thermal68.mixin;

import com.lk.thermal68.ColdSlowness;
import com.lk.thermal68.ThermalConfig;
import com.lk.thermal68.ThermalModel;
import com.lk.thermal68.drugs.Intoxication;
import com.lk.thermal68.injury.CardiacArrest;
import com.lk.thermal68.medical.Adrenaline;
import com.lk.thermal68.medical.PvpLocational;

import java.util.UUID;

import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Patches the prototype pain library's {@code PlayerHealthData}:
 *
 * <ul>
 *   <li><b>Adrenaline</b> — removes pain, keeps the player conscious and clears
 *       the movement penalty while no leg is broken;</li>
 *   <li><b>Intoxication and opioids</b> — scale pain and pulse;</li>
 *   <li><b>Cardiac arrest</b> — consciousness and pulse drop to zero and oxygen
 *       falls;</li>
 *   <li><b>Temperature</b> — ambient and body temperature come from
 *       {@link ThermalModel} while enabled; freezing slows the pulse;</li>
 *   <li><b>Hits and amputations</b> — a forced PvP limb takes projectile hits,
 *       and a severed limb's bleeding moves to its stump.</li>
 * </ul>
 */
@Pseudo
@Mixin(targets = "net.adinvas.prototype_pain.limbs.PlayerHealthData", remap = false)
public abstract class PlayerHealthDataMixin {

    /**
     * Body temperature, advanced by ThermalModel.step while the model is enabled.
     */
    @Shadow(remap = false) private float temperature;

    // --- Temperature state of the library, driven by ThermalModel ----------
    @Shadow(remap = false) int temperatureTick;
    /**
     * Cached ambient temperature, refreshed below once every 22 updates.
     */
    @Shadow(remap = false) float envTemp;

    @Shadow(remap = false) public abstract float getLimbFracture(Limb limb);
    @Shadow(remap = false) public abstract float getLimbDislocated(Limb limb);

    // --- Adrenaline injector: analgesic + awake while the effect is up ------
    @Shadow(remap = false) private double totalPain;
    /**
     * These names must match the library's fields exactly, spelling included, or the shadow cannot
     * bind.
     */
    @Shadow(remap = false) private float contiousness;
    @Shadow(remap = false) private float contiousnessCap;

    /**
     * Adrenaline counts only once a player has been recorded.
     */
    @Unique private boolean thermal68$shot() {
        return this.thermal68$player != null && Adrenaline.active(this.thermal68$player);
    }

    /**
     * Runs after the library has summed the pain, so these changes are not overwritten.
     */
    @Inject(method = "recalcTotalPain", at = @At("TAIL"), remap = false, require = 0)
    private void thermal68$noPain(CallbackInfo ci) {
        if (thermal68$shot()) {
            // Adrenaline takes precedence: intoxication scaling is skipped while it is active.
            this.totalPain = 0.0;
        } else if (this.thermal68$player != null) {
            // Intoxication scales what you feel; the library recomputes
            // totalPain every time, so the scaling lives here.
            this.totalPain *= (double) Intoxication.painFactor(this.thermal68$player);
        }
    }

    @Inject(method = "recalculateConsciousness", at = @At("TAIL"), remap = false, require = 0)
    private void thermal68$awake(CallbackInfo ci) {
        // Arrest is checked first, so adrenaline cannot lift consciousness during an arrest.
        if (this.thermal68$player != null
                && CardiacArrest.inArrest(this.thermal68$player)) {
            this.contiousness = 0f;
            return;
        }
        // While the drug is in you, consciousness is raised to the cap,
        // at most to 85 (it is never lowered).
        if (this.contiousness < 85f && thermal68$shot()) {
            // Example: consciousness 40 and cap 70 give 70. Cap 95 gives 85. Cap 30 leaves 40.
            this.contiousness = Math.min(85f, Math.max(this.contiousness, this.contiousnessCap));
        }
    }

    /** Adrenaline: while the effect holds and no leg or foot is fractured or
     *  dislocated, the library's movement-speed modifier is removed. */
    @Inject(method = "applyPenalties", at = @At("TAIL"), remap = false, require = 0)
    private void thermal68$noLimp(ServerPlayer player, CallbackInfo ci) {
        if (!thermal68$shot()) return;
        // A real leg injury keeps its limp.
        for (Limb l : new Limb[] {
                Limb.RIGHT_LEG,
                Limb.LEFT_LEG,
                Limb.RIGHT_FOOT,
                Limb.LEFT_FOOT }) {
            // Any fractured or dislocated leg or foot keeps the modifier in place.
            if (getLimbFracture(l) > 0 || getLimbDislocated(l) > 0) return;
        }
        AttributeInstance a = player.m_21051_(Attributes.f_22279_);
        // A name-based UUID is deterministic, so this matches any modifier created from the same
        // string.
        if (a != null)
            a.m_22120_(UUID.nameUUIDFromBytes("custom_move_speed".getBytes()));
    }

    @Shadow(remap = false) public abstract float getNetOpiodids();

    /** Remembers the player and the oxygen level at the start of the tick. */
    @Inject(method = "tickUpdate", at = @At("HEAD"), remap = false)
    private void thermal68$who(ServerPlayer player, CallbackInfo ci) {
        this.thermal68$player = player;
        // Snapshot taken before the library changes oxygen this tick; the arrest drain is measured
        // from it.
        this.thermal68$oxygenBefore = this.Oxygen;
    }

    // --- Ambient temperature from ThermalModel while the model is enabled ---
    @Inject(method = "getAmbientTemperature", at = @At("HEAD"), cancellable = true,
            remap = false)
    private void thermal68$ambient(Player player, CallbackInfoReturnable<Float> cir) {
        // When the switch is off, the library computes the ambient value itself.
        if (ThermalConfig.get(ThermalConfig.ENABLED, true)) {
            cir.setReturnValue(ThermalModel.ambient(player));
        }
    }

    // --- Pulse state ---------------------------------------------------------
    @Shadow(remap = false) private float BPM;
    @Shadow(remap = false) private float adrenaline;
    @Shadow(remap = false) public boolean isFreezing;

    // --- Oxygen level --------------------------------------------------------
    @Shadow(remap = false) private float Oxygen;

    /** Oxygen at tick start, freeze ramp and the current player. */
    @Unique private float thermal68$oxygenBefore = -1f;
    /**
     * Ramps between 0 and 1.
     */
    @Unique private float thermal68$freeze;
    @Unique private Player thermal68$player;

    /**
     * The BPM curve gains these alterations:
     * <ul>
     *   <li><b>Opioids</b> — above 50 net opioids the pulse rises by a quarter;
     *       any opioids lower it by up to 40 % (reached at 110);</li>
     *   <li><b>Intoxication</b> — scales the pulse by its factor;</li>
     *   <li><b>Adrenaline</b> — adds up to 45 BPM;</li>
     *   <li><b>Freezing</b> — the pulse slides toward 30 % of its value
     *       (at least 18 BPM);</li>
     *   <li><b>Cardiac arrest</b> — pulse zero and oxygen falling.</li>
     * </ul>
     * The result is clamped to 0–190.
     */
    @Inject(method = "calculateBPM", at = @At("TAIL"), remap = false)
    private void thermal68$bpm(CallbackInfo ci) {
        float bpm = this.BPM;
        float net = getNetOpiodids();
        if (net > 50f) {
            // Dividing by 0.8 raises the pulse by a quarter. Example: 80 becomes 100.
            bpm /= 0.8f;                                   // high-dose stimulation
        }
        if (net > 0F) {                                    // sedation gradient
            // Example: net 55 turns 80 into 100 above, then 100 * (1 - 0.4 * 0.5) = 80. At 110 or
            // more the factor bottoms out at 0.6.
            bpm *= 1f - 0.4f * Math.min(1f, net / 110f);
        }
        if (this.thermal68$player != null) {               // intoxication factor
            bpm *= Intoxication.bpmFactor(this.thermal68$player);
        }
        // Example: adrenaline 100 adds 30. From 150 upward the addition is capped at 45.
        bpm += Math.min(45f, this.adrenaline * 0.3f);

        // Freezing onset/thaw over 60 updates, smooth rather than stepped
        this.thermal68$freeze = this.isFreezing
                ? Math.min(1f, this.thermal68$freeze + 1f / 60f)
                : Math.max(0f, this.thermal68$freeze - 1f / 60f);
        if (this.thermal68$freeze > 0f) {
            // Example: bpm 80 with the ramp at 0.5: target max(18, 24) = 24, so 80 + (24 - 80) *
            // 0.5 = 52.
            float target = Math.max(18f, bpm * 0.3f);
            bpm += (target - bpm) * this.thermal68$freeze;
        }
        this.BPM = Math.max(0f, Math.min(190f, bpm));

        // Cardiac arrest: pulse zero and oxygen falling from its tick-start level.
        if (this.thermal68$player != null
                && CardiacArrest.inArrest(this.thermal68$player)) {
            this.BPM = 0f;
            // Taking the lower of the two keeps oxygen from rising during arrest even if the
            // library raised it this tick. Example: 50 at tick start gives 49.88.
            float before = this.thermal68$oxygenBefore < 0 ? this.Oxygen : this.thermal68$oxygenBefore;
            this.Oxygen = Math.max(0f, Math.min(this.Oxygen, before) - 0.12f);
        }
    }

    /**
     * While {@link PvpLocational#forced} names a limb, a projectile hit lands on
     * that limb instead of the one the library picked.
     */
    @ModifyVariable(method = "handleProjectileDamage", at = @At("STORE"), ordinal = 0,
            remap = false, require = 0)
    private Limb thermal68$where(Limb limb) {
        String f = PvpLocational.forced;
        // A null forced value leaves the library's pick unchanged.
        if (f == null) return limb;
        // A name that is not a Limb constant also keeps the library's pick.
        try { return Limb.valueOf(f); } catch (IllegalArgumentException e) { return limb; }
    }

    /** Every 20 ticks cold slowness is updated from the body temperature; while
     *  enabled, ThermalModel replaces the library's temperature update. */
    @Inject(method = "updateTemperature", at = @At("HEAD"), cancellable = true,
            remap = false)
    private void thermal68$update(Player player, CallbackInfo ci) {
        // Runs even when the master switch is off.
        if (player.f_19797_ % 20 == 0) {
            ColdSlowness.update(player, this.temperature);
        }

        // Master switch off: the library's own model runs.
        if (!ThermalConfig.get(ThermalConfig.ENABLED, true)) {
            return;
        }

        // Post-increment: the refresh fires when the counter reaches 21, so once every 22 calls.
        if (temperatureTick++ > 20) {
            temperatureTick = 0;
            envTemp = ThermalModel.ambient(player);
        }
        temperature = ThermalModel.step(player, temperature, envTemp);
        // Cancelled so the library's update cannot overwrite the model's result.
        ci.cancel();
    }

    @Shadow(remap = false) public abstract boolean isAmputated(Limb limb);

    /** An amputated limb spreads no infection. */
    @Inject(method = "infectionSpread", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void thermal68$noSpreadFromStump(Limb limb, CallbackInfo ci) {
        try {
            // Any failure lets the library's spread run as usual.
            if (limb != null && isAmputated(limb)) ci.cancel();
        } catch (Throwable ignored) { /* drifted signature — fall back to the library */ }
    }


    /** Distal part of a limb: arm → hand, leg → foot. */
    private static Limb thermal68$child(Limb l) {
        // Hands, feet, chest and any other limb have no distal part and give null.
        return switch (l.name()) {
            case "LEFT_ARM" -> Limb.LEFT_HAND;
            case "RIGHT_ARM" -> Limb.RIGHT_HAND;
            case "LEFT_LEG" -> Limb.LEFT_FOOT;
            case "RIGHT_LEG" -> Limb.RIGHT_FOOT;
            default -> null;
        };
    }

    /** Stump left by a severed limb: hand → arm, foot → leg, arm or leg → CHEST. */
    private static Limb thermal68$stump(Limb l) {
        // A limb not listed gives null, and no bleed is moved.
        return switch (l.name()) {
            case "LEFT_ARM" -> Limb.CHEST;
            case "RIGHT_ARM" -> Limb.CHEST;
            case "LEFT_LEG" -> Limb.CHEST;
            case "RIGHT_LEG" -> Limb.CHEST;
            case "LEFT_HAND" -> Limb.LEFT_ARM;
            case "RIGHT_HAND" -> Limb.RIGHT_ARM;
            case "LEFT_FOOT" -> Limb.LEFT_LEG;
            case "RIGHT_FOOT" -> Limb.RIGHT_LEG;
            default -> null;
        };
    }

    /**
     * Carries the bleed sum from the HEAD hook to the TAIL hook of the same dismember call.
     */
    @Unique private float thermal68$cutBleed;
    @Shadow(remap = false) public abstract float getLimbBleedRate(Limb limb);
    @Shadow(remap = false) public abstract void setLimbBleedRate(Limb limb, float value);
    @Shadow(remap = false) public abstract void setLimbInfection(Limb limb, float value);

    /** Before dismembering: sum the bleed rate of the limb and of its distal
     *  part, each only if not already amputated. */
    @Inject(method = "dismember", at = @At("HEAD"), remap = false, require = 0)
    private void thermal68$bleedBefore(Limb limb, CallbackInfo ci) {
        // Reset first, so an early return or a failure leaves nothing to transfer.
        this.thermal68$cutBleed = 0;
        try {
            // An already amputated limb adds nothing, so its bleeding is never moved twice.
            if (limb == null || isAmputated(limb)) return;
            this.thermal68$cutBleed += getLimbBleedRate(limb);
            Limb c = thermal68$child(limb);
            // Example: arm bleeding 2.0 and hand bleeding 1.5 move 3.5 to the chest.
            if (c != null && !isAmputated(c)) this.thermal68$cutBleed += getLimbBleedRate(c);
        } catch (Throwable ignored) {}
    }

    /** After dismembering: clear bleeding and infection on the severed limb and
     *  its distal part, and add the summed bleed to the stump. */
    @Inject(method = "dismember", at = @At("TAIL"), remap = false, require = 0)
    private void thermal68$bleedAfter(Limb limb, CallbackInfo ci) {
        try {
            if (limb == null) return;
            Limb c = thermal68$child(limb);
            // Cleared even when nothing was summed.
            setLimbBleedRate(limb, 0f);
            setLimbInfection(limb, 0f);
            if (c != null) { setLimbBleedRate(c, 0f); setLimbInfection(c, 0f); }
            Limb stump = thermal68$stump(limb);
            // An amputated stump receives nothing, and the summed bleed is dropped.
            if (stump != null && this.thermal68$cutBleed > 0 && !isAmputated(stump)) {
                setLimbBleedRate(stump, getLimbBleedRate(stump) + this.thermal68$cutBleed);
            }
        } catch (Throwable ignored) {}
        // Outside the try, so the reset happens even if clearing failed.
        this.thermal68$cutBleed = 0;
    }
}
