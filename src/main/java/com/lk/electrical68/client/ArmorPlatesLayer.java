/*
 * Draws extra plates over a player's model for each worn armor piece whose material is a
 * ReinforcedArmor, choosing the plate texture per piece. The constructor bakes a private plate
 * mesh once and keeps one part per plate group. On each render call, every qualifying armor slot
 * copies the current pose of the matching player model part onto its plate part before drawing, so
 * the plates follow the animation. Helmet, chestplate, leggings and boots each map to fixed plate
 * groups, and the boots reuse the leg parts' poses.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.gear.ReinforcedArmor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;

/**
 * The reinforced-armor effect on player models.
 *
 * <p>Armor made of a {@link ReinforcedArmor} material gets extra plates drawn over the player
 * model, textured by material. Each plate copies the pose of the matching player model part, so
 * it follows the player's animation.</p>
 */
public class ArmorPlatesLayer
		extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	private static final ResourceLocation IRON = new ResourceLocation("electrical68", "textures/models/armor/reinforced_iron_plates.png");
	private static final ResourceLocation COPPER = new ResourceLocation("electrical68", "textures/models/armor/reinforced_copper_plates.png");

	/**
	 * Plate parts baked from mesh(); each is posed from a player model part just before it is
	 * drawn, so its stored pose only matters until that copy.
	 */
	private final ModelPart head;
	private final ModelPart body;
	private final ModelPart rightArm;
	private final ModelPart leftArm;
	private final ModelPart rightLeg;
	private final ModelPart leftLeg;
	/**
	 * The shin plates have no model part of their own; their boxes sit lower in leg space so they
	 * ride on the leg poses.
	 */
	private final ModelPart rightShin;
	private final ModelPart leftShin;

	public ArmorPlatesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layerParent) {
		super(layerParent);
		// Each layer instance bakes its own copy of the plate mesh, and the child names fetched
		// below must match those defined in mesh().
		ModelPart root = mesh().m_171564_();
		this.head = root.m_171324_("head");
		this.body = root.m_171324_("body");
		this.rightArm = root.m_171324_("right_arm");
		this.leftArm = root.m_171324_("left_arm");
		this.rightLeg = root.m_171324_("right_leg");
		this.leftLeg = root.m_171324_("left_leg");
		this.rightShin = root.m_171324_("right_shin");
		this.leftShin = root.m_171324_("left_shin");
	}

	/* The plate geometry, one part per player model part it rides on (64x64 texture). */
	private static LayerDefinition mesh() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();

		// No deformation is applied; the plate sizes are built into the box dimensions, which are
		// slightly larger than the parts they cover.
		CubeDeformation none = CubeDeformation.f_171458_;
		root.m_171599_("head",
			CubeListBuilder.m_171558_()
				.m_171514_(0, 0).m_171488_(-4.6F, -8.9F, -5.3F, 9.2F, 2.0F, 1.0F, none)
				.m_171514_(0, 12).m_171488_(-5.3F, -6.5F, -4.6F, 1.0F, 4.0F, 3.0F, none)
				.m_171514_(0, 12).m_171488_(4.3F, -6.5F, -4.6F, 1.0F, 4.0F, 3.0F, none)
				.m_171514_(0, 22).m_171488_(-1.0F, -9.6F, -4.8F, 2.0F, 1.0F, 9.6F, none)
			, PartPose.f_171404_);

		root.m_171599_("body", CubeListBuilder.m_171558_()
			.m_171514_(0, 36).m_171488_(-4.2F, 0.6F, -3.4F, 8.4F, 7.0F, 1.2F, none)
			.m_171514_(24, 36).m_171488_(-3.8F, 0.8F, 2.2F, 7.6F, 7.0F, 1.1F, none), PartPose.f_171404_);

		root.m_171599_("right_arm",
			CubeListBuilder.m_171558_()
				.m_171514_(0, 48).m_171488_(-3.9F, -2.9F, -2.8F, 4.4F, 3.4F, 5.6F, none), PartPose.f_171404_);
		root.m_171599_("left_arm",
			CubeListBuilder.m_171558_()
				.m_171514_(0, 48).m_171488_(-0.5F, -2.9F, -2.8F, 4.4F, 3.4F, 5.6F, none), PartPose.f_171404_);

		root.m_171599_("right_leg",
			CubeListBuilder.m_171558_()
				.m_171514_(32, 0).m_171488_(-2.3F, 0.6F, -3.1F, 4.6F, 5.0F, 1.0F, none), PartPose.f_171404_);
		root.m_171599_("left_leg",
			CubeListBuilder.m_171558_()
				.m_171514_(32, 0).m_171488_(-2.3F, 0.6F, -3.1F, 4.6F, 5.0F, 1.0F, none), PartPose.f_171404_);

		root.m_171599_("right_shin",
			CubeListBuilder.m_171558_()
				.m_171514_(32, 12).m_171488_(-2.3F, 6.6F, -3.2F, 4.6F, 4.6F, 1.1F, none), PartPose.f_171404_);
		root.m_171599_("left_shin",
			CubeListBuilder.m_171558_()
				.m_171514_(32, 12).m_171488_(-2.3F, 6.6F, -3.2F, 4.6F, 4.6F, 1.1F, none), PartPose.f_171404_);

		// The texture offsets above assume a 64 by 64 texture; a plate texture of any other size
		// would be sampled at the wrong places.
		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	/** Adds the layer to every player skin renderer. */
	public static void addTo(EntityRenderersEvent.AddLayers event) {
		// The layer is only added to skins whose renderer is a PlayerRenderer; any other renderer
		// is left unchanged.
		for (String skin : event.getSkins()) {
			LivingEntityRenderer<?, ?> renderer = event.getSkin(skin);
			if (renderer instanceof PlayerRenderer playerRenderer)
				playerRenderer.m_115326_(new ArmorPlatesLayer(playerRenderer));
		}
	}

	/** The plate texture for a reinforced armor piece, or {@code null} for anything else. */
	private static ResourceLocation tex(ItemStack stack) {
		// Any ReinforcedArmor material other than IRON gets the copper texture, so a new material
		// would fall back to COPPER.
		if (stack.m_41720_() instanceof ArmorItem armor
				&& armor.m_40401_() instanceof ReinforcedArmor material)
			return material == ReinforcedArmor.IRON ? IRON : COPPER;
		return null;
	}

	private void draw(ModelPart part, ModelPart source, PoseStack pose,
			MultiBufferSource buf, ResourceLocation texture, int light) {
		// Copying the source pose first is what makes the plate follow the player's arm, leg or
		// head rotation; without it the plate would stay at its default pose.
		part.m_104315_(source);
		VertexConsumer vertexConsumer = buf.m_6299_(RenderType.m_110431_(texture));
		part.m_104301_(pose, vertexConsumer, light, OverlayTexture.f_118083_);
	}

	@Override
	public void m_6494_(PoseStack pose, MultiBufferSource buf, int light,
			AbstractClientPlayer player, float limb, float limbAmt,
			float pt, float age, float yaw, float pitch) {
		if (player.m_20145_())
			return; // invisible players show no plates
		PlayerModel<AbstractClientPlayer> model = this.m_117386_();
		ResourceLocation texture;
		// Each slot is checked on its own, so a player can show plates for some pieces and not
		// others, with a different texture per piece.
		if ((texture = tex(player.m_6844_(EquipmentSlot.HEAD))) != null)
			draw(head, model.f_102808_, pose, buf, texture, light);
		if ((texture = tex(player.m_6844_(EquipmentSlot.CHEST))) != null) {
			draw(body, model.f_102810_, pose, buf, texture, light);
			draw(rightArm, model.f_102811_, pose, buf, texture, light);
			draw(leftArm, model.f_102812_, pose, buf, texture, light);
		}
		if ((texture = tex(player.m_6844_(EquipmentSlot.LEGS))) != null) {
			draw(rightLeg, model.f_102813_, pose, buf, texture, light);
			draw(leftLeg, model.f_102814_, pose, buf, texture, light);
		}
		/* boot plates ride on the leg parts */
		if ((texture = tex(player.m_6844_(EquipmentSlot.FEET))) != null) {
			// Boot plates copy the leg parts' poses, the same parts the leggings plates use, so
			// the boots move with the legs.
			draw(rightShin, model.f_102813_, pose, buf, texture, light);
			draw(leftShin, model.f_102814_, pose, buf, texture, light);
		}
	}
}
