// Stand-in for Serene Seasons' ISeasonState: where a level is in the year.
package sereneseasons.api.season;

public interface ISeasonState {
    int getSeasonCycleTicks();

    int getDayDuration();

    int getSubSeasonDuration();

    Season.SubSeason getSubSeason();
}
