// Stand-in for Forge's EntityEvent: an event about one entity.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }

    public static class Size extends EntityEvent {
        private final Pose pose;
        private EntityDimensions newSize;

        public Size(Entity entity, Pose pose, EntityDimensions size) {
            super(entity);
            this.pose = pose;
            this.newSize = size;
        }

        /**
         * updateEyeHeight is ignored here; in Forge, true also recomputes the eye height.
         */
        public void setNewSize(EntityDimensions size, boolean updateEyeHeight) { this.newSize = size; }

        public EntityDimensions getNewSize() { return newSize; }
    }
}
