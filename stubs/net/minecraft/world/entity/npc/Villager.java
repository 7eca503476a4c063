// Stand-in for Minecraft's Villager: a villager with its data.
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private final VillagerData data = new VillagerData(VillagerProfession.f_35585_);

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    /** getVillagerData */
    public VillagerData m_7141_() { return data; }

    @Override
    protected void m_7604_() {}

    @Override
    protected void m_8058_(MerchantOffer offer) {}

    /**
     * Breeding gives no child in this stub, unlike Minecraft, which makes a baby villager.
     */
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return null; }
}
