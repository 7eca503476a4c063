// Stand-in for Forge's ForgeRegistries: Forge's registries, answering from the game's entries; Forge's own are listed too.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.StructureModifier;
import net.minecraftforge.fluids.FluidType;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = game("block");
    public static final IForgeRegistry<Fluid> FLUIDS = game("fluid");
    public static final IForgeRegistry<Item> ITEMS = game("item");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = game("mob_effect");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = game("sound_event");
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = game("enchantment");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = game("entity_type");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = game("block_entity_type");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = game("menu");
    public static final IForgeRegistry<RecipeType<?>> RECIPE_TYPES = game("recipe_type");
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = game("recipe_serializer");
    public static final IForgeRegistry<Feature<?>> FEATURES = game("worldgen/feature");

    /** The game's registry of this name (made and listed if the game has none yet), seen through Forge. */
    @SuppressWarnings("unchecked")
    private static <T> IForgeRegistry<T> game(String name) {
        // Forge's fields come from its own registry manager; here each wraps the game's built-in
        // registry, so both sides see one set of entries.
        ResourceLocation id = new ResourceLocation("minecraft", name);
        Registry<?> r = BuiltInRegistries.REGISTRY.m_7745_(id);
        return new ForgeRegistry<>(r != null ? (MappedRegistry<T>) r : BuiltInRegistries.add(ResourceKey.<T>m_135788_(id)));
    }

    public static final class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS = ResourceKey.m_135788_(new ResourceLocation("minecraft", "block"));
        public static final ResourceKey<Registry<Item>> ITEMS = ResourceKey.m_135788_(new ResourceLocation("minecraft", "item"));
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = ResourceKey.m_135788_(new ResourceLocation("minecraft", "entity_type"));
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = forge("fluid_type");
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = forge("global_loot_modifier_serializers");
        public static final ResourceKey<Registry<Codec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS = forge("biome_modifier_serializers");
        public static final ResourceKey<Registry<Codec<? extends StructureModifier>>> STRUCTURE_MODIFIER_SERIALIZERS = forge("structure_modifier_serializers");

        /** A Forge-only registry: made with BuiltInRegistries.add so the start fires its event too. */
        private static <T> ResourceKey<Registry<T>> forge(String name) {
            ResourceKey<Registry<T>> key = ResourceKey.m_135788_(new ResourceLocation("forge", name));
            // Forge only builds the key here; its registry comes from Forge's own registry setup.
            if (BuiltInRegistries.REGISTRY.m_7745_(key.m_135782_()) == null) BuiltInRegistries.add(key);
            return key;
        }
    }
}
