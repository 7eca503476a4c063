// Stand-in for Weather2's WeatherManager: the storms of a dimension.
package weather2.weathersystem;

import java.util.ArrayList;
import java.util.List;

import weather2.weathersystem.storm.WeatherObject;

public class WeatherManager {
    private final List<WeatherObject> storms = new ArrayList<>();

    public List<WeatherObject> getStormObjects() { return storms; }


    public void removeStormObject(long id) { storms.removeIf(s -> s.ID == id); }

    /**
     * Does nothing here; Weather2 tells clients the storm is gone.
     */
    public void syncStormRemove(WeatherObject storm) {}
}
