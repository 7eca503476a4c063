// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots over containers, its synced ints and the carried stack; stacks move as in the game.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    /** containerId */
    public final int f_38840_;
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.f_38840_ = containerId;
        this.menuType = menuType;
    }

    /** getType */
    public MenuType<?> m_6772_() { return menuType; }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** addDataSlot */
    protected DataSlot m_38895_(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    /** addDataSlots */
    protected void m_38884_(ContainerData data) {
        for (int i = 0; i < data.m_6499_(); i++) m_38895_(DataSlot.forContainer(data, i));
    }

    /** setData */
    public void m_7511_(int id, int value) { dataSlots.get(id).m_6422_(value); }

    /** getSlot */
    public Slot m_38853_(int index) { return f_38839_.get(index); }

    /** getCarried */
    public ItemStack m_142621_() { return carried; }

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack */
    public abstract ItemStack m_7648_(Player player, int index);

    /** sendAllDataToRemote: no client here. */
    public void m_150429_() {}

    /** clickMenuButton */
    public boolean m_6366_(Player player, int id) { return false; }

    /** removed: what the player carried goes back to them. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            player.m_150109_().m_150079_(carried);
            carried = ItemStack.f_41583_;
        }
    }

    /** clicked: a pick-up lets the carried item act on the slot (overrideStackedOnOther), else swaps or merges with it; a quick move runs quickMoveStack. */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Clicks outside the slots do nothing here; in Minecraft a pick-up click outside the
        // window throws the carried stack.
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        // Only quick moves and pick-ups are handled here; every other click type leaves the slots
        // and carried stack unchanged.
        if (type == ClickType.QUICK_MOVE) {
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
        } else if (type == ClickType.PICKUP) {
            ItemStack inSlot = slot.m_7993_();
            // Only the carried item may take over the click; Minecraft also lets the item in the
            // slot act on the carried one.
            if (!carried.m_41619_() && carried.m_41720_().m_142207_(carried, slot, button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY, player)) {
                return;
            } else if (carried.m_41619_()) {
                if (!inSlot.m_41619_() && slot.m_8010_(player)) carried = slot.m_6201_(button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2);
            } else if (slot.m_5857_(carried)) {
                if (inSlot.m_41619_() || ItemStack.m_150942_(inSlot, carried)) {
                    int n = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried) - inSlot.m_41613_());
                    if (n > 0) {
                        if (inSlot.m_41619_()) slot.m_269060_(carried.m_41620_(n));
                        else {
                            inSlot.m_41769_(n);
                            carried.m_41774_(n);
                            slot.m_6654_();
                        }
                    }
                } else if (carried.m_41613_() <= slot.m_5866_(carried) && slot.m_8010_(player)) {
                    slot.m_269060_(carried);
                    carried = inSlot;
                }
            }
        }
    }

    /** moveItemStackTo: merges into like stacks of the range, then fills its empty slots; answers whether anything moved. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int i = backwards ? end - 1 : start; !stack.m_41619_() && (backwards ? i >= start : i < end); i += backwards ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack have = slot.m_7993_();
                if (!have.m_41619_() && ItemStack.m_150942_(stack, have)) {
                    int max = slot.m_5866_(have);
                    int n = Math.min(stack.m_41613_(), max - have.m_41613_());
                    if (n > 0) {
                        have.m_41769_(n);
                        stack.m_41774_(n);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        // Minecraft stops after the first empty slot it fills; this loop goes on filling further
        // empty slots while anything is left.
        for (int i = backwards ? end - 1 : start; !stack.m_41619_() && (backwards ? i >= start : i < end); i += backwards ? -1 : 1) {
            Slot slot = f_38839_.get(i);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                slot.m_6654_();
                moved = true;
            }
        }
        return moved;
    }

    /** getRedstoneSignalFromBlockEntity */
    public static int m_38938_(BlockEntity be) { return be instanceof Container c ? signal(c) : 0; }

    private static int signal(Container container) {
        if (container == null) return 0;
        float fill = 0;
        int filled = 0;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            if (s.m_41619_()) continue;
            fill += (float) s.m_41613_() / Math.min(container.m_6893_(), s.m_41741_());
            filled++;
        }
        fill /= container.m_6643_();
        return (int) Math.floor(fill * 14.0F) + (filled > 0 ? 1 : 0);
    }

    void addPlayerSlots(Inventory inventory, int top) {
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, top + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c, 8 + c * 18, top + 58));
    }

    ItemStack moveOut(int index, int containerSlots) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        boolean moved = index < containerSlots ? m_38903_(stack, containerSlots, f_38839_.size(), true) : m_38903_(stack, 0, containerSlots, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }
}
