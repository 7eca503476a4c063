/*
 * Holds fuel in a jug item through Forge's item fluid capability and moves it between the jug and
 * block fluid handlers. The capability is a FluidHandlerItemStack sized by capacity() that accepts
 * only fluids DeviceBlockEntity.kindOf recognises, and the bar and tooltip read tank 0. useOnBlock
 * finds the block's handler, picks the direction and hands off to transfer. transfer checks that
 * the source holds fuel, moves as much as both sides allow and reports to the player.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.MachinePartBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidHandlerItemStack;

import org.jetbrains.annotations.Nullable;

/** Portable fuel jug. Right-click a block to pour the jug's fuel into it; right-click while sneaking
 *  (or on a pump jack) to fill the jug from the block. Capacity depends on the size and the config. */
public class FuelJugItem extends Item {

    public enum Size { SMALL, MEDIUM, LARGE }

    public final Size size;

    public FuelJugItem(Size size, Properties props) {
        super(props.m_41487_(1));
        this.size = size;
    }

    public int capacity() {
        // Capacity is read from config on each call rather than stored on the item.
        return switch (size) {
            case SMALL -> E68Config.safe(E68Config.JUG_SMALL, 1000);
            case MEDIUM -> E68Config.safe(E68Config.JUG_MEDIUM, 2500);
            case LARGE -> E68Config.safe(E68Config.JUG_LARGE, 5000);
        };
    }

    /** Liquids a jug may hold: only recognised fuel kinds. */
    public static boolean isFuel(FluidStack fs) {
        return DeviceBlockEntity.kindOf(fs) != null;
    }

    @Nullable
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // FluidHandlerItemStack keeps the contents in the stack's own NBT; capacity() is read
        // once, when the handler is built for this stack.
        return new FluidHandlerItemStack(stack, capacity()) {
            @Override
            public boolean canFillFluidType(FluidStack fluid) {
                // Rejects any fluid kindOf does not recognise, so a jug can only be filled with
                // fuel.
                return isFuel(fluid);
            }
        };
    }

    @Nullable
    public static IFluidHandler handler(ItemStack stack) {
        // Null when the stack offers no item fluid handler. In that case amount and the tooltip
        // show an empty jug, and useOnBlock passes.
        return stack.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).orElse(null);
    }

    public static int amount(ItemStack stack) {
        IFluidHandler h = handler(stack);
        return h == null ? 0 : h.getFluidInTank(0).getAmount();
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return amount(stack) > 0;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Fill is scaled to 0–13: 2500 of 5000 gives 6.5, rounded to 7. Math.max keeps a zero
        // capacity from dividing by zero.
        return Math.round(13.0F * amount(stack) / Math.max(1, capacity()));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        return 0xC8962A;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        IFluidHandler h = handler(stack);
        FluidStack in = h == null ? FluidStack.EMPTY : h.getFluidInTank(0);
        Component name = in.isEmpty() ? Component.m_237115_("tooltip.electrical68.empty") : in.getDisplayName();
        tip.add(Component.m_237110_("tooltip.electrical68.fluid_amount", name,
                amount(stack), capacity()).m_130940_(ChatFormatting.GOLD));
        tip.add(Component.m_237115_("tooltip.electrical68.fuel_jug").m_130940_(ChatFormatting.GRAY));
    }

    /** The fluid end of a block, resolving a MachinePart to its master. Prefer the passed face, fall back. */
    @Nullable
    public static IFluidHandler blockHandler(Level level, BlockPos pos, @Nullable Direction face) {
        // A machine part is swapped for its master's block entity; a part without a master is used
        // as is.
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof MachinePartBlockEntity part && part.getMaster() != null) {
            be = level.m_7702_(part.getMaster());
        }
        if (be == null) return null;
        IFluidHandler h = be.getCapability(ForgeCapabilities.FLUID_HANDLER, face).orElse(null);
        // Lookup order is the clicked face, then the unsided query, then each Direction in enum
        // order, stopping at the first handler found.
        if (h == null) h = be.getCapability(ForgeCapabilities.FLUID_HANDLER, null).orElse(null);
        if (h == null) {
            for (Direction d : Direction.values()) {
                h = be.getCapability(ForgeCapabilities.FLUID_HANDLER, d).orElse(null);
                if (h != null) break;
            }
        }
        return h;
    }

    // Whether the block (or the machine it is a part of) is a pump jack.
    private static boolean isPumpJack(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof MachinePartBlockEntity p && p.getMaster() != null) {
            be = level.m_7702_(p.getMaster());
        }
        // Uses the same part-to-master step as blockHandler, so any part of a pump jack counts.
        return be instanceof DeviceBlockEntity d && d.type().isPumpJack();
    }

    /** On a pump jack, or while sneaking, fills the jug from the block; otherwise pours the jug into the block.
     *  Crude from the jug can't be poured into vehicle blocks. */
    public static InteractionResult useOnBlock(Level level, BlockPos pos, @Nullable Direction face, Player player, ItemStack stack) {
        IFluidHandler block = blockHandler(level, pos, face);
        if (block == null) return InteractionResult.PASS;
        // When level.f_46443_ is set, SUCCESS is returned without moving anything. This check
        // comes after the handler lookup, so blocks without a fluid handler get PASS either way.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        IFluidHandler jug = handler(stack);
        if (jug == null) return InteractionResult.PASS;

        boolean take = isPumpJack(level, pos) || player.m_6144_();
        if (!take) {
            // Pouring: refuse crude from the jug into a vehicle block.
            BlockEntity be = level.m_7702_(pos);
            // The vehicle test uses the block entity at the clicked position itself, not the
            // master that blockHandler resolved.
            FluidStack inJug = jug.getFluidInTank(0);
            if (be != null && DeviceBlockEntity.isVehicleBlock(be) && "crude".equals(DeviceBlockEntity.kindOf(inJug))) {
                player.m_5661_(Component.m_237115_("msg.electrical68.no_crude_in_vehicles")
                        .m_130940_(ChatFormatting.RED), true);
                // Refusing still returns SUCCESS, so the click is consumed with nothing moved.
                return InteractionResult.SUCCESS;
            }
        }
        // Filling makes the jug the target and the block the source; pouring swaps them.
        transfer(level, pos, player, take ? jug : block, take ? block : jug, take);
        return InteractionResult.SUCCESS;
    }

    /** Moves fuel from one handler to another and reports the result to the player. */
    public static void transfer(Level lvl, BlockPos at, Player player, IFluidHandler to, IFluidHandler from, boolean intoJug) {
        // A simulated drain of everything shows what the source holds without changing it.
        FluidStack inFrom = from.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        // A non-fuel source stops with a message. An empty source goes on, so the empty-source
        // messages below can fire.
        if (!inFrom.isEmpty() && !isFuel(inFrom)) {
            player.m_5661_(Component.m_237115_("msg.electrical68.jug_not_fuel")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Moves as much as the source yields and the target accepts in one go, with
        // Integer.MAX_VALUE as the only limit set here.
        FluidStack moved = FluidUtil.tryFluidTransfer(to, from, Integer.MAX_VALUE, true);
        if (moved.isEmpty()) {
            // When nothing moved, an empty source is reported as empty, and anything else as the
            // target being full.
            String k = intoJug
                    ? (inFrom.isEmpty() ? "msg.electrical68.jug_source_empty" : "msg.electrical68.jug_full")
                    : (inFrom.isEmpty() ? "msg.electrical68.jug_empty" : "msg.electrical68.jug_target_full");
            player.m_5661_(Component.m_237115_(k).m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // Sound and message differ by direction, and the message carries the amount actually
        // moved.
        lvl.m_5594_(null, at, intoJug ? SoundEvents.f_11781_ : SoundEvents.f_11778_,
                SoundSource.PLAYERS, 0.8F, 0.9F);
        player.m_5661_(Component.m_237110_(intoJug
                ? "msg.electrical68.jug_filled" : "msg.electrical68.jug_poured",
                moved.getAmount()).m_130940_(ChatFormatting.GOLD), true);
    }
}
