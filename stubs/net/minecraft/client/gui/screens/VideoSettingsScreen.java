// Stand-in for Minecraft's VideoSettingsScreen: the video settings screen; draws nothing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

public class VideoSettingsScreen extends Screen {
    public VideoSettingsScreen(Screen lastScreen, Options options) { super(Component.m_237115_("options.videoTitle")); }
}
