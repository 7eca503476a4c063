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
 * A crutch: held in one or both hands, it lets you walk with a broken or
 * dislocated leg or foot. A crutch in a hand whose arm or hand is broken or
 * dislocated does nothing.
 */
public class CrutchItem extends Item {
    public CrutchItem(Properties p) { super(p); }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // The item itself holds no logic; Crutches.count looks for it in either hand.
        tip.add(Component.m_237113_("With a broken or dislocated leg or foot: walk without it hurting.")
            .m_130940_(ChatFormatting.GRAY));
        // These percentages are Crutches.ONE and Crutches.TWO; change them together.
        tip.add(Component.m_237113_("One crutch: 35% of your walking speed. One in each hand: 85%.")
            .m_130940_(ChatFormatting.AQUA));
        tip.add(Component.m_237113_("No use in a hand whose arm or hand is broken or dislocated.")
            .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
