package com.lk.electrical68.client;

import com.lk.electrical68.vehicle.MotorBoat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Pair;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ListModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A boat renderer that draws the vanilla boat scaled up by a fixed factor. Motor boats get the
 * speedboat texture and an outboard motor built from block models.
 */
public class BigBoatRenderer extends BoatRenderer {
	private final float scale;

	public BigBoatRenderer(EntityRendererProvider.Context context, float scale) {
		this(context, scale, false);
	}

	/** {@code noPaddles} hides the paddles of the vanilla boat models. */
	public BigBoatRenderer(EntityRendererProvider.Context context, float scale, boolean noPaddles) {
		super(context, false);
		this.scale = scale;
		this.f_114477_ *= scale; // shadow grows with the boat
		if (noPaddles)
			hidePaddles();
	}

	private static final ResourceLocation SPEEDBOAT = new ResourceLocation("electrical68", "textures/entity/speedboat.png");

	@Override
	public Pair<ResourceLocation, ListModel<Boat>> getModelWithLocation(Boat boat) {
		Pair<ResourceLocation, ListModel<Boat>> bound = super.getModelWithLocation(boat);
		// Motor boats keep the vanilla model and swap only the texture; a null pair is returned
		// unchanged.
		return boat instanceof MotorBoat && bound != null
			? Pair.of(SPEEDBOAT, bound.getSecond()) : bound;
	}

	/** Draws a block model stretched to the given size, centred on x/z and standing on y. */
	private static void cube(PoseStack poseStack, MultiBufferSource buffer, int light,
							 BlockState state, double x, double y, double z, double sizeX, double sizeY, double sizeZ) {
		poseStack.m_85836_();
		// Offset by half the size so the unit block model ends up centred: sizeX 0.32 starts at x
		// - 0.16. The translation comes before the scale, so it is in unscaled units.
		poseStack.m_85837_(x - sizeX / 2, y, z - sizeZ / 2);
		poseStack.m_85841_((float)sizeX, (float)sizeY, (float)sizeZ);
		Minecraft.m_91087_().m_91289_().m_110912_(state, poseStack, buffer, light, OverlayTexture.f_118083_);
		poseStack.m_85849_();
	}

	/**
	 * The outboard motor, built from block models and turned with the boat's yaw. Its colours
	 * depend on the motor boat's kind.
	 */
	private static void motor(MotorBoat motorBoat, float yaw, PoseStack poseStack, MultiBufferSource buffer, int light) {
		BlockState white = Blocks.f_50542_.m_49966_();
		BlockState grey = Blocks.f_50498_.m_49966_();
		BlockState dark = Blocks.f_50497_.m_49966_();
		BlockState black = Blocks.f_50505_.m_49966_();
		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
		/* Motor housing. */
		cube(poseStack, buffer, light, motorBoat.kind() == 0 ? Blocks.f_50620_.m_49966_() : white, 0, 0.55, 0.92, 0.32, 0.36, 0.3);
		/* Cowl trim. */
		cube(poseStack, buffer, light, motorBoat.kind() == 1 ? dark : grey, 0, 0.91, 0.92, 0.3, 0.06, 0.28);
		/* Shaft. */
		cube(poseStack, buffer, light, dark, 0, 0, 0.97, 0.1, 0.56, 0.1);
		/* The propeller spins, driven by level time, only while the boat has fuel and a driver. */
		long time = Minecraft.m_91087_().f_91073_ == null ? 0 : Minecraft.m_91087_().f_91073_.m_46467_();
		boolean running = motorBoat.fuel() > 0 && motorBoat.m_6688_() != null;
		poseStack.m_85836_();
		poseStack.m_85837_(0, 0.06, 1.05);
		if (running)
			poseStack.m_252781_(Axis.f_252403_.m_252977_(time % 360 * 47.0f));
		// The blade runs from y -0.03 to 0.03, centred on the pivot set above, so it spins in
		// place.
		cube(poseStack, buffer, light, black, 0, -0.03, 0, 0.36, 0.06, 0.03);
		poseStack.m_85849_();
		cube(poseStack, buffer, light, Blocks.f_152498_.m_49966_(), 0, 0.42, -0.45, 0.9, 0.28, 0.04);
		cube(poseStack, buffer, light, dark, 0, 0.36, -0.45, 0.94, 0.06, 0.06);
		if (motorBoat.kind() == 0)
			cube(poseStack, buffer, light, Blocks.f_152555_.m_49966_(), 0, 0.91, 0.97, 0.1, 0.35, 0.1);
		poseStack.m_85849_();
	}

	/** Hides the paddles of every boat model this renderer holds, found by reflection on its model map. */
	private void hidePaddles() {
		try {
			// Every Map field declared by BoatRenderer is scanned; values that aren't a pair
			// holding a ListModel are skipped.
			for (Field field : BoatRenderer.class.getDeclaredFields()) {
				if (!Map.class.isAssignableFrom(field.getType()))
					continue;
				field.setAccessible(true);
				for (Object value : ((Map<?, ?>)field.get(this)).values()) {
					if (!(value instanceof Pair<?, ?>)) continue;
					Object second = ((Pair<?, ?>)value).getSecond();
					if (!(second instanceof ListModel<?>))
						continue;
					ListModel<?> model = (ListModel<?>)second;
					List<ModelPart> parts = new ArrayList<>();
					model.m_6195_().forEach(parts::add);
					// Models with fewer than seven parts are left as they are.
					if (parts.size() >= 7)
						for (int i = parts.size() - 2; i < parts.size(); i++) // the last two parts are the paddles
							parts.get(i).f_104207_ = false;
				}
			}
		} catch (Throwable ignored) {
			/* if the lookup fails, the paddles simply stay visible */
		}
	}

	@Override
	public void m_7392_(Boat boat, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
		poseStack.m_85836_();
		poseStack.m_85841_(scale, scale, scale);
		super.m_7392_(boat, yaw, partialTick, poseStack, buffer, light);
		poseStack.m_85849_();
		// Drawn after the pop, so the motor isn't scaled: its offsets are in plain blocks and keep
		// the same size for any scale.
		if (boat instanceof MotorBoat motorBoat)
			motor(motorBoat, yaw, poseStack, buffer, light);
	}
}
