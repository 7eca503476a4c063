package com.lk.thermal68.medical;

import java.util.List;

import net.adinvas.prototype_pain.item.bandages.RippedDressingItem;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Improvised grass dressing: a ripped dressing with a quarter of the uses.
 */
public class GrassBandageItem extends RippedDressingItem {

    /** A quarter of the base dressing's uses (cap 25). */
    @Override
    public float getMaxNbtDurability(ItemStack stack) { return 25f; }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // clamp stored durability to the cap so stacks holding more drop the extra uses
        super.m_6883_(stack, level, entity, slot, selected);
        // Stacks without a tag have no stored Durability, so there is nothing to clamp.
        if (level.f_46443_ || !stack.m_41782_()) return;
        // The 25 here must stay equal to getMaxNbtDurability. Otherwise stacks would be clamped to
        // a different cap than the one reported.
        if (stack.m_41783_().m_128457_("Durability") > 25f)
            stack.m_41783_().m_128350_("Durability", 25f);
    }

    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_(
                        "Grass bound into a pad: like a ripped dressing, with a quarter of the uses")
                .m_130940_(ChatFormatting.GRAY));
    }
}
