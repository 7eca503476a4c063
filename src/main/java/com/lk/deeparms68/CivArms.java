package com.lk.deeparms68;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Civilian Arms: Civilian and Makeshift tabs on the TACZ gun smith table.
 *
 * Everything here is reflective; when TACZ is absent the class lookups fail
 * and nothing happens.
 */
public final class CivArms {
    private CivArms() {}

    /**
     * Namespace of our pack's gun smith recipes and of the two tab ids.
     */
    public static final String NS = "civ68";
    static final String PACK = "/assets/deeparms68/custom/civ68_pack";
    static final ResourceLocation TABLE = new ResourceLocation("tacz", "gun_smith_table");
    static final ResourceLocation RECIPE_TYPE = new ResourceLocation("tacz", "gun_smith_table_crafting");

    /** Gun ids whose gun smith recipes outside {@code civ68} are hidden. */
    public static final Set<String> MOVED = Set.of(
        "maxstuff:sks_wooden", "hare:switchgun", "suffuse:lifecard", "maxstuff:luty");

    static void init() {
        MinecraftForge.EVENT_BUS.addListener(CivArms::clientTick);
        MinecraftForge.EVENT_BUS.addListener(CivArms::serverTick);
    }

    private static int clock;
    private static int serverClock;
    /**
     * Set after any failure; addTabs then does nothing for the rest of the session.
     */
    private static boolean broken;

    private static void clientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // Every 40 client ticks, so tabs missing after the table data is rebuilt come back on a
        // later pass.
        if (++clock % 40 == 0) addTabs(); // keep re-adding in case the tabs are gone
    }

    private static void serverTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // Every 100 server ticks.
        if (++serverClock % 100 == 0) addTabs();
    }

    /** Adds whichever of our two tabs the gun smith table's data lacks. */
    static synchronized void addTabs() {
        if (broken) return;
        try {
            Class<?> api = Class.forName("com.tacz.guns.api.TimelessAPI");
            @SuppressWarnings("unchecked")
            Optional<?> idx = (Optional<?>)
                api.getMethod("getCommonBlockIndex", ResourceLocation.class).invoke(null, TABLE);
            if (idx.isEmpty()) return; // gun smith table not registered yet; retry later

            Object block = idx.get();
            Object data = block.getClass().getMethod("getData").invoke(block);
            if (data == null) return;

            @SuppressWarnings("unchecked")
            List<Object> tabs = (List<Object>) data.getClass().getMethod("getTabs").invoke(data);
            Class<?> tabCls = Class.forName("com.tacz.guns.resource.pojo.data.block.TabConfig");
            Method idM = tabCls.getMethod("id");
            boolean civ = false, make = false;
            // Tabs match on id.toString() equal to "civ68:civilian" or "civ68:makeshift", so
            // repeated calls don't add duplicates.
            if (tabs != null) for (Object t : tabs) {
                Object id = idM.invoke(t);
                if (id != null && id.toString().equals(NS + ":civilian")) civ = true;
                if (id != null && id.toString().equals(NS + ":makeshift")) make = true;
            }
            if (civ && make) return; // both already there

            // Constructor arguments are the id, a name key string and an icon stack.
            Constructor<?> ctor = tabCls.getConstructor(ResourceLocation.class, String.class, ItemStack.class);
            List<Object> add = new ArrayList<>();
            if (!civ) add.add(ctor.newInstance(new ResourceLocation(NS,"civilian"), "civ68.tab.civilian", gunIcon("civ68:wasr10")));
            if (!make) add.add(ctor.newInstance(new ResourceLocation(NS,"makeshift"), "civ68.tab.makeshift", gunIcon("maxstuff:luty")));
            // append to the live list; if it can't take the append, write a
            // mutable copy into the data's tabs field
            try { tabs.addAll(add); }
            catch (UnsupportedOperationException | NullPointerException unmodifiable) {
                // A null tabs list starts the copy from empty.
                List<Object> grown = new ArrayList<>(tabs == null ? List.of() : tabs);
                grown.addAll(add);
                // Only a field named tabs declared on the data class itself is found. Otherwise
                // the error falls to the Throwable branch, which stops further attempts.
                Field f = data.getClass().getDeclaredField("tabs");
                f.setAccessible(true);
                f.set(data, grown);
            }
        } catch (ClassNotFoundException gone) {
            broken = true; // TACZ isn't present or its internals moved
        } catch (Throwable t) {
            broken = true;
            DeepArms68.LOGGER.warn("68 Civilian Arms: couldn't add the Civilian/Makeshift tabs to the gun smith table", t);
        }
    }

    /**
     * The icon is TACZ's generic gun item tagged with the given GunId. It is an empty stack if
     * that item isn't registered.
     */
    static ItemStack gunIcon(String gunId) {
        Item gun = ForgeRegistries.ITEMS.getValue(new ResourceLocation("tacz", "modern_kinetic_gun"));
        if (gun == null) return ItemStack.f_41583_;
        ItemStack s = new ItemStack(gun);
        s.m_41784_().m_128359_("GunId", gunId);
        return s;
    }

    /**
     * Whether a gun smith recipe from outside {@code civ68} makes one of the
     * guns listed in {@link #MOVED}.
     */
    public static boolean movedAway(Recipe<?> recipe, ItemStack out) {
        try {
            // Only gun smith recipes are filtered, and recipes in the civ68 namespace are never
            // hidden.
            ResourceLocation type = ForgeRegistries.RECIPE_TYPES.getKey(recipe.m_6671_());
            if (!RECIPE_TYPE.equals(type)) return false;              // not gun-smith data
            if (recipe.m_6423_().m_135827_().equals(NS)) return false; // still served from our pack
            String gun = gunId(out);
            if (gun == null) {
                // fall back to the recipe's own result stack
                Object spec = recipe.getClass().getMethod("getResult").invoke(recipe);
                Object id = spec.getClass().getMethod("getResult").invoke(spec);
                if (id instanceof ItemStack s) gun = gunId(s);
            }
            return gun != null && MOVED.contains(gun);
        } catch (Throwable t) {
            // Any reflection failure keeps the recipe shown.
            return false;
        }
    }

    private static String gunId(ItemStack s) {
        if (s == null || s.m_41619_()) return null;
        CompoundTag tag = s.m_41783_();
        // Null for an empty stack, no tag or no GunId key. This is distinct from a present but
        // empty id.
        return tag != null && tag.m_128441_("GunId") ? tag.m_128461_("GunId") : null;
    }
}
