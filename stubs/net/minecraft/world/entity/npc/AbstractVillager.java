// Stand-in for Minecraft's AbstractVillager: a trading mob.
package net.minecraft.world.entity.npc;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

/**
 * In this stub isTrading is always false and the trade sounds are null; Minecraft's is true while
 * a player trades.
 */
public abstract class AbstractVillager extends AgeableMob {
    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    /** updateTrades */
    protected abstract void m_7604_();

    /** rewardTradeXp */
    protected abstract void m_8058_(MerchantOffer offer);

    /** isTrading */
    public boolean m_35306_() { return false; }

    /** showProgressBar */
    public boolean m_7826_() { return true; }

    /** a trader's flag, off unless overridden */
    public boolean m_35506_() { return false; }

    /** getNotifyTradeSound */
    public SoundEvent m_7596_() { return null; }

    /** getTradeUpdatedSound */
    protected SoundEvent m_6068_(boolean accepted) { return null; }
}
