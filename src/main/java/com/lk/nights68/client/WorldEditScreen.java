/*
 * Builds an editor over one WorldSettings object that it holds by reference and does not copy.
 * Preset buttons write straight into that object, the scrollable sections come from
 * SeasonWidgets.all for the same object, and Save sends it to the server as a WorldEditPacket
 * before closing. Cancel only closes and sends nothing, but it does not undo writes already made
 * to the object. After a preset pick the widgets are rebuilt so that they show the new values.
 */
package com.lk.nights68.client;

import com.lk.nights68.BuiltinPresets;
import com.lk.nights68.WorldSettings;
import com.lk.nights68.net.NightsNetwork;
import com.lk.nights68.net.WorldEditPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** In-game world settings editor. A preset row at the top (picks the values,
 *  saving stays manual) over the scrollable world sections. Saving sends the
 *  edited settings to the server. */
public class WorldEditScreen extends Screen {

    private final WorldSettings w;
    /**
     * A one-element array that lives as long as the screen and is handed to each new SectionPanel,
     * so whatever the panel keeps in it carries over when a preset pick rebuilds the widgets.
     */
    private final int[] scroll = {0};
    /**
     * Starts empty and is only set by a preset pick; render draws it only while its text is
     * non-empty.
     */
    private Component status = Component.m_237119_();

    public WorldEditScreen(WorldSettings w) {
        super(Component.m_237113_("World Settings"));
        this.w = w;
    }

    /** Opens the editor for the given settings. */
    public static void open(WorldSettings w) {
        Minecraft.m_91087_().m_91152_(new WorldEditScreen(w));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;

        // Preset row: picking one only fills in the values; Save applies them.
        List<BuiltinPresets.Preset> quick = BuiltinPresets.ALL;
        // The row spans 308 px (cx-154 to cx+154) with 4 px gaps. With 4 presets, (308-12)/4 = 74,
        // so the buttons start at cx-154, cx-76, cx+2 and cx+80. With 5 presets, 292/5 rounds down
        // to 58 and the row ends at cx+152, leaving the remainder unused.
        int bw = (308 - 4 * (quick.size() - 1)) / quick.size();
        for (int i = 0; i < quick.size(); i++) {
            BuiltinPresets.Preset q = quick.get(i);
            // The preset's colour is masked to its low 24 bits so that only the RGB part reaches
            // the label style.
            this.m_142416_(Button.m_253074_(Component.m_237113_(q.name())
                    .m_130938_(s -> s.m_178520_(q.colour() & 0xFFFFFF)), b -> {
                // The preset mutates the shared settings object directly; nothing reaches the
                // server until Save is pressed.
                q.apply().accept(this.w);
                this.status = Component.m_237113_(q.name() + " settings picked. Save to use them.")
                        .m_130940_(ChatFormatting.YELLOW);
                this.m_232761_(); // rebuild the widgets so they show the new values
            }).m_252987_(cx - 154 + i * (bw + 4), 22, bw, 20)
              .m_257505_(Tooltip.m_257550_(Component.m_237113_(
                      q.name() + ": " + q.blurb() + "\n\nOnly changes the difficulty settings; "
                      + "chat, factions, commands and seasons stay as they are.")))
              .m_253136_());
        }

        // The "start" entry isn't shown here.
        SectionPanel panel = new SectionPanel(this.scroll);
        // Each EXTRA_SECTIONS row is a title in s[0] followed by entry keys, which are looked up
        // in this map of widgets built for the same settings.
        Map<String, AbstractWidget> all = SeasonWidgets.all(this.w, 150, null);
        for (String[] s : SeasonWidgets.EXTRA_SECTIONS) {
            List<AbstractWidget> l = new ArrayList<>();
            for (int i = 1; i < s.length; i++) {
                if (s[i].equals("start")) continue;
                AbstractWidget a = all.get(s[i]);
                // Keys with no widget are skipped, and a section that ends up with no widgets is
                // not added at all.
                if (a != null) l.add(a);
            }
            if (!l.isEmpty()) panel.section(s[0], l);
        }
        // The panel starts at y=46, below the preset row (22 + 20), and is 78 px shorter than the
        // screen, leaving 32 px at the bottom for the Save and Cancel buttons at height-26.
        panel.fit(new ScreenRectangle(0, 46, this.f_96543_, this.f_96544_ - 46 - 32));
        this.m_142416_(panel);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Save").m_130940_(ChatFormatting.GREEN), b -> {
            // The packet is built from the current state of the shared object, so it includes any
            // preset values and widget edits made so far.
            NightsNetwork.CHANNEL.sendToServer(WorldEditPacket.save(this.w));
            this.m_7379_();
        }).m_252987_(cx - 154, this.f_96544_ - 26, 150, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> this.m_7379_())
                .m_252987_(cx + 4, this.f_96544_ - 26, 150, 20).m_253136_());
    }

    @Override
    public boolean m_7043_() { return true; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 6, 0xFFFFFF);
        super.m_88315_(g, mx, my, pt);
        // The status line is drawn after super so that it sits on top of the widgets, centred at
        // height-38, just above the buttons.
        if (!this.status.getString().isEmpty())
            g.m_280653_(this.f_96547_, this.status, this.f_96543_ / 2, this.f_96544_ - 38, 0xFFFFFF);
    }
}
