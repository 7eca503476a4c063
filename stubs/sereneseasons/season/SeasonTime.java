// Stand-in for Serene Seasons' SeasonTime: a point in the year, measured with the configured sub-season length.
package sereneseasons.season;

import sereneseasons.api.season.ISeasonState;
import sereneseasons.api.season.Season;
import sereneseasons.init.ModConfig;

public class SeasonTime implements ISeasonState {
    public static final SeasonTime ZERO = new SeasonTime(0);
    private final int time;

    public SeasonTime(int time) { this.time = time; }

    public int getSeasonCycleTicks() { return time; }

    public int getDayDuration() { return 24000; }

    public int getSubSeasonDuration() { return ModConfig.seasons.subSeasonDuration * getDayDuration(); }

    public Season.SubSeason getSubSeason() {
        return Season.SubSeason.values()[Math.floorMod(time / Math.max(1, getSubSeasonDuration()), 12)];
    }
}
