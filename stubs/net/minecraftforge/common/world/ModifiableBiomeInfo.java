// Stand-in for Forge's ModifiableBiomeInfo: a biome's settings that biome modifiers may change (no world generation here).
package net.minecraftforge.common.world;

public class ModifiableBiomeInfo {
    public record BiomeInfo() {
        public static class Builder {
            private final BiomeGenerationSettingsBuilder generationSettings = new BiomeGenerationSettingsBuilder();

            public BiomeGenerationSettingsBuilder getGenerationSettings() { return generationSettings; }
        }
    }
}
