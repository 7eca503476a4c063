// Stand-in for Minecraft's PathNavigation: a mob's navigation; it finds no paths and is always done.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    /** mob */
    protected final Mob f_26494_;
    /** level */
    protected final Level f_26495_;

    protected PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** createPath */
    public Path m_7864_(BlockPos pos, int accuracy) { return null; }

    /** moveTo */
    public boolean m_26519_(double x, double y, double z, double speed) { return false; }

    /** moveTo */
    public boolean m_5624_(Entity entity, double speed) { return false; }

    /** moveTo */
    public boolean m_26536_(Path path, double speed) { return false; }

    /** isDone */
    public boolean m_26571_() { return true; }

    /** stop */
    public void m_26573_() {}

    /** setCanFloat */
    public void m_7008_(boolean canFloat) {}
}
