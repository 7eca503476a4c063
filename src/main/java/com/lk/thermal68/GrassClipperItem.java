package com.lk.thermal68;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The Grass Clippers. Use on a Grass Block for one handful of grass clippings
 * (the block stays put), or on a grass plant to cut it for two.
 */
public class GrassClipperItem extends Item {
    public GrassClipperItem(Item.Properties p) { super(p); }

    /** Grass and fern plants, short or tall. */
    public static boolean grassPlant(BlockState s) {
        return s.m_60713_(Blocks.f_50034_) || s.m_60713_(Blocks.f_50359_) || s.m_60713_(Blocks.f_50035_) || s.m_60713_(Blocks.f_50360_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        BlockState s = level.m_8055_(pos);
        Player p = ctx.m_43723_();
        int n;
        // Checked before the plants: the f_50440_ block gives 1, any grass plant 2.
        if (s.m_60713_(Blocks.f_50440_)) {
            n = 1; // a scrap from the open lawn - one handful, never the patch
        } else if (grassPlant(s)) {
            n = 2; // a cut grass plant yields a fistful
        } else {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_) {
            // Only plants are removed; for the f_50440_ block this is skipped and the block stays.
            if (grassPlant(s)) level.m_46961_(pos, false); // snip the plant
            // the grass block itself always survives
            Block.m_152435_(level, pos, ctx.m_43719_(), new ItemStack(Thermal68.GRASS_CLIPPINGS.get(), n));
            level.m_5594_(null, pos, SoundEvents.f_12344_, SoundSource.PLAYERS,
                0.7F, 1.3F + level.f_46441_.m_188501_() * 0.2F);
            if (p != null) {
                // One point of durability per use, only when a player is present.
                ctx.m_43722_().m_41622_(1, p, pl -> pl.m_21190_(ctx.m_43724_()));
                // Cooldown is 10 on the f_50440_ block and 4 on plants.
                p.m_36335_().m_41524_(this, s.m_60713_(Blocks.f_50440_) ? 10 : 4); // longer cooldown on the grass block
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    // Breaking a grass plant with the clippers should instantly cut it down.
    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        // 15.0F for the four plants; every other state keeps the default.
        return grassPlant(state) ? 15.0F : super.m_8102_(stack, state);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237113_("Use on grass: always gives grass clippings (the grass block stays)")
            .m_130940_(ChatFormatting.GRAY));
    }
}
