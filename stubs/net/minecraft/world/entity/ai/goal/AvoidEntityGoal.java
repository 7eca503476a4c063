// Stand-in for Minecraft's AvoidEntityGoal: a goal kept, never run.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed) {}

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed, Predicate<LivingEntity> avoid) {}

    /**
     * Always false, unlike Minecraft's, which seeks a nearby entity to flee.
     */
    @Override
    public boolean m_8036_() { return false; }
}
