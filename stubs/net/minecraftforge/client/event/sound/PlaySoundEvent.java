// Stand-in for Forge's PlaySoundEvent: a sound is about to play on the client; its sound can change or be dropped.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

public class PlaySoundEvent extends SoundEvent {
    private final SoundInstance originalSound;
    private SoundInstance sound;

    public PlaySoundEvent(SoundEngine manager, SoundInstance sound) {
        super(manager);
        this.sound = this.originalSound = sound;
    }

    public SoundInstance getSound() { return sound; }

    public void setSound(SoundInstance newSound) { sound = newSound; }
}
