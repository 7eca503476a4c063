// Stand-in for Forge's NetworkHooks: opens menus on both sides; entity spawn packets are not rebuilt.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class NetworkHooks {
    private static int containerCounter;

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return null; }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) { openScreen(player, containerSupplier, buf -> {}); }

    /** The server's menu becomes the player's; the client's is built through the menu type's factory from the buffer the writer filled, and joins the player's connection (and, on a client run, the local player). */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        containerCounter = containerCounter % 100 + 1;
        int windowId = containerCounter;
        AbstractContainerMenu menu = containerSupplier.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        LocalPlayer local = FMLEnvironment.dist == Dist.CLIENT && player.f_8924_.m_6846_().m_11314_().indexOf(player) == 0 ? Minecraft.m_91087_().f_91074_ : null;
        if (menu.m_6772_() == null) return;
        Object clientMenu = menu.m_6772_().create(windowId, local != null ? local.m_150109_() : player.m_150109_(), extraData);
        player.f_8906_.sent.add(clientMenu);
        if (local == null) return;
        local.f_36096_ = (AbstractContainerMenu) clientMenu;
        Minecraft.m_91087_().m_91152_(MenuScreens.create(menu.m_6772_(), local.f_36096_, local.m_150109_(), containerSupplier.m_5446_()));
    }
}
