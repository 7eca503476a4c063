package com.lk.thermal68.sea;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * The spear bolt: an arrow that keeps most of its speed underwater and pops
 * once it is out of the water.
 */
public class SpearBolt extends AbstractArrow {

    public SpearBolt(EntityType<? extends SpearBolt> type, Level level) {
        super(type, level);
        // Both constructors set the same value, so bolts loaded from the world match bolts that
        // are shot.
        m_36781_(5.0);
    }

    public SpearBolt(Level level, LivingEntity shooter) {
        super(SeaItems.BOLT_ENTITY.get(), shooter, level);
        m_36781_(5.0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // out of the water the bolt pops and vanishes
        if (!m_9236_().f_46443_ && m_6084_() && !m_20069_() && f_19797_ > 1) {
            if (m_9236_() instanceof ServerLevel slevel) {
                slevel.m_8767_(ParticleTypes.f_123772_,
                        m_20185_(), m_20186_(), m_20189_(), 6, 0.1D, 0.1D, 0.1D, 0.02D);
            }
            m_146870_();
        }
    }

    /** Keeps most of its speed underwater. */
    @Override
    protected float m_6882_() { return 0.985F; }

    /** Picked back up as a spear bolt. */
    @Override
    protected ItemStack m_7941_() {
        return new ItemStack(SeaItems.SPEAR_BOLT.get());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawn packet lets the client create this mod entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
