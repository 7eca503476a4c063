// Stand-in for Minecraft's ServerStatsCounter: a player's statistics on the server.
package net.minecraft.stats;

public class ServerStatsCounter extends StatsCounter {
}
