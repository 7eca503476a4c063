package com.lk.thermal68.fire;

import com.lk.electrical68.compat.CuriosItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Oil lanterns: a lantern carries two hours of oil.
 *
 * <p>The oil burns while the lantern is placed, held in a hand or worn in a
 * Curios slot. When it runs out the flame dies, and only a refill brings it
 * back.
 */
public final class Lanterns {

    /**
     * Key of the oil count, in ticks, in the stack's tag.
     */
    public static final String TAG = "LanternFuel";

    private Lanterns() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Lanterns::onPlayerTick);
        MinecraftForge.EVENT_BUS.addListener(Lanterns::onRightClick);
    }

    // ===== fuel
    /**
     * Remaining oil in ticks; a stack without the tag counts as full.
     */
    public static int fuel(ItemStack stack) {
        // A missing tag reads as a full tank. 144000 ticks at 20 ticks a second is 7200 s, the two
        // hours of the class note.
        return stack.m_41782_() && stack.m_41783_().m_128441_(TAG)
            ? stack.m_41783_().m_128451_(TAG)
            : 144000;
    }

    public static void setFuel(ItemStack stack, int ticks) {
        // Stored values are clamped to 0..144000, so a negative count is saved as 0.
        stack.m_41784_().m_128405_(TAG, Math.max(0, Math.min(144000, ticks)));
    }

    public static boolean isRefill(ItemStack stack) {
        return stack.m_204117_(ItemTags.f_13160_);
    }

    // ===== held / worn burning
    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of a server-side player counts, so oil is taken once per tick pass.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if (player.f_19797_ % 20 != 0) return;  // once a second
        if (player.m_7500_() || player.m_5833_()) return;
        // With burnout off for the level, carried lanterns keep their oil.
        if (!FireBlocks.burnout(player.m_9236_())) return;

        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_150930_(Items.f_42778_)) {
                ItemStack burned = burn(stack, player.m_9236_());
                // burn() changes the stack in place while oil is left. Only a new stack, the unlit
                // lantern, has to be put back into the hand.
                if (burned != stack) player.m_21008_(hand, burned);
            }
        }
        // Curios slots burn the same way, and the callback puts a replacement stack back into its
        // slot.
        CuriosItems.forEach(player, (slot, stack, replace) -> {
            if (stack.m_150930_(Items.f_42778_)) {
                ItemStack burned = burn(stack, player.m_9236_());
                if (burned != stack) replace.accept(burned);
            }
        });
    }

    /** One second of oil off a carried lantern; an empty one becomes an unlit lantern. */
    private static ItemStack burn(ItemStack stack, Level level) {
        // The cost per second is 20 ticks divided by the level's duration, rounded, and never less
        // than 1. Duration 2.0 costs 10 a second, so a full tank lasts four hours. Duration 0.5
        // costs 40 a second.
        int left = fuel(stack) - (int) Math.max(1, Math.round(20.0 / FireBlocks.duration(level)));
        if (left > 0) {
            setFuel(stack, left);
            return stack;
        }
        // The stack count is kept and the oil tag is not carried over.
        return new ItemStack(FireRegistry.UNLIT_LANTERN_ITEM.get(), stack.m_41613_());
    }

    // ===== placed lanterns
    /**
     * A lantern going up in the world becomes a lit oil lantern carrying the
     * oil of the item it came from; an empty stack without a tag, or a level
     * without burnout, gets the full tank. The light stage and the burn-out
     * tick follow the oil left.
     */
    static void placed(ServerLevel level, BlockPos pos, BlockState vanilla, ItemStack from) {
        // && binds before ||: either an empty stack with no tag, or a level without burnout, gets
        // the full 144000.
        int left = from.m_41619_() && from.m_41783_() == null || !FireBlocks.burnout(level)
            ? 144000
            : fuel(from);
        // Carries the two LanternBlock properties of the source state over to the lit block.
        BlockState state = FireRegistry.OIL_LANTERN.get().m_49966_()
            .m_61124_(LanternBlock.f_153459_, vanilla.m_61143_(LanternBlock.f_153459_))
            .m_61124_(LanternBlock.f_153460_, vanilla.m_61143_(LanternBlock.f_153460_));
        // the tank reads as eight light stages of 18000 ticks each
        int burned = 144000 - left;
        // Each stage covers 18000 ticks of burned oil, capped at 7. With 100000 left, 44000 is
        // burned, which gives stage 2.
        int stage = Math.min(7, Math.max(0, burned / 18000));
        // The delay is the ticks left to the next stage boundary, scaled by duration, and at least
        // 20. With 44000 burned, 44000 % 18000 = 8000, so 10000 ticks remain. A full tank waits
        // 18000.
        int delay = (int) Math.max(20, Math.round(
            (18000 - Math.max(0, burned) % 18000)
                * FireBlocks.duration(level)));
        state = state.m_61124_(FireBlocks.LANTERN_STAGE, stage);
        // Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(pos, state, 3);
        level.m_183326_().m_193234_(new BoundingBox(pos));
        // The block's next scheduled tick falls at the stage boundary computed above.
        level.m_186460_(pos, state.m_60734_(), delay);
    }

    /** The oil runs dry: the lantern goes out. */
    static void goOut(Level level, BlockPos pos, BlockState state) {
        // The unlit lantern keeps the same two properties as the lit one.
        level.m_7731_(pos, FireRegistry.UNLIT_LANTERN.get().m_49966_()
            .m_61124_(LanternBlock.f_153459_, state.m_61143_(LanternBlock.f_153459_))
            .m_61124_(LanternBlock.f_153460_, state.m_61143_(LanternBlock.f_153460_)), 3);
        level.m_5594_(null, pos, SoundEvents.f_144098_, SoundSource.BLOCKS, 0.8F, 0.8F);
    }

    // ===== refilling
    private static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!isRefill(event.getItemStack())) return;
        Level level = event.getLevel();
        BlockState state = level.m_8055_(event.getPos());
        // Only unlit lanterns and oil lanterns take a refill. Any other block keeps its normal
        // click.
        if (!state.m_60713_(FireRegistry.UNLIT_LANTERN.get()) && !state.m_60713_(FireRegistry.OIL_LANTERN.get())) return;

        // The event is cancelled on both sides, so the item's own use never runs on the lantern.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
        if (level instanceof ServerLevel server) {
            // pour the oil, strike the flame
            ItemStack fresh = new ItemStack(Items.f_42778_);
            placed(server, event.getPos(), state, fresh);
            // Players with this ability flag keep the refill item.
            if (!event.getEntity().m_150110_().f_35937_) event.getItemStack().m_41774_(1);
            level.m_5594_(null, event.getPos(), SoundEvents.f_11874_, SoundSource.BLOCKS, 0.5F, 1.4F);
            event.getEntity().m_5661_(
                Component.m_237113_("Lantern refilled: 2 hours of light").m_130940_(ChatFormatting.GOLD), true);
        }
    }

    // ===== tooltips
    public static Component tooltip(ItemStack stack, @Nullable Level level) {
        // Ticks / 20 gives seconds, scaled by duration. A full tank at duration 1.0 shows 2:00:00.
        // Below 600 s (ten minutes) the line turns red.
        int game = (int) Math.round(fuel(stack) / 20.0 * FireBlocks.duration(level));
        return Component.m_237113_(String.format("Oil: %d:%02d:%02d left (burns while held or worn)",
                game / 3600, game / 60 % 60, game % 60))
            .m_130940_(game < 600 ? ChatFormatting.RED : ChatFormatting.GOLD);
    }
}
