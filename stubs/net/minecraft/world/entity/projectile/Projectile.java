// Stand-in for Minecraft's Projectile: an entity with an owner that is shot; it does not fly here, hits come from the host.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /** getOwner */
    public Entity m_19749_() { return owner; }

    /** setOwner */
    public void m_5602_(Entity owner) { this.owner = owner; }

    /** shoot */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82490_(velocity);
        m_20256_(v);
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_))));
    }

    /** shootFromRotation */
    public void m_37251_(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        Vec3 dir = Vec3.m_82498_(xRot + zRot, yRot);
        m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, velocity, inaccuracy);
        m_20256_(m_20184_().m_82549_(shooter.m_20184_()));
    }

    /** onHit */
    protected void m_6532_(HitResult hit) {
        if (hit instanceof EntityHitResult e) m_5790_(e);
        else if (hit instanceof BlockHitResult b && hit.m_6662_() == HitResult.Type.BLOCK) m_8060_(b);
    }

    /** The host's part: the projectile flew into what the hit names. */
    public void hit(HitResult hit) { m_6532_(hit); }

    /** onHitEntity */
    protected void m_5790_(EntityHitResult hit) {}

    /** onHitBlock */
    protected void m_8060_(BlockHitResult hit) {}

    /** canHitEntity */
    protected boolean m_5603_(Entity target) { return target.m_6084_() && target != owner; }
}
