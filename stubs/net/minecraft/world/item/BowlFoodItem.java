// Stand-in for Minecraft's BowlFoodItem: a food eaten from a bowl.
package net.minecraft.world.item;

public class BowlFoodItem extends Item {
    public BowlFoodItem(Properties properties) { super(properties); }
}
