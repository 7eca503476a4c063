/*
 * Turns one empty bottle into a Gun Oil item by taking crude oil from the fluid handler of the
 * clicked block. onItemUseFirst finds the block entity and its fluid handler, test-drains CRUDE_MB
 * without removing anything, and changes nothing unless the full amount is there. Only the server
 * drains, plays the sound and swaps the items; the client returns early once the checks pass.
 */
package com.lk.infected68.items;

import com.lk.electrical68.registry.FuelFluids;
import com.lk.infected68.InfectedEntities;

import java.util.List;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

public class GunOilBottleItem extends Item {

    /** mB of crude oil drained per fill. */
    public static final int CRUDE_MB = 10;

    public GunOilBottleItem(Properties props) { super(props); }

    /**
     * Use on a block whose fluid handler holds crude oil: drains CRUDE_MB of it
     * and turns one empty bottle into a Gun Oil.
     */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        BlockEntity be = level.m_7702_(ctx.m_8083_());
        if (be == null) return InteractionResult.PASS;
        var cap = be.getCapability(ForgeCapabilities.FLUID_HANDLER, ctx.m_43719_());
        // Uses the handler exposed on the clicked face first, falls back to the side-independent
        // capability, and passes if neither exists.
        IFluidHandler h = cap.isPresent() ? cap.orElseThrow(IllegalStateException::new)
            : be.getCapability(ForgeCapabilities.FLUID_HANDLER, null).orElse(null);
        if (h == null) return InteractionResult.PASS;

        FluidStack crude;
        try { crude = new FluidStack(FuelFluids.CRUDE.get(), CRUDE_MB); }
        catch (Throwable t) { return InteractionResult.PASS; } // crude oil fluid unavailable
        // SIMULATE only reports what would come out, so a tank with 7 mB returns 7, fails the 10
        // mB check below, and keeps its oil.
        FluidStack got = h.drain(crude, IFluidHandler.FluidAction.SIMULATE);
        if (got.getAmount() < CRUDE_MB) {
            // The warning is sent only from the server so it shows once, while the returned result
            // still depends on the side flag.
            if (!level.f_46443_ && player != null) {
                player.m_5661_(
                    Component.m_237113_("Needs at least " + CRUDE_MB + " mB of crude oil in it")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Reached only on the server after the simulation returned at least CRUDE_MB, so this
        // removes exactly that amount.
        h.drain(crude, IFluidHandler.FluidAction.EXECUTE);
        level.m_5594_(null, ctx.m_8083_(), SoundEvents.f_11770_,
            SoundSource.PLAYERS, 0.8F, 0.7F);

        // One empty bottle is spent (unless in creative) and a filled one handed back.
        ItemStack oil = new ItemStack(InfectedEntities.GUN_OIL.get());
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        if (player != null) {
            net.minecraft.world.InteractionHand hand = ctx.m_43724_();
            // If that was the last bottle, the now-empty stack is replaced by the Gun Oil in the
            // same hand; otherwise the Gun Oil is given to the player through Forge's helper,
            // which drops it if the inventory is full.
            if (stack.m_41619_()) player.m_21008_(hand, oil);
            else ItemHandlerHelper.giveItemToPlayer(player, oil);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.infected68.empty_gun_oil_bottle")
            .m_130940_(ChatFormatting.GRAY));
    }
}
