/*
 * Reaches the optional TACZ gun mod purely through reflection: init() resolves every class, method
 * and fire-mode constant once, and the rest of the class invokes those cached handles, turning any
 * failure into an empty stack, a default number or a status string. guns() builds and caches a
 * per-type catalogue of gun ids with their ammo ids, which makeGun samples before build()
 * assembles a loaded, tagged gun stack through the TACZ item builder. The stack-level getters and
 * setters resolve a stack to its gun interface or catalogue index on every call, and the entity
 * methods go through the operator TACZ attaches to a living entity.
 */
package com.lk.villages68.entity;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Reflection bridge to TACZ, so nothing here links against TACZ directly.
 * <p>
 * Used through reflection:
 * IGunOperator.fromLivingEntity(LivingEntity) -> operator
 * operator.initialData() / operator.draw(() -> stack)
 * operator.shoot(() -> pitch, () -> yaw) / operator.bolt()
 * IGun.getIGunOrNull(stack), iGun.getCurrentAmmoCount(stack),
 * iGun.setCurrentAmmoCount(stack,int), iGun.setBulletInBarrel(stack,boolean)
 * TimelessAPI.getCommonGunIndex(ResourceLocation) -> Optional<CommonGunIndex>
 * index.getGunData().getAmmoAmount() / .getFireModeSet()
 * GunItemBuilder.create()...setId/setAmmoCount/setAmmoInBarrel/setFireMode/build
 * <p>
 * Everything is optional: if TACZ is absent or any call fails, the methods return
 * empty stacks or defaults instead of throwing.
 */
@SuppressWarnings("unchecked")
public final class TaczBridge {
    private TaczBridge() {
    }

    // ---- reflected handles (init once) ----
    private static boolean tried, ok;
    /**
     * fromLiving is invoked statically; the other four are invoked on the operator object it
     * returns.
     */
    private static Method fromLiving, initialData, draw, shoot, bolt; // IGunOperator
    /**
     * getIGunOrNull is invoked statically with a stack; the rest are invoked on the object it
     * returns, always with the same stack as first argument.
     */
    private static Method getIGunOrNull, getAmmo, setAmmo, setBarrel, getGunId, setFireMode; // IGun
    /**
     * allGuns and commonIndex are invoked statically; getType is invoked on a catalogue index
     * object.
     */
    private static Method allGuns, commonIndex, getType; // TimelessAPI
    /**
     * getGunData is invoked on a catalogue index, getDamage on the bullet data that getBulletData
     * returns, and the others on gun data.
     */
    private static Method getGunData, getAmmoId, getAmmoAmount, getFireModes, getBulletData, getDamage, getRpm; // CommonGunIndex / GunData / BulletData
    /**
     * bCreate is static and returns a builder; the setters are invoked on that builder with their
     * return values ignored, and bBuild produces the stack.
     */
    private static Method bCreate, bSetId, bSetAmmo, bBarrel, bFireMode, bBuild; // GunItemBuilder
    /**
     * Fire-mode constants resolved by name in init(); compared against a gun's mode list in
     * build() and passed to setFireMode in semi().
     */
    private static Object SEMI, AUTO; // FireMode enum constants

    private static boolean init() {
        if (tried) return ok;
        // Marked before trying, so a failed lookup is never retried and every later call just
        // returns the cached ok.
        tried = true;
        try {
            Class<?> op = Class.forName("com.tacz.guns.api.entity.IGunOperator");
            fromLiving = op.getMethod("fromLivingEntity", LivingEntity.class);
            initialData = op.getMethod("initialData");
            draw = op.getMethod("draw", Supplier.class);
            shoot = op.getMethod("shoot", Supplier.class, Supplier.class);
            bolt = op.getMethod("bolt");

            Class<?> ig = Class.forName("com.tacz.guns.api.item.IGun");
            getIGunOrNull = ig.getMethod("getIGunOrNull", ItemStack.class);
            getAmmo = ig.getMethod("getCurrentAmmoCount", ItemStack.class);
            setAmmo = ig.getMethod("setCurrentAmmoCount", ItemStack.class, int.class);
            setBarrel = ig.getMethod("setBulletInBarrel", ItemStack.class, boolean.class);
            getGunId = ig.getMethod("getGunId", ItemStack.class);
            Class<?> fireMode = Class.forName("com.tacz.guns.api.item.gun.FireMode");
            setFireMode = ig.getMethod("setFireMode", ItemStack.class, fireMode);
            // The raw Enum cast lets valueOf run without a compile-time enum type; a missing
            // constant throws here and disables the whole bridge.
            SEMI = Enum.valueOf((Class<Enum>) fireMode, "SEMI");
            AUTO = Enum.valueOf((Class<Enum>) fireMode, "AUTO");

            Class<?> api = Class.forName("com.tacz.guns.api.TimelessAPI");
            allGuns = api.getMethod("getAllCommonGunIndex");
            commonIndex = api.getMethod("getCommonGunIndex", ResourceLocation.class);

            Class<?> idx = Class.forName("com.tacz.guns.resource.index.CommonGunIndex");
            getType = idx.getMethod("getType");
            getGunData = idx.getMethod("getGunData");
            Class<?> gunDataClass = Class.forName("com.tacz.guns.resource.pojo.data.gun.GunData");
            getAmmoId = gunDataClass.getMethod("getAmmoId");
            getAmmoAmount = gunDataClass.getMethod("getAmmoAmount");
            getFireModes = gunDataClass.getMethod("getFireModeSet");
            getBulletData = gunDataClass.getMethod("getBulletData");
            getRpm = gunDataClass.getMethod("getRoundsPerMinute");
            getDamage = Class.forName("com.tacz.guns.resource.pojo.data.gun.BulletData").getMethod("getDamageAmount");

            Class<?> builderClass = Class.forName("com.tacz.guns.api.item.builder.GunItemBuilder");
            bCreate = builderClass.getMethod("create");
            bSetId = builderClass.getMethod("setId", ResourceLocation.class);
            bSetAmmo = builderClass.getMethod("setAmmoCount", int.class);
            bBarrel = builderClass.getMethod("setAmmoInBarrel", boolean.class);
            bFireMode = builderClass.getMethod("setFireMode", fireMode);
            bBuild = builderClass.getMethod("build");
            ok = true;
        } catch (Throwable t) {
            ok = false;
            com.lk.villages68.Villages68.LOGGER.info(
                    "68 Villages: TACZ not reachable, guards use their own rifles ({})", t.toString());
        }
        return ok;
    }

    /**
     * Also the usual way to trigger init() before calling the methods below that don't call it
     * themselves.
     */
    public static boolean present() { return init(); }

    /** Drops the cached catalogue so it is rebuilt on next use. */
    public static void reset() { byType = null; }

    // ================= gun catalogue =================

    /** Ammo ids whose guns are never handed out. */
    private static final java.util.List<String> BAD_AMMO = java.util.List.of(
            "rocket", "40mm", "flare", "water", "grenade", "elektrik", "flechette",
            "50bmg", "338", "bolt", "arrow");

    /** type -> [[gunId, ammoId]...]. Built once. */
    private static Map<String, java.util.List<String[]>> byType;

    /**
     * Groups the filtered catalogue by lower-cased type and caches it in byType, so later calls
     * reuse it until reset().
     */
    @SuppressWarnings("unchecked")
    private static Map<String, java.util.List<String[]>> guns() {
        if (byType != null) return byType;
        Map<String, java.util.List<String[]>> m = new java.util.HashMap<>();
        try {
            // Each entry's key becomes the gun id string; its value is the catalogue index queried
            // below.
            for (Object o : (java.util.Set<?>) allGuns.invoke(null)) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                Object index = e.getValue();
                // Lower-cased with the root locale so keys match the types makeGun looks up and
                // the strings type() returns.
                String type = String.valueOf(getType.invoke(index)).toLowerCase(java.util.Locale.ROOT);
                Object data = getGunData.invoke(index);
                String ammo = String.valueOf(getAmmoId.invoke(data));
                float damage = (float) getDamage.invoke(getBulletData.invoke(data));
                // Keeps damage in (2, 30]: 2.0 is dropped, 30.0 kept, 30.5 dropped.
                if (damage <= 2f || damage > 30f) continue; // skip very weak and very strong bullets
                boolean bad = false;
                // Substring match, so any ammo id containing a listed word anywhere is rejected,
                // not only exact names.
                for (String b : BAD_AMMO) if (ammo.contains(b)) bad = true;
                if (bad) continue;
                m.computeIfAbsent(type, k -> new java.util.ArrayList<>())
                        .add(new String[]{e.getKey().toString(), ammo});
            }
        } catch (Throwable t) {
            // Any failure ends the scan; guns collected before it stay in the map, which is still
            // cached below.
            com.lk.villages68.Villages68.LOGGER.debug("68 Villages: couldn't list TACZ guns ({})", t.toString());
        }
        byType = m;
        return m;
    }

    /**
     * Build a real TACZ gun of the first listed type that has one, preferring guns
     * whose ammo matches one of preferAmmo. Returns EMPTY when TACZ isn't there or
     * nothing could be built.
     */
    public static net.minecraft.world.item.ItemStack makeGun(java.util.List<String> types,
                                                             java.util.List<String> preferAmmo,
                                                             net.minecraft.util.RandomSource r) {
        if (!init()) return net.minecraft.world.item.ItemStack.f_41583_;
        Map<String, java.util.List<String[]>> m = guns();
        for (String type : types) {
            java.util.List<String[]> l = m.get(type);
            // Unknown or empty types are skipped, so the order of types sets the fallback order.
            if (l == null || l.isEmpty()) continue;
            // pick among guns with a preferred ammo if there are any
            java.util.List<String[]> pref = new java.util.ArrayList<>();
            // A gun whose ammo id contains several wanted strings is added once per match, which
            // raises its chance of being picked.
            for (String[] g : l) for (String want : preferAmmo) if (g[1].contains(want)) pref.add(g);
            java.util.List<String[]> from = pref.isEmpty() ? l : pref;
            // Uniform among candidates: with pref holding 2 of 5 guns, each of those 2 has a
            // one-in-two chance and the other 3 none.
            String[] pick = from.get(r.m_188503_(from.size()));
            net.minecraft.world.item.ItemStack stack = build(new ResourceLocation(pick[0]));
            // If the chosen gun fails to build, the next type is tried rather than another gun of
            // this type.
            if (!stack.m_41619_()) return stack;
        }
        return net.minecraft.world.item.ItemStack.f_41583_;
    }

    /** Build a specific gun by id. */
    public static net.minecraft.world.item.ItemStack gun(String id) {
        if (!init()) return net.minecraft.world.item.ItemStack.f_41583_;
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // Rejects ids that don't parse or that TimelessAPI has no data for, before any builder
        // call.
        if (rl == null || data(rl) == null) return net.minecraft.world.item.ItemStack.f_41583_;
        return build(rl);
    }

    private static net.minecraft.world.item.ItemStack build(ResourceLocation id) {
        try {
            // Magazine from gun data: 30 stays 30, missing data gives magSize's 20, and a reported
            // 0 is raised to 1.
            int mag = Math.max(1, magSize(id));
            Object builder = bCreate.invoke(null);
            bSetId.invoke(builder, id);
            bSetAmmo.invoke(builder, mag);
            bBarrel.invoke(builder, true);
            // prefer SEMI, then AUTO, then the first listed mode
            Object mode = SEMI;
            Object data = data(id);
            if (data != null) {
                java.util.List<?> modes = (java.util.List<?>) getFireModes.invoke(data);
                if (modes != null && !modes.isEmpty()) {
                    // Example: modes [BURST, AUTO] give AUTO, [BURST] gives BURST; a null or empty
                    // list keeps SEMI.
                    if (!modes.contains(SEMI)) mode = modes.contains(AUTO) ? AUTO : modes.get(0);
                }
            }
            bFireMode.invoke(builder, mode);
            Object stack = bBuild.invoke(builder);
            // tag the stack as issued by this mod
            if (stack instanceof net.minecraft.world.item.ItemStack s && !s.m_41619_())
                s.m_41784_().m_128379_("villages68_issued", true);
            // A build result that is not an ItemStack becomes an empty stack.
            return stack instanceof net.minecraft.world.item.ItemStack s ? s : net.minecraft.world.item.ItemStack.f_41583_;
        } catch (Throwable t) {
            // Any reflective failure along the way yields an empty stack, which makeGun treats as
            // a cue to try the next type.
            return net.minecraft.world.item.ItemStack.f_41583_;
        }
    }

    /** The gun's GunData, via TimelessAPI.getCommonGunIndex(id). */
    private static @org.jetbrains.annotations.Nullable Object data(ResourceLocation id) {
        try {
            Object o = commonIndex.invoke(null, id);
            // A result that is not a present Optional means the id is unknown to the catalogue.
            if (!(o instanceof java.util.Optional<?> opt) || opt.isEmpty()) return null;
            return getGunData.invoke(opt.get());
        } catch (Throwable e) {
            return null;
        }
    }

    /** The TimelessAPI index of the gun this ItemStack holds. */
    private static @org.jetbrains.annotations.Nullable Object index(net.minecraft.world.item.ItemStack gun) {
        try {
            Object ig = getIGunOrNull.invoke(null, gun);
            if (ig == null) return null;
            // The id stored on the stack is what gets looked up, so the result follows that id
            // rather than the item class.
            Object o = commonIndex.invoke(null, getGunId.invoke(ig, gun));
            if (!(o instanceof java.util.Optional<?> opt) || opt.isEmpty()) return null;
            return opt.get();
        } catch (Throwable e) {
            return null;
        }
    }

    private static int magSize(ResourceLocation id) {
        try {
            Object d = data(id);
            // Falls back to 20 rounds when there is no gun data or the call fails.
            return d == null ? 20 : (int) getAmmoAmount.invoke(d);
        } catch (Throwable t) {
            return 20;
        }
    }

    // ================= ItemStack + operator layer =================

    /** Is this ItemStack one of TACZ's guns at all? */
    public static boolean isGun(net.minecraft.world.item.ItemStack s) {
        // Checks init() and empty stacks first; getIGunOrNull returning null means the item is not
        // a gun.
        if (!init() || s.m_41619_()) return false;
        try {
            return getIGunOrNull.invoke(null, s) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /** The gun's catalogue type, lower-cased, straight from TimelessAPI; "" if unknown. */
    public static String type(net.minecraft.world.item.ItemStack gun) {
        // Like the getters and setters below, this doesn't call init(); with unresolved handles
        // the invocation throws and the catch returns the fallback.
        try {
            Object i = index(gun);
            return i == null ? "" : String.valueOf(getType.invoke(i)).toLowerCase(java.util.Locale.ROOT);
        } catch (Throwable t) {
            return "";
        }
    }

    /** Magazine size, straight from gun data. */
    public static int magazine(net.minecraft.world.item.ItemStack gun) {
        try {
            Object i = index(gun);
            // Defaults to 20 when the stack has no catalogue entry, the same value build() uses.
            return i == null ? 20 : (int) getAmmoAmount.invoke(getGunData.invoke(i));
        } catch (Throwable t) {
            return 20;
        }
    }

    /** Rounds per minute, straight from gun data. */
    public static int rpm(net.minecraft.world.item.ItemStack gun) {
        try {
            Object i = index(gun);
            // 400 rounds per minute when the stack has no catalogue entry.
            return i == null ? 400 : (int) getRpm.invoke(getGunData.invoke(i));
        } catch (Throwable t) {
            return 400;
        }
    }

    /** Rounds in the magazine. */
    public static int ammo(net.minecraft.world.item.ItemStack gun) {
        try {
            Object ig = getIGunOrNull.invoke(null, gun);
            return ig == null ? 0 : (int) getAmmo.invoke(ig, gun);
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Refill the magazine and chamber a round. */
    public static void reload(net.minecraft.world.item.ItemStack gun) {
        try {
            Object ig = getIGunOrNull.invoke(null, gun);
            if (ig == null) return;
            // magazine() resolves the catalogue entry again, so the refill count is the gun data's
            // size, or 20 without it.
            setAmmo.invoke(ig, gun, magazine(gun));
            // Sets the barrel flag after the magazine, matching the loaded state build() gives new
            // guns.
            setBarrel.invoke(ig, gun, true);
        } catch (Throwable ignored) {
        }
    }

    /** Switch the gun to SEMI. */
    public static void semi(net.minecraft.world.item.ItemStack gun) {
        try {
            Object ig = getIGunOrNull.invoke(null, gun);
            // Stacks that aren't guns are left unchanged.
            if (ig != null) setFireMode.invoke(ig, gun, SEMI);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Null when the operator can't be obtained, which the entity methods below treat as nothing to
     * do.
     */
    private static @org.jetbrains.annotations.Nullable Object op(LivingEntity e) {
        try {
            return fromLiving.invoke(null, e);
        } catch (Throwable t) {
            return null;
        }
    }

    public static void draw(LivingEntity e) {
        Object op = op(e);
        if (op == null) return;
        try {
            // initialData is called before draw on every draw, in that order.
            initialData.invoke(op);
            // The supplier is a method reference on the entity, so the stack is read whenever TACZ
            // calls it rather than captured now.
            draw.invoke(op, (java.util.function.Supplier<net.minecraft.world.item.ItemStack>) e::m_21205_);
        } catch (Throwable ignored) {
        }
    }

    /**
     * One shot. Returns the shoot result as a string, "NO_OPERATOR" if the entity has
     * no operator, or "ERROR" if the call failed.
     */
    public static String shoot(LivingEntity e, float pitch, float yaw) {
        Object op = op(e);
        if (op == null) return "NO_OPERATOR";
        try {
            // pitch and yaw are captured as constant suppliers for this single shot.
            Object r = shoot.invoke(op,
                    (java.util.function.Supplier<Float>) () -> pitch,
                    (java.util.function.Supplier<Float>) () -> yaw);
            // Whatever TACZ returns is turned into text, so a null result reads as "null".
            return String.valueOf(r);
        } catch (Throwable t) {
            return "ERROR";
        }
    }

    /**
     * Does nothing when the entity has no operator or the call throws.
     */
    public static void bolt(LivingEntity e) {
        Object op = op(e);
        if (op == null) return;
        try {
            bolt.invoke(op);
        } catch (Throwable ignored) {
        }
    }
}
