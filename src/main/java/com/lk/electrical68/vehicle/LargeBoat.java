package com.lk.electrical68.vehicle;

import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A larger boat with four seats. */
public class LargeBoat extends Boat {

    public LargeBoat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    @Override
    protected int m_213801_() { return 4; }

    /**
     * Seat offset for rider {@code i} of {@code n}: two rows, front and back. A lone rider and the
     * third of three sit on the centreline, the others alternate sides. Returns {along, sideways}.
     */
    protected float[] seat(int i, int n) {
        // Riders 0 and 1 take the front row, and riders 2 and 3 take the back.
        float along = i < 2 ? 0.55F : -0.65F;
        // With two riders, both sit in front at ±0.32. With three, the third sits alone on the
        // centreline at the back. With four, the back row splits too. Seats follow the current
        // count, so riders shift as others board or leave.
        float out = n == 1 || n == 3 && i == 2 ? 0.0F : (i % 2 == 0 ? 0.32F : -0.32F);
        return new float[]{along, out};
    }

    @Override
    protected void m_19956_(Entity e, Entity.MoveFunction move) {
        if (!m_20363_(e)) return;
        int i = m_20197_().indexOf(e), n = m_20197_().size();
        float[] s = seat(i, n);
        double y = (this.m_213877_() ? 0.01 : this.m_6048_()) + e.m_6049_();
        Vec3 seat = new Vec3(s[0], 0, s[1]).m_82524_(-this.m_146908_() * 0.017453292F - 1.5707964F);
        move.m_20372_(e, m_20185_() + seat.f_82479_, m_20186_() + y, m_20189_() + seat.f_82481_);
        this.m_38321_(e);
    }

    @Override
    public Item m_38369_() { return ModRegistry.largeBoatItem(this.m_28554_()); }
}
