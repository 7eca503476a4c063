/*
 * Animates and draws one baked model that is shared by many sea creature shapes. The constructor
 * walks the part tree once and indexes every part whose name appears in NAMES. Each animation call
 * resets the indexed parts, then adds procedural motion to whichever named parts the model has,
 * skipping absent ones. The flyer and walker flags, fixed at construction, switch some motions.
 * Drawing goes through the root and multiplies the caller's colour by the public tint fields.
 */
package com.lk.thermal68.client.sea;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public class SeaModel extends EntityModel<Mob> {
    // part registry by name to find optional parts
    private static final String[] NAMES;

    static {
        // The fixed names come first, then tent0–tent7, leg0–leg5 and fish0–fish27 are appended;
        // this is the order in which collect tries names at each level.
        List<String> n = new ArrayList<>(List.of(
                "body", "head", "tail", "tail2", "tail_fin", "dorsal", "fin_l", "fin_r", "hammer",
                "vtail", "vtail2", "fluke", "jaw", "bell", "sail", "wing_l", "wing_r", "b1", "b2", "b3", "ball",
                "claw_l", "claw_r",
                "eye_l", "eye_r", "snout", "beak", "tail3", "tail4", "tail5",
                "lure", "bulb", "visor", "arm_l", "arm_r", "tail6", "tail7", "tail8", "tail9", "tail10",
                "fin2_l", "fin2_r", "neck",
                "tail11", "tail12", "tail13", "tail14"));
        for (int i = 0; i < 8; i++) n.add("tent" + i);
        for (int i = 0; i < 6; i++) n.add("leg" + i);
        for (int i = 0; i < 28; i++) n.add("fish" + i);
        NAMES = n.toArray(new String[0]);
    }

    private final ModelPart root;
    /**
     * Insertion-ordered name-to-part index, filled once by collect, so the animation code looks
     * parts up here instead of walking the tree.
     */
    private final Map<String, ModelPart> parts = new LinkedHashMap<>();
    /**
     * Flyer changes wing motion and enables head turning; walker changes the leg swing axis and
     * also enables head turning.
     */
    private final boolean flyer;
    private final boolean walker;
    /** per-render body tint; the renderer sets and resets it around the draw */
    public float tr = 1f, tg = 1f, tb = 1f;

    public SeaModel(ModelPart root, Function<ResourceLocation, RenderType> factory,
                    boolean flyer, boolean walker) {
        super(factory);
        this.root = root;
        this.flyer = flyer;
        this.walker = walker;
        collect(root);
    }

    /**
     * Depth-first search: for each name that m_233562_ accepts on p and that is not yet indexed,
     * the part from m_171324_ is stored and its own children are searched before the next name. A
     * name is stored only once, so a later part with a taken name is ignored and the recursion
     * depth is bounded by the number of names.
     */
    private void collect(ModelPart p) {
        for (String n : NAMES) {
            if (p.m_233562_(n) && !parts.containsKey(n)) {
                ModelPart c = p.m_171324_(n);
                parts.put(n, c);
                collect(c);
            }
        }
    }

    @Override
    public void m_6973_(Mob e, float limbSwing, float limbAmount,
                        float age, float headYaw, float headPitch) {
        // Each frame first calls m_233569_ on every indexed part and sets its three scale fields
        // to 1. The += offsets below build on what that leaves, and the arm and jaw code read the
        // resulting values as the rest pose.
        for (ModelPart p : parts.values()) {
            p.m_233569_();
            p.f_233555_ = 1f;
            p.f_233554_ = 1f;
            p.f_233553_ = 1f;
        }
        // Idle models (limbAmount ≤ 0.05 and the m_20184_().m_165925_() value ≤ 1e-4) run the tail
        // and vertical tail waves at 0.45 of full rate.
        boolean moving = limbAmount > 0.05f || e.m_20184_().m_165925_() > 1.0e-4;
        float speed = moving ? 1f : 0.45f;

        // tail segments sway; long serpents ripple from head to tail
        int i = 0;
        // A model with tail3 counts as a serpent. i advances only for segments that exist.
        // Serpents get a fixed 0.18 amplitude with a phase lag of 0.9 per segment, so the wave
        // runs tailward. Others swing harder toward the tip: the third present segment (i = 2)
        // gets 0.22 × 2 = 0.44.
        boolean serpent = parts.containsKey("tail3");
        for (String n : new String[]{"tail", "tail2", "tail3", "tail4", "tail5", "tail6", "tail7", "tail8", "tail9", "tail10", "tail11", "tail12", "tail13", "tail14", "tail_fin"}) {
            ModelPart p = parts.get(n);
            if (p != null) {
                if (serpent) {
                    p.f_104204_ += Mth.m_14031_(age * 0.12f * speed - i * 0.9f) * 0.18f;
                } else {
                    p.f_104204_ += Mth.m_14031_(age * 0.30f * speed + i * 0.7f) * 0.22f * (1f + i * 0.5f);
                }
                i++;
            }
        }
        ModelPart lure = parts.get("lure");
        if (lure != null) lure.f_104203_ += Mth.m_14031_(age * 0.08f) * 0.12f;
        ModelPart al = parts.get("arm_l"), ar = parts.get("arm_r");
        if (al != null && ar != null) {
            // arms without a modelled pose are held forward and sway wider
            float sl = al.f_104203_ == 0 ? 0.30f : 0.12f;
            float sr = ar.f_104203_ == 0 ? 0.30f : 0.12f;
            if (al.f_104203_ == 0) al.f_104203_ = -0.6f;
            if (ar.f_104203_ == 0) ar.f_104203_ = -0.6f;
            al.f_104203_ += Mth.m_14031_(age * 0.06f) * sl;
            ar.f_104203_ += Mth.m_14031_(age * 0.06f + 1.5f) * sr;
        }
        i = 0;
        // Unlike the tail loop, i advances even for missing parts, so fluke always uses index 2
        // and amplitude 0.12 × 2 = 0.24.
        for (String n : new String[]{"vtail", "vtail2", "fluke"}) {
            ModelPart p = parts.get(n);
            if (p != null) p.f_104203_ += Mth.m_14031_(age * 0.12f * speed + i * 0.6f) * 0.12f * (1f + i * 0.5f);
            i++;
        }
        // side fins flap
        flap("fin_l", 1, age, 0.15f, 0.12f);
        flap("fin_r", -1, age, 0.15f, 0.12f);
        // wings: beat while a flyer is airborne
        ModelPart wl = parts.get("wing_l"), wr = parts.get("wing_r");
        if (wl != null && wr != null) {
            // While m_20096_ is false, flyers have the wing value assigned rather than added: a =
            // 0.2 + 0.7·sin spans -0.5 to 0.9, mirrored between wings. Non-flyers keep their rest
            // value and add a small opposite sway.
            if (flyer && !e.m_20096_()) {
                float a = 0.2f + Mth.m_14031_(age * 0.9f) * 0.7f;
                wl.f_104205_ = -a;
                wr.f_104205_ = a;
            } else if (flyer) {
                // grounded: wings held slightly out
                wl.f_104205_ = -0.05f;
                wr.f_104205_ = 0.05f;
            } else {
                wl.f_104205_ += Mth.m_14031_(age * 0.15f) * 0.25f;
                wr.f_104205_ -= Mth.m_14031_(age * 0.15f) * 0.25f;
            }
        }
        // tentacles wave
        for (int t = 0; t < 8; t++) {
            ModelPart p = parts.get("tent" + t);
            if (p != null) {
                p.f_104203_ += Mth.m_14031_(age * 0.12f + t * 0.9f) * 0.20f;
                p.f_104205_ += Mth.m_14089_(age * 0.10f + t * 1.3f) * 0.14f;
            }
        }
        // bell pulse
        ModelPart bell = parts.get("bell");
        if (bell != null) {
            // pulse spans -1..1, so one scale grows by up to 8% while the other two shrink by up
            // to 5%, and the reverse on the other half of the cycle.
            float pulse = Mth.m_14031_(age * 0.2f);
            bell.f_233554_ = 1f + pulse * 0.08f;
            bell.f_233553_ = bell.f_233555_ = 1f - pulse * 0.05f;
        }
        // legs swing while moving
        for (int l = 0; l < 6; l++) {
            ModelPart p = parts.get("leg" + l);
            if (p != null) {
                // Legs swing on f_104204_ only for models that are neither walkers nor have arm_l.
                // Otherwise they swing on f_104203_ with a larger amplitude, and models with arm_l
                // add a 0.15 idle sway that moves even at rest.
                if (!walker && al == null) {
                    p.f_104204_ += Mth.m_14089_(limbSwing * 1.2f + l * 1.05f) * 0.45f * limbAmount;
                } else {
                    p.f_104203_ += Mth.m_14089_(limbSwing * 0.7f + l * 1.6f) * 0.8f * limbAmount + (al != null ? Mth.m_14031_(age * 0.05f + l) * 0.15f : 0);
                }
            }
        }
        // claws open/close
        flap("claw_l", 1, age, 0.08f, 0.08f);
        flap("claw_r", -1, age, 0.08f, 0.08f);
        // ball spins
        ModelPart ball = parts.get("ball");
        // Assigned rather than added, so the ball spins steadily with age and its rest value is
        // ignored.
        if (ball != null) ball.f_104204_ = age * 0.06f;
        // walkers and flyers turn their head with the look yaw
        ModelPart head = parts.get("head");
        // headYaw is in degrees; it is converted to radians and damped to 60%, e.g. 50° gives 50 ×
        // 0.017453 × 0.6 ≈ 0.52.
        if (head != null && (walker || flyer)) head.f_104204_ = headYaw * 0.017453292f * 0.6f;
        // jaw opens slowly; bosses gape wider
        ModelPart jaw = parts.get("jaw");
        if (jaw != null) {
            // Bosses start from at least 0.25 and open up to 0.45 further, on the positive half of
            // the sine only; e.g. rest 0.1 gives 0.25 to 0.70. Other jaws open 0.02 to 0.08 past
            // rest.
            float rest = jaw.f_104203_;
            boolean boss = parts.containsKey("tail6") || parts.containsKey("fin2_l") || rest >= 0.45f;
            jaw.f_104203_ = boss
                    ? Math.max(rest, 0.25f) + Math.max(0f, Mth.m_14031_(age * 0.03f)) * 0.45f
                    : rest + 0.02f + Math.max(0f, Mth.m_14031_(age * 0.05f)) * 0.06f;
        }
    }

    private void flap(String n, int sign, float age, float freq, float amp) {
        ModelPart p = parts.get(n);
        // sign mirrors the motion between left and right parts.
        if (p != null) p.f_104205_ += sign * Mth.m_14031_(age * freq) * amp;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer v,
                         int light, int overlay, float r, float g, float b, float a) {
        // Drawing starts at the root, so parts outside the index are drawn too; the tint scales
        // only colour, and alpha passes through.
        root.m_104306_(pose, v, light, overlay, r * tr, g * tg, b * tb, a);
    }
}
