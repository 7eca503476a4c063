/*
 * Pairs each sound cue with a vanilla sound event and a fixed base volume and pitch, and plays it
 * in the world under the block sound category. The two play overloads differ only in position, one
 * using a block position and one exact coordinates, and both scale the base pitch by pitchMul.
 */
package com.lk.locks68;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Sound cues. */
public enum LocksSounds {
    LOCK_CLOSE (SoundEvents.f_12011_, 0.6f, 1.7f),
    LOCK_OPEN  (SoundEvents.f_12012_, 0.6f, 1.9f),
    LOCK_RATTLE(SoundEvents.f_11744_, 1.0f, 1.4f),
    PIN_FAIL   (SoundEvents.f_12443_, 0.7f, 0.9f),
    PIN_MATCH  (SoundEvents.f_12524_, 0.8f, 1.9f),
    SHOCK      (SoundEvents.f_11937_, 1.0f, 1.8f),
    KEY_RING   (SoundEvents.f_11672_, 0.8f, 1.6f);

    public final SoundEvent event;
    public final float volume;
    public final float pitch;

    LocksSounds(SoundEvent event, float volume, float pitch) {
        this.event = event;
        this.volume = volume;
        this.pitch = pitch;
    }

    /**
     * Pitch is the base pitch times pitchMul; for example, PIN_MATCH at pitchMul 0.5 plays at 1.9
     * * 0.5 = 0.95. Volume is never scaled, and except is passed on unchanged and may be null.
     */
    public void play(Level level, @Nullable Player except, BlockPos pos, float pitchMul) {
        level.m_5594_(except, pos, event, SoundSource.BLOCKS, volume, this.pitch * pitchMul);
    }

    public void play(Level level, @Nullable Player except, double x, double y, double z, float pitchMul) {
        level.m_6263_(except, x, y, z, event, SoundSource.BLOCKS, volume, this.pitch * pitchMul);
    }
}
