/*
 * Shows how much faster broken bones mend while the local player rests. now() gives NONE unless
 * the player is the local one and RestHealing reports broken bones; otherwise it returns
 * RestHealing's rest kind. calculateStatus maps the four rest kinds to LIGHT through CRITICAL.
 * renderBackground then picks a matching background from that status and draws the ring over it.
 * The tooltip reads the label and multiplier from the Rest value.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.medical.RestHealing;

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

/** Shows how much faster broken bones mend while resting; the background
 *  changes with the kind of rest.                                          */
public class RestingMoodle extends AbstractMoodleVisual {

    private static final ResourceLocation ICON =
            new ResourceLocation("thermal68", "textures/gui/moodles/resting_moodle.png");

    /** one background per status level, behind the ring */
    private static final ResourceLocation[] BG = new ResourceLocation[4];
    /** ring drawn over the background */
    private static final ResourceLocation RING =
            new ResourceLocation("prototype_pain", "textures/gui/moodles/moodle_ring.png");

    static {
        // Fills rest_bg_0 to rest_bg_3. The index matches the one renderBackground derives from
        // the status.
        for (int i = 0; i < 4; i++) {
            BG[i] = new ResourceLocation("thermal68", "textures/gui/moodles/rest_bg_" + i + ".png");
        }
    }

    public static void register() {
        MoodleController.registerMoodle(new RestingMoodle());
    }

    /** only the local player with broken bones gets a rest state */
    private static RestHealing.Rest now(Player player) {
        // Both checks must pass. Otherwise the moodle stays at NONE even while the player is
        // resting.
        if (player != Minecraft.m_91087_().f_91074_ || !RestHealing.broken(player)) return RestHealing.Rest.NONE;
        return RestHealing.rest(player);
    }

    @Override
    public MoodleStatus calculateStatus(Player player) {
        // With no default branch, the switch must list every Rest constant, so a new constant will
        // not compile until it is mapped here.
        return switch (now(player)) {
            case NONE -> MoodleStatus.NONE;
            case STILL -> MoodleStatus.LIGHT;
            case SITTING -> MoodleStatus.NORMAL;
            case BED -> MoodleStatus.HEAVY;
            case MEDICAL_BED -> MoodleStatus.CRITICAL;
        };
    }

    @Override
    public void renderBackground(GuiGraphics g, float pt, int x, int y) {
        MoodleStatus s = getMoodleStatus();
        // Nothing is drawn before a status is known or while it is NONE.
        if (s == null || s == MoodleStatus.NONE) return;
        int i = switch (s) {
            case LIGHT -> 0;
            case NORMAL -> 1;
            case HEAVY -> 2;
            // The default branch takes CRITICAL, the medical bed.
            default -> 3;
        };
        g.m_280163_(BG[i], x, y, 0.0F, 0.0F, 16, 16, 16, 16);
        // The ring is drawn after the background so it sits on top.
        g.m_280163_(RING, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
    }

    @Override
    public ResourceLocation renderIcon(GuiGraphics g, float partialTicks, int x, int y) {
        g.m_280163_(ICON, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
        return ICON;
    }

    @Override
    public List<Component> getTooltip(Player player) {
        RestHealing.Rest r = now(player);
        List<Component> l = new ArrayList<>();
        l.add(Component.m_237113_("Resting").m_130940_(ChatFormatting.GREEN));
        // The label and multiplier come from the current Rest value.
        l.add(Component.m_237113_(r.label + ": broken bones mend " + r.mult + "x as fast.")
                .m_130940_(ChatFormatting.GRAY));
        // This summary is fixed text. It does not follow the Rest multipliers, so a change there
        // has to be copied here by hand.
        l.add(Component
                .m_237113_("Medical Bed 2.5x, bed 1.5x, sitting 1.4x, standing still 40 s 1.1x.")
                .m_130940_(ChatFormatting.DARK_GRAY));
        return l;
    }
}
