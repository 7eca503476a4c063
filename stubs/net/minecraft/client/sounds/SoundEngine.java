// Stand-in for Minecraft's SoundEngine: its channels; plays nothing.
package net.minecraft.client.sounds;

public class SoundEngine {
    private final ChannelAccess channelAccess = new ChannelAccess();
}
