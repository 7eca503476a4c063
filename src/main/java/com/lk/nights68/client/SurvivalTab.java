package com.lk.nights68.client;

import com.lk.nights68.WorldSettings;

/** Settings tab for the survival and horde sections. */
public class SurvivalTab extends SectionTab {

    public static final String TITLE = "Survival & Hordes";

    /**
     * Static, so every SurvivalTab shares this one-slot array.
     */
    private static final int[] SCROLL = {0};

    public SurvivalTab(WorldSettings settings) {
        super(TITLE, settings, SeasonWidgets.SURVIVAL_SECTIONS, SCROLL, 2);
    }
}
