// Stand-in for Serene Seasons' ModConfig: its season and fertility settings.
package sereneseasons.init;

import sereneseasons.config.FertilityConfig;
import sereneseasons.config.SeasonsConfig;

public class ModConfig {
    public static SeasonsConfig seasons = new SeasonsConfig();
    public static FertilityConfig fertility = new FertilityConfig();
}
