/*
 * Inspects a clicked block on the server. The block is first resolved through GridPorts to the
 * device it belongs to. An electrical68 device opens its own screen; a foreign machine known to
 * the grid gets a chat report of its power status, cost, owner and first input and output values.
 * Any other block gets a "not a device" action-bar message.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.compat.SecurityCraftCompat;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.grid.ForeignDevices;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.GridPorts;
import com.lk.electrical68.grid.Ownership;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
 * Right-click to inspect a machine in the grid: own devices open their screen,
 * third-party machines report status, power in/out and owner in chat.
 */
public class MultimeterItem extends Item {

    public MultimeterItem(Properties props) { super(props); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // The client only reports success; the inspection runs on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(ctx.m_43723_() instanceof ServerPlayer player)) return InteractionResult.PASS;
        BlockPos pos = ctx.m_8083_();
        ServerLevel sl = (ServerLevel) level;
        // resolve the clicked block to the position of the device it belongs to
        GridPorts.Info port = GridPorts.describe(sl, pos);
        // When the block is not a grid port, pos stays the clicked block.
        if (port != null) pos = port.pos();

        // Devices of this mod open their own screen, which takes precedence over the
        // foreign-machine report.
        if (level.m_7702_(pos) instanceof DeviceBlockEntity device) {
            device.openScreen(player);
            return InteractionResult.SUCCESS;
        }
        if (port != null && port.foreign() != null) {
            GridData data = GridData.get(sl);
            ForeignDevices.Kind kind = port.foreign();
            boolean on = ForeignDevices.isPowered(sl, pos);
            UUID trusted = ForeignDevices.owner(sl, pos);
            // The SecurityCraft owner name is used first. Without one, the trusted UUID is
            // resolved to an online player's name, or else to the name stored in the trust data.
            String owner = SecurityCraftCompat.ownerName(sl.m_7702_(pos));
            if (owner.isEmpty() && trusted != null) {
                ServerPlayer op = player.f_8924_.m_6846_().m_11259_(trusted);
                owner = op != null ? op.m_36316_().getName()
                        : Ownership.TrustData.get(player.f_8924_).name(trusted);
            }

            player.m_213846_(Component.m_237113_("§6[Multimeter] §r")
                    .m_7220_(sl.m_8055_(pos).m_60734_().m_49954_()));
            // The § codes colour the chat text. The optional note appears when the machine kind
            // does not require power in its current block state.
            player.m_213846_(Component.m_237113_("  Status: "
                    + (on ? "§aPowered" : "§cNo power")
                    + "§r  Uses: " + ForeignDevices.costAt(sl, pos, kind) + " rW"
                    + (ForeignDevices.required(kind, sl.m_8055_(pos)) ? "" : " §7(power optional)")));
            player.m_213846_(Component.m_237113_("  Owner: " + (owner.isEmpty() ? "nobody" : owner)));
            // Only the first input and output values are shown, and an empty array shows 0.
            int[] in = data.foreignInputs(pos);
            int[] out = data.foreignOutputs(pos);
            player.m_213846_(Component.m_237113_("  §aIN §rPower In: " + (in.length > 0 ? in[0] : 0) + " rW"
                    + "   §6OUT §r" + kind.outName + ": " + (out.length > 0 ? out[0] : 0) + " rW"));
            return InteractionResult.SUCCESS;
        }

        player.m_5661_(Component.m_237115_("msg.electrical68.not_a_device").m_130940_(ChatFormatting.GRAY), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.electrical68.multimeter").m_130940_(ChatFormatting.GRAY));
    }
}
