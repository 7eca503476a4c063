// Stand-in for Minecraft's SoundManager: its engine; posts Forge's PlaySoundEvent, plays nothing, but keeps what it was to play.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    /** The host's part: every sound instance it was to play, as PlaySoundEvent left it. */
    public final List<SoundInstance> played = new ArrayList<>();

    /** play: PlaySoundEvent's listeners may replace the sound or remove it (null). */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(soundEngine, sound);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getSound() != null) played.add(event.getSound());
    }

    /** getSoundEvent */
    public WeighedSoundEvents m_120384_(ResourceLocation location) { return new WeighedSoundEvents(location); }
}
