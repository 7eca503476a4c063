// Stand-in for Presence Footsteps: only its instance's config, whose fields the project sets by name.
package eu.ha3.presencefootsteps;

public class PresenceFootsteps {
    private static final PresenceFootsteps INSTANCE = new PresenceFootsteps();

    public final Config config = new Config();

    public static PresenceFootsteps getInstance() { return INSTANCE; }

    public static class Config {
        public int maxSteppingEntities = 50;
        public int volume = 70;
    }
}
