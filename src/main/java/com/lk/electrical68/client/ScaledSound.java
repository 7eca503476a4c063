/*
 * Wraps sounds from the "electrical68" namespace when they start playing, so that their volume is
 * multiplied by the client volume setting. Tickable sounds are left as they are. At a setting of
 * 0.999 or more the sound plays unchanged, and at 0.001 or less the event's sound is set to null.
 * Every query except volume is passed straight to the wrapped instance.
 */
package com.lk.electrical68.client;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps another sound and scales its volume by the Electrical '68 client volume setting.
 * Everything else is delegated to the wrapped sound.
 */
public class ScaledSound implements SoundInstance {
	private final SoundInstance inner;
	private final float scale;

	/**
	 * The scale is stored as given and is not clamped here.
	 */
	public ScaledSound(SoundInstance inner, float scale) {
		this.inner = inner;
		this.scale = scale;
	}

	public static void onPlay(PlaySoundEvent event) {
		SoundInstance s = event.getSound();
		// Skipping an existing ScaledSound stops a sound from being wrapped twice if the event
		// sees it again.
		if (s == null || s instanceof ScaledSound) return;
		if (!s.m_7904_().m_135827_().equals("electrical68")) return;
		// tickable sounds manage their own volume, so they are left alone
		if (s instanceof TickableSoundInstance) return;
		float v = E68ClientConfig.volume();
		if (v >= 0.999f) return;
		event.setSound(v <= 0.001f ? null : new ScaledSound(s, v));
	}

	@Override public ResourceLocation m_7904_() { return inner.m_7904_(); }
	@Nullable @Override public WeighedSoundEvents m_6775_(SoundManager manager) { return inner.m_6775_(manager); }
	@Override public Sound m_5891_() { return inner.m_5891_(); }
	@Override public SoundSource m_8070_() { return inner.m_8070_(); }
	@Override public boolean m_7775_() { return inner.m_7775_(); }
	@Override public boolean m_7796_() { return inner.m_7796_(); }
	@Override public int m_7766_() { return inner.m_7766_(); }
	/**
	 * Example: a setting of 0.5 and an inner volume of 0.8 give 0.4.
	 */
	@Override public float m_7769_() { return inner.m_7769_() * scale; }
	@Override public float m_7783_() { return inner.m_7783_(); }
	@Override public double m_7772_() { return inner.m_7772_(); }
	@Override public double m_7780_() { return inner.m_7780_(); }
	@Override public double m_7778_() { return inner.m_7778_(); }
	@Override public Attenuation m_7438_() { return inner.m_7438_(); }
	@Override public boolean m_7784_() { return inner.m_7784_(); }
	@Override public boolean m_7767_() { return inner.m_7767_(); }
}
