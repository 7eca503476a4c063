// Stand-in for Minecraft's SkeletonHorse: a skeleton horse.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Minecraft's extends AbstractHorse; this stub skips that class.
 */
public class SkeletonHorse extends Animal {
    public SkeletonHorse(EntityType<? extends SkeletonHorse> type, Level level) { super(type, level); }
}
