// Stand-in for Minecraft's Potions: the vanilla potions the project names.
package net.minecraft.world.item.alchemy;

public class Potions {
    /** EMPTY */
    public static final Potion f_43598_ = new Potion("empty");
    /** WATER */
    public static final Potion f_43599_ = new Potion("water");
}
