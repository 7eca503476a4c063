// Stand-in for Minecraft's Ingredient: the items (or item tag) a recipe slot accepts; read from json and the network.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    /** EMPTY */
    public static final Ingredient f_43901_ = new Ingredient(List.of(), List.of());
    private final List<ItemStack> stacks;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<ItemStack> stacks, List<TagKey<Item>> tags) {
        this.stacks = stacks;
        this.tags = tags;
    }

    /** of */
    public static Ingredient m_43929_(ItemLike... items) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemLike i : items) stacks.add(new ItemStack(i));
        return new Ingredient(stacks, List.of());
    }

    /** fromJson */
    public static Ingredient m_43917_(JsonElement json) {
        List<ItemStack> stacks = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        List<JsonElement> entries = new ArrayList<>();
        if (json.isJsonArray()) json.getAsJsonArray().forEach(entries::add);
        else entries.add(json);
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            // When an entry has both "tag" and "item", this stub takes the tag and ignores the
            // item, where Minecraft throws a JsonParseException; an entry with neither ends in a
            // NullPointerException here, not Minecraft's JsonParseException.
            if (o.has("tag")) tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(o.get("tag").getAsString())));
            else {
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(o.get("item").getAsString()));
                // Minecraft reports an unknown item with a JsonSyntaxException rather than an
                // IllegalArgumentException.
                if (item == null) throw new IllegalArgumentException("Unknown item '" + o.get("item").getAsString() + "'");
                stacks.add(new ItemStack(item));
            }
        }
        return new Ingredient(stacks, tags);
    }

    /** fromNetwork */
    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < n; i++) stacks.add(buf.m_130267_());
        return new Ingredient(stacks, List.of());
    }

    /** toNetwork */
    public void m_43923_(FriendlyByteBuf buf) {
        ItemStack[] items = m_43908_();
        buf.m_130130_(items.length);
        for (ItemStack s : items) buf.m_130055_(s);
    }

    /** getItems */
    public ItemStack[] m_43908_() {
        // This stub rebuilds the array on every call and scans the whole item registry for each
        // tag, where Minecraft resolves it once and caches it.
        List<ItemStack> out = new ArrayList<>(stacks);
        for (TagKey<Item> tag : tags) for (Item item : BuiltInRegistries.f_257033_) if (TagLoader.contains(tag, item)) out.add(new ItemStack(item));
        return out.toArray(new ItemStack[0]);
    }

    /** isEmpty */
    public boolean m_43947_() { return stacks.isEmpty() && tags.isEmpty(); }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (m_43947_()) return stack.m_41619_();
        for (ItemStack s : stacks) if (stack.m_150930_(s.m_41720_())) return true;
        for (TagKey<Item> tag : tags) if (stack.m_204117_(tag)) return true;
        return false;
    }

    @Override
    public String toString() { return "Ingredient" + Arrays.toString(m_43908_()); }
}
