/*
 * Adds up the stats of every PaddingItem sitting in Curios slot types whose identifiers start with
 * "padding_", calling Curios only through reflection. of() keeps one result per player for 20 game
 * ticks. read() looks up the reflective methods on its first call only, then walks each matching
 * slot handler. Any lookup or read failure yields the shared all-zero NONE.
 */
package com.lk.thermal68;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

/**
 * Reads the Padding slots (Curios slot types starting with "padding_") and sums
 * what your padding gives. Curios is reached purely by reflection, so the mod
 * degrades gracefully (no padding effect) if Curios is missing.
 */
public final class Padding {
    /**
     * Sums over all worn pieces. Warmth, cooling and regulate are multiplied by the PAD_SCALE
     * config value, while both resistances are added as-is.
     */
    public static final class Totals {
        public float warmth;
        public float cooling;
        public float regulate;
        public float resistCold;   // not scaled by the padding scale
        public float resistHeat;   // not scaled by the padding scale
        public int pieces;
    }

    /**
     * A shared all-zero instance, handed to every caller whenever nothing can be read.
     */
    private static final Totals NONE = new Totals();
    /**
     * Weak keys let an entry go once its Player object is no longer held elsewhere. Both maps are
     * always written together in of().
     */
    private static final Map<Player, Totals> CACHE = new WeakHashMap<>();
    private static final Map<Player, Long> CACHE_AT = new WeakHashMap<>();

    /**
     * Set before the lookup, so a failed lookup is not retried on later calls.
     */
    private static boolean tried;
    private static Method getInventory;
    private static Method getCurios;
    private static Method getStacks;

    private Padding() {}

    /** Cached per player and re-read at most once every 20 ticks. */
    public static Totals of(Player player) {
        long now = player.m_9236_().m_46467_();
        Long at = CACHE_AT.get(player);
        Totals t = CACHE.get(player);
        // A hit needs now in [at, at+20): with at=100, now=119 reuses the totals and now=120
        // re-reads. The now >= at test forces a re-read if game time moved backwards.
        if (t != null && at != null && now - at < 20 && now >= at) return t;
        t = read(player);
        CACHE.put(player, t);
        CACHE_AT.put(player, now);
        return t;
    }

    private static Totals read(Player player) {
        if (!tried) {
            tried = true;
            try {
                Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                getInventory = api.getMethod("getCuriosInventory", LivingEntity.class);
                getCurios = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler").getMethod("getCurios");
                getStacks = Class.forName("top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler").getMethod("getStacks");
            } catch (Throwable e) {
                // Only getInventory gates readiness at the check below, so it is reset here even
                // if it was found before a later lookup threw.
                getInventory = null;
                Thermal68.LOGGER.warn("68 Thermal: Curios not found, padding slots won't work ({})", e.toString());
            }
        }
        if (getInventory == null) return NONE;

        Totals t = new Totals();
        float s = (float) ThermalConfig.get(ThermalConfig.PAD_SCALE, 1.0D);
        try {
            Object lo = getInventory.invoke(null, player);
            // The Curios call may return the handler wrapped in a LazyOptional or return it
            // directly; both are unwrapped to the handler or null.
            Object handler = lo instanceof LazyOptional<?> l ? l.orElse(null) : lo;
            if (handler == null) return NONE;
            Map<?, ?> curios = (Map<?, ?>) getCurios.invoke(handler);
            for (Map.Entry<?, ?> e : curios.entrySet()) {
                if (!String.valueOf(e.getKey()).startsWith("padding_")) continue;
                Object stacks = getStacks.invoke(e.getValue());
                if (!(stacks instanceof IItemHandler h)) continue;
                for (int i = 0; i < h.getSlots(); i++) {
                    ItemStack st = h.getStackInSlot(i);
                    if (!(st.m_41720_() instanceof PaddingItem p)) continue;
                    // Two GEL pieces at scale 1.5 give cooling 6*1.5*2 = 18, resistHeat 0.12*2 =
                    // 0.24 and pieces = 2.
                    t.warmth += p.kind.warmth * s;
                    t.cooling += p.kind.cooling * s;
                    t.regulate += p.kind.regulate * s;
                    t.resistCold += p.kind.resistCold;
                    t.resistHeat += p.kind.resistHeat;
                    t.pieces++;
                }
            }
            return t;
        } catch (Throwable ignored) {
            return NONE;
        }
    }
}
