package com.lk.thermal68.client;

import com.lk.thermal68.PainBridge;
import com.lk.thermal68.net.HeartPacket;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client for the heartbeat readout. Two modes:
 *
 * <ul>
 *   <li><b>Listening</b> ({@code bpm >= 0}): the server is sending a rate, so it is
 *       shown in the action bar and sounded as a heartbeat. Listening stops when
 *       the server sends a negative rate or no packet arrives for 40 ticks.</li>
 *   <li><b>Self</b>: not listening. A strong high makes you hear your own heart.</li>
 * </ul>
 */
public final class HeartClient {
    private HeartClient() {}

    /** Rate from the server. {@code -1} means we are listening to nobody. */
    private static float bpm = -1f;
    private static float shown = 70f;
    private static String name = "";
    /** Whether the heart we listen to is alive. */
    private static boolean alive = false;
    private static double phase = 0;
    private static long lastPacket = 0;
    private static double ownPhase = 0;

    public static boolean listening() { return bpm >= 0f; }

    /** A rate arrives from the server; a negative one stops listening. */
    public static void receive(HeartPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        // Only bpm is cleared. Name and alive stay until the next packet starts listening again.
        if (p.bpm < 0f) { bpm = -1f; return; }
        // Starting to listen: begin near a beat, already at the received rate.
        if (bpm < 0f) { phase = 0.9; shown = p.bpm; }
        bpm = p.bpm;
        name = p.name;
        alive = p.alive;
        // Without a world the time is 0, and the next tick stops listening.
        lastPacket = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();

        String text = (alive && bpm > 0.5f)
                ? String.format(Locale.ROOT, "\u2764 %d bpm (%s)", Math.round(bpm), name)
                : String.format(Locale.ROOT, "No heartbeat (%s)", name);
        // Gray for a flatline (≤ 0.5), red below 45 or above 130, gold otherwise.
        mc.f_91065_.m_93063_(Component.m_237113_(text)
                .m_130940_(bpm <= 0.5f ? ChatFormatting.GRAY
                        : ((bpm < 45f || bpm > 130f) ? ChatFormatting.RED : ChatFormatting.GOLD)), false);
    }

    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END || bpm < 0f) return;
        Minecraft mc = Minecraft.m_91087_();
        // 40 ticks without a packet means the server stopped sending, so listening ends.
        if (mc.f_91073_ == null || mc.f_91074_ == null
                || mc.f_91073_.m_46467_() - lastPacket > 40L) { bpm = -1f; return; }
        if (mc.m_91104_() || bpm <= 0.5f) return;   // paused or flatline: no beat
        // The shown rate closes 20% of the gap each tick, so jumps in rate are smoothed.
        shown += (bpm - shown) * 0.2f;
        // Beats per second divided by 20 ticks per second; one beat each time the phase passes 1.
        phase += (shown / 60.0) / 20.0;
        if (phase >= 1.0) {
            // Only the fraction is kept, so a long pause does not play a burst of beats.
            phase -= Math.floor(phase);
            float g = 0.9f;
            // 70 bpm plays at pitch 1.0 and 130 bpm at 1.3, clamped to 0.5..1.6.
            float pitch = Math.max(0.5f, Math.min(1.6f, 1f + (shown - 70f) / 100f * 0.5f));
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(beat(), pitch, g));
        }
    }

    // Own heart: heard while strongly high, louder the higher you are.

    private static float ownShown = 70f;

    public static void ownHeart(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        float h = DrugVisuals.high();
        // Only while not listening to someone else's heart.
        if (mc.f_91074_ == null || !mc.f_91074_.m_6084_() || mc.m_91104_()
                || h < 0.65f || bpm >= 0f) { ownPhase = 0; return; }
        float real = PainBridge.bpm(mc.f_91074_);
        // A negative (unknown) rate is played as 64 bpm.
        if (real < 0f) real = 64f;
        if (real <= 0.5f) return;                 // flatline: nothing beats
        ownShown += (real - ownShown) * 0.2f;
        ownPhase += (ownShown / 60.0) / 20.0;
        if (ownPhase >= 1.0) {
            ownPhase -= Math.floor(ownPhase);
            // Loudness is 0.25 at high 0.65 and 0.80 at 1.0. High 0.825 gives 0.525.
            float loud = 0.25f + 0.55f * Math.min(1f, (h - 0.65f) / 0.35f);
            float pitch = Math.max(0.5f, Math.min(1.6f, 1f + (ownShown - 70f) / 100f * 0.5f));
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(beat(), pitch, loud));
        }
    }

    private static SoundEvent beat() {
        SoundEvent s = ForgeRegistries.SOUND_EVENTS.getValue(
                new ResourceLocation("prototype_pain", "heartbeat"));
        // Falls back to the vanilla sound when prototype_pain's heartbeat is not registered.
        return s != null ? s : SoundEvents.f_12208_.m_203334_();
    }
}
