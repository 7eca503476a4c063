// Stand-in for Weather2's storm config: rain and storm odds, and each tornado and cyclone kind's chance per storm.
package weather2.config;

/**
 * Plain fields with fixed starting values here; nothing loads them from a config file as Weather2
 * does.
 */
public class ConfigStorm {
    public static int Storm_Rain_OddsTo1 = 150;
    public static int Storm_Rain_Overcast_OddsTo1 = 50;
    public static int Storm_PercentChanceOf_F0_Tornado = 50;
    public static int Storm_PercentChanceOf_F1_Tornado = 40;
    public static int Storm_PercentChanceOf_F2_Tornado = 30;
    public static int Storm_PercentChanceOf_F3_Tornado = 20;
    public static int Storm_PercentChanceOf_F4_Tornado = 10;
    public static int Storm_PercentChanceOf_F5_Tornado = 5;
    public static int Storm_PercentChanceOf_C0_Cyclone = 50;
    public static int Storm_PercentChanceOf_C1_Cyclone = 40;
    public static int Storm_PercentChanceOf_C2_Cyclone = 30;
    public static int Storm_PercentChanceOf_C3_Cyclone = 20;
    public static int Storm_PercentChanceOf_C4_Cyclone = 10;
    public static int Storm_PercentChanceOf_C5_Cyclone = 5;
    public static int Player_Storm_Deadly_OddsTo1 = 30;
    public static int Server_Storm_Deadly_OddsTo1 = 30;
    public static int Player_Storm_Deadly_OddsTo1_Land_Based = 30;
    public static int Server_Storm_Deadly_OddsTo1_Land_Based = 30;
    public static int Storm_OddsTo1OfOceanBasedStorm = 300;
    public static int Storm_OddsTo1OfHighWindWaterSpout = 150;
    public static int Player_Storm_Deadly_TimeBetweenInTicks = 12000;
    public static int Server_Storm_Deadly_TimeBetweenInTicks = 12000;
    public static int Player_Storm_Deadly_TimeBetweenInTicks_Land_Based = 12000;
    public static int Server_Storm_Deadly_TimeBetweenInTicks_Land_Based = 12000;
}
