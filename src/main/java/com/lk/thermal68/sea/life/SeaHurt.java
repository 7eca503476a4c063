/*
 * Applies injuries from sea creatures to a player: bites, jellyfish stings, foot punctures and
 * stonefish venom, plus a bleeding check. Each injury first asks pp() whether the prototype_pain
 * mod is loaded. When it is, the code finds a limb object by name through limb() and changes
 * per-limb values with PainData reads and writes, mostly through add(). When the mod is absent,
 * vanilla effects or damage are used instead. Limb names are a side prefix plus a body part, such
 * as LEFT_LEG, and must match a limb's toString(), or that limb's PainData changes are skipped.
 */
package com.lk.thermal68.sea.life;

import com.lk.nights68.InjuryTypes;
import com.lk.thermal68.injury.CardiacArrest;
import com.lk.thermal68.medical.PainData;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/** Injuries from sea life. With Prototype Pain installed, limb skin, muscle, pain, shock, bleed rate and amputation are set
 *  through PainData; without it, vanilla effects and damage are used instead. */
public final class SeaHurt {

    private SeaHurt() {}

    static void register() {}

    /**
     * Not cached, so the mod list is checked again on every call.
     */
    static boolean pp() { return ModList.get().isLoaded("prototype_pain"); }

    /**
     * Searches PainData.limbs() in order for a toString() equal to name. Returns null when nothing
     * matches or when limbs() returns null, and callers treat null as a reason to skip the
     * per-limb changes.
     */
    private static Object limb(String name) {
        Object[] all = PainData.limbs();
        if (all != null) {
            for (Object l : all) if (l.toString().equals(name)) return l;
        }
        return null;
    }

    /**
     * Reads one limb value through the getter named rd, with -1 as the fallback, and writes
     * through the setter named wr. A negative reading writes nothing. Otherwise the sum is clamped
     * to lo..hi; for example, skin 30 with delta -40 on 0..100 writes 0.
     */
    private static void add(Player p, String rd, String wr, Object limb, float delta, float lo, float hi) {
        float v = PainData.getLimb(p, rd, limb, -1f);
        if (v < 0) return;
        PainData.setLimb(p, wr, limb, Math.max(lo, Math.min(hi, v + delta)));
    }

    /** Bite limb for shark-likes: mostly limbs, occasionally torso. */
    static String biteLimb(Player p, boolean shallowOnly) {
        // r picks the body part through the cumulative bands below, and the side is chosen
        // separately from a random boolean.
        float r = p.m_217043_().m_188501_();
        String side = p.m_217043_().m_188499_() ? "LEFT" : "RIGHT";
        // Shallow bites reach only the hand (r below 0.6, so 60%) or the arm.
        if (shallowOnly) return r < 0.6f ? (side + "_HAND") : (side + "_ARM");
        // Out of water the split is leg 40%, arm 30% and chest 30%; for example, r = 0.65 gives
        // the arm.
        if (!p.m_6069_() && !p.m_20069_()) {
            return r < 0.4f ? (side + "_LEG") : r < 0.7f ? (side + "_ARM") : "CHEST";
        }
        // In water, bites lean towards legs and feet.
        return r < 0.35f ? side + "_LEG" : r < 0.55f ? side + "_FOOT" : r < 0.75f ? side + "_ARM"
                : r < 0.85f ? side + "_HAND" : "CHEST";
    }

    /**
     * Turns a limb name into chat text, so LEFT_FOOT becomes "left foot". Locale.ROOT keeps the
     * lowercasing independent of the server locale.
     */
    static String nice(String limb) { return limb.toLowerCase(Locale.ROOT).replace('_', ' '); }

    /** A bite: gash for skin+muscle, instant pain, a bleed rate, sometimes amputation. */
    public static void bite(ServerPlayer p, String who, String limbName,
                            float pain, float bleed, float amputateChance) {
        // Without the mod, a bite only adds a 60-tick effect at amplifier 1, with no message.
        if (!pp()) { p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1)); return; }
        Object limb = limb(limbName);
        // An unknown limb name ends the bite silently.
        if (limb == null) return;
        // Skin loses 0.8 and muscle 0.6 of the pain value; for example, pain 50 takes 40 skin and
        // 30 muscle and adds 50 pain, each clamped to 0..100.
        add(p, "getLimbSkinHealth", "setLimbSkinHealth", limb, -pain * 0.8f, 0, 100);
        add(p, "getLimbMuscleHealth", "setLimbMuscleHealth", limb, -pain * 0.6f, 0, 100);
        add(p, "getLimbPain", "setLimbPain", limb, pain, 0, 100);
        // The bleed rate is raised to bleed but never lowered, so repeated bites keep the highest
        // rate instead of adding up.
        float b = PainData.getLimb(p, "getLimbBleedRate", limb, 0f);
        if (b < bleed) PainData.setLimb(p, "setLimbBleedRate", limb, bleed);
        // Chest and head are never removed, an amputateChance of 0 disables removal, and otherwise
        // a random float below the chance removes the limb.
        boolean gone = amputateChance > 0 && !limbName.equals("CHEST") && !limbName.equals("HEAD")
                && p.m_217043_().m_188501_() < amputateChance;
        if (gone) amputate(p, limb);
        p.m_5661_(Component.m_237113_(gone
                ? "The " + who + " tears off your " + nice(limbName) + "!"
                : "The " + who + " bites your " + nice(limbName) + "!").m_130940_(ChatFormatting.RED), true);
    }

    /**
     * Calls setlimbAmputated by reflection on the object PainData.with supplies, matching the
     * parameter to the limb's runtime class. Any throwable is swallowed inside the lambda, so the
     * bleed floor below still applies.
     */
    private static void amputate(ServerPlayer p, Object limb) {
        PainData.with(p, d -> {
            try { d.getClass().getMethod("setlimbAmputated", limb.getClass(), boolean.class).invoke(d, limb, true); }
            catch (Throwable ignored) {}
        });
        // An amputated limb bleeds at a rate of at least 0.0025, even if the bite set a lower one.
        float b = PainData.getLimb(p, "getLimbBleedRate", limb, 0f);
        if (b < 0.0025f) PainData.setLimb(p, "setLimbBleedRate", limb, 0.0025f);
    }

    /** Jellyfish sting on a random limb. */
    public static void sting(ServerPlayer p, SeaLife.Role kind) {
        // Chooses arm, leg, chest or hand, one in four each, from a random int in 0..3.
        String side = p.m_217043_().m_188499_() ? "LEFT" : "RIGHT";
        String limb = switch (p.m_217043_().m_188503_(4)) {
            case 0 -> side + "_ARM";
            case 1 -> side + "_LEG";
            case 2 -> "CHEST";
            default -> side + "_HAND";
        };
        // Base pain is 75 for a box jelly, 50 for a man o' war, and 4 for any other role.
        float pain = kind == SeaLife.Role.BOX_JELLY ? 75 : kind == SeaLife.Role.MAN_O_WAR ? 50 : 4;
        if (pp()) {
            Object l = limb(limb);
            // Skin loses a fifth of the pain except for moon jellies; for example, a box jelly
            // costs 15 skin.
            if (l != null) { add(p, "getLimbPain", "setLimbPain", l, pain, 0, 100);
                if (kind != SeaLife.Role.MOON_JELLY) add(p, "getLimbSkinHealth", "setLimbSkinHealth", l, -pain * 0.2f, 0, 100); }
        }
        // Moon jellies get only the pain change: no effects, message or fallback damage.
        if (kind == SeaLife.Role.MOON_JELLY) return; // it's basically nothing
        if (kind == SeaLife.Role.BOX_JELLY) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 2));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 1));
            // The 20% heart-stop roll happens only when that injury type is enabled. A throwable
            // from CardiacArrest.stop is swallowed, so the message and the fallback damage still
            // follow.
            if (InjuryTypes.on("cardiac_arrest") && p.m_217043_().m_188501_() < 0.2f) {
                try { CardiacArrest.stop(p, "A box jellyfish's sting stopped your heart."); } catch (Throwable ignored) {}
            }
            p.m_5661_(Component.m_237113_("A box jellyfish! Burning lines across your "
                    + nice(limb) + ", and your chest goes tight.").m_130940_(ChatFormatting.DARK_RED), true);
        } else {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 0));
            p.m_5661_(Component.m_237113_("Tentacles wrap your " + nice(limb)
                    + ": it's like being whipped with fire.").m_130940_(ChatFormatting.RED), true);
        }
        // Fallback damage happens only without the mod and comes on top of the effects: 6 for a
        // box jelly and 3 for other non-moon roles.
        if (!pp()) p.m_6469_(p.m_269291_().m_269425_(), kind == SeaLife.Role.BOX_JELLY ? 6f : 3f);
    }

    /** Stingray barb / urchin spine in the foot. */
    public static void foot(ServerPlayer p, String kind) {
        // Only "barb" gets the higher values; any other kind string is handled as a spine.
        String foot = (p.m_217043_().m_188499_() ? "LEFT" : "RIGHT") + "_FOOT";
        // Skin loss is 0.3 of the pain, so 16.5 for a barb and 7.5 otherwise.
        float pain = kind.equals("barb") ? 55 : 25;
        if (pp()) {
            Object l = limb(foot);
            if (l != null) { add(p, "getLimbPain", "setLimbPain", l, pain, 0, 100);
                add(p, "getLimbSkinHealth", "setLimbSkinHealth", l, -pain * 0.3f, 0, 100);
                float b = PainData.getLimb(p, "getLimbBleedRate", l, 0f);
                // Only barbs start bleeding, with a floor of 0.00015, which is above the 0.00001
                // threshold used in bleeding().
                if (kind.equals("barb") && b < 0.00015f) PainData.setLimb(p, "setLimbBleedRate", l, 0.00015f); }
        } else p.m_6469_(p.m_269291_().m_269325_(), kind.equals("barb") ? 5f : 2f);
        // The barb effect is applied whether or not the mod is present.
        if (kind.equals("barb")) p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 0));
    }

    /** Stonefish spine: maximum pain on a foot plus shock. */
    public static void venom(ServerPlayer p) {
        String foot = (p.m_217043_().m_188499_() ? "LEFT" : "RIGHT") + "_FOOT";
        if (pp()) {
            Object l = limb(foot);
            // Pain is set straight to 100 instead of added.
            if (l != null) PainData.setLimb(p, "setLimbPain", l, 100f);
            // Shock rises by 30, capped at 100, and this happens even when the foot limb is not
            // found.
            PainData.set(p, "setShock", Math.min(100f, PainData.get(p, "getShock", 0f) + 30f));
        } else p.m_6469_(p.m_269291_().m_269425_(), 8f);
        // These effects and the message apply in both branches.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 300, 1));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 1));
        p.m_5661_(Component.m_237113_("You step on a stonefish: venom floods your "
                + nice(foot) + ". The pain is unbearable.").m_130940_(ChatFormatting.DARK_RED), true);
    }

    /** Whether the player is bleeding; without Prototype Pain, being below half health counts. */
    public static boolean bleeding(Player p) {
        // Without the mod, health under half the maximum counts as bleeding; for example, 9 of 20
        // counts and 10 does not.
        if (!pp()) return p.m_21223_() < p.m_21233_() * 0.5f;
        Object[] ls = PainData.limbs();
        if (ls == null) return false;
        // Any limb with a bleed rate above 0.00001 counts as bleeding; a null limb list counts as
        // not bleeding.
        for (Object l : ls) if (PainData.getLimb(p, "getLimbBleedRate", l, 0f) > 0.00001f) return true;
        return false;
    }
}
