/*
 * Stores gasoline as an int tag on the stack, capped at CAPACITY mB, and lets the lighter refill
 * or strike a flame. Using it on a block first tries to drain fuel from that block's fluid
 * handler. If nothing was poured, it falls back to FireTools.light, which costs 1 mB per success.
 * Using it in the air refills from a FuelJugItem held in the other hand. The bar and tooltip read
 * the same tag through gas().
 */
package com.lk.thermal68.fire;

import com.lk.electrical68.item.FuelJugItem;
import com.lk.electrical68.registry.FuelFluids;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A refillable gasoline lighter, burning 1 mB per lighting - fifty lights a
 * full tank.
 */
public class LighterItem extends Item {

    public static final String TAG = "Gas";
    public static final int CAPACITY = 50;

    public LighterItem(Properties props) {
        super(props);
    }

    /**
     * A stack with no tag reads as 0 mB, so a newly made lighter starts empty rather than full.
     */
    public static int gas(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(TAG) : 0;
    }

    public static void setGas(ItemStack stack, int mb) {
        // Clamping lets callers pass gas-1 or gas+amount without bounds checks; for example, 48 +
        // 5 stores 50.
        stack.m_41784_().m_128405_(TAG, Mth.m_14045_(mb, 0, CAPACITY));
    }

    private static boolean isGas(FluidStack fluid) {
        return !fluid.isEmpty() && fluid.getFluid().m_6212_(FuelFluids.FUEL.get());
    }

    /**
     * Returns the mB actually added. It returns 0 when there is no handler, the lighter is full,
     * or the simulated drain gives no fuel, and in that case nothing is drained.
     */
    private static int fillFrom(ItemStack lighter, @Nullable IFluidHandler handler) {
        int room = CAPACITY - gas(lighter);
        if (handler == null || room <= 0) return 0;
        FluidStack want = new FluidStack(FuelFluids.FUEL.get(), room);
        // The request is exactly the room left; simulating first checks that the fuel offered
        // really is gasoline before anything is taken.
        FluidStack got = handler.drain(want, IFluidHandler.FluidAction.SIMULATE);
        if (!isGas(got)) return 0;
        got = handler.drain(want, IFluidHandler.FluidAction.EXECUTE);
        // The executed drain can return less than the room; that smaller amount is both stored and
        // returned.
        setGas(lighter, gas(lighter) + got.getAmount());
        return got.getAmount();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        ItemStack stack = ctx.m_43722_();
        if (player == null) return InteractionResult.PASS;

        // a fluid handler at the clicked block takes the refill
        IFluidHandler block = FuelJugItem.blockHandler(level, ctx.m_8083_(), ctx.m_43719_());
        // Refilling comes before lighting only while there is room. If the fill yields 0, control
        // drops through, so clicking a tank that holds no gasoline still lights.
        if (block != null && gas(stack) < CAPACITY) {
            // The client reports success at once; only the server drains and updates the stack.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            int got = fillFrom(stack, block);
            if (got > 0) {
                level.m_5594_(null, ctx.m_8083_(), SoundEvents.f_11770_,
                    SoundSource.PLAYERS, 0.5F, 1.6F);
                player.m_5661_(Component.m_237113_("Lighter: " + gas(stack) + " / " + CAPACITY + " mB")
                    .m_130940_(ChatFormatting.GOLD), true);
                return InteractionResult.SUCCESS;
            }
        }
        // empty: only a dry click
        if (gas(stack) <= 0) {
            if (!level.f_46443_) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11942_, SoundSource.PLAYERS, 0.4F, 2.0F);
                player.m_5661_(Component.m_237113_("Out of gas: fill it from gasoline")
                    .m_130940_(ChatFormatting.RED), true);
            }
            // Success on the client and consume on the server, so a dry click still plays the hand
            // swing without lighting anything.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (FireTools.light(level, player, ctx.m_43724_(), ctx.m_8083_(), ctx.m_43719_(), ctx.m_43720_())) {
            // Gas is spent only when light() reports a flame, and not at all for a player with the
            // instant-build ability.
            if (!player.m_150110_().f_35937_) setGas(stack, gas(stack) - 1);
            level.m_5594_(null, ctx.m_8083_(), SoundEvents.f_11942_,
                SoundSource.BLOCKS, 0.6F, 1.6F);
        }
        // SUCCESS is returned even when nothing lit, so the click is never passed on to other
        // handlers.
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        ItemStack other = player.m_21120_(hand == InteractionHand.MAIN_HAND
            ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        // Only a fuel jug in the other hand triggers a refill; any other item makes the use pass.
        if (other.m_41720_() instanceof FuelJugItem) {
            if (!level.f_46443_) {
                // the jug pours straight through
                int got = fillFrom(stack, FuelJugItem.handler(other));
                if (got > 0) level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11770_, SoundSource.PLAYERS, 0.5F, 1.6F);
                // The status line is sent even when nothing was poured, so a full lighter or dry
                // jug still shows the current level.
                player.m_5661_(Component.m_237113_("Lighter: " + gas(stack) + " / " + CAPACITY + " mB")
                    .m_130940_(ChatFormatting.GOLD), true);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    // ===== durability-style gas bar
    @Override public boolean m_142522_(ItemStack stack) { return true; }
    @Override public int m_142158_(ItemStack stack) {
        // Scales 0–50 mB onto the 13-step bar; for example, 25 mB gives 6.5, which rounds to 7.
        return Math.round(13.0F * gas(stack) / CAPACITY);
    }
    /**
     * The bar is always shown in amber, including at 0 mB, where it has zero width.
     */
    @Override public int m_142159_(ItemStack stack) { return 0xE8A33A; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines,
                        TooltipFlag flag) {
        lines.add(Component.m_237113_("Gasoline: " + gas(stack) + " / " + CAPACITY + " mB"
            + " (1 mB a light)").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_("Fill it: right-click a tank or generator with gasoline,"
            + " or hold a fuel jug in your other hand and right-click the air.")
            .m_130940_(ChatFormatting.GRAY));
    }
}
