/*
 * Adds a timed respawn to the death screen through Forge listeners that share static state.
 * shownAt marks the first DeathScreen init, phase tracks idle (0), charging (1) and settling (2),
 * and respawn holds the screen's respawn or spectate button. Clicks and Enter, Space or keypad
 * Enter on the button call begin, which starts charging only after LOCK_MS and plays a rumble. The
 * client tick then calls m_7583_ on the player after CHARGE_MS and waits for the player to be back
 * before starting the fade-in. black() and strength() turn elapsed time into the overlay alpha and
 * shake size read by the render and camera listeners.
 */
package com.lk.nights68.client;

import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/** Death handling: a three-second respawn lock after a death, a click "charge"
 *  that shakes the camera and fades to black, then a fade back to the world. */
public final class RespawnSequence {
    /**
     * Time from the first DeathScreen init before begin accepts a press; it also drives the
     * countdown text.
     */
    private static final long LOCK_MS = 3000L;
    private static final long CHARGE_MS = 2000L;
    private static final long SETTLE_MS = 1400L;
    private static final long FADE_IN_MS = 1200L;

    //玩家死亡后的界面倒计时
    private static long shownAt = -1L;
    /**
     * Start of the current phase. It is reset when the fade-in starts, so the settle timing counts
     * from the reveal.
     */
    private static long phaseAt;
    /**
     * Start of the fade back from black, or -1 when none is running; black() still reads it after
     * phase returns to 0.
     */
    private static long fadeInAt = -1L;
    private static int phase; // 0 idle, 1 charging, 2 respawned-settling
    /**
     * Button found in the latest DeathScreen init, or null when none matched; it is looked up
     * again on every init.
     */
    private static Button respawn;

    private RespawnSequence() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(RespawnSequence::init);
        MinecraftForge.EVENT_BUS.addListener(RespawnSequence::renderPre);
        MinecraftForge.EVENT_BUS.addListener(RespawnSequence::renderPost);
        // At LOWEST priority these run after other listeners, so the black fill is drawn over
        // whatever they add.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, RespawnSequence::fadeScreen);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, RespawnSequence::fadeHud);
        MinecraftForge.EVENT_BUS.addListener(RespawnSequence::click);
        MinecraftForge.EVENT_BUS.addListener((ScreenEvent.KeyPressed.Pre e) -> {
            if (!(e.getScreen() instanceof DeathScreen)) return;
            if (phase == 1) { e.setCanceled(true); return; }    // swallow every key while charging
            int k = e.getKeyCode();
            // Keys start the charge only while respawn's m_93696_ returns true. The event is
            // cancelled so the screen does not also handle the key.
            if (respawn != null && respawn.m_93696_()
                    && (k == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
                    || k == org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE
                    || k == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER)) {
                e.setCanceled(true);
                begin();
            }
        });
        MinecraftForge.EVENT_BUS.addListener(RespawnSequence::tick);
        MinecraftForge.EVENT_BUS.addListener(RespawnSequence::angles);
        MinecraftForge.EVENT_BUS.addListener(RespawnSequence::fov);
    }

    private static boolean isRespawn(AbstractWidget w) {
        // Matches by translation key rather than position, so either the respawn or the spectate
        // label is found.
        return w instanceof Button && w.m_6035_().m_214077_() instanceof TranslatableContents t
                && (t.m_237508_().equals("deathScreen.respawn") || t.m_237508_().equals("deathScreen.spectate"));
    }

    private static void init(ScreenEvent.Init.Post e) {
        if (!(e.getScreen() instanceof DeathScreen)) return;
        // Only the first init sets shownAt, so re-initialising the screen does not restart the
        // three seconds.
        if (shownAt < 0L) shownAt = System.currentTimeMillis();
        respawn = null;
        for (final GuiEventListener l : e.getListenersList())
            if (l instanceof AbstractWidget w && isRespawn(w)) respawn = (Button) w;
    }

    private static long sinceShown() {
        // Returns 0 before any DeathScreen has been seen, which keeps the lock in force.
        return shownAt < 0L ? 0L : System.currentTimeMillis() - shownAt;
    }

    private static void renderPre(ScreenEvent.Render.Pre e) {
        if (!(e.getScreen() instanceof DeathScreen)) return;
        if (respawn != null) {
            // Keep the button up and grey, but inert, while it counts down.
            respawn.f_93623_ = phase != 1 && sinceShown() >= LOCK_MS;
        }
    }

    private static void renderPost(ScreenEvent.Render.Post e) {
        if (!(e.getScreen() instanceof DeathScreen) || respawn == null) return;
        // The count rounds up, so 2999 ms left shows 3 and 1 ms left shows 1; the text never reads
        // 0.
        long left = LOCK_MS - sinceShown();
        if (left <= 0L) return;        // the lock is over
        // Countdown above the button, in whole seconds.
        String s = "Respawn in " + (left / 1000L + 1) + "...";
        //显示“x秒后重生”
        e.getGuiGraphics().m_280653_(Minecraft.m_91087_().f_91062_,
                Component.m_237113_(s).m_130940_(ChatFormatting.GRAY),
                respawn.m_252754_() + respawn.m_5711_() / 2, respawn.m_252907_() - 12, 0xFFFFFF);
    }

    private static float black() {
        long now = System.currentTimeMillis();
        // While charging, black rises as progress^1.3: at 1000 ms it is about 0.41, and it reaches
        // 1 at 2000 ms.
        if (phase == 1) return (float) Math.pow(Mth.m_14036_((now - phaseAt) / (float) CHARGE_MS, 0f, 1f), 1.3);
        // Between the respawn call and the reveal the screen stays fully black; with no phase and
        // no fade running it is clear.
        if (fadeInAt < 0L) return phase == 2 ? 1f : 0f;
        // The fade-in drops linearly from 1 to 0 over FADE_IN_MS; 600 ms in gives 0.5.
        return 1f - Mth.m_14036_((now - fadeInAt) / (float) FADE_IN_MS, 0f, 1f);
    }

    private static void fadeScreen(ScreenEvent.Render.Post e) {
        if (!(e.getScreen() instanceof DeathScreen)) return;
        float b = black();
        // Values at or below 0.003 are skipped. b * 255 shifted into the top byte gives black with
        // that alpha, e.g. 0.5 becomes 0x7F000000.
        if (b > 0.003f)
            e.getGuiGraphics().m_280509_(0, 0, e.getScreen().f_96543_, e.getScreen().f_96544_, ((int) (b * 255) << 24));
    }

    private static void fadeHud(RenderGuiEvent.Post e) {
        float b = black();
        if (b <= 0.003f) return;
        GuiGraphics g = e.getGuiGraphics();
        g.m_280168_().m_85836_();
        // The z offset of 400 puts the fill in front of HUD elements drawn at lower depth.
        // m_85836_ and m_85849_ bracket the offset so it is undone afterwards.
        g.m_280168_().m_252880_(0, 0, 400);
        g.m_280509_(0, 0, e.getWindow().m_85445_(), e.getWindow().m_85446_(), ((int) (b * 255) << 24));
        g.m_280168_().m_85849_();
    }

    private static void click(ScreenEvent.MouseButtonPressed.Pre e) {
        if (!(e.getScreen() instanceof DeathScreen)) return;
        // During the charge every click is swallowed, so the button cannot act early.
        if (phase == 1) { e.setCanceled(true); return; }
        // The click is cancelled even when begin refuses because of the lock, so the button's own
        // action never runs.
        if (respawn != null && respawn.m_5953_(e.getMouseX(), e.getMouseY())) {
            e.setCanceled(true);
            begin();
        }
    }

    private static void begin() {
        // Keys and clicks both reach here, so this guards against double starts and presses during
        // the lock.
        if (sinceShown() < LOCK_MS || phase == 1) return;
        Minecraft mc = Minecraft.m_91087_();
        // A player in f_91074_ is needed for the m_7583_ call at the end of the charge.
        if (mc.f_91074_ == null) return;
        phase = 1;
        phaseAt = System.currentTimeMillis();
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                ModRegistry.SND_RESPAWN_RUMBLE.get(), 1.0f, 0.9f));
    }

    private static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        long now = System.currentTimeMillis();
        // With no player, all state resets, so the next session starts idle and unlocked.
        if (mc.f_91074_ == null) { phase = 0; shownAt = -1L; fadeInAt = -1L; return; }
        if (phase == 1 && now - phaseAt >= CHARGE_MS) {
            phase = 2;
            phaseAt = now;
            shownAt = -1L;  // a fresh three-seconds lock for the next death
            fadeInAt = -1L;
            // Phase 2 with fadeInAt at -1 keeps black() at 1 until the player is back.
            mc.f_91074_.m_7583_();
        } else if (phase == 2 && fadeInAt < 0L && mc.f_91074_.m_6084_()
                && !(mc.f_91080_ instanceof DeathScreen)) {
            // Wait for the actual respawn to finish before starting the reveal
            fadeInAt = now;
            // Resetting phaseAt here makes the settle shake and the field-of-view easing count
            // from the reveal.
            phaseAt = now;
        } else if (phase == 2 && fadeInAt >= 0L && now - phaseAt >= SETTLE_MS) {
            // SETTLE_MS (1400) exceeds FADE_IN_MS (1200), so the fade has finished by now, and the
            // check below clears fadeInAt on this same tick.
            phase = 0;
        }
        if (phase == 0 && fadeInAt >= 0L && now - fadeInAt >= FADE_IN_MS) fadeInAt = -1L;
        // Once the player's m_6084_ holds and no DeathScreen is shown, shownAt is cleared so the
        // next death gets a fresh lock.
        if (phase == 0 && mc.f_91074_.m_6084_() && !(mc.f_91080_ instanceof DeathScreen)) shownAt = -1L;
        // A DeathScreen still open after the player's m_6084_ holds in phase 2 is closed with
        // m_91152_(null), so the reveal can start on a later tick.
        if (phase == 2 && mc.f_91074_.m_6084_() && mc.f_91080_ instanceof DeathScreen) mc.m_91152_(null);
    }

    /**
     * Charge shake grows as progress^1.6 (about 0.33 at 1000 ms). Settle shake starts at 0.6 and
     * falls with (1 - progress)^2, giving 0.15 at 700 ms.
     */
    private static float strength(float partial) {
        long t = System.currentTimeMillis() - phaseAt;
        if (phase == 1) {
            float k = Mth.m_14036_(t / (float) CHARGE_MS, 0f, 1f);
            return (float) Math.pow(k, 1.6);
        }
        if (phase == 2) {
            float k = 1f - Mth.m_14036_(t / (float) SETTLE_MS, 0f, 1f);
            return k * k * 0.6f;
        }
        return 0f;
    }

    private static void angles(ViewportEvent.ComputeCameraAngles e) {
        float k = strength((float) e.getPartialTick());
        if (k <= 0f) return;
        double t = System.currentTimeMillis() / 1000.0;
        // Sums of two sines at unrelated rates give an irregular wobble. At full strength yaw
        // reaches about ±5.1 (3.2 * 1.6), pitch ±3.9 and roll ±7.7.
        float yaw = (float) (Math.sin(t * 37) + 0.6 * Math.sin(t * 61 + 1.3)) * 3.2f * k;
        float pitch = (float) (Math.sin(t * 43 + 0.7) + 0.5 * Math.sin(t * 71)) * 2.6f * k;
        float roll = (float) (Math.sin(t * 29 + 2.1) + 0.4 * Math.sin(t * 53)) * 5.5f * k;
        e.setYaw(e.getYaw() + yaw);
        e.setPitch(e.getPitch() + pitch);
        e.setRoll(e.getRoll() + roll);
    }

    private static void fov(ViewportEvent.ComputeFov e) {
        // Narrows the field of view by up to 45%: linearly while charging (multiplier 0.775 at
        // 1000 ms), then easing back as (1 - progress)^2 over SETTLE_MS.
        if (phase == 0) return;
        long t = System.currentTimeMillis() - phaseAt;
        float narrow;
        if (phase == 1) narrow = 0.45f * Mth.m_14036_(t / (float) CHARGE_MS, 0f, 1f);
        else {
            float k = 1f - Mth.m_14036_(t / (float) SETTLE_MS, 0f, 1f);
            narrow = 0.45f * k * k;
        }
        e.setFOV(e.getFOV() * (1.0 - narrow));
    }
}
