/*
 * Defines a helmet item on its own armor material whose callbacks all return constants, and gives
 * it a one-line tooltip describing a lamp that never runs out. The class itself supplies only the
 * material and the tooltip text.
 */
package com.lk.electrical68.light;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Miner helmet: a helmet with an always-on dim lamp that never runs out. */
public class MinerHelmetItem extends ArmorItem {
    /**
     * Every callback ignores the ArmorItem.Type it is given, so any piece built from MATERIAL
     * would get the same numbers, such as 132 and 1.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        @Override public int m_266425_(ArmorItem.Type type) { return 132; }
        @Override public int m_7366_(ArmorItem.Type type) { return 1; }
        @Override public int m_6646_() { return 9; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11677_; }
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(Items.f_151052_); }
        @Override public String m_6082_() { return "electrical68:miner"; }
        @Override public float m_6651_() { return 0.0f; }
        @Override public float m_6649_() { return 0.0f; }
    };

    public MinerHelmetItem(Properties props) {
        // MATERIAL is used only for the HELMET type.
        super(MATERIAL, ArmorItem.Type.HELMET, props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("A dim lamp lights about 7 blocks ahead of you. It never runs out.")
                .m_130940_(ChatFormatting.GRAY));
    }
}
