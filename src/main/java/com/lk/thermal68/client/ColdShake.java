package com.lk.thermal68.client;

import com.lk.thermal68.ThermalClientConfig;
import com.lk.thermal68.medical.PainData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Cold shivers: the colder the body, the harder the player's camera trembles. It eases in (and
 * out) so a temperature change never snaps, and it isn't a flat tremble: slow irregular waves
 * swell and ebb over several seconds, with a faster tremor riding on top.
 */
public final class ColdShake {
    /**
     * amount is the target set each tick, and shown chases it every camera frame.
     */
    private static float amount;
    private static float shown;

    private ColdShake() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(ColdShake::tick);
        MinecraftForge.EVENT_BUS.addListener(ColdShake::angles);
    }

    /** How strongly this player should shiver, 0–1. */
    static float target(LocalPlayer p) {
        if (p == null || p.m_5833_() || p.m_7500_() || p.m_21224_()) return 0f;
        float t = PainData.get(p, "getTemperature", 36.6f);
        if (t >= 35.0f) return 0f;
        // Ramps from 0 at 35 °C to full strength at 33 °C, so 34 °C gives 0.5.
        float a = Mth.m_14036_((35.0f - t) / 2.0f, 0f, 1f);
        // Below 31 °C the shiver weakens again, down to a floor of 35% at 28 °C: 29.5 °C gives
        // 0.675.
        if (t < 31.0f) {
            a *= Mth.m_14036_(0.35f + (t - 28.0f) / 3.0f * 0.65f, 0.35f, 1f);
        }
        return a;
    }

    private static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Zeroing amount lets shown ease back to rest instead of freezing mid-shake.
        if (!ThermalClientConfig.get(ThermalClientConfig.COLD_SHAKE, false) || mc.f_91074_ == null) {
            amount = 0f;
            return;
        }
        amount = target(mc.f_91074_) * (float) ThermalClientConfig.get(ThermalClientConfig.COLD_SHAKE_STRENGTH, 1.0);
    }

    private static void angles(ViewportEvent.ComputeCameraAngles e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.m_91104_()) return;
        // Closes 2% of the gap each frame, so the easing speed follows the frame rate.
        shown += (amount - shown) * 0.02f;
        // Below this the camera is left untouched.
        if (shown < 0.005f) return;
        // Sample the wobble by continuous game time (ticks plus partial tick), so it moves smoothly
        // between ticks. Rates are in Hz, multiplied by 2π.
        double secs = (mc.f_91074_.f_19797_ + e.getPartialTick()) / 20.0;
        float swell = 0.55f
                + 0.45f * (float) Math.sin(secs * Math.PI * 2 * 0.23)
                        * (float) Math.sin(secs * Math.PI * 2 * 0.071 + 1.3);
        // swell stays within 0.1 to 1.0, so k lies between 64% and 100% of shown.
        float k = shown * (0.6f + 0.4f * Math.abs(swell));
        // The weights sum to 1, so each tremble stays within ±1 and the angles move at most 0.9,
        // 0.6 and 1.1 times k.
        float tremble = (float) (
                Math.sin(secs * Math.PI * 2 * 9.3) * 0.55
                        + Math.sin(secs * Math.PI * 2 * 13.7 + 0.8) * 0.30
                        + Math.sin(secs * Math.PI * 2 * 6.1 + 2.1) * 0.15);
        float tremble2 = (float) (
                Math.sin(secs * Math.PI * 2 * 10.9 + 1.7) * 0.6
                        + Math.sin(secs * Math.PI * 2 * 15.3 + 0.4) * 0.4);
        e.setPitch(e.getPitch() + k * 0.9f * tremble);
        e.setYaw(e.getYaw() + k * 0.6f * tremble2);
        e.setRoll(e.getRoll() + k * 1.1f * (tremble + tremble2) * 0.5f);
    }
}
