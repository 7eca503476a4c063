/*
 * Renders guards and settlers on the player model with an armour layer, choosing a texture for
 * each entity from its role and variant.
 */
package com.lk.villages68.client;

import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.SettlerEntity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/** Settlers and guards both walk on the player skeleton, textured to their role. */
public class PeopleRenderer<T extends Mob> extends HumanoidMobRenderer<T, PeopleModel<T>> {

    /**
     * Texture locations keyed by path; each one is built once per key and then reused on every
     * frame.
     */
    private static final Map<String, ResourceLocation> CACHE = new HashMap<>();

    public PeopleRenderer(EntityRendererProvider.Context ctx) {
        super(ctx,
                new PeopleModel<>(ctx.m_174023_(ModelLayers.f_171162_)),
                0.5F);
        // Armour draws with separate inner and outer armour model layers.
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171165_)),
                ctx.m_266367_()));
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        String key;
        // The key is the role folder, the lowercased enum name and the variant, so a constant FOO
        // with variant 2 gives settler/foo_2. Locale.ROOT keeps the lowercasing the same under any
        // system locale. Any other mob gets settler/civilian_0.
        if (entity instanceof SettlerEntity s)
            key = "settler/" + s.profession().name().toLowerCase(Locale.ROOT) + "_" + s.variant();
        else if (entity instanceof GuardEntity g)
            key = "guard/" + g.faction().name().toLowerCase(Locale.ROOT) + "_" + g.variant();
        else
            key = "settler/civilian_0";
        return CACHE.computeIfAbsent(key,
                k -> new ResourceLocation("villages68", "textures/entity/" + k + ".png"));
    }
}
