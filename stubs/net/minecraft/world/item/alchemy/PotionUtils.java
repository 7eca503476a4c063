// Stand-in for Minecraft's PotionUtils: a stack's potion, kept in its "Potion" tag.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    /** getPotion */
    public static Potion m_43579_(ItemStack stack) {
        String id = stack.m_41783_() == null ? "" : stack.m_41783_().m_128461_("Potion");
        return id.equals("minecraft:" + Potions.f_43599_.name) ? Potions.f_43599_ : Potions.f_43598_;
    }

    /** setPotion */
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        if (potion == Potions.f_43598_) stack.m_41749_("Potion");
        else stack.m_41784_().m_128359_("Potion", "minecraft:" + potion.name);
        return stack;
    }
}
