package com.lk.electrical68.sifter;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Sand sifting results: 32% copper nugget (1-2, or a single iron nugget when no copper nugget
 * is registered), 20% iron nugget (a quarter of those give 2), 8% stick, 40% nothing.
 * Iron sand always gives 3 iron nuggets.
 */
public final class Sifting {

    private Sifting() {}

    public static boolean isSand(ItemStack stack) {
        // An empty stack never counts as sand.
        return !stack.m_41619_()
            && (stack.m_150930_(Items.f_41830_) || stack.m_150930_(Items.f_41831_) || stack.m_204117_(ItemTags.f_13137_));
    }

    public static boolean isIronSand(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Matched by registry id, so this works whether or not that mod's item exists. An unknown
        // item gives a null id and returns false.
        return id != null && id.m_135827_().equals("thermal68") && id.m_135815_().equals("iron_sand");
    }

    public static ItemStack rollFor(ItemStack input, RandomSource random) {
        return isIronSand(input) ? new ItemStack(Items.f_42749_, 3) : roll(random);
    }

    /** The copper nugget from the copper backport mod, or null when it isn't registered. */
    private static Item copperNugget() {
        Item item = ForgeRegistries.ITEMS.getValue(
            new ResourceLocation("leafscopperbackport", "copper_nugget"));
        // Both null and f_41852_ are treated as not registered.
        return item == null || item == Items.f_41852_ ? null : item;
    }

    /** One sifting result; may be empty. */
    public static ItemStack roll(RandomSource random) {
        // The bands are cumulative on one draw: below 0.32 copper, below 0.52 iron, below 0.60
        // stick. For example, 0.45 gives iron. Moving one threshold resizes the next band.
        float chance = random.m_188501_();
        if (chance < 0.32F) {
            Item copper = copperNugget();
            if (copper != null) return new ItemStack(copper, 1 + random.m_188503_(2));
            return new ItemStack(Items.f_42749_);
        }
        // This second draw is independent of chance. 0.25 of the iron band is 5% of all rolls.
        if (chance < 0.52F) return new ItemStack(Items.f_42749_, 1 + (random.m_188501_() < 0.25F ? 1 : 0));
        if (chance < 0.60F) return new ItemStack(Items.f_42398_);
        return ItemStack.f_41583_;
    }
}
