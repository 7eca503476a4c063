// Stand-in for a TACZ gun smith table recipe: its materials and the gun or ammo it makes; read from json.
package com.tacz.guns;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.CraftingHelper;

public record GunSmithRecipe(ResourceLocation id, List<Material> materials, ItemStack result) implements Recipe<Container> {
    /** An ingredient and how many of it. */
    public record Material(Ingredient ingredient, int count) {}

    @Override public boolean m_5818_(Container container, Level level) { return false; }
    @Override public ItemStack m_5874_(Container container, RegistryAccess access) { return result.m_41777_(); }
    @Override public boolean m_8004_(int width, int height) { return false; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return GunMod.GUN_SMITH_SERIALIZER.get(); }
    @Override public RecipeType<?> m_6671_() { return GunMod.GUN_SMITH_TABLE.get(); }

    /** {"materials": [{"item" or "tag": id, "count": n}], "result": {"item": id, "count": n, "nbt": {...}}}. */
    public static class Serializer implements RecipeSerializer<GunSmithRecipe> {
        @Override
        public GunSmithRecipe m_6729_(ResourceLocation id, JsonObject json) {
            List<Material> materials = new ArrayList<>();
            for (JsonElement e : GsonHelper.m_13933_(json, "materials")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                int count = GsonHelper.m_13824_(o, "count", 1);
                o.remove("count");
                materials.add(new Material(Ingredient.m_43917_(o), count));
            }
            return new GunSmithRecipe(id, materials, CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true));
        }

        @Override public GunSmithRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) { return null; }
        @Override public void m_6178_(FriendlyByteBuf buf, GunSmithRecipe recipe) {}
    }
}
