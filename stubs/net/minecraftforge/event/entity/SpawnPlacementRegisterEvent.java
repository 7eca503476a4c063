// Stand-in for Forge's SpawnPlacementRegisterEvent: the mod bus event where entity types get their spawn rules.
package net.minecraftforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    private final Map<EntityType<?>, Object[]> entries = new LinkedHashMap<>();

    public SpawnPlacementRegisterEvent() {}

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // Same-type calls overwrite here whatever the operation; Forge merges OR and AND
        // predicates.
        entries.put(entityType, new Object[] { placementType, heightmap, predicate, operation });
        SpawnPlacements.rule(entityType, predicate);
    }

    public enum Operation { OR, AND, REPLACE }
}
