/*
 * Builds the model layer definitions for two scale armor sets, leviathan_scale and
 * sea_dragon_scale, each with an outer and an inner layer. The public get method joins the kind
 * with an _inner or _outer suffix and dispatches to one of four private builders. The builders
 * share no state, so they can be called in any order or more than once. Each builder starts from
 * the mesh that HumanoidModel.m_170681_ returns and looks up its six named parts. It then hangs
 * extra boxes off those parts and wraps the mesh with a 128 by 64 texture size. Outer builders
 * decorate all six parts, while inner builders add boxes only to the legs and, for
 * leviathan_scale, the body.
 */
package com.lk.thermal68.client.sea;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class ScaleArmorModels {
    /**
     * Private so the class is never instantiated; every other member is static.
     */
    private ScaleArmorModels() {}

    /**
     * Nothing is cached here: each call runs a builder again. The switch key is kind plus a
     * suffix, so get("sea_dragon_scale", false) switches on "sea_dragon_scale_outer". A kind that
     * already carries a suffix, such as "leviathan_scale_inner", becomes
     * "leviathan_scale_inner_inner" and falls to the default branch.
     */
    public static LayerDefinition get(String kind, boolean inner) {
        return switch (kind + (inner ? "_inner" : "_outer")) {
            case "leviathan_scale_outer" -> leviathan_scale_outer();
            case "leviathan_scale_inner" -> leviathan_scale_inner();
            case "sea_dragon_scale_outer" -> sea_dragon_scale_outer();
            case "sea_dragon_scale_inner" -> sea_dragon_scale_inner();
            // The message is the raw kind. A null kind does not fail at the concatenation, because
            // Java turns it into "null_inner" or "null_outer". It therefore lands here, and the
            // exception's message is null.
            default -> throw new IllegalArgumentException(kind);
        };
    }

    /**
     * Outer leviathan layer: a two-row fan of thin spikes behind the head, a brow bar and two jaw
     * prongs. It also adds a row of dorsal spikes on the body, pauldrons with quills and fins on
     * the arms, and ankle fins and three claws on each leg.
     */
    private static LayerDefinition leviathan_scale_outer() {
        // An inflation of 1.0F here, against 0.5F in the inner builders, makes this layer's base
        // boxes larger than the inner layer's, so the two shells do not share a surface.
        final MeshDefinition meshdefinition = HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F);
        final PartDefinition partdefinition = meshdefinition.m_171576_();
        // These name strings must match the part names in the mesh from m_170681_. Every box added
        // below is a child of one of these parts, so it moves with that head, body or limb.
        final PartDefinition head = partdefinition.m_171597_("head");
        final PartDefinition body = partdefinition.m_171597_("body");
        final PartDefinition right_arm = partdefinition.m_171597_("right_arm");
        final PartDefinition left_arm = partdefinition.m_171597_("left_arm");
        final PartDefinition right_leg = partdefinition.m_171597_("right_leg");
        final PartDefinition left_leg = partdefinition.m_171597_("left_leg");

        // mane0 to mane8 form a symmetric fan. mane0 and mane8 mirror each other at x -4.35 and
        // 4.35, with the last pose value at -1.615 and 1.615. That last value steps by about 0.404
        // between neighbours (0, 0.404, 0.807, 1.211, 1.615), spreading the nine spikes around the
        // back of the head. Boxes run from y 0 to negative y, so each spike grows away from its
        // pose point.
        head.m_171599_("mane0", CubeListBuilder.m_171558_().m_171514_(4, 32).m_171481_(-0.5F, -6.5F, -0.5F, 1.0F, 6.5F, 1.0F), PartPose.m_171423_(-4.35F, -3.11F, 3.6F, -1.05F, 0.0F, -1.615F));

        head.m_171599_("mane1", CubeListBuilder.m_171558_().m_171514_(100, 12).m_171481_(-0.5F, -8.8F, -0.5F, 1.0F, 8.8F, 1.0F), PartPose.m_171423_(-4.55F, -5.27F, 3.6F, -1.05F, 0.0F, -1.211F));

        head.m_171599_("mane2", CubeListBuilder.m_171558_().m_171514_(104, 12).m_171481_(-0.5F, -8.6F, -0.5F, 1.0F, 8.6F, 1.0F), PartPose.m_171423_(-3.74F, -7.28F, 3.6F, -1.05F, 0.0F, -0.807F));

        head.m_171599_("mane3", CubeListBuilder.m_171558_().m_171514_(64, 0).m_171481_(-0.5F, -10.4F, -0.5F, 1.0F, 10.4F, 1.0F), PartPose.m_171423_(-2.1F, -8.69F, 3.6F, -1.05F, 0.0F, -0.404F));

        head.m_171599_("mane4", CubeListBuilder.m_171558_().m_171514_(96, 12).m_171481_(-0.5F, -9.4F, -0.5F, 1.0F, 9.4F, 1.0F), PartPose.m_171423_(0.0F, -9.2F, 3.6F, -1.05F, 0.0F, 0.0F));

        head.m_171599_("mane5", CubeListBuilder.m_171558_().m_171514_(68, 0).m_171481_(-0.5F, -10.4F, -0.5F, 1.0F, 10.4F, 1.0F), PartPose.m_171423_(2.1F, -8.69F, 3.6F, -1.05F, 0.0F, 0.404F));

        head.m_171599_("mane6", CubeListBuilder.m_171558_().m_171514_(108, 12).m_171481_(-0.5F, -8.6F, -0.5F, 1.0F, 8.6F, 1.0F), PartPose.m_171423_(3.74F, -7.28F, 3.6F, -1.05F, 0.0F, 0.807F));

        head.m_171599_("mane7", CubeListBuilder.m_171558_().m_171514_(112, 12).m_171481_(-0.5F, -8.8F, -0.5F, 1.0F, 8.8F, 1.0F), PartPose.m_171423_(4.55F, -5.27F, 3.6F, -1.05F, 0.0F, 1.211F));

        head.m_171599_("mane8", CubeListBuilder.m_171558_().m_171514_(8, 32).m_171481_(-0.5F, -6.5F, -0.5F, 1.0F, 6.5F, 1.0F), PartPose.m_171423_(4.35F, -3.11F, 3.6F, -1.05F, 0.0F, 1.615F));

        // mane9 to mane15 are a second, thinner row set further back, at z 5.4 rather than 3.6 and
        // with a tilt of -0.85 rather than -1.05. Its angle steps by about 0.538 (0, 0.538, 1.077,
        // 1.615), so seven spikes cover the same span that nine cover in the front row.
        head.m_171599_("mane9", CubeListBuilder.m_171558_().m_171514_(64, 32).m_171481_(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F), PartPose.m_171423_(-3.22F, -3.5F, 5.4F, -0.85F, 0.0F, -1.615F));

        head.m_171599_("mane10", CubeListBuilder.m_171558_().m_171514_(120, 12).m_171481_(-0.4F, -7.4F, -0.4F, 0.8F, 7.4F, 0.8F), PartPose.m_171423_(-3.24F, -5.62F, 5.4F, -0.85F, 0.0F, -1.077F));

        head.m_171599_("mane11", CubeListBuilder.m_171558_().m_171514_(12, 32).m_171481_(-0.4F, -7.0F, -0.4F, 0.8F, 7.0F, 0.8F), PartPose.m_171423_(-2.01F, -7.34F, 5.4F, -0.85F, 0.0F, -0.538F));

        head.m_171599_("mane12", CubeListBuilder.m_171558_().m_171514_(116, 12).m_171481_(-0.4F, -8.5F, -0.4F, 0.8F, 8.5F, 0.8F), PartPose.m_171423_(0.0F, -8.0F, 5.4F, -0.85F, 0.0F, 0.0F));

        head.m_171599_("mane13", CubeListBuilder.m_171558_().m_171514_(16, 32).m_171481_(-0.4F, -7.0F, -0.4F, 0.8F, 7.0F, 0.8F), PartPose.m_171423_(2.01F, -7.34F, 5.4F, -0.85F, 0.0F, 0.538F));

        // Texture offsets must keep each box's unwrapped footprint inside the 128-wide sheet. With
        // the usual box layout of 2*(width+depth) by depth+height, this 0.8 by 7.4 by 0.8 box
        // covers u 124 to 127.2 and v 12 to 20.2.
        head.m_171599_("mane14", CubeListBuilder.m_171558_().m_171514_(124, 12).m_171481_(-0.4F, -7.4F, -0.4F, 0.8F, 7.4F, 0.8F), PartPose.m_171423_(3.24F, -5.62F, 5.4F, -0.85F, 0.0F, 1.077F));

        head.m_171599_("mane15", CubeListBuilder.m_171558_().m_171514_(68, 32).m_171481_(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F), PartPose.m_171423_(3.22F, -3.5F, 5.4F, -0.85F, 0.0F, 1.615F));

        // A single box centred on x spans the whole brow, from -5.6 to 5.6. Its footprint at u 0,
        // v 41 is 27.2 wide and 4.2 tall, so the claws that start at u 30 on the same row do not
        // overlap it.
        head.m_171599_("brow", CubeListBuilder.m_171558_().m_171514_(0, 41).m_171481_(-5.6F, -1.2F, -1.2F, 11.2F, 1.8F, 2.4F), PartPose.m_171423_(0.0F, -6.6F, -5.0F, 0.25F, 0.0F, 0.0F));

        // Unlike the mane spikes, the jaw prongs run from y 0 to positive 3.2, so they hang
        // downward. jaw_r and jaw_l mirror each other in x (-4.2 and 4.2) and in the sign of the
        // last pose value (0.2 and -0.2).
        head.m_171599_("jaw_r", CubeListBuilder.m_171558_().m_171514_(72, 32).m_171481_(-0.6F, 0.0F, -0.6F, 1.2F, 3.2F, 1.2F), PartPose.m_171423_(-4.2F, 0.6F, -4.6F, -0.6F, 0.0F, 0.2F));

        head.m_171599_("jaw_l", CubeListBuilder.m_171558_().m_171514_(80, 32).m_171481_(-0.6F, 0.0F, -0.6F, 1.2F, 3.2F, 1.2F), PartPose.m_171423_(4.2F, 0.6F, -4.6F, -0.6F, 0.0F, -0.2F));

        // The four dorsal spikes step down the back by 3 units (y 1, 4, 7, 10), shrink in length
        // (8, 7, 6, 4.5) and share a tilt of -1.15.
        body.m_171599_("dorsal0", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-0.5F, -8.0F, -0.5F, 1.0F, 8.0F, 1.0F), PartPose.m_171423_(0.0F, 1.0F, 3.2F, -1.15F, 0.0F, 0.0F));

        body.m_171599_("dorsal1", CubeListBuilder.m_171558_().m_171514_(20, 32).m_171481_(-0.5F, -7.0F, -0.5F, 1.0F, 7.0F, 1.0F), PartPose.m_171423_(0.0F, 4.0F, 3.2F, -1.15F, 0.0F, 0.0F));

        body.m_171599_("dorsal2", CubeListBuilder.m_171558_().m_171514_(32, 32).m_171481_(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F), PartPose.m_171423_(0.0F, 7.0F, 3.2F, -1.15F, 0.0F, 0.0F));

        body.m_171599_("dorsal3", CubeListBuilder.m_171558_().m_171514_(88, 32).m_171481_(-0.5F, -4.5F, -0.5F, 1.0F, 4.5F, 1.0F), PartPose.m_171423_(0.0F, 10.0F, 3.2F, -1.15F, 0.0F, 0.0F));

        right_arm.m_171599_("pauldron_right_arm", CubeListBuilder.m_171558_().m_171514_(72, 0).m_171481_(-4.7F, -3.9F, -3.7F, 7.2F, 3.6F, 7.4F), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The three quills share one pose angle and sit at z -1.6, 0.6 and 2.6 along the shoulder.
        // The middle one is the longest (5.5, 7, 5).
        right_arm.m_171599_("pq0_right_arm", CubeListBuilder.m_171558_().m_171514_(36, 32).m_171481_(-0.5F, -5.5F, -0.5F, 1.0F, 5.5F, 1.0F), PartPose.m_171423_(-3.2F, -3.8F, -1.6F, -0.35F, 0.0F, -0.75F));

        right_arm.m_171599_("pq1_right_arm", CubeListBuilder.m_171558_().m_171514_(24, 32).m_171481_(-0.5F, -7.0F, -0.5F, 1.0F, 7.0F, 1.0F), PartPose.m_171423_(-3.2F, -3.8F, 0.6F, -0.35F, 0.0F, -0.75F));

        right_arm.m_171599_("pq2_right_arm", CubeListBuilder.m_171558_().m_171514_(92, 32).m_171481_(-0.5F, -5.0F, -0.5F, 1.0F, 5.0F, 1.0F), PartPose.m_171423_(-3.2F, -3.8F, 2.6F, -0.35F, 0.0F, -0.75F));

        // The right fin box spans x -3.2 to 0, and the left fin spans 0 to 3.2, so each fin
        // extends outward from its arm. The second and third pose values flip sign between sides
        // to keep the pair mirrored.
        right_arm.m_171599_("fin_right_arm", CubeListBuilder.m_171558_().m_171514_(40, 32).m_171481_(-3.2F, 0.0F, -0.4F, 3.2F, 5.5F, 0.8F), PartPose.m_171423_(-4.0F, 4.0F, 1.0F, 0.35F, 0.3F, -0.15F));

        left_arm.m_171599_("pauldron_left_arm", CubeListBuilder.m_171558_().m_171514_(64, 12).m_171481_(-2.5F, -3.9F, -3.7F, 7.2F, 3.6F, 7.4F), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        left_arm.m_171599_("pq0_left_arm", CubeListBuilder.m_171558_().m_171514_(50, 32).m_171481_(-0.5F, -5.5F, -0.5F, 1.0F, 5.5F, 1.0F), PartPose.m_171423_(3.2F, -3.8F, -1.6F, -0.35F, 0.0F, 0.75F));

        left_arm.m_171599_("pq1_left_arm", CubeListBuilder.m_171558_().m_171514_(28, 32).m_171481_(-0.5F, -7.0F, -0.5F, 1.0F, 7.0F, 1.0F), PartPose.m_171423_(3.2F, -3.8F, 0.6F, -0.35F, 0.0F, 0.75F));

        left_arm.m_171599_("pq2_left_arm", CubeListBuilder.m_171558_().m_171514_(96, 32).m_171481_(-0.5F, -5.0F, -0.5F, 1.0F, 5.0F, 1.0F), PartPose.m_171423_(3.2F, -3.8F, 2.6F, -0.35F, 0.0F, 0.75F));

        left_arm.m_171599_("fin_left_arm", CubeListBuilder.m_171558_().m_171514_(54, 32).m_171481_(0.0F, 0.0F, -0.4F, 3.2F, 5.5F, 0.8F), PartPose.m_171423_(4.0F, 4.0F, 1.0F, 0.35F, -0.3F, 0.15F));

        // Each ankle fin uses the same mirroring as the arm fins: the right box runs to negative
        // x, the left to positive, and the second pose value flips from 0.5 to -0.5.
        right_leg.m_171599_("afin_right_leg", CubeListBuilder.m_171558_().m_171514_(100, 32).m_171481_(-3.4F, -2.6F, -0.4F, 3.4F, 4.2F, 0.8F), PartPose.m_171423_(-3.0F, 10.2F, 1.6F, 0.6F, 0.5F, 0.0F));

        // The three claws on each foot share y 12.4, z -3.1 and a tilt of -1.9. Right claws sit at
        // x -1.2, 0.1 and 1.4, while left claws sit at -1.4, -0.1 and 1.2, mirroring the right.
        right_leg.m_171599_("claw0_right_leg", CubeListBuilder.m_171558_().m_171514_(30, 41).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(-1.2F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        right_leg.m_171599_("claw1_right_leg", CubeListBuilder.m_171558_().m_171514_(34, 41).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(0.1F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        right_leg.m_171599_("claw2_right_leg", CubeListBuilder.m_171558_().m_171514_(38, 41).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(1.4F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        left_leg.m_171599_("afin_left_leg", CubeListBuilder.m_171558_().m_171514_(110, 32).m_171481_(0.0F, -2.6F, -0.4F, 3.4F, 4.2F, 0.8F), PartPose.m_171423_(3.0F, 10.2F, 1.6F, 0.6F, -0.5F, 0.0F));

        left_leg.m_171599_("claw0_left_leg", CubeListBuilder.m_171558_().m_171514_(42, 41).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(-1.4F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        left_leg.m_171599_("claw1_left_leg", CubeListBuilder.m_171558_().m_171514_(46, 41).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(-0.1F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        left_leg.m_171599_("claw2_left_leg", CubeListBuilder.m_171558_().m_171514_(50, 41).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(1.2F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        // The 128 by 64 size must match the texture image the layer is drawn with, since every
        // texture offset above is laid out against it.
        return LayerDefinition.m_171565_(meshdefinition, 128, 64);
    }

    /**
     * Inner leviathan layer: thigh plates and knee spikes on the legs, plus one spike on the body.
     */
    private static LayerDefinition leviathan_scale_inner() {
        // The smaller 0.5F inflation keeps this layer's base boxes inside the outer layer's 1.0F
        // shell.
        final MeshDefinition meshdefinition = HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F);
        final PartDefinition partdefinition = meshdefinition.m_171576_();
        partdefinition.m_171597_("head");
        final PartDefinition body = partdefinition.m_171597_("body");
        partdefinition.m_171597_("right_arm");
        partdefinition.m_171597_("left_arm");
        final PartDefinition right_leg = partdefinition.m_171597_("right_leg");
        final PartDefinition left_leg = partdefinition.m_171597_("left_leg");

        // The thigh plates mirror each other: the right spans x -3.6 to -2.4 and the left 2.4 to
        // 3.6. This right footprint at u 64 is 2*(1.2+4.8) = 12 wide, ending at 76, so thigh_l can
        // start at 78.
        right_leg.m_171599_("thigh_r", CubeListBuilder.m_171558_().m_171514_(64, 0).m_171481_(-3.6F, 0.6F, -2.4F, 1.2F, 6.0F, 4.8F), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        left_leg.m_171599_("thigh_l", CubeListBuilder.m_171558_().m_171514_(78, 0).m_171481_(2.4F, 0.6F, -2.4F, 1.2F, 6.0F, 4.8F), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // belt_q0 is the only body addition among the inner layers; sea_dragon_scale_inner adds
        // none.
        body.m_171599_("belt_q0", CubeListBuilder.m_171558_().m_171514_(92, 0).m_171481_(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F), PartPose.m_171423_(0.0F, 10.5F, 2.4F, -1.2F, 0.0F, 0.0F));

        // Knee spikes tilt by positive 1.3, the opposite sign from the outer layer's spikes. Their
        // x offsets of 0.1 and -0.1 mirror each other.
        right_leg.m_171599_("knee_r", CubeListBuilder.m_171558_().m_171514_(96, 0).m_171481_(-0.4F, -2.5F, -0.4F, 0.8F, 2.5F, 0.8F), PartPose.m_171423_(0.1F, 5.5F, -2.6F, 1.3F, 0.0F, 0.0F));

        left_leg.m_171599_("knee_l", CubeListBuilder.m_171558_().m_171514_(100, 0).m_171481_(-0.4F, -2.5F, -0.4F, 0.8F, 2.5F, 0.8F), PartPose.m_171423_(-0.1F, 5.5F, -2.6F, 1.3F, 0.0F, 0.0F));

        return LayerDefinition.m_171565_(meshdefinition, 128, 64);
    }

    /**
     * Outer sea dragon layer: two three-segment horns, brow spikes, a crest and a snout on the
     * head, plus dorsal spikes on the body. It also adds pauldrons with two-segment spikes and
     * blades on the arms, and spurs, ankle fins and claws on the legs.
     */
    private static LayerDefinition sea_dragon_scale_outer() {
        final MeshDefinition meshdefinition = HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F);
        final PartDefinition partdefinition = meshdefinition.m_171576_();
        final PartDefinition head = partdefinition.m_171597_("head");
        final PartDefinition body = partdefinition.m_171597_("body");
        final PartDefinition right_arm = partdefinition.m_171597_("right_arm");
        final PartDefinition left_arm = partdefinition.m_171597_("left_arm");
        final PartDefinition right_leg = partdefinition.m_171597_("right_leg");
        final PartDefinition left_leg = partdefinition.m_171597_("left_leg");

        // The horn is a chain, with horn_t0 added to horn_0 and horn_tt0 added to horn_t0. Each
        // child's pose therefore sits in its parent's frame, and the tilts build up along the
        // chain: -0.95, then a further -0.3, then -0.25.
        final PartDefinition horn_0 = head.m_171599_("horn_0", CubeListBuilder.m_171558_().m_171514_(120, 12).m_171481_(-0.9F, -5.0F, -0.9F, 1.8F, 5.0F, 1.8F), PartPose.m_171423_(-3.2F, -8.4F, -2.0F, -0.95F, 0.0F, 0.45F));

        // The child's offset of -4.8 lies near the end of horn_0's box, which reaches y -5.0, so
        // each segment starts at the tip of the one before. The same pattern places horn_tt0 at
        // -4.3 on a box that reaches -4.5.
        final PartDefinition horn_t0 = horn_0.m_171599_("horn_t0", CubeListBuilder.m_171558_().m_171514_(64, 24).m_171481_(-0.6F, -4.5F, -0.6F, 1.2F, 4.5F, 1.2F), PartPose.m_171423_(0.0F, -4.8F, 0.0F, -0.3F, 0.0F, -0.1F));

        horn_t0.m_171599_("horn_tt0", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-0.35F, -3.5F, -0.35F, 0.7F, 3.5F, 0.7F), PartPose.m_171423_(0.0F, -4.3F, 0.0F, -0.25F, 0.0F, 0.0F));

        // brow_0 and brow_2 mirror each other at x -4.6 and 4.6, with the last pose value at 1.1
        // and -1.1.
        head.m_171599_("brow_0", CubeListBuilder.m_171558_().m_171514_(48, 32).m_171481_(-0.4F, -3.0F, -0.4F, 0.8F, 3.0F, 0.8F), PartPose.m_171423_(-4.6F, -6.4F, -4.2F, -0.4F, 0.0F, 1.1F));

        // horn_2 mirrors horn_0 in x and in the sign of the last pose value. Its middle segment
        // also flips, from -0.1 to 0.1.
        final PartDefinition horn_2 = head.m_171599_("horn_2", CubeListBuilder.m_171558_().m_171514_(72, 24).m_171481_(-0.9F, -5.0F, -0.9F, 1.8F, 5.0F, 1.8F), PartPose.m_171423_(3.2F, -8.4F, -2.0F, -0.95F, 0.0F, -0.45F));

        final PartDefinition horn_t2 = horn_2.m_171599_("horn_t2", CubeListBuilder.m_171558_().m_171514_(80, 24).m_171481_(-0.6F, -4.5F, -0.6F, 1.2F, 4.5F, 1.2F), PartPose.m_171423_(0.0F, -4.8F, 0.0F, -0.3F, 0.0F, 0.1F));

        horn_t2.m_171599_("horn_tt2", CubeListBuilder.m_171558_().m_171514_(4, 32).m_171481_(-0.35F, -3.5F, -0.35F, 0.7F, 3.5F, 0.7F), PartPose.m_171423_(0.0F, -4.3F, 0.0F, -0.25F, 0.0F, 0.0F));

        head.m_171599_("brow_2", CubeListBuilder.m_171558_().m_171514_(52, 32).m_171481_(-0.4F, -3.0F, -0.4F, 0.8F, 3.0F, 0.8F), PartPose.m_171423_(4.6F, -6.4F, -4.2F, -0.4F, 0.0F, -1.1F));

        // The crest is a single thin box centred on x, long in z (-4 to 4). Its footprint at u 64
        // is 2*(0.8+8) = 17.6 wide, ending at 81.6, just left of the right pauldron at u 82.
        head.m_171599_("crest", CubeListBuilder.m_171558_().m_171514_(64, 0).m_171481_(-0.4F, -3.4F, -4.0F, 0.8F, 3.4F, 8.0F), PartPose.m_171423_(0.0F, -9.0F, 0.6F, -0.15F, 0.0F, 0.0F));

        head.m_171599_("snout", CubeListBuilder.m_171558_().m_171514_(8, 32).m_171481_(-2.4F, -1.0F, -2.6F, 4.8F, 2.0F, 2.6F), PartPose.m_171423_(0.0F, -3.4F, -5.0F, 0.2F, 0.0F, 0.0F));

        // These dorsal spikes step by 2.8 (y 0.6, 3.4, 6.2, 9.0), peak in the second spike (5.5,
        // 6.5, 5.5, 4.0) and share a tilt of -1.0.
        body.m_171599_("dorsal0", CubeListBuilder.m_171558_().m_171514_(104, 12).m_171481_(-0.6F, -5.5F, -0.6F, 1.2F, 5.5F, 1.2F), PartPose.m_171423_(0.0F, 0.6F, 3.2F, -1.0F, 0.0F, 0.0F));

        body.m_171599_("dorsal1", CubeListBuilder.m_171558_().m_171514_(96, 12).m_171481_(-0.6F, -6.5F, -0.6F, 1.2F, 6.5F, 1.2F), PartPose.m_171423_(0.0F, 3.4F, 3.2F, -1.0F, 0.0F, 0.0F));

        body.m_171599_("dorsal2", CubeListBuilder.m_171558_().m_171514_(112, 12).m_171481_(-0.6F, -5.5F, -0.6F, 1.2F, 5.5F, 1.2F), PartPose.m_171423_(0.0F, 6.2F, 3.2F, -1.0F, 0.0F, 0.0F));

        body.m_171599_("dorsal3", CubeListBuilder.m_171558_().m_171514_(120, 24).m_171481_(-0.6F, -4.0F, -0.6F, 1.2F, 4.0F, 1.2F), PartPose.m_171423_(0.0F, 9.0F, 3.2F, -1.0F, 0.0F, 0.0F));

        // The box matches the leviathan pauldron's, but its texture offset differs. Its footprint
        // covers u 82 to 111.2 and v 0 to 11, so it stays clear of horn_0 at u 120.
        right_arm.m_171599_("pauldron_right_arm", CubeListBuilder.m_171558_().m_171514_(82, 0).m_171481_(-4.7F, -3.9F, -3.7F, 7.2F, 3.6F, 7.4F), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The shoulder spike is a two-link chain like the horns: shorn_t_right_arm sits at -4.3 in
        // its parent's frame, near the parent box's end at -4.5.
        final PartDefinition shorn_right_arm = right_arm.m_171599_("shorn_right_arm", CubeListBuilder.m_171558_().m_171514_(88, 24).m_171481_(-0.7F, -4.5F, -0.7F, 1.4F, 4.5F, 1.4F), PartPose.m_171423_(-3.4F, -3.8F, 0.4F, -0.5F, 0.0F, -0.9F));

        shorn_right_arm.m_171599_("shorn_t_right_arm", CubeListBuilder.m_171558_().m_171514_(56, 32).m_171481_(-0.4F, -3.0F, -0.4F, 0.8F, 3.0F, 0.8F), PartPose.m_171423_(0.0F, -4.3F, 0.0F, -0.5F, 0.0F, 0.3F));

        right_arm.m_171599_("blade_right_arm", CubeListBuilder.m_171558_().m_171514_(96, 24).m_171481_(-2.6F, 0.0F, -0.35F, 2.6F, 6.0F, 0.7F), PartPose.m_171423_(-4.0F, 3.5F, 1.2F, 0.5F, 0.25F, -0.15F));

        left_arm.m_171599_("pauldron_left_arm", CubeListBuilder.m_171558_().m_171514_(64, 12).m_171481_(-2.5F, -3.9F, -3.7F, 7.2F, 3.6F, 7.4F), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        final PartDefinition shorn_left_arm = left_arm.m_171599_("shorn_left_arm", CubeListBuilder.m_171558_().m_171514_(104, 24).m_171481_(-0.7F, -4.5F, -0.7F, 1.4F, 4.5F, 1.4F), PartPose.m_171423_(3.4F, -3.8F, 0.4F, -0.5F, 0.0F, 0.9F));

        shorn_left_arm.m_171599_("shorn_t_left_arm", CubeListBuilder.m_171558_().m_171514_(60, 32).m_171481_(-0.4F, -3.0F, -0.4F, 0.8F, 3.0F, 0.8F), PartPose.m_171423_(0.0F, -4.3F, 0.0F, -0.5F, 0.0F, -0.3F));

        left_arm.m_171599_("blade_left_arm", CubeListBuilder.m_171558_().m_171514_(112, 24).m_171481_(0.0F, 0.0F, -0.35F, 2.6F, 6.0F, 0.7F), PartPose.m_171423_(4.0F, 3.5F, 1.2F, 0.5F, -0.25F, 0.15F));

        // Spurs sit at the back of each foot (z 3.2, opposite the claws at -3.1), mirrored at x
        // -0.6 and 0.6, with a steep tilt of -1.95.
        right_leg.m_171599_("spur_right_leg", CubeListBuilder.m_171558_().m_171514_(24, 32).m_171481_(-0.5F, -3.2F, -0.5F, 1.0F, 3.2F, 1.0F), PartPose.m_171423_(-0.6F, 11.2F, 3.2F, -1.95F, 0.0F, 0.0F));

        // These ankle fins are smaller than the leviathan ones (2.8 by 3.6 against 3.4 by 4.2) but
        // use the same pose.
        right_leg.m_171599_("afin_right_leg", CubeListBuilder.m_171558_().m_171514_(28, 32).m_171481_(-2.8F, -2.4F, -0.35F, 2.8F, 3.6F, 0.7F), PartPose.m_171423_(-3.0F, 10.2F, 1.6F, 0.6F, 0.5F, 0.0F));

        right_leg.m_171599_("claw0_right_leg", CubeListBuilder.m_171558_().m_171514_(64, 32).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(-1.2F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        right_leg.m_171599_("claw1_right_leg", CubeListBuilder.m_171558_().m_171514_(68, 32).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(0.1F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        right_leg.m_171599_("claw2_right_leg", CubeListBuilder.m_171558_().m_171514_(72, 32).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(1.4F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        left_leg.m_171599_("spur_left_leg", CubeListBuilder.m_171558_().m_171514_(36, 32).m_171481_(-0.5F, -3.2F, -0.5F, 1.0F, 3.2F, 1.0F), PartPose.m_171423_(0.6F, 11.2F, 3.2F, -1.95F, 0.0F, 0.0F));

        left_leg.m_171599_("afin_left_leg", CubeListBuilder.m_171558_().m_171514_(40, 32).m_171481_(0.0F, -2.4F, -0.35F, 2.8F, 3.6F, 0.7F), PartPose.m_171423_(3.0F, 10.2F, 1.6F, 0.6F, -0.5F, 0.0F));

        left_leg.m_171599_("claw0_left_leg", CubeListBuilder.m_171558_().m_171514_(76, 32).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(-1.4F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        left_leg.m_171599_("claw1_left_leg", CubeListBuilder.m_171558_().m_171514_(80, 32).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(-0.1F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        left_leg.m_171599_("claw2_left_leg", CubeListBuilder.m_171558_().m_171514_(84, 32).m_171481_(-0.35F, -1.8F, -0.35F, 0.7F, 1.8F, 0.7F), PartPose.m_171423_(1.2F, 12.4F, -3.1F, -1.9F, 0.0F, 0.0F));

        // The size must stay 128 by 64 for the same reason as in the other builders; the widest
        // footprints above end just short of u 128.
        return LayerDefinition.m_171565_(meshdefinition, 128, 64);
    }

    /**
     * Inner sea dragon layer: the same thigh plates as the leviathan inner layer, with longer knee
     * spikes and nothing added to the body.
     */
    private static LayerDefinition sea_dragon_scale_inner() {
        final MeshDefinition meshdefinition = HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F);
        final PartDefinition partdefinition = meshdefinition.m_171576_();
        partdefinition.m_171597_("head");
        partdefinition.m_171597_("body");
        partdefinition.m_171597_("right_arm");
        partdefinition.m_171597_("left_arm");
        final PartDefinition right_leg = partdefinition.m_171597_("right_leg");
        final PartDefinition left_leg = partdefinition.m_171597_("left_leg");

        // The thigh boxes and texture offsets are the same as in leviathan_scale_inner, so both
        // inner textures must keep these two plates in the same place.
        right_leg.m_171599_("thigh_r", CubeListBuilder.m_171558_().m_171514_(64, 0).m_171481_(-3.6F, 0.6F, -2.4F, 1.2F, 6.0F, 4.8F), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        left_leg.m_171599_("thigh_l", CubeListBuilder.m_171558_().m_171514_(78, 0).m_171481_(2.4F, 0.6F, -2.4F, 1.2F, 6.0F, 4.8F), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Compared with the leviathan knees, these spikes are longer (3.2 against 2.5) and thicker
        // (0.9 against 0.8), with a slightly smaller tilt of 1.25. This footprint at u 92 is
        // 2*(0.9+0.9) = 3.6 wide, ending before knee_l at u 96.
        right_leg.m_171599_("knee_r", CubeListBuilder.m_171558_().m_171514_(92, 0).m_171481_(-0.45F, -3.2F, -0.45F, 0.9F, 3.2F, 0.9F), PartPose.m_171423_(0.1F, 5.5F, -2.6F, 1.25F, 0.0F, 0.0F));

        left_leg.m_171599_("knee_l", CubeListBuilder.m_171558_().m_171514_(96, 0).m_171481_(-0.45F, -3.2F, -0.45F, 0.9F, 3.2F, 0.9F), PartPose.m_171423_(-0.1F, 5.5F, -2.6F, 1.25F, 0.0F, 0.0F));

        return LayerDefinition.m_171565_(meshdefinition, 128, 64);
    }
}
