/*
 * Shows a moodle for bullets and arrows lodged in the client's own player, using counts kept in
 * BulletClient. Its severity comes from BulletClient.total(). The tooltip walks BulletClient.mine,
 * a tag whose integer values are counts per key, and splits the keys into arrows and bullets with
 * LodgedBullets.isArrow. register() must run for MoodleController to know about it.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.medical.LodgedBullets;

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
 * The moodle for bullets and arrows lodged in the local player, rated by how many there are.
 */
public class LodgedMoodle extends AbstractMoodleVisual {

    private static final ResourceLocation TEX =
        new ResourceLocation("thermal68", "textures/gui/moodles/lodged_bullet_moodle.png");

    public static void register() {
        MoodleController.registerMoodle(new LodgedMoodle());
    }

    @Override
    public MoodleStatus calculateStatus(Player player) {
        // Other players never get this moodle; unlike the injury moodles, no enabled switch is
        // checked.
        if (player != Minecraft.m_91087_().f_91074_) return MoodleStatus.NONE;
        int n = BulletClient.total();
        // Zero or a negative total hides it. One lodged object gives NORMAL, two give HEAVY and
        // three or more give CRITICAL, so LIGHT is never used.
        if (n <= 0) return MoodleStatus.NONE;
        if (n == 1) return MoodleStatus.NORMAL;
        if (n == 2) return MoodleStatus.HEAVY;
        return MoodleStatus.CRITICAL;
    }

    @Override
    public ResourceLocation renderIcon(GuiGraphics graphics, float partialTick, int x, int y) {
        graphics.m_280163_(TEX, x, y, 0, 0, 16, 16, 16, 16);
        return TEX;
    }

    @Override
    public List<Component> getTooltip(Player player) {
        List<Component> l = new ArrayList<>();
        // Totals per kind decide the heading: for example, bullet keys holding 1 and 1 plus an
        // arrow key holding 2 give "Lodged Bullets and Arrows".
        int bullets = 0, arrows = 0;
        for (String k : BulletClient.mine.m_128431_())
            if (LodgedBullets.isArrow(k)) arrows += BulletClient.mine.m_128451_(k);
            else bullets += BulletClient.mine.m_128451_(k);
        l.add(Component.m_237113_(arrows == 0 ? (bullets > 1 ? "Lodged Bullets" : "Lodged Bullet")
                : bullets == 0 ? (arrows > 1 ? "Embedded Arrows" : "Embedded Arrow")
                : "Lodged Bullets and Arrows"));
        // Each key with a positive count gets its own line, with " xN" appended when N is above 1.
        for (String k : BulletClient.mine.m_128431_()) {
            int n = BulletClient.mine.m_128451_(k);
            if (n > 0) l.add(Component.m_237113_("- " + (LodgedBullets.isArrow(k) ? "Arrow in " : "Bullet in ")
                    + LodgedBullets.nice(k) + (n > 1 ? " x" + n : "")).m_130940_(ChatFormatting.RED));
        }
        l.add(Component.m_237113_("It hurts, won't heal and can get infected; running makes it bleed.")
                .m_130940_(ChatFormatting.GRAY));
        l.add(Component.m_237113_("Forceps get it out cleanly; sneak + right-click with an empty hand to dig it out with your fingers.")
                .m_130940_(ChatFormatting.DARK_GRAY));
        l.add(Component.m_237113_("Or use the buttons beside the body in the health screen.").m_130940_(ChatFormatting.DARK_GRAY));
        return l;
    }
}
