/*
 * Extends the player model and, after the stock animation, rewrites the arm angles from a pose
 * number the entity reports. Guards and settlers supply this number; other entities get 0, which
 * keeps the stock pose. A guard that is aiming uses the AnimationUtils two-arm hold whatever its
 * pose is.
 */
package com.lk.villages68.client;

import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.SettlerEntity;

import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** Player model with the NPC poses: arms set by the guard's or settler's pose, and the aim for guards. */
public class PeopleModel<T extends LivingEntity> extends PlayerModel<T> {
    public PeopleModel(ModelPart root) {
        super(root, false); // classic arm width
    }

    @Override
    public void m_6973_(T e, float ws, float wa, float age, float yaw, float pitch) {
        super.m_6973_(e, ws, wa, age, yaw, pitch);
        int pose = e instanceof GuardEntity gg ? gg.pose()
                : e instanceof SettlerEntity s ? s.pose() : 0;
        boolean aiming = e instanceof GuardEntity gg && gg.aiming();
        if (aiming) {
            AnimationUtils.m_102097_(this.f_102811_, this.f_102812_, this.f_102808_, true);
        } else switch (pose) {
            case 1 -> {
                this.f_102811_.f_104204_ = -0.1F + this.f_102808_.f_104204_;
                this.f_102812_.f_104204_ = 0.1F + this.f_102808_.f_104204_ + 0.4F;
                // Pose 1 raises both arms a quarter turn (-π/2) plus the head's pitch, with their
                // yaw following the head and the left arm turned a further 0.4 rad.
                this.f_102811_.f_104203_ = -1.5707964F + this.f_102808_.f_104203_;
                this.f_102812_.f_104203_ = -1.5707964F + this.f_102808_.f_104203_;
            }
            // Pose 2 uses the same hold as aiming.
            case 2 -> AnimationUtils.m_102097_(this.f_102811_, this.f_102812_, this.f_102808_, true);
            case 3 -> {
                this.f_102812_.f_104203_ = this.f_102812_.f_104203_ * 0.5F - 0.9424779F;
                this.f_102812_.f_104204_ = 0.5235988F;
            }
            case 4 -> {
                this.f_102811_.f_104203_ = -2.984513F;
                this.f_102811_.f_104204_ = 0.0F;
            }
            default -> { }
        }
        // The overlay parts copy the final arm transforms, so they follow whatever pose was set
        // above.
        this.f_103375_.m_104315_(this.f_102811_);
        this.f_103374_.m_104315_(this.f_102812_);
    }
}
