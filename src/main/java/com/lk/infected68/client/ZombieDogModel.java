package com.lk.infected68.client;

import com.lk.infected68.entity.ZombieDog;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The zombie dog: a plain hound of boxes (head, body, four legs, tail) within its 0.6 x 0.85
 * hitbox. The legs swing in diagonal pairs as it walks and the head follows its look.
 */
public class ZombieDogModel extends HierarchicalModel<ZombieDog> {

    private static final float DEG = (float) Math.PI / 180f;

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightHind;
    private final ModelPart leftHind;
    private final ModelPart rightFront;
    private final ModelPart leftFront;
    private final ModelPart tail;

    public ZombieDogModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.rightHind = root.m_171324_("right_hind_leg");
        this.leftHind = root.m_171324_("left_hind_leg");
        this.rightFront = root.m_171324_("right_front_leg");
        this.leftFront = root.m_171324_("left_front_leg");
        this.tail = root.m_171324_("tail");
    }

    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Ground is at y 24. Legs are 7 tall from y 17, the body spans y 11..17 and z -7..7, and
        // the head reaches up to y 11, so the dog stands 13 px (0.81 blocks) tall, under its 0.85.
        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3.0F, -3.0F, -7.0F, 6.0F, 6.0F, 14.0F), PartPose.m_171419_(0.0F, 14.0F, 0.0F));
        root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(40, 0).m_171481_(-3.0F, -3.0F, -6.0F, 6.0F, 6.0F, 6.0F), PartPose.m_171419_(0.0F, 14.0F, -7.0F));
        CubeListBuilder leg = CubeListBuilder.m_171558_().m_171514_(0, 20).m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 7.0F, 2.0F);
        root.m_171599_("right_hind_leg", leg, PartPose.m_171419_(-1.5F, 17.0F, 5.5F));
        root.m_171599_("left_hind_leg", leg, PartPose.m_171419_(1.5F, 17.0F, 5.5F));
        root.m_171599_("right_front_leg", leg, PartPose.m_171419_(-1.5F, 17.0F, -5.5F));
        root.m_171599_("left_front_leg", leg, PartPose.m_171419_(1.5F, 17.0F, -5.5F));
        // The tail hangs back and down from the rump.
        root.m_171599_("tail", CubeListBuilder.m_171558_()
                .m_171514_(40, 12).m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 6.0F, 2.0F), PartPose.m_171423_(0.0F, 12.0F, 7.0F, 0.6F, 0.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(ZombieDog dog, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        head.f_104204_ = netHeadYaw * DEG;
        head.f_104203_ = headPitch * DEG;
        // Diagonal pairs swing together, half a stride apart from the other pair.
        float swing = Mth.m_14089_(limbSwing * 0.66F) * 1.4F * limbSwingAmount;
        rightHind.f_104203_ = swing;
        leftFront.f_104203_ = swing;
        leftHind.f_104203_ = -swing;
        rightFront.f_104203_ = -swing;
        tail.f_104204_ = Mth.m_14089_(limbSwing * 0.66F) * 0.5F * limbSwingAmount;
    }
}
