// Stand-in for Minecraft's LootItemCondition: a condition of a loot table.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
}
