package com.lk.thermal68.medical;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Ear protection: worn in the ears slot, it blocks the given fraction of the
 * hearing damage from guns and explosions.
 */
public class EarProtectionItem extends Item {
    /**
     * This is the fraction of damage blocked. The tooltip rounds it, so 0.75 shows as 75%.
     */
    public final float protection;

    public EarProtectionItem(float protection, Properties props) {
        // One per stack.
        super(props.m_41487_(1));
        this.protection = protection;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Ears slot: blocks " + Math.round(protection * 100)
            + "% of the hearing damage from guns and explosions").m_130940_(ChatFormatting.GRAY));
    }
}
