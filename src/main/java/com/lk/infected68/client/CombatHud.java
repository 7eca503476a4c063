package com.lk.infected68.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;

/**
 * Combat indicator: an icon beside the hotbar on the off-hand side, with a
 * "COMBAT" label below, shown while combat ticks remain.
 */
public final class CombatHud {

    private static final ResourceLocation TEX =
            new ResourceLocation("infected68", "textures/gui/combat.png");
    private static final int W = 22, H = 16; // one sprite cell

    private static long until;

    private CombatHud() {}

    /** Sets the remaining combat time in ticks; 0 or less clears it. */
    public static void set(int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        // Stored as an absolute game time. For example, set(100) at time 5000 shows the HUD until
        // 5100.
        until = ticks > 0 && mc.f_91073_ != null ? mc.f_91073_.m_46467_() + ticks : 0;
    }

    public static void register(RegisterGuiOverlaysEvent e) {
        e.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "combat", CombatHud::render);
    }

    private static void render(ForgeGui gui, GuiGraphics g, float pt, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        long left = until - mc.f_91073_.m_46467_();
        // Nothing is drawn once the time has passed or after set(0).
        if (left <= 0) return;

        // off-hand side: right main arm → left side, left main arm → right side
        boolean leftSide = mc.f_91074_.m_5737_() == HumanoidArm.RIGHT;
        int cx = width / 2 + (leftSide ? -137 : 137); // just past the hotbar end
        int y = height - 22 - 4;

        // Fades over the last 60 ticks and never drops below 0.15. For example, 30 ticks left
        // gives 0.5.
        float a = left < 60 ? Math.max(0.15f, left / 60f) : 1f; // fade out
        g.m_280246_(1, 1, 1, a);
        RenderSystem.enableBlend();
        g.m_280163_(TEX, cx - W / 2, y, 0, 0, W, H, W, H);

        // "COMBAT" label under the icon, blinking during the last 10 seconds
        Font font = mc.f_91062_;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, y + H + 1, 0);
        g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
        String text = "COMBAT";
        // Within the last 200 ticks the colour switches every 10 ticks.
        int color = ((left / 10) % 2 != 0 && left <= 10 * 20) ? 0xFF9090 : 0xFF4040;
        // The fade alpha goes into the top byte. For example, a = 1 gives 0xFF.
        g.m_280056_(font, text, -font.m_92895_(text) / 2, 0, color | ((int) (a * 255) << 24), true);
        g.m_280168_().m_85849_();
        // Puts back the 1,1,1,1 value so the alpha a set earlier does not carry into later
        // drawing.
        g.m_280246_(1, 1, 1, 1);
    }
}
