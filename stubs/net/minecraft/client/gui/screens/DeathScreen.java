// Stand-in for Minecraft's DeathScreen: the death screen; draws nothing.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen(Component causeOfDeath, boolean hardcore) { super(Component.m_237115_("deathScreen.title")); }
}
