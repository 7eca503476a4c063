/*
 * Defines five padding kinds with fixed stats and an item tied to one kind. Its tooltip lists only
 * the nonzero stats. Warmth, cooling and regulate are shown multiplied by PAD_SCALE, matching the
 * sums in Padding. Resistances are shown unscaled as whole percentages.
 */
package com.lk.thermal68;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Padding items worn in the Curios "Padding" slots. Each kind adds warmth,
 * cooling, regulation and cold/heat resistance.
 */
public class PaddingItem extends Item {
    /**
     * Padding.read takes these values from each worn piece's kind and adds them to the totals.
     */
    public enum Kind {
        //                 warmth cooling regulate  resistCold resistHeat
        GRASS      (0,   3,   0,   0f,    0.06f),
        GEL        (0,   6,   0,   0f,    0.12f),
        CLOTH      (3,   0,   0,   0.075f, 0f),
        HEAVY_FUR  (6,   0,   0,   0.15f,  0f),
        THERMAL    (0,   0,   4.5f, 0.12f, 0.12f);

        public final float warmth, cooling, regulate, resistCold, resistHeat;
        /**
         * The integer literals in the constants widen to float through this constructor.
         */
        Kind(float w, float c, float r, float rc, float rh) {
            warmth = w; cooling = c; regulate = r; resistCold = rc; resistHeat = rh;
        }
    }

    public final Kind kind;

    public PaddingItem(Kind kind, Item.Properties props) {
        // Each padding item stacks to one.
        super(props.m_41487_(1));
        this.kind = kind;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        float s = (float) ThermalConfig.get(ThermalConfig.PAD_SCALE, 1.0D);
        // At scale 2, CLOTH warmth 3 shows as "6"; at scale 1, THERMAL regulate 4.5 shows as
        // "4.5".
        if (kind.warmth > 0) tip.add(Component.m_237110_("tooltip.thermal68.warmth", fmt(kind.warmth * s)).m_130940_(ChatFormatting.GOLD));
        if (kind.cooling > 0) tip.add(Component.m_237110_("tooltip.thermal68.cooling", fmt(kind.cooling * s)).m_130940_(ChatFormatting.AQUA));
        if (kind.regulate > 0) tip.add(Component.m_237110_("tooltip.thermal68.regulate", fmt(kind.regulate * s)).m_130940_(ChatFormatting.GREEN));
        // The fraction becomes a rounded percent: CLOTH's 0.075 gives 7.5, which Math.round turns
        // into 8.
        if (kind.resistCold > 0) tip.add(Component.m_237110_("tooltip.thermal68.resist_cold", Math.round(kind.resistCold * 100)).m_130940_(ChatFormatting.GRAY));
        if (kind.resistHeat > 0) tip.add(Component.m_237110_("tooltip.thermal68.resist_heat", Math.round(kind.resistHeat * 100)).m_130940_(ChatFormatting.GRAY));
        if (kind.warmth > 0) tip.add(Component.m_237115_("tooltip.thermal68.too_warm").m_130940_(ChatFormatting.DARK_GRAY));
        if (kind.cooling > 0) tip.add(Component.m_237115_("tooltip.thermal68.too_cool").m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237115_("tooltip.thermal68.padding_slot").m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static String fmt(float v) {
        // Whole values print without a decimal point; others print with one decimal. Locale.ROOT
        // keeps the decimal separator a dot whatever the player's locale.
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format(Locale.ROOT, "%.1f", v);
    }
}
