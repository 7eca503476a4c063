/*
 * Holds a shelf's six stacks and the game time at which their freshness was last brought up to
 * date. Each tick on the server, serverTick sees how much time has passed since then and acts only
 * once 20 or more ticks have gone by. It postpones each stack by a share of that time, so spoiling
 * runs slower, and then lets Velvito.process return a replacement. Replacing a stack goes through
 * the overridden m_6596_, which also sends a block update to clients; otherwise the shelf is only
 * marked for saving. The update tag carries only the items, and both client-side handlers rebuild
 * the slot list from it.
 */
package dev.velvito;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Food shelf: 6 slots where freshness keeps ticking but about
 * {@code ShelfLifeConfig.SHELF_SLOWDOWN} times slower than elsewhere.
 * Opened with FridgeMenu. Time passed while unloaded is caught up on the
 * next tick, slowed the same way.
 */
public class FoodShelfBlockEntity extends RandomizableContainerBlockEntity {

    public static final int SLOTS = 6;

    private NonNullList<ItemStack> items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
    /** Last game time the contents' freshness was accounted for, so catch-up after unload is a single step. */
    private long lastSeen = -1L;

    public static double slowdown() {
        // Defaults to 2.0, which halves the velvito rate on the shelf.
        return ShelfLifeConfig.get(ShelfLifeConfig.SHELF_SLOWDOWN, 2.0);
    }

    public FoodShelfBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.FOOD_SHELF_BE.get(), pos, state);
    }

    public ItemStack shown(int i) {
        // An out-of-range index gives an empty stack instead of throwing.
        return i >= 0 && i < items.size() ? items.get(i) : ItemStack.f_41583_;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FoodShelfBlockEntity be) {
        long now = level.m_46468_();
        // On the first tick, or if the clock ran backwards, the shelf only starts counting from
        // now and catches nothing up.
        if (be.lastSeen < 0 || now < be.lastSeen) {
            be.lastSeen = now;
            be.quietChanged();
            return;
        }
        long elapsed = now - be.lastSeen;
        // A pass needs at least 20 ticks. After an unload, elapsed can be large and is still
        // handled in this single pass.
        if (elapsed < 20) {
            return;
        }
        be.lastSeen = now;
        double slow = slowdown();
        // a slowdown of 0 or less stops spoiling on the shelf entirely
        long effective = slow <= 0.0 ? elapsed : Math.round(elapsed * (1.0 - 1.0 / Math.max(1.0, slow)));
        boolean changed = false;
        for (int i = 0; i < be.items.size(); i++) {
            ItemStack stack = be.items.get(i);
            if (stack.m_41619_()) {
                continue;
            }
            // With nothing to postpone, process still runs so that each stack is checked at the
            // current time.
            if (effective > 0) {
                Velvito.postpone(stack, effective);
            }
            ItemStack next = Velvito.process(stack, now);
            // Compared by identity: returning the same object means the slot keeps its stack.
            if (next != stack) {
                be.items.set(i, next);
                changed = true;
            }
        }
        if (changed) {
            // Only a replaced stack triggers a client sync; a pass that changes no slot is just
            // saved.
            be.m_6596_();
        } else {
            be.quietChanged();
        }
    }

    /** Marks the block entity dirty for saving without sending a client update. */
    private void quietChanged() {
        super.m_6596_();
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // flag 2: send the new contents to clients
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> newItems) {
        // The base container class uses this to install a new item list.
        items = newItems;
    }

    @Override
    public int m_6643_() {
        return SLOTS;
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.velvito.food_shelf");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        return new FridgeMenu(id, inventory, this, f_58858_);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The items are written only when the base check returns false; LastSeen is written either
        // way.
        if (!m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, items);
        }
        tag.m_128356_("LastSeen", lastSeen);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Starts from a fresh list, so slots missing from the tag end up empty instead of keeping
        // old stacks.
        items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
        if (!m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, items);
        }
        // A missing key gives -1, so the next tick restarts the clock instead of catching up.
        lastSeen = tag.m_128441_("LastSeen") ? tag.m_128454_("LastSeen") : -1L;
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        // Holds only the items, with empty slots included so that cleared slots also sync.
        // lastSeen stays on the server.
        ContainerHelper.m_18976_(tag, items, true);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // A fresh list, for the same reason as in the load method: slots left out of the tag must
        // read as empty.
        items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        // A packet without a tag leaves the client's contents as they are.
        if (tag != null) {
            handleUpdateTag(tag);
        }
    }
}
