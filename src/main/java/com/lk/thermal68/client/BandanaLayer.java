/*
 * Adds a layer to each player renderer that draws a dye-coloured bandana model on the head
 * whenever the first "face" curio is a BandanaItem and the player fails the m_20145_ check. init
 * must be given the mod event bus. It registers one extra model per dye colour so each gets baked,
 * and it attaches the layer to every skin's PlayerRenderer. At draw time the layer looks up the
 * baked model for the item's colour and skips it when absent. Otherwise it applies the head part's
 * transform before drawing, so the bandana follows the head.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.gear.BandanaItem;
import com.lk.thermal68.sea.Curio;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Draws the worn bandana over your face when your face slot holds one. Renders the baked
 * worn model of the bandana's dye colour, following the head part's transform so it sits
 * at the head's real position and orientation.
 */
public class BandanaLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	/**
	 * Registration and lookup both build the id here from the colour's m_41065_ string, so each
	 * colour resolves to the same name on both sides.
	 */
	private static ResourceLocation worn(DyeColor color) {
		return new ResourceLocation("thermal68", "item/bandana_" + color.m_41065_() + "_worn");
	}

	public BandanaLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	public static void init(IEventBus modBus) {
		// Register the worn models so the baked model exists to draw.
		modBus.addListener((ModelEvent.RegisterAdditional e) -> {
			for (DyeColor c : DyeColor.values()) e.register(worn(c));
		});

		// Renderers for a skin that aren't a PlayerRenderer are left as they are, so only player
		// skins gain the layer.
		modBus.addListener((EntityRenderersEvent.AddLayers e) -> {
			for (String skin : e.getSkins()) {
				LivingEntityRenderer<?, ?> renderer = e.getSkin(skin);
				if (renderer instanceof PlayerRenderer pr)
					pr.m_115326_(new BandanaLayer(pr));
			}
		});
	}

	@Override
	public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p, float limbSwing, float limbAmount, float pt, float age, float yaw, float pitch) {
		// The pattern match both filters out non-bandana faces and binds b, whose colour picks the
		// model below.
		if (p.m_20145_() || !(Curio.first(p, "face").m_41720_() instanceof BandanaItem b)) return;

		BakedModel model = Minecraft.m_91087_().m_91304_().getModel(worn(b.color));
		// Missing/unbaked model -> draw nothing rather than the magenta pink/black cube.
		if (model == null || model == Minecraft.m_91087_().m_91304_().m_119409_()) return;
		ps.m_85836_();
		m_117386_().f_102808_.m_104299_(ps);
		// The head transform comes first, so the offsets and the half-turn about one axis below
		// are taken in the head's own frame and move with it.
		ps.m_85837_(0.0D, -0.25D, 0.0D);

		ps.m_252781_(Axis.f_252403_.m_252977_(180.0F));
		// 17/32 is 0.53125, a little over half a unit. The -0.5 offset that follows is applied at
		// this scale.
		float scale = 17.0F / 32.0F;
		ps.m_85841_(scale, scale, scale);
		ps.m_85837_(-0.5D, -0.5D, -0.5D);

		var rt = RenderType.m_110458_(TextureAtlas.f_118259_);

		// Uses one render type, built from the block atlas, both to get the buffer and as the
		// model's type, with a white tint (1, 1, 1) and the caller's packed light.
		Minecraft.m_91087_().m_91289_().m_110937_().renderModel(ps.m_85850_(), buf.m_6299_(rt), null, model, 1f, 1f, 1f, light, OverlayTexture.f_118083_, ModelData.EMPTY, rt);
		ps.m_85849_();
	}
}
