// Stand-in for Weather2's wind config: its live static settings.
package weather2.config;

public class ConfigWind {
    public static boolean Misc_windOn = true;
    public static double windSpeedMin = 0.01;
    public static double windSpeedMax = 1.0;
    public static double windSpeedMinGlobalOvercastRaining = 0.5;
    public static int highWindOddsTo1 = 3000;
}
