// Stand-in for Minecraft's MultiPlayerGameMode: the player's reach; using a block or an item and pressing a menu button as the client does, the server's part following.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MultiPlayerGameMode {
    /** handleInventoryButtonClick: the server's player presses the button of the menu open there, when it is this one. */
    public void m_105208_(int containerId, int button) {
        ServerPlayer sp = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_().get(0);
        if (sp.f_36096_.f_38840_ == containerId) sp.f_36096_.m_6366_(sp, button);
    }

    /** useItemOn: the client's half of using the held item on a block of its level. */
    public net.minecraft.world.InteractionResult m_233732_(net.minecraft.client.player.LocalPlayer player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return player.m_9236_().m_8055_(hit.m_82425_()).m_60664_(player.m_9236_(), player, hand, hit);
    }

    /** getPickRange */
    public float m_105286_() { return 4.5f; }

    /** useItem: the client's player uses what it holds in its own level, then the server's player (the one of this single-player game) does on the server. */
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        InteractionResult client = player.m_21120_(hand).m_41682_(player.m_9236_(), player, hand).m_19089_();
        ServerPlayer sp = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_().get(0);
        sp.f_8941_.useItem(sp, sp.m_9236_(), sp.m_21120_(hand), hand);
        return client;
    }
}
