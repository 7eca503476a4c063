package com.lk.infected68.guns;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lk.deeparms68.Archery;
import com.lk.infected68.Infected68;
import com.lk.infected68.InfectedConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Gun knowledge: {@code id → class + pellets + durability in shots}.
 *
 * <p>The id is the TACZ gun resource id stored in the weapon's {@code GunId} tag. The sources are:
 * <ol>
 *   <li>the shipped {@code gun_classes.json};</li>
 *   <li>TACZ's own gun index, for guns the bundled table does not know;</li>
 *   <li>a user override from the config, which replaces the class and pellets of either.</li>
 * </ol>
 */
public final class Guns {
    /** Fallback durability in shots, used when no source gives one. */
    public static final int DEFAULT_SHOTS = 1300;

    /** What kind of gun a weapon is. */
    public enum GunClass {
        NONE, LIGHT, HEAVY, DESTRUCTIVE, SHOTGUN, EXPLOSIVE;

        @Nullable
        public static GunClass parse(String raw) {
            try {
                // Unknown names and a null raw both throw a RuntimeException from valueOf or trim,
                // so any unparseable value gives null. Locale.ROOT keeps the case change
                // independent of the system locale.
                return GunClass.valueOf(raw.trim().toUpperCase(Locale.ROOT));
            } catch (RuntimeException e) {
                return null;
            }
        }

        public String key() {
            // The lowercase form of the name, which parse accepts back.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** A gun's class, for shotguns how many pellets must hit, and its durability in shots. */
    public record Info(GunClass cls, int pellets, int shots) {
        /**
         * The answer for a weapon that is not a gun. It has no pellets and the default durability.
         */
        public static final Info NONE = new Info(GunClass.NONE, 0, DEFAULT_SHOTS);
    }

    /** The bundled gun table, loaded lazily from {@code /infected68/gun_classes.json}. */
    @Nullable
    private static Map<String, Info> table;
    /** The table's caliber map, kept so a TACZ-discovered gun classifies without re-reading the file. */
    private static Map<String, GunClass> calibers;
    /** Cached TACZ-discovered entries. */
    private static final Map<String, Info> FROM_TACZ = new ConcurrentHashMap<>();
    /** Gun id → ammo item the weapon uses, discovered from TACZ. */
    private static final Map<String, String> AMMO = new ConcurrentHashMap<>();
    /** The user overrides, re-parsed only when the option value itself changes. */
    private static volatile List<? extends String> overridesSource;
    /**
     * Empty until the first successful read of the option.
     */
    private static volatile Map<String, Info> overrides = Map.of();
    /** {@code null} until the first TACZ lookup. */
    @Nullable
    private static Boolean tacz;

    private Guns() {
    }

    /**
     * This runs once. table is assigned last and even after a failure, so a broken or missing
     * resource leaves whatever was parsed so far and is never read again.
     */
    private static synchronized void load() {
        if (table != null) return;
        Map<String, Info> guns = new HashMap<>();
        Map<String, GunClass> calibers = new HashMap<>();
        try (InputStream in = Guns.class.getResourceAsStream("/infected68/gun_classes.json")) {
            if (in != null) {
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // A missing "calibers" or "guns" object throws. The catch then keeps only the
                // entries read before that point.
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("calibers").entrySet()) {
                    GunClass c = GunClass.parse(e.getValue().getAsString());
                    if (c != null) calibers.put(e.getKey(), c);
                }
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("guns").entrySet()) {
                    JsonObject o = e.getValue().getAsJsonObject();
                    GunClass c = GunClass.parse(o.get("class").getAsString());
                    // Entries with an unknown class are skipped rather than stored as NONE.
                    if (c == null) continue;
                    // A missing pellets value means 0 and a missing shots value means
                    // DEFAULT_SHOTS.
                    guns.put(e.getKey(), new Info(c, o.has("pellets") ? o.get("pellets").getAsInt() : 0,
                        o.has("shots") ? o.get("shots").getAsInt() : DEFAULT_SHOTS));
                }
            }
        } catch (Exception ex) {
            Infected68.LOGGER.warn("[infected68] couldn't read the gun class table: {}", ex.toString());
        }
        Guns.calibers = calibers;
        table = guns;
    }

    /** The {@code GunId} a TACZ weapon carries, or {@code null} for anything that is not one. */
    @Nullable
    public static String gunId(ItemStack stack) {
        // Empty stacks and stacks without a tag are not guns.
        if (stack.m_41619_() || !stack.m_41782_()) return null;
        CompoundTag tag = stack.m_41783_();
        // 8 is the string tag type
        if (tag == null || !tag.m_128425_("GunId", 8)) return null;
        String id = tag.m_128461_("GunId");
        // An empty id counts as no gun, matching the check in of.
        return id.isEmpty() ? null : id;
    }

    /** Gun knowledge for an id, or {@code null} when we have none from any source. */
    @Nullable
    public static Info of(@Nullable String gunId) {
        // Lookup order is the bundled table first, then TACZ. An override then replaces the class
        // and pellets but keeps the base entry's shots, or DEFAULT_SHOTS when no base exists.
        if (gunId == null || gunId.isEmpty()) return null;
        load();
        Info info = table.get(gunId);
        if (info == null) info = fromTacz(gunId);
        Info override = overrides().get(gunId);
        if (override != null) {
            // For example, a table entry with 1580 shots and the override "shotgun:5" gives
            // (SHOTGUN, 5, 1580).
            int shots = info != null ? info.shots() : DEFAULT_SHOTS;
            return new Info(override.cls, override.pellets, shots);
        }
        return info;
    }

    /** The ammo item a gun id fires. Null when TACZ never reported one. */
    @Nullable
    public static String ammoOf(@Nullable String gunId) {
        if (gunId == null) return null;
        String ammo = AMMO.get(gunId);
        if (ammo != null) return ammo;
        // Dropping the cached entry forces fromTacz to query again. Without TACZ the result stays
        // null.
        FROM_TACZ.remove(gunId); // a gun id reported without ammo earlier should be asked again
        fromTacz(gunId);
        return AMMO.get(gunId);
    }

    /** How many hits this gun survives, times the {@code durabilityMultiplier} option. */
    public static int maxShots(@Nullable String gunId) {
        // Archery bows carry their own durability.
        if (gunId != null && gunId.startsWith("archery68:")) {
            // Bow durability is returned as is, without the multiplier.
            Integer durability = Archery.DURABILITY.get(gunId.substring("archery68:".length()));
            if (durability != null) return durability;
        }
        Info info = of(gunId);
        int base = info == null ? DEFAULT_SHOTS : info.shots();
        // The result is at least 1. For example, 1300 shots with a multiplier of 0.5 gives 650,
        // and a multiplier of 0 still gives 1.
        return Math.max(1, (int) Math.round(base * InfectedConfig.d(InfectedConfig.DURABILITY_MULTIPLIER, 1.0)));
    }

    /**
     * Durability in shots, derived from the gun type and the bullet's damage: rounded to tens and clamped to
     * 400–1950. Explosives get a flat 400 or 500.
     */
    static int shotsFor(@Nullable String kind, GunClass cls, float bulletDamage) {
        // Unknown (NaN) damage counts as below 50, so it gets 500.
        if (cls == GunClass.EXPLOSIVE) return !Float.isNaN(bulletDamage) && bulletDamage >= 50f ? 400 : 500;
        // (base, slope per damage point, floor, ceiling)
        int base, slope, floor = 400, ceiling = 1950;
        switch (kind == null ? "" : kind) {
            case "pistol" -> { base = 1500; slope = 25; }
            case "smg" -> { base = 1800; slope = 15; }
            case "rifle" -> { base = 1700; slope = 15; }
            case "mg" -> { base = 2050; slope = 10; }
            case "sniper" -> { base = 1100; slope = 8; }
            case "shotgun" -> { base = 1050; slope = 3; }
            default -> { base = 1300; slope = 15; }
        }
        // Unknown damage is treated as 10 points.
        float dmg = Float.isNaN(bulletDamage) ? 10f : bulletDamage;
        // Worked examples: a rifle at 8 damage gives (1700 − 120) / 10 = 158, so 1580. A pistol at
        // 5 gives 137.5, rounded to 1380. An mg at 4 gives 2010, clamped to 1950. A sniper at 100
        // gives 300, raised to 400.
        int hits = Math.round((base - dmg * slope) / 10f) * 10;
        return Math.max(floor, Math.min(ceiling, hits));
    }

    /**
     * The category of a gun for one hit. Unknown guns are classed by the hit's damage, at least LIGHT; explosives
     * are classed by the hit's damage, at least HEAVY.
     */
    public static Info forHit(@Nullable String gunId, float bulletDamage) {
        Info tabled = of(gunId);
        if (tabled == null) return new Info(byDamage(bulletDamage, GunClass.LIGHT), 0, DEFAULT_SHOTS);
        // Explosives keep their shots but are reclassed per hit and carry no pellets.
        if (tabled.cls() == GunClass.EXPLOSIVE) return new Info(byDamage(bulletDamage, GunClass.HEAVY), 0, tabled.shots());
        return tabled;
    }

    private static GunClass byDamage(float bulletDamage, GunClass floor) {
        // NaN damage fails both comparisons and yields the floor. DESTRUCTIVE wins whatever the
        // floor is.
        if (bulletDamage >= InfectedConfig.d(InfectedConfig.DESTRUCTIVE_GUN_DAMAGE, 30.0)) return GunClass.DESTRUCTIVE;
        // This relies on enum order (NONE < LIGHT < HEAVY < DESTRUCTIVE < SHOTGUN < EXPLOSIVE).
        // Reordering GunClass changes these results.
        if (bulletDamage >= InfectedConfig.d(InfectedConfig.HEAVY_GUN_DAMAGE, 15.0)) return GunClass.HEAVY.ordinal() > floor.ordinal() ? GunClass.HEAVY : floor;
        return floor;
    }

    /**
     * Derive a gun from TACZ's own numbers: gun type, ammo caliber, bullet damage, pellet count and whether the
     * bullet explodes.
     */
    static Info classify(@Nullable String kind, @Nullable String ammo, float bulletDamage, int pellets, boolean explosive) {
        load();
        GunClass caliber = ammo == null ? null : calibers.get(ammo);
        // Only an exact 0 damage counts here. NaN damage does not make a gun NONE.
        if (caliber == GunClass.NONE || bulletDamage == 0f) return new Info(GunClass.NONE, 0, shotsFor(kind, GunClass.NONE, bulletDamage));
        // Explosive is checked before shotgun, so an exploding multi-pellet gun is EXPLOSIVE.
        if (explosive || caliber == GunClass.EXPLOSIVE || "rpg".equals(kind)) {
            return new Info(GunClass.EXPLOSIVE, 0, shotsFor(kind, GunClass.EXPLOSIVE, bulletDamage));
        }
        if (pellets > 1 || caliber == GunClass.SHOTGUN || "shotgun".equals(kind)) {
            // A pellet count of 0 or less is raised to 1, which makes pelletsNeeded use the
            // configured default.
            return new Info(GunClass.SHOTGUN, pelletsNeeded(Math.max(1, pellets), bulletDamage), shotsFor(kind, GunClass.SHOTGUN, bulletDamage));
        }
        // Unknown caliber: guess from the gun type.
        if (caliber == null) {
            // With no type the guess is LIGHT. Pistols and SMGs are LIGHT, and every other type is
            // HEAVY.
            caliber = kind != null && !"pistol".equals(kind) && !"smg".equals(kind) ? GunClass.HEAVY : GunClass.LIGHT;
        }
        // Caliber here can only be LIGHT, HEAVY or DESTRUCTIVE. The damage class can raise it but
        // never lower it.
        GunClass fromDamage = Float.isNaN(bulletDamage) ? caliber : byDamage(bulletDamage, GunClass.LIGHT);
        GunClass result = fromDamage.ordinal() > caliber.ordinal() ? fromDamage : caliber;
        return new Info(result, 0, shotsFor(kind, result, bulletDamage));
    }

    /** Pellets that must hit: 40% of the shot, one fewer for heavy pellets, clamped to 2–6. */
    private static int pelletsNeeded(int pellets, float bulletDamage) {
        // Single-pellet guns use the configured count, default 4.
        if (pellets <= 1) return InfectedConfig.i(InfectedConfig.SHOTGUN_PELLETS, 4);
        // Example: 8 pellets gives ceil(3.2) = 4. With 48 damage, 48 / 8 = 6 ≥ 5.5, so 3. 20
        // pellets gives 8, clamped to 6. 2 pellets gives 1, raised to 2.
        int need = (int) Math.ceil(pellets * 0.4);
        if (!Float.isNaN(bulletDamage) && bulletDamage / pellets >= 5.5f) need -= 1;
        return Math.max(2, Math.min(6, need));
    }

    /** {@code gun id = class[:pellets]}, re-read when the option changes. */
    private static Map<String, Info> overrides() {
        List<? extends String> source;
        try {
            source = InfectedConfig.GUN_OVERRIDES.get();
        } catch (Throwable startup) {
            // Nothing is cached here, so the next call tries again.
            return Map.of(); // the config may not be loaded yet
        }
        // This compares by identity, so it reparses only when the config hands back a different
        // list instance.
        if (source == overridesSource) return overrides;
        Map<String, Info> parsed = new HashMap<>();
        for (String line : source) {
            int eq = line.indexOf('=');
            // Lines with no '=' or with an empty id are skipped.
            if (eq <= 0) continue;
            String id = line.substring(0, eq).trim();
            String rest = line.substring(eq + 1).trim();
            int pellets = 0;
            int colon = rest.indexOf(':');
            // A leading ':' is not read as a pellet count. The class then fails to parse and the
            // line is dropped.
            if (colon > 0) {
                try {
                    pellets = Integer.parseInt(rest.substring(colon + 1).trim());
                } catch (NumberFormatException ignored) {
                    // malformed pellet count: keep the default below
                }
                rest = rest.substring(0, colon);
            }
            GunClass c = GunClass.parse(rest);
            if (c == null) continue;
            // A missing, malformed or non-positive pellet count on a shotgun falls back to the
            // configured default.
            if (c == GunClass.SHOTGUN && pellets <= 0) pellets = InfectedConfig.i(InfectedConfig.SHOTGUN_PELLETS, 4);
            // An override sets the class only; the shots come from the base entry (see of).
            parsed.put(id, new Info(c, c == GunClass.SHOTGUN ? pellets : 0, DEFAULT_SHOTS));
        }
        // The map is published before its source, so a reader that sees the new source also sees
        // the new map.
        overrides = parsed;
        overridesSource = source;
        return parsed;
    }

    /** Looks a gun up in TACZ's gun index by reflection and classifies it; results are cached. */
    @Nullable
    private static Info fromTacz(String gunId) {
        // Only hits are cached. Guns TACZ does not know are queried again on every call.
        Info cached = FROM_TACZ.get(gunId);
        if (cached != null) return cached;
        // This is decided once. A lookup made while ModList is still null records TACZ as absent
        // for good.
        if (tacz == null) tacz = ModList.get() != null && ModList.get().isLoaded("tacz");
        if (!tacz) return null;
        try {
            Class<?> api = Class.forName("com.tacz.guns.api.TimelessAPI");
            // An id that is not a valid resource location throws here and ends as null.
            Object optional = api.getMethod("getCommonGunIndex", ResourceLocation.class).invoke(null, new ResourceLocation(gunId));
            if (!(optional instanceof Optional<?> found) || found.isEmpty()) return null;
            Object index = found.get();
            Object kind = call(index, "getType");
            Object data = call(index, "getGunData");
            Object ammo = call(data, "getAmmoId");
            // The ammo is recorded before classification, so it survives a later failure.
            if (ammo != null) AMMO.put(gunId, ammo.toString());
            Object bullet = call(data, "getBulletData");
            Object damage = call(bullet, "getDamageAmount");
            Object pellets = call(bullet, "getBulletAmount");
            Object explosion = call(bullet, "getExplosionData");
            boolean explosive = explosion != null && Boolean.TRUE.equals(call(explosion, "isExplode"));
            Info info = classify(kind == null ? null : kind.toString(), ammo == null ? null : ammo.toString(),
                damage instanceof Number dn ? dn.floatValue() : Float.NaN,
                pellets instanceof Number pn ? pn.intValue() : 1, explosive);
            FROM_TACZ.put(gunId, info);
            return info;
        } catch (Throwable t) {
            return null; // a TACZ layout this does not understand is an unknown gun, not a crash
        }
    }

    private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();

    /** Calls a public no-arg method by name, caching the lookup; TACZ classes are never imported. */
    @Nullable
    static Object call(@Nullable Object target, String method) {
        if (target == null) return null;
        // The key is per concrete class, so a subclass gets its own lookup.
        String key = target.getClass().getName() + '#' + method;
        try {
            Method m = METHODS.get(key);
            if (m == null) {
                // getMethod finds only public methods, including inherited ones.
                m = target.getClass().getMethod(method);
                try {
                    m.setAccessible(true);
                } catch (Throwable ignored) {
                    // a public method is still reachable
                }
                METHODS.put(key, m);
            }
            return m.invoke(target);
        } catch (Throwable t) {
            // Failures are not cached, so a missing method is looked up again on every call.
            return null;
        }
    }
}
