package com.lk.electrical68.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Shared immediate-mode quad/box helpers for handcrafted item + entity models. */
public final class RenderUtil {
	/** A flat white texture for fully-vertex-coloured geometry we build by hand (tubes/boxes). */
	public static final ResourceLocation WHITE = new ResourceLocation("electrical68", "textures/misc/white.png");

	/**
	 * Solid render type over the flat white texture, so only vertex colour shows.
	 */
	public static RenderType solid() {
		return RenderType.m_110458_(WHITE);
	}

	private RenderUtil() {
	}

	/**
	 * Vanilla dye colour as a float RGB triple. Black returns a brighter dark (plain black is
	 * unreadable on dark geometry).
	 */
	public static float[] rgb(int dye) {
		// The black check comes after the lookup. Every call returns a new array, so callers may
		// change it.
		float[] c = DyeColor.m_41053_(dye).m_41068_();
		if (dye == DyeColor.BLACK.m_41060_()) return new float[] {0.12f, 0.12f, 0.14f};
		return new float[] {c[0], c[1], c[2]};
	}

	/**
	 * Emits one vertex: position, colour, uv, no overlay, the given light, normal.
	 */
	public static void vertex(VertexConsumer vc, Matrix4f pose, Matrix3f normal, double x, double y, double z,
			float r, float g, float b, float a, int light, float nx, float ny, float nz) {
		// UV is fixed at the texture centre, so every vertex samples the same white texel.
		vc.m_252986_(pose, (float) x, (float) y, (float) z).m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, nx, ny, nz).m_5752_();
	}

	/**
	 * A square cross-section "rod" from {@code a} to {@code b} with the given {@code half}-thickness,
	 * shaded with a fixed top-down directional light so each face reads distinctly.
	 */
	public static void tube(PoseStack ps, VertexConsumer vc, Vec3 a, Vec3 b, double half,
			float r, float g, float blue, float alpha, int light) {
		Vec3 axis = b.m_82546_(a);
		double len = axis.m_82553_();
		// Near-zero length draws nothing and avoids dividing by zero when normalising.
		if (len < 1.0e-5) return;
		axis = axis.m_82490_(1.0 / len);
		// Reference axis chosen not to be near-parallel to the rod. Otherwise the cross product
		// would collapse toward zero.
		Vec3 ref = Math.abs(axis.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		Vec3 u = axis.m_82537_(ref).m_82541_().m_82490_(half);
		// u and v are perpendicular to the rod and to each other, each of length half. Each face
		// is 2 * half wide, e.g. 0.1 for half 0.05.
		Vec3 v = axis.m_82537_(u).m_82541_().m_82490_(half);
		// Corners go round the rod in the same order at both ends, so ca[i] and cb[i] face each
		// other.
		Vec3[] ca = {a.m_82549_(u).m_82549_(v), a.m_82549_(u).m_82546_(v), a.m_82546_(u).m_82546_(v), a.m_82546_(u).m_82549_(v)};
		Vec3[] cb = {b.m_82549_(u).m_82549_(v), b.m_82549_(u).m_82546_(v), b.m_82546_(u).m_82546_(v), b.m_82546_(u).m_82549_(v)};
		Matrix4f pose = ps.m_85850_().m_252922_();
		Matrix3f nrm = ps.m_85850_().m_252943_();
		// Only the four sides are emitted, as 16 vertices in groups of four. There are no end
		// caps.
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			Vec3 rad = ca[i].m_82549_(ca[j]).m_82490_(0.5).m_82546_(a).m_82541_();
			// Shade runs from 0.8 for sideways or downward faces to 1.0 for a face pointing
			// straight up.
			float shade = (float) (0.8 + 0.2 * Math.max(0, rad.f_82480_));
			float nx = (float) rad.f_82479_, ny = (float) rad.f_82480_, nz = (float) rad.f_82481_;
			vertex(vc, pose, nrm, ca[i].f_82479_, ca[i].f_82480_, ca[i].f_82481_, r * shade, g * shade, blue * shade, alpha, light, nx, ny, nz);
			vertex(vc, pose, nrm, cb[i].f_82479_, cb[i].f_82480_, cb[i].f_82481_, r * shade, g * shade, blue * shade, alpha, light, nx, ny, nz);
			vertex(vc, pose, nrm, cb[j].f_82479_, cb[j].f_82480_, cb[j].f_82481_, r * shade, g * shade, blue * shade, alpha, light, nx, ny, nz);
			vertex(vc, pose, nrm, ca[j].f_82479_, ca[j].f_82480_, ca[j].f_82481_, r * shade, g * shade, blue * shade, alpha, light, nx, ny, nz);
		}
	}

	/** A small solid cube centred on {@code c} with the given half-size. */
	public static void cube(PoseStack ps, VertexConsumer vc, Vec3 c, double half,
			float r, float g, float b, float a, int light) {
		// The cube's edge is 2 * half.
		box(ps, vc, c.f_82479_ - half, c.f_82480_ - half, c.f_82481_ - half, c.f_82479_ + half, c.f_82480_ + half, c.f_82481_ + half, r, g, b, a, light);
	}

	/** An axis-aligned solid box with fixed per-face shading, in the given face RGB. */
	public static void box(PoseStack ps, VertexConsumer vc, double x1, double y1, double z1,
			double x2, double y2, double z2, float r, float g, float b, float a, int light) {
		// Six quads, 24 vertices. Shade is bottom 0.6, top 1.0, z faces 0.8, x faces 0.7.
		Matrix4f p = ps.m_85850_().m_252922_();
		Matrix3f n = ps.m_85850_().m_252943_();
		// bottom, top, then the four sides with simple fixed shading
		vertex(vc, p, n, x1, y1, z1, r * 0.6f, g * 0.6f, b * 0.6f, a, light, 0, -1, 0);
		vertex(vc, p, n, x2, y1, z1, r * 0.6f, g * 0.6f, b * 0.6f, a, light, 0, -1, 0);
		vertex(vc, p, n, x2, y1, z2, r * 0.6f, g * 0.6f, b * 0.6f, a, light, 0, -1, 0);
		vertex(vc, p, n, x1, y1, z2, r * 0.6f, g * 0.6f, b * 0.6f, a, light, 0, -1, 0);
		vertex(vc, p, n, x1, y2, z1, r, g, b, a, light, 0, 1, 0);
		vertex(vc, p, n, x1, y2, z2, r, g, b, a, light, 0, 1, 0);
		vertex(vc, p, n, x2, y2, z2, r, g, b, a, light, 0, 1, 0);
		vertex(vc, p, n, x2, y2, z1, r, g, b, a, light, 0, 1, 0);
		vertex(vc, p, n, x1, y1, z1, r * 0.8f, g * 0.8f, b * 0.8f, a, light, 0, 0, -1);
		vertex(vc, p, n, x1, y2, z1, r * 0.8f, g * 0.8f, b * 0.8f, a, light, 0, 0, -1);
		vertex(vc, p, n, x2, y2, z1, r * 0.8f, g * 0.8f, b * 0.8f, a, light, 0, 0, -1);
		vertex(vc, p, n, x2, y1, z1, r * 0.8f, g * 0.8f, b * 0.8f, a, light, 0, 0, -1);
		vertex(vc, p, n, x1, y1, z2, r * 0.8f, g * 0.8f, b * 0.8f, a, light, 0, 0, 1);
		vertex(vc, p, n, x2, y1, z2, r * 0.8f, g * 0.8f, b * 0.8f, a, light, 0, 0, 1);
		vertex(vc, p, n, x2, y2, z2, r * 0.8f, g * 0.8f, b * 0.8f, a, light, 0, 0, 1);
		vertex(vc, p, n, x1, y2, z2, r * 0.8f, g * 0.8f, b * 0.8f, a, light, 0, 0, 1);
		vertex(vc, p, n, x1, y1, z1, r * 0.7f, g * 0.7f, b * 0.7f, a, light, -1, 0, 0);
		vertex(vc, p, n, x1, y1, z2, r * 0.7f, g * 0.7f, b * 0.7f, a, light, -1, 0, 0);
		vertex(vc, p, n, x1, y2, z2, r * 0.7f, g * 0.7f, b * 0.7f, a, light, -1, 0, 0);
		vertex(vc, p, n, x1, y2, z1, r * 0.7f, g * 0.7f, b * 0.7f, a, light, -1, 0, 0);
		vertex(vc, p, n, x2, y1, z1, r * 0.7f, g * 0.7f, b * 0.7f, a, light, 1, 0, 0);
		vertex(vc, p, n, x2, y2, z1, r * 0.7f, g * 0.7f, b * 0.7f, a, light, 1, 0, 0);
		vertex(vc, p, n, x2, y2, z2, r * 0.7f, g * 0.7f, b * 0.7f, a, light, 1, 0, 0);
		vertex(vc, p, n, x2, y1, z2, r * 0.7f, g * 0.7f, b * 0.7f, a, light, 1, 0, 0);
	}
}
