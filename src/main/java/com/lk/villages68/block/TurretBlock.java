/*
 * Defines the auto-turret block, whose per-turret data lives in TurretBlockEntity. The block
 * creates that entity, hands the game the matching client or server tick function, and records the
 * placing player as owner. A click either reports a settlement turret's power or lets a player
 * charge a standalone turret with certain items. When the server replaces the block with a
 * different one, it drops either three of a plain item or the turret item, depending on whether
 * the turret was tied to a settlement.
 */
package com.lk.villages68.block;

import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;
import com.lk.villages68.VRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The village auto-turret. A standalone turret is charged by hand; one tied
 * to a settlement draws its power from the settlement's generator.
 *
 * Charge lives in the block entity ([TurretBlockEntity] holds the live truth);
 * this class keeps only the stateless bits: shape, rendering, ticking and the interact.
 */
public class TurretBlock extends BaseEntityBlock {

    /** A box standing on the floor of the block. */
    private static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 14, 14);

    public TurretBlock(BlockBehaviour.Properties p) { super(p); }

    /**
     * Draws through the normal block model, which entity-backed blocks must request explicitly.
     */
    @Override public RenderShape m_7514_(BlockState s) { return RenderShape.MODEL; }

    /**
     * The same box is used for every state and context.
     */
    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return SHAPE;
    }

    /**
     * Each placed turret gets its own entity, which the charge, owner and settlement link below
     * are read from.
     */
    @Override @Nullable public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TurretBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The helper returns a ticker only when the requested type is the registered turret entity
        // type. The side is chosen here, so client instances run clientTick and server instances
        // run serverTick.
        return m_152132_(type, VRegistry.TURRET_BE.get(), level.f_46443_
                ? (l, p, s, be) -> TurretBlockEntity.clientTick(l, p, s, be)
                : (l, p, s, be) -> TurretBlockEntity.serverTick(l, p, s, be));
    }

    /**
     * Ownership is set only on the server, only when a player placed the block, and only if the
     * entity already exists at the position.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        // the placing player becomes the turret's owner
        if (!level.f_46443_ && placer instanceof Player player
                && level.m_7702_(pos) instanceof TurretBlockEntity t)
            t.setOwner(player.m_20148_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // PASS lets the game handle the click normally when no turret entity is present.
        if (!(level.m_7702_(pos) instanceof TurretBlockEntity t)) return InteractionResult.PASS;
        // A positive settlement id marks a turret tied to a settlement; such turrets ignore held
        // items.
        if (t.settlementId() > 0) {
            // A settlement turret only reports its power state
            Settlements store = Settlements.get(level.m_7654_());
            // If the id no longer resolves to a settlement, nothing is printed, but the click
            // still counts as handled.
            Settlement s = store.byId(t.settlementId());
            if (s != null) player.m_5661_(Component.m_237113_(s.name + "'s turret: "
                    + (t.powered() ? "powered (generator at " + Math.round(s.fuel) + "%)" : "no power"))
                    .m_130940_(t.powered() ? ChatFormatting.GREEN : ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        ItemStack held = player.m_21120_(hand);
        // Charge per item is 20, 180 or 10 depending on which item is held, and 0 for anything
        // else.
        int add = held.m_150930_(Items.f_42451_) ? 20 : held.m_150930_(Items.f_42153_) ? 180
                : held.m_150930_(Items.f_42413_) || held.m_150930_(Items.f_42414_) ? 10 : 0;
        // The 400 mark is checked before adding, so it decides only whether charging happens; the
        // total after addCharge depends on that method.
        if (add > 0 && t.charge() < 400) {
            t.addCharge(add);
            // Exactly one item is used per click, whatever it is worth; creative players keep it.
            if (!player.m_7500_()) held.m_41774_(1);
        }
        // The remaining charge is shown after every click on a standalone turret, whether it was
        // charged or not.
        player.m_5661_(Component.m_237113_("Turret: " + t.charge()
                + " shots left (redstone +20, coal +10)").m_130940_(ChatFormatting.YELLOW), true);
        return InteractionResult.SUCCESS;
    }

    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs only when the server replaces the block with a different block; state-only changes
        // to the same block skip the drop.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_
                && level.m_7702_(pos) instanceof TurretBlockEntity t) {
            // A settlement turret drops materials, not the turret item
            ItemStack drop = t.settlementId() > 0
                    ? new ItemStack(Items.f_42416_, 3)
                    : new ItemStack(VRegistry.TURRET_ITEM.get());
            // The drop is made here, before super runs, while the block entity is still readable
            // for its settlement id.
            Block.m_49840_(level, pos, drop);
        }
        super.m_6810_(state, level, pos, newState, moved);
    }
}
