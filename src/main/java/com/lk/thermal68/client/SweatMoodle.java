/*
 * Shows a moodle for the local player's sweat stage, read from ClientWet.sweat(). Stages 1, 2 and
 * 3 map to LIGHT, NORMAL and HEAVY, and any other value hides it. The tooltip names the stage and
 * states the faster thirst. Other players always get NONE.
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

/** Sweat-stage moodle: an icon plus a tooltip. */
public class SweatMoodle extends AbstractMoodleVisual {
    private static final ResourceLocation TEX =
            new ResourceLocation("thermal68", "textures/gui/moodles/sweat_moodle.png");

    public static void register() {
        MoodleController.registerMoodle(new SweatMoodle());
    }

    @Override
    public MoodleStatus calculateStatus(Player player) {
        if (player != Minecraft.m_91087_().f_91074_) return MoodleStatus.NONE;
        return switch (ClientWet.sweat()) {
            case 1 -> MoodleStatus.LIGHT;
            case 2 -> MoodleStatus.NORMAL;
            case 3 -> MoodleStatus.HEAVY;
            default -> MoodleStatus.NONE;
        };
    }

    @Override
    public ResourceLocation renderIcon(GuiGraphics g, float partialTicks, int x, int y) {
        g.m_280163_(TEX, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
        return TEX;
    }

    @Override
    public List<Component> getTooltip(Player player) {
        List<Component> l = new ArrayList<>();
        int s = ClientWet.sweat();
        // Anything below 2, including values the status hides, falls back to the lightest wording.
        l.add(Component.m_237113_(s >= 3 ? "Drenched in Sweat" : (s == 2 ? "Sweating" : "Sweating a Little")));
        l.add(Component.m_237113_("You're running hot. Sweat is wetting your clothes.")
                .m_130940_(ChatFormatting.GRAY));
        l.add(Component.m_237113_("You get thirsty 1.5 times as fast.")
                .m_130940_(ChatFormatting.GRAY));
        return l;
    }
}
