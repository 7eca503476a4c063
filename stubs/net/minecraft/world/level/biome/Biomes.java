// Stand-in for Minecraft's Biomes: the keys of the vanilla biomes the project names.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a subset of the game's biome keys, so a vanilla biome not listed here must be added
 * before code can name it.
 */
public class Biomes {
    /** WARM_OCEAN */
    public static final ResourceKey<Biome> f_48166_ = key("warm_ocean");
    /** LUKEWARM_OCEAN */
    public static final ResourceKey<Biome> f_48167_ = key("lukewarm_ocean");
    /** COLD_OCEAN */
    public static final ResourceKey<Biome> f_48168_ = key("cold_ocean");
    /** DEEP_LUKEWARM_OCEAN */
    public static final ResourceKey<Biome> f_48170_ = key("deep_lukewarm_ocean");
    /** DEEP_COLD_OCEAN */
    public static final ResourceKey<Biome> f_48171_ = key("deep_cold_ocean");
    /** DEEP_FROZEN_OCEAN */
    public static final ResourceKey<Biome> f_48172_ = key("deep_frozen_ocean");
    /** OCEAN */
    public static final ResourceKey<Biome> f_48174_ = key("ocean");
    /** SWAMP */
    public static final ResourceKey<Biome> f_48207_ = key("swamp");
    /** FROZEN_OCEAN */
    public static final ResourceKey<Biome> f_48211_ = key("frozen_ocean");
    /** FROZEN_RIVER */
    public static final ResourceKey<Biome> f_48212_ = key("frozen_river");
    /** MUSHROOM_FIELDS */
    public static final ResourceKey<Biome> f_48215_ = key("mushroom_fields");
    /** DEEP_OCEAN */
    public static final ResourceKey<Biome> f_48225_ = key("deep_ocean");
    /** DEEP_DARK */
    public static final ResourceKey<Biome> f_220594_ = key("deep_dark");
    /** MANGROVE_SWAMP */
    public static final ResourceKey<Biome> f_220595_ = key("mangrove_swamp");

    private static ResourceKey<Biome> key(String name) { return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", name)); }
}
