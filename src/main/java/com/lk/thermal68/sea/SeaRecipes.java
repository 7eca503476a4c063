package com.lk.thermal68.sea;

import com.lk.deeparms68.DeepArms68;
import com.lk.deeparms68.TaczBridge;
import com.lk.electrical68.gear.Gear;
import com.lk.nights68.SeaTypes;
import com.lk.nights68.WorldSettings;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.sea.abyss.Fabricator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Runtime recipe gating for the Ocean Rework: every recipe whose result is a
 * switched-off item is removed from the recipe manager, and the recipes removed
 * on an earlier pass are put back before the next one, so turning an option on
 * again restores them.
 */
public final class SeaRecipes {
    /**
     * Recipes removed by a pass; the next pass puts back any of them that the manager no longer
     * holds.
     */
    private SeaRecipes() {}

    /** Recipes removed by the last pass. */
    private static final List<net.minecraft.world.item.crafting.Recipe<?>> REMOVED =
            new ArrayList<>();

    public static void register() {
        // applied once the server has started and again after each full datapack sync
        MinecraftForge.EVENT_BUS.addListener(
                (ServerStartedEvent e) -> {
                    // Cleared first, so this pass filters only what the manager now holds.
                    REMOVED.clear();
                    apply(e.getServer());
                });
        MinecraftForge.EVENT_BUS.addListener(
                (OnDatapackSyncEvent e) -> {
                    // A null player means the sync goes to every player at once; a single player
                    // joining triggers no pass.
                    if (e.getPlayer() == null) {
                        REMOVED.clear();
                        apply(e.getPlayerList().m_7873_());
                    }
                });
    }

    /** Items switched off besides {@link SeaItems#disabled}: the industrial drills
     *  while industrial tools are off, and 68 Thermal's legacy gun items whenever
     *  TacZ is loaded. */
    public static Set<Item> extraOff(WorldSettings settings) {
        Set<Item> off = new HashSet<>();
        // Null settings switch the drills off, while craftingOff below switches nothing off for
        // null.
        if (settings == null || !settings.industrialTools) {
            for (RegistryObject<Item> drill : Gear.drills()) off.add(drill.get());
        }
        if (DeepArms68.taczLoaded()) {
            for (String legacy : TaczBridge.legacyIds()) {
                Item item = item("thermal68:" + legacy);
                if (item != null) off.add(item);
            }
        }
        return off;
    }

    /** Items that may not be crafted (but may still be fabricated): the Reaper
     *  suit pieces while ocean, abyss and the suits feature are all on. */
    public static Set<Item> craftingOff(WorldSettings settings) {
        Set<Item> off = new HashSet<>();
        if (settings == null || !settings.ocean || !settings.abyss
                || !settings.sea.contains("suits")) return off;
        for (String id : new String[] {"survival_instinct:reaper_helmet",
                "survival_instinct:reaper_chestplate", "survival_instinct:reaper_leggings",
                "survival_instinct:reaper_boots"}) {
            Item item = item(id);
            if (item != null) off.add(item);
        }
        return off;
    }

    /** True when the result is a Deep Arms gun or ammo (by its {@code GunId} or
     *  {@code AmmoId} tag) whose feature is off: the LAL and its darts belong to
     *  "lal", everything else to "underwater_guns". */
    static boolean deepArmsOff(ItemStack out) {
        // An empty stack, or one without a tag, never counts as a Deep Arms item. GunId wins over
        // AmmoId when both are set.
        if (out.m_41619_() || !out.m_41782_()) return false;
        String id = out.m_41783_().m_128461_("GunId");
        if (id.isEmpty()) id = out.m_41783_().m_128461_("AmmoId");
        if (!id.startsWith("deeparms:")) return false;
        String category = id.equals("deeparms:lal")
                || id.equals("deeparms:lal_dart") ? "lal" : "underwater_guns";
        return !SeaTypes.on(category);
    }

    /** Removes the recipes of switched-off results and resyncs clients when the
     *  recipe set changed. */
    public static synchronized void apply(MinecraftServer server) {
        if (server == null) return;
        WorldSettings settings = WorldSettings.server;
        Set<Item> items = new HashSet<>();
        for (ItemStack stack : SeaItems.disabled(settings)) items.add(stack.m_41720_());
        items.addAll(extraOff(settings));
        Set<Item> craftOff = craftingOff(settings);
        RecipeManager rm = server.m_129894_();
        RegistryAccess access = server.m_206579_();
        List<net.minecraft.world.item.crafting.Recipe<?>> all =
                new ArrayList<>(rm.m_44051_());
        // re-present what this module took out, so a flip back re-adds them
        Set<ResourceLocation> present = new HashSet<>();
        for (net.minecraft.world.item.crafting.Recipe<?> recipe : all) {
            present.add(recipe.m_6423_());
        }
        // Presence goes by recipe id, so a removed recipe is re-added only while no recipe with
        // its id is loaded.
        for (net.minecraft.world.item.crafting.Recipe<?> recipe : REMOVED) {
            if (!present.contains(recipe.m_6423_())) all.add(recipe);
        }
        List<net.minecraft.world.item.crafting.Recipe<?>> keep = new ArrayList<>();
        List<net.minecraft.world.item.crafting.Recipe<?>> drop = new ArrayList<>();
        for (net.minecraft.world.item.crafting.Recipe<?> recipe : all) {
            ItemStack out;
            // A recipe whose result lookup throws gets an empty result and is therefore kept.
            try {
                out = recipe.m_8043_(access);
            } catch (Throwable t) {
                out = ItemStack.f_41583_;
            }
            // The Deep Arms test comes first and applies to every recipe type, Fabricator recipes
            // included.
            boolean tool = recipe.m_6671_() == Fabricator.TYPE.get();
            if (deepArmsOff(out)) {
                drop.add(recipe);
            } else if (!out.m_41619_() && !tool
                    && (items.contains(out.m_41720_()) || craftOff.contains(out.m_41720_()))) {
                drop.add(recipe);
            } else if (tool && !out.m_41619_() && items.contains(out.m_41720_())) {
                // Fabricator recipes only follow the switched-off items, not the crafting gate
                drop.add(recipe);
            } else {
                keep.add(recipe);
            }
        }
        // Example: 100 recipes loaded, 5 in REMOVED, settings unchanged. All holds 105, the same 5
        // drop and keep is 100, with drop inside REMOVED, so nothing is resent. Turning the option
        // back on gives drop 0 and keep 105, which counts as a change.
        boolean changed = keep.size() != rm.m_44051_().size()
                || (!drop.isEmpty() && !REMOVED.containsAll(drop));

        // Rewritten even when nothing changed, so REMOVED always mirrors the last pass.
        REMOVED.clear();
        REMOVED.addAll(drop);
        if (!changed) return;

        rm.m_44024_(keep);
        if (server.m_6846_() != null) {
            server.m_6846_().m_11268_(
                    new net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket(
                            rm.m_44051_()));
        }
        Thermal68.LOGGER.info("68 Thermal: Ocean Rework recipes: {} switched off",
                drop.size());
    }

    /** The items to hide on the client for the client's settings. */
    public static List<ItemStack> hiddenClient() {
        // Crafting-only items are left out here, since they can still be fabricated.
        List<ItemStack> out =
                new ArrayList<>(SeaItems.disabled(WorldSettings.client));
        for (Item item : extraOff(WorldSettings.client)) out.add(new ItemStack(item));
        return out;
    }

    static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        // An unknown id yields null both for a null lookup and for Items.f_41852_, so callers need
        // only a null check.
        return item == null || item == Items.f_41852_ ? null : item;
    }
}
