// Stand-in for Minecraft's BuiltInRegistries: the game's registries; REGISTRY holds them all in load order.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.Fluid;

public class BuiltInRegistries {
    /** Every registry, in the order the loader fires their registration. */
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("minecraft", "root")));
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
    /**
     * In Minecraft, FLUID, BLOCK, ITEM and ENTITY_TYPE are defaulted registries that answer a
     * default entry (empty, air, air, pig) for an unknown id; here each is a plain MappedRegistry
     * with no default.
     */
    public static final MappedRegistry<Fluid> FLUID = add(Registries.FLUID);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT);
    /** BLOCK */
    public static final MappedRegistry<Block> f_256975_ = add(Registries.f_256747_);
    public static final MappedRegistry<Enchantment> ENCHANTMENT = add(Registries.ENCHANTMENT);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE);
    /** ITEM */
    public static final MappedRegistry<Item> f_257033_ = add(Registries.f_256913_);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<MenuType<?>> MENU = add(Registries.MENU);
    /** RECIPE_TYPE */
    public static final MappedRegistry<RecipeType<?>> f_256990_ = add(Registries.f_256954_);
    public static final MappedRegistry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(Registries.RECIPE_SERIALIZER);
    /** VILLAGER_PROFESSION */
    public static final MappedRegistry<VillagerProfession> f_256735_ = add(Registries.VILLAGER_PROFESSION);
    public static final MappedRegistry<Feature<?>> FEATURE = add(Registries.FEATURE);
    public static final MappedRegistry<PlacementModifierType<?>> PLACEMENT_MODIFIER_TYPE = add(Registries.f_256843_);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.f_279569_);

    /** Makes a registry and lists it in REGISTRY. */
    public static <T> MappedRegistry<T> add(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> r = new MappedRegistry<>(key);
        REGISTRY.register(key.m_135782_(), r);
        return r;
    }
}
