// Stand-in for TACZ (Timeless and Classics Zero), loaded as a mod: only its gun and ammo items, which the project looks up by id, and its gun smith table's recipe type.
package com.tacz.guns;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("tacz")
public class GunMod {
    static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tacz");
    static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "tacz");
    static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "tacz");
    static final RegistryObject<RecipeType<GunSmithRecipe>> GUN_SMITH_TABLE = RECIPE_TYPES.register("gun_smith_table_crafting",
            () -> RecipeType.simple(new ResourceLocation("tacz", "gun_smith_table_crafting")));
    static final RegistryObject<RecipeSerializer<GunSmithRecipe>> GUN_SMITH_SERIALIZER = RECIPE_SERIALIZERS.register("gun_smith_table_crafting", GunSmithRecipe.Serializer::new);
    static {
        ITEMS.register("modern_kinetic_gun", () -> new Item(new Item.Properties().m_41487_(1)));
        ITEMS.register("ammo", () -> new Item(new Item.Properties()));
    }

    public GunMod() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        RECIPE_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        RECIPE_SERIALIZERS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
