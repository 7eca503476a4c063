package com.lk.thermal68.fire;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Fire tools on torches: flint &amp; steel or a fire charge relights a burnt or
 * burning torch, plus the shared lighting routine the fire starter uses.
 */
public final class FireTools {

    private FireTools() {}

    public static void register() {
        // HIGH priority lets this run before normal-priority listeners act on the same click.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, FireTools::onRightClick);
    }

    /**
     * Flint &amp; steel or a fire charge on a burnt or burning torch relights it.
     * Outside creative mode a successful relight costs one durability of the
     * flint &amp; steel or one fire charge.
     */
    private static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = event.getItemStack();
        boolean flint = held.m_150930_(Items.f_42409_);
        boolean charge = held.m_150930_(Items.f_42613_);
        if (!flint && !charge) return;
        Level level = event.getLevel();
        BlockState state = level.m_8055_(event.getPos());
        // Only this module's torches are handled. Every other click carries on as usual.
        if (!FireBlocks.burntTorch(state) && !FireBlocks.burningTorch(state)) return;
        // The vanilla use is cancelled even if relighting fails, so the flint and steel never acts
        // on these torches.
        event.setCanceled(true); // report our own result instead of the vanilla use
        // SUCCESS on the client, so the arm swings, and CONSUME on the server.
        event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
        if (!level.f_46443_ && Torches.relight(level, event.getPos(), state)) {
            Player player = event.getEntity();
            // Creative players relight for free.
            if (player.m_150110_().f_35937_) return;
            if (flint) {
                held.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
            } else {
                held.m_41774_(1);
            }
        }
    }

    /**
     * Lighting for the friction starter: a burnt or burning torch is relit
     * through {@link Torches#relight}; an unlit campfire that may not be lit here
     * fails; anything else gets the vanilla {@link Items#FLINT_AND_STEEL} use.
     */
    public static boolean light(Level level, Player player, InteractionHand hand, BlockPos pos, Direction face, Vec3 at) {
        BlockState state = level.m_8055_(pos);
        if (FireBlocks.burntTorch(state) || FireBlocks.burningTorch(state)) {
            return Torches.relight(level, pos, state);
        }
        if (state.m_60734_() instanceof CampfireBlock
                && !state.m_61143_(CampfireBlock.f_51227_)
                && !Campfires.mayLight(level, pos, level.f_46443_ ? null : player)) {
            return false;
        }
        // use the world's own flint & steel behaviour on whatever else it is
        ItemStack flint = new ItemStack(Items.f_42409_);
        // The empty subclass body is needed to reach UseOnContext's protected constructor that
        // takes a hit result.
        UseOnContext ctx = new UseOnContext(level, player, hand, flint,
                new BlockHitResult(at, face, pos, false)) {};
        // Any result that consumes the action counts as lit.
        return Items.f_42409_.m_6225_(ctx).m_19077_();
    }
}
