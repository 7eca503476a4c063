package com.lk.electrical68.client;

import com.lk.electrical68.entity.SeatEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Quaternionf;

/**
 * Renders a player lying down while riding a seat that has a lying direction:
 * the player model is rotated 90° about the horizontal axis across that
 * direction and the body and head yaw are pointed along it. Purely visual;
 * the rotations are restored after the player is rendered.
 */
public final class LyingDown {

    private static float body, bodyO, head, headO;
    private static boolean pushed;

    private LyingDown() {}

    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(LyingDown::pre);
        MinecraftForge.EVENT_BUS.addListener(LyingDown::post);
    }

    private static void pre(RenderPlayerEvent.Pre e) {
        // Cleared up front so post never pops a pose that this render did not push.
        pushed = false;
        Player p = e.getEntity();
        // Only players riding a seat are affected.
        if (!(p.m_20202_() instanceof SeatEntity seat)) return;

        Direction d = seat.lyingToward();
        if (d == null) return;

        PoseStack ps = e.getPoseStack();
        ps.m_85836_();
        pushed = true;

        // rotation axis is horizontal and perpendicular to the lying direction
        float ax = d.m_122431_(), az = -d.m_122429_();
        // The rotation pivots 0.5 above the model origin; the -0.9 shift after it moves along the
        // rotated axes.
        ps.m_85837_(0, 0.5, 0);
        ps.m_252781_(new Quaternionf().rotateAxis((float) Math.toRadians(90.0), ax, 0, az));
        ps.m_85837_(0, -0.9, 0);

        // All four values are saved before being overwritten, and post restores them.
        body = p.f_20883_; bodyO = p.f_20884_; head = p.f_20885_; headO = p.f_20886_;
        float yaw = d.m_122424_().m_122435_();
        // Previous and current are set to the same yaw, so there is nothing to interpolate between
        // frames.
        p.f_20884_ = yaw; p.f_20883_ = yaw;
        p.f_20886_ = yaw; p.f_20885_ = yaw;
    }

    private static void post(RenderPlayerEvent.Post e) {
        // Pops only if pre pushed, keeping the pose stack balanced.
        if (!pushed) return;
        pushed = false;
        e.getPoseStack().m_85849_();
        Player p = e.getEntity();
        p.f_20883_ = body; p.f_20884_ = bodyO; p.f_20885_ = head; p.f_20886_ = headO;
    }
}
