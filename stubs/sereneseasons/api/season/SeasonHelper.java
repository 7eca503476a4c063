// Stand-in for Serene Seasons' SeasonHelper: the season state of a level.
package sereneseasons.api.season;

import net.minecraft.world.level.Level;
import sereneseasons.season.SeasonHandler;
import sereneseasons.season.SeasonTime;

public class SeasonHelper {
    public static ISeasonState getSeasonState(Level level) {
        return new SeasonTime(SeasonHandler.getSeasonSavedData(level).seasonCycleTicks);
    }
}
