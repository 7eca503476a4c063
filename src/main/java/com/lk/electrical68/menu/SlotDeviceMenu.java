/*
 * Builds the container menu for a slot device. The device's item-handler slots come first, then 27
 * main-inventory slots and 9 hotbar slots, and the device's six-value data is registered for
 * syncing. One constructor resolves the handler and type from whatever block entity is at a
 * position, with fallbacks when it is not a slot device. The other takes them straight from a
 * block entity, and both feed the private constructor.
 */
package com.lk.electrical68.menu;

import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.SlotDeviceBlockEntity;
import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

/** One slot menu shared by the slot devices; the slot count comes from the device's item handler.
 *  Shift-click moves between the device slots and the inventory. */
public class SlotDeviceMenu extends AbstractContainerMenu {
    public final BlockPos pos;
    public final DeviceType type;
    public final ContainerData data;
    /**
     * Fixed at construction; menu indices below this are device slots and all later indices are
     * player slots.
     */
    private final int deviceSlots;

    /**
     * Looks the block entity up twice, once in each helper; the data starts as six fresh values
     * that the data-slot registration in the private constructor keeps in sync.
     */
    public SlotDeviceMenu(int id, Inventory inv, BlockPos pos) {
        this(id, inv, handlerFor(inv, pos), new SimpleContainerData(6), pos, typeFor(inv, pos));
    }

    public SlotDeviceMenu(int id, Inventory inv, SlotDeviceBlockEntity be) {
        this(id, inv, be.items(), be.data, be.m_58899_(), be.type());
    }

    private SlotDeviceMenu(int id, Inventory inv, IItemHandler items, ContainerData data, BlockPos pos, DeviceType type) {
        super((MenuType<?>) ModRegistry.SLOT_MENU.get(), id);
        this.pos = pos;
        this.type = type;
        this.data = data;
        this.deviceSlots = items.getSlots();

        // device slots centred in a row, 22 px apart
        int startX = 80 - (deviceSlots - 1) * 11;
        // Centred on x 80: with 3 slots startX is 80 - 2*11 = 58, giving x 58, 80 and 102, and
        // with 1 slot it is 80. Device slots must be added before the player's because quick-move
        // treats indices below deviceSlots as the device.
        for (int i = 0; i < deviceSlots; i++) {
            m_38897_(new SlotItemHandler(items, i, startX + i * 22, 38));
        }
        // Main inventory uses inventory indices 9 to 35 in three 18 px rows, and the hotbar row
        // below uses indices 0 to 8.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                m_38897_(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 8 + c * 18, 142));
        m_38884_(data);
    }

    private static IItemHandler handlerFor(Inventory inv, BlockPos pos) {
        BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
        if (be instanceof SlotDeviceBlockEntity s) return s.items();
        // Without a slot-device block entity the menu is still built, with one empty slot.
        return new ItemStackHandler(1);
    }

    private static DeviceType typeFor(Inventory inv, BlockPos pos) {
        BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
        if (be instanceof SlotDeviceBlockEntity s) return s.type();
        return DeviceType.CHARGING_STATION;
    }

    public int deviceSlots() { return deviceSlots; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // A stack from the device goes into the player slots, searched from the end; a stack from
        // the player goes into the device slots in order. A failed move returns the empty stack,
        // which ends the shift-click.
        if (index < deviceSlots) {
            if (!this.m_38903_(stack, deviceSlots, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else {
            if (!this.m_38903_(stack, 0, deviceSlots, false)) return ItemStack.f_41583_;
        }
        // The move shrinks the stack in place, so an emptied slot is cleared and a partly moved
        // one is marked changed; the copy taken before the move is returned.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Measured from the block's centre, offset by 0.5 on each axis, and the menu stays valid
        // only while the result is below 64.0.
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < 64.0;
    }
}
