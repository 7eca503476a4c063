/*
 * Builds the tooltip for a device block's item from the DeviceType its block reports. It adds up
 * to four lines in a fixed order: description, cost, inputs, outputs.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.HasDeviceType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/** Block item that shows the device's description, cost and I/O in the tooltip. */
public class DeviceBlockItem extends BlockItem {
    public DeviceBlockItem(Block block, Item.Properties props) {
        super(block, props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // Blocks that don't implement HasDeviceType get no extra lines.
        if (!(m_40614_() instanceof HasDeviceType h)) return;
        DeviceType t = h.deviceType();
        // The description comes from the translation key tooltip.electrical68.<type id>.
        tip.add(Component.m_237115_("tooltip.electrical68." + t.id()).m_130940_(ChatFormatting.GRAY));
        // Source-like types skip the cost line; every other type shows E68Config.cost(t).
        if (!t.isSourceLike()) {
            tip.add(Component.m_237110_("tooltip.electrical68.uses", E68Config.cost(t))
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }
        // The input and output lines appear only when their array is non-empty, with entries
        // joined by commas.
        if (t.inputs.length > 0) {
            tip.add(Component.m_237113_("IN: " + String.join(", ", t.inputs)).m_130940_(ChatFormatting.GREEN));
        }
        if (t.outputs.length > 0) {
            tip.add(Component.m_237113_("OUT: " + String.join(", ", t.outputs)).m_130940_(ChatFormatting.GOLD));
        }
    }
}
