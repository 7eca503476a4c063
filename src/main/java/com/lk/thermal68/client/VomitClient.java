package com.lk.thermal68.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** Client side of a vomit: rewrites the local player's view for a moment. */
public final class VomitClient {

    /**
     * Duration in milliseconds, compared against System.currentTimeMillis().
     */
    static final long LENGTH = 2000;

    /**
     * Zero until the first start(); active() treats zero as never started.
     */
    private static long start;
    private static float yaw;
    private static float pitch;

    private VomitClient() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(VomitClient::camera);
        MinecraftForge.EVENT_BUS.addListener(VomitClient::input);
        MinecraftForge.EVENT_BUS.addListener(VomitClient::tick);
    }

    /** Starts the effect; the view it began with is kept if one is already running. */
    public static void start() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        // A restart while running only pushes the end back; the view saved at the first start
        // stays the base.
        if (!active()) {
            yaw = p.m_146908_();
            pitch = p.m_146909_();
        }
        start = System.currentTimeMillis();
    }

    public static boolean active() {
        // Active for elapsed times 0 up to, but not including, LENGTH.
        return start > 0 && System.currentTimeMillis() - start < LENGTH;
    }

    /** Pin the player's rotation while vomiting. */
    private static void tick(TickEvent.RenderTickEvent e) {
        // Runs once per frame, at the start, rewriting these fields to the saved values so the
        // player's own turning has no effect.
        if (e.phase != TickEvent.Phase.START || !active()) return;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        p.m_146922_(yaw);
        p.m_146926_(pitch);
        p.f_19859_ = yaw;
        p.f_19860_ = pitch;
        p.f_20885_ = yaw;
        p.f_20886_ = yaw;
    }

    /** No walking while you are busy being sick. */
    private static void input(MovementInputUpdateEvent e) {
        if (!active()) return;
        Input in = e.getInput();
        in.f_108567_ = 0;
        in.f_108566_ = 0;
        in.f_108571_ = false;
        in.f_108570_ = false;
        in.f_108569_ = false;
        in.f_108568_ = false;
        in.f_108572_ = false;
        in.f_108573_ = false;
    }

    private static void camera(ViewportEvent.ComputeCameraAngles e) {
        if (!active()) return;
        // Fraction of the effect elapsed, in 0..1: 500 ms in gives 0.25.
        float t = (System.currentTimeMillis() - start) / (float) LENGTH;

        // Nod down and back up: in for about a fifth of it, linger, out.
        float down = t < 0.2f ? ease(t / 0.2f)
                : t > 0.8f ? 1 - ease((t - 0.8f) / 0.2f)
                : 1;
        float target = 70;
        // Blends from the saved pitch toward 70 degrees: saved pitch 10 at down 0.5 gives 40.
        float base = pitch + (target - pitch) * down;

        // The heaving: a few shudders riding the nod, fading in and out with the heave.
        float heave = 0;
        if (t > 0.18f && t < 0.85f) {
            // Maps 0.18..0.85 onto 0..1, giving three full shudders of up to 7 degrees. The
            // sin(phase*pi) envelope makes them zero at both ends.
            float phase = (t - 0.18f) / 0.67f;
            heave = (float) Math.sin(phase * Math.PI * 2 * 3) * 7 * (float) Math.sin(phase * Math.PI);
        }
        // Caps the pitch at 89 degrees; a saved pitch near 90 plus the heave would otherwise go
        // past it.
        e.setPitch(Math.min(89, base + heave));

        // Keep the head facing where it faced.
        e.setYaw(yaw);

        // A slight sway on the roll, scaled with the nod.
        e.setRoll(e.getRoll() + (float) Math.sin(t * Math.PI * 9) * 1.2f * down);
    }

    /**
     * Smoothstep on input clamped to 0..1: 0 gives 0, 0.5 gives 0.5, 1 gives 1, with no slope at
     * either end.
     */
    private static float ease(float x) {
        x = Math.max(0, Math.min(1, x));
        return x * x * (3 - 2 * x);
    }
}
