// Stand-in for the Walkie-Talkie mod's ModConfig: how many channels its walkie-talkies have.
package fr.flaton.walkietalkie.config;

public class ModConfig {
    public static int maxCanal = 16;
}
