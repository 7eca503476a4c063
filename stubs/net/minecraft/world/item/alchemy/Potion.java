// Stand-in for Minecraft's Potion: a kind of potion by its name.
package net.minecraft.world.item.alchemy;

public class Potion {
    final String name;

    Potion(String name) { this.name = name; }
}
