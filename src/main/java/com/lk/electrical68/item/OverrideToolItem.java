/*
 * Forces a device or a group of foreign machines on until a future game time. The clicked block is
 * resolved through GridPorts to its device; the player must be able to manage that device's owner
 * unless they are a creative player with permission level 2. Outside creative mode, the tool's
 * charge pays a configured drain. The override is then recorded in GridData for OVERRIDE_SECONDS.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.grid.ForeignDevices;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.GridPorts;
import com.lk.electrical68.grid.Ownership;
import com.lk.electrical68.network.PoweredSyncPacket;
import com.lk.electrical68.registry.ModRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Right-click a device to force it on for a configured time; drains the tool's charge outside creative. */
public class OverrideToolItem extends ChargeableItem {

    public OverrideToolItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // The client only reports success; the override is applied on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(ctx.m_43723_() instanceof ServerPlayer player)) return InteractionResult.PASS;
        ServerLevel sl = (ServerLevel) level;
        BlockPos pos = ctx.m_8083_();

        // resolve the clicked block to the device it belongs to
        GridPorts.Info port = GridPorts.describe(sl, pos);
        if (port == null) {
            player.m_5661_(Component.m_237115_("msg.electrical68.not_a_device")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.SUCCESS;
        }
        pos = port.pos();
        // The owner comes from the block entity for this mod's devices and from ForeignDevices for
        // anything else.
        UUID clickOwner = level.m_7702_(pos) instanceof DeviceBlockEntity clicked
                ? clicked.getOwner() : ForeignDevices.owner(sl, pos);
        // Only a player in creative mode who also has permission level 2 bypasses both owner
        // checks below.
        boolean overrideAdmin = player.m_150110_().f_35937_ && player.m_20310_(2);
        // Without the admin bypass, an unowned device cannot be overridden.
        if (!overrideAdmin && clickOwner == null) {
            player.m_5661_(Component.m_237115_("msg.electrical68.override_no_owner")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        if (!overrideAdmin && !Ownership.canManage(player, clickOwner)) {
            player.m_5661_(Component.m_237115_("msg.electrical68.override_not_yours")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = ctx.m_43722_();
        int drain = E68Config.safe(E68Config.OVERRIDE_DRAIN, 10);
        // Creative players are never drained. Outside creative mode, a failed drain (10 charge
        // unless configured otherwise) stops the override before anything is recorded.
        if (!player.m_150110_().f_35937_ && !Chargeables.drain(stack, drain)) {
            player.m_5661_(Component.m_237115_("msg.electrical68.battery_empty")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }

        int secs = E68Config.safe(E68Config.OVERRIDE_SECONDS, 30);
        GridData data = GridData.get(sl);
        // The end time is in ticks at 20 per second; the default 30 seconds gives the current game
        // time plus 600.
        long until = sl.m_46467_() + secs * 20L;
        if (port.foreign() != null) {
            // override every machine in the connected group
            for (BlockPos m : ForeignDevices.group(sl, pos)) {
                data.override(m, until);
                if (!data.isNode(m)) PoweredSyncPacket.update(sl, m, true);
            }
        } else {
            // A device of this mod overrides only its own resolved position.
            data.override(pos, until);
        }
        sl.m_5594_(null, pos, ModRegistry.SND_ZAP.get(), SoundSource.PLAYERS, 0.5F, 1.6F);
        player.m_5661_(Component.m_237110_("msg.electrical68.override_on", secs,
                Math.round(Chargeables.getCharge(stack))).m_130940_(ChatFormatting.AQUA), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(batteryLine(stack));
        tooltip.add(Component.m_237115_("tooltip.electrical68.override_tool").m_130940_(ChatFormatting.GRAY));
    }
}
