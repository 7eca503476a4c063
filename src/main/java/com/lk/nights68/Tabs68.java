/*
 * Registers four creative mode tabs through one deferred register under the "nights68" namespace;
 * each tab has a translated title, an icon item and a filler that draws items from other mods'
 * registers. Nothing is built until register(bus) attaches the deferred register to an event bus,
 * and the icon and filler lambdas run only when the game asks for them. Most fillers go through
 * all, which adds every entry of an item register and skips any entry whose lookup throws.
 */
package com.lk.nights68;

import com.lk.electrical68.gear.Gear;
import com.lk.electrical68.logistics.Warehouse;
import com.lk.factions68.Factions68;
import com.lk.infected68.InfectedEntities;
import com.lk.infected68.gates.Gates;
import com.lk.nights68.signs.Signs;

import dev.velvito.ModRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Creative tabs for the pack's items: gear, infected, building and food. Items that fail
 * to resolve are skipped.
 */
public final class Tabs68 {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "nights68");

    public static final RegistryObject<CreativeModeTab> GEAR = TABS.register("gear", () ->
            CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.68combined.gear"))
                    .m_257737_(() -> new ItemStack((ItemLike) Gear.STIM_PISTOL.get()))
                    .m_257501_((params, out) -> Gear.fillTab(out))
                    .m_257652_());

    public static final RegistryObject<CreativeModeTab> INFECTED = TABS.register("infected", () ->
            CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.68combined.infected"))
                    .m_257737_(() -> new ItemStack((ItemLike) InfectedEntities.RUNNER_EGG.get()))
                    .m_257501_((params, out) -> all(InfectedEntities.ITEMS, out))
                    .m_257652_());

    /**
     * The icon is the first fence item, so Gates.FENCE_ITEMS must be non-empty when the icon is
     * built.
     */
    public static final RegistryObject<CreativeModeTab> BUILDING = TABS.register("building", () ->
            CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.68combined.building"))
                    .m_257737_(() -> new ItemStack((ItemLike) Gates.FENCE_ITEMS.get(0).get()))
                    .m_257501_((params, out) -> {
                        all(Gates.ITEMS, out);
                        all(Signs.ITEMS, out);
                        all(Factions68.ITEMS, out);
                        // This item is added directly rather than through all, so an exception
                        // here is not swallowed and stops the rest of the filler.
                        out.m_246326_((ItemLike) Warehouse.SHELF_ITEM.get());
                    })
                    .m_257652_());

    public static final RegistryObject<CreativeModeTab> FOOD = TABS.register("food", () ->
            CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.68combined.food"))
                    .m_257737_(() -> new ItemStack((ItemLike) ModRegistry.FOOD_SHELF_ITEM.get()))
                    .m_257501_((params, out) -> all(ModRegistry.ITEMS, out))
                    .m_257652_());

    private Tabs68() {}

    private static void all(DeferredRegister<Item> reg, CreativeModeTab.Output out) {
        for (RegistryObject<Item> e : reg.getEntries()) {
            // Each entry has its own try, so one failing item is skipped without stopping the
            // loop: if the third of five entries throws, the other four still appear in the tab.
            try { out.m_246326_((ItemLike) e.get()); } catch (Throwable ignored) {}
        }
    }

    /**
     * Attaches the tab register to the given bus; until this runs, none of the tabs are created.
     */
    public static void register(IEventBus bus) { TABS.register(bus); }
}
