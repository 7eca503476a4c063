/*
 * Links devices to a network terminal through a selection stored on the stack. Clicking a terminal
 * the player can manage records its packed position and dimension in the tag. Clicking any other
 * grid block then resolves the stored terminal through selected and toggles that block's device
 * position in the terminal's links. Each step checks ownership of the terminal, not of the device.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.device.TerminalBlockEntity;
import com.lk.electrical68.grid.GridPorts;
import com.lk.electrical68.grid.Ownership;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Two-sided linker: right-click a Network Terminal to select it, then
 * right-click a device to link/unlink that device from the selected terminal.
 */
public class NetworkLinkerItem extends Item {

    public NetworkLinkerItem(Properties props) { super(props); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // The client only reports success; selection and linking happen on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(ctx.m_43723_() instanceof ServerPlayer player)) return InteractionResult.PASS;
        ServerLevel sl = (ServerLevel) level;
        BlockPos pos = ctx.m_8083_();
        ItemStack stack = ctx.m_43722_();

        // Clicking a terminal is always treated as selecting it, never as linking it, and it
        // replaces any earlier selection.
        TerminalBlockEntity clickedTerm = TerminalBlockEntity.at(sl, pos);
        if (clickedTerm != null) {
            if (!Ownership.canManage(player, clickedTerm.getOwner())) {
                player.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.SUCCESS;
            }
            CompoundTag tag = stack.m_41784_();
            // The packed position and dimension id are what selected reads back; both are needed
            // because a position alone does not say which dimension it is in.
            tag.m_128356_("Terminal", clickedTerm.m_58899_().m_121878_());
            tag.m_128359_("Dim", sl.m_46472_().m_135782_().toString());
            player.m_5661_(Component.m_237110_("msg.electrical68.linker_selected",
                    clickedTerm.displayComponent()).m_130940_(ChatFormatting.AQUA), true);
            return InteractionResult.SUCCESS;
        }

        // A block that GridPorts cannot describe is not part of the grid and cannot be linked.
        GridPorts.Info info = GridPorts.describe(sl, pos);
        if (info == null) {
            player.m_5661_(Component.m_237115_("msg.electrical68.not_a_device")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.SUCCESS;
        }
        // This resolves to null when nothing is selected, the terminal is in another dimension or
        // its chunk is unloaded, so all these cases report that no terminal is selected.
        TerminalBlockEntity term = selected(sl, stack);
        if (term == null) {
            player.m_5661_(Component.m_237115_("msg.electrical68.linker_no_terminal")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        if (!Ownership.canManage(player, term.getOwner())) {
            player.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        // canLink is consulted only for a new link, so a device that is already linked can always
        // be unlinked.
        if (!term.linked().contains(info.pos()) && !term.canLink(sl, info.pos())) {
            player.m_5661_(Component.m_237115_("msg.electrical68.link_refused")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        // The link is toggled on the device position resolved by GridPorts, not on the clicked
        // block, and the returned value is the new state that picks the message.
        boolean nowLinked = term.toggleLink(info.pos());
        player.m_5661_(Component.m_237110_(
                nowLinked ? "msg.electrical68.linked" : "msg.electrical68.unlinked",
                sl.m_8055_(pos).m_60734_().m_49954_(),
                term.displayComponent()).m_130940_(nowLinked ? ChatFormatting.GREEN : ChatFormatting.GRAY), true);
        return InteractionResult.SUCCESS;
    }

    /** The selected terminal, or null if none/unloaded/other dimension. */
    public static @Nullable TerminalBlockEntity selected(ServerLevel level, ItemStack stack) {
        // Checking that the tag exists first means this read never creates one.
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_("Terminal")) return null;
        if (!stack.m_41783_().m_128461_("Dim").equals(level.m_46472_().m_135782_().toString())) return null;
        BlockPos p = BlockPos.m_122022_(stack.m_41783_().m_128454_("Terminal"));
        // An unloaded chunk gives null instead of reading a block entity there.
        if (!level.m_46749_(p)) return null;
        return TerminalBlockEntity.at(level, p);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.electrical68.network_linker").m_130940_(ChatFormatting.GRAY));
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Terminal")) {
            BlockPos p = BlockPos.m_122022_(stack.m_41783_().m_128454_("Terminal"));
            // The tooltip shows only the coordinates, not the dimension.
            tooltip.add(Component.m_237113_("Terminal: " + p.m_123344_()).m_130940_(ChatFormatting.DARK_AQUA));
        }
    }
}
