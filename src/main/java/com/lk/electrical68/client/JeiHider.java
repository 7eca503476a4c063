package com.lk.electrical68.client;

import com.lk.electrical68.compat.PackPatches;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;

/**
 * Hides items from JEI by <b>removing them as ingredients at runtime</b>.
 *
 * <p>Uses pure reflection against JEI's API so no JEI class is linked when JEI
 * is absent; everything is resolved at runtime and nothing happens if any
 * signature is missing.
 */
public final class JeiHider {

    /**
     * Each runtime instance is patched only once; a new instance (after a reload) is patched
     * again.
     */
    private static Object lastRuntime;
    private static int cooldown;

    private JeiHider() {}

    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // Leaving the world clears the runtime, so the next world gets hidden again.
        if (Minecraft.m_91087_().f_91073_ == null) { lastRuntime = null; return; }
        // On the first tick this goes from 0 to -1, so the check runs right away.
        if (--cooldown > 0) return;
        cooldown = 40; // check once every 2 s
        // Skip installs without JEI before touching any JEI class.
        if (ModList.get() == null || !ModList.get().isLoaded("jei")) return;
        try {
            Object rt = runtime();
            // Exits when no runtime is available yet or this one is already handled.
            if (rt == null || rt == lastRuntime) return;
            List<ItemStack> hide = PackPatches.allHidden();
            if (!hide.isEmpty()) {
                Class<?> rtApi = Class.forName("mezz.jei.api.runtime.IJeiRuntime");
                Class<?> mgrApi = Class.forName("mezz.jei.api.runtime.IIngredientManager");
                Class<?> typeApi = Class.forName("mezz.jei.api.ingredients.IIngredientType");

                Object mgr = rtApi.getMethod("getIngredientManager").invoke(rt);
                Object type = Class.forName("mezz.jei.api.constants.VanillaTypes")
                    .getField("ITEM_STACK").get(null);
                Method remove = mgrApi.getMethod("removeIngredientsAtRuntime", typeApi, Collection.class);
                remove.invoke(mgr, type, hide);
            }
            // Marked as handled even when nothing was hidden, so the list is not checked again for
            // this runtime.
            lastRuntime = rt;
        } catch (Throwable t) {
            // JEI's API not as expected: silently back off.
            cooldown = 200;
        }
    }

    /** JEI runtime behind whatever accessor this JEI version exposes. */
    private static Object runtime() throws Exception {
        Class<?> internal = Class.forName("mezz.jei.common.Internal");
        // Accessor names are tried in order, and the first non-null result wins.
        for (String name : new String[] {"getJeiRuntime", "getRuntime"}) {
            try {
                Object r = internal.getMethod(name).invoke(null);
                // some versions return the runtime directly, others an Optional
                if (r instanceof Optional<?> o) r = o.orElse(null);
                if (r != null) return r;
            } catch (NoSuchMethodException ignored) {
            }
        }
        // Neither accessor produced a runtime; tick tries again 40 ticks later.
        return null;
    }
}
