/*
 * Filters transport pack definitions as they are registered, reading their public fields by
 * reflection. A definition with a handheld gun that is not a tool is dropped from registration.
 * One that still can be placed on the ground loses that ability if it is a non-tool gun or has a
 * part slot accepting a non-tool gun type. A missing field reads as null, and any failure is
 * swallowed so registration goes on unchanged.
 */
package com.lk.infected68.mixin;

import java.util.List;
import java.util.Locale;

import minecrafttransportsimulator.jsondefs.AJSONBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "minecrafttransportsimulator.packloading.PackParser", remap = false)
public abstract class MtsNoHandheldWeaponsMixin {

    /**
     * Substrings matched against the lowercased name; a match makes the item count as a tool
     * rather than a weapon.
     */
    private static final String[] TOOLS = {"spray", "paint", "extinguisher", "flare", "confetti",
            "water", "hose", "torch", "camera", "observer", "spotlight"};

    @Inject(method = "registerItem", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void infected68$noHandheldWeapons(AJSONBase def, CallbackInfo ci) {
        if (def == null) return;
        try {
            Object gun = field(def, "gun");
            // A gun block alone is not enough: a name such as "FlareGun" lowercases to "flaregun",
            // contains "flare", and is exempt.
            boolean weapon = gun != null && !tool(def.systemName);
            if (weapon && Boolean.TRUE.equals(field(gun, "handHeld"))) {
                // Cancelling skips registration entirely, so a handheld weapon never becomes an
                // item.
                ci.cancel();
                return;
            }
            Object generic = field(def, "generic");
            // Items that are not ground-placeable need no change, so the slot scan below is
            // skipped for them.
            if (generic == null || !Boolean.TRUE.equals(field(generic, "canBePlacedOnGround"))) return;
            // Mutates the definition's generic object in place before registration continues, so
            // the item is registered as not placeable.
            if (weapon || mountsGuns(def)) generic.getClass().getField("canBePlacedOnGround").setBoolean(generic, false);
        } catch (Throwable ignored) {
        }
    }

    /** true when a declared part slot accepts a gun type that is not a tool. */
    private static boolean mountsGuns(Object def) throws ReflectiveOperationException {
        Object parts = field(def, "parts");
        // A missing or non-List parts value means no slots, hence no mounted guns.
        if (!(parts instanceof List<?> slots)) return false;
        for (Object slot : slots) {
            // Null slots and slots without a List of types are skipped rather than failing the
            // scan.
            Object types = slot == null ? null : field(slot, "types");
            if (!(types instanceof List<?> list)) continue;
            for (Object type : list) {
                String name = String.valueOf(type).toLowerCase(Locale.ROOT);
                // For example "gun_turret" starts with "gun" and matches no tool word, so it
                // counts; "gun_spotlight" contains "spotlight" and does not.
                if (name.startsWith("gun") && !tool(name)) return true;
            }
        }
        return false;
    }

    /**
     * getField sees only public fields, including inherited ones.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        try {
            return owner.getClass().getField(name).get(owner);
        } catch (NoSuchFieldException e) {
            // Only an absent field becomes null; other reflective errors propagate to the caller's
            // catch.
            return null;
        }
    }

    private static boolean tool(String systemName) {
        // String.valueOf turns a null name into "null", which matches no tool word, so a nameless
        // gun counts as a weapon.
        String name = String.valueOf(systemName).toLowerCase(Locale.ROOT);
        for (String tool : TOOLS) {
            if (name.contains(tool)) return true;
        }
        return false;
    }
}
