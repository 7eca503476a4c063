// Stand-in for Minecraft's WeighedSoundEvents: the one sound of an event.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final Sound sound;

    public WeighedSoundEvents(ResourceLocation location) { this.sound = new Sound(location); }

    /** getSound */
    public Sound m_213718_(RandomSource random) { return sound; }
}
