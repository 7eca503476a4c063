package com.lk.thermal68.mixin;

import com.lk.thermal68.medical.Crawl;
import com.lk.thermal68.medical.Crutches;
import com.lk.thermal68.medical.Wraps;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Predicate;

import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extends the pain library's limb bookkeeping:
 * <ul>
 *   <li><b>Resting</b> — while resting, a fracture knits by an extra heal step
 *       (two with a splint), and a healed or amputated limb's compression wrap
 *       comes off;</li>
 *   <li><b>Compression wraps</b> — a wrapped limb takes new pain straight into
 *       its own pain counter at 90 %, and wraps on weakened limbs feed
 *       {@link Wraps#applyBonus} with movement and attack values;</li>
 *   <li><b>Crutches and crawling</b> — they set the player's speed and replace
 *       the library's leg-use handling.</li>
 * </ul>
 *
 * <p>All injections use {@code require = 0}, so a missing target method is
 * skipped.
 */
@Pseudo
@Mixin(targets = "net.adinvas.prototype_pain.limbs.PlayerHealthData", remap = false)
public abstract class PainRecoveryMixin {

    /**
     * The library's per-limb stats are held as plain Objects, so their pain field is reached by
     * reflection below.
     */
    @Shadow(remap = false) private Map<Limb, Object> limbStats;
    @Shadow(remap = false) private float painscale;

    @Shadow(remap = false) public abstract float getLimbFracture(Limb limb);
    @Shadow(remap = false) public abstract void setLimbFracture(Limb limb, float value);
    @Shadow(remap = false) public abstract float getLimbDislocated(Limb limb);
    @Shadow(remap = false) public abstract boolean hasLimbSplint(Limb limb);
    @Shadow(remap = false) public abstract double getFRACTURE_HEAL();

    @Shadow(remap = false) public abstract float getLimbMuscleHealth(Limb limb);
    @Shadow(remap = false) public abstract boolean isAmputated(Limb limb);

    /**
     * Set at the start of tickUpdate and in applyPenalties; it stays null until the first of these
     * runs, and the rest and crutch hooks do nothing until then.
     */
    @Unique private Player t68$player;
    /**
     * Static, so one lookup from the first stats object serves every instance.
     */
    @Unique private static Field t68$painField;

    @Inject(method = "tickUpdate", at = @At("HEAD"), remap = false, require = 0)
    private void t68$who(ServerPlayer player, CallbackInfo ci) {
        // Stored so hooks whose target methods get no player can still reach one.
        this.t68$player = player;
    }

    /** Per limb: resting adds a heal step to a fracture (two with a splint);
     *  a healed or amputated limb sheds its compression wrap. */
    @Inject(method = "UpdateLimb", at = @At("RETURN"), remap = false, require = 0)
    private void t68$rest(Limb limb, CallbackInfo ci) {
        Player p = this.t68$player;
        if (p == null) return;
        float f = getLimbFracture(limb);
        if (f > 0 && Wraps.resting(p)) {
            // Example: fracture 5, heal step 1, splinted: 5 - 1 * 2 = 3. The clamp keeps it from
            // going below 0.
            setLimbFracture(limb, (float) Math.max(0, f - getFRACTURE_HEAL()
                    * (hasLimbSplint(limb) ? 2 : 1)));
        }
        // healed — drop the compression wrap with a note
        String name = limb.name();
        // Fracture is read again, so a fracture knit to zero just above counts as healed in the
        // same update. Muscle health of 99.5 or more counts as whole.
        if (Wraps.wrapped(p, name) && (isAmputated(limb) || (getLimbFracture(limb) <= 0
                && getLimbDislocated(limb) <= 0 && getLimbMuscleHealth(limb) >= 99.5f))) {
            Wraps.setWrapped(p, name, false);
            p.m_5661_(Component.m_237113_("Your " + name.toLowerCase()
                    .replace('_', ' ') + " has healed: the compression wrap comes off")
                    .m_130940_(ChatFormatting.GREEN), true);
        }
    }

    /**
     * A wrapped limb takes new pain at 90 % (scaled by the pain scale), written
     * straight into the limb's pain field; the library's own handling is skipped.
     */
    @Inject(method = "applyPain", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void t68$wrapPain(Limb limb, float value, CallbackInfo ci) {
        // Non-positive pain and unwrapped limbs go through the library's normal path.
        if (value <= 0 || !Wraps.wrapped(this.t68$player, limb.name())) return;
        Object stats = this.limbStats.get(limb);
        if (stats == null) return;
        try {
            if (t68$painField == null) {
                t68$painField = stats.getClass().getDeclaredField("pain");
                t68$painField.setAccessible(true);
            }
            // Example: value 10, pain scale 1.5: 10 * 0.9 * 1.5 = 13.5 added.
            t68$painField.setFloat(stats, t68$painField.getFloat(stats)
                    + value * 0.9f * this.painscale);
            // Cancelled only after the write succeeded, so a failed lookup or write leaves the
            // library to apply the pain.
            ci.cancel();
        } catch (Throwable ignored) { /* field drift — the library applies the pain */ }
    }

    /**
     * Wraps on legs and arms yield movement and attack values scaled by the lost
     * muscle health (the main arm counts more); crutches or crawling set their
     * own speed instead of the movement value.
     */
    @Inject(method = "applyPenalties", at = @At("TAIL"),
            remap = false, require = 0)
    private void t68$wrapUse(ServerPlayer player, CallbackInfo ci) {
        // Refreshed here as well, since this target method receives the player directly.
        this.t68$player = player;
        double move = 0;
        double attack = 0;
        if (Wraps.anyWrapped(player)) {
            for (String n : new String[] { "RIGHT_LEG", "LEFT_LEG", "RIGHT_FOOT", "LEFT_FOOT" }) {
                if (Wraps.wrapped(player, n))
                    move += 0.5 * (100 - getLimbMuscleHealth(Limb.valueOf(n))) / 100.0 * 0.14;
            }
            // With both legs amputated, wraps give no movement value at all.
            if (isAmputated(Limb.RIGHT_LEG) && isAmputated(Limb.LEFT_LEG)) move = 0;

            boolean right = player.m_5737_() == HumanoidArm.RIGHT;
            for (String n : new String[] { "RIGHT_ARM", "RIGHT_HAND", "LEFT_ARM", "LEFT_HAND" }) {
                if (Wraps.wrapped(player, n)) {
                    // The main-hand side weighs 0.25 and the other side 0.1. Example: main arm at
                    // 20 gives 0.5 * 0.8 * 0.25 = 0.1.
                    double w = n.startsWith("RIGHT") == right ? 0.25 : 0.1;
                    attack += 0.5 * (100 - getLimbMuscleHealth(Limb.valueOf(n))) / 100.0 * w;
                }
            }
        }

        // A limb counts as broken when fractured or dislocated.
        Predicate<String> broken = n ->
                getLimbFracture(Limb.valueOf(n)) > 0 || getLimbDislocated(Limb.valueOf(n)) > 0;
        // Crutches are counted only when the legs are hurt. Otherwise the count is 0.
        int crutches = Crutches.legsHurt(broken) ? Crutches.count(player, broken) : 0;
        boolean crawl = Crawl.crawling(player);
        // Crutches and crawling set their own speed, so the wrap movement value is dropped then.
        Wraps.applyBonus(player, (crutches > 0 || crawl) ? 0 : move, attack);
        // Crawling takes precedence, so crutch speed is not applied while crawling.
        if (crawl) {
            // Crawl speed from the arms' share.
            double share = Crawl.armShare(n -> getLimbMuscleHealth(Limb.valueOf(n)),
                    broken, n -> isAmputated(Limb.valueOf(n)));
            Crutches.applyShare(player, share);
        } else if (crutches > 0) {
            Crutches.applySpeed(player, crutches);
        }
    }

    /**
     * With crutches for hurt legs, or while crawling on sound arms, the
     * library's leg-use handling is skipped.
     */
    @Inject(method = "onLegUse", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void t68$crutches(CallbackInfo ci) {
        Player p = this.t68$player;
        if (p == null) return;
        Predicate<String> broken = n ->
                getLimbFracture(Limb.valueOf(n)) > 0 || getLimbDislocated(Limb.valueOf(n)) > 0;
        // Uses the same broken-limb rule as applyPenalties, so both hooks agree on when crutches
        // apply.
        if (Crutches.legsHurt(broken) && Crutches.count(p, broken) > 0) ci.cancel();
        else if (Crawl.crawling(p) && Crawl.armsSound(broken)) ci.cancel();
    }
}
