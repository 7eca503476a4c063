/*
 * Hooks the init of each CreateWorldScreen to attach the Extra Customization settings. A screen
 * instance not seen before, tracked by a weak reference, gets fresh WorldSettings.pending from
 * NightClientConfig.defaults(), and later inits of the same screen keep the edits. addTab finds
 * the screen's TabNavigationBar and TabManager by field type through reflection, copies the bar's
 * tab list, appends a SeasonTab bound to pending and swaps in a rebuilt bar. When that fails, a
 * button opening PendingScreen is added instead, which lays out widgets from SeasonWidgets in two
 * columns.
 */
package com.lk.nights68.client;

import com.lk.nights68.NightClientConfig;
import com.lk.nights68.Nights68;
import com.lk.nights68.WorldSettings;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/** Adds the Extra Customization tab to the new-world screen, or a button when the tab can't be added. */
public final class SeasonUi {
    /**
     * Read during the tab rebuild and reset to 0 at the end of every init, so it affects only one
     * rebuild. When positive, the last tab in the list is selected.
     */
    static int reopenTab; // > 0 selects the Extra Customization tab when the bar is rebuilt

    /**
     * Identity of the last screen seen; a different instance marks a new world-creation session.
     */
    private static WeakReference<CreateWorldScreen> lastScreen = new WeakReference<>(null);

    private SeasonUi() {}

    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(SeasonUi::onInit);
        // Reset the client's copy of the world settings on logout.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) ->
                WorldSettings.client = new WorldSettings());
    }

    private static void onInit(ScreenEvent.Init.Post e) {
        Screen s = e.getScreen();
        if (!(s instanceof CreateWorldScreen cws)) return;
        if (lastScreen.get() != cws) {
            lastScreen = new WeakReference<>(cws);
            // Each new CreateWorldScreen starts from the configured defaults, discarding edits
            // made on an earlier screen.
            WorldSettings.pending = NightClientConfig.defaults();
        }
        // Covers the same screen seen again after pending was set to null.
        if (WorldSettings.pending == null) WorldSettings.pending = NightClientConfig.defaults();
        WorldSettings.pendingAt = System.currentTimeMillis();

        // When addTab returns false, a button is placed in the top-right corner, 134 pixels from
        // the right edge.
        if (!(addTab(e, cws))) {
            e.addListener(Button.m_253074_(Component.m_237113_("Extra Customization..."),
                            b -> Minecraft.m_91087_().m_91152_(new PendingScreen(cws)))
                    .m_252987_(cws.f_96543_ - 134, 4, 130, 20).m_253136_());        }
        reopenTab = 0;
    }

    /** Adds the tab to the existing navigation bar by rebuilding the bar with
     *  one more tab. Returns {@code false} when reflection can't find the bar,
     *  so the caller falls back to the button. */
    private static boolean addTab(ScreenEvent.Init.Post e, CreateWorldScreen cws) {
        try {
            Field barField = null;
            Field managerField = null;
            // Walks from the runtime class up to, but not including, Screen, so subclasses are
            // searched too. If several fields share a type, the last one seen wins.
            for (Class<?> c = cws.getClass(); c != null && c != Screen.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == TabNavigationBar.class) barField = f;
                    else if (f.getType() == TabManager.class) managerField = f;
                }
            if (barField == null || managerField == null) return false;
            barField.setAccessible(true);
            managerField.setAccessible(true);
            TabNavigationBar old = (TabNavigationBar) barField.get(cws);
            TabManager manager = (TabManager) managerField.get(cws);
            if (old == null || manager == null) return false;

            List<Tab> tabs = null;
            // The tab list is found by shape, not by name: any List field whose first element is a
            // Tab is copied, and the last such field wins. An empty list leaves tabs null and
            // falls back to the button.
            for (final Field f : TabNavigationBar.class.getDeclaredFields())
                if (List.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object v = f.get(old);
                    if (v instanceof List<?> l && !l.isEmpty() && l.get(0) instanceof Tab) {
                        tabs = new ArrayList<>();
                        for (final Object o : l) tabs.add((Tab) o);
                    }
                }
            if (tabs == null) return false;
            for (Tab t : tabs)
                if (t instanceof SeasonTab) return true;    // already present
            tabs.add(new SeasonTab(WorldSettings.pending));

            // The new bar reuses the screen's manager, so choosing a tab still drives the same
            // content area.
            TabNavigationBar bar = TabNavigationBar.m_267630_(manager, cws.f_96543_)
                    .m_267824_(tabs.toArray(new Tab[0]))
                    .m_267625_();
            // The bar is swapped both in the listener list and in the field, so input and later
            // reads of the field reach the new bar.
            e.removeListener(old);
            e.addListener(bar);
            barField.set(cws, bar);
            bar.m_267604_(cws.f_96543_);
            bar.m_267766_();
            //默认选中的tab
            bar.m_276089_(reopenTab > 0 ? tabs.size() - 1 : 0, false);
            return true;
        } catch (Throwable t) {
            Nights68.LOGGER.warn("68 Nights: couldn't add the Extra Customization tab, using a button instead ({})", t.toString());
            return false;
        }
    }

    /** Fallback screen; edits the same pending settings. */
    static final class PendingScreen extends Screen {
        private final Screen parent;

        PendingScreen(Screen parent) {
            super(Component.m_237113_("Extra Customization (this new world)"));
            this.parent = parent;
        }

        @Override
        protected void m_7856_() {
            int y = 36;
            int y2 = 36;
            // Both columns start at y = 36, and each widget advances its column by its own height
            // plus 2 pixels.
            for (var wd : SeasonWidgets.left(WorldSettings.pending, 150, null)) {
                wd.m_252865_(f_96543_ / 2 - 154);
                wd.m_253211_(y);
                m_142416_(wd);
                y += wd.m_93694_() + 2;
            }
            for (var wd : SeasonWidgets.right(WorldSettings.pending, 150, null)) {
                wd.m_252865_(f_96543_ / 2 + 4);
                wd.m_253211_(y2);
                m_142416_(wd);
                y2 += wd.m_93694_() + 2;
            }
            // The presets button goes under the taller column but no lower than 52 pixels above
            // the bottom edge.
            y = Math.max(y, y2);
            AbstractWidget presets = SeasonWidgets.presetsButton(150, null);
            presets.m_252865_(f_96543_ / 2 - 154);
            presets.m_253211_(Math.min(f_96544_ - 52, y + 6));
            m_142416_(presets);
            y += 26;
            // The final button sits under the presets button, no lower than 28 pixels above the
            // bottom edge.
            m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                    .m_252987_(f_96543_ / 2 - 100, Math.min(f_96544_ - 28, y + 10), 200, 20).m_253136_());
        }

        @Override
        public void m_7379_() {
            // Returns to the CreateWorldScreen that opened this screen; edits went straight into
            // WorldSettings.pending.
            f_96541_.m_91152_(parent);
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            m_280273_(g);
            g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 16, 0xFFFFFF);
            super.m_88315_(g, mx, my, pt);
        }
    }
}
