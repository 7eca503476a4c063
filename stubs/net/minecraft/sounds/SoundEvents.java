// Stand-in for Minecraft's SoundEvents: the vanilla sounds the project plays. No sound plays here,
// so each stands under its field name.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11678_ = sound("f_11678_");
    public static final SoundEvent f_11685_ = sound("f_11685_");
    public static final SoundEvent f_12018_ = sound("f_12018_");
    public static final SoundEvent f_12630_ = sound("f_12630_");

    private static SoundEvent sound(String field) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", field));
    }
}
