package com.lk.nights68.client;

import com.lk.nights68.WorldSettings;

/** The "Extra Customization" tab in the Create New World screen. */
public class SeasonTab extends SectionTab {
    public static final String TITLE = "Extra Customization";

    // Scroll position, shared by every instance of the tab
    private static final int[] SCROLL = {0};

    public SeasonTab(WorldSettings w) {
        // A new tab is built each time the bar is rebuilt; the shared array keeps its scroll
        // position.
        super(TITLE, w, SeasonWidgets.EXTRA_SECTIONS, SCROLL, 1);
    }
}
