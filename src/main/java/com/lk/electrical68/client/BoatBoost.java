/*
 * Changes the velocity of the boat the local player drives, once per client tick in the END phase.
 * A motor boat goes to motor, which rebuilds its forward speed from the throttle. Any other boat
 * gets a forward push scaled by a speed multiplier. Both paths do nothing when the block under the
 * boat carries the checked block tag.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.vehicle.Canoe;
import com.lk.electrical68.vehicle.LargeBoat;
import com.lk.electrical68.vehicle.MotorBoat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

public final class BoatBoost {
    private BoatBoost() {}
    /** Adds extra forward push to the ridden boat according to its speed; skipped on ice. */
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null || mc.m_91104_()) return;
        if (!(p.m_20202_() instanceof Boat boat)) return;
        // This only acts when the boat's m_6688_ is the player themself, so passengers never push.
        if (boat.m_6688_() != p) return;
        double mult = E68Config.safe(
                E68Config.BOAT_SPEED, 2.0);
        if (boat instanceof MotorBoat mb) {
            motor(mc, p, mb, mult);
            return;
        }
        // These override the configured value: a LargeBoat always uses 0.8, and a Canoe uses its
        // own speed.
        if (boat instanceof LargeBoat) mult = 0.8;
        if (boat instanceof Canoe cn) mult = cn.speed();
        // A multiplier near 1 would add nothing.
        if (Math.abs(mult - 1.0) < 0.01) return;
        if (mc.f_91073_.m_8055_(boat.m_20183_().m_7495_())
                .m_204336_(BlockTags.f_13047_)) return;

        float push = 0;
        if (p.f_108618_.f_108568_) push += 0.04F;
        if (p.f_108618_.f_108569_) push -= 0.005F;
        if (push == 0) return;
        // With mult 2.0 and only forward held, extra is 0.04 * 1 / 0.9 ≈ 0.044. With mult 0.8 it
        // is about -0.009, which works against the forward key. Holding both keys nets a push of
        // 0.035.
        double extra = push * (mult - 1) / 0.9;
        float yaw = boat.m_146908_() * 0.017453292F;
        boat.m_20256_(boat.m_20184_().m_82520_(
                Mth.m_14031_(-yaw) * extra,
                0,
                Mth.m_14089_(yaw) * extra));
    }

    /** Throttle: gas accelerates toward top speed, release coasts,
     *  brake decelerates hard and reverses slowly. */
    private static void motor(Minecraft mc, LocalPlayer p,
                              MotorBoat mb,
                              double boatSpeed) {
        if (mc.f_91073_.m_8055_(mb.m_20183_().m_7495_())
                .m_204336_(BlockTags.f_13047_)) return;
        boolean fuel = mb.fuel() > 0;
        // Without fuel, top is fixed at 0.12 and accel at 0.006. With fuel, boatSpeed 2 and speed
        // 1, top is 0.8 and accel is 0.02.
        double top = 0.4 * (fuel ? boatSpeed * mb.speed() : 0.3);
        double accel = fuel ? 0.04 * boatSpeed * mb.speed() * 0.25 : 0.006;
        float yaw = mb.m_146908_() * 0.017453292F;
        double fx = Mth.m_14031_(-yaw);
        double fz = Mth.m_14089_(yaw);
        Vec3 v = mb.m_20184_();
        // This splits the velocity into along (forward along the yaw) and a sideways remainder
        // sx/sz.
        double along = v.f_82479_ * fx + v.f_82481_ * fz;
        double sx = v.f_82479_ - along * fx, sz = v.f_82481_ - along * fz;
        boolean gas = p.f_108618_.f_108568_, brake = p.f_108618_.f_108569_;
        // Backward motion is zeroed before accelerating, so gas never speeds up a reverse.
        if (gas && !brake) along = Math.min(top, Math.max(0, along) + accel);
        else if (brake && !gas)
            along = along > 0 ? Math.max(0, along - accel * 1.5)
                              : Math.max(-top * 0.25, along - accel * 0.3);
        else return; // coasting: keep velocity as-is
        // Sideways drift keeps 80% each tick, and vertical speed stays unchanged.
        boat(mb, along * fx + sx * 0.8, v.f_82480_, along * fz + sz * 0.8);
    }

    private static void boat(Boat b,
                             double x, double y, double z) {
        b.m_20334_(x, y, z);
    }
}
