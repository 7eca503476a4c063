// Stand-in for Minecraft's GroundPathNavigation: walking navigation that finds no paths.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    /** setCanOpenDoors */
    public void m_26477_(boolean canOpenDoors) {}
}
