package com.lk.thermal68.client.sea;

import com.lk.thermal68.sea.life.SeaLife;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Model layers of the sea species and the two subs, keyed by id. Each is one "body" box the size
 * of the hitbox (before the renderer's scale); a sub's body carries its three props.
 */
public final class SeaModels {
    private SeaModels() {}

    /** Species id, or "scout_sub" / "cruiser_sub", to its layer. */
    public static final Map<String, Supplier<LayerDefinition>> ALL = new HashMap<>();

    /** Species that have a _glow texture. */
    public static final Set<String> GLOWING =
            SeaRenderers.GLOWS.stream().map(s -> s.id).collect(Collectors.toUnmodifiableSet());

    static {
        for (SeaLife.Species s : SeaLife.Species.values())
            ALL.put(s.id, () -> body(px(s.width / s.scale), px(s.height / s.scale), false));
        // Subs are drawn at 0.8 scale: 2.2 x 1.5 and 3.6 x 2.6 blocks.
        ALL.put("scout_sub", () -> body(px(2.2f / 0.8f), px(1.5f / 0.8f), true));
        ALL.put("cruiser_sub", () -> body(px(3.6f / 0.8f), px(2.6f / 0.8f), true));
    }

    /** Blocks to model pixels, at least one. */
    private static int px(float blocks) {
        return Math.max(1, Math.round(blocks * 16));
    }

    /** A w x h x w box standing on the ground (model y 24), with props at its back for a sub. */
    private static LayerDefinition body(int w, int h, boolean props) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-w / 2f, 24 - h, -w / 2f, w, h, w), PartPose.f_171404_);
        if (props) {
            // Blades across the z axis, so they spin about it at the back of the hull.
            float y = 24 - h / 2f, z = w / 2f + 0.5f;
            for (String n : new String[]{"prop", "prop_l", "prop_r"}) {
                float x = n.equals("prop") ? 0 : (n.equals("prop_l") ? -w / 4f : w / 4f);
                body.m_171599_(n, CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-3, -0.5f, -0.5f, 6, 1, 1), PartPose.m_171419_(x, y, z));
            }
        }
        return LayerDefinition.m_171565_(mesh, 4 * w, w + h);
    }
}
