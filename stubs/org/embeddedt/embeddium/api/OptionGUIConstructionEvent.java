// Stand-in for Embeddium's OptionGUIConstructionEvent: posted on Embeddium's own bus as its video settings screen is built; listeners add option pages.
package org.embeddedt.embeddium.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.jellysquid.mods.sodium.client.gui.options.OptionPage;

public class OptionGUIConstructionEvent {
    public static final Bus BUS = new Bus();

    private final List<OptionPage> pages = new ArrayList<>();

    public void addPage(OptionPage page) { pages.add(page); }

    public List<OptionPage> getPages() { return pages; }

    /** Embeddium's event bus: its listeners, each handed every event posted. */
    public static class Bus {
        private final List<Consumer<OptionGUIConstructionEvent>> listeners = new ArrayList<>();

        public void addListener(Consumer<OptionGUIConstructionEvent> listener) { listeners.add(listener); }

        public void post(OptionGUIConstructionEvent event) { for (var l : listeners) l.accept(event); }
    }
}
