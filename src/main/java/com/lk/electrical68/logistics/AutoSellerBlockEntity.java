package com.lk.electrical68.logistics;

import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.economy.Shop;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Three slots of goods for sale. Once a second whatever is in them is sold through the shop and
 * paid to the owner (the player who placed it); what the shop won't buy stays for the owner to
 * take back. Tubes deliver into empty slots, sold once they have travelled the tubes; the seller
 * also draws from the containers on its tubes.
 */
public class AutoSellerBlockEntity extends BaseContainerBlockEntity {
    public static final int SIZE = 3;

    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
    @Nullable private UUID owner;
    /** Game time before which nothing is sold, so delivered items first cross their tubes. */
    private long sellAt;

    public AutoSellerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.AUTO_SELLER_BE.get(), pos, state);
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
        m_6596_();
    }

    /** Takes the stack into an empty slot after a trip of {@code tubes} tubes; false when there's none or no owner. */
    public boolean receive(ItemStack stack, int tubes) {
        if (owner == null || stack.m_41619_() || f_58857_ == null) return false;
        for (int i = 0; i < SIZE; i++) {
            if (!items.get(i).m_41619_()) continue;
            items.set(i, stack.m_41777_());
            sellAt = Math.max(sellAt, f_58857_.m_46467_() + (long) Tubes.TICKS_PER_TUBE * tubes);
            m_6596_();
            return true;
        }
        return false;
    }

    public static void serverTick(ServerLevel level, AutoSellerBlockEntity be) {
        long now = level.m_46467_();
        if (now % 20 != 0 || be.owner == null) return;
        // The seller walks its tubes to the containers on them, nearest first, and draws one stack.
        for (Tubes.Source src : Tubes.sources(level, be.f_58858_)) {
            BlockEntity box = level.m_7702_(src.pos());
            if (box != null && take(box.getCapability(ForgeCapabilities.ITEM_HANDLER, src.side()).orElse(null), be, src.tubes())) break;
        }
        if (now < be.sellAt) return;
        for (ItemStack stack : be.items) {
            int sold = Shop.autoSell(level.m_7654_(), be.owner, stack);
            if (sold > 0) {
                stack.m_41774_(sold);
                be.m_6596_();
            }
        }
    }

    /** Sends the first stack of items the seller takes along the tubes to it; only that stack leaves. */
    static boolean take(@Nullable IItemHandler items, AutoSellerBlockEntity seller, int tubes) {
        if (items == null) return false;
        for (int i = 0; i < items.getSlots(); i++) {
            ItemStack peek = items.extractItem(i, 64, true);
            if (!peek.m_41619_() && seller.receive(peek, tubes)) {
                items.extractItem(i, peek.m_41613_(), false);
                return true;
            }
        }
        return false;
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("block.electrical68.auto_seller");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
        return new AutoSellerMenu(id, inv, this);
    }

    @Override public int m_6643_() { return SIZE; }

    @Override
    public boolean m_7983_() {
        for (ItemStack s : items) if (!s.m_41619_()) return false;
        return true;
    }

    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }

    @Override
    public ItemStack m_7407_(int slot, int n) {
        ItemStack r = ContainerHelper.m_18969_(items, slot, n);
        if (!r.m_41619_()) m_6596_();
        return r;
    }

    @Override public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(items, slot); }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override public void m_6211_() { items.clear(); }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        for (int i = 0; i < SIZE; i++) items.set(i, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        if (owner != null) tag.m_128362_("Owner", owner);
    }
}
