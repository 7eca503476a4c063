// Stand-in for Minecraft's Inventory: a player's 36 slots, four armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /** player */
    public final Player f_35978_;
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** selected */
    public int f_35977_;
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);

    public Inventory(Player player) { this.f_35978_ = player; }

    /** getSelected */
    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    /** add: merges into like stacks, then fills empty slots; the stack keeps what did not fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // This stub merges only into the 36 main slots, in index order; Minecraft's first tries
        // the selected slot and the off hand.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack have = f_35974_.get(i);
            if (!have.m_41619_() && ItemStack.m_150942_(have, stack) && have.m_41613_() < Math.min(have.m_41741_(), m_6893_())) {
                int move = Math.min(stack.m_41613_(), Math.min(have.m_41741_(), m_6893_()) - have.m_41613_());
                have.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) f_35974_.set(i, stack.m_41620_(Math.min(stack.m_41741_(), m_6893_())));
        }
        return stack.m_41619_();
    }

    /** placeItemBackInInventory */
    public void m_150079_(ItemStack stack) {
        if (!m_36054_(stack)) f_35978_.m_36176_(stack, false);
    }

    private NonNullList<ItemStack> part(int slot) {
        return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
    }

    private int index(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override
    public int m_6643_() { return 41; }

    @Override
    public boolean m_7983_() {
        for (NonNullList<ItemStack> c : compartments) for (ItemStack s : c) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < 41 ? part(slot).get(index(slot)) : ItemStack.f_41583_; }

    @Override
    public ItemStack m_7407_(int slot, int count) { return ContainerHelper.m_18969_(part(slot), index(slot), count); }

    @Override
    public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(part(slot), index(slot)); }

    @Override
    public void m_6836_(int slot, ItemStack stack) { part(slot).set(index(slot), stack); }

    /**
     * This stub does nothing here; Minecraft counts the change.
     */
    @Override
    public void m_6596_() {}

    /**
     * In this stub only the owner, while alive, may use it; Minecraft allows any player within
     * eight blocks of an owner that is not removed.
     */
    @Override
    public boolean m_6542_(Player player) { return player == f_35978_ && f_35978_.m_6084_(); }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) c.set(i, ItemStack.f_41583_);
    }
}
