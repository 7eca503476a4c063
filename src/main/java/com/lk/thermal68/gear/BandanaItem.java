/*
 * A dye-coloured item that is forced to a stack size of one and shows a fixed grey tooltip about
 * hiding the name tag.
 */
package com.lk.thermal68.gear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A bandana of a given dye colour, worn in the Face slot; it does not stack.
 */
public class BandanaItem extends Item {

    /**
     * Kept per instance; nothing in this class reads it, and the tooltip is the same for every
     * colour.
     */
    public final DyeColor color;

    public BandanaItem(DyeColor color, Properties properties) {
        // Stack size is forced to one on the caller's properties, whatever they set before.
        super(properties.m_41487_(1));
        this.color = color;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip,
                                TooltipFlag flag) {
        tip.add(Component.m_237113_("Wear it in the Face slot: your name tag is hidden from everyone.")
                .m_130940_(ChatFormatting.GRAY));
    }
}
