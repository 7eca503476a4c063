/*
 * Shows how badly the local player is poisoned, using the level and remaining fraction that
 * PoisonClient holds. calculateStatus maps levels 1 to 5 onto four statuses. getTooltip picks a
 * name and a description by level and adds the share left. register() must be called before
 * MoodleController knows the moodle.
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

/** Moodle showing how badly you are poisoned and how much of it is left. */
public class PoisonMoodle extends AbstractMoodleVisual {

    private static final ResourceLocation TEX =
            new ResourceLocation("thermal68", "textures/gui/moodles/poison_moodle.png");

    public static void register() {
        MoodleController.registerMoodle(new PoisonMoodle());
    }

    @Override
    public MoodleStatus calculateStatus(Player player) {
        // Other players get NONE, since PoisonClient only holds the local player's state.
        if (player != Minecraft.m_91087_().f_91074_) return MoodleStatus.NONE;
        return switch (PoisonClient.level()) {
            case 1 -> MoodleStatus.LIGHT;
            case 2 -> MoodleStatus.NORMAL;
            case 3 -> MoodleStatus.HEAVY;
            // Levels 4 and 5 share CRITICAL, so only the tooltip tells fatal apart from severe.
            case 4, 5 -> MoodleStatus.CRITICAL;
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
        int lv = PoisonClient.level();
        String[] names = {"", "Mildly Poisoned", "Poisoned", "Badly Poisoned",
                "Severely Poisoned", "Fatally Poisoned"};
        // The level is clamped to 0..5 before indexing. A level of 7 shows "Fatally Poisoned", and
        // 0 or below picks the empty first entry.
        l.add(Component.m_237113_(names[Math.max(0, Math.min(5, lv))]));
        String[] what = {"",
                "Hungry and weak for a while.",
                "Weak, throwing up every 12 seconds, losing a little brain.",
                "Very weak, throwing up every 6 seconds, losing brain.",
                "Barely able to stand, throwing up every 3 seconds, losing brain fast.",
                "Something you ate is shutting your body down."};
        l.add(Component.m_237113_(what[Math.max(0, Math.min(5, lv))]).m_130940_(ChatFormatting.GRAY));
        // At level 5 or above there is no share shown. Otherwise a left of 0.375 gives round(37.5)
        // = 38, shown as "38% of it left".
        if (lv < 5) {
            l.add(Component.m_237113_(Math.round(PoisonClient.left() * 100) + "% of it left")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        return l;
    }
}
