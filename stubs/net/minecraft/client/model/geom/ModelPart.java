// Stand-in for Minecraft's ModelPart: a part's pose, cubes and children; draws nothing.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.util.RandomSource;

/**
 * Rendering draws nothing here, while Minecraft's ModelPart draws its cubes' polygons. getChild
 * makes an empty part for an unknown name, where Minecraft's throws.
 */
public final class ModelPart {
    /** x */
    public float f_104200_;
    /** y */
    public float f_104201_;
    /** z */
    public float f_104202_;
    /** xRot */
    public float f_104203_;
    /** yRot */
    public float f_104204_;
    /** zRot */
    public float f_104205_;
    /** xScale */
    public float f_233553_ = 1f;
    /** yScale */
    public float f_233554_ = 1f;
    /** zScale */
    public float f_233555_ = 1f;
    /** visible */
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = new LinkedHashMap<>(children);
    }

    /** getChild: an empty part is made for a name this part doesn't have */
    public ModelPart m_171324_(String name) { return children.computeIfAbsent(name, n -> new ModelPart(List.of(), Map.of())); }

    /** hasChild */
    public boolean m_233562_(String name) { return children.containsKey(name); }

    /** storePose */
    public PartPose m_171308_() { return PartPose.m_171423_(f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_); }

    /** setInitialPose */
    public void m_233560_(PartPose pose) { initialPose = pose; }

    /** resetPose */
    public void m_233569_() { m_171322_(initialPose); }

    /** loadPose */
    public void m_171322_(PartPose pose) {
        f_104200_ = pose.x;
        f_104201_ = pose.y;
        f_104202_ = pose.z;
        f_104203_ = pose.xRot;
        f_104204_ = pose.yRot;
        f_104205_ = pose.zRot;
        f_233553_ = f_233554_ = f_233555_ = 1f;
    }

    /** copyFrom */
    public void m_104315_(ModelPart other) {
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
    }

    /** translateAndRotate */
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16f, f_104201_ / 16f, f_104202_ / 16f);
        if (f_104205_ != 0) pose.m_252781_(Axis.f_252403_.m_252961_(f_104205_));
        if (f_104204_ != 0) pose.m_252781_(Axis.f_252436_.m_252961_(f_104204_));
        if (f_104203_ != 0) pose.m_252781_(Axis.f_252529_.m_252961_(f_104203_));
        if (f_233553_ != 1f || f_233554_ != 1f || f_233555_ != 1f) pose.m_85841_(f_233553_, f_233554_, f_233555_);
    }

    /** render: nothing is drawn */
    public void m_104301_(PoseStack pose, VertexConsumer buffer, int light, int overlay) {}

    /** render: nothing is drawn */
    public void m_104306_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {}

    /** getRandomCube */
    public Cube m_233558_(RandomSource random) { return cubes.get(random.m_188503_(cubes.size())); }

    public static class Cube {
        /** minX */
        public final float f_104335_;
        /** minY */
        public final float f_104336_;
        /** minZ */
        public final float f_104337_;
        /** maxX */
        public final float f_104338_;
        /** maxY */
        public final float f_104339_;
        /** maxZ */
        public final float f_104340_;

        /**
         * Only the bounds are kept; Minecraft's Cube also builds textured polygons.
         */
        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.f_104335_ = minX;
            this.f_104336_ = minY;
            this.f_104337_ = minZ;
            this.f_104338_ = maxX;
            this.f_104339_ = maxY;
            this.f_104340_ = maxZ;
        }
    }
}
