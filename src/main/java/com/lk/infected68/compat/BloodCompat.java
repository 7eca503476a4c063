package com.lk.infected68.compat;

import com.lk.infected68.Infected68;
import com.lk.infected68.InfectedEntities;
import com.lk.infected68.entity.CrawlerZombie;
import com.lk.infected68.limbs.HitZones;
import com.lk.infected68.limbs.Limb;
import com.lk.infected68.limbs.LimbEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Bridge to Better Blood Overlay (modid betterbloodoverlay_1_20_1): our hit detection decides
 * which limb and surface was struck, and its wound methods, reached by reflection, draw the
 * wound there. When the mod is absent nothing here resolves. Everything is best-effort:
 * failed reflection costs a wound, never the hit.
 */
public final class BloodCompat {
    private BloodCompat() {}
    private static final String PKG = "tailorworks.betterbloodoverlay_1_20_1.";

    /** our infected entity types */
    private static List<RegistryObject<? extends EntityType<?>>> zombies() {
        // A fresh list is built on each call. Callers skip entries that aren't present.
        return List.of(InfectedEntities.RUNNER, InfectedEntities.SPITTER, InfectedEntities.CRAWLER);
    }

    /** whether the type is one of our infected */
    public static boolean zombieLike(EntityType<?> type) {
        if (type == null) return false;
        for (RegistryObject<? extends EntityType<?>> r : zombies())
            if (r.isPresent() && r.get() == type) return true;
        return false;
    }

    public static List<EntityType<?>> zombieTypes() {
        List<EntityType<?>> out = new ArrayList<>();
        for (RegistryObject<? extends EntityType<?>> r : zombies())
            if (r.isPresent()) out.add(r.get());
        return out;
    }

    // -- reflection surface (looked up once on first use; wound7 == null = unavailable) --

    private static boolean tried;
    private static Class<?> limbs;
    private static Class<?> categories;
    private static Class<?> shapes;
    private static java.lang.reflect.Method wound7;      // explicit face/u/v
    private static java.lang.reflect.Method wound8;      // + shape
    private static java.lang.reflect.Method supports;    // MobWoundProfiles.supports(EntityType)
    private static java.lang.reflect.Method mobWounds;   // BloodConfig.mobWounds() - mod master switch

    private static boolean ready() {
        // The lookup runs once. tried is set before it, so a failed lookup isn't retried on every
        // hit.
        if (tried) return wound7 != null;
        tried = true;
        if (!ModList.get().isLoaded("betterbloodoverlay_1_20_1")) return false;
        try {
            Class<?> hz = Class.forName(PKG + "BloodHitHandler");
            limbs = Class.forName(PKG + "Limb");
            categories = Class.forName(PKG + "DamageCategory");
            shapes = Class.forName(PKG + "WoundShape");
            // both createWound overloads are looked up as declared methods and made accessible
            java.lang.reflect.Method w8 = hz.getDeclaredMethod("createWound", LivingEntity.class,
                    limbs, int.class, float.class, float.class, categories, float.class, shapes);
            w8.setAccessible(true);
            java.lang.reflect.Method w7 = hz.getDeclaredMethod("createWound", LivingEntity.class,
                    limbs, int.class, float.class, float.class, categories, float.class);
            w7.setAccessible(true);
            Class<?> profiles = Class.forName(PKG + "MobWoundProfiles");
            supports = profiles.getMethod("supports", EntityType.class);
            // optional: the mod's "mob wounds" switch; without it mob wounds are always on
            try {
                // A missing switch leaves mobWounds null and does not abort the rest of the
                // lookup.
                java.lang.reflect.Method mw = Class.forName(PKG + "BloodConfig").getDeclaredMethod("mobWounds");
                mw.setAccessible(true); mobWounds = mw;
            } catch (Throwable ignored) { mobWounds = null; }
            wound8 = w8;
            // wound7 is assigned last, only after every required lookup succeeded. A non-null
            // wound7 therefore also means wound8 and supports are set.
            wound7 = w7;
        } catch (Throwable t) {
            Infected68.LOGGER.info("[infected68] Better Blood Overlay's wound methods weren't found ({}); its wounds stay as they are",
                    String.valueOf(t));
        }
        return wound7 != null;
    }

    private static Object bbo(Class<?> e, String name) {
        // An unknown constant name throws. Every caller catches it, so the failure costs only that
        // wound.
        return java.lang.Enum.valueOf((Class) e, name);
    }

    // our Limb -> BBO's (torso is BODY on our side)
    private static String name(Limb l) {
        return l == Limb.BODY ? "TORSO" : l.name();
    }

    /** limb bits that hit detection must skip: missing limbs, plus the legs of crawlers */
    private static int skip(LivingEntity e) {
        // Ineligible victims skip nothing, which is mask 0.
        if (!LimbEvents.eligible(e)) return 0;
        int m = LimbEvents.missing(e);
        // Crawler legs are always skipped, even when they aren't missing.
        if (e instanceof CrawlerZombie) m |= LimbEvents.LEGS;
        return m;
    }

    /** whether the victim lies prone, for hit detection */
    private static boolean prone(LivingEntity e) {
        return LimbEvents.eligible(e) && LimbEvents.prone(e);
    }

    /**
     * Per-victim memo of the last resolved surface: game tick, origin entity id and surface.
     * The same hit asked about twice within a tick resolves once.
     */
    @Nullable
    private static final java.util.Map<Integer, Object[]> MEMO = new java.util.HashMap<>();

    @Nullable
    public static HitZones.Surface zone(LivingEntity victim, Entity origin) {
        long tick = victim.m_9236_().m_46467_();
        Object[] m = MEMO.get(victim.m_19879_());
        // A hit with the same victim, the same tick and the same origin returns the cached result,
        // including a cached null.
        if (m != null && (long) m[0] == tick && (int) m[1] == origin.m_19879_()) return (HitZones.Surface) m[2];
        HitZones.Surface sf = HitZones.surfaceFrom(victim, origin, prone(victim), skip(victim));
        // Past 512 entries the whole map is dropped rather than evicted one by one. Losing an
        // entry only costs a recomputation.
        if (MEMO.size() > 512) MEMO.clear();  // keeps the map bounded
        MEMO.put(victim.m_19879_(), new Object[] {tick, origin.m_19879_(), sf});
        return sf;
    }

    /** fixes the surface for this victim, origin and tick so later lookups return it */
    public static void pin(LivingEntity victim, Entity origin, HitZones.Surface sf) {
        // This overwrites whatever zone() cached, so a forced surface wins for the rest of that
        // tick.
        MEMO.put(victim.m_19879_(), new Object[] {victim.m_9236_().m_46467_(), origin.m_19879_(), sf});
    }

    public static Object limbFor(@Nullable Entity origin, LivingEntity victim) {
        // Without an origin, or when the bridge isn't ready, nothing is looked up and the result
        // is null.
        if (origin == null || victim.m_9236_().f_46443_ || !ready()) return null;
        try {
            HitZones.Surface sf = zone(victim, origin);
            return sf == null ? null : bbo(limbs, name(sf.limb()));
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * A bullet wound on the surface it struck, scaled by damage relative to max health.
     * A headshot always lands on the head. Returns true when the wound was created.
     */
    public static boolean bulletWound(LivingEntity victim, @Nullable Entity bullet,
            boolean headshot, float damage) {
        if (bullet == null || victim.m_9236_().f_46443_ || !ready()) return false;
        try {
            boolean prone = prone(victim);
            HitZones.Surface sf;
            if (headshot) {
                // skip every limb but the head
                sf = HitZones.surfaceFrom(victim, bullet, prone,
                        0x3f & ~Limb.HEAD.bit());
                if (sf == null) {
                    HitZones.Surface any = HitZones.surfaceFrom(victim, bullet, prone, 0);
                    // When the head isn't reachable from the shot, the face of any other struck
                    // surface is used, or face 0 if none. The wound goes at a fixed point of 0.5,
                    // 0.55.
                    sf = new HitZones.Surface(Limb.HEAD, any == null ? 0 : any.face(), 0.5f, 0.55f);
                }
                // Pinning makes later zone() lookups in this tick return the head too.
                pin(victim, bullet, sf);
            } else {
                sf = zone(victim, bullet);
            }
            if (sf == null) return false;
            // The divisor is at least 1. For example, 10 damage against 20 max health gives frac
            // 0.5.
            float frac = Math.min(1f, damage / Math.max(1f, victim.m_21233_()));
            // frac 0.5 gives 1.25 + 0.4, capped at 1, then scaled by 1.15 and capped at 1 again,
            // so 1. frac 0.1 gives 0.13 × 1.15 ≈ 0.15. Zero damage still gives 0.04 × 1.15 =
            // 0.046.
            float severity = Math.min(1f, Math.max(0.04f, Math.min(1f, frac * frac * 5f + frac * 0.8f)) * 1.15f);
            // the mod's mob wound switch, and its support for this entity type
            if (mobWounds != null && !Boolean.TRUE.equals(mobWounds.invoke(null))) return false;
            if (!Boolean.TRUE.equals(supports.invoke(null, victim.m_6095_()))) return false;
            wound7.invoke(null, victim, bbo(limbs, name(sf.limb())), sf.face(), sf.u(), sf.v(),
                    bbo(categories, "BULLET"), severity);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** broken limbs get bruises; lost limbs bleed at the stump on the torso */
    public static void injuries(LivingEntity mob, java.util.List<Limb> broke, java.util.List<Limb> lost) {
        // With nothing to draw, this returns before any reflection is set up.
        if ((broke.isEmpty() && lost.isEmpty()) || !ready()) return;
        try {
            // the mod's mob wound switch, and its support for this entity type
            if (mobWounds != null && !Boolean.TRUE.equals(mobWounds.invoke(null))) return;
            if (!Boolean.TRUE.equals(supports.invoke(null, mob.m_6095_()))) return;
            for (Limb l : broke) {
                wound(mob, l, 0, 0.5f, 0.5f, "BRUISE", 0.7f, null);
                // The second bruise goes on face 2 or face 3, chosen by the sign of side().
                wound(mob, l, l.side() > 0 ? 2 : 3, 0.5f, 0.45f, "BRUISE", 0.55f, null);
            }
            // BODY and any other limb fall to the default branch and draw nothing.
            for (Limb l : lost) switch (l) {
                case HEAD -> {  // top of the torso
                    wound(mob, Limb.BODY, 0, 0.5f, 0.06f, "BLOOD", 1.0f, "CHOP");
                    wound(mob, Limb.BODY, 1, 0.5f, 0.06f, "BLOOD", 1.0f, "CHOP");
                }
                case LEFT_ARM -> {
                    wound(mob, Limb.BODY, 3, 0.5f, 0.1f, "BLOOD", 1.0f, "CHOP");
                    wound(mob, Limb.BODY, 0, 0.9f, 0.1f, "BLOOD", 0.8f, "CHOP");
                }
                case RIGHT_ARM -> {
                    wound(mob, Limb.BODY, 2, 0.5f, 0.1f, "BLOOD", 1.0f, "CHOP");
                    wound(mob, Limb.BODY, 0, 0.1f, 0.1f, "BLOOD", 0.8f, "CHOP");
                }
                // legs bleed at the bottom of the torso
                case LEFT_LEG -> {
                    // For each leg, the faces 0 and 1 take mirrored u values, 0.75 against 0.25.
                    wound(mob, Limb.BODY, 0, 0.75f, 0.92f, "BLOOD", 1.0f, "CHOP");
                    wound(mob, Limb.BODY, 1, 0.25f, 0.92f, "BLOOD", 0.8f, "CHOP");
                }
                case RIGHT_LEG -> {
                    wound(mob, Limb.BODY, 0, 0.25f, 0.92f, "BLOOD", 1.0f, "CHOP");
                    wound(mob, Limb.BODY, 1, 0.75f, 0.92f, "BLOOD", 0.8f, "CHOP");
                }
                default -> { }
            }
        } catch (Throwable t) {
            // best-effort
        }
    }

    /**
     * An exit wound on the head face opposite the entry face, at a slightly random point,
     * with a smaller second wound just beside it.
     */
    public static void exitWound(LivingEntity mob, int entryFace) {
        if (!ready()) return;
        try {
            if (mobWounds != null && !Boolean.TRUE.equals(mobWounds.invoke(null))) return;
            if (!Boolean.TRUE.equals(supports.invoke(null, mob.m_6095_()))) return;
            // Any entry face outside 0–3 maps to face 2.
            int exit = entryFace == 0 ? 1 : entryFace == 1 ? 0
                    : entryFace == 2 ? 3 : 2; // opposite face
            // This gives u in 0.4–0.6 and v in 0.35–0.6.
            float u = 0.4f + mob.m_217043_().m_188501_() * 0.2f;
            float v = 0.35f + mob.m_217043_().m_188501_() * 0.25f;
            wound(mob, Limb.HEAD, exit, u, v, "BLOOD", 1.0f, "CHOP");
            // The smaller wound sits 0.08 and 0.12 further along, each clamped to 0.95.
            wound(mob, Limb.HEAD, exit, Math.min(0.95f, u + 0.08f), Math.min(0.95f, v + 0.12f), "BLOOD", 0.7f, null);
        } catch (Throwable t) { /* decoration */ }
    }

    private static void wound(LivingEntity mob, Limb l, int face, float u, float v,
            String category, float severity, @Nullable String shape) throws Exception {
        // A null shape uses the seven-argument overload. Reflection failures propagate to each
        // caller's catch.
        if (shape == null) wound7.invoke(null, mob, bbo(limbs, name(l)), face, u, v,
                bbo(categories, category), severity);
        else wound8.invoke(null, mob, bbo(limbs, name(l)), face, u, v,
                bbo(categories, category), severity, bbo(shapes, shape));
    }
}
