package com.lk.thermal68.client;

import com.lk.thermal68.PainBridge;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.ThermalClientConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.opengl.GL30;

/**
 * Client-side opioid visuals: a slow camera sway (yaw/pitch), roll and FOV breathing,
 * and a full-screen colour shader.
 *
 * {@link #high()} (own opioids or the client-local intoxication, combined by max)
 * is also the shared level for DrugAudio.
 */
public final class DrugVisuals {
    private DrugVisuals() {}

    private static ShaderInstance shader;      // null if the shader failed to load
    // Client-local intoxication level, combined with the opioid high by max.
    private static float intox = 0f;
    private static float high = 0f;           // 0..1
    // Withdrawal level 0..1: desaturates the screen.
    private static float withdraw = 0f;
    /**
     * Sway already added to the player's rotation; only the difference is applied each frame, so
     * the player's own turning is kept.
     */
    private static float appliedYaw = 0f, appliedPitch = 0f;
    private static float driftTime = 0f;
    private static long lastFrame = System.nanoTime();

    public static void registerShaders(RegisterShadersEvent e) {
        try {
            e.registerShader(new ShaderInstance(e.getResourceProvider(),
                    new ResourceLocation("thermal68", "drug_color"), DefaultVertexFormat.f_85817_),
                    s -> shader = s);
        } catch (IOException ex) {
            Thermal68.LOGGER.warn("68 Thermal: couldn't load the opioid screen shader ({})", ex.toString());
        }
    }

    /** High level from net opioids: 0 up to 5, full at 100, eased by a 0.65 power. */
    private static float highFrom(float net1) {
        // net 5 gives 0, net 52.5 gives 0.5^0.65 ≈ 0.64, net 100 and above give 1.
        float x = Mth.m_14036_((net1 - 5f) / 95f, 0f, 1f);
        return (float) Math.pow(x, 0.65);
    }

    /** Sets the client-local intoxication level, clamped to 0..1. */
    public static void setIntoxication(float level) { intox = Mth.m_14036_(level, 0f, 1f); }

    /** Current high level 0..1 — for DrugAudio (pitch) etc. */
    public static float high() { return high; }

    private static float withdrawalFrom(float net1) {
        // Mirrors highFrom for negative net: -5 gives 0, -23.5 gives 0.5, -42 and below give 1.
        return Mth.m_14036_((-net1 - 5f) / 37f, 0f, 1f);
    }

    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        float th = 0f, tw = 0f;                                    // target high and withdrawal
        if (p == null) intox = 0f;   // no player: drop the client-local intoxication
        // Otherwise the targets stay 0 and both levels ease out instead of cutting off.
        if (p != null && p.m_6084_() && ThermalClientConfig.get(ThermalClientConfig.DRUG_VISUALS, true)) {
            float strength = (float) ThermalClientConfig.get(ThermalClientConfig.DRUG_STRENGTH, 1.0);
            float net1 = PainBridge.netOpioids(p);
            // Strength above 1 makes the clamp saturate sooner.
            th = Mth.m_14036_(Math.max(highFrom(net1), intox) * strength, 0f, 1f);
            // no withdrawal while opioids are still pending
            tw = PainBridge.pendingOpioids(p) > 0f ? 0f
                    : Mth.m_14036_(withdrawalFrom(net1) * strength, 0f, 1f);
        }
        // Both levels hold their values while m_91104_ is true.
        if (mc.m_91104_()) return;
        // Ease toward the targets: 0.02 per tick for the high, 0.012 for withdrawal.
        high += (th - high) * 0.02f;
        withdraw += (tw - withdraw) * 0.012f;
        // Easing never reaches 0 exactly; the snap lets render and DrugAudio skip work.
        if (high < 0.002f) high = 0f;
        if (withdraw < 0.002f) withdraw = 0f;
    }

    // ═══════ floating motion ═══════

    private static float swayAmount() {
        if (!ThermalClientConfig.get(ThermalClientConfig.DRUG_SWAY, true)) return 0f;
        // Eased so low doses barely sway: high 0.5 gives about 0.41.
        return (float) Math.pow(high, 1.3);
    }

    /**
     * Weights sum to 1, so the result stays within -1..1.
     */
    private static float wave(float t, float a, float b, float c) {
        return 0.6f * Mth.m_14031_(t * a) + 0.3f * Mth.m_14031_(t * b + 1.3f)
                + 0.1f * Mth.m_14031_(t * c + 0.4f);
    }

    public static void frame(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        long nowNs = System.nanoTime();
        // Capped at 0.1 s so a stall doesn't make the sway jump.
        float dt = Math.min(0.1f, (nowNs - lastFrame) / 1.0e9f);
        lastFrame = nowNs;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // lastFrame is already updated, so time spent here never advances driftTime.
        if (p == null || mc.m_91104_() || !p.m_6084_()) {
            return;
        }
        driftTime += dt;

        // Three incommensurate frequencies per axis, so the sway never repeats.
        // Up to 26° yaw / 11° pitch at full sway.
        float amp = swayAmount();
        float yaw = amp * 26f * wave(driftTime, 0.37f, 0.91f, 2.1f);
        float pitch = amp * 11f * wave(driftTime + 7.7f, 0.29f, 0.83f, 1.7f);
        float dy = yaw - appliedYaw, dp = pitch - appliedPitch;
        if (Math.abs(dy) > 1.0e-4f || Math.abs(dp) > 1.0e-4f) {
            // turn() scales its input by 0.15, so divide to apply degrees
            p.m_19884_(dy / 0.15d, dp / 0.15d);
        }
        // Kept even when no turn was applied, so the next delta is measured from these values.
        appliedYaw = yaw;
        appliedPitch = pitch;
    }

    public static void angles(ViewportEvent.ComputeCameraAngles event) {
        // Slight roll wobble.
        float amp = swayAmount();
        if (amp > 0.001f) {
            // Up to 10° of roll at full sway.
            event.setRoll(event.getRoll() + amp * 10f * wave(driftTime + 3.1f, 0.33f, 0.77f, 1.9f));
        }
    }

    public static void fov(ViewportEvent.ComputeFov event) {
        // Slow FOV breathing, up to ±9 %.
        float amp = swayAmount();
        // Only when the FOV comes from the configured setting.
        if (amp > 0.001f && event.usedConfiguredFov()) {
            event.setFOV(event.getFOV() * (1.0 + 0.09 * amp * Mth.m_14031_(driftTime * 0.9f)));
        }
    }

    // ═══════ opioid screen ═══════
    private static TextureTarget copy;

    /**
     * After the level is drawn, copies the main framebuffer and draws it back onto the
     * main target through the drug_color shader.
     */
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        if (shader == null) return;
        // Both levels negligible: the pass is skipped.
        if (high < 0.004f && withdraw < 0.004f) return;
        Minecraft mc = Minecraft.m_91087_();
        RenderTarget main = mc.m_91385_();
        int w = main.f_83915_, h = main.f_83916_;
        if (w <= 0 || h <= 0) return;

        // Lazy (re)create the copy according to the window size.
        if (copy == null) {
            copy = new TextureTarget(w, h, false, Minecraft.f_91002_);
        } else if (copy.f_83915_ != w || copy.f_83916_ != h) {
            copy.m_83941_(w, h, Minecraft.f_91002_);
        }

        // Copy the main colour buffer (read 36008 = GL_READ_FRAMEBUFFER, draw 36009 = GL_DRAW_FRAMEBUFFER).
        GlStateManager._glBindFramebuffer(36008, main.f_83920_);
        GlStateManager._glBindFramebuffer(36009, copy.f_83920_);
        // GL_COLOR_BUFFER_BIT with GL_NEAREST; same size, so an exact copy. The shader samples the
        // copy because it draws into main and can't also read from it.
        GL30.glBlitFramebuffer(0, 0, w, h, 0, 0, w, h, 16384, 9728);

        main.m_83947_(true);   // bind the main target and set its viewport

        float t = driftTime;
        // Warp starts at high 0.2 and is full at 1; high 0.6 gives 0.5, sent as 1.0.
        float warp = Mth.m_14036_((high - 0.2f) / 0.8f, 0f, 1f);

        // Full-screen quad: no depth, no blending.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, copy.m_83975_());
        // High 1 sober gives 3.6; full withdrawal at high 0 gives 0.05.
        shader.m_173356_("Saturation").m_5985_((1f + 2.6f * high) * (1f - 0.95f * withdraw));  // withdrawal desaturates
        shader.m_173356_("Brightness").m_5985_(1f + 0.18f * high);
        shader.m_173356_("Warp").m_5985_(warp * 2f);
        // Hue shift only above high 0.35, up to ±0.6, oscillating with a period of about 25 s of
        // driftTime.
        shader.m_173356_("Hue").m_5985_(high > 0.35f ? 0.6f * ((high - 0.35f) / 0.65f) * Mth.m_14031_(t * 0.25f) : 0f);
        // Vignette starts at high 0.5 and reaches 0.35 at 1.
        shader.m_173356_("Vignette").m_5985_(0.35f * Mth.m_14036_((high - 0.5f) / 0.5f, 0f, 1f));
        shader.m_173356_("Time").m_5985_(t);

        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        // Quad spans clip space -1..1 with UVs 0..1, covering the whole target.
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buf.m_5483_(-1, -1, 0).m_7421_(0, 0).m_5752_();
        buf.m_5483_(1, -1, 0).m_7421_(1, 0).m_5752_();
        buf.m_5483_(1, 1, 0).m_7421_(1, 1).m_5752_();
        buf.m_5483_(-1, 1, 0).m_7421_(0, 1).m_5752_();
        BufferUploader.m_231202_(buf.m_231175_());

        // Depth state restored for later drawing; blending is left disabled.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderTexture(0, 0);
    }
}
