// Stand-in for Minecraft's ShapedRecipe: here only its reading of a result stack from json.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ShapedRecipe {
    /** itemStackFromJson */
    public static ItemStack m_151274_(JsonObject json) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(GsonHelper.m_13906_(json, "item")));
        if (item == null) throw new IllegalArgumentException("Unknown item '" + GsonHelper.m_13906_(json, "item") + "'");
        return new ItemStack(item, GsonHelper.m_13824_(json, "count", 1));
    }
}
