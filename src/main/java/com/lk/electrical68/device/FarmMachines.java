/*
 * Powered field machines: cutters clear stalks down to their bottom block, and planters harvest
 * ripe crops, replant them and seed bare farmland. tick counts calls in device.cfg, and on every
 * fifth powered call it picks a forward direction from the block's orientation and works a square
 * of cells in front of the machine. Each machine has a 27-slot store saved under cfg "store". The
 * OPEN map makes the machine and an open menu share one container. Results go first to the item
 * handler of the block behind the machine. Without one they go to the nearest tube seller, then
 * the store, and anything left is dropped.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.logistics.Tubes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Field machines — bamboo cutters and auto planters. They run while powered.
 */
public final class FarmMachines {

    /**
     * Only static members, so no instances are made.
     */
    private FarmMachines() {
    }

    /**
     * tick acts when the saved counter reaches this value, so work runs on every fifth powered
     * call, with four counting calls between.
     */
    public static final int EVERY_SECONDS = 5;
    /** Tallest stalk cut above its bottom block. */
    public static final int MAX_HEIGHT = 24;

    public static boolean isCutter(DeviceType type) {
        return type == DeviceType.BAMBOO_CUTTER_1 || type == DeviceType.BAMBOO_CUTTER
                || type == DeviceType.BAMBOO_CUTTER_6 || type == DeviceType.BAMBOO_CUTTER_9
                || type == DeviceType.BAMBOO_CUTTER_12;
    }

    public static boolean isPlanter(DeviceType type) {
        return type == DeviceType.AUTO_PLANTER_1 || type == DeviceType.AUTO_PLANTER_3
                || type == DeviceType.AUTO_PLANTER_6 || type == DeviceType.AUTO_PLANTER_9
                || type == DeviceType.AUTO_PLANTER_12;
    }

    public static boolean isFarm(DeviceType type) {
        return isCutter(type) || isPlanter(type);
    }

    /** 1×1, 3×3, 6×6, 9×9 or 12×12 — always a square centered sideways. */
    public static int size(DeviceType type) {
        // Any type not listed, including BAMBOO_CUTTER and AUTO_PLANTER_3, gets a 3×3 field.
        return switch (type) {
            case BAMBOO_CUTTER_1, AUTO_PLANTER_1 -> 1;
            case BAMBOO_CUTTER_6, AUTO_PLANTER_6 -> 6;
            case BAMBOO_CUTTER_9, AUTO_PLANTER_9 -> 9;
            case BAMBOO_CUTTER_12, AUTO_PLANTER_12 -> 12;
            default -> 3;
        };
    }

    // ------------------------------------------------------------------
    // Shared machine internals
    // ------------------------------------------------------------------

    private static Direction toward(BlockState state, double localForward, double localRight) {
        // Rotates the local offset into world space for the block's face and facing.
        Vec3 rotated = Orient.rotate(Orient.face(state), Orient.facing(state),
                localForward, 0.0, localRight);
        // The vertical part is dropped, so the nearest direction is chosen from the horizontal
        // components.
        return Direction.m_122366_(rotated.f_82479_, 0.0, rotated.f_82481_);
    }

    /** Cells of the field: from one away to `size` deep, centered sideways. */
    private static List<BlockPos> field(DeviceBlockEntity device, Direction forward) {
        int size = size(device.type());
        Direction side = forward.m_122427_();
        // The sideways range is from -((size-1)/2) to size/2, which always gives size columns.
        // With size 3 that is -1..1. With size 6 it is -2..3, so an even field leans one cell
        // toward the clockwise side.
        int from = -((size - 1) / 2);
        int to = size / 2;
        List<BlockPos> cells = new ArrayList<>();
        // Rows run from 1 to size cells ahead, so the machine's own cell is never part of the
        // field and the result holds size×size cells.
        for (int f = 1; f <= size; f++) {
            for (int s = from; s <= to; s++) {
                cells.add(device.m_58899_().m_5484_(forward, f).m_5484_(side, s));
            }
        }
        return cells;
    }

    // ------------------------------------------------------------------
    // Store (3x9 = 27 slots) — drops, and planter seeds, buffer here
    // ------------------------------------------------------------------

    public static final int STORE = 27;

    /** Store containers with a menu open on them, keyed by device. */
    private static final Map<DeviceBlockEntity, Container> OPEN = new WeakHashMap<>();

    /**
     * While a menu is open, each call returns the container that menu edits, so the machine and
     * the player work on the same slots. Otherwise each call builds a fresh container from cfg.
     * Edits persist only through its m_6596_, and a container built earlier does not see later
     * writes.
     */
    public static Container store(DeviceBlockEntity device) {
        // While a menu is open, machine writes have to go to that container. Otherwise the menu's
        // own save, which rewrites the whole tag, would overwrite them.
        Container open = OPEN.get(device);
        if (open != null) {
            return open;
        }
        NonNullList<ItemStack> stored = NonNullList.m_122780_(STORE, ItemStack.f_41583_);
        // When there is no "store" tag, an empty compound is read and all 27 slots stay empty.
        ContainerHelper.m_18980_(device.cfg.m_128469_("store"), stored);
        return new SimpleContainer(stored.toArray(new ItemStack[0])) {
            private int viewers;

            @Override
            public void m_5856_(Player player) {
                // Each opening counts one viewer and registers this container as the shared one
                // for the device.
                viewers++;
                OPEN.put(device, this);
            }

            @Override
            public void m_5785_(Player player) {
                // The entry is dropped only when the last viewer closes. The two-argument remove
                // leaves any other container mapped to the device in place.
                if (--viewers <= 0) {
                    OPEN.remove(device, this);
                }
            }

            @Override
            public void m_6596_() {
                super.m_6596_();
                // Saving rebuilds the whole 27-slot list and replaces cfg "store", then marks the
                // device changed so the block entity is saved.
                CompoundTag tag = new CompoundTag();
                NonNullList<ItemStack> contents = NonNullList.m_122780_(STORE, ItemStack.f_41583_);
                for (int i = 0; i < STORE; i++) {
                    contents.set(i, m_8020_(i));
                }
                ContainerHelper.m_18973_(tag, contents);
                device.cfg.m_128365_("store", tag);
                device.m_6596_();
            }

            @Override
            public boolean m_6542_(Player player) {
                // The menu stays valid while the device exists and the player is within 8 blocks
                // (64 is the squared distance) of the block center.
                return !device.m_58901_()
                        && player.m_20238_(device.m_58899_().m_252807_()) < 64.0;
            }
        };
    }

    public static void openStore(DeviceBlockEntity device, Player player) {
        // The container joins OPEN only when the menu opens it, through the startOpen override
        // above.
        Container container = store(device);
        player.m_5893_(new SimpleMenuProvider((id, inv, p) -> ChestMenu.m_39237_(id, inv, container),
                Component.m_237115_("block.electrical68."
                        + device.type().name().toLowerCase(Locale.ROOT))));
    }

    /** Dropped back out when the device is removed. */
    public static void dropStore(DeviceBlockEntity device) {
        if (device.m_58904_() != null) {
            // Goes through store() so that, with a menu open, the contents being edited are what
            // drops.
            Containers.m_19002_(device.m_58904_(), device.m_58899_(), store(device));
        }
    }

    /** Puts the stack into the store, merging first; returns what didn't fit. */
    private static ItemStack keep(Container store, ItemStack stack) {
        // The first pass tops up matching slots that are not full. For example, 40 items against a
        // slot holding 60 of 64 moves 4 and leaves 36.
        for (int i = 0; i < STORE && !stack.m_41619_(); i++) {
            ItemStack slot = store.m_8020_(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack)
                    && slot.m_41613_() < slot.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                slot.m_41769_(moved);
                stack.m_41774_(moved);
            }
        }
        // The second pass puts a copy of the remainder into the first empty slot and zeroes the
        // stack, which ends the loop.
        for (int i = 0; i < STORE && !stack.m_41619_(); i++) {
            if (store.m_8020_(i).m_41619_()) {
                store.m_6836_(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        // Returns the same stack after mutation, empty when everything fit. Slots change without
        // setChanged, so the caller must save the store.
        return stack;
    }

    // ------------------------------------------------------------------
    // Result delivery: adjacent inventory, else nearest seller (tube) -> machine store -> dropped
    // ------------------------------------------------------------------

    private static void deliver(ServerLevel level, DeviceBlockEntity device,
                                Direction forward, List<ItemStack> got) {
        // An empty result list leaves the store unread and unsaved.
        if (got.isEmpty()) {
            return;
        }
        // The output cell is the one behind the machine, opposite the field.
        BlockPos behind = device.m_58899_().m_121945_(forward.m_122424_());
        BlockEntity neighbor = level.m_7702_(behind);
        // The capability is queried on the neighbor's face toward the machine, which is the
        // forward side.
        IItemHandler hopper = neighbor == null ? null
                : neighbor.getCapability(ForgeCapabilities.ITEM_HANDLER, forward).orElse(null);
        // Adjacent storage takes precedence over the tube network.
        Tubes.Seller seller = hopper == null ? Tubes.nearestSeller(level, behind) : null;
        if (seller != null) {
            // Stacks the seller accepts, meaning receive returned true, leave the list and go no
            // further.
            got.removeIf(stack -> seller.seller().receive(stack, seller.tubes()));
        }
        Container store = store(device);
        for (ItemStack item : got) {
            // Without a handler the whole stack goes on to the store.
            ItemStack left = hopper == null ? item : ItemHandlerHelper.insertItemStacked(hopper, item, false);
            if (!left.m_41619_()) {
                left = keep(store, left);
            }
            if (!left.m_41619_()) {
                // Whatever neither the handler nor the store takes is dropped at the center of the
                // output cell.
                Containers.m_18992_(level, behind.m_123341_() + 0.5,
                        behind.m_123342_() + 0.5, behind.m_123343_() + 0.5, left);
            }
        }
        // keep does not save, so the store is saved once here after all items.
        store.m_6596_();
    }

    // ------------------------------------------------------------------
    // Tick logic
    // ------------------------------------------------------------------

    static void tick(ServerLevel level, DeviceBlockEntity device) {
        // Unpowered calls return before the counter moves, so the count pauses rather than resets.
        if (!device.isPowered()) {
            return;
        }
        // The counter is kept in cfg, so the count survives saving and reloading.
        int cooldown = device.cfgInt("cut", 0) + 1;
        if (cooldown < EVERY_SECONDS) {
            device.cfg.m_128405_("cut", cooldown);
            return;
        }
        device.cfg.m_128405_("cut", 0);
        Direction forward = toward(device.m_58900_(), 0, -1);
        if (isCutter(device.type())) {
            cut(level, device, forward);
        } else {
            plant(level, device, forward);
        }
    }

    private static boolean cane(BlockState state) {
        // Either of two block types counts as stalk.
        return state.m_60713_(Blocks.f_50571_) || state.m_60713_(Blocks.f_50130_);
    }

    /** Every stalk in the field is cut down to its bottom block; drops route as usual. */
    private static void cut(ServerLevel level, DeviceBlockEntity device, Direction forward) {
        List<ItemStack> got = new ArrayList<>();
        for (BlockPos column : field(device, forward)) {
            BlockPos base = null;
            // Scans from two below to one above the field cell for a stalk block with no stalk
            // beneath it. This lets bases sit slightly below or above the machine's level, and the
            // lowest such block is taken.
            for (int dy = -2; dy <= 1; dy++) {
                BlockPos p = column.m_6630_(dy);
                if (cane(level.m_8055_(p)) && !cane(level.m_8055_(p.m_7495_()))) {
                    base = p;
                    break;
                }
            }
            if (base == null) {
                continue;
            }
            // Measure the stalk above its base, then cut top-down.
            List<BlockPos> stalk = new ArrayList<>();
            // Only blocks above the base are measured, stopping at the first gap. Anything more
            // than MAX_HEIGHT above the base stays standing.
            for (int dy = 1; dy <= MAX_HEIGHT; dy++) {
                BlockPos p = base.m_6630_(dy);
                if (!cane(level.m_8055_(p))) {
                    break;
                }
                stalk.add(p);
            }
            // Removal goes top-down and leaves the base. Flag 2 updates clients without neighbor
            // updates. The drops are computed with no block entity and no tool.
            for (int i = stalk.size() - 1; i >= 0; i--) {
                BlockPos p = stalk.get(i);
                got.addAll(Block.m_49869_(level.m_8055_(p), level, p, null));
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        // Nothing was cut, so there is no sound and no delivery.
        if (got.isEmpty()) {
            return;
        }
        level.m_5594_(null, device.m_58899_(), SoundEvents.f_12344_, SoundSource.BLOCKS, 0.6f, 0.8f);
        deliver(level, device, forward, got);
    }

    /** First seed item in the planter's store whose block is a crop. */
    private static int seedSlot(Container store) {
        // Returns -1 when no slot holds a block item whose block is a crop.
        for (int i = 0; i < STORE; i++) {
            ItemStack stack = store.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof BlockItem bi
                    && bi.m_40614_() instanceof CropBlock) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Mature crops are harvested and replanted from the drops (one seed taken from them);
     * empty farmland gets a seed from the store. Results always deliver, whether or not
     * anything else was planted.
     */
    private static void plant(ServerLevel level, DeviceBlockEntity device, Direction forward) {
        List<ItemStack> got = new ArrayList<>();
        Container store = store(device);
        boolean did = false;
        for (BlockPos column : field(device, forward)) {
            BlockPos surface = null;
            // Looks at the field cell and then one below for a spot with farmland beneath, so
            // farmland one or two below the machine level works.
            for (int dy = 0; dy >= -1; dy--) {
                BlockPos p = column.m_6630_(dy);
                if (level.m_8055_(p.m_7495_()).m_60734_() instanceof FarmBlock) {
                    surface = p;
                    break;
                }
            }
            if (surface == null) {
                continue;
            }
            BlockState state = level.m_8055_(surface);
            if (state.m_60734_() instanceof CropBlock crop) {
                // Only crops at maximum age are harvested.
                if (!crop.m_52307_(state)) {
                    continue; // growing — not ripe yet
                }
                List<ItemStack> drops = Block.m_49869_(state, level, surface, null);
                ItemStack seed = crop.m_7397_(level, surface, state);
                boolean reseed = false;
                // One matching item is taken from the drops as the seed. For example, drops of 1
                // crop and 2 seeds leave 1 seed in the drops and set reseed.
                for (ItemStack drop : drops) {
                    if (!reseed && ItemStack.m_41656_(drop, seed) && drop.m_41613_() > 0) {
                        drop.m_41774_(1);
                        reseed = true;
                    }
                }
                // Replants at age 0 when a seed was taken. Otherwise the cell is cleared to air,
                // and flag 3 also notifies neighbors.
                level.m_7731_(surface, reseed ? crop.m_52289_(0) : Blocks.f_50016_.m_49966_(), 3);
                for (ItemStack drop : drops) {
                    if (!drop.m_41619_()) {
                        got.add(drop);
                    }
                }
                did = true;
                // Re-reading the cell lets a harvested cell that was cleared to air be seeded from
                // the store in the same pass.
                state = level.m_8055_(surface);
            }
            if (state.m_60795_()) {
                int slot = seedSlot(store);
                if (slot < 0) {
                    continue;
                }
                ItemStack seeds = store.m_8020_(slot);
                Block seedCrop = ((BlockItem) seeds.m_41720_()).m_40614_();
                BlockState planted = seedCrop.m_49966_();
                // A crop that could not survive there is skipped, and no seed is spent.
                if (!planted.m_60710_(level, surface)) {
                    continue;
                }
                level.m_7731_(surface, planted, 3);
                // The seed is removed from the store and the store is saved straight away.
                seeds.m_41774_(1);
                store.m_6596_();
                did = true;
            }
        }
        // The sound plays once per run if anything was harvested or planted.
        if (did) {
            level.m_5594_(null, device.m_58899_(), SoundEvents.f_11839_, SoundSource.BLOCKS, 0.6f, 0.9f);
        }
        // Harvest drops, minus the seeds used for replanting, are routed like cutter drops.
        deliver(level, device, forward, got);
    }

    /** GUI line: how full the store is. */
    public static Component storeLine(DeviceBlockEntity device) {
        Container store = store(device);
        int used = 0;
        // Counts occupied slots, not items, so three full stacks read "Store: 3/27 slots".
        for (int i = 0; i < STORE; i++) {
            if (!store.m_8020_(i).m_41619_()) {
                used++;
            }
        }
        return Component.m_237113_("Store: " + used + "/" + STORE + " slots (right-click to open)")
                .m_130940_(ChatFormatting.GRAY);
    }
}
