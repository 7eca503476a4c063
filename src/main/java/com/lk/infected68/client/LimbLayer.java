/*
 * Adds limb-damage geometry on top of a humanoid model once it has rendered. Each frame it reads
 * the entity's ClientLimbs state by id: missing parts, plus LimbEvents.LEGS on crawlers, get a
 * stump cube drawn at that part's current transform, and when ownModel is false the remaining
 * broken or jolted parts are redrawn with rotation offsets added. The stump cubes come from the
 * STUMP layer baked in the constructor, and twisted puts back every part field it changes.
 */
package com.lk.infected68.client;

import com.lk.infected68.entity.CrawlerZombie;
import com.lk.infected68.limbs.Limb;
import com.lk.infected68.limbs.LimbEvents;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;

import org.jetbrains.annotations.Nullable;

/**
 * The stump overlay for any {@code HumanoidModel} renderer: draws a stump at the pivot of each
 * missing part (bone texture for skeletons, thin stumps on skeleton models). On models other than
 * this mod's own, broken or jolted limbs are also redrawn bent by their offset.
 */
public class LimbLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    /**
     * The stump mesh's UVs are laid out for a 32 by 32 sheet (see createStumps); FLESH is used for
     * every entity that is not an AbstractSkeleton.
     */
    public static final ResourceLocation FLESH = new ResourceLocation("infected68", "textures/entity/stump.png");
    public static final ResourceLocation BONE = new ResourceLocation("infected68", "textures/entity/stump_bone.png");

    /**
     * Stump cubes baked once per layer instance and shared by every entity this layer draws; only
     * the pose stack moves them, and their own fields are never changed.
     */
    private final ModelPart neck;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    /**
     * Narrower cubes used instead of the four limb cubes whenever the parent's model is a
     * SkeletonModel.
     */
    private final ModelPart thinArm;
    private final ModelPart thinLeg;

    /** True on this mod's own zombie model; the bent-limb pass is skipped there. */
    private final boolean ownModel;

    public LimbLayer(final RenderLayerParent<T, M> parent, final EntityModelSet models, final boolean ownModel) {
        super(parent);
        this.ownModel = ownModel;
        final ModelPart s = models.m_171103_(InfectedClient.STUMP);
        this.neck = s.m_171324_("neck");
        this.rightArm = s.m_171324_("right_arm");
        this.leftArm = s.m_171324_("left_arm");
        this.rightLeg = s.m_171324_("right_leg");
        this.leftLeg = s.m_171324_("left_leg");
        this.thinArm = s.m_171324_("thin_arm");
        this.thinLeg = s.m_171324_("thin_leg");
    }

    /**
     * Every cube sits at a zero pose, so where a stump appears comes only from the part it is
     * anchored to in stump(). Arm cubes mirror about the pivot: the right arm spans x from -3.2 to
     * 1.2 and the left from -1.2 to 3.2, each 4.4 wide.
     */
    public static LayerDefinition createStumps() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition r = mesh.m_171576_();
        // Head: a short ring around the neck.
        r.m_171599_("neck", CubeListBuilder.m_171558_()
                .m_171481_(-2.2F, -1.6F, -2.2F, 4.4F, 2.0F, 4.4F),
                PartPose.f_171404_);
        // Arm and leg stumps, slightly larger than the limb they replace.
        r.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171481_(-3.2F, -2.2F, -2.2F, 4.4F, 3.4F, 4.4F),
                PartPose.f_171404_);
        r.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171481_(-1.2F, -2.2F, -2.2F, 4.4F, 3.4F, 4.4F),
                PartPose.f_171404_);
        // Leg cubes reach 0.2 above the hip pivot and 2.4 below it, covering y from -0.2 to 2.4.
        r.m_171599_("right_leg", CubeListBuilder.m_171558_()
                .m_171481_(-2.2F, -0.2F, -2.2F, 4.4F, 2.6F, 4.4F),
                PartPose.f_171404_);
        r.m_171599_("left_leg", CubeListBuilder.m_171558_()
                .m_171481_(-2.2F, -0.2F, -2.2F, 4.4F, 2.6F, 4.4F),
                PartPose.f_171404_);
        // Thin stumps for skeleton models.
        r.m_171599_("thin_arm", CubeListBuilder.m_171558_()
                .m_171481_(-1.3F, -2.2F, -1.3F, 2.6F, 3.4F, 2.6F),
                PartPose.f_171404_);
        // The thin cubes are symmetric about the pivot in x and z (from -1.3 to 1.3), so one cube
        // serves both sides.
        r.m_171599_("thin_leg", CubeListBuilder.m_171558_()
                .m_171481_(-1.3F, -0.2F, -1.3F, 2.6F, 2.6F, 2.6F),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    @Override
    public void m_6494_(final PoseStack ps, final MultiBufferSource buffers, final int light, final T entity,
                       final float limbSwing, final float limbSwingAmount, final float partialTick,
                       final float ageInTicks, final float netHeadYaw, final float headPitch) {
        final ClientLimbs.State state = ClientLimbs.get(entity.m_19879_());
        final boolean crawler = entity instanceof CrawlerZombie;
        // A crawler with no recorded state still continues, since its legs are drawn as stumps
        // regardless.
        if (state == null && !crawler) return;
        // Crawlers always count as legless.
        final int miss = (state == null ? 0 : state.missing) | (crawler ? LimbEvents.LEGS : 0);
        // Broken bits of a part that is also missing are dropped, so a limb is never both stumped
        // and bent.
        final int brk = (state == null ? 0 : state.broken) & ~miss;
        if (entity.m_20145_()) return;
        final M model = this.m_117386_();
        final int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);
        // Thinness follows the model type while the texture below follows the entity type, so a
        // skeleton entity on a non-skeleton model gets thick bone-textured stumps.
        final boolean thin = model instanceof SkeletonModel;

        // ── Severed stumps (every humanoid). ──────────────────────────────────────
        if (miss != 0) {
            final VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(
                    entity instanceof AbstractSkeleton ? BONE : FLESH));
            if ((miss & Limb.HEAD.bit()) != 0) stump(ps, vc, light, overlay, model.f_102810_, neck);
            if ((miss & Limb.RIGHT_ARM.bit()) != 0) stump(ps, vc, light, overlay, model.f_102811_, thin ? thinArm : rightArm);
            if ((miss & Limb.LEFT_ARM.bit()) != 0) stump(ps, vc, light, overlay, model.f_102812_, thin ? thinArm : leftArm);
            if ((miss & Limb.RIGHT_LEG.bit()) != 0) stump(ps, vc, light, overlay, model.f_102813_, thin ? thinLeg : rightLeg);
            if ((miss & Limb.LEFT_LEG.bit()) != 0) stump(ps, vc, light, overlay, model.f_102814_, thin ? thinLeg : leftLeg);
        }

        // ── Broken or jolted limbs, redrawn bent on models other than our own. ──
        if (!ownModel) {
            // Jolts are shown only when ClientLimbs.near holds; broken limbs are bent regardless.
            final boolean near = ClientLimbs.near(entity);
            VertexConsumer vc = null;
            // Only player models supply a follower part per limb; on other models the limb redraw
            // passes null and draws the limb alone.
            final PlayerModel<?> self = model instanceof PlayerModel<?> pm ? pm : null;
            final Limb[] limbs = {Limb.HEAD, Limb.RIGHT_ARM, Limb.LEFT_ARM, Limb.RIGHT_LEG, Limb.LEFT_LEG};
            for (final Limb limb : limbs) {
                if ((miss & limb.bit()) != 0) continue;
                final boolean broken = (brk & limb.bit()) != 0;
                // Jolts.active returns false for a null state and clears an expired or far-future
                // start time as a side effect.
                final boolean grazed = near && Jolts.active(state, limb, partialTick);
                if (!broken && !grazed) continue;
                float dx = 0.0F;
                float dy = 0.0F;
                float dz = 0.0F;
                // Broken limbs hang at a fixed skewed angle.
                if (broken) {
                    switch (limb) {
                        case RIGHT_ARM -> {
                            dx = 0.9F;
                            dy = 0.6F;
                            dz = 0.7F;
                        }
                        case LEFT_ARM -> {
                            dx = 0.9F;
                            dy = -0.6F;
                            dz = -0.7F;
                        }
                        case RIGHT_LEG -> {
                            dx = -0.25F;
                            dy = 0.3F;
                            dz = 0.45F;
                        }
                        case LEFT_LEG -> {
                            dx = -0.25F;
                            dy = -0.3F;
                            dz = -0.45F;
                        }
                        default -> {}
                    }
                }
                // A live jolt adds on top.
                final float[] j = grazed ? Jolts.part(state, limb, partialTick) : null;
                if (j != null) {
                    dx += j[0];
                    dy += j[1];
                    dz += j[2];
                }
                if (vc == null) vc = buffers.m_6299_(RenderType.m_110458_(this.m_117347_(entity)));
                switch (limb) {
                    case RIGHT_ARM -> twisted(ps, vc, light, overlay, model.f_102811_, self == null ? null : self.f_103375_, dx, dy, dz);
                    case LEFT_ARM -> twisted(ps, vc, light, overlay, model.f_102812_, self == null ? null : self.f_103374_, dx, dy, dz);
                    case RIGHT_LEG -> twisted(ps, vc, light, overlay, model.f_102813_, self == null ? null : self.f_103377_, dx, dy, dz);
                    case LEFT_LEG -> twisted(ps, vc, light, overlay, model.f_102814_, self == null ? null : self.f_103376_, dx, dy, dz);
                    // The head always passes a second model part as its follower, on every
                    // humanoid model, not only on player models.
                    case HEAD -> twisted(ps, vc, light, overlay, model.f_102808_, model.f_102809_, dx, dy, dz);
                    default -> {}
                }
            }
        }
    }

    /** Draws one part (and its overlay part, if any) rotated by the given offset, then restores
     *  both parts' rotation, pose and visibility. */
    private static void twisted(final PoseStack ps, final VertexConsumer vc, final int light, final int overlay,
            final ModelPart cloak, @Nullable final ModelPart self, final float dx, final float dy, final float dz) {
        // Saves rotation and visibility so the parent model is left exactly as it was for later
        // layers and the next frame.
        final float ox = cloak.f_104203_;
        final float oy = cloak.f_104204_;
        final float oz = cloak.f_104205_;
        final boolean vis = cloak.f_104207_;
        cloak.f_104207_ = true;
        cloak.f_104203_ = ox + dx;
        cloak.f_104204_ = oy + dy;
        cloak.f_104205_ = oz + dz;
        cloak.m_104301_(ps, vc, light, overlay);
        if (self != null) {
            final boolean selfVis = self.f_104207_;
            // Copying from the bent part overwrites the follower's pose, so the pose is saved here
            // and put back after drawing.
            final PartPose pose = self.m_171308_();
            self.m_104315_(cloak); // follow the bent part
            self.f_104207_ = true;
            self.m_104301_(ps, vc, light, overlay);
            self.m_171322_(pose);
            self.f_104207_ = selfVis;
        }
        cloak.f_104203_ = ox;
        cloak.f_104204_ = oy;
        cloak.f_104205_ = oz;
        cloak.f_104207_ = vis;
    }

    /**
     * Pushes, applies the anchor part's transform, draws the stump cube and pops, leaving the pose
     * stack balanced for the next stump.
     */
    private static void stump(final PoseStack ps, final VertexConsumer vc, final int light, final int overlay,
                              final ModelPart at, final ModelPart which) {
        ps.m_85836_();
        at.m_104299_(ps);
        which.m_104301_(ps, vc, light, overlay);
        ps.m_85849_();
    }
}
