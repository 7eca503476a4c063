// Stand-in for Forge's InvWrapper: an item handler over a container's slots.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) { this.inv = inv; }

    @Override
    public int getSlots() { return inv.m_6643_(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return inv.m_8020_(slot); }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack inSlot = inv.m_8020_(slot);
        int limit = Math.min(getSlotLimit(slot), stack.m_41741_());
        // Forge's InvWrapper also checks canPlaceItem for a slot already holding a matching stack.
        if (!inSlot.m_41619_()) {
            if (!ItemHandlerHelper.canItemStacksStack(stack, inSlot)) return stack;
            limit -= inSlot.m_41613_();
        } else if (!inv.m_7013_(slot, stack)) {
            return stack;
        }
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.m_41613_());
        if (!simulate) {
            if (inSlot.m_41619_()) inv.m_6836_(slot, stack.m_255036_(moved));
            else inSlot.m_41769_(moved);
            inv.m_6596_();
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) return ItemStack.f_41583_;
        ItemStack inSlot = inv.m_8020_(slot);
        if (inSlot.m_41619_()) return ItemStack.f_41583_;
        int n = Math.min(amount, inSlot.m_41613_());
        if (simulate) return inSlot.m_255036_(n);
        ItemStack out = inv.m_7407_(slot, n);
        inv.m_6596_();
        return out;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) { inv.m_6836_(slot, stack); }

    @Override
    public int getSlotLimit(int slot) { return inv.m_6893_(); }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return inv.m_7013_(slot, stack); }
}
