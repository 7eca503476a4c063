package com.lk.electrical68.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * Draws the worn model of a Night Vision Goggle on the player's head when one
 * sits in a Curios slot.
 */
public class GoggleLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public GoggleLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /** Worn model per generation; index = gen. */
    public static final String[] WORN = {"", "nv_civilian_worn", "nv_military_worn",
            "nv_professional_worn", "nv_thermal_worn", "nv_vnv_worn"};

    /** Register the worn models so Forge bakes them, and add the layer to the player renderers. */
    public static void init(net.minecraftforge.eventbus.api.IEventBus modBus) {
        modBus.addListener((net.minecraftforge.client.event.ModelEvent.RegisterAdditional e) -> {
            // Starts at 1 to skip the empty entry 0.
            for (int i = 1; i < WORN.length; i++)
                e.register(new net.minecraft.resources.ResourceLocation("electrical68", "item/" + WORN[i]));
        });
        modBus.addListener(GoggleLayer::addLayers);
    }

    private static void addLayers(net.minecraftforge.client.event.EntityRenderersEvent.AddLayers e) {
        for (String skin : e.getSkins()) {
            // Every player skin renderer gets the layer; skins that are not PlayerRenderer are
            // skipped.
            if (e.getSkin(skin) instanceof net.minecraft.client.renderer.entity.player.PlayerRenderer pr)
                pr.m_115326_(new GoggleLayer(pr));
        }
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p,
                        float limbSwing, float limbAmount, float pt, float age, float yaw, float pitch) {
        if (p.m_20145_()) return; // invisible players show no goggles
        // generation of the first goggle found in the Curios slots
        int[] tier = {0};
        com.lk.electrical68.compat.CuriosItems.forEachStack(p, (slot, s) -> {
            // Only the first goggle found counts; later ones are ignored.
            if (tier[0] != 0) return;
            net.minecraft.world.item.Item item = s.m_41720_();
            if (item instanceof com.lk.electrical68.light.NightVisionItem nv) tier[0] = nv.gen;
        });
        // Gens outside 1..WORN.length-1 have no worn model and draw nothing.
        if (tier[0] <= 0 || tier[0] >= WORN.length) return;

        // the worn model is its own model and follows the head transform
        net.minecraft.client.resources.model.BakedModel model = net.minecraft.client.Minecraft.m_91087_()
                .m_91304_().getModel(new net.minecraft.resources.ResourceLocation("electrical68", "item/" + WORN[tier[0]]));
        // Nothing is drawn when the lookup returns null or the same model as m_119409_().
        if (model == null || model == net.minecraft.client.Minecraft.m_91087_()
                .m_91304_().m_119409_()) return;
        ps.m_85836_();
        m_117386_().f_102808_.m_104299_(ps); // apply the exact head transform
        ps.m_85837_(0.0, -0.25, 0.0);     // offset from the head pivot
        // Turns the model over to match the head's orientation.
        ps.m_252781_(Axis.f_252403_.m_252977_(180.0f));
        // 0.53125 = 8.5 / 16.
        float k = 0.53125f;               // 16px player head -> 8.5px
        ps.m_85841_(k, k, k);
        // Block models span 0..1, so this shift, applied after scaling, centres the model on the
        // pivot.
        ps.m_85837_(-0.5, -0.5, -0.5);    // centre the block model on the pivot
        net.minecraft.client.Minecraft.m_91087_().m_91289_().m_110937_().renderModel(
                ps.m_85850_(), buf.m_6299_(net.minecraft.client.renderer.RenderType.m_110458_(
                        net.minecraft.client.renderer.texture.TextureAtlas.f_118259_)), null,
                model, 1.0f, 1.0f, 1.0f, light,
                net.minecraft.client.renderer.texture.OverlayTexture.f_118083_,
                net.minecraftforge.client.model.data.ModelData.EMPTY,
                net.minecraft.client.renderer.RenderType.m_110458_(
                        net.minecraft.client.renderer.texture.TextureAtlas.f_118259_));
        ps.m_85849_();
    }
}
