// Stand-in for Minecraft's LevelTickAccess: the scheduled ticks of a level.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public interface LevelTickAccess<T> {
    /** willTickThisTick */
    boolean m_183582_(BlockPos pos, T type);

    /** clearArea */
    void m_193234_(BoundingBox area);
}
