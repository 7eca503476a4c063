/*
 * Item that, when used on a snow layer or a snow block, removes one layer of snow and gives a
 * snowball. On the server it turns a block into seven layers, or lowers a layer count by one,
 * clearing the position at one layer. It then hands the snowball to the player, or drops it if the
 * inventory is full, takes one durability and sets a 4-tick cooldown. Any other block returns
 * PASS.
 */
package com.lk.thermal68;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Right-clicking snow takes one layer off (a snow block becomes seven
 * layers) and gives a snowball, costing one durability. */
public class SnowballMakerItem extends Item {

    public SnowballMakerItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        BlockState state = level.m_8055_(pos);
        boolean layer = state.m_60713_(Blocks.f_50125_);
        boolean block = state.m_60713_(Blocks.f_50127_);
        if (!layer && !block) return InteractionResult.PASS;
        // The client returns SUCCESS here without changing anything, so only the server edits the
        // block and gives the snowball.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (block) {
            // a full snow block becomes seven layers
            level.m_46597_(pos, Blocks.f_50125_.m_49966_()
                    .m_61124_(SnowLayerBlock.f_56581_, 7));
        } else {
            int layers = state.m_61143_(SnowLayerBlock.f_56581_);
            // A single layer is replaced by the f_50016_ default state; for example, 3 layers
            // become 2.
            level.m_46597_(pos, layers <= 1 ? Blocks.f_50016_.m_49966_()
                    : state.m_61124_(SnowLayerBlock.f_56581_, layers - 1));
        }
        ItemStack ball = new ItemStack(Items.f_42452_);
        // With no player in the context, the snow is still removed and the sound still plays, but
        // no snowball is given and no durability is used.
        if (ctx.m_43723_() != null) {
            if (!ctx.m_43723_().m_36356_(ball))
                ctx.m_43723_().m_36176_(ball, false);
            // The callback runs if this damage breaks the stack and passes the hand that was used.
            ctx.m_43722_().m_41622_(1, ctx.m_43723_(),
                    pl -> pl.m_21190_(ctx.m_43724_()));
            // short cooldown on this item
            ctx.m_43723_().m_36335_().m_41524_(this, 4);
        }
        level.m_5594_(null, pos, SoundEvents.f_12474_,
                SoundSource.BLOCKS, 0.7f, 1.2f);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Right-click snow to pack a snowball "
                + "(shovels don't get any)").m_130940_(ChatFormatting.GRAY));
    }
}
