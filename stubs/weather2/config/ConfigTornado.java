// Stand-in for Weather2's tornado config: the server-wide switch.
package weather2.config;

public class ConfigTornado {
    public static boolean Storm_NoTornadosOrCyclones = false;
}
