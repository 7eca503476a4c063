// Stand-in for Serene Seasons' SeasonHandler: each dimension's season data (shared by its server and client level).
package sereneseasons.season;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class SeasonHandler {
    private static final Map<ResourceKey<Level>, SeasonSavedData> DATA = new HashMap<>();

    public static SeasonSavedData getSeasonSavedData(Level level) {
        return DATA.computeIfAbsent(level.m_46472_(), k -> new SeasonSavedData());
    }

    public static void sendSeasonUpdate(Level level) {}
}
