package com.lk.locks68;

import com.lk.locks68.item.LockItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * An enchantment that only applies to locks. The minimum cost starts at {@code base} and rises by
 * {@code perLevel} per level; the maximum cost is {@code fixedMax} when set, otherwise the minimum
 * plus {@code span}.
 */
public class LockEnchantment extends Enchantment {

    /** Matches any item that is a lock. */
    public static final EnchantmentCategory LOCK = EnchantmentCategory.create("LOCKS68_LOCK",
            item -> item instanceof LockItem);

    /**
     * max is the highest level. A fixedMax of 0 or less means unset.
     */
    private final int max, base, perLevel, span, fixedMax;

    public LockEnchantment(Rarity rarity, int max, int base, int perLevel, int span, int fixedMax) {
        super(rarity, LOCK, EquipmentSlot.MAINHAND);
        this.max = max;
        this.base = base;
        this.perLevel = perLevel;
        this.span = span;
        this.fixedMax = fixedMax;
    }

    /**
     * Level 1 costs base. With base 10 and perLevel 8, level 3 needs at least 26.
     */
    @Override public int m_6183_(int lvl) { return base + (lvl - 1) * perLevel; }

    /**
     * Without a fixed maximum the window is span wide, so span 20 gives 46 at level 3.
     */
    @Override public int m_6175_(int lvl) { return fixedMax > 0 ? fixedMax : m_6183_(lvl) + span; }

    @Override public int m_6586_() { return max; }
}
