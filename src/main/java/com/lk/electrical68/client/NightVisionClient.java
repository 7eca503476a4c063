package com.lk.electrical68.client;

import com.lk.electrical68.light.NightVisionItem;
import com.lk.electrical68.network.E68Network;
import com.lk.electrical68.network.NightVisionPacket;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.client.LightmapTweaks;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Method;
import java.util.Random;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side night vision: key binding, hum sound, desaturation shader and a screen overlay per tier.
 */
public final class NightVisionClient {

    /** 0 = off, 1-4 = view modes (4 = thermal), 5 = broken, no view. */
    private static int tier = 0;
    /**
     * The hum currently playing, or null. A new one is started only when this is null or the
     * previous one has finished, so hums never stack.
     */
    private static Hum hum;
    /** True once we have installed the desaturation post-shader. */
    private static boolean ownShader;
    /**
     * Looked up once on first use and then reused for every later install.
     */
    private static Method loadEffect;

    public static final KeyMapping KEY = new KeyMapping("key.electrical68.night_vision",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, "key.categories.electrical68");

    private NightVisionClient() {}

    /**
     * Registers the key with the mod bus and the tick, overlay and login/logout handlers with the
     * Forge bus.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent e) -> e.register(KEY));
        MinecraftForge.EVENT_BUS.addListener(NightVisionClient::tick);
        MinecraftForge.EVENT_BUS.addListener(NightVisionClient::overlay);
        // Clear the view state when joining or leaving a world.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn e) -> reset());
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> reset());
        // The lightmap reads the static tier on each call, so it sees the value as last set by
        // tick, with broken already mapped to 0.
        LightmapTweaks.nightVision = () -> tier;
    }

    private static void tick(TickEvent.ClientTickEvent e) {
        // Only the END phase is handled, so the work runs once per client tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Each queued key press asks the server to switch; the tier itself is read from the worn item.
        while (KEY.m_90859_()) {
            // Presses are drained even with no player, so they do not pile up and fire on the next
            // join.
            if (mc.f_91074_ != null) E68Network.sendToServer(new NightVisionPacket());
        }
        tier = (mc.f_91074_ == null) ? 0 : NightVisionItem.active(mc.f_91074_);
        // The hum gets the raw tier before broken is mapped to 0. It excludes 5 itself.
        hum(mc, tier);
        if (tier == 5) tier = 0;                 // broken → no effect at all
        // This runs after the broken mapping, so a broken item never turns thermal on.
        ThermalVision.active = (tier == 4);
		// Desaturate for tier 1 and thermal.
        desaturate(mc, tier == 1 || tier == 4);
    }

    /** Starts the looping hum when a view is on and no hum is playing. */
    private static void hum(Minecraft mc, int level) {
        if (level > 0 && level != 5 && (hum == null || hum.m_7801_()) && mc.f_91074_ != null) {
            hum = new Hum();
            mc.m_91106_().m_120367_(hum);
        }
    }

    /**
     * The hum reads the worn item itself on every tick instead of the static tier. Volume climbs
     * 0.01 per tick to a cap: tier 1 reaches 0.12 after 12 ticks, the others 0.07 after 7. It
     * falls 0.05 per tick, so 0.12 is gone in 3 ticks.
     */
    private static final class Hum extends AbstractTickableSoundInstance {
        Hum() {
            super(ModRegistry.SND_NV_HUM.get(), SoundSource.PLAYERS, RandomSource.m_216327_());
            f_119578_ = true; f_119579_ = 0; f_119573_ = 0f; f_119582_ = true;
            f_119580_ = SoundInstance.Attenuation.NONE;
        }
        @Override
        public boolean m_7767_() {
            // Starts at volume 0 and fades in, so it must be allowed to start silent.
            return true;
        }
        @Override
        public void m_7788_() {
            Minecraft mc = Minecraft.m_91087_();
            int level = (mc.f_91074_ == null) ? 0 : NightVisionItem.active(mc.f_91074_);
            if (level > 0 && level != 5) {
                f_119573_ = Math.min(level == 1 ? 0.12f : 0.07f, f_119573_ + 0.01f);   // fade in
                f_119574_ = level == 4 ? 0.80f : (level == 3 ? 1.08f : 1f);            // deeper thermal
            } else {
                f_119573_ -= 0.05f;                                                     // fade out
                // Once silent the instance stops, letting hum() start a fresh one when a view
                // comes back.
                if (f_119573_ <= 0f) m_119609_();
            }
        }
    }

    /** Clears the view state and removes the desaturation shader if it is active. */
    private static void reset() {
        tier = 0;
        hum = null;
        ThermalVision.active = false;
        ownShader = false;
        try {
            Minecraft mc = Minecraft.m_91087_();
            PostChain cur = mc.f_91063_.m_109149_();
            // Any post chain whose name contains "desaturate" is removed, set up by us or not.
            // Other effects are left. Failures are ignored so login and logout never throw.
            if (cur != null && cur.m_110022_().contains("desaturate")) mc.f_91063_.m_109086_();
        } catch (Throwable ignored) {}
    }

    /**
     * Install the desaturation shader when wanted and no other post effect is active, remove it
     * otherwise. Only a shader named "desaturate" is removed, and it is only installed while a level exists.
     */
    private static void desaturate(Minecraft mc, boolean wanted) {
        try {
            GameRenderer gr = mc.f_91063_;
            PostChain cur = gr.m_109149_();
            // Ownership is judged by the chain's name, not by ownShader.
            boolean ours = cur != null && cur.m_110022_().contains("desaturate");
            // It installs only when no post chain at all is active, so another effect is never
            // replaced. Once installed, cur is non-null and it is not loaded again.
            if (wanted && cur == null && mc.f_91073_ != null) {
                if (loadEffect == null) {
                    // m_109128_ = loadEffect(ResourceLocation), not public.
                    loadEffect = ObfuscationReflectionHelper.findMethod(
                            GameRenderer.class, "m_109128_", ResourceLocation.class);
                }
                loadEffect.invoke(gr, new ResourceLocation("shaders/post/desaturate.json"));
                ownShader = true;
            } else if (!wanted && ours) {
                gr.m_109086_();
                ownShader = false;
            } else if (!wanted) {
                ownShader = false;
            }
        } catch (Throwable t) {
            ownShader = false;
        }
    }

    private static void overlay(RenderGuiEvent.Pre e) {
        // Tier here is 0 to 4, because broken was mapped to 0 in tick.
        if (tier <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON) return;
        GuiGraphics g = e.getGuiGraphics();
        int w = e.getWindow().m_85445_(), h = e.getWindow().m_85446_();

        // Colour tint per tier; the desaturation itself comes from the shader applied in tick.
        switch (tier) {
			case 1 -> g.m_280509_(0, 0, w, h, 0x30202020);
			case 2 -> g.m_280509_(0, 0, w, h, 0x2810FF40);
			case 3 -> g.m_280509_(0, 0, w, h, 0x1840C8FF);
			// Tier 4 lands here.
			default -> g.m_280509_(0, 0, w, h, 0x2A203858);
		}

        // For 1920x1080 this is 1080 / 6 = 180 px. Tiny windows still get 12.
        int band = Math.max(12, Math.min(w, h) / 6);        // the soft edge band thickness
        int base = (tier == 3) ? 0x90000000 : 0xC0000000;
        // Alpha is 0x90 = 144 for tier 3 and 0xC0 = 192 otherwise. It is used only by the side
        // bands.
        int alpha = (base >>> 24) & 0xFF;
        if (tier == 1 || tier == 4) {
            // Round sight for tiers 1 and 4: a clear oval island, near-black beyond, with a darker
            // fringe just inside the rim.
            int cx = w / 2, cy = h / 2, radius = (int) (Math.min(w, h) * 0.46);
            // Rows are filled in 2-px strips, which halves the fill calls.
            for (int y = 0; y < h; y += 2) {
                int dy = y - cy;
                // Span is the half-width of the circle at this row. Rows at or beyond the radius
                // get 0 and are dark across the full width.
                int span = (dy * dy >= radius * radius) ? 0 : (int) Math.sqrt((double) radius * radius - (double) dy * dy);
                g.m_280509_(0, y, Math.max(0, cx - span), y + 2, 0xF0000000);          // left of the island
                g.m_280509_(Math.min(w, cx + span), y, w, y + 2, 0xF0000000);           // right of the island
                if (span > 0) {
                    // A fringe of radius / 8, at least 4 px: 62 px for a radius of 496.
                    int mid = Math.max(4, radius / 8);
                    g.m_280024_(Math.max(0, cx - span), y, Math.max(0, cx - span + mid), y + 2, 0x80000000, 0x80000000);
                    g.m_280024_(Math.min(w, cx + span - mid), y, Math.min(w, cx + span), y + 2, 0x80000000, 0x80000000);
                }
            }
        } else {
            // soft edge vignette on all four sides
            g.m_280024_(0, 0, w, band, base, 0);
            g.m_280024_(0, h - band, w, h, 0, base);
            // The side columns fade linearly. At i = 0 alpha is 192; halfway into a 180-px band it
            // is 96.
            for (int i = 0; i < band; i += 2) {
                int a = (int) (alpha * (1f - i / (float) band));
                g.m_280509_(i, 0, i + 2, h, a << 24);
                g.m_280509_(w - i - 2, 0, w - i, h, a << 24);
            }
        }

        // Tiers 1 and 4: speckled noise over the view.
        if ((tier == 1 || tier == 4) && mc.f_91073_ != null) {
            // The seed comes from a level value, so every frame with that value draws the same
            // dots instead of flickering each frame.
            Random r = new Random(mc.f_91073_.m_46467_() * 31L);
            int dots = 200, shade = (tier == 1) ? 0x40D0D0D0 : 0x30C08040;
            for (int i = 0; i < dots; i++) {
                int x = r.nextInt(w), y = r.nextInt(h);
                g.m_280509_(x, y, x + 1, y + 1, shade);
            }
        }
    }

}
