/*
 * Implements a one-item liquid jar whose fluid lives in the stack tag under the "Fluid" key.
 * Forge's FluidHandlerItemStack capability does every real fill and drain, while contents() reads
 * that same tag for the item bar, tooltip and chat messages. Using it on a block hands the
 * exchange to FluidUtil's bucket logic. Using it in the air does one of three things: it pours
 * between the two hands, reports its contents, or scoops up a source block. Liquid moves and
 * messages are sent only on the server; the client just returns a result.
 */
package dev.velvito.drink;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.fluids.FluidActionResult;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.fluids.capability.templates.FluidHandlerItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A 1500 mB jar for any liquid: filled and emptied at tanks, barrels and liquid pools, or by pouring between it and
 * a container held in the other hand.
 */
public class BigJarItem extends Item {
    /**
     * Limit in mB shared by the capability, the bar fraction, the pour transfer limit and every
     * message.
     */
    public static final int CAPACITY = 1500;
    /**
     * Must match the key FluidHandlerItemStack writes, or contents() would read nothing while the
     * capability still holds liquid.
     */
    private static final String FLUID_TAG = "Fluid";

    public BigJarItem(Properties props) {
        // One jar per stack, since each jar's liquid is stored in its own stack tag.
        super(props.m_41487_(1));
    }

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // The handler keeps no separate copy: it reads and writes the same stack tag that
        // contents() reads.
        return new FluidHandlerItemStack(stack, CAPACITY);
    }

    /**
     * Reads the tag directly instead of querying the capability; a missing tag or key gives
     * FluidStack.EMPTY.
     */
    public static FluidStack contents(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(FLUID_TAG)) {
            return FluidStack.loadFluidStackFromNBT(tag.m_128469_(FLUID_TAG));
        }
        return FluidStack.EMPTY;
    }

    /** How full the jar is, 0–1 (item-bar width). */
    public static float fraction(ItemStack stack) {
        // Example: 750 mB gives 0.5; the min keeps anything above 1500 mB at 1.
        return Math.min(1f, contents(stack).getAmount() / (float) CAPACITY);
    }

    private static Component describe(FluidStack fluid) {
        if (fluid.isEmpty()) return Component.m_237113_("Empty (holds " + CAPACITY + " mB)").m_130940_(ChatFormatting.AQUA);
        // The fluid's display name comes from the barrel entity's helper, so jar and barrel
        // messages name liquids the same way.
        return FermentationBarrelBlockEntity.name(fluid).m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_(": " + fluid.getAmount() + " / " + CAPACITY + " mB").m_130940_(ChatFormatting.AQUA));
    }

    /** Right-click a tank or fermentation barrel: the usual bucket fill/empty, between the block and the jar. */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        BlockPos pos = ctx.m_8083_();
        // PASS when there is no player or the clicked face has no fluid handler, so the click
        // falls through to the in-air use below.
        if (player == null || !FluidUtil.getFluidHandler(level, pos, ctx.m_43719_()).isPresent()) return InteractionResult.PASS;
        // The client returns early; only the server moves liquid.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Forge picks the direction itself: it fills the jar from the block when it can, otherwise
        // it empties the jar into the block, and it replaces the held stack.
        if (FluidUtil.interactWithFluidHandler(player, ctx.m_43724_(), level, pos, ctx.m_43719_())) {
            // Re-reads the hand, because the interaction may have put a new stack there.
            player.m_5661_(describe(contents(player.m_21120_(ctx.m_43724_()))), true);
        } else {
            player.m_5661_(Component.m_237113_("Nothing to move: it's full, empty, or holds a different liquid")
                    .m_130940_(ChatFormatting.GRAY), true);
        }
        return InteractionResult.CONSUME;
    }

    /** Looking at a liquid scoops it up; a fluid container in the other hand moves the liquid instead. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack jar = player.m_21120_(hand);
        // Whichever hand does not hold the jar.
        InteractionHand otherHand = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack other = player.m_21120_(otherHand);

        // Fluid container in the other hand: pour the liquid between it and the jar.
        if (!other.m_41619_() && FluidUtil.getFluidHandler(other.m_255036_(1)).isPresent()) {
            if (!level.f_46443_) pour(level, player, hand, otherHand);
            // Returns what is in the hand now, because pour() may have replaced the jar stack.
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
        }

        // The ray only stops at source blocks, so flowing liquid counts as looking at nothing.
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.m_6662_() != HitResult.Type.BLOCK || level.m_6425_(hit.m_82425_()).m_76178_()) {
            // Looking at no liquid: just report the jar's contents.
            if (!level.f_46443_) player.m_5661_(describe(contents(jar)), true);
            return InteractionResultHolder.m_19098_(jar);
        }
        // Only the server scoops, so the client just consumes the click.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(jar);
        // Uses the bucket-style pickup. As the failure message says, this needs 1000 mB of free
        // space: a jar holding 600 mB has 900 mB free and fails.
        FluidActionResult result = FluidUtil.tryPickUpFluid(jar, player, level, hit.m_82425_(), hit.m_82434_());
        if (result.isSuccess()) {
            ItemStack filled = result.getResult();
            // The pickup returns a new stack rather than changing the held one, so it must be put
            // back in the hand.
            player.m_21008_(hand, filled);
            player.m_5661_(describe(contents(filled)), true);
            return InteractionResultHolder.m_19090_(filled);
        }
        player.m_5661_(Component.m_237113_("No room: scooping up needs 1000 mB free, and the same liquid")
                .m_130940_(ChatFormatting.GRAY), true);
        return InteractionResultHolder.m_19096_(jar);
    }

    /**
     * Pour between the jar and a single container in the other hand: into the jar when the jar is empty, out of
     * it otherwise. Sneak to pour into the jar when the other container holds liquid.
     */
    private static void pour(Level level, Player player, InteractionHand hand, InteractionHand otherHand) {
        ItemStack otherStack = player.m_21120_(otherHand);
        // Refuses stacks of more than one, because the transfer result replaces the whole
        // other-hand stack.
        if (otherStack.m_41613_() > 1) {
            player.m_5661_(Component.m_237113_("Hold just one container in your other hand")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        IFluidHandlerItem jar = FluidUtil.getFluidHandler(player.m_21120_(hand).m_41777_()).orElse(null);
        IFluidHandlerItem other = FluidUtil.getFluidHandler(otherStack.m_41777_()).orElse(null);
        if (jar == null || other == null) return;
        FluidStack inJar = jar.getFluidInTank(0);
        // Reads the other container's contents from the held stack itself, not from the copy.
        FluidStack inOther = FluidUtil.getFluidContained(otherStack).orElse(FluidStack.EMPTY);
        // Example: empty jar goes in; a jar holding water while the other has water goes out,
        // unless sneaking; an empty other container always takes from a non-empty jar.
        boolean intoJar = inJar.isEmpty() || (!inOther.isEmpty() && player.m_6144_());
        FluidStack moved = intoJar
                ? FluidUtil.tryFluidTransfer(jar, other, CAPACITY, true)
                : FluidUtil.tryFluidTransfer(other, jar, CAPACITY, true);
        if (moved.isEmpty()) {
            player.m_5661_(Component.m_237113_(intoJar ? "Nothing to pour in"
                    : "It won't take any (full, or a different liquid)").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // Writes back both containers, so a bucket drained into the jar becomes whatever its
        // handler returns, such as an empty bucket.
        player.m_21008_(hand, jar.getContainer());
        player.m_21008_(otherHand, other.getContainer());
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                intoJar ? SoundEvents.f_11770_ : SoundEvents.f_11769_, SoundSource.PLAYERS, 0.8f, 1f);
        player.m_5661_(Component.m_237113_((intoJar ? "Poured in " : "Poured out ") + moved.getAmount() + " mB. Jar: ")
                .m_130940_(ChatFormatting.AQUA).m_7220_(describe(contents(jar.getContainer()))), true);
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return !contents(stack).isEmpty();
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // 13 is the full bar width: 750 mB gives 6.5, which rounds to 7.
        return Math.round(13f * fraction(stack));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // Fixed blue, whatever liquid is inside.
        return 0x5FA8E0;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(describe(contents(stack)));
        lines.add(ThirstCompat.hint("Right-click a tank or barrel, or a pool of liquid. With a bottle or bucket"
                + " in your other hand, right-click the air to pour (sneak to pour into the jar)."));
    }
}
