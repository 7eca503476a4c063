/*
 * Tells the client to open one of five screen kinds at a block position, carrying its starting NBT
 * state, and on arrival hands itself to ClientPacketHandler.openScreen.
 */
package com.lk.electrical68.network;

import com.lk.electrical68.client.ClientPacketHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: request to open a screen of the given kind, carrying its
 * initial state.
 */
public class OpenScreenPacket {
    /**
     * Values for kind; they travel as plain integers, so client and server must agree on this
     * numbering.
     */
    public static final int DEVICE = 0, TERMINAL = 1, COMPUTER = 2, TABLET = 3, CUSTOMIZER = 4;

    public final int kind;
    public final BlockPos pos;
    public final CompoundTag data;

    public OpenScreenPacket(int kind, BlockPos pos, CompoundTag data) {
        this.kind = kind; this.pos = pos; this.data = data;
    }

    /**
     * Reads back kind, position and data in encode's order, turning a null tag into an empty one.
     */
    public OpenScreenPacket(FriendlyByteBuf buf) {
        this.kind = buf.m_130242_();
        this.pos = buf.m_130135_();
        CompoundTag t = buf.m_130260_();
        this.data = t == null ? new CompoundTag() : t;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(kind);
        buf.m_130064_(pos);
        buf.m_130079_(data);
    }

    public void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier runs only on the client dist, so a server never calls into the
        // client handler class.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.openScreen(this));
    }
}
