/*
 * Connects to an optional thirst mod entirely through reflection, so this mod still runs when that
 * one is absent. init resolves a purity class, a player thirst capability and two interface
 * methods once, and caches them in static fields that thirst, change and drink share.
 * registerDrink instead looks up the mod's drink map on every call. When a lookup fails, thirst
 * returns -1 and the other methods do nothing. drink passes a request through several checks and a
 * per-player throttle, then applies purity effects and restores thirst.
 */
package com.lk.thermal68.thirst;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.sea.SeaFood;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;

public final class ThirstCompat {

    private ThirstCompat() {}

    /**
     * tried makes init do its lookups only once, and ok caches whether they all succeeded. A
     * failed first attempt is never retried.
     */
    private static boolean tried, ok;
    private static Capability<Object> CAP;
    private static Method getPurity, givePurityEffects, pGetThirst, pDrink;

    @SuppressWarnings("unchecked")
    private static boolean init() {
        if (tried) return ok;
        tried = true;
        try {
            Class<?> purity = Class.forName("dev.ghen.thirst.content.purity.WaterPurity");
            getPurity = purity.getMethod("getBlockPurity", Level.class, BlockPos.class);
            givePurityEffects = purity.getMethod("givePurityEffects", Player.class, int.class);
            Class<?> caps = Class.forName("dev.ghen.thirst.foundation.common.capability.ModCapabilities");
            // A static field, so get(null) is used to read it without an instance.
            CAP = (Capability<Object>) caps.getField("PLAYER_THIRST").get(null);
            Class<?> itf = Class.forName("dev.ghen.thirst.foundation.common.capability.IThirst");
            pGetThirst = itf.getMethod("getThirst");
            pDrink = itf.getMethod("drink", Player.class, int.class, int.class);
            ok = true;
        } catch (Throwable t) {
            ok = false;
            Thermal68.LOGGER.info("68 Thermal: Thirst Was Taken not found, the drink key does nothing ({})", t.toString());
        }
        return ok;
    }

    /**
     * Only stops the log line from repeating; addDrink itself is skipped by the map check below.
     */
    private static final Set<Item> REGISTERED = new HashSet<>();

    public static void registerDrink(Item item) {
        try {
            Class<?> helper = Class.forName("dev.ghen.thirst.api.ThirstHelper");
            @SuppressWarnings("unchecked")
            Map<Item, Number[]> drinks = (Map<Item, Number[]>) helper.getField("VALID_DRINKS").get(null);
            // An item already in the map keeps whatever values it has.
            if (drinks != null && drinks.containsKey(item)) return;
            Number[] water = drinks == null ? null : drinks.get(Items.f_42589_);
            // Copies the first two numbers of the reference item's entry, falling back to 6 for
            // each one missing. For example, an entry of {4, 2} registers 4 and 2, and a
            // one-element entry {4} registers 4 and 6.
            int hydration = water == null || water.length < 1 ? 6 : water[0].intValue();
            int saturation = water == null || water.length < 2 ? 6 : water[1].intValue();
            helper.getMethod("addDrink", Item.class, int.class, int.class).invoke(null, item, hydration, saturation);
            if (REGISTERED.add(item))
                Thermal68.LOGGER.info("68 Thermal: {} drinks like a water bottle ({} thirst, {} quenched)", item, hydration, saturation);
        } catch (Throwable ignored) {
            // Thirst Was Taken absent, or its drink map or addDrink changed
        }
    }

    public static int thirst(Player p) {
        // -1 covers three cases alike: the mod is missing, the player has no capability, or the
        // reflective call fails.
        if (!init()) return -1;
        Object data = p.getCapability(CAP).orElse(null);
        if (data == null) return -1;
        try {
            return ((Number) pGetThirst.invoke(data)).intValue();
        } catch (Throwable t) {
            return -1;
        }
    }

    public static void change(Player p, int delta) {
        if (!init()) return;
        Object data = p.getCapability(CAP).orElse(null);
        if (data == null) return;
        try {
            int now = ((Number) pGetThirst.invoke(data)).intValue();
            // Clamps to 0..20. For example, now 18 with delta 5 gives 20, and now 3 with delta -7
            // gives 0.
            int next = Math.max(0, Math.min(20, now + delta));
            try {
                data.getClass().getMethod("setThirst", int.class).invoke(data, next);
                try { data.getClass().getMethod("updateData", Player.class).invoke(data, p); }
                catch (NoSuchMethodException ignored) {}
            } catch (NoSuchMethodException noSet) {
                // Without setThirst, only gains can be applied, so a negative delta is dropped
                // here.
                if (delta > 0) pDrink.invoke(data, p, delta, 0);
            }
        } catch (Throwable ignored) {}
    }

    private static final Map<java.util.UUID, Long> LAST = new HashMap<>();

    public static void drink(ServerPlayer p, BlockPos water) {
        if (!init()) return;
        if (p.m_5833_()) return;
        Level level = p.m_9236_();
        if (!level.m_46749_(water)) return;
        if (p.m_146892_().m_82557_(water.m_252807_()) > 42.25) return;
        if (!level.m_6425_(water).m_205070_(FluidTags.f_13131_)) return;
        long time = level.m_46467_();
        Long last = LAST.get(p.m_20148_());
        // Ignores a request made fewer than 3 time units after the last accepted one. If the clock
        // reads earlier than last, the request is let through.
        if (last != null && time - last < 3 && time >= last) return;
        LAST.put(p.m_20148_(), time);
        try {
            Object data = p.getCapability(CAP).resolve().orElse(null);
            if (data == null) return;
            // 20 is the same ceiling that change clamps to, so a full player neither drinks nor
            // hears the sound.
            if (((Number) pGetThirst.invoke(data)).intValue() >= 20) return;
            // When the seawater type is on and the block is salty, purity is forced to 0 instead
            // of being read from the block.
            int point = SeaTypes.on("seawater") && SeaFood.salty(level, water) ? 0
                    : ((Number) getPurity.invoke(null, level, water)).intValue();
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_11911_, SoundSource.PLAYERS, 0.8F,
                    0.9F + level.f_46441_.m_188501_() * 0.2F);
            p.m_21011_(InteractionHand.MAIN_HAND, true);
            // Thirst rises by 3 and 2 only when the effects call returns TRUE. The sound and the
            // hand call above run either way.
            if (Boolean.TRUE.equals(givePurityEffects.invoke(null, p, point)))
                pDrink.invoke(data, p, 3, 2);
        } catch (Throwable t) {
            // Since tried stays set, init now returns false, which turns off thirst, change and
            // drink until restart.
            ok = false;
            Thermal68.LOGGER.warn("68 Thermal: Thirst Was Taken changed, the drink key is off ({})", t.toString());
        }
    }
}
