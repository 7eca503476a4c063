/*
 * Applies a gun hit to another mod's per-player health object by reflection. handle fetches the
 * player's pending hit from GunHits. apply turns that hit into reflective calls scaled by the
 * armor-mitigated damage, with factors chosen by gun class, plus a destruction step that runs once
 * per bullet or per shotgun limb. ppLimb maps limbs to the other mod's enum by name, and call
 * resolves and caches methods. Any failure disables the bridge for the rest of the run.
 */
package com.lk.infected68.compat;

import com.lk.infected68.Infected68;
import com.lk.infected68.InfectedConfig;
import com.lk.infected68.guns.GunHits;
import com.lk.infected68.guns.Guns;
import com.lk.infected68.limbs.Limb;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.world.entity.player.Player;

/** Lazy bridge to Prototype Pain via reflection. */
public final class PainCompat {

    /**
     * The key is only the name and the argument count, so the first class that resolves a key
     * supplies the Method reused for every later target.
     */
    private static final Map<String, Method> METHODS = new HashMap<>();
    private static final Random R = new Random();
    private static Class<? extends Enum> limbEnum;
    /**
     * Once set it is never cleared, so after one failure every handle call returns false.
     */
    private static boolean failed;

    private PainCompat() {}

    /** @return true if the gun hit was applied to Prototype Pain's health here. */
    public static boolean handle(Object health, float damage, Player player) {
        if (failed || player.m_9236_().f_46443_) return false;
        GunHits.PainHit hit = GunHits.painHit(player);
        if (hit == null || hit.info == null) return false;
        try {
            apply(health, hit, damage, player);
            return true;
        } catch (Throwable t) {
            failed = true;
            Infected68.LOGGER.warn("[infected68] Prototype Pain's health methods have changed; "
                    + "leaving gun hits to Prototype Pain ({})", t.toString());
            return false;
        }
    }

    private static void apply(Object h, GunHits.PainHit hit, float damage, Player player) throws Exception {
        Object limb = ppLimb(h, hit);
        Guns.GunClass cls = hit.info.cls();
        boolean shotgun = cls == Guns.GunClass.SHOTGUN;
        // A shotgun hit counts as destructive only when every pellet lands, e.g. 8 of 8; the
        // Math.max stops a pellet count of 0 from making any shotgun hit destructive.
        boolean destroyed = cls == Guns.GunClass.DESTRUCTIVE
                || (shotgun && hit.pellets >= Math.max(1, hit.info.pellets()));

        // Raises adrenaline to twice the damage but never lowers it: damage 6 over a current 4
        // gives 12, while a current 15 stays 15.
        call(h, "setAdrenaline", Math.max(f(call(h, "getAdrenaline")), damage * 2f));

        // Every later effect scales from mit, the damage after the limb's armor, not from the raw
        // damage.
        float mit = f(call(h, "applyLocationalArmor", limb, damage, player, false, true, false, false));
        try { call(h, "applyConcussion", limb, mit); } catch (Exception ignored) {}

        float muscle, blood, fracture, shrap;
        switch (cls) {
            case LIGHT -> { muscle = 0.5f + R.nextFloat() * 0.5f; blood = 1.0f; fracture = 0.15f; shrap = 0.5f; }
            case HEAVY -> { muscle = 0.8f + R.nextFloat() * 0.5f; blood = 1.25f; fracture = 0.55f; shrap = 0.2f; }
            case SHOTGUN -> { muscle = 0.5f + R.nextFloat() * 0.5f; blood = 0.9f; fracture = 0.1f; shrap = 0.35f; }
            default -> { muscle = 1.2f; blood = 1.5f; fracture = 1f; shrap = 0f; }
        }
        call(h, "applyMuscleDamage", limb, mit * muscle, player);
        call(h, "applyPain", limb, f(call(h, "painFromDamage", mit)));
        call(h, "applySkinDamage", limb, mit * (0.5f + R.nextFloat() * 0.5f));
        call(h, "applyBleedDamage", limb, mit * blood, player);
        if (R.nextFloat() < shrap) {
            call(h, "setLimbShrapnell", limb, i(call(h, "hasLimbShrapnell", limb)) + 1);
        }
        if (R.nextFloat() < fracture) {
            // Fracture becomes 30 plus 7 per point of mit, never below the current value and
            // capped at 100: mit 5 gives 65, and mit 10 or more gives 100.
            call(h, "setLimbFracture", limb, Math.min(100f,
                    Math.max(f(call(h, "getLimbFracture", limb)), 30f + (mit / 10f) * 70f)));
        }
        call(h, "hurtArmor", limb, player, mit);
        if (cls == Guns.GunClass.HEAVY) call(h, "handleAmputation", limb, mit, 30f, player);

        // Shotgun hits are keyed per limb rather than per bullet, so all pellets on one limb share
        // one destruction: ordinal 2 gives -102.
        int bulletKey = shotgun ? -100 - hit.limb.ordinal() : hit.bulletId;
        // add returning false means this key was already destroyed, so the destruction step runs
        // once per key.
        if (!destroyed || !hit.destroyed.add(bulletKey)) return;
        float hp = Math.max(mit, 30f);
        if (hit.limb == Limb.HEAD) {
            if (InfectedConfig.b(InfectedConfig.HEADSHOTS_KILL_PLAYERS, false)) {
                GunHits.killLater(player, hit.source);
                GunHits.playerGore(player, Limb.HEAD, true);
            }
            return;
        }
        if (hit.limb == Limb.BODY) {
            call(h, "applyBleedDamage", limb, hp * 0.5f, player);
            GunHits.playerGore(player, Limb.BODY, false);
        } else {
            call(h, "applyMuscleDamage", limb, 100f, player);
            call(h, "applySkinDamage", limb, 100f);
            call(h, "setLimbFracture", limb, 100f);
            call(h, "applyBleedDamage", limb, hp * 0.6f, player);
            boolean sev = Boolean.TRUE.equals(call(h, "handleAmputation", limb, 1000f, 40f, player));
            GunHits.playerGore(player, hit.limb, sev);
        }
    }

    /**
     * Enum.valueOf throws for a name the other mod's enum lacks, and handle turns that into a
     * disabled bridge.
     */
    private static Object ppLimb(Object h, GunHits.PainHit hit) throws Exception {
        if (limbEnum == null) {
            limbEnum = (Class<? extends Enum>) Class
                    .forName("net.adinvas.prototype_pain.limbs.Limb", true, h.getClass().getClassLoader());
        }
        String name = switch (hit.limb) {
            case HEAD -> "HEAD";
            case BODY -> "CHEST";
            case RIGHT_ARM -> hit.hand ? "RIGHT_HAND" : "RIGHT_ARM";
            case LEFT_ARM -> hit.hand ? "LEFT_HAND" : "LEFT_ARM";
            case RIGHT_LEG -> hit.foot ? "RIGHT_FOOT" : "RIGHT_LEG";
            case LEFT_LEG -> hit.foot ? "LEFT_FOOT" : "LEFT_LEG";
        };
        return Enum.valueOf(limbEnum, name);
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        String key = name + "/" + args.length;
        Method m = METHODS.get(key);
        if (m == null) {
            Class<?> c = target.getClass();
            // Searches the target class and then its superclasses, taking the first declared
            // method with a matching name and argument count, whatever its parameter types.
            while (c != null && m == null) {
                for (Method cand : c.getDeclaredMethods()) {
                    if (cand.getName().equals(name) && cand.getParameterCount() == args.length) {
                        m = cand;
                        break;
                    }
                }
                c = c.getSuperclass();
            }
            if (m == null) throw new NoSuchMethodException(name);
            m.setAccessible(true);
            METHODS.put(key, m);
        }
        return m.invoke(target, args);
    }

    private static float f(Object o) { return o instanceof Number n ? n.floatValue() : 0f; }
    private static int i(Object o) { return o instanceof Number n ? n.intValue() : 0; }
}
