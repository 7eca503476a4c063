/*
 * Implements a friction fire starter that needs two phases: clicking a block stores its position
 * and face in the stack's tag and starts a hold-to-use. While the use runs, the client shows smoke
 * and the server plays scraping sounds. When the use completes, the server reads back and clears
 * the target, rejects it if the player has moved away, and otherwise rolls the catch chance and
 * delegates to FireTools.light. The stack tag is the only state shared between the phases, so the
 * finishing step depends on the earlier click having written it.
 */
package com.lk.thermal68.fire;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Friction fire starter. Using it on a block remembers the block and face, then
 * the player holds right-click. When the use finishes there is a <b>two-in-three</b>
 * chance it lights the target through {@link FireTools#light}; either way it loses
 * one durability.
 */
public class FireStarterItem extends Item {

    /**
     * Holds the packed BlockPos long. It is removed once the use finishes, so a later finish
     * without a fresh click does nothing.
     */
    private static final String TARGET = "Target";
    /**
     * Holds the direction's 3D data index. It is never cleared, but without TARGET it is ignored.
     */
    private static final String FACE = "Face";

    public FireStarterItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        // Without a player no one can hold the use, so nothing is stored.
        if (player == null) return InteractionResult.PASS;
        CompoundTag data = ctx.m_43722_().m_41784_();
        data.m_128356_(TARGET, ctx.m_8083_().m_121878_());
        data.m_128405_(FACE, ctx.m_43719_().m_122411_());
        // start the hold-to-use spin
        player.m_6672_(ctx.m_43724_());
        return InteractionResult.CONSUME;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A hold lasts 50 ticks before the finishing method runs.
        return 50;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
        // The countdown starts at 50. Smoke spawns when remaining is 48, 45, 42 and so on, and
        // sound plays at 48, 40, 32, 24, 16 and 8.
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(TARGET)) return;
        BlockPos target = BlockPos.m_122022_(stack.m_41783_().m_128454_(TARGET));
        if (level.f_46443_) {
            // smoke at the target while spinning
            if (remaining % 3 == 0) {
                level.m_7106_(ParticleTypes.f_123762_,
                        target.m_123341_() + 0.5D, target.m_123342_() + 0.6D, target.m_123343_() + 0.5D,
                        0.0D, 0.02D, 0.0D);
            }
        } else if (remaining % 8 == 0) {
            // scraping sound every 8 ticks
            level.m_5594_(null, target, SoundEvents.f_12634_, SoundSource.PLAYERS, 0.4F,
                    1.6F + level.f_46441_.m_188501_() * 0.3F);
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        if (level.f_46443_ || !(user instanceof Player player)
                || !stack.m_41782_() || !stack.m_41783_().m_128441_(TARGET)) {
            return stack;
        }
        BlockPos target = BlockPos.m_122022_(stack.m_41783_().m_128454_(TARGET));
        Direction face = Direction.m_122376_(stack.m_41783_().m_128451_(FACE));
        stack.m_41783_().m_128473_(TARGET);
        // This is a squared distance, so 36 means more than 6 blocks from the centre of the target
        // block.
        if (player.m_20238_(Vec3.m_82512_(target)) > 36.0D) {
            return stack; // wandered off mid-spin — nothing to light
        }
        InteractionHand hand = player.m_7655_();
        // two-in-three chance to catch; the starter wears either way
        if (level.f_46441_.m_188501_() < 0.66F) {
            if (FireTools.light(level, player, hand, target, face, Vec3.m_82512_(target))) {
                level.m_5594_(null, target, SoundEvents.f_11874_, SoundSource.BLOCKS, 0.4F, 1.6F);
            }
        } else {
            player.m_5661_(Component.m_237113_("It didn't catch. Try again.").m_130940_(ChatFormatting.GRAY), true);
        }
        // The break callback plays the break animation for the hand that held the starter.
        stack.m_41622_(1, player, p -> p.m_21190_(hand));
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237113_("Hold right-click on a campfire or torch to light it (catches 2 times in 3).").m_130940_(ChatFormatting.GRAY));
    }
}
