// Stand-in for Minecraft's SimpleContainer: a fixed list of stacks, with listeners told of changes.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    /** items */
    public final NonNullList<ItemStack> f_19147_;
    private final List<ContainerListener> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        this.size = size;
        this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public SimpleContainer(ItemStack... items) {
        this(items.length);
        for (int i = 0; i < items.length; i++) f_19147_.set(i, items[i]);
    }

    /** addListener */
    public void m_19164_(ContainerListener listener) { listeners.add(listener); }

    @Override
    public int m_6643_() { return size; }

    @Override
    public boolean m_7983_() { return f_19147_.stream().allMatch(ItemStack::m_41619_); }

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < size ? f_19147_.get(slot) : ItemStack.f_41583_; }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack out = ContainerHelper.m_18969_(f_19147_, slot, count);
        if (!out.m_41619_()) m_6596_();
        return out;
    }

    /**
     * In this stub a slot out of range gives an empty stack, while vanilla reads the list directly
     * and throws; for slots in range, both empty the slot and return what it held, without
     * notifying listeners.
     */
    @Override
    public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(f_19147_, slot); }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        f_19147_.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    @Override
    public void m_6596_() { for (ContainerListener l : listeners) l.m_5757_(this); }

    @Override
    public boolean m_6542_(Player player) { return true; }

    @Override
    public void m_6211_() {
        for (int i = 0; i < size; i++) f_19147_.set(i, ItemStack.f_41583_);
        m_6596_();
    }
}
