/*
 * Tells clients which foreign device nodes are powered, as packed positions in an on array and an
 * off array. update broadcasts a one-position delta to a whole dimension. sendFull builds a
 * snapshot for one player of the loaded grid nodes that are foreign devices and powered. On the
 * client the packet goes to ClientPacketHandler.poweredForeign.
 */
package com.lk.electrical68.network;

import com.lk.electrical68.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client: which foreign device nodes are powered.
    Full snapshot or single delta. */
public class PoweredSyncPacket {
    /**
     * True only for sendFull's snapshot, where on holds every powered node found and off is empty;
     * update always sends false.
     */
    public final boolean full;
    public final long[] on;
    public final long[] off;

    public PoweredSyncPacket(boolean full, long[] on, long[] off) {
        this.full = full; this.on = on; this.off = off;
    }

    public PoweredSyncPacket(FriendlyByteBuf buf) {
        this.full = buf.readBoolean();
        this.on = buf.m_178381_();
        this.off = buf.m_178381_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(full);
        buf.m_130091_(on);
        buf.m_130091_(off);
    }

    public void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.poweredForeign(this));
    }

    /** Broadcast one node's new power state to the dimension. */
    public static void update(net.minecraft.server.level.ServerLevel level,
                              net.minecraft.core.BlockPos pos, boolean powered) {
        // The position is packed into one long, and this one-element array goes into on when
        // powered or into off otherwise, with the other array empty.
        long[] one = {pos.m_121878_()};
        E68Network.sendToDimension(level, powered
                ? new PoweredSyncPacket(false, one, new long[0])
                : new PoweredSyncPacket(false, new long[0], one));
    }

    /** Full snapshot for one player. */
    public static void sendFull(net.minecraft.server.level.ServerPlayer sp) {
        net.minecraft.server.level.ServerLevel level = sp.m_284548_();
        com.lk.electrical68.grid.GridData data =
                com.lk.electrical68.grid.GridData.get(level);
        java.util.List<Long> on = new java.util.ArrayList<>();
        // Unloaded positions are skipped, as are nodes whose block state ForeignDevices.kind
        // returns null for.
        for (net.minecraft.core.BlockPos p : data.nodes())
            if (level.m_46749_(p)
                    && com.lk.electrical68.grid.ForeignDevices
                            .kind(level.m_8055_(p)) != null
                    && data.foreignPowered(p)) on.add(p.m_121878_());
        long[] arr = new long[on.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = on.get(i);
        E68Network.sendTo(sp, new PoweredSyncPacket(true, arr, new long[0]));
    }
}
