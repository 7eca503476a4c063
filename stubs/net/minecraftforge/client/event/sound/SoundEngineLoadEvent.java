// Stand-in for Forge's SoundEngineLoadEvent: the client's sound engine (re)loaded.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.sounds.SoundEngine;

public class SoundEngineLoadEvent extends SoundEvent {
    public SoundEngineLoadEvent(SoundEngine manager) { super(manager); }
}
