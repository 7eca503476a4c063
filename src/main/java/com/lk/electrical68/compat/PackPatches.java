/*
 * Removes a set of items from play and applies pack-wide tweaks through Forge event listeners that
 * init wires up. removed() is the single test shared by allHidden(), the creative-tab filter and
 * the place and right-click cancellers. Mod-bus listeners add a bundled server data pack, strip
 * the tabs and queue the armor durability rewrite for setup. Game-bus listeners cancel placing or
 * using removed items and block travel to one dimension. The only state is the constant name sets,
 * and init only registers listeners, so it must be handed the mod bus before those events fire.
 */
package com.lk.electrical68.compat;

import com.lk.electrical68.Electrical68;
import com.lk.locks68.event.CuffedLocks;
import com.lk.thermal68.sea.SeaRecipes;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Pack-wide patches: registers the bundled recipe-changes data pack, hides removed
 * items from the creative tabs, blocks placing and using them, blocks travel to the
 * End for players outside creative/spectator, raises wooden and stone armor
 * durability, and starts the sulfur removal (NoSulfur).
 */
public final class PackPatches {

    /**
     * Counts as removed only together with the ironfurnaces check in removed(), so the same paths
     * from any other mod are unaffected.
     */
    private static final Set<String> RAINBOW = Set.of("million_furnace", "rainbow_core", "rainbow_plating", "rainbow_coal");

    /**
     * Paths looked up under wood_and_stone_armor by armor(); an entry that doesn't resolve to an
     * ArmorItem is simply skipped.
     */
    private static final Set<String> TOUGHER_ARMOR = Set.of("woodenarmor_helmet", "woodenarmor_chestplate",
            "woodenarmor_leggings", "woodenarmor_boots", "stonearmor_helmet", "stonearmor_chestplate",
            "stonearmor_leggings", "stonearmor_boots");

    // Durability multiplier for the wooden and stone armor pieces.
    public static final double ARMOR_DURABILITY = 1.5;

    private PackPatches() {}

    /**
     * Calling this more than once would register every listener again and scale the armor twice,
     * e.g. 100 → 150 → 225.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(PackPatches::packs);
        modBus.addListener(PackPatches::creativeTabs);
        // Wrapped in enqueueWork so the reflective field writes run as queued main-thread setup
        // work rather than inside the parallel setup event.
        modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(PackPatches::armor));
        MinecraftForge.EVENT_BUS.addListener(PackPatches::place);
        MinecraftForge.EVENT_BUS.addListener(PackPatches::useOnBlock);
        MinecraftForge.EVENT_BUS.addListener(PackPatches::useItem);
        MinecraftForge.EVENT_BUS.addListener(PackPatches::travel);
        NoSulfur.init();
    }

    /** True for an item this pack patch removed (hidden everywhere). */
    public static boolean removed(Item item) {
        // Two vanilla items are removed outright, before any other mod's rule or the registry
        // lookup.
        if (item == Items.f_42545_ || item == Items.f_42729_) {
            return true;
        }
        if (CuffedLocks.removed(item)) {
            return true;
        }
        // An item with no registry key can't match any of the id rules below, so it is kept.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return false;
        }
        // Prefix match, so every SecurityCraft id starting with electrified_iron_fence is removed,
        // not just one exact id.
        if (id.m_135827_().equals("securitycraft") && id.m_135815_().startsWith("electrified_iron_fence")) {
            return true;
        }
        if (id.m_135827_().equals("securitycraft") && id.m_135815_().equals("reinforced_fence_gate")) {
            return true;
        }
        if (NoSulfur.isSulfur(id)) {
            return true;
        }
        // Last rule: the four rainbow paths, and only when the other id check is for ironfurnaces.
        return id.m_135827_().equals("ironfurnaces") && RAINBOW.contains(id.m_135815_());
    }

    /** All hidden stacks: disabled survival items, removed items and the hidden sea items. */
    public static List<ItemStack> allHidden() {
        // Order is disabled survival items first, then every registry item removed() accepts, then
        // the sea items; each call builds a new mutable list.
        List<ItemStack> list = new ArrayList<>(SurvivalInstinctTweaks.allDisabled());
        for (Item it : ForgeRegistries.ITEMS.getValues()) {
            if (removed(it)) {
                list.add(new ItemStack(it));
            }
        }
        list.addAll(SeaRecipes.hiddenClient());
        return list;
    }

    /**
     * Registers the mod's bundled e68_patches folder as a required server data pack,
     * placed on top so it overrides the packs below it.
     */
    private static void packs(AddPackFindersEvent event) {
        // Client resource packs are ignored; only the server data pack repository gets the patch
        // folder.
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }
        // Any failure, such as the mod file or the e68_patches folder not resolving, is logged as
        // a warning and the pack is simply not added.
        try {
            Path path = ModList.get().getModFileById("electrical68").getFile().findResource("e68_patches");
            Pack pack = Pack.m_245429_("electrical68_patches", Component.m_237113_("68 pack recipe changes"), true,
                id -> new PathPackResources(id, path, false), PackType.SERVER_DATA,
                Pack.Position.TOP, PackSource.f_10528_);
            if (pack != null) {
                event.addRepositorySource(consumer -> consumer.accept(pack));
            }
        } catch (Throwable t) {
            Electrical68.LOGGER.warn("68 Electrical: couldn't add the recipe changes data pack ({})", t.toString());
        }
    }

    private static void creativeTabs(BuildCreativeModeTabContentsEvent e) {
        // Matches are collected first and removed afterwards, so the entry map isn't changed while
        // it is being iterated.
        List<ItemStack> remove = new ArrayList<>();
        for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> entry : e.getEntries()) {
            if (removed(entry.getKey().m_41720_())) {
                remove.add(entry.getKey());
            }
        }
        for (ItemStack s : remove) {
            e.getEntries().remove(s);
        }
    }

    /**
     * Raises the max durability of the wooden and stone armor pieces. maxDamage is
     * final on Item, so the field is rewritten reflectively.
     */
    private static void armor() {
        Field f;
        try {
            // If the field can't be found, no armor is changed and nothing is logged.
            f = ObfuscationReflectionHelper.findField(Item.class, "f_41371_"); // maxDamage
        } catch (Throwable t) {
            return; // field not found: leave durability untouched
        }
        int done = 0;
        for (String name : TOUGHER_ARMOR) {
            Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation("wood_and_stone_armor", name));
            if (!(it instanceof ArmorItem)) {
                continue;
            }
            try {
                int max = f.getInt(it);
                // A non-positive value is skipped, since multiplying it would not raise
                // durability.
                if (max <= 0) {
                    continue;
                }
                // Rounded rather than truncated: 55 × 1.5 = 82.5 becomes 83, and 100 becomes 150.
                f.setInt(it, (int) Math.round(max * ARMOR_DURABILITY));
                // Counts only pieces whose write succeeded, so the log line reports how many
                // really changed.
                done++;
            } catch (Throwable ignored) {
                // one piece refusing must not stop the rest
            }
        }
        if (done > 0) {
            Electrical68.LOGGER.info("68 Electrical: wooden and stone armor durability x{} ({} pieces)", ARMOR_DURABILITY, done);
        }
    }

    private static void place(BlockEvent.EntityPlaceEvent e) {
        // The placed block state is mapped to its item via m_60734_ and m_5456_, so blocks go
        // through the same item rule.
        if (removed(e.getPlacedBlock().m_60734_().m_5456_())) {
            e.setCanceled(true);
        }
    }

    private static void useOnBlock(PlayerInteractEvent.RightClickBlock e) {
        if (removed(e.getItemStack().m_41720_())) {
            e.setCanceled(true);
            // The event is cancelled whatever the flag; the red status message is sent only when
            // the level's f_46443_ is set.
            if (e.getLevel().f_46443_) {
                e.getEntity().m_5661_(Component.m_237113_("That isn't part of this pack").m_130940_(ChatFormatting.RED), true);
            }
        }
    }

    private static void useItem(PlayerInteractEvent.RightClickItem e) {
        if (removed(e.getItemStack().m_41720_())) {
            e.setCanceled(true);
            if (e.getLevel().f_46443_) {
                e.getEntity().m_5661_(Component.m_237113_("That isn't part of this pack").m_130940_(ChatFormatting.RED), true);
            }
        }
    }

    private static void travel(EntityTravelToDimensionEvent e) {
        // Only the dimension key Level.f_46430_ is restricted; every other destination passes.
        if (e.getDimension() != Level.f_46430_) {
            return;
        }
        // A Player passing m_7500_ or m_5833_ may travel; every other entity, player or not, is
        // cancelled.
        if (e.getEntity() instanceof Player p && (p.m_7500_() || p.m_5833_())) {
            return;
        }
        e.setCanceled(true);
    }
}
