// Stand-in for Forge's FluidUtil: moves fluids between handlers, held items and the world.
package net.minecraftforge.fluids;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandler.FluidAction;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.items.ItemHandlerHelper;

public class FluidUtil {
    private FluidUtil() {}

    public static LazyOptional<IFluidHandlerItem> getFluidHandler(ItemStack itemStack) {
        return itemStack.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM);
    }

    public static LazyOptional<IFluidHandler> getFluidHandler(Level level, BlockPos blockPos, Direction side) {
        BlockEntity be = level.m_7702_(blockPos);
        return be == null ? LazyOptional.empty() : be.getCapability(ForgeCapabilities.FLUID_HANDLER, side);
    }

    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.m_41619_()) return Optional.empty();
        return getFluidHandler(container.m_255036_(1)).resolve()
                .map(h -> h.drain(Integer.MAX_VALUE, FluidAction.SIMULATE)).filter(f -> !f.isEmpty());
    }

    /** Drains at most maxAmount from source into destination (only as much as it takes); the moved stack. */
    public static FluidStack tryFluidTransfer(IFluidHandler fluidDestination, IFluidHandler fluidSource, int maxAmount, boolean doTransfer) {
        FluidStack drainable = fluidSource.drain(maxAmount, FluidAction.SIMULATE);
        if (drainable.isEmpty()) return FluidStack.EMPTY;
        int fillable = fluidDestination.fill(drainable, FluidAction.SIMULATE);
        if (fillable <= 0) return FluidStack.EMPTY;
        if (!doTransfer) return new FluidStack(drainable, fillable);
        FluidStack drained = fluidSource.drain(new FluidStack(drainable, fillable), FluidAction.EXECUTE);
        if (drained.isEmpty()) return FluidStack.EMPTY;
        drained.setAmount(fluidDestination.fill(drained, FluidAction.EXECUTE));
        return drained;
    }

    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, Level level, BlockPos pos, Direction side) {
        IFluidHandler handler = getFluidHandler(level, pos, side).orElse(null);
        return handler != null && interactWithFluidHandler(player, hand, handler);
    }

    /** Fills the held container from the handler, or else empties it into the handler; the filled or emptied one goes back to the hand. */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, IFluidHandler handler) {
        ItemStack held = player.m_21120_(hand);
        if (held.m_41619_()) return false;
        IFluidHandlerItem item = getFluidHandler(held.m_255036_(1)).orElse(null);
        if (item == null) return false;
        // No fill or empty sound plays here, and a creative player's container is used up like any
        // other. Forge plays the fluid type's bucket sound and leaves a creative player's held
        // item unchanged.
        FluidStack moved = tryFluidTransfer(item, handler, Integer.MAX_VALUE, true);
        if (moved.isEmpty()) moved = tryFluidTransfer(handler, item, Integer.MAX_VALUE, true);
        if (moved.isEmpty()) return false;
        giveBack(player, hand, held, item.getContainer());
        return true;
    }

    /** Fills the container from the fluid source block at pos, which is then removed. */
    public static FluidActionResult tryPickUpFluid(ItemStack emptyContainer, Player playerIn, Level level, BlockPos pos, Direction side) {
        if (emptyContainer.m_41619_() || level == null || pos == null) return FluidActionResult.FAILURE;
        // Only the fluid state is read here, and no sound plays. Forge fills through the block's
        // IFluidBlock or BucketPickup handling and plays the fill sound.
        FluidState state = level.m_6425_(pos);
        if (!state.m_76170_()) return FluidActionResult.FAILURE;
        IFluidHandlerItem item = getFluidHandler(emptyContainer.m_255036_(1)).orElse(null);
        if (item == null) return FluidActionResult.FAILURE;
        FluidStack source = new FluidStack(state.m_76152_(), 1000);
        if (item.fill(source, FluidAction.SIMULATE) < 1000) return FluidActionResult.FAILURE;
        item.fill(source, FluidAction.EXECUTE);
        level.m_7471_(pos, false);
        return new FluidActionResult(item.getContainer());
    }

    private static void giveBack(Player player, InteractionHand hand, ItemStack held, ItemStack result) {
        if (held.m_41613_() == 1) {
            player.m_21008_(hand, result);
        } else {
            held.m_41774_(1);
            ItemHandlerHelper.giveItemToPlayer(player, result);
        }
    }
}
