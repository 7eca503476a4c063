// Stand-in for Minecraft's CraftingBookCategory: the recipe book groups.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory { BUILDING, REDSTONE, EQUIPMENT, MISC }
