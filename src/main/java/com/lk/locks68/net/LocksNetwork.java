/*
 * Creates the mod's single SimpleChannel and registers its six messages. Each message gets a fixed
 * numeric discriminator, a direction and encode, decode and handle method references. register has
 * to run before any of these packets pass through CHANNEL. Every handler is registered with
 * consumerMainThread, so it runs on the game's main thread.
 */
package com.lk.locks68.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class LocksNetwork {
    /**
     * Both accept predicates are VERSION::equals, so a peer that reports any other string is
     * refused the connection.
     */
    private static final String VERSION = "2";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("locks68", "main"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    private LocksNetwork() {}

    /**
     * Discriminators 0 to 5 identify the messages on the wire, and both sides must map each class
     * to the same number or packets will decode as the wrong type. Four messages go server to
     * client and two go client to server.
     */
    public static void register() {
        // S->C: привязанный объект
        CHANNEL.messageBuilder(LockablePackets.Add.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(LockablePackets.Add::encode).decoder(LockablePackets.Add::decode)
                .consumerMainThread(LockablePackets.Add::handle).add();
        // S->C: обновление locked
        CHANNEL.messageBuilder(LockablePackets.Update.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(LockablePackets.Update::encode).decoder(LockablePackets.Update::decode)
                .consumerMainThread(LockablePackets.Update::handle).add();
        // S->C: объект отвязан
        CHANNEL.messageBuilder(LockablePackets.Remove.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(LockablePackets.Remove::encode).decoder(LockablePackets.Remove::decode)
                .consumerMainThread(LockablePackets.Remove::handle).add();
        // C->S: попытка проверки пина
        CHANNEL.messageBuilder(PinPackets.Check.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PinPackets.Check::encode).decoder(PinPackets.Check::decode)
                .consumerMainThread(PinPackets.Check::handle).add();
        // S->C: результат проверки
        CHANNEL.messageBuilder(PinPackets.Result.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PinPackets.Result::encode).decoder(PinPackets.Result::decode)
                .consumerMainThread(PinPackets.Result::handle).add();
        // C->S: добудь мне всё, что рядом
        CHANNEL.messageBuilder(LockablePackets.Resync.class, 5, NetworkDirection.PLAY_TO_SERVER)
                .encoder(LockablePackets.Resync::encode).decoder(LockablePackets.Resync::decode)
                .consumerMainThread(LockablePackets.Resync::handle).add();
    }
}
