// Stand-in for Minecraft's RecipeType: a kind of recipe; the vanilla ones used, registered under their ids.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    /** CRAFTING */
    RecipeType<CraftingRecipe> f_44107_ = register("crafting");
    /** SMELTING */
    RecipeType<Recipe<?>> f_44108_ = register("smelting");

    private static <T extends Recipe<?>> RecipeType<T> register(String id) {
        RecipeType<T> type = simple(new ResourceLocation("minecraft", id));
        BuiltInRegistries.f_256990_.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    /** Forge: a plain recipe type named by the id. */
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() { return id.toString(); }
        };
    }
}
