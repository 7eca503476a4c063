// Stand-in for Minecraft's BlockTags: the vanilla block tags the project checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    /** WART_BLOCKS */
    public static final TagKey<Block> f_13027_ = create(new ResourceLocation("minecraft", "wart_blocks"));
    /** SAND */
    public static final TagKey<Block> f_13029_ = create(new ResourceLocation("minecraft", "sand"));
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = create(new ResourceLocation("minecraft", "leaves"));
    /** BEDS */
    public static final TagKey<Block> f_13038_ = create(new ResourceLocation("minecraft", "beds"));
    /** FLOWERS */
    public static final TagKey<Block> f_13041_ = create(new ResourceLocation("minecraft", "flowers"));
    /** ICE */
    public static final TagKey<Block> f_13047_ = create(new ResourceLocation("minecraft", "ice"));
    /** IMPERMEABLE */
    public static final TagKey<Block> f_13049_ = create(new ResourceLocation("minecraft", "impermeable"));
    /** BASE_STONE_OVERWORLD */
    public static final TagKey<Block> f_13061_ = create(new ResourceLocation("minecraft", "base_stone_overworld"));
    /** BASE_STONE_NETHER */
    public static final TagKey<Block> f_13062_ = create(new ResourceLocation("minecraft", "base_stone_nether"));
    /** CAMPFIRES */
    public static final TagKey<Block> f_13087_ = create(new ResourceLocation("minecraft", "campfires"));
    /** WOOL */
    public static final TagKey<Block> f_13089_ = create(new ResourceLocation("minecraft", "wool"));
    /** PLANKS */
    public static final TagKey<Block> f_13090_ = create(new ResourceLocation("minecraft", "planks"));
    /** WOODEN_STAIRS */
    public static final TagKey<Block> f_13096_ = create(new ResourceLocation("minecraft", "wooden_stairs"));
    /** WOODEN_SLABS */
    public static final TagKey<Block> f_13097_ = create(new ResourceLocation("minecraft", "wooden_slabs"));
    /** WOODEN_FENCES */
    public static final TagKey<Block> f_13098_ = create(new ResourceLocation("minecraft", "wooden_fences"));
    /** SAPLINGS */
    public static final TagKey<Block> f_13104_ = create(new ResourceLocation("minecraft", "saplings"));
    /** LOGS */
    public static final TagKey<Block> f_13106_ = create(new ResourceLocation("minecraft", "logs"));
    /** CRIMSON_STEMS */
    public static final TagKey<Block> f_13113_ = create(new ResourceLocation("minecraft", "crimson_stems"));
    /** DIRT */
    public static final TagKey<Block> f_144274_ = create(new ResourceLocation("minecraft", "dirt"));
    /** MINEABLE_WITH_AXE */
    public static final TagKey<Block> f_144280_ = create(new ResourceLocation("minecraft", "mineable/axe"));
    /** MINEABLE_WITH_PICKAXE */
    public static final TagKey<Block> f_144282_ = create(new ResourceLocation("minecraft", "mineable/pickaxe"));
    /** MINEABLE_WITH_SHOVEL */
    public static final TagKey<Block> f_144283_ = create(new ResourceLocation("minecraft", "mineable/shovel"));
    /** TERRACOTTA */
    public static final TagKey<Block> f_198156_ = create(new ResourceLocation("minecraft", "terracotta"));

    public static TagKey<Block> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256747_, id); }
}
