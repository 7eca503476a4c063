/*
 * Builds one settings tab as a SectionPanel filled from a table of sections, each a title followed
 * by widget keys, and closes it with a Presets row. The tab's title, layout and widget listing all
 * pass straight through to the panel.
 */
package com.lk.nights68.client;

import com.lk.nights68.WorldSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

/** Base for the category tabs: a scrollable panel of {@link SectionPanel} sections driven by
 * {@link WorldSettings}. Keeps its scroll offset in the given array and reopens the menu on this
 * tab after the preset editor. */
public abstract class SectionTab implements Tab
{
    private final Component title;
    protected final SectionPanel panel;

    protected SectionTab(String title, WorldSettings settings, String[][] sections, int[] scroll, int index)
    {
        this.title = Component.m_237113_(title);
        panel = new SectionPanel(scroll);
        // Handed to SeasonWidgets as the hook that stores this tab's index in SeasonUi.reopenTab.
        Runnable back = () -> SeasonUi.reopenTab = index;
        Map<String, AbstractWidget> widgets = SeasonWidgets.all(settings, SectionPanel.COL, back); // built once
        for (String[] sec : sections)
        {
            List<AbstractWidget> grid = new ArrayList<>();
            // sec[0] is the section title. A key with no widget in the map adds null, which the
            // panel leaves as an empty slot.
            for (int i = 1; i < sec.length; i++) grid.add(widgets.get(sec[i]));
            panel.section(sec[0], grid);
        }
        panel.header("Presets");
        // The presets button and a gray hint share the final row.
        panel.row(
            SeasonWidgets.presetsButton(SectionPanel.COL, back),
            new StringWidget(SectionPanel.COL, 20,
                Component.m_237113_("Hover for details; /68world in game").m_130940_(ChatFormatting.GRAY),
                Minecraft.m_91087_().f_91062_).m_267769_());
    }

    @Override
    public Component m_267600_()
    {
        return title;
    }

    @Override
    public void m_267697_(ScreenRectangle screenRectangle)
    {
        panel.fit(screenRectangle);
    }

    @Override
    public void m_267609_(Consumer<AbstractWidget> consumer)
    {
        panel.visit(consumer);
    }
}
