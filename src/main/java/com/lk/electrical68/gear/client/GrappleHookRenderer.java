/*
 * Draws a grappling hook entity as a rope from the hook back to its owner's hand, plus an oriented
 * head model when that model is available. Nothing is drawn unless the owner is a player. The
 * render origin is the hook, so render takes the world-space hand position from hand() and
 * subtracts the interpolated hook position to get the rope vector. rope() builds the geometry from
 * that vector and sags it while the hook is not stuck. Frustum culling is turned off so the rope
 * stays visible when the hook is off screen.
 */
package com.lk.electrical68.gear.client;

import com.lk.electrical68.gear.GrappleHook;
import com.lk.electrical68.gear.GrapplingHookItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;

public class GrappleHookRenderer extends EntityRenderer<GrappleHook> {

    /**
     * Extra model registered by GearClient's ModelEvent listener; render fetches it from the model
     * manager by this id.
     */
    public static final ResourceLocation HEAD =
            new ResourceLocation("electrical68", "item/grapple_head");

    public GrappleHookRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(GrappleHook e) {
        // Block atlas, the same texture the head model is drawn with.
        return TextureAtlas.f_118259_;
    }

    @Override
    public void m_7392_(GrappleHook hook, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        Entity o = hook.m_19749_();
        // Hooks whose owner is missing or not a player draw nothing, not even the rope.
        if (!(o instanceof Player p)) return;
        Vec3 hand = hand(p, pt);
        // Interpolates between last and current tick position with the partial tick so the rope
        // end moves smoothly between ticks.
        double hx = Mth.m_14139_(pt, hook.f_19854_, hook.m_20185_());
        double hy = Mth.m_14139_(pt, hook.f_19855_, hook.m_20186_());
        double hz = Mth.m_14139_(pt, hook.f_19856_, hook.m_20189_());
        float dx = (float) (hand.f_82479_ - hx), dy = (float) (hand.f_82480_ - hy), dz = (float) (hand.f_82481_ - hz);

        BakedModel model = Minecraft.m_91087_().m_91304_().getModel(HEAD);
        // Skips the head when the lookup fell back to the missing model, leaving only the rope.
        if (model != null && model != Minecraft.m_91087_().m_91304_().m_119409_()) {
            // orient the head along the rope, pointing away from the hand
            Vec3 dir = new Vec3(-dx, -dy, -dz);
            // A near-zero vector (hand at the hook) cannot be normalised, so the head is skipped
            // then.
            if (dir.m_82556_() > 1e-4) {
                dir = dir.m_82541_();
                ps.m_85836_();
                // Yaw atan2(x, z) about Y, then tilt acos(y) about X, maps the model's up axis
                // onto dir; a straight-up dir gives zero tilt.
                ps.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(dir.f_82479_, dir.f_82481_)));
                ps.m_252781_(Axis.f_252529_.m_252961_((float) Math.acos(Mth.m_14008_(dir.f_82480_, -1.0, 1.0))));
                ps.m_85841_(0.6f, 0.6f, 0.6f);
                // In scaled space this centres the model's 0..1 X and Z extent on the rope line.
                ps.m_85837_(-0.5, 0, -0.5);
                RenderType rt = RenderType.m_110458_(TextureAtlas.f_118259_);
                Minecraft.m_91087_().m_91289_().m_110937_().renderModel(ps.m_85850_(),
                        buf.m_6299_(rt), null, model, 1f, 1f, 1f, light, OverlayTexture.f_118083_,
                        ModelData.EMPTY, rt);
                ps.m_85849_();
            }
        }
        // Slack 0.25 while the hook flies, 0 once stuck so the rope is drawn taut.
        rope(ps, buf, dx, dy, dz, hook.stuck() ? 0f : 0.25f, light);
        super.m_7392_(hook, yaw, pt, ps, buf, light);
    }

    // two crossed strips along a sagging curve, shade alternating per segment
    private static void rope(PoseStack ps, MultiBufferSource buf, float dx, float dy, float dz, float slack, int light) {
        // Vertices are written in pairs to form a strip, transformed by the current pose so they
        // stay relative to the hook.
        VertexConsumer vc = buf.m_6299_(RenderType.m_110475_());
        Matrix4f m = ps.m_85850_().m_252922_();
        float w = 0.035f;
        float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        float h = Mth.m_14116_(dx * dx + dz * dz);
        // (px, -pz) is the horizontal perpendicular of (dx, dz) at half width; a vertical rope (h
        // near zero) falls back to an X offset.
        float px = h < 1e-4f ? w / 2 : dz / h * w / 2, pz = h < 1e-4f ? 0 : dx / h * w / 2;
        int n = 24;
        for (int i = 0; i <= n; i++) {
            // 24 segments give 25 vertex pairs; the even/odd shade switch gives the banded look.
            float f = (float) i / n, c = i % 2 == 0 ? 0.8f : 1f;
            // Sag is the parabola 4f(1-f), peaking at the midpoint at slack*len*0.15; e.g. a
            // 10-block flying rope dips 0.25*10*0.15 = 0.375 blocks in the middle.
            float x = dx * f, y = dy * f - slack * len * 0.15f * 4 * f * (1 - f), z = dz * f;
            vc.m_252986_(m, x - px, y, z + pz).m_85950_(0.62f * c, 0.49f * c, 0.32f * c, 1).m_85969_(light).m_5752_();
            vc.m_252986_(m, x + px, y, z - pz).m_85950_(0.62f * c, 0.49f * c, 0.32f * c, 1).m_85969_(light).m_5752_();
        }
        // The vertical strip is walked back from hand to hook so it continues from where the flat
        // strip ended.
        for (int i = n; i >= 0; i--) {
            float f = (float) i / n, c = i % 2 == 0 ? 0.7f : 0.9f;
            float x = dx * f, y = dy * f - slack * len * 0.15f * 4 * f * (1 - f), z = dz * f;
            vc.m_252986_(m, x, y + w / 2, z).m_85950_(0.62f * c, 0.49f * c, 0.32f * c, 1).m_85969_(light).m_5752_();
            vc.m_252986_(m, x, y - w / 2, z).m_85950_(0.62f * c, 0.49f * c, 0.32f * c, 1).m_85969_(light).m_5752_();
        }
    }

    private Vec3 hand(Player p, float pt) {
        int side = p.m_5737_() == HumanoidArm.RIGHT ? 1 : -1;
        // Uses the main arm's side when the hook is in the main hand, otherwise the opposite side
        // for the off hand.
        if (!(p.m_21205_().m_41720_() instanceof GrapplingHookItem)) side = -side;
        float attack = p.m_21324_(pt);
        // Turns attack animation progress into a sine bump that sways the hand point.
        float swing = Mth.m_14031_(Mth.m_14116_(attack) * 3.1415927f);
        double x0 = Mth.m_14139_(pt, p.f_19854_, p.m_20185_());
        double y0 = Mth.m_14139_(pt, p.f_19855_, p.m_20186_());
        double z0 = Mth.m_14139_(pt, p.f_19856_, p.m_20189_());
        // First-person local player: the hand sits on the camera's near plane, scaled by 960 over
        // the FOV setting (FOV 70 gives about 13.7) and swayed by the swing.
        if (f_114476_.f_114360_.m_92176_().m_90612_() && p == Minecraft.m_91087_().f_91074_) {
            double fov = 960.0 / f_114476_.f_114360_.m_231837_().m_231551_();
            Vec3 v = f_114476_.f_114358_.m_167684_()
                    .m_167695_(side * 0.525f, -0.1f).m_82490_(fov).m_82524_(swing * 0.5f).m_82496_(-swing * 0.7f);
            return new Vec3(x0 + v.f_82479_, y0 + p.m_20192_() + v.f_82480_, z0 + v.f_82481_);
        }
        // Third person: body yaw in radians places the hand 0.35 to the side, 0.8 forward, 0.45
        // below eye height, and 0.1875 lower when crouching.
        float body = Mth.m_14179_(pt, p.f_20884_, p.f_20883_) * 0.017453292f;
        double sin = Mth.m_14031_(body), cos = Mth.m_14089_(body);
        double s = side * 0.35, f = 0.8;
        return new Vec3(x0 - cos * s - sin * f, y0 + p.m_20192_() - 0.45 - (p.m_6047_() ? 0.1875 : 0),
                z0 - sin * s + cos * f);
    }

    @Override
    public boolean m_5523_(GrappleHook e, Frustum f, double x, double y, double z) {
        // Never culled, so the rope still draws when the hook itself is outside the view.
        return true;
    }
}
