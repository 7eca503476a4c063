// Stand-in for Minecraft's RecipeManager: the loaded recipes by id; reads a recipe from json through its serializer.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    /** getRecipes */
    public Collection<Recipe<?>> m_44051_() { return List.copyOf(byId.values()); }

    /** byKey */
    public java.util.Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return java.util.Optional.ofNullable(byId.get(id)); }

    /** replaceRecipes */
    public void m_44024_(Iterable<Recipe<?>> recipes) {
        byId.clear();
        for (Recipe<?> r : recipes) byId.put(r.m_6423_(), r);
    }

    /** getAllRecipesFor */
    @SuppressWarnings("unchecked")
    public <C extends net.minecraft.world.Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> r : byId.values()) if (r.m_6671_() == type) out.add((T) r);
        return out;
    }

    /** fromJson */
    public static Recipe<?> m_44045_(ResourceLocation id, JsonObject json) {
        ResourceLocation type = new ResourceLocation(GsonHelper.m_13906_(json, "type"));
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.m_7745_(type);
        if (serializer == null) throw new IllegalArgumentException("Invalid or unsupported recipe type '" + type + "'");
        return serializer.m_6729_(id, json);
    }
}
