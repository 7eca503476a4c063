// Stand-in for Minecraft's EnchantmentHelper: a stack's enchantment levels, read from its "Enchantments" tag.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    private static int level(ResourceLocation id, ItemStack stack) {
        if (id == null || stack.m_41619_() || stack.m_41783_() == null) return 0;
        ListTag list = stack.m_41783_().m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            // The stored level is returned as it is, while Minecraft clamps it to 0 through 255.
            if (id.equals(ResourceLocation.m_135820_(e.m_128461_("id")))) return e.m_128451_("lvl");
        }
        return 0;
    }

    /** getItemEnchantmentLevel */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) { return level(BuiltInRegistries.ENCHANTMENT.m_7981_(enchantment), stack); }

    /** getFishingLuckBonus */
    public static int m_44904_(ItemStack stack) { return level(new ResourceLocation("minecraft", "luck_of_the_sea"), stack); }

    /** getFishingSpeedBonus */
    public static int m_44916_(ItemStack stack) { return level(new ResourceLocation("minecraft", "lure"), stack); }

    /** enchantItem: nothing is rolled here; the stack stays as it was. */
    public static ItemStack m_220292_(RandomSource random, ItemStack stack, int level, boolean treasure) { return stack; }
}
