// Stand-in for Forge's PlaySoundSourceEvent: a non-streamed sound starts on its channel.
package net.minecraftforge.client.event.sound;

import com.mojang.blaze3d.audio.Channel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

public class PlaySoundSourceEvent extends SoundSourceEvent {
    public PlaySoundSourceEvent(SoundEngine engine, SoundInstance sound, Channel channel) { super(engine, sound, channel); }
}
