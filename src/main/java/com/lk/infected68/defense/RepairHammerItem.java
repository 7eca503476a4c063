/*
 * Used on a defense block, the item shows the block's wear or restores it to unworn. On the server
 * an unworn block only gets its status message. Otherwise a player without the f_35937_ ability
 * must hold an iron ingot, which is consumed along with 1 hammer durability, before
 * DefenseWear.repair clears the count and the new status is shown. Non-defense blocks pass so
 * other interactions can run.
 */
package com.lk.infected68.defense;

import com.lk.infected68.InfectedEntities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Right-clicking a worn barbed wire / spike block with it repairs it for one iron ingot (free in creative). */
public class RepairHammerItem extends Item {

    public RepairHammerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (!InfectedEntities.isDefense(level.m_8055_(pos))) return InteractionResult.PASS;
        Player player = context.m_43723_();
        // The client reports success without changing anything; the server does the work, and a
        // missing player also stops here.
        if (level.f_46443_ || player == null) return InteractionResult.SUCCESS;
        ServerLevel sl = (ServerLevel) level;

        // With nothing to repair, the "hits left" status is shown and the use is still consumed.
        if (DefenseWear.get(sl).hitsAt(pos) <= 0) {
            player.m_5661_(DefenseWear.describe(sl, pos), true);
            return InteractionResult.CONSUME;
        }
        if (!player.m_150110_().f_35937_) {
            int slot = -1;
            // Takes the first inventory slot holding an iron ingot, scanning from slot 0.
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                if (player.m_150109_().m_8020_(i).m_150930_(Items.f_42416_)) { slot = i; break; }
            }
            if (slot < 0) {
                player.m_5661_(Component.m_237113_("You need an iron ingot to repair it")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            player.m_150109_().m_8020_(slot).m_41774_(1);
            // The callback runs only if the hammer breaks, announcing the break for the hand that
            // used it.
            context.m_43722_().m_41622_(1, player, pl -> pl.m_21190_(context.m_43724_()));
        }
        DefenseWear.repair(sl, pos);
        player.m_21011_(context.m_43724_(), true);
        level.m_5594_(null, pos, SoundEvents.f_11671_, SoundSource.BLOCKS, 0.45f, 1.3f);
        player.m_5661_(DefenseWear.describe(sl, pos), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Right-click worn spikes or barbed wire to mend them (uses 1 iron ingot)")
                .m_130940_(ChatFormatting.GRAY));
        // These counts are fixed text and must match the values in DefenseWear.max.
        tooltip.add(Component.m_237113_("Wooden spikes take 12 hits, copper 32, iron 90, barbed wire 50")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
