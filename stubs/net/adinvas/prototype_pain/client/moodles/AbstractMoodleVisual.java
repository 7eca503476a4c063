// Stand-in for prototype_pain's AbstractMoodleVisual: one status icon of the moodle bar.
package net.adinvas.prototype_pain.client.moodles;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractMoodleVisual {
    private MoodleStatus moodleStatus = MoodleStatus.NONE;

    public abstract MoodleStatus calculateStatus(Player player);

    public abstract ResourceLocation renderIcon(GuiGraphics guiGraphics, float partialTicks, int x, int y);

    public abstract List<Component> getTooltip(Player player);

    public void renderBackground(GuiGraphics guiGraphics, float partialTicks, int x, int y) {}

    public MoodleStatus getMoodleStatus() { return moodleStatus; }
}
