package com.lk.lite68;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Weather hiding. While lite mode's weather option is on, the client level's rain and thunder strengths
 * are held at zero (and the sky flash cleared) every tick and every frame, and weather sounds are muted.
 * The real strengths are remembered while the weather is shown and put back when hiding stops.
 */
public final class LiteWeather {
    private LiteWeather() {}

    public static boolean off() { return Lite.on() && Lite.S.weatherOff; }

    static void init() {
        // LOWEST, so the zeroing comes after other handlers of the same event, at the end of the
        // tick's work.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (TickEvent.ClientTickEvent e) -> {
            if (e.phase == TickEvent.Phase.END) apply();
        });
        // Once more at the start of each frame.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (TickEvent.RenderTickEvent e) -> {
            if (e.phase == TickEvent.Phase.START) apply();
        });
        // HIGHEST, so a weather sound is dropped before lower-priority listeners handle it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, LiteWeather::sound);
    }

    /** The level the remembered strengths belong to. */
    private static ClientLevel seen;
    /** The real strengths remembered while the weather is shown; -1 = not known yet on this level. */
    private static float realRain = -1f, realThunder = -1f;
    /** True while the level's weather is being held at zero. */
    private static boolean hiding;

    private static void apply() {
        ClientLevel l = Minecraft.m_91087_().f_91073_;
        // With no level, the state is cleared so the next level starts from scratch.
        if (l == null) { seen = null; hiding = false; return; }
        // Compared by identity, so any new level object counts as a new level.
        if (l != seen) { // new level: forget the last one's strengths
            seen = l;
            realRain = realThunder = -1f;
            hiding = false;
        }
        try {
            // Not raining means the real strengths are zero, even while they are being held at
            // zero.
            boolean raining = l.m_6106_().m_6533_();
            float rain = l.m_46722_(1f), thunder = l.m_46661_(1f);
            // While hiding, a zero read is our own; only a nonzero one is taken as the real strength.
            if (!raining) { realRain = realThunder = 0f; }
            else { if (rain > 0f || !hiding) realRain = rain; if (thunder > 0f || !hiding) realThunder = thunder; }

            if (off()) {
                l.m_46734_(0f);
                l.m_46707_(0f);
                l.m_6580_(0);
                hiding = true;
            } else if (hiding) {
                // put the real strengths back
                if (realRain >= 0f) l.m_46734_(realRain);
                if (realThunder >= 0f) l.m_46707_(realThunder);
                hiding = false;
            }
        } catch (Throwable t) {
            Lite.LOG.warn("68 Lite: couldn't hide the weather", t);
            // After a failure the option is switched off, so off() turns false and the warning
            // isn't repeated every tick and frame.
            Lite.S.weatherOff = false;
        }
    }

    /** Mutes rain, thunder and lightning sounds (vanilla and Weather2, except its sirens and waterfalls). */
    private static void sound(PlaySoundEvent e) {
        if (!off()) return;
        SoundInstance s = e.getSound();
        if (s == null) return;
        ResourceLocation id = s.m_7904_();
        if (id == null) return;
        String ns = id.m_135827_();
        String p = id.m_135815_();
        // Vanilla: only sounds under weather. and entity.lightning_bolt. are muted. Weather2:
        // everything is muted except paths containing siren or waterfall. Other namespaces are
        // never muted.
        boolean mute = ns.equals("minecraft") ? p.startsWith("weather.") || p.startsWith("entity.lightning_bolt.")
                : ns.equals("weather2") && !p.contains("siren") && !p.contains("waterfall");
        // A null sound means nothing is played.
        if (mute) e.setSound(null);
    }
}
