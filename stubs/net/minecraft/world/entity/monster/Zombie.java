// Stand-in for Minecraft's Zombie: a zombie that may be a baby.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    /** createAttributes */
    public static AttributeSupplier.Builder m_34328_() {
        return m_33035_().m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22284_, 2.0).m_22268_(Attributes.f_22287_, 0.0);
    }

    /**
     * Baby state is a plain field in this stub; Minecraft keeps it in synced entity data, and its
     * setBaby also changes speed.
     */
    @Override
    public boolean m_6162_() { return baby; }

    /** setBaby */
    public void m_6863_(boolean baby) { this.baby = baby; }

    /** addBehaviourGoals */
    protected void m_6878_() {}

    /** convertsInWater */
    protected boolean m_7593_() { return true; }
}
