/*
 * Converts a full-cube reinforced block into this mod's carved block, keeping the original state
 * and owner in the new block entity, and turns a carved block back into its original when its
 * owner sneak-uses the chisel on it. All the work happens on the server in useOn. Both branches
 * check ownership through isOwner, play a sound and take one durability point through damage. The
 * restore branch hands the saved owner back to the compat layer after placing the original block.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.compat.SecurityCraftCompat;
import com.lk.electrical68.device.CarvedReinforcedBlock;
import com.lk.electrical68.device.CarvedReinforcedBlockEntity;
import com.lk.electrical68.registry.ModRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** 加固錾：把整格加固方块雕成雕版方块(保留原方块与归属)；对雕版潜行右键→复原。仅主人(或创造模式OP)可用。 */
public class ReinforcedChiselItem extends Item {

    public ReinforcedChiselItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // The client reports success straight away; the server decides what actually happens.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(ctx.m_43723_() instanceof ServerPlayer sp)) return InteractionResult.PASS;
        ServerLevel sl = (ServerLevel) level;
        BlockPos pos = ctx.m_8083_();
        BlockState state = sl.m_8055_(pos);
        BlockEntity be = sl.m_7702_(pos);

        // A carved block always takes this branch, whether or not the player sneaks.
        if (be instanceof CarvedReinforcedBlockEntity carved) {
            if (!isOwner(sp, carved.getOwner())) {
                sp.m_5661_(Component.m_237115_("msg.electrical68.chisel_not_owner")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.SUCCESS;
            }
            // 复原需潜行右键，否则只给提示
            if (!sp.m_6144_()) {
                sp.m_5661_(Component.m_237115_("msg.electrical68.chisel_restore_hint")
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResult.SUCCESS;
            }
            // 原模型
            BlockState original = carved.getOriginal();
            UUID owner = carved.getOwner();
            String name = carved.getOwnerName();
            // Flag 3 updates neighbours and sends the change to clients; owner and name are read
            // beforehand because replacing the block discards the carved block entity.
            sl.m_7731_(pos, original, 3);
            // The owner goes to whatever block entity the restored state now has; a null owner
            // leaves it unset.
            if (owner != null) SecurityCraftCompat.setOwner(sl.m_7702_(pos), owner, name);
            sl.m_5594_(null, pos, SoundEvents.f_12447_, SoundSource.BLOCKS, 1f, 0.8f);
            damage(ctx, sp);
            return InteractionResult.SUCCESS;
        }

        // From here on the block is not carved yet.
        if (!SecurityCraftCompat.isReinforced(state)) {
            sp.m_5661_(Component.m_237115_("msg.electrical68.chisel_only_reinforced")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        // 只允许碰撞箱为整格的加固方块
        if (!state.m_60838_(sl, pos)) {
            sp.m_5661_(Component.m_237115_("msg.electrical68.chisel_full_only")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }

        UUID owner = SecurityCraftCompat.owner(be);
        if (!isOwner(sp, owner)) {
            sp.m_5661_(Component.m_237115_("msg.electrical68.chisel_not_owner")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        String name = SecurityCraftCompat.ownerName(be);
        BlockState carvedState = ModRegistry.CARVED_REINFORCED.get().m_49966_()
                .m_61124_(CarvedReinforcedBlock.AXIS, ctx.m_43719_().m_122434_());
        sl.m_7731_(pos, carvedState, 3);
        // An unknown owner can only get this far for a creative operator, and then the chiseller
        // becomes the owner; an empty stored name likewise falls back to the chiseller's profile
        // name.
        if (sl.m_7702_(pos) instanceof CarvedReinforcedBlockEntity nr) {
            nr.setup(state, owner != null ? owner : sp.m_20148_(),
                    name.isEmpty() ? sp.m_36316_().getName() : name);
        }
        sl.m_5594_(null, pos, SoundEvents.f_11998_, SoundSource.BLOCKS, 1f, 1.2f);
        damage(ctx, sp);
        sp.m_5661_(Component.m_237115_("msg.electrical68.chisel_done")
                .m_130940_(ChatFormatting.GREEN), true);
        return InteractionResult.SUCCESS;
    }

    private static boolean isOwner(ServerPlayer sp, @Nullable UUID owner) {
        // A creative player with permission level 2 or higher passes whoever the owner is; anyone
        // else needs a non-null owner equal to their UUID.
        if (sp.m_150110_().f_35937_ && sp.m_20310_(2)) return true; // OP创造免锁
        return owner != null && owner.equals(sp.m_20148_());
    }

    private static void damage(UseOnContext ctx, ServerPlayer sp) {
        // Takes one durability point from the chisel in the used hand and plays the break effect
        // for that hand when it runs out.
        ctx.m_43722_().m_41622_(1, sp,
                p -> p.m_21190_(ctx.m_43724_()));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("tooltip.electrical68.reinforced_chisel").m_130940_(ChatFormatting.GRAY));
    }
}
