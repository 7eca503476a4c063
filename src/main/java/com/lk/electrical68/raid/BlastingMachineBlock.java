/*
 * Sets off a blasting machine's wired charges when a player uses it. On the server it plays a
 * sound and warns if no links exist. Otherwise it hands the links to ChargeBlock.fire, clears them
 * and calls sync so clients drop the cords. It then reports how many went off. A held
 * DetonatorCordItem passes the click to the cord's own handling.
 */
package com.lk.electrical68.raid;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The plunger: pushing it sets off every charge wired to it with the detonator cord. */
public class BlastingMachineBlock extends BaseEntityBlock {

    public BlastingMachineBlock(Properties props) {
        super(props);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BlastingMachineBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With cord in hand the click ties the cord instead (DetonatorCordItem).
        if (player.m_21120_(hand).m_41720_() instanceof DetonatorCordItem) return InteractionResult.PASS;
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // A missing or different block entity still consumes the click, doing nothing else.
        if (!(level.m_7702_(pos) instanceof BlastingMachineBlockEntity be)) return InteractionResult.CONSUME;
        level.m_5594_(null, pos, SoundEvents.f_12444_, SoundSource.BLOCKS, 1.0f, 0.8f);
        if (be.links.isEmpty()) {
            player.m_5661_(Component.m_237113_("No charges are wired to it").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        // fire counts only positions that pass its checks and still hold a ChargeBlock. For
        // example, three links with one charge mined away give fired = 2.
        int fired = ChargeBlock.fire((ServerLevel) level, be.links);
        // Every cord burns with its charge, so the machine is bare afterwards.
        be.links.clear();
        be.sync();
        // Zero reads in red, one as "1 charge set off", and more, e.g. three, as "3 charges set
        // off" in gold.
        player.m_5661_(Component.m_237113_(fired == 0 ? "Nothing went off: the charges are gone"
                        : fired + " charge" + (fired == 1 ? "" : "s") + " set off")
                .m_130940_(fired == 0 ? ChatFormatting.RED : ChatFormatting.GOLD), true);
        return InteractionResult.CONSUME;
    }
}
