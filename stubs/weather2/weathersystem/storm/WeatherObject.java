// Stand-in for Weather2's WeatherObject: a weather system with its id.
package weather2.weathersystem.storm;

public class WeatherObject {
    public long ID;
}
