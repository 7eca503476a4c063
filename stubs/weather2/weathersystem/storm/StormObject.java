// Stand-in for Weather2's StormObject: a storm, which may have grown into a tornado or a cyclone.
package weather2.weathersystem.storm;

public class StormObject extends WeatherObject {
    private final boolean tornado, cyclone;

    public StormObject(long id, boolean tornado, boolean cyclone) {
        this.ID = id;
        this.tornado = tornado;
        this.cyclone = cyclone;
    }

    public boolean isTornadoFormingOrGreater() { return tornado; }

    public boolean isCycloneFormingOrGreater() { return cyclone; }
}
