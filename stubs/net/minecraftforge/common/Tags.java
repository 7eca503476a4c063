// Stand-in for Forge's Tags: Forge's common tags.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/**
 * Defines only a few of Forge's common tags; the real class has many more for each registry.
 */
public class Tags {
    public static class Items {
        public static final TagKey<Item> GLASS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "glass"));
        public static final TagKey<Item> GLASS_PANES = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "glass_panes"));
    }

    public static class Blocks {
        public static final TagKey<Block> COBBLESTONE = tag("cobblestone");
        public static final TagKey<Block> GLASS = tag("glass");
        public static final TagKey<Block> GRAVEL = tag("gravel");
        public static final TagKey<Block> NETHERRACK = tag("netherrack");
        public static final TagKey<Block> ORES = tag("ores");
        public static final TagKey<Block> STONE = tag("stone");

        private static TagKey<Block> tag(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", name)); }
    }

    public static class Biomes {
        public static final TagKey<Biome> IS_DESERT = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("forge", "is_desert"));
    }
}
