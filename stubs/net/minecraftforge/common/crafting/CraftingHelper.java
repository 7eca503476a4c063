// Stand-in for Forge's CraftingHelper: reads a recipe result from JSON.
package net.minecraftforge.common.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class CraftingHelper {
    /** {"item": id, "count": n, "nbt": object or SNBT string}. */
    public static ItemStack getItemStack(JsonObject json, boolean readNBT) {
        // A missing item key fails here with a NullPointerException, not the JsonSyntaxException
        // Forge throws.
        String name = json.get("item").getAsString();
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(name));
        if (item == null) throw new JsonParseException("Unknown item '" + name + "'");
        ItemStack stack = new ItemStack(item, json.has("count") ? json.get("count").getAsInt() : 1);
        if (readNBT && json.has("nbt")) {
            var nbt = json.get("nbt");
            try {
                stack.m_41751_(TagParser.m_129359_(nbt.isJsonObject() ? nbt.toString() : nbt.getAsString()));
            } catch (CommandSyntaxException e) {
                throw new JsonParseException("Invalid NBT Entry: " + e);
            }
        }
        return stack;
    }
}
