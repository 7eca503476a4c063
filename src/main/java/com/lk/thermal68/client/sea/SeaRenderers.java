/*
 * Hooks sea creature rendering into the mod event bus. One listener registers a model layer for
 * each species that SeaModels.ALL supplies; the other registers a Renderer for every species. Each
 * Renderer bakes a SeaModel from that same layer location and takes its render type, flags,
 * shadow, scale and texture from the species. It adds an emissive eye layer when SeaModels.GLOWING
 * lists the id. At draw time it may pitch swimmers and tint octopuses, and it resets the model's
 * shared tint afterwards.
 */
package com.lk.thermal68.client.sea;

import com.lk.thermal68.sea.life.SeaLife;
import com.lk.thermal68.sea.life.SeaMob;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public final class SeaRenderers {
    private SeaRenderers() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(SeaRenderers::layers);
        modBus.addListener(SeaRenderers::renderers);
    }

    static ModelLayerLocation layer(SeaLife.Species s) {
        // Layer registration and the Renderer's model bake both call this, so they agree on one
        // location: namespace thermal68, path the species id, layer main.
        return new ModelLayerLocation(new ResourceLocation("thermal68", s.id), "main");
    }

    private static void layers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        for (SeaLife.Species s : SeaLife.Species.values()) {
            Supplier<LayerDefinition> sup = SeaModels.ALL.get(s.id);
            // Species with no entry in SeaModels.ALL get no layer definition.
            if (sup != null) e.registerLayerDefinition(layer(s), sup::get);
        }
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        for (SeaLife.Species s : SeaLife.Species.values()) e.registerEntityRenderer((EntityType) s.type.get(), c -> new Renderer(c, s));
    }

    static final Set<SeaLife.Species> GLOWS = EnumSet.of(SeaLife.Species.VIPERFISH, SeaLife.Species.DRAGONFISH,
            SeaLife.Species.ANGLERFISH, SeaLife.Species.STALKER, SeaLife.Species.LEVIATHAN,
            SeaLife.Species.VAMPIRE_SQUID, SeaLife.Species.BARRELEYE, SeaLife.Species.YOUNG_LEVIATHAN,
            SeaLife.Species.ELDER_LEVIATHAN, SeaLife.Species.SEA_DRAGON, SeaLife.Species.MEGALODON_BOSS,
            SeaLife.Species.DROWNED_BRUTE, SeaLife.Species.DROWNED_LURKER, SeaLife.Species.DROWNED_HARPOONER);
    static final class Glow extends EyesLayer<Mob, SeaModel> {
        private final RenderType type;

        Glow(RenderLayerParent<Mob, SeaModel> parent, ResourceLocation tex) {
            super(parent);
            // Built once here; m_5708_ hands back this same instance on every draw.
            this.type = RenderType.m_110488_(tex); // emissive eyes render type
        }

        @Override
        public RenderType m_5708_() {
            return type;
        }
    }
    static final class Renderer extends MobRenderer<Mob, SeaModel> {
        private final SeaLife.Species s;
        private final ResourceLocation tex;

        Renderer(EntityRendererProvider.Context c, SeaLife.Species s) {
            // Jelly species use the m_110473_ factory and others use m_110458_. Shadow radius is
            // half the width, capped at 2.5: width 3 gives 1.5, and width 8 gives 2.5.
            super(c, new SeaModel(c.m_174023_(layer(s)),
                    s.jelly() ? RenderType::m_110473_ : RenderType::m_110458_,
                    s.kind == SeaLife.Kind.FLYER,
                    s.role == SeaLife.Role.CROC || s.role == SeaLife.Role.SEAL),
                    Math.min(2.5f, s.width * 0.5f));
            this.s = s;
            // Fixed per species at construction; m_5478_ returns it for every mob of that species.
            this.tex = new ResourceLocation("thermal68", "textures/entity/sea/" + s.id + ".png");
            if (SeaModels.GLOWING.contains(s.id)) {
                this.m_115326_(new Glow(this, new ResourceLocation("thermal68", "textures/entity/sea/" + s.id + "_glow.png")));
            }
        }

        @Override
        public ResourceLocation m_5478_(Mob m) {
            return tex;
        }

        @Override
        protected void m_7546_(Mob m, PoseStack pose, float pt) {
            pose.m_85841_(s.scale, s.scale, s.scale);
        }

        @Override
        protected void m_7523_(Mob m, PoseStack pose, float age, float yaw, float pt) {
            super.m_7523_(m, pose, age, yaw, pt);
            // submerged swimmers pitch with their look angle
            if (s.kind == SeaLife.Kind.WATER && !s.jelly() && m.m_20069_()) {
                pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(pt, m.f_19860_, m.m_146909_())));
            }
        }

        @Override
        public void m_7392_(Mob m, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
            // octopuses tint their body with the mob's colour
            if (m instanceof SeaMob sm && s.role == SeaLife.Role.OCTOPUS && sm.tint() != -1) {
                int c = sm.tint();
                f_115290_.tr = 0.4f + ((c >> 16) & 0xFF) / 255f * 0.6f;
                f_115290_.tg = 0.4f + ((c >> 8) & 0xFF) / 255f * 0.6f;
                f_115290_.tb = 0.4f + (c & 0xFF) / 255f * 0.6f;
            }
            super.m_7392_(m, yaw, pt, pose, buf, light);
            // Every mob this renderer draws shares one model, so the tint is reset after each
            // draw; otherwise the next mob would inherit it.
            f_115290_.tr = f_115290_.tg = f_115290_.tb = 1f;
        }
    }
}
