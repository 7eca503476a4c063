/*
 * Makes zombie-like entity types share the wound profile registered for EntityType.f_20501_. It
 * does this by rerouting the profile table's lookup, support check and list of supported types.
 * All three hooks read the shadowed PROFILES map directly, and each defers to the original
 * behaviour whenever BloodCompat does not class the type as zombie-like.
 */
package com.lk.infected68.mixin;

import com.lk.infected68.compat.BloodCompat;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "tailorworks.betterbloodoverlay_1_20_1.MobWoundProfiles", remap = false)
public abstract class BloodWoundProfilesMixin {

    /**
     * The target's own static profile table; this class only reads it.
     */
    @Shadow(remap = false)
    @Final
    private static Map<EntityType<?>, Object> PROFILES;

    @Inject(method = "get", at = @At("HEAD"), cancellable = true, remap = false)
    private static void infected68$get(EntityType<?> type, CallbackInfoReturnable<Object> cir) {
        if (BloodCompat.zombieLike(type)) {
            // Map.get yields null if no f_20501_ profile is registered, so zombie-like types then
            // get null rather than reaching the original lookup.
            cir.setReturnValue(PROFILES.get(EntityType.f_20501_));
        }
    }

    @Inject(method = "supports", at = @At("HEAD"), cancellable = true, remap = false)
    private static void infected68$supports(EntityType<?> type, CallbackInfoReturnable<Boolean> cir) {
        if (BloodCompat.zombieLike(type)) {
            // Support for a zombie-like type follows only from whether the shared f_20501_ profile
            // exists.
            cir.setReturnValue(PROFILES.containsKey(EntityType.f_20501_));
        }
    }

    @Inject(method = "supportedTypes", at = @At("RETURN"), cancellable = true, remap = false)
    private static void infected68$types(CallbackInfoReturnable<Set<EntityType<?>>> cir) {
        // Without the shared profile there is nothing to lend, so the original set is returned as
        // is.
        if (!PROFILES.containsKey(EntityType.f_20501_)) return;
        // The result is copied into a new HashSet, so the original set is never modified; types
        // already present collapse as duplicates when zombieTypes are added.
        Set<EntityType<?>> all = new HashSet<>((Collection<EntityType<?>>) cir.getReturnValue());
        all.addAll(BloodCompat.zombieTypes());
        cir.setReturnValue(all);
    }
}
