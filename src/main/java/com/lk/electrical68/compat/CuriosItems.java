/*
 * Walks every non-empty stack in an entity's Curios inventory. Each stack goes to a callback with
 * its slot-group key and a setter that writes a replacement into the same slot. init resolves the
 * three Curios API methods once by reflection; if getInventory is still null afterwards, forEach
 * does nothing. Any exception during a walk is swallowed and ends the walk at that point.
 */
package com.lk.electrical68.compat;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Reads every equipped Curios item whether or not 68 owns the item.
 * Looks the API up by reflection so Curios is not required.
 */
public final class CuriosItems {
    private static boolean tried;
    private static Method getInventory;
    private static Method getCurios;
    private static Method getStacks;

    private CuriosItems() {}

    private static boolean init() {
        // Repeat calls return the cached outcome without trying class lookups again.
        if (tried) return getInventory != null;
        tried = true;
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            getInventory = api.getMethod("getCuriosInventory", LivingEntity.class);
            getCurios = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler").getMethod("getCurios");
            getStacks = Class.forName("top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler").getMethod("getStacks");
        } catch (Throwable ignored) {
            // Only getInventory decides success, so it is reset even if it was resolved before a
            // later lookup threw.
            getInventory = null;
        }
        return getInventory != null;
    }

    /** Calls {@code action} once per non-empty equipped stack. */
    public static void forEach(LivingEntity entity, TriConsumer action) {
        if (!init()) return;
        try {
            Object lazy = getInventory.invoke(null, entity);
            // getCuriosInventory may return either a LazyOptional or the handler itself; an empty
            // optional gives null and ends the walk.
            Object handler = lazy instanceof LazyOptional<?> opt ? opt.orElse(null) : lazy;
            if (handler == null) return;
            Map<?, ?> curios = (Map<?, ?>) getCurios.invoke(handler);
            for (Map.Entry<?, ?> e : curios.entrySet()) {
                Object stacks = getStacks.invoke(e.getValue());
                // Stack handlers that are not IItemHandlerModifiable are skipped.
                if (stacks instanceof IItemHandlerModifiable modifiable) {
                    for (int i = 0; i < modifiable.getSlots(); i++) {
                        ItemStack s = modifiable.getStackInSlot(i);
                        if (!s.m_41619_()) {
                            // i is copied into an effectively final local so each setter lambda
                            // keeps its own slot index.
                            int slot = i;
                            action.accept(String.valueOf(e.getKey()), s, (repl) -> modifiable.setStackInSlot(slot, repl));
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /** Same as forEach, without the setter. */
    public static void forEachStack(LivingEntity e, BiConsumer<String, ItemStack> action) {
        // Drops the setter, so callers of this overload can only read stacks.
        forEach(e, (id, s, r) -> action.accept(id, s));
    }

    @FunctionalInterface
    public interface TriConsumer {
        /**
         * curioId is the map key of the slot group turned into text; setter replaces the stack in
         * the exact slot it came from.
         */
        void accept(String curioId, ItemStack stack, Consumer<ItemStack> setter);
    }
}
