/*
 * Defines two ArmorMaterial constants whose per-piece values come through index(), which maps
 * helmet, chestplate, leggings and boots to 0 to 3 in BASE and in each constant's defense array.
 */
package com.lk.electrical68.gear;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/** Armor materials for reinforced iron and copper gear. */
public enum ReinforcedArmor implements ArmorMaterial {
    IRON("electrical68:reinforced_iron", 30, new int[]{3, 7, 6, 3}, Items.f_42416_),
    COPPER("electrical68:reinforced_copper", 16, new int[]{3, 5, 4, 2}, Items.f_151052_);

    /**
     * Multiplied by the constant's mult: an iron chestplate gets 16 × 30 = 480 and copper boots
     * get 13 × 16 = 208.
     */
    private static final int[] BASE = {11, 16, 15, 13};
    private final String name;
    private final int mult;
    /**
     * Four values in helmet, chestplate, leggings, boots order, to match index().
     */
    private final int[] defense;
    private final Item repair;

    ReinforcedArmor(String name, int mult, int[] defense, Item repair) {
        this.name = name;
        this.mult = mult;
        this.defense = defense;
        this.repair = repair;
    }

    private static int index(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> 0;
            case CHESTPLATE -> 1;
            case LEGGINGS -> 2;
            case BOOTS -> 3;
        };
    }

    public int m_266425_(ArmorItem.Type type) {
        return BASE[index(type)] * mult; // 330 iron / 176 copper at the head
    }

    public int m_7366_(ArmorItem.Type type) {
        return defense[index(type)];
    }

    public int m_6646_() {
        return 9; // iron-tier enchantability
    }

    public SoundEvent m_7344_() {
        return SoundEvents.f_11677_;
    }

    public Ingredient m_6230_() {
        // Built from the single repair item given to the constant.
        return Ingredient.m_43929_(repair);
    }

    public String m_6082_() {
        // Namespaced strings such as electrical68:reinforced_iron.
        return name;
    }

    public float m_6651_() {
        // Both of these return 0 for every piece and both materials.
        return 0f;
    }

    public float m_6649_() {
        return 0f;
    }
}
