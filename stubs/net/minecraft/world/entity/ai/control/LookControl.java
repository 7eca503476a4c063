// Stand-in for Minecraft's LookControl: where a mob wants to look; it does not turn.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    /** setLookAt */
    public void m_148051_(Entity entity) {}

    /** setLookAt */
    public void m_24960_(Entity entity, float yMax, float xMax) {}

    /** setLookAt */
    public void m_24946_(double x, double y, double z) {}
}
