// Stand-in for Minecraft's MultiPlayerGameMode: the player's reach; sends nothing.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    /** handleInventoryButtonClick */
    public void m_105208_(int containerId, int button) {}

    /** getPickRange */
    public float m_105286_() { return 4.5f; }
}
