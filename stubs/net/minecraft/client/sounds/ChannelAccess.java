// Stand-in for Minecraft's ChannelAccess: the playing channels, of which there are none.
package net.minecraft.client.sounds;

import java.util.function.Consumer;
import java.util.stream.Stream;

import com.mojang.blaze3d.audio.Channel;

public class ChannelAccess {
    /** executeOnChannels */
    public void m_120137_(Consumer<Stream<Channel>> action) { action.accept(Stream.empty()); }

    public static class ChannelHandle {
        private final Channel channel = new Channel();

        /** execute */
        public void m_120154_(Consumer<Channel> action) { action.accept(channel); }
    }
}
