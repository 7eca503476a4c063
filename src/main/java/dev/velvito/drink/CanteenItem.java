/*
 * Stores water in the stack tag as a sip count plus a purity number, read by sips() and purity().
 * Filling has three sources: a water cauldron, a block fluid handler drained in whole 250 mB sips
 * of water, or a water source block aimed at in the air. Every fill goes through fill(), which
 * caps the count at capacity and keeps the lower purity, and then through filled() for sound and
 * message. When there is nothing to fill, use starts a 32-tick drink, and finishing it removes one
 * sip and hands the hydration, quench and purity values to ThirstCompat.drink.
 */
package dev.velvito.drink;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The canteen: carries water as sips of 250 mB each, with a purity level. Filled from water, cauldrons or tanks,
 * drunk one sip per use.
 */
public class CanteenItem extends Item {
    /**
     * Tag key for the sip count.
     */
    public static final String SIPS = "Sips";
    /**
     * Tag key for purity; with no key purity() reports 3.
     */
    public static final String PURITY = "Purity";
    /**
     * One sip equals 250 mB when draining tanks.
     */
    public static final int SIP_MB = 250;
    /**
     * Passed to ThirstCompat.drink for each sip.
     */
    public static final int HYDRATION = 6;
    public static final int QUENCH = 8;

    /**
     * Size in sips; each item instance can have its own.
     */
    public final int capacity;

    public CanteenItem(int capacity, Properties props) {
        super(props.m_41487_(1));
        this.capacity = capacity;
    }

    public static int sips(ItemStack stack) {
        // A canteen with no tag counts as empty.
        return stack.m_41782_() ? stack.m_41783_().m_128451_(SIPS) : 0;
    }

    public static int purity(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_(PURITY) ? stack.m_41783_().m_128451_(PURITY) : 3;
    }

    /** Fill up; mixing with water already inside keeps the lower purity of the two. */
    private void fill(ItemStack stack, int add, int purity) {
        int now = sips(stack);
        CompoundTag tag = stack.m_41784_();
        // Example: 2 sips at purity 3 plus water at purity 1 give purity 1; an empty canteen just
        // takes the new purity.
        tag.m_128405_(PURITY, now > 0 ? Math.min(purity(stack), purity) : purity);
        // Anything past capacity is thrown away, not refused.
        tag.m_128405_(SIPS, Math.min(capacity, now + add));
    }

    private void filled(Level level, Player player, BlockPos pos, ItemStack stack) {
        level.m_5594_(null, pos, SoundEvents.f_11770_, SoundSource.PLAYERS, 1.0f, 0.9f);
        level.m_142346_(player, GameEvent.f_157816_, pos);
        player.m_5661_(Component.m_237113_("Canteen: " + sips(stack) + " / " + capacity + " sips, ")
                .m_130940_(ChatFormatting.AQUA).m_7220_(ThirstCompat.purityName(purity(stack))), true);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        ItemStack stack = ctx.m_43722_();
        BlockPos pos = ctx.m_8083_();
        // Free space, counted in sips.
        int room = capacity - sips(stack);
        // A full canteen passes, so nothing gets drained.
        if (player == null || room <= 0) return InteractionResult.PASS;

        // Water cauldron: one sip per level.
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(Blocks.f_152476_)) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            // Example: a level-3 cauldron with room for 2 gives 2 sips and drops to level 1; with
            // room for 5 it gives 3 and becomes an empty cauldron.
            int lvl = state.m_61143_(LayeredCauldronBlock.f_153514_);
            int take = Math.min(lvl, room);
            fill(stack, take, ThirstCompat.purity(state));
            level.m_46597_(pos, lvl - take <= 0 ? Blocks.f_50256_.m_49966_()
                    : state.m_61124_(LayeredCauldronBlock.f_153514_, lvl - take));
            filled(level, player, pos, stack);
            return InteractionResult.CONSUME;
        }

        // Fluid handlers: only whole sips of water are taken. Anything else gets a PASS.
        IFluidHandler handler = FluidUtil.getFluidHandler(level, pos, ctx.m_43719_()).orElse(null);
        if (handler == null) return InteractionResult.PASS;
        // Simulates first: room 3 asks for up to 750 mB without taking anything yet.
        FluidStack peek = handler.drain(room * SIP_MB, IFluidHandler.FluidAction.SIMULATE);
        // Liquids that aren't water, and amounts under one sip, pass so the handler is left
        // untouched.
        if (peek.isEmpty() || !peek.getFluid().m_205067_(FluidTags.f_13131_) || peek.getAmount() < SIP_MB) return InteractionResult.PASS;
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Drains only whole sips: a 600 mB offer drains 500 mB, which is 2 sips.
        FluidStack got = handler.drain(peek.getAmount() / SIP_MB * SIP_MB, IFluidHandler.FluidAction.EXECUTE);
        // The real drain can return less than the simulated one; below one sip nothing is added.
        if (got.getAmount() < SIP_MB) return InteractionResult.CONSUME;
        fill(stack, got.getAmount() / SIP_MB, ThirstCompat.purity(got));
        filled(level, player, pos, stack);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        int room = capacity - sips(stack);
        if (room > 0) {
            BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
            // Needs a water source block that the player is allowed to interact with at that
            // position.
            if (hit.m_6662_() == HitResult.Type.BLOCK && level.m_6425_(hit.m_82425_()).m_205070_(FluidTags.f_13131_)
                    && level.m_7966_(player, hit.m_82425_())) {
                if (!level.f_46443_) {
                    // A source block fills every free sip at once.
                    fill(stack, room, ThirstCompat.purity(level, hit.m_82425_()));
                    filled(level, player, hit.m_82425_(), stack);
                }
                return InteractionResultHolder.m_19092_(stack, level.f_46443_);
            }
        }
        if (sips(stack) > 0) {
            // Starts the use; the sip is taken in m_5922_ when it finishes.
            player.m_6672_(hand); // one sip per use, over 32 ticks
            return InteractionResultHolder.m_19096_(stack);
        }
        if (!level.f_46443_) player.m_5661_(
                Component.m_237113_("Empty: right-click water to fill it").m_130940_(ChatFormatting.GRAY), true);
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        // Only the server, only players, and only when water is left.
        if (!level.f_46443_ && user instanceof Player player && sips(stack) > 0) {
            // Taken before the sip is removed, so the last sip still carries its purity.
            int purity = purity(stack);
            // Players with the instant-build ability drink without using up sips.
            if (!player.m_150110_().f_35937_) {
                int left = sips(stack) - 1;
                stack.m_41784_().m_128405_(SIPS, left);
                // Dropping purity on empty makes purity() report the default 3 again.
                if (left <= 0) stack.m_41783_().m_128473_(PURITY);
            }
            ThirstCompat.drink(player, HYDRATION, QUENCH, purity);
            player.m_36246_(Stats.f_12982_.m_12902_(this));
        }
        // Sent on both sides, even when no sip was taken.
        user.m_146850_(GameEvent.f_223704_);
        return stack;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return sips(stack) > 0;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Example: a 4-sip canteen holding 3 gives 13 × 0.75 = 9.75, so 10.
        return Math.round(13f * sips(stack) / capacity);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // Bar colour follows purity, not fill level.
        return ThirstCompat.purityColor(purity(stack));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        int count = sips(stack);
        if (count > 0) {
            lines.add(Component.m_237113_("Water: " + count + " / " + capacity + " sips, ")
                    .m_130940_(ChatFormatting.AQUA).m_7220_(ThirstCompat.purityName(purity(stack))));
        } else {
            lines.add(Component.m_237113_("Empty (holds " + capacity + " sips)").m_130940_(ChatFormatting.AQUA));
        }
        lines.add(ThirstCompat.hint("Fill: right-click water, a cauldron or a tank. Drink: hold right-click."));
    }
}
