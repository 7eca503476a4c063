// Stand-in for Minecraft's SoundManager: its engine; plays nothing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    /** play */
    public void m_120367_(SoundInstance sound) {}

    /** getSoundEvent */
    public WeighedSoundEvents m_120384_(ResourceLocation location) { return new WeighedSoundEvents(location); }
}
