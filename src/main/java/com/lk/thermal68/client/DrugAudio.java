/*
 * Applies the shared high level from DrugVisuals to OpenAL sources by lowering their pitch and,
 * where the sound device supports EFX, adding echo or stretched reverb. A play event records a
 * Track for the new source in TRACK. At the end of each client tick, update rescales every live
 * channel's pitch and, when the level has moved far enough, routes the source to an echo slot or
 * clears that routing. The EFX objects are created lazily, once, by setup(), and onLoad clears
 * them along with all other cached state. When SoundPhysics is found by reflection, its four
 * reverb effects are stretched instead of sending sources to the echo slot, and the originals are
 * restored at level zero.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.Thermal68;
import com.lk.thermal68.ThermalClientConfig;
import com.mojang.blaze3d.audio.Channel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.client.event.sound.PlaySoundSourceEvent;
import net.minecraftforge.client.event.sound.PlayStreamingSourceEvent;
import net.minecraftforge.client.event.sound.SoundEngineLoadEvent;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.EXTEfx;

/**
 * Opioid effect on sound, driven by {@link DrugVisuals#high()}:
 *
 *  1) Pitch: every playing source is pitched down as the high level rises.
 *  2) EFX (when the sound device supports it): sources get an echo send, and if
 *     SoundPhysics is loaded its reverb effects are stretched instead.
 *
 * The EFX part is best-effort: without EFX support only the pitch changes.
 *
 * Per-source state is cached, so the pitch is only rewritten when it would change
 * and the EFX part only runs when {@code h} moved by at least 0.02.
 */
public final class DrugAudio {

    private DrugAudio() {}

    /**
     * Handles of the EFX objects generated by setup(); 0 means not created yet.
     */
    private static int filter, echoEffect, echoSlot;
    /**
     * tried marks that setup() has already run; efx caches its result and is cleared by any
     * failure inside update.
     */
    private static boolean tried, efx;

    /**
     * Resets every cached AL handle, source record and the SoundPhysics state, so the next
     * setup(), Spr.init() and start() rebuild them against the newly loaded engine.
     */
    public static void onLoad(SoundEngineLoadEvent e) {
        tried = false; efx = false; echoSlot = 0; echoEffect = 0; filter = 0; TRACK.clear(); Spr.reset();
        HearingAudio.reset();
    }

    /** Current high level from DrugVisuals, or 0 when drug audio is off in the client config. */
    private static float level() {
        return ThermalClientConfig.get(ThermalClientConfig.DRUG_AUDIO, true) ? DrugVisuals.high() : 0f;
    }

    /** High-frequency gain multiplier for the current high level, never below 0.03. */
    public static float hfFactor() {
        float h = level();
        // Below 0.02 the player counts as sober and the factor is exactly 1. For example, h=0.5
        // gives 1-0.45=0.55 and h=1 gives 0.1.
        return h < 0.02f ? 1f : Math.max(0.03f, 1f - 0.9f * h);
    }

    /** Direct-path gain multiplier for the current high level. */
    public static float gainFactor() {
        float h = level();
        // For example, h=0.5 gives 0.81 and h=1 gives 0.62 of the direct-path gain.
        return h < 0.02f ? 1f : 1f - 0.38f * h;
    }

    /**
     * pitchSet is the last pitch written (-1 for none) and factor is the multiplier used for it. h
     * is the level the EFX routing was last applied for; -1 forces the first routing. spr records
     * that SoundPhysics filter values were captured, which keeps this class off the source's
     * auxiliary send.
     */
    private static final class Track {
        float baseGain = 1f, baseHf = 1f;
        float pitchSet = -1f, factor = 1f;
        float h = -1f;
        boolean spr;
    }
    /**
     * Keyed by OpenAL source id; tick() drops entries whose source no longer appears among the
     * channels.
     */
    private static final Map<Integer, Track> TRACK = new ConcurrentHashMap<>();

    /** Pitch multiplier for high level {@code h}, never below 0.6. */
    private static float pitchFactor(float h) {
        // For example, h=0.5 gives 0.84 and h=1 gives 0.68, so the 0.6 floor only applies for h
        // above 1.25.
        return Math.max(0.6f, 1f - 0.32f * h);
    }

    public static void onSound(PlaySoundSourceEvent e) { start(e.getSound(), e.getChannel()); }
    public static void onStream(PlayStreamingSourceEvent e) { start(e.getSound(), e.getChannel()); }

    /**
     * A fresh Track replaces any entry left under a reused source id, so an old pitchSet cannot be
     * mistaken for this sound's pitch.
     */
    private static void start(SoundInstance sound, Channel ch) {
        float h = level();
        if (ch == null) return;
        // source() returns -1 when reflection fails, so any non-positive id is skipped.
        int src = source(ch);
        if (src <= 0) return;
        Track t = new Track();
        float[] spr = Spr.directValues();
        if (spr != null) { t.baseGain = spr[0]; t.baseHf = spr[1]; t.spr = true; }
        TRACK.put(src, t);
        // Below 0.02 nothing is changed here; tick() handles the source later.
        if (h >= 0.02f) update(src, t, h);
    }

    /** Pitch (always) + EFX routing (only when the level moved). While the source still reads back
     *  the pitch we last wrote, the base pitch is recovered from it instead of being read anew. */
    private static void update(int src, Track t, float h) {
        // Any throwable sets efx false. Because tried stays set, setup() then keeps returning
        // false until onLoad.
        try {
            float cur = AL10.alGetSourcef(src, AL10.AL_PITCH);
            // If the source still reads the pitch last written, the base is recovered from it:
            // pitchSet 0.84 with factor 0.84 gives base 1.0. Without this, each tick would
            // compound the factor (1.0, 0.84, 0.71, ...). Any other value means the pitch was
            // changed elsewhere, and it becomes the new base.
            float base = (t.pitchSet > 0f && Math.abs(cur - t.pitchSet) < 0.0001f) ? t.pitchSet / t.factor : cur;
            float f = pitchFactor(h);
            float want = base * f;
            if (Math.abs(want - cur) > 0.0001f) AL10.alSourcef(src, AL10.AL_PITCH, want);
            // Recorded even when no write happened, so the next tick can still recover the base.
            t.pitchSet = want; t.factor = f;

            // Routing only changes after the level moves at least 0.02 from t.h. For example, t.h
            // 0.50 and h 0.51 stops here.
            if (Math.abs(h - t.h) < 0.02f) return;
            // Without EFX only the pitch is applied, and t.h is left unchanged.
            if (!setup()) return;
            t.h = h;
            HearingAudio.refresh(src);
            // At level zero the auxiliary send is disconnected, unless SoundPhysics values were
            // captured for this source.
            if (h < 0.02f) {
                if (!t.spr) AL11.alSource3i(src, EXTEfx.AL_AUXILIARY_SEND_FILTER, 0, 0, 0);
            }
            else {
                if (!t.spr) {
                    // With SoundPhysics loaded the routing is left alone, and its reverbs are
                    // stretched by Spr.update instead.
                    if (!Spr.present()) AL11.alSource3i(src, EXTEfx.AL_AUXILIARY_SEND_FILTER, echoSlot, 0, 0);
                }
            }
            AL10.alGetError();                              // clear any pending error
        } catch (Throwable t2) { efx = false; }
    }

    public static void tick(TickEvent.ClientTickEvent e) {
        // Only the END phase does work, so each tick is handled once.
        if (e.phase != TickEvent.Phase.END) return;
        float h = level();
        // Fully idle: sober now, sober on the previous tick, and no sources tracked.
        if (h < 0.02f && lastH < 0.02f && TRACK.isEmpty()) return;
        // Levels under 0.02 snap to exactly 0, because the code below tests sobriety with ==.
        float hh = (h < 0.02f) ? 0f : h;
        // For example, lastH 0.50 gives a change at hh 0.52 but not at 0.51. The second clause
        // makes a return to exactly 0 count as a change.
        boolean levelChanged = Math.abs(hh - lastH) >= 0.02f || (hh == 0f && lastH != 0f);
        lastH = hh;

        ChannelAccess access = channels();
        if (access == null) return;
        // The work runs inside the callback that receives a stream of channels: first the echo is
        // retuned, then the SoundPhysics reverbs, then each source.
        access.m_120137_(stream -> {
            if (levelChanged && setup()) updateEcho(hh);
            Spr.update(hh);
            Set<Integer> seen = new HashSet<>();
            stream.forEach(ch -> {
                int src = source(ch);
                if (src <= 0) return;
                seen.add(src);
                // Sources that started before any play event was seen here get a default Track.
                Track t = TRACK.computeIfAbsent(src, x -> new Track());
                // A source that is already sober, has no routing to undo and has a resting factor
                // needs nothing.
                if (hh == 0f && t.h <= 0f && t.factor == 1f) return;
                update(src, t, hh);
                if (hh == 0f && t.h == 0f) t.factor = 1f;    // back to sober: pitch factor rests at 1
            });
            // Forgets the sources that were not in this tick's stream.
            TRACK.keySet().retainAll(seen);
        });
    }

    private static Field engineField, accessField;
    /**
     * Finds by type the SoundEngine field of the sound manager and the ChannelAccess field of the
     * engine, and caches both; for each, the last field of a matching type wins. Any failure gives
     * null.
     */
    private static ChannelAccess channels() {
        try {
            SoundManager sm = Minecraft.m_91087_().m_91106_();
            if (engineField == null) {
                for (Field f : SoundManager.class.getDeclaredFields()) if (f.getType() == SoundEngine.class) engineField = f;
                for (Field f : SoundEngine.class.getDeclaredFields()) if (f.getType() == ChannelAccess.class) accessField = f;
                if (engineField == null || accessField == null) return null;
                engineField.setAccessible(true); accessField.setAccessible(true);
            }
            return (ChannelAccess) accessField.get(engineField.get(sm));
        } catch (Throwable t) { return null; }
    }

    /**
     * Level seen on the previous tick, kept as either 0 or at least 0.02.
     */
    private static float lastH = 0f;

    private static boolean setup() {
        // Runs only once; later calls return the cached result.
        if (tried) return efx;
        tried = true;
        try {
            // Low-pass filter.
            filter = EXTEfx.alGenFilters();
            EXTEfx.alFilteri(filter, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
            // Echo effect in its own auxiliary slot.
            echoEffect = EXTEfx.alGenEffects();
            EXTEfx.alEffecti(echoEffect, EXTEfx.AL_EFFECT_TYPE, EXTEfx.AL_EFFECT_ECHO);
            echoSlot = EXTEfx.alGenAuxiliaryEffectSlots();
            // A single error check covers all three generate calls and the type settings.
            efx = (AL10.alGetError() == AL10.AL_NO_ERROR);
            // Gives the echo a mid-level tuning until the first level change retunes it.
            if (efx) updateEcho(0.5f);
            if (!efx) Thermal68.LOGGER.info(
                    "68 Thermal: no OpenAL effects on this sound device; being high will only slow sounds down");
        } catch (Throwable t) {
            efx = false;
            Thermal68.LOGGER.info(
                    "68 Thermal: no OpenAL effects on this sound device; being high will only slow sounds down ({})", t.toString());
        }
        return efx;
    }

    private static void updateEcho(float h) {
        try {
            // At h=0 the delay is 0.11, LR delay 0.08, feedback 0.06 and slot gain 0.10; at h=1
            // they are 0.19, 0.22, 0.18 and 0.32.
            EXTEfx.alEffectf(echoEffect, EXTEfx.AL_ECHO_DELAY, 0.11f + 0.08f * h);   // longer delay when higher
            EXTEfx.alEffectf(echoEffect, EXTEfx.AL_ECHO_LRDELAY, 0.08f + 0.14f * h); // decorrelated L/R channels
            EXTEfx.alEffectf(echoEffect, EXTEfx.AL_ECHO_DAMPING, 0.75f);             // strong damping: dark echoes
            EXTEfx.alEffectf(echoEffect, EXTEfx.AL_ECHO_FEEDBACK, 0.06f + 0.12f * h); // light feedback
            EXTEfx.alEffectf(echoEffect, EXTEfx.AL_ECHO_SPREAD, -0.7f);              // wide
            // Changed effect parameters only reach the slot when the effect is attached to it
            // again.
            EXTEfx.alAuxiliaryEffectSloti(echoSlot, EXTEfx.AL_EFFECTSLOT_EFFECT, echoEffect);
            EXTEfx.alAuxiliaryEffectSlotf(echoSlot, EXTEfx.AL_EFFECTSLOT_GAIN, 0.10f + 0.22f * h);
            AL10.alGetError();
        } catch (Throwable ignored) {}
    }

    /** Reflective access to SoundPhysics' direct filter and reverb effects, if that mod is loaded. */
    private static final class Spr {
        /**
         * tried makes the reflective lookup run once; present records whether it succeeded.
         */
        private static boolean tried, present;
        private static Field direct;
        private static int[] reverbs;
        private static int[] slots;
        private static float[][] original;            // reverb parameters as found before the first change

        /**
         * The reverbs and slots arrays are kept, but init() reruns and overwrites them.
         */
        static void reset() { tried = false; present = false; original = null; applied = 0f; }

        static boolean present() { init(); return present; }

        /**
         * Reads the direct filter field and four reverb and auxiliary slot ids from static fields
         * named by index. Any missing field leaves present false.
         */
        private static void init() {
            if (tried) return;
            tried = true;
            try {
                Class<?> c = Class.forName("com.sonicether.soundphysics.SoundPhysics");
                direct = c.getDeclaredField("directFilter0");   direct.setAccessible(true);
                reverbs = new int[4]; slots = new int[4];
                for (int i = 0; i < 4; i++) {
                    Field r = c.getDeclaredField("reverb" + i); r.setAccessible(true);
                    Field s = c.getDeclaredField("auxFXSlot" + i); s.setAccessible(true);
                    reverbs[i] = r.getInt(null); slots[i] = s.getInt(null);
                }
                present = true;
            } catch (Throwable t) { present = false; }
        }

        /** {gain, hf} of SoundPhysics' current direct filter, or null when unavailable or out of range. */
        static float[] directValues() {
            init();
            if (!present) return null;
            try {
                int id = direct.getInt(null);
                // A non-positive id means SoundPhysics has no filter yet.
                if (id <= 0) return null;
                float g = EXTEfx.alGetFilterf(id, EXTEfx.AL_LOWPASS_GAIN);
                float hf = EXTEfx.alGetFilterf(id, EXTEfx.AL_LOWPASS_GAINHF);
                AL10.alGetError();
                // Values outside 0..1 are treated as unreadable rather than copied into the Track.
                if (!(g >= 0f && g <= 1f && hf >= 0f && hf <= 1f)) return null;
                return new float[]{g, hf};
            } catch (Throwable t) { return null; }
        }

        /**
         * Level last written to the reverbs; 0 means the originals are in place.
         */
        private static float applied = 0f;

        /**
         * The order matters: update() uses these by position, 0 to 6.
         */
        private static final int[] PARAMS = {
                EXTEfx.AL_EAXREVERB_DECAY_TIME, EXTEfx.AL_EAXREVERB_ECHO_TIME,
                EXTEfx.AL_EAXREVERB_ECHO_DEPTH, EXTEfx.AL_EAXREVERB_MODULATION_TIME,
                EXTEfx.AL_EAXREVERB_MODULATION_DEPTH, EXTEfx.AL_EAXREVERB_LATE_REVERB_GAIN,
                EXTEfx.AL_EAXREVERB_REFLECTIONS_GAIN };

        /** Stretches SoundPhysics' reverbs as {@code h} rises; {@code h == 0} restores the originals. */
        static void update(float h) {
            init();
            // The threshold is 0.03, but reaching exactly 0 after a nonzero level always goes
            // through so the originals are restored.
            if (!present ||        // skip while h barely moved
                    (Math.abs(h - applied) < 0.03f && !(h == 0f && applied != 0f))) return;
            try {
                if (original == null) {
                    // Nothing was stretched yet, so there is nothing to restore.
                    if (h == 0f) { applied = 0f; return; }   // nothing changed yet
                    // The ids are read again at capture time instead of reusing the ones from
                    // init().
                    for (int i = 0; i < 4; i++) {
                        Field r = Class.forName("com.sonicether.soundphysics.SoundPhysics").getDeclaredField("reverb" + i);
                        r.setAccessible(true);
                        reverbs[i] = r.getInt(null);
                    }
                    original = new float[4][PARAMS.length];
                    for (int i = 0; i < 4; i++)
                        for (int p = 0; p < PARAMS.length; p++)
                            original[i][p] = EXTEfx.alGetEffectf(reverbs[i], PARAMS[p]);
                }
                for (int i = 0; i < 4; i++) {
                    float[] o = original[i];
                    if (h == 0f) {
                        for (int p = 0; p < PARAMS.length; p++)
                            EXTEfx.alEffectf(reverbs[i], PARAMS[p], o[p]);
                    } else {
                        // The decay is stretched from its original, floored at 0.1 and capped at
                        // 20: an original of 1.5 at h=1 gives 1.5*2.3=3.45.
                        EXTEfx.alEffectf(reverbs[i], PARAMS[0], Math.min(20f, Math.max(0.1f, o[0]) * (1f + 1.3f * h)));
                        // Echo time and modulation time ignore the originals: at h=1 they are 0.24
                        // and 2.0.
                        EXTEfx.alEffectf(reverbs[i], PARAMS[1], Math.min(0.25f, 0.12f + 0.12f * h));
                        EXTEfx.alEffectf(reverbs[i], PARAMS[2], Math.min(1f, o[2] + 0.45f * h));
                        EXTEfx.alEffectf(reverbs[i], PARAMS[3], Math.min(4f, 0.5f + 1.5f * h));
                        EXTEfx.alEffectf(reverbs[i], PARAMS[4], Math.min(1f, o[4] + 0.35f * h));
                        // At h=1 the late reverb gain falls to 70% of its original and the
                        // reflections gain to 75%.
                        EXTEfx.alEffectf(reverbs[i], PARAMS[5], Math.max(0f, o[5] * (1f - 0.30f * h)));
                        EXTEfx.alEffectf(reverbs[i], PARAMS[6], Math.max(0f, o[6] * (1f - 0.25f * h)));
                    }
                    // Reattaching is what pushes the changed parameters into the slot.
                    EXTEfx.alAuxiliaryEffectSloti(slots[i], EXTEfx.AL_EFFECTSLOT_EFFECT, reverbs[i]);
                }
                AL10.alGetError();
                if (h == 0f) original = null;                // re-read on the next dose
                // Recorded only after every write succeeded.
                applied = h;
            } catch (Throwable t) { present = false; }
        }
    }

    // ═══════ reflection internals ═══════
    private static Field sourceField;
    /**
     * Tries the field names first, then the first non-static int field. While none is found it
     * returns -1 and repeats the search on the next call.
     */
    private static int source(Channel ch) {
        try {
            if (sourceField == null) {
                for (String name : new String[]{"f_83642_", "source"}) {
                    try { sourceField = Channel.class.getDeclaredField(name); break; }
                    catch (NoSuchFieldException ignored) {}
                }
                if (sourceField == null) {
                    for (Field f : Channel.class.getDeclaredFields())
                        if (f.getType() == int.class && !Modifier.isStatic(f.getModifiers())) { sourceField = f; break; }
                }
                if (sourceField == null) return -1;
                sourceField.setAccessible(true);
            }
            return sourceField.getInt(ch);
        } catch (Throwable t) { return -1; }
    }
}
