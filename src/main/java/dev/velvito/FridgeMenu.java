/*
 * Builds the fridge and food shelf screen menu: fridge slots in rows of five, then the player's 27
 * inventory slots and 9 hotbar slots below. The container is a fridge or shelf block entity on the
 * server and a plain container of the same size on the client. One synced data slot carries the
 * slowdown ×100 so the client can read it through slowdown() and notCooling(). Opening calls the
 * container's start-open hook and removal calls its stop-open hook, which keeps the fridge's
 * viewer count balanced.
 */
package dev.velvito;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class FridgeMenu extends AbstractContainerMenu {
    /** Top margin for the first slot row. */
    public static final int TOP = 30;

    private final Container container;
    public final BlockPos pos;
    public final int rows;

    /**
     * Starts at 100, which slowdown() reads as 1.0 until the first sync arrives.
     */
    private int slow100 = 100; // fridge slowdown ×100; 0 = not cooling, <0 = velvito halted

    public FridgeMenu(int id, Inventory inv, Container container, BlockPos pos) {
        super((MenuType<?>) ModRegistry.FRIDGE_MENU.get(), id);
        this.container = container;
        this.pos = pos;
        // Ceiling division into rows of five: 15 slots gives 19/5 = 3 rows, and 12 slots also
        // gives 3.
        this.rows = (container.m_6643_() + 4) / 5;
        container.m_5856_(inv.f_35978_);

        // Slot i sits in column i % 5 and row i / 5, so slot 7 lands at x = 44 + 2×18 = 80, second
        // row.
        for (int i = 0; i < container.m_6643_(); i++) {
            m_38897_(new Slot(container, i, 44 + (i % 5) * 18, TOP + (i / 5) * 18));
        }
        // Player inventory (+14 gap like the chest layout)
        int invY = TOP + rows * 18 + 14;
        // Player slots 9 to 35 are the main inventory, three rows of nine.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                m_38897_(new Slot(inv, c + r * 9 + 9, 8 + c * 18, invY + r * 18));
        // Hotbar slots 0 to 8 sit 58 pixels below the inventory's top row, which is the 54 pixels
        // of three rows plus a 4-pixel gap.
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 8 + c * 18, invY + 58));

        m_38895_(new DataSlot() {
            @Override public int m_6501_() {
                // Report the tier's slowdown while cooling, 0 while not.
                if (container instanceof FridgeBlockEntity f) return f.isCooling() ? encode(f.tier().slowdown()) : 0;
                // Food shelves report their slowdown without a cooling check, so they never send
                // 0.
                if (container instanceof FoodShelfBlockEntity) return encode(FoodShelfBlockEntity.slowdown());
                // On the client the container is neither type, so this returns the last value it
                // received.
                return slow100;
            }
            @Override public void m_6422_(int v) { slow100 = v; }
        });
    }

    /**
     * Turns a slowdown into the synced int: 5.0 gives 500, 0 or less gives -1, and 350.0 or more
     * is capped at 30000.
     */
    private static int encode(double slow) {
        if (slow <= 0) return -1;
        return (int) Math.min(30000, Math.round(slow * 100));
    }

    /** 0 = velvito halted, 1 = no slowdown (also when not cooling), 5.0 = slowdown ×5. */
    public double slowdown() {
        // Decodes the synced value: -1 gives 0.0, 0 gives 1.0, and 500 gives 5.0.
        return slow100 < 0 ? 0.0 : slow100 == 0 ? 1.0 : slow100 / 100.0;
    }

    public boolean notCooling() {
        return slow100 == 0;
    }

    /** Slots belonging to the fridge itself (shift-click routing boundary). */
    public int fridgeSlots() {
        return container.m_6643_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // An empty result tells the caller that nothing moved.
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            // The copy is taken before moving, so the result shows the stack as it was.
            result = stack.m_41777_();
            int n = container.m_6643_();
            // Indices below n are fridge slots, which send to the player range in reverse order.
            // Player slots send into the fridge range from the front.
            if (index < n) {
                if (!this.m_38903_(stack, n, this.f_38839_.size(), true)) return ItemStack.f_41583_;
            } else if (!this.m_38903_(stack, 0, n, false)) {
                return ItemStack.f_41583_;
            }
            // A fully moved stack leaves the slot empty. Otherwise the slot is marked changed so
            // the remainder syncs.
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
        }
        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Pairs with the start-open call in the constructor so the fridge's viewer count goes back
        // down.
        container.m_5785_(player);
    }
}
