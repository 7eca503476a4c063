/*
 * Iron-tier pickaxe whose climbing comes from Climbing, which checks for this class in either
 * hand; the item itself only sets pickaxe stats and tooltip text.
 */
package com.lk.electrical68.gear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A pickaxe that lets you climb walls while held. */
public class ClimbingPickItem extends PickaxeItem {
    public ClimbingPickItem(Properties props) {
        // Attack damage modifier 1 and attack speed -2.8 are applied on top of the IRON tier
        // values.
        super(Tiers.IRON, 1, -2.8f, props);
    }

    /**
     * Three tooltip lines, fixed text, shown whatever the stack's state.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
            List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237113_(
                "Hold it and walk into a wall to climb (any wall, reinforced too)")
                .m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_(
                "Sneak: hang on. Let go of forward: slide down slowly")
                .m_130940_(ChatFormatting.DARK_GRAY));
        lines.add(Component.m_237113_(
                "One in each hand climbs faster").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
