package com.lk.electrical68.compat;

import com.lk.electrical68.device.CarvedReinforcedBlockEntity;
import com.lk.electrical68.grid.Ownership;
import com.lk.electrical68.item.RaidDrillItem;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Rules for reinforced blocks:
 *  - only the owner can break them, and only with a pickaxe
 *  - an owner holding a pickaxe can always harvest them, at least at stone speed
 *  - a block other than the one the player is aiming at can't be broken
 */
public final class ReinforcedRules {

    private ReinforcedRules() {}

    public static void register() {
        // HIGH priority lets the cancel happen before normal-priority break listeners run.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, ReinforcedRules::onBreak);
        // Adjust SecurityCraft's block breaking settings once the server has started.
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent e) -> securityCraftConfig());
        // The owner with a pickaxe can always harvest the aimed reinforced block...
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.HarvestCheck e) -> {
            // The block comes from the player's aim, not the event; the override only ever sets
            // true, never denies.
            if (ownerWithPick(e.getEntity(), e.getEntity().m_9236_(), aimedReinforced(e.getEntity()))) {
                e.setCanHarvest(true);
            }
        });
        // ...and mines it at least as fast as the held tool mines stone.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.BreakSpeed e) -> {
            // A BreakSpeed without a position gets no override.
            BlockPos pos = e.getPosition().orElse(null);
            if (pos != null && ownerWithPick(e.getEntity(), e.getEntity().m_9236_(), pos)) {
                float stone = e.getEntity().m_21205_().m_41691_(Blocks.f_50069_.m_49966_());
                // max only raises the speed; a faster tool or effect is never slowed to stone
                // speed.
                e.setNewSpeed(Math.max(e.getNewSpeed(), stone));
            }
        });
    }

    /**
     * Turns SecurityCraft's vanilla tool block breaking on and breaking of non-owned
     * blocks off. Reflective, so a missing or changed SecurityCraft is a no-op.
     */
    private static void securityCraftConfig() {
        try {
            // Looked up by name, so this runs only when SecurityCraft's config class exists.
            Class<?> c = Class.forName("net.geforcemods.securitycraft.ConfigHandler");
            Object server = c.getField("SERVER").get(null);
            set(server, "vanillaToolBlockBreaking", true);
            set(server, "allowBreakingNonOwnedBlocks", false);
        } catch (Throwable ignored) {
            // SecurityCraft config not found — leave it as it is
        }
    }

    private static void set(Object server, String field, boolean v) {
        try {
            ((ForgeConfigSpec.BooleanValue) server.getClass().getField(field).get(server)).set(v);
        } catch (Throwable ignored) {}
    }

    /** Owner of whichever block sits at pos (ours or SecurityCraft's), or null */
    public static UUID owner(Level level, BlockPos pos) {
        // Our own block entity is checked first; anything else, including null, is passed to
        // SecurityCraftCompat.owner, which returns null for it.
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof CarvedReinforcedBlockEntity c) {
            return c.getOwner();
        }
        return SecurityCraftCompat.owner(be);
    }

    // True for any pickaxe item or item tagged as a pickaxe.
    private static boolean pickaxe(ItemStack s) {
        return s.m_41720_() instanceof PickaxeItem || s.m_204117_(ItemTags.f_271360_);
    }

    // The reinforced block the player is aiming at, or null.
    private static BlockPos aimedReinforced(Player p) {
        // Null when nothing is targeted or the target isn't reinforced.
        BlockPos t = RaidDrillItem.target(p);
        return (t != null && RaidDrillItem.isReinforced(p.m_9236_(), t)) ? t : null;
    }

    /**
     * True only when p owns the reinforced block at pos and holds a pickaxe — the gate
     * for the harvest/speed overrides.
     */
    private static boolean ownerWithPick(Player p, Level level, BlockPos pos) {
        // Cheap checks come first; an unowned block (null owner) also gives false.
        if (p == null || pos == null || !pickaxe(p.m_21205_()) || !RaidDrillItem.isReinforced(level, pos)) {
            return false;
        }
        UUID owner = owner(level, pos);
        return owner != null && Ownership.isOwner(p, owner);
    }

    private static void onBreak(BlockEvent.BreakEvent e) {
        if (!(e.getLevel() instanceof Level level) || level.f_46443_) {
            return;
        }
        BlockPos pos = e.getPos();
        if (!RaidDrillItem.isReinforced(level, pos)) {
            return;
        }
        Player p = e.getPlayer();
        // With no player attached there is nothing to check, so the break goes ahead.
        if (p == null || p.m_7500_()) {
            return; // creative stays creative
        }

        // Only the block the player is aiming at may break.
        BlockPos aimed = RaidDrillItem.target(p);
        // With no aimed block the check is skipped and the owner rules below decide.
        if (aimed != null && !aimed.equals(pos)) {
            e.setCanceled(true);
            return;
        }

        UUID owner = owner(level, pos);
        // An unowned block falls through to the cancel below, so no non-exempt player can break
        // it.
        if (owner != null && Ownership.isOwner(p, owner)) {
            // The owner may only break it with a pickaxe.
            if (!pickaxe(p.m_21205_())) {
                e.setCanceled(true);
                if (p instanceof ServerPlayer sp) {
                    sp.m_5661_(Component.m_237113_("Use a pickaxe to break your reinforced blocks").m_130940_(ChatFormatting.GRAY), true);
                }
            }
            // Owner with a pickaxe: the break is left to go ahead.
            return;
        }
        e.setCanceled(true);
        if (p instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237113_("Only the owner can break this reinforced block").m_130940_(ChatFormatting.RED), true);
        }
    }
}
