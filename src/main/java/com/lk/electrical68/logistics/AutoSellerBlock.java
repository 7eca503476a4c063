/*
 * Ties the auto seller block to its AutoSellerBlockEntity. The server alone gets a ticker, which
 * forwards to AutoSellerBlockEntity.serverTick. Placement records the placing player as owner,
 * right-click opens the entity's own menu on the server, and replacing the block with a different
 * block drops the held items before normal removal.
 */
package com.lk.electrical68.logistics;

import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The auto seller: sells what it holds for the player who placed it; right-click opens its slots. */
public class AutoSellerBlock extends BaseEntityBlock {

    public AutoSellerBlock(Properties props) {
        super(props);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AutoSellerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker. The helper yields one only for the AUTO_SELLER_BE type, so the
        // cast to ServerLevel holds because ticking happens only server-side.
        return level.f_46443_ ? null : m_152132_(type, ModRegistry.AUTO_SELLER_BE.get(),
                (l, p, s, be) -> AutoSellerBlockEntity.serverTick((ServerLevel) l, be));
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only a Player placer becomes owner. Without one the seller stays ownerless, and
        // serverTick and receive then do nothing.
        if (placer instanceof Player p && level.m_7702_(pos) instanceof AutoSellerBlockEntity be) be.setOwner(p.m_20148_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // The block entity is its own menu provider. The client just reports success, while the
        // server opens the menu.
        if (level.m_7702_(pos) instanceof AutoSellerBlockEntity be) player.m_5893_(be);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Items drop and neighbours are notified only when the block changes to a different block,
        // not on a state change of itself. Super runs either way.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof AutoSellerBlockEntity be) {
            Containers.m_19002_(level, pos, be);
            level.m_46717_(pos, this);
        }
        super.m_6810_(state, level, pos, newState, moved);
    }
}
