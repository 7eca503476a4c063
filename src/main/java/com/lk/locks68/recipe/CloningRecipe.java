/*
 * Defines a shapeless crafting recipe that copies the id of one locking item onto a new result
 * stack. matches scans the grid for the first stack that has an id and fits the locking
 * ingredient, then requires every other stack to pair one-to-one with the blank ingredients.
 * assemble finds that same stack and copies its id onto result.m_41777_(), and getRemainingItems
 * puts a copy of it back in its slot of the remaining list. The nested Serializer builds the
 * recipe from JSON and writes and reads it on the network in one fixed field order.
 */
package com.lk.locks68.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lk.locks68.LocksRegistry;
import com.lk.locks68.item.LockingItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.RecipeMatcher;

public class CloningRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    /**
     * Only a stack that both fits this ingredient and passes LockingItem.hasId can fill the
     * locking role.
     */
    final Ingredient locking;
    /**
     * One ingredient per extra grid stack; the JSON reader accepts 1 to 8 of them.
     */
    final NonNullList<Ingredient> blanks;
    /**
     * assemble passes result.m_41777_() to copyId rather than this field itself.
     */
    final ItemStack result;

    public CloningRecipe(ResourceLocation id, Ingredient locking, NonNullList<Ingredient> blanks, ItemStack result) {
        this.id = id;
        this.locking = locking;
        this.blanks = blanks;
        this.result = result;
    }

    public boolean matches(CraftingContainer inv, Level level) {
        ItemStack locking = ItemStack.f_41583_;
        List<ItemStack> rest = new ArrayList<>();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_()) continue;
            // Only the first qualifying stack is taken; a later one, even an identical item, goes
            // into rest and must match a blank. With two id'd items and one blank ingredient, rest
            // holds two stacks, so the size check fails.
            if (locking.m_41619_() && LockingItem.hasId(s) && this.locking.test(s)) locking = s; else rest.add(s);
        }
        // Counts must be equal because findMatches pairs each input with one ingredient and gives
        // null when no full pairing exists.
        return !locking.m_41619_() && rest.size() == blanks.size() && RecipeMatcher.findMatches(rest, blanks) != null;
    }

    public ItemStack assemble(CraftingContainer inv, RegistryAccess access) {
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            // Uses the same test in the same slot order as matches, so the id comes from the stack
            // matches chose as the locking item.
            if (!s.m_41619_() && LockingItem.hasId(s) && locking.test(s)) return LockingItem.copyId(s, result.m_41777_());
        }
        // Reached when no slot qualifies, and the same grid also fails matches.
        return ItemStack.f_41583_;
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingContainer inv) {
        NonNullList<ItemStack> l = NonNullList.m_122780_(inv.m_6643_(), ItemStack.f_41583_);
        boolean kept = false;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            // kept stops after the first qualifying slot; every other slot, blanks included, stays
            // ItemStack.f_41583_ in the returned list.
            if (!kept && !s.m_41619_() && LockingItem.hasId(s) && locking.test(s)) {
                l.set(i, s.m_41777_());
                kept = true;
            }
        }
        return l;
    }

    @Override
    public boolean m_8004_(int w, int h) {
        // Needs one cell per blank plus one for the locking item: 3 blanks need 4 cells, so a 2x2
        // grid fits, while 8 blanks need 9 cells, so only a 3x3 does.
        return blanks.size() + 1 <= w * h;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        NonNullList<Ingredient> l = NonNullList.m_122779_();
        // The locking ingredient comes first, then the blanks in their stored order.
        l.add(locking);
        l.addAll(blanks);
        return l;
    }

    @Override
    public boolean m_5598_() {
        return false;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return LocksRegistry.CLONING.get();
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    /**
     * These four overrides forward to the plain methods above, so the grid logic lives in one
     * place.
     */
    @Override
    public NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        return getRemainingItems(container);
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return assemble(container, access);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        return matches(container, level);
    }

    /** Serializer for a shapeless recipe: one locking item and 1 to 8 blank parts. */
    public static class Serializer implements RecipeSerializer<CloningRecipe> {
        @Override
        public CloningRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // Reads the "locking" key as an ingredient, then each entry of the "blanks" array, in
            // order.
            Ingredient locking = Ingredient.m_43917_(json.get("locking"));
            JsonArray arr = GsonHelper.m_13933_(json, "blanks");
            NonNullList<Ingredient> blanks = NonNullList.m_122779_();
            for (int i = 0; i < arr.size(); i++) blanks.add(Ingredient.m_43917_(arr.get(i)));
            // With 1 locking item plus at most 8 blanks, the recipe never needs more than 9 cells.
            if (blanks.isEmpty() || blanks.size() > 8) {
                throw new JsonParseException("A cloning recipe needs 1 to 8 blanks");
            }
            return new CloningRecipe(id, locking, blanks, ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result")));
        }

        @Override
        public CloningRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            Ingredient locking = Ingredient.m_43940_(buf);
            // Fields are read in the order m_6178_ writes them: locking, blank count, each blank,
            // then result.
            int n = buf.m_130242_();
            NonNullList<Ingredient> blanks = NonNullList.m_122779_();
            for (int i = 0; i < n; i++) blanks.add(Ingredient.m_43940_(buf));
            return new CloningRecipe(id, locking, blanks, buf.m_130267_());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, CloningRecipe recipe) {
            // This write order must mirror m_8005_'s read order; changing one without the other
            // misreads every later field.
            recipe.locking.m_43923_(buf);
            buf.m_130130_(recipe.blanks.size());
            for (Ingredient i : recipe.blanks) i.m_43923_(buf);
            buf.m_130055_(recipe.result);
        }
    }
}
