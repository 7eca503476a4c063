// Stand-in for Serene Seasons' fertility config: whether crops keep to their seasons.
package sereneseasons.config;

public class FertilityConfig {
    public boolean seasonalCrops = true;
}
