/*
 * Disables most content of the "cuffed" namespace: items outside KEEP cannot be used, their
 * recipes are stripped, and the entities in ENTITIES_GONE are stopped from joining a level.
 * Nothing runs until register attaches the seven listeners to a bus. Recipe stripping runs when
 * the server starts and again after each server data load. The four interaction listeners share
 * deny, which decides whether the held stack is disabled and shows the status message.
 */
package com.lk.locks68.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class CuffedLocks {
    // Items of the "cuffed" namespace that stay usable; every other one is disabled.
    private static final Set<String> KEEP = Set.of(
            "handcuffs","fuzzy_handcuffs","shackles","legcuffs",
            "leg_shackles","duck_tape","handcuffs_key",
            "shackles_key","creative_restraint_cutter","possessions_box");

    /**
     * Recipe ids are checked separately from KEEP, so "legcuffs" stays usable as an item while a
     * "cuffed:legcuffs" recipe is still stripped.
     */
    private static final Set<String> RECIPES_KEPT = Set.of(
            "handcuffs","handcuffs_key","shackles","shackles_key",
            "duck_tape","possessions_box");

    // Entities of the "cuffed" namespace that are prevented from spawning.
    private static final Set<String> ENTITIES_GONE = Set.of(
            "padlock","weighted_anchor");

    private CuffedLocks() {}

    /**
     * Forge takes each listener's event type from its method parameter, so one addListener call
     * per handler is enough.
     */
    public static void register(IEventBus bus) {
        bus.addListener(CuffedLocks::started);
        bus.addListener(CuffedLocks::reloaded);
        bus.addListener(CuffedLocks::joined);
        bus.addListener(CuffedLocks::useItem);
        bus.addListener(CuffedLocks::useOnBlock);
        bus.addListener(CuffedLocks::useOnEntity);
        bus.addListener(CuffedLocks::useOnEntityAt);
    }

    public static boolean isCuffedLock(ItemStack s) {
        return !s.m_41619_() && removed(s.m_41720_());
    }

    /**
     * A null registry key gives false, and the namespace must be exactly "cuffed"; for example
     * "cuffed:padlock" returns true, while "cuffed:handcuffs" returns false because it is in KEEP.
     */
    public static boolean removed(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id != null && id.m_135827_().equals("cuffed") && !KEEP.contains(id.m_135815_());
    }

    private static void started(ServerStartedEvent e) { strip(e.getServer()); }

    private static void reloaded(TagsUpdatedEvent e) {
        // Only server data loads trigger stripping, and other update causes are ignored; the null
        // check covers the case where no server is running.
        if (e.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
            if (s != null) strip(s);
        }
    }

    // Removes disabled "cuffed" recipes and any recipe whose result is a disabled item.
    private static void strip(MinecraftServer server) {
        RecipeManager rm = server.m_129894_();
        List<Recipe<?>> keep = new ArrayList<>();
        boolean changed = false;
        for (Recipe<?> r : rm.m_44051_()) {
            // The first test uses the recipe's own id, so any "cuffed" recipe not in RECIPES_KEPT
            // is dropped whatever it produces.
            boolean drop = r.m_6423_().m_135827_().equals("cuffed") &&
                    !RECIPES_KEPT.contains(r.m_6423_().m_135815_());
            // Recipes from any namespace are also dropped when their result is a disabled item;
            // anything thrown while computing the result is swallowed and the recipe is kept.
            if (!drop) try {
                drop = isCuffedLock(r.m_8043_(server.m_206579_()));
            } catch (Throwable ignored) {}
            if (drop) changed = true; else keep.add(r);
        }
        // The manager is replaced only when at least one recipe was dropped.
        if (changed) rm.m_44024_(keep);
    }

    private static void joined(EntityJoinLevelEvent e) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.getEntity().m_6095_());
        // Cancelling the join event keeps the entity out of the level.
        if (id != null && id.m_135827_().equals("cuffed") &&
                ENTITIES_GONE.contains(id.m_135815_())) e.setCanceled(true);
    }

    /**
     * Returns true for every disabled stack so the caller cancels, but sends the message only when
     * the level's f_46443_ flag is set.
     */
    private static boolean deny(Player p, ItemStack s) {
        if (!isCuffedLock(s)) return false;
        if (p.m_9236_().f_46443_)
            p.m_5661_(Component.m_237115_("locks68.status.cuffed_disabled"), true);
        return true;
    }

    private static void useItem(PlayerInteractEvent.RightClickItem e) {
        if (deny(e.getEntity(), e.getItemStack())) e.setCanceled(true);
    }

    private static void useOnBlock(PlayerInteractEvent.RightClickBlock e) {
        // The held-item check comes first and returns, so a disabled item on a "cuffed" block
        // produces one message, not two.
        if (deny(e.getEntity(), e.getItemStack())) { e.setCanceled(true); return; }
        ResourceLocation b = ForgeRegistries.BLOCKS.getKey(
                e.getLevel().m_8055_(e.getPos()).m_60734_());
        // Any block in the namespace has its use denied, while the event itself is left
        // uncancelled.
        if (b != null && b.m_135827_().equals("cuffed")) {
            e.setUseBlock(Event.Result.DENY);
            if (e.getLevel().f_46443_) e.getEntity().m_5661_(
                    Component.m_237115_("locks68.status.cuffed_disabled"), true);
        }
    }

    private static void useOnEntity(PlayerInteractEvent.EntityInteract e) {
        if (deny(e.getEntity(), e.getItemStack())) e.setCanceled(true);
    }

    /**
     * This handler is registered separately from useOnEntity, so blocking only one of the two
     * events would leave the other open.
     */
    private static void useOnEntityAt(PlayerInteractEvent.EntityInteractSpecific e) {
        if (deny(e.getEntity(), e.getItemStack())) e.setCanceled(true);
    }
}
