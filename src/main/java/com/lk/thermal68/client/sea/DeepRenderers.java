/*
 * Binds client renderers for the deep-sea entities, darts, subs and linked posts. register hooks
 * two mod-bus handlers: one supplies model layer definitions for the two subs, the other maps each
 * entity or block entity type to its renderer. The lift bag renderer and the post renderer both
 * draw through the shared line helper. Each render method pushes and pops its own pose changes
 * before calling super, so super sees the entity's original origin.
 */
package com.lk.thermal68.client.sea;

import com.lk.thermal68.sea.deep.DeepBlocks;
import com.lk.thermal68.sea.deep.DeepEntities;
import com.lk.thermal68.sea.deep.DeepItems;
import com.lk.thermal68.sea.sub.Sub;
import com.lk.thermal68.sea.sub.Subs;
import com.lk.thermal68.sea.weapons.Dart;
import com.lk.thermal68.sea.weapons.Guns;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Renderers and model layers for the deep-sea entities, the spray posts and the subs. */
public final class DeepRenderers {
    private DeepRenderers() {}

    public static void register(IEventBus bus) {
        bus.addListener(DeepRenderers::renderers);
        bus.addListener(DeepRenderers::layers);
    }

    /**
     * SubRenderer bakes its model from this location, so the same location must get a definition
     * in layers.
     */
    static final ModelLayerLocation SCOUT =
            new ModelLayerLocation(
                    new ResourceLocation("thermal68", "scout_sub"), "main");
    static final ModelLayerLocation CRUISER =
            new ModelLayerLocation(
                    new ResourceLocation("thermal68", "cruiser_sub"), "main");

    private static void layers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // The SeaModels key is the same id string that SubRenderer uses to build its texture
        // paths.
        e.registerLayerDefinition(SCOUT, () -> SeaModels.ALL.get("scout_sub").get());
        e.registerLayerDefinition(CRUISER, () -> SeaModels.ALL.get("cruiser_sub").get());
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(DeepItems.FLARE_ENTITY.get(),
                c -> new ThrownItemRenderer<>(c, 0.8f, true));
        e.registerEntityRenderer(DeepItems.LIFT_BAG_ENTITY.get(), LiftBagRenderer::new);
        e.registerEntityRenderer(DeepItems.DRONE_ENTITY.get(), DroneRenderer::new);
        e.registerBlockEntityRenderer(DeepItems.POST_BE.get(), c -> new PostRenderer());
        e.registerEntityRenderer(Guns.DART_ENTITY.get(), DartRenderer::new);
        // Both subs share one renderer class; the layer picks the model and the id string picks
        // the textures.
        e.registerEntityRenderer(Subs.SCOUT.get(), c -> new SubRenderer(c, SCOUT, "scout_sub", 0.8f));
        e.registerEntityRenderer(Subs.CRUISER.get(), c -> new SubRenderer(c, CRUISER, "cruiser_sub", 0.8f));
    }

    /** Single coloured line segment from a to b in the current pose. */
    static void line(PoseStack pose, MultiBufferSource buf, Vec3 a, Vec3 b, int r, int g, int bl) {
        // Both vertices carry the normalised direction from a to b as their normal. If a equals b
        // that direction is zero.
        VertexConsumer v = buf.m_6299_(RenderType.m_110504_());
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        Vec3 d = b.m_82546_(a).m_82541_();
        v.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_6122_(r, g, bl, 255)
                .m_252939_(n, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_5752_();
        v.m_252986_(m, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_).m_6122_(r, g, bl, 255)
                .m_252939_(n, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_5752_();
    }

    static final class LiftBagRenderer extends EntityRenderer<DeepEntities.LiftBag> {
        LiftBagRenderer(EntityRendererProvider.Context c) { super(c); f_114477_ = 0.5f; }

        @Override
        public void m_7392_(DeepEntities.LiftBag b, float yaw, float pt, PoseStack pose,
                           MultiBufferSource buf, int light) {
            var mc = Minecraft.m_91087_();
            pose.m_85836_();
            // The carried block is drawn from its corner, so shifting by -0.5 on x and z centres
            // it on the entity.
            pose.m_85837_(-0.5, 0, -0.5);
            mc.m_91289_().m_110912_(b.carried(), pose, buf, light,
                    OverlayTexture.f_118083_);
            pose.m_85849_();
            if (b.bag()) {
                pose.m_85836_();
                // The bag item floats 1.55 up at 1.4 scale; the short segment from 1.0 to 1.2
                // links the block to it.
                pose.m_85837_(0, 1.55, 0);
                pose.m_85841_(1.4f, 1.4f, 1.4f);
                mc.m_91291_().m_269128_(new ItemStack(DeepItems.LIFT_BAG.get()),
                        ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_, pose, buf,
                        b.m_9236_(), 0);
                pose.m_85849_();
                line(pose, buf, new Vec3(0, 1.0, 0), new Vec3(0, 1.2, 0), 60, 60, 60);
            }
            b.winchPos().ifPresent(w -> {
                // The pose origin is the entity's interpolated position, so the winch point is
                // turned into an offset from it: block centre on x and z, block bottom on y.
                Vec3 top = new Vec3(w.m_123341_() + 0.5, w.m_123342_(), w.m_123343_() + 0.5)
                        .m_82546_(b.m_20318_(pt));
                line(pose, buf, new Vec3(0, 1.0, 0), top, 70, 70, 76);  // the reel
            });
            super.m_7392_(b, yaw, pt, pose, buf, light);
        }

        @Override
        public ResourceLocation m_5478_(DeepEntities.LiftBag b) {
            return TextureAtlas.f_118259_;
        }
    }

    /** The drone item, bobbing and turned to the entity's yaw. */
    static final class DroneRenderer extends EntityRenderer<DeepEntities.Drone> {
        DroneRenderer(EntityRendererProvider.Context c) { super(c); f_114477_ = 0.3f; }

        @Override
        public void m_7392_(DeepEntities.Drone d, float yaw, float pt, PoseStack pose,
                           MultiBufferSource buf, int light) {
            var mc = Minecraft.m_91087_();
            pose.m_85836_();
            // The drone bobs 0.04 around a height of 0.25. A rate of 0.15 per tick gives a period
            // of about 42 ticks, and adding the partial tick keeps the bob smooth between ticks.
            pose.m_85837_(0, 0.25 + Math.sin((d.f_19797_ + pt) * 0.15) * 0.04, 0);
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            pose.m_85841_(1.1f, 1.1f, 1.1f);
            // Always full-bright.
            mc.m_91291_().m_269128_(new ItemStack(DeepItems.DRONE.get()),
                    ItemDisplayContext.FIXED, 15728880, OverlayTexture.f_118083_,
                    pose, buf, d.m_9236_(), 0);
            pose.m_85849_();
            super.m_7392_(d, yaw, pt, pose, buf, light);
        }

        @Override
        public ResourceLocation m_5478_(DeepEntities.Drone d) {
            return TextureAtlas.f_118259_;
        }
    }

    static final class DartRenderer extends ArrowRenderer<Dart> {
        DartRenderer(EntityRendererProvider.Context c) { super(c); }

        @Override
        public void m_7392_(Dart d, float yaw, float pt,
                           PoseStack pose, MultiBufferSource buf, int light) {
            pose.m_85836_();
            // The kind's scale applies to the whole arrow model; pop restores the pose before
            // returning.
            float s = d.kind().scale;
            pose.m_85841_(s, s, s);
            // Rocket darts pass the same full-bright packed light the drone uses; other kinds use
            // world light.
            super.m_7392_(d, yaw, pt, pose, buf, d.kind().rocket ? 15728880 : light);
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(Dart d) {
            // The texture is chosen by the kind's constant name in lower case, so a constant named
            // FOO loads textures/entity/dart_foo.png.
            return new ResourceLocation("thermal68", "textures/entity/dart_"
                    + d.kind().name().toLowerCase(Locale.ROOT) + ".png");
        }
    }

    /** Sub hull from a baked model layer. Props spin, the hull tints red as health drops,
     *  and a glow layer shows while charged and crewed. */
    static final class SubRenderer extends EntityRenderer<Sub> {
        final ModelPart root;
        final ResourceLocation tex, glow;
        final float scale;
        /**
         * Fixed when the renderer is built; the render method only writes their rotation.
         */
        final ModelPart[] props;

        SubRenderer(EntityRendererProvider.Context c, ModelLayerLocation layer,
                    String id, float scale) {
            super(c);
            root = c.m_174023_(layer);
            tex = new ResourceLocation("thermal68", "textures/entity/sea/" + id + ".png");
            glow = new ResourceLocation("thermal68", "textures/entity/sea/" + id + "_glow.png");
            this.scale = scale;
            f_114477_ = 0.8f;
            List<ModelPart> l = new ArrayList<>();
            try {
                // Props are optional children of body; a model without body has none.
                var b = root.m_171324_("body");
                // Props are collected in this order, and render alternates their sign by index.
                // With only prop_l and prop_r, prop_l gets +ang and prop_r gets -ang, so they
                // counter-rotate. With all three present, prop and prop_r share a direction.
                for (String n : new String[]{"prop", "prop_l", "prop_r"})
                    if (b.m_233562_(n)) l.add(b.m_171324_(n));
            } catch (RuntimeException ignored) {}
            props = l.toArray(new ModelPart[0]);
        }

        @Override
        public void m_7392_(Sub s, float yaw, float pt, PoseStack pose,
                           MultiBufferSource buf, int light) {
            pose.m_85836_();
            // The body yaw is interpolated between the previous and current rotation by partial
            // tick, and subtracted from 180 to face the model the right way.
            pose.m_252781_(Axis.f_252436_.m_252977_(180 - Mth.m_14189_(pt, s.f_19859_, s.m_146908_())));
            // Flip the model upright, then shift it down into place.
            pose.m_85841_(-scale, -scale, scale);
            pose.m_85837_(0, -1.5, 0);
            // Both prop angle values come from the entity, so the spin rate is set entirely on the
            // entity side.
            float ang = Mth.m_14179_(pt, s.propO, s.prop);
            for (int i = 0; i < props.length; i++) props[i].f_104205_ = (i % 2 == 0 ? ang : -ang);

            // hurt is 0 at full health and 1 at none. Green and blue drop by up to 0.4 while red
            // stays 1, so at 50/100 health the hull is tinted (1, 0.8, 0.8).
            float hurt = 1 - Math.max(0, Math.min(1, s.health() / s.maxHealth()));
            root.m_104306_(pose, buf.m_6299_(RenderType.m_110473_(tex)),
                    light, OverlayTexture.f_118083_,
                    1f, 1 - hurt * 0.4f, 1 - hurt * 0.4f, 1);
            // The glow layer renders at full brightness and only while the sub has charge and at
            // least one passenger.
            if (s.charge() > 0 && !s.m_20197_().isEmpty())
                root.m_104301_(pose, buf.m_6299_(RenderType.m_110488_(glow)),
                        15728880,
                        OverlayTexture.f_118083_);
            pose.m_85849_();
            super.m_7392_(s, yaw, pt, pose, buf, light);
        }

        @Override
        public ResourceLocation m_5478_(Sub s) { return tex; }
    }

    /** Line from a post to its linked post. */
    static final class PostRenderer implements BlockEntityRenderer<DeepBlocks.PostBE> {
        @Override
        public void m_6922_(DeepBlocks.PostBE be, float pt, PoseStack pose,
                           MultiBufferSource buf, int light, int overlay) {
            BlockPos l = be.link;
            if (l == null) return;
            BlockPos at = be.m_58899_();
            Vec3 a = new Vec3(0.5, 0.8, 0.5);
            // The pose origin is this post's block corner, so the far end is the linked post's
            // position relative to this one. Both ends sit at block centre, 0.8 up.
            Vec3 b = new Vec3(l.m_123341_() - at.m_123341_() + 0.5, l.m_123342_() - at.m_123342_() + 0.8,
                    l.m_123343_() - at.m_123343_() + 0.5);
            line(pose, buf, a, b, 120, 255, 170);
        }

        /**
         * Returning true keeps a long link line drawn when this post's own block is off screen;
         * the view distance is fixed at 128.
         */
        @Override public boolean m_5932_(DeepBlocks.PostBE be) { return true; }
        @Override public int m_142163_() { return 128; }
    }
}
