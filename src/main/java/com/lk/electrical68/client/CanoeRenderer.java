/*
 * Renders a canoe entity by drawing block models scaled into thin boxes under the entity's pose.
 * The pose is turned by 180 minus the yaw and tilted while hurt, around a height of 0.375. The
 * hull is built symmetrically about the centre, then a position-only quad goes into a separate
 * render type across the deck. The pose is popped before the superclass call, so that call sees
 * the caller's transform.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.vehicle.Canoe;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/** Builds the canoe from scaled blocks: hull, tapered bow and stern, rails
 *  and rows of seats, with a water mask over the deck so water stays out. */
public class CanoeRenderer extends EntityRenderer<Canoe> {
    public CanoeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.8F;
    }

    @Override
    public ResourceLocation m_5478_(Canoe c) {
        return new ResourceLocation("minecraft", "textures/block/dark_oak_planks.png");
    }

    private static void cube(PoseStack ps, MultiBufferSource buf, int light,
                             BlockState b, double x, double y, double z,
                             double sx, double sy, double sz) {
        ps.m_85836_();
        // The x and z arguments are the box's centre and y is its bottom. The shift to the corner
        // comes before scaling, because the unit block model spans 0 to 1.
        ps.m_85837_(x - sx / 2, y, z - sz / 2);
        ps.m_85841_((float) sx, (float) sy, (float) sz);
        Minecraft.m_91087_().m_91289_()
                .m_110912_(b, ps, buf, light,
                        OverlayTexture.f_118083_);
        ps.m_85849_();
    }

    /** length scales with large flag. */
    @Override
    public void m_7392_(Canoe c, float yaw, float partial, PoseStack ps,
                        MultiBufferSource buf, int light) {
        ps.m_85836_();
        ps.m_85837_(0, 0.375, 0);
        ps.m_252781_(Axis.f_252436_.m_252977_(180 - yaw));
        // The tilt applies only while the hurt time left is positive. dmg is floored at 0 so a
        // fading value never flips the tilt.
        float hurt = c.m_38385_() - partial;
        float dmg = Math.max(0, c.m_38384_() - partial);
        if (hurt > 0)
            ps.m_252781_(Axis.f_252529_.m_252977_(
                    Mth.m_14031_(hurt) * hurt * dmg / 10 * c.m_38386_()));
        ps.m_85837_(0, -0.375, 0);

        boolean big = c.large();
        double len = big ? 7.4 : 3.6;   // large is about twice as long
        double w = big ? 1.25 : 1.0;    // large slightly wider
        double h = 0.5;
        BlockState hull = Blocks.f_50745_
                .m_49966_();
        BlockState rail = Blocks.f_50005_
                .m_49966_();
        BlockState seat = Blocks.f_50741_
                .m_49966_();
        // The straight section takes 62% of the length, and each tapered end gets half of the
        // rest. For a small canoe, len 3.6 gives mid 2.232 and end 0.684.
        double mid = len * 0.62;
        // keel + sides
        cube(ps, buf, light, hull, 0, 0, 0, w - 0.1, 0.08, mid);
        // Walls are centred 0.05 inside each edge, so their 0.1 thickness stays within w.
        cube(ps, buf, light, hull, w / 2 - 0.05, 0, 0, 0.1, h, mid);
        cube(ps, buf, light, hull, -w / 2 + 0.05, 0, 0, 0.1, h, mid);
        cube(ps, buf, light, rail, w / 2 - 0.05, h, 0, 0.14, 0.07, mid);
        cube(ps, buf, light, rail, -w / 2 + 0.05, h, 0, 0.14, 0.07, mid);
        // bow/stern taper
        double end = (len - mid) / 2;
        // sgn runs over -1 and +1 to build the two ends as mirror images.
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            double z0 = sgn * mid / 2;
            // Each angled side runs from a wall at half-width 0.45 to the centreline end distance
            // away. Small canoe: about 33.3 degrees and sideLen about 0.82.
            double ang = Math.toDegrees(Math.atan2(w / 2 - 0.05, end));
            double sideLen = Math.hypot(end, w / 2 - 0.05);
            for (int side = -1; side <= 1; side += 2) {
                ps.m_85836_();
                ps.m_85837_(side * (w / 2 - 0.05), 0, z0);
                // The sign product flips the turn for each of the four pieces, so every side bends
                // toward the centreline.
                ps.m_252781_(Axis.f_252436_.m_252977_((float) (sgn * side * -ang)));
                cube(ps, buf, light, hull, 0, 0, sgn * sideLen / 2, 0.1, h + 0.05, sideLen);
                cube(ps, buf, light, rail, 0, h + 0.05, sgn * sideLen / 2, 0.14, 0.07, sideLen);
                ps.m_85849_();
            }
            // end cap
            cube(ps, buf, light, hull, 0, 0, z0 + sgn * end * 0.35, w * 0.55, 0.08, end * 0.7);
            // A post 0.14 square and h+0.35 tall stands just short of each tip.
            cube(ps, buf, light, rail, 0, 0.05, z0 + sgn * (end - 0.06), 0.14, h + 0.35, 0.14);
        }
        // seats along the deck: 3 normally, 9 when large; any past the ends are skipped
        int seats = big ? 9 : 3;
        // Seats are centred on z 0, sp apart. Large: 9 seats from +3.12 to -3.12 against a limit
        // of about 2.72, so the outer two are skipped and 7 drawn. Small: seats at -1, 0, 1 all
        // fit under 1.32.
        double sp = big ? 0.78 : 1.0;
        for (int i = 0; i < seats; i++) {
            double z = ((seats - 1) / 2.0 - i) * sp;
            if (Math.abs(z) > mid / 2 + end * 0.3) continue;
            cube(ps, buf, light, seat, 0, 0.26, -z, w - 0.2, 0.06, 0.22);
        }
        VertexConsumer mask = buf.m_6299_(RenderType.m_110478_());
        Matrix4f m = ps.m_85850_().m_252922_();
        // The quad sits just under the wall tops. It spans the inner width and reaches halfway
        // into each tapered end.
        float hw = (float) (w / 2 - 0.1);
        float hz = (float) (mid / 2 + end * 0.5);
        float top = (float) (h - 0.02);
        quad(mask, m, -hw, top, -hz, hw, top, -hz, hw, top, hz, -hw, top, hz);
        // The pose pushed at the start is popped here, before the superclass draw.
        ps.m_85849_();
        super.m_7392_(c, yaw, partial, ps, buf, light);
    }

    private static void quad(VertexConsumer v, Matrix4f m,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3) {
        // Only positions are written, one corner at a time around the rectangle.
        v.m_252986_(m, x0, y0, z0).m_5752_();
        v.m_252986_(m, x1, y1, z1).m_5752_();
        v.m_252986_(m, x2, y2, z2).m_5752_();
        v.m_252986_(m, x3, y3, z3).m_5752_();
    }
}
