/*
 * Carries lock-picking pin presses from client to server and the outcome back. Check is validated
 * against the sender's currently open LockPickingMenu before checkPin runs. Result is decoded on
 * the client and handed to LocksClient.pinResult.
 */
package com.lk.locks68.net;

import com.lk.locks68.client.LocksClient;
import com.lk.locks68.menu.LockPickingMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class PinPackets {
    private PinPackets() {}

    /**
     * C->S: игрок нажал пин в открытом меню взлома. Пин вне диапазона замка
     * или при недоступном меню просто игнорируется.
     */
    public record Check(int pin) {
        /**
         * The pin goes out as one byte and readByte returns it signed, so only values from -128 to
         * 127 round-trip intact; the handler then rejects negatives.
         */
        public void encode(FriendlyByteBuf b) { b.writeByte(pin); }

        public static Check decode(FriendlyByteBuf b) {
            return new Check(b.readByte());
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // Four conditions must all hold: there is a sender, the open menu is a
            // LockPickingMenu, 0 <= pin < lockable length, and the menu's m_6875_ check passes.
            // Otherwise the press is ignored but still marked handled.
            if (sender != null && sender.f_36096_ instanceof LockPickingMenu m
                    && pin >= 0 && pin < m.lockable.length() && m.m_6875_(sender)) {
                m.checkPin(pin);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    /** S->C: результат проверки пина + состояние отмычки. */
    public record Result(boolean correct, boolean reset, int wear, int uses) {
        public void encode(FriendlyByteBuf b) {
            b.writeBoolean(correct);
            b.writeBoolean(reset);
            // wear and uses follow the two booleans in the order decode reads them.
            b.m_130130_(wear);
            b.m_130130_(uses);
        }

        public static Result decode(FriendlyByteBuf b) {
            return new Result(b.readBoolean(), b.readBoolean(),
                    b.m_130242_(), b.m_130242_());
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // DistExecutor runs the LocksClient call only on the client distribution. Only correct
            // and reset are passed on.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> LocksClient.pinResult(correct, reset));
            ctx.get().setPacketHandled(true);
        }
    }
}
