// Stand-in for Forge's SidedInvWrapper: an item handler over the slots a container offers one side.
package net.minecraftforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;

public class SidedInvWrapper implements IItemHandlerModifiable {
    protected final WorldlyContainer inv;
    protected final Direction side;
    private final InvWrapper all;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
        this.side = side;
        this.all = new InvWrapper(inv);
    }

    @SuppressWarnings("unchecked")
    public static LazyOptional<IItemHandlerModifiable>[] create(WorldlyContainer inv, Direction... sides) {
        LazyOptional<IItemHandlerModifiable>[] ret = new LazyOptional[sides.length];
        for (int x = 0; x < sides.length; x++) {
            Direction side = sides[x];
            ret[x] = LazyOptional.of(() -> new SidedInvWrapper(inv, side));
        }
        return ret;
    }

    /**
     * An index outside this side's slots throws here, unlike Forge, where such an index maps to no
     * slot and the callers give an empty stack, zero or false.
     */
    private int slot(int i) { return inv.m_7071_(side)[i]; }

    @Override
    public int getSlots() { return inv.m_7071_(side).length; }

    @Override
    public ItemStack getStackInSlot(int i) { return inv.m_8020_(slot(i)); }

    @Override
    public ItemStack insertItem(int i, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        if (!inv.m_7155_(slot(i), stack, side)) return stack;
        return all.insertItem(slot(i), stack, simulate);
    }

    @Override
    public ItemStack extractItem(int i, int amount, boolean simulate) {
        ItemStack inSlot = inv.m_8020_(slot(i));
        if (inSlot.m_41619_() || !inv.m_7157_(slot(i), inSlot, side)) return ItemStack.f_41583_;
        return all.extractItem(slot(i), amount, simulate);
    }

    @Override
    public void setStackInSlot(int i, ItemStack stack) { all.setStackInSlot(slot(i), stack); }

    @Override
    public int getSlotLimit(int i) { return all.getSlotLimit(slot(i)); }

    @Override
    public boolean isItemValid(int i, ItemStack stack) { return inv.m_7155_(slot(i), stack, side); }
}
