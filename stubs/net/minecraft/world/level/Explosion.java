// Stand-in for Minecraft's Explosion: where, how strong and from whom; the level's explode lists, breaks and hurts.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Entity source;
    private final double x, y, z;
    /** radius */
    private final float f_46017_;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.f_46017_ = radius;
    }

    /** getDirectSourceEntity */
    public Entity m_253049_() { return source; }

    /** getIndirectSourceEntity */
    public LivingEntity m_252906_() { return source instanceof LivingEntity le ? le : null; }

    public Vec3 getPosition() { return new Vec3(x, y, z); }

    public Entity getExploder() { return source; }
}
