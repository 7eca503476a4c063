// Stand-in for AmbientSounds: only its config's volume, which the project sets by name.
package team.creative.ambientsounds;

public class AmbientSounds {
    public static final Config CONFIG = new Config();

    public static class Config {
        public double volume = 1.0;
    }
}
