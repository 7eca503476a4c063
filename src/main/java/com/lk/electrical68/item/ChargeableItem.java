/*
 * Turns a stack's stored charge into the bar drawn over the item and into a coloured tooltip line.
 * All of them read the value through Chargeables.getCharge, so a stack with no stored charge shows
 * as full.
 */
package com.lk.electrical68.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Item whose durability bar shows its battery charge. Charge is stored in the stack NBT. */
public class ChargeableItem extends Item {

    public ChargeableItem(Properties props) {
        super(props);
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return true;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Scales 0–100 onto 0–13 with rounding: 50% gives 6.5, which Math.round makes 7.
        return Math.round(13.0F * Chargeables.getCharge(stack) / 100.0F);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        float f = Chargeables.getCharge(stack) / 100.0F;
        return Mth.m_14169_(f / 3.0F, 1.0F, 1.0F);
    }

    public static Component batteryLine(ItemStack stack) {
        int c = Math.round(Chargeables.getCharge(stack));
        // Green above 50, yellow for 21–50 and red at 20 or below, all tested on the rounded
        // percentage.
        ChatFormatting col = c > 50 ? ChatFormatting.GREEN : c > 20 ? ChatFormatting.YELLOW : ChatFormatting.RED;
        return Component.m_237110_("tooltip.electrical68.battery", Component.m_237113_(c + "%").m_130940_(col))
                .m_130940_(ChatFormatting.GRAY);
    }
}
