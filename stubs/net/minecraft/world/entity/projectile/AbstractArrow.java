// Stand-in for Minecraft's AbstractArrow: an arrow, its damage, pierce level and pickup rule; it does not fly here.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    /** pickup */
    public Pickup f_36705_ = Pickup.DISALLOWED;
    /** inGround */
    protected boolean f_36703_;
    private double baseDamage = 2.0;
    /**
     * This stub stores the pierce level, but nothing reads it; in Minecraft it lets the arrow pass
     * through entities.
     */
    private byte pierceLevel;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
    }

    /** getPickupItem */
    protected abstract ItemStack m_7941_();

    /** setBaseDamage */
    public void m_36781_(double damage) { baseDamage = damage; }

    /** getBaseDamage */
    public double m_36789_() { return baseDamage; }

    /** setPierceLevel */
    public void m_36735_(byte level) { pierceLevel = level; }

    /** getWaterInertia */
    protected float m_6882_() { return 0.6F; }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
