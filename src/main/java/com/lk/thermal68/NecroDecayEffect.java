package com.lk.thermal68;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.ItemStack;

/**
 * A harmful effect that no curative item removes.
 */
public class NecroDecayEffect extends MobEffect {
    public NecroDecayEffect() {
        super(MobEffectCategory.HARMFUL, 0x3B5A23);
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        // An empty list, so no curative item matches and none clears the effect.
        return new ArrayList<>(); // no item cures it
    }
}
