/*
 * Turns the local player's necro decay effect into a moodle with four levels. stage() looks up the
 * NECRO_DECAY effect instance on a player and returns -1 when it is absent, or otherwise its level
 * capped at 3. calculateStatus maps that stage onto a status, and the tooltip names the tier.
 * stage() is public because NecroVision uses the same value for its overlay. register() has to be
 * called before MoodleController can list or draw the moodle.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.Thermal68;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

/** Necro decay moodle for the local player, one status per stage of the effect. */
public class NecroMoodle extends AbstractMoodleVisual {

    private static final ResourceLocation TEX =
            new ResourceLocation("thermal68", "textures/gui/moodles/necro_moodle.png");

    public static void register() {
        MoodleController.registerMoodle(new NecroMoodle());
    }

    /** -1 none, otherwise the effect's amplifier capped at 3. */
    public static int stage(Player p) {
        // A null player counts as having no effect, so stage() is safe to call with a missing
        // local player.
        if (p == null) return -1;
        MobEffectInstance e = p.m_21124_(Thermal68.NECRO_DECAY.get());
        // Only the top is capped, so higher values share stage 3: an instance reading 5 gives
        // min(3, 5) = 3.
        return e == null ? -1 : Math.min(3, e.m_19564_());
    }

    @Override
    public MoodleStatus calculateStatus(Player player) {
        // Any player other than the local one gets NONE, so the moodle only ever reflects the
        // viewer's own effect.
        if (player != Minecraft.m_91087_().f_91074_) return MoodleStatus.NONE;
        return switch (stage(player)) {
            case 0 -> MoodleStatus.LIGHT;
            case 1 -> MoodleStatus.NORMAL;
            case 2 -> MoodleStatus.HEAVY;
            case 3 -> MoodleStatus.CRITICAL;
            default -> MoodleStatus.NONE;
        };
    }

    @Override
    public ResourceLocation renderIcon(GuiGraphics g, float partialTicks, int x, int y) {
        // The drawn region and the texture are both 16x16, so the whole icon is drawn once at x, y
        // without scaling.
        g.m_280163_(TEX, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
        return TEX;
    }

    @Override
    public List<Component> getTooltip(Player player) {
        List<Component> l = new ArrayList<>();
        int s = stage(player);
        // The default branch covers stage 3 and also -1, so a tooltip built without the effect
        // reads "(terminal)".
        String tier = switch (s) {
            case 0 -> " (early)";
            case 1 -> " (spreading)";
            case 2 -> " (advanced)";
            default -> " (terminal)";
        };
        l.add(Component.m_237113_("Necro Decay" + tier));
        l.add(Component.m_237113_("Toxins from the infected's flesh are rotting you from the inside out.")
                .m_130940_(ChatFormatting.GRAY));
        l.add(Component.m_237113_("Hunger, weakness, rotting limbs and failing eyesight, worse over time.")
                .m_130940_(ChatFormatting.GRAY));
        l.add(Component.m_237113_("There is no cure. It lasts until you die.")
                .m_130940_(ChatFormatting.DARK_RED));
        return l;
    }
}
