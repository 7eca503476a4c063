// Stand-in for Forge's SoundSourceEvent: a sound got its audio channel.
package net.minecraftforge.client.event.sound;

import com.mojang.blaze3d.audio.Channel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

/**
 * Unlike Forge, the engine can't be read back here: no getEngine.
 */
public class SoundSourceEvent extends SoundEvent {
    private final SoundInstance sound;
    private final Channel channel;

    protected SoundSourceEvent(SoundEngine engine, SoundInstance sound, Channel channel) {
        super(engine);
        this.sound = sound;
        this.channel = channel;
    }

    public SoundInstance getSound() { return sound; }

    public Channel getChannel() { return channel; }
}
