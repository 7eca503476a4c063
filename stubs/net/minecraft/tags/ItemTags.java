// Stand-in for Minecraft's ItemTags: the vanilla item tags the project checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    /** SAND */
    public static final TagKey<Item> f_13137_ = create(new ResourceLocation("minecraft", "sand"));
    /** FLOWERS */
    public static final TagKey<Item> f_13149_ = create(new ResourceLocation("minecraft", "flowers"));
    /** COALS */
    public static final TagKey<Item> f_13160_ = create(new ResourceLocation("minecraft", "coals"));
    /** WOOL */
    public static final TagKey<Item> f_13167_ = create(new ResourceLocation("minecraft", "wool"));
    /** PLANKS */
    public static final TagKey<Item> f_13168_ = create(new ResourceLocation("minecraft", "planks"));
    /** WOODEN_SLABS */
    public static final TagKey<Item> f_13175_ = create(new ResourceLocation("minecraft", "wooden_slabs"));
    /** SAPLINGS */
    public static final TagKey<Item> f_13180_ = create(new ResourceLocation("minecraft", "saplings"));
    /** LOGS */
    public static final TagKey<Item> f_13181_ = create(new ResourceLocation("minecraft", "logs"));
    /** LOGS_THAT_BURN */
    public static final TagKey<Item> f_13182_ = create(new ResourceLocation("minecraft", "logs_that_burn"));
    /** PICKAXES */
    public static final TagKey<Item> f_271360_ = create(new ResourceLocation("minecraft", "pickaxes"));

    public static TagKey<Item> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256913_, id); }
}
