/*
 * Adds an icon to prototype_pain's moodle display that shows how much the local player's worn ear
 * protection muffles sound. The level comes from HearingClient.itemMuffle, and register must be
 * called once so the moodle controller knows about the icon.
 */
package com.lk.thermal68.client;

import java.util.ArrayList;
import java.util.List;

import net.adinvas.prototype_pain.client.moodles.AbstractMoodleVisual;
import net.adinvas.prototype_pain.client.moodles.MoodleController;
import net.adinvas.prototype_pain.client.moodles.MoodleStatus;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class ImpairedHearingMoodle extends AbstractMoodleVisual {
    private static final ResourceLocation TEX = new ResourceLocation("thermal68", "textures/gui/moodles/impaired_hearing_moodle.png");

    public static void register() {
        MoodleController.registerMoodle(new ImpairedHearingMoodle());
    }

    @Override
    public MoodleStatus calculateStatus(Player player) {
        // The player is compared by reference with the client's own player, so the moodle is shown
        // for the local player only.
        if (player != Minecraft.m_91087_().f_91074_) return MoodleStatus.NONE;
        // Shows how much the worn ear protection muffles; taking it off clears it.
        float m = HearingClient.itemMuffle(player);
        if (m <= 0f) return MoodleStatus.NONE;
        // itemMuffle only returns 0.15, 0.45 or 0.60 when it is non-zero, so these thresholds map
        // those values to LIGHT, NORMAL and HEAVY.
        return m < 0.30f ? MoodleStatus.LIGHT : m < 0.50f ? MoodleStatus.NORMAL : MoodleStatus.HEAVY;
    }

    @Override
    public ResourceLocation renderIcon(GuiGraphics g, float pt, int x, int y) {
        g.m_280163_(TEX, x, y, 0, 0, 16, 16, 16, 16);
        return TEX;
    }

    @Override
    public List<Component> getTooltip(Player player) {
        List<Component> l = new ArrayList<>();
        l.add(Component.m_237113_("Item Impaired Hearing"));
        // The muffle fraction is shown as a whole percent, so 0.45 reads as "45% quieter".
        l.add(Component.m_237113_("Your ear protection muffles what you hear ("
                + Math.round(HearingClient.itemMuffle(player) * 100f) + "% quieter).")
                .m_130940_(ChatFormatting.GRAY));
        l.add(Component.m_237113_("Take it off to hear clearly; keep it on to save your ears from gunfire.")
                .m_130940_(ChatFormatting.DARK_GRAY));
        return l;
    }
}
