package com.lk.electrical68.vehicle;

import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The canoe. Three seats, and every paddler past the first makes it faster; the large one seats
 * nine but is only half as fast alone.
 */
public class Canoe extends Boat {

    /**
     * BASE is a small canoe's speed with one paddler. The large canoe starts from half of it.
     */
    public static final double BASE = 1.25, PER_PERSON = 0.5;

    public Canoe(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    public boolean large() { return m_6095_() == ModRegistry.LARGE_CANOE.get(); }

    @Override
    protected int m_213801_() { return large() ? 9 : 3; }

    protected float spacing() { return large() ? 0.78F : 1.0F; }

    /** Players and non-animal living riders paddle. */
    public int paddlers() {
        int n = 0;
        // Animals take seats but add no speed.
        for (Entity e : m_20197_()) if (e instanceof Player || e instanceof LivingEntity && !(e instanceof Animal)) n++;
        return n;
    }

    /** Base speed, plus half of it again for each paddler past the first. */
    public double speed() {
        double base = large() ? BASE * 0.5 : BASE;
        // With three paddlers, speed is 1.25 × (1 + 0.5 × 2) = 2.5. A full large canoe gives 0.625
        // × (1 + 0.5 × 8) = 3.125, five times its lone speed. An empty canoe still reports the
        // base.
        return base * (1.0 + PER_PERSON * Math.max(0, paddlers() - 1));
    }

    @Override
    protected void m_19956_(Entity e, Entity.MoveFunction move) {
        if (!m_20363_(e)) return;
        int i = m_20197_().indexOf(e), n = m_213801_();
        // Riders sit down the centreline, front first.
        float along = (((n - 1) / 2.0F) - i) * spacing();
        double y = (this.m_213877_() ? 0.01 : this.m_6048_()) + e.m_6049_();
        // Yaw goes from degrees to radians and is turned a quarter, so the along axis points the
        // way the boat faces.
        Vec3 seat = new Vec3(along, 0, 0).m_82524_(-this.m_146908_() * 0.017453292F - 1.5707964F);
        move.m_20372_(e, m_20185_() + seat.f_82479_, m_20186_() + y, m_20189_() + seat.f_82481_);
        this.m_38321_(e);
    }

    @Override public double m_6048_() { return -0.12; }

    @Override public Item m_38369_() {
        return large() ? ModRegistry.LARGE_CANOE_ITEM.get() : ModRegistry.CANOE_ITEM.get();
    }
}
