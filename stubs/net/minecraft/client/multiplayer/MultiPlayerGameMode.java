// Stand-in for Minecraft's MultiPlayerGameMode: the player's reach, and its side of using a block; sends nothing.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    /** handleInventoryButtonClick */
    public void m_105208_(int containerId, int button) {}

    /** useItemOn: the client's half of using the held item on a block of its level. */
    public net.minecraft.world.InteractionResult m_233732_(net.minecraft.client.player.LocalPlayer player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return player.m_9236_().m_8055_(hit.m_82425_()).m_60664_(player.m_9236_(), player, hand, hit);
    }

    /** getPickRange */
    public float m_105286_() { return 4.5f; }
}
