/*
 * Supplies the moodle for the local player's dirt, reading the static client dirt cache on each
 * call. calculateStatus hides the moodle until any one limb reaches 15 and otherwise grades it by
 * the average over all limbs. The tooltip prints that average, names every limb at 40 or more, and
 * adds a note while the Neosporin field is non-zero.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.medical.Hygiene;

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
 * Moodle for limb dirt, with a tooltip listing the filthiest limbs and whether Neosporin is applied.
 */
public class DirtyMoodle extends AbstractMoodleVisual {
    private static final ResourceLocation TEX = new ResourceLocation("thermal68", "textures/gui/moodles/dirty_moodle.png");

    public static void register() {
        MoodleController.registerMoodle(new DirtyMoodle());
    }

    @Override
    public MoodleStatus calculateStatus(Player player) {
        // Any other player gets NONE, because the cache only describes the local player.
        if (player != Minecraft.m_91087_().f_91074_) return MoodleStatus.NONE;
        // Shown once any one limb is dirty enough; its severity follows the average over all limbs.
        int avg = ClientDirt.average();
        int peak = ClientDirt.worst();
        // Because the peak is never below the average, the LIGHT case covers a single filthy limb
        // among clean ones. For example, one limb at 60 and nine at 0 give an average of 6, which
        // shows LIGHT.
        if (peak < 15) return MoodleStatus.NONE;
        if (avg >= 75) return MoodleStatus.CRITICAL;
        if (avg >= 50) return MoodleStatus.HEAVY;
        if (avg >= 25) return MoodleStatus.NORMAL;
        return MoodleStatus.LIGHT;
    }

    @Override
    public ResourceLocation renderIcon(GuiGraphics g, float partialTicks, int x, int y) {
        // Draws the whole 16 by 16 texture at the given slot.
        g.m_280163_(TEX, x, y, 0, 0, 16, 16, 16, 16);
        return TEX;
    }

    @Override
    public List<Component> getTooltip(Player player) {
        List<Component> l = new ArrayList<>();
        l.add(Component.m_237113_("Dirty (" + ClientDirt.average() + "%)"));
        l.add(Component.m_237113_("Dirt in an open wound can infect it: the dirtier, the likelier."
                ).m_130940_(ChatFormatting.GRAY));
        StringBuilder worst = new StringBuilder();
        // Bounding by both lengths keeps indexing in range when the dirt array and the name table
        // differ in size.
        for (int i = 0; i < ClientDirt.dirt.length && i < Hygiene.NAMES.length; i++) {
            if (ClientDirt.dirt[i] >= 40) {
                // The separator is skipped for the first limb appended, so the list reads "a 50%,
                // b 45%".
                worst.append(worst.length() == 0 ? "" : ", ")
                        .append(Hygiene.NAMES[i]).append(' ').append(ClientDirt.dirt[i]).append('%');
            }
        }
        if (worst.length() > 0) {
            l.add(Component.m_237113_("Filthiest: " + worst).m_130940_(ChatFormatting.GOLD));
        }
        // Any non-zero value adds the line; the tooltip does not say which limbs carry it.
        if (ClientDirt.neosporin != 0) {
            l.add(Component.m_237113_("Neosporin on some limbs: no infection there until they're dirty"
                    ).m_130940_(ChatFormatting.GREEN));
        }
        l.add(Component.m_237113_("Water rinses it off; a Shower or purified water (sneak + use) gets you clean.")
                .m_130940_(ChatFormatting.DARK_GRAY));
        return l;
    }
}
