package com.lk.thermal68;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Extra drops when a grass or fern plant is broken:
 *   - with the Grass Clippers: always 1-2 grass clippings;
 *   - with shears: only the normal loot;
 *   - otherwise: a configurable chance of a clipping and a small chance of horsetail.
 */
public class GrassClippingsModifier extends LootModifier {
    public static final Codec<GrassClippingsModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst)
        .apply(inst, GrassClippingsModifier::new));

    protected GrassClippingsModifier(LootItemCondition[] conditions) { super(conditions); }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext ctx) {
        BlockState state = ctx.m_78953_(LootContextParams.f_81461_);
        // No block state in the context leaves the loot unchanged.
        if (state == null) return loot;
        // Same four blocks as GrassClipperItem.grassPlant; the two lists must change together.
        if (!state.m_60713_(Blocks.f_50034_) && !state.m_60713_(Blocks.f_50359_) && !state.m_60713_(Blocks.f_50035_) && !state.m_60713_(Blocks.f_50360_)) return loot;

        ItemStack tool = ctx.m_78953_(LootContextParams.f_81463_);

        // 1) the clippers always give clippings
        if (tool != null && tool.m_41720_() instanceof GrassClipperItem) {
            // m_188503_(2) adds 0 or 1, giving 1 or 2 clippings; no chance rolls follow.
            loot.add(new ItemStack(Thermal68.GRASS_CLIPPINGS.get(), 1 + ctx.m_230907_().m_188503_(2)));
            return loot;
        }
        // shears keep only the normal loot
        if (tool != null && tool.m_150930_(Items.f_42574_)) return loot;

        // 2) otherwise, chance rolls
        if (ctx.m_230907_().m_188501_() < ThermalConfig.get(ThermalConfig.CLIPPINGS_CHANCE, 0.06D)) {
            loot.add(new ItemStack(Thermal68.GRASS_CLIPPINGS.get()));
        }
        if (ctx.m_230907_().m_188501_() < 0.02F) {
            loot.add(new ItemStack(Thermal68.HORSETAIL_ITEM.get()));
        }
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() { return CODEC; }
}
