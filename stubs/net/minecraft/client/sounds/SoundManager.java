// Stand-in for Minecraft's SoundManager: its engine; plays nothing, but keeps what it was asked to play.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    /** The host's part: every sound instance it was asked to play. */
    public final List<SoundInstance> played = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) { played.add(sound); }

    /** getSoundEvent */
    public WeighedSoundEvents m_120384_(ResourceLocation location) { return new WeighedSoundEvents(location); }
}
