// Stand-in for Minecraft's Enemy: the mark of a hostile mob.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
