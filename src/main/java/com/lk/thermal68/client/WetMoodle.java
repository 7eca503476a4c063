package com.lk.thermal68.client;

import com.lk.thermal68.Wetness;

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

/**
 * Shows a wetness moodle whose status and tooltip come from ClientWet's permille value, split into
 * four equal bands of 250. Only the player equal to the f_91074_ field of Minecraft.m_91087_()
 * ever gets a status other than NONE.
 */
public class WetMoodle extends AbstractMoodleVisual {

    private static final ResourceLocation TEX = new ResourceLocation("thermal68", "textures/gui/moodles/wet_moodle.png");

    /**
     * Each call registers another instance, so this should run only once.
     */
    public static void register() {
        MoodleController.registerMoodle(new WetMoodle());
    }

    @Override
    public MoodleStatus calculateStatus(Player player) {
        if (player != Minecraft.m_91087_().f_91074_) return MoodleStatus.NONE;
        // For example, 600 gives HEAVY, 250 gives NORMAL, 1 gives LIGHT, and zero or less gives
        // NONE.
        int t = ClientWet.permille();
        if (t <= 0) return MoodleStatus.NONE;
        if (t >= 750) return MoodleStatus.CRITICAL;
        if (t >= 500) return MoodleStatus.HEAVY;
        if (t >= 250) return MoodleStatus.NORMAL;
        return MoodleStatus.LIGHT;
    }

    @Override
    public ResourceLocation renderIcon(GuiGraphics g, float partialTicks, int x, int y) {
        g.m_280163_(TEX, x, y, 0, 0, 16, 16, 16, 16);
        return TEX;
    }

    @Override
    public List<Component> getTooltip(Player player) {
        List<Component> l = new ArrayList<>();
        int pm = ClientWet.permille();
        l.add(Component.m_237113_(Wetness.level(pm) + " (" + ClientWet.percent() + "%)"));
        // The cold figure scales with wetness and is capped: 500 gives 70 × 0.5 = 35%, and
        // anything from 1000 up gives 70%.
        l.add(Component.m_237113_("Your clothes keep out "
                        + Math.round(70f * Math.min(1f, pm / 1000f)) + "% less cold, and you lose heat faster.")
                .m_130940_(ChatFormatting.GRAY));
        // The wording depends on ClientWet.drying().
        l.add(Component.m_237113_(ClientWet.drying()
                        ? "Drying fast by the heat."
                        : "Dries off out of the wet; three times as fast near a fire.")
                .m_130940_(ChatFormatting.GRAY));
        return l;
    }
}
