/*
 * Applies server packets to client-side state. Wire and powered-position packets edit the
 * collections held in ClientAccess. The pending tag is replaced outright. Screen packets refresh a
 * matching open screen or replace the current one.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.grid.Wire;
import com.lk.electrical68.network.OpenScreenPacket;
import com.lk.electrical68.network.PendingSyncPacket;
import com.lk.electrical68.network.PoweredSyncPacket;
import com.lk.electrical68.network.WireDeltaPacket;
import com.lk.electrical68.screen.DeviceScreen;
import com.lk.electrical68.screen.GuideScreen;
import com.lk.electrical68.screen.LightCustomizerScreen;
import com.lk.electrical68.screen.TerminalScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** All client-only packet consequences. */
public final class ClientPacketHandler {
    private ClientPacketHandler() {}

    public static void wires(WireDeltaPacket p) {
        // A full packet clears the map first, so it replaces the map rather than merging. Removals
        // run before additions, so a wire in both lists ends up present. The sag cache is dropped
        // after every change.
        if (p.full) ClientAccess.WIRES.clear();
        for (long id : p.removed) ClientAccess.WIRES.remove(id);
        for (Wire w : p.added) ClientAccess.WIRES.put(w.id, w);
        WireRenderer.invalidateSag();
    }

    public static void openGuide() {
        Minecraft.m_91087_().m_91152_(
                new GuideScreen());
    }

    public static void poweredForeign(PoweredSyncPacket p) {
        if (p.full) ClientAccess.POWERED_FOREIGN.clear();
        // Additions run before removals, so a position listed in both ends up unpowered.
        for (long l : p.on) ClientAccess.POWERED_FOREIGN.add(BlockPos.m_122022_(l));
        for (long l : p.off) ClientAccess.POWERED_FOREIGN.remove(BlockPos.m_122022_(l));
    }

    public static void pending(PendingSyncPacket p) {
        ClientAccess.pending = p.tag;
    }

    public static void openScreen(OpenScreenPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        // Kind 4 reuses any open light customizer. Kind 0 reuses a device screen only at the same
        // position. Every other kind reuses a terminal screen only when both position and kind
        // match.
        if (p.kind == 4) {
            if (mc.f_91080_ instanceof LightCustomizerScreen lc)
                lc.update(p.data);
            else mc.m_91152_(new LightCustomizerScreen(p.data));
            return;
        }
        if (p.kind == 0) {
            if (mc.f_91080_ instanceof DeviceScreen cs
                    && cs.pos().equals(p.pos)) cs.update(p.data);
            else mc.m_91152_(new DeviceScreen(p.pos, p.data));
            return;
        }
        if (mc.f_91080_ instanceof TerminalScreen ts
                && ts.pos().equals(p.pos) && ts.kind() == p.kind) ts.update(p.data);
        else mc.m_91152_(new TerminalScreen(p.pos, p.kind, p.data));
    }
}
