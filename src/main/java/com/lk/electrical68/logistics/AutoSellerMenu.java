/*
 * Builds the seller menu. Indexes 0..2 are the seller's container, 3..29 the player's main
 * inventory and 30..38 the hotbar. Shift-click moves stacks between the seller group and the
 * player group. The two-argument constructor backs the menu with a fresh three-slot
 * SimpleContainer, and the still-valid check is left to whichever container is used.
 */
package com.lk.electrical68.logistics;

import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The seller's three slots in the middle of the hopper layout, over the player's inventory. */
public class AutoSellerMenu extends AbstractContainerMenu {
    private final Container box;

    public AutoSellerMenu(int id, Inventory inv) {
        this(id, inv, new SimpleContainer(AutoSellerBlockEntity.SIZE));
    }

    public AutoSellerMenu(int id, Inventory inv, Container box) {
        super(ModRegistry.AUTO_SELLER_MENU.get(), id);
        this.box = box;
        // Seller slots start at x 62 and step 18, giving x 62, 80 and 98 at y 20.
        for (int i = 0; i < AutoSellerBlockEntity.SIZE; i++) m_38897_(new Slot(box, i, 62 + i * 18, 20));
        // Inventory index 9 + r*9 + c skips indexes 0..8, which the hotbar row at y 109 uses.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                m_38897_(new Slot(inv, 9 + r * 9 + c, 8 + c * 18, 51 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 8 + c * 18, 109));
    }

    /** Seller slots go to the player's inventory, the player's stacks into the seller. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        int n = AutoSellerBlockEntity.SIZE;
        // From a seller slot (index < 3) the stack goes into the player slots, filled from the end
        // backward. Otherwise it goes into seller slots 0..2. A move that fits nothing returns
        // empty, ending the shift-click.
        if (index < n ? !m_38903_(stack, n, f_38839_.size(), true) : !m_38903_(stack, 0, n, false))
            return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override public boolean m_6875_(Player player) { return box.m_6542_(player); }
}
