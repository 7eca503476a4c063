// Stand-in for Forge's ModifiableStructureInfo: a structure's settings that structure modifiers may change (no world generation here).
package net.minecraftforge.common.world;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;

public class ModifiableStructureInfo {
    public record StructureInfo() {
        public static class Builder {
            private final StructureSettingsBuilder structureSettings = new StructureSettingsBuilder();

            public StructureSettingsBuilder getStructureSettings() { return structureSettings; }
        }
    }

    public static class StructureSettingsBuilder {
        private HolderSet<Biome> biomes;

        public void setBiomes(HolderSet<Biome> biomes) { this.biomes = biomes; }
    }
}
