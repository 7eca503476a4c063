/*
 * Links the tablet to a terminal by sneak-using it on that block, storing the terminal's packed
 * position and dimension id in the stack's tag. A plain right-click anywhere in the same dimension
 * then opens that terminal's screen at a charge cost. useOn writes the link, linked reads it back
 * and resolves the block entity, and use combines linked with an ownership check and the drain
 * before opening. The tooltip shows the stored position.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.device.TerminalBlockEntity;
import com.lk.electrical68.grid.Ownership;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** 平板：潜行右键终端绑定(限同维度) → 右键远程打开终端界面,需扣电。 */
public class TabletItem extends ChargeableItem {

    public TabletItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        // Without sneaking this passes, so a normal right-click on a block reaches use and opens
        // the linked terminal instead of relinking.
        if (player == null || !player.m_6144_()) return InteractionResult.PASS;
        Level level = ctx.m_43725_();
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Anything that is not a terminal passes; only a player Ownership allows to manage the
        // terminal may link to it.
        TerminalBlockEntity term = TerminalBlockEntity.at((ServerLevel) level, ctx.m_8083_());
        if (term == null) return InteractionResult.PASS;
        if (!Ownership.canManage(player, term.getOwner())) {
            player.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        // Relinking overwrites both keys, so a tablet holds at most one link.
        CompoundTag tag = ctx.m_43722_().m_41784_();
        tag.m_128356_("Terminal", term.m_58899_().m_121878_());
        tag.m_128359_("Dim", level.m_46472_().m_135782_().toString());
        player.m_5661_(Component.m_237110_("msg.electrical68.tablet_linked",
                term.displayComponent()).m_130940_(ChatFormatting.AQUA), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        ServerPlayer sp = (ServerPlayer) player;
        TerminalBlockEntity term = linked((ServerLevel) level, stack);
        if (term == null) {
            sp.m_5661_(Component.m_237115_("msg.electrical68.tablet_unlinked")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!Ownership.canManage(sp, term.getOwner())) {
            sp.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Creative players skip the charge; otherwise the configured cost (5 by fallback) is taken
        // before opening, and a failed drain stops the screen from opening.
        if (!sp.m_150110_().f_35937_ && !Chargeables.drain(stack, E68Config.safe(E68Config.TABLET_DRAIN, 5))) {
            sp.m_5661_(Component.m_237115_("msg.electrical68.battery_empty")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        term.openScreen(sp, 3);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Nullable
    public static TerminalBlockEntity linked(ServerLevel level, ItemStack stack) {
        // Returns null when no link is stored, when the link belongs to another dimension, when
        // the chunk at the position is not loaded, or when TerminalBlockEntity.at finds no
        // terminal there any more.
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_("Terminal")) return null;
        if (!stack.m_41783_().m_128461_("Dim").equals(level.m_46472_().m_135782_().toString())) return null;
        BlockPos pos = BlockPos.m_122022_(stack.m_41783_().m_128454_("Terminal"));
        if (!level.m_46749_(pos)) return null;
        return TerminalBlockEntity.at(level, pos);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(batteryLine(stack));
        tip.add(Component.m_237115_("tooltip.electrical68.tablet").m_130940_(ChatFormatting.GRAY));
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Terminal")) {
            // Shows the decoded position in short form, whatever dimension the link belongs to.
            tip.add(Component.m_237113_("Linked: " + BlockPos.m_122022_(stack.m_41783_().m_128454_("Terminal")).m_123344_())
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }
    }
}
