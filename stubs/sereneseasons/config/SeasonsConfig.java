// Stand-in for Serene Seasons' seasons config: the sub-season length in days and the starting sub-season.
package sereneseasons.config;

import java.util.List;

public class SeasonsConfig {
    public int subSeasonDuration = 8;
    public int startingSubSeason = 1;

    public void set(List<String> path, Object value) {}

    public void load() {}
}
