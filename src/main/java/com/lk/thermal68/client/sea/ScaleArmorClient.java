/*
 * Registers on the mod event bus a model layer definition for every scale armour kind in outer and
 * inner form, and when renderer layers are added it puts a Glow layer on each player skin
 * renderer. For each armour slot holding a ScaleItem made for that slot, Glow takes a cached
 * HumanoidModel baked from that layer and copies the player model's pose into it. It then shows
 * only the parts that slot covers and draws the kind's glow texture at full light. MODELS is
 * emptied whenever layers are added, so models are baked again from the layers current at that
 * point.
 */
package com.lk.thermal68.client.sea;

import com.lk.thermal68.sea.life.ScaleArmor;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Client side of the scale armour: a model layer per kind and half, and a
 * glow layer added to the player renderers.
 */
public final class ScaleArmorClient {
    private ScaleArmorClient() {}

    /** One baked model per kind and inner half, cleared when the renderer
     * layers are added again. */
    private static final Map<String, HumanoidModel<LivingEntity>> MODELS = new HashMap<>();

    /** A piece's model layer; {@code inner} picks the leggings layer. */
    static ModelLayerLocation layer(ScaleArmor.Kind k, boolean inner) {
        // For a kind id x this gives thermal68:x_armor with layer name inner or outer.
        return new ModelLayerLocation(new ResourceLocation("thermal68", k.id + "_armor"), inner ? "inner" : "outer");
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(ScaleArmorClient::layers);
        modBus.addListener(ScaleArmorClient::addLayers);
    }

    private static void layers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        for (ScaleArmor.Kind k : ScaleArmor.Kind.values()) {
            // Both halves are registered for every kind.
            for (boolean inner : new boolean[] {false, true}) {
                e.registerLayerDefinition(layer(k, inner), () -> ScaleArmorModels.get(k.id, inner));
            }
        }
    }

    public static HumanoidModel<LivingEntity> model(ScaleArmor.Kind k, boolean inner) {
        // The key joins the id and the flag, e.g. id x with inner true gives "xtrue"; each model
        // is baked on first use.
        return MODELS.computeIfAbsent(k.id + inner, x ->
                new HumanoidModel<>(Minecraft.m_91087_().m_167973_().m_171103_(layer(k, inner))));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addLayers(EntityRenderersEvent.AddLayers e) {
        // Dropping cached models makes the next model() call bake from the current layer set.
        MODELS.clear();
        for (String skin : e.getSkins()) {
            LivingEntityRenderer r = e.getSkin(skin);
            // Skin names with no renderer are skipped.
            if (r != null) r.m_115326_(new Glow(r));
        }
    }

    /** Draws the worn scale pieces' glow textures at full brightness. */
    static class Glow extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        Glow(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void m_6494_(PoseStack pose, MultiBufferSource buf, int light, AbstractClientPlayer p,
                           float limb, float amount, float partial, float age, float yaw, float pitch) {
            // Nothing is drawn when p.m_20145_() is true.
            if (p.m_20145_()) return;
            for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                // Skips empty or foreign items, and scale pieces whose own slot differs from the
                // slot they are in.
                if (!(p.m_6844_(slot).m_41720_() instanceof ScaleArmor.ScaleItem si) || si.m_40402_() != slot) continue;
                // Leggings use the inner model and the layer_2 texture; every other slot uses
                // outer and layer_1.
                boolean inner = slot == EquipmentSlot.LEGS;
                // One cached model is shared across players and slots, so its visibility is reset
                // on every draw and not carried over.
                HumanoidModel<LivingEntity> m = model(si.kind, inner);
                ((HumanoidModel) m_117386_()).m_102872_(m);
                // Show only the parts this slot covers.
                m.m_8009_(false);
                switch (slot) {
                    case HEAD -> { m.f_102808_.f_104207_ = true; m.f_102809_.f_104207_ = true; }
                    case CHEST -> { m.f_102810_.f_104207_ = true; m.f_102811_.f_104207_ = true; m.f_102812_.f_104207_ = true; }
                    case LEGS -> { m.f_102810_.f_104207_ = true; m.f_102813_.f_104207_ = true; m.f_102814_.f_104207_ = true; }
                    default -> { m.f_102813_.f_104207_ = true; m.f_102814_.f_104207_ = true; }
                }
                ResourceLocation tex = new ResourceLocation("thermal68",
                        "textures/models/armor/" + si.kind.id + "_layer_" + (inner ? 2 : 1) + "_glow.png");
                // 0xF000F0 packs maximum block and sky light, so the glow ignores the incoming
                // light value; colour and alpha are all 1.
                m.m_7695_(pose, buf.m_6299_(RenderType.m_110488_(tex)), 0xF000F0, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
            }
        }
    }
}
