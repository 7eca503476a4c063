// Stand-in for Minecraft's BiomeTags: the vanilla biome tags the project checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class BiomeTags {
    /** IS_DEEP_OCEAN */
    public static final TagKey<Biome> f_207602_ = create(new ResourceLocation("minecraft", "is_deep_ocean"));
    /** IS_OCEAN */
    public static final TagKey<Biome> f_207603_ = create(new ResourceLocation("minecraft", "is_ocean"));
    /** IS_BEACH */
    public static final TagKey<Biome> f_207604_ = create(new ResourceLocation("minecraft", "is_beach"));
    /** IS_RIVER */
    public static final TagKey<Biome> f_207605_ = create(new ResourceLocation("minecraft", "is_river"));
    /** IS_MOUNTAIN */
    public static final TagKey<Biome> f_207606_ = create(new ResourceLocation("minecraft", "is_mountain"));
    /** IS_TAIGA */
    public static final TagKey<Biome> f_207609_ = create(new ResourceLocation("minecraft", "is_taiga"));
    /** IS_JUNGLE */
    public static final TagKey<Biome> f_207610_ = create(new ResourceLocation("minecraft", "is_jungle"));
    /** IS_FOREST */
    public static final TagKey<Biome> f_207611_ = create(new ResourceLocation("minecraft", "is_forest"));
    /** IS_OVERWORLD */
    public static final TagKey<Biome> f_215817_ = create(new ResourceLocation("minecraft", "is_overworld"));

    private static TagKey<Biome> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256952_, id); }
}
