/*
 * Carries a client GUI action to the server as a block position, an action string and an NBT
 * argument tag, and handle routes it by prefix. "lc:" actions go straight to the Light Customizer
 * item with no position checks. All others need a loaded position; "term:" actions then go to the
 * terminal there, and the rest must pass a distance check before reaching the generator toggle or
 * the device block entity's own handler.
 */
package com.lk.electrical68.network;

import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.TerminalBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: general GUI action with NBT args. */
public class ActionPacket {
    public final BlockPos pos;
    public final String action;
    public final CompoundTag args;

    public ActionPacket(BlockPos pos, String action, CompoundTag args) {
        this.pos = pos; this.action = action; this.args = args;
    }

    /**
     * Reads the fields in the same order encode writes them, with the same string bound of 64. A
     * null tag becomes an empty one, so handlers never receive null args.
     */
    public ActionPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.action = buf.m_130136_(64);
        CompoundTag t = buf.m_130260_();
        this.args = t == null ? new CompoundTag() : t;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130072_(action, 64);
        buf.m_130079_(args);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer p = ctx.get().getSender();
        if (p == null) return;
        ServerLevel sl = p.m_284548_();
        // Light Customizer actions bypass the position checks
        if (action.startsWith("lc:")) {
            com.lk.electrical68.item.LightCustomizerItem.handleAction(p, action, args);
            return;
        }
        // the BlockPos is client-supplied: only act on positions in loaded chunks
        if (!sl.m_46749_(pos)) return;
        if (action.startsWith("term:")) {
            // Terminal actions skip the distance check below.
            TerminalBlockEntity te = TerminalBlockEntity.at(sl, pos);
            if (te != null) te.handleTerminalAction(p, action, args);
            return;
        }
        // Distance check from the player to the block's center (each coordinate plus 0.5); a
        // result above 100 drops the action silently.
        if (p.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 100) return;
        // generator toggle is intercepted before the block entity dispatch
        if (action.equals("gen:toggle")
                && sl.m_7702_(pos) instanceof com.lk.electrical68.device.SlotDeviceBlockEntity gen) {
            // Only players whom Ownership lets manage the generator's owner may toggle it. The
            // return that follows stops "gen:toggle" from also reaching handleAction, whether or
            // not the toggle happened.
            if (com.lk.electrical68.grid.Ownership.canManage(p, gen.getOwner()))
                gen.toggleGenerator();
            return;
        }
        BlockEntity be = sl.m_7702_(pos);
        if (be instanceof DeviceBlockEntity db) db.handleAction(p, action, args);
    }
}
