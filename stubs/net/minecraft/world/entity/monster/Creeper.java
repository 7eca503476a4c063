// Stand-in for Minecraft's Creeper: a creeper that never swells here.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    /** getSwellDir */
    public int m_32310_() { return -1; }

    /** isIgnited */
    public boolean m_32311_() { return false; }
}
