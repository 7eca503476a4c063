// Stand-in for Minecraft's Enchantments: the vanilla enchantments the project names, registered under their ids.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public class Enchantments {
    /** SILK_TOUCH */
    public static final Enchantment f_44985_ = BuiltInRegistries.ENCHANTMENT.register(new ResourceLocation("minecraft", "silk_touch"),
            new Enchantment(Enchantment.Rarity.VERY_RARE, null, EquipmentSlot.MAINHAND) {});
}
