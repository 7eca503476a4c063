/*
 * Draws each gate block entity as one or two swinging leaves. The render method eases a swing
 * value stored on the entity toward the block's open state, using real time since the entity's
 * previous frame, then turns the pose to the block's facing. It calls leaf once or twice, and leaf
 * sets a hinge position and angle before handing a Kit to Leaf.draw. Kit holds the vertex
 * consumer, the light and four atlas sprites, all looked up again each frame, and turns pixel-unit
 * boxes into textured quads.
 */
package com.lk.infected68.gates;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class GateRenderer implements BlockEntityRenderer<GateBlockEntity> {

    /**
     * One block pixel in block units (1/16); Kit multiplies every pixel coordinate by it before
     * emitting vertices.
     */
    private static final float P = 0.0625f;

    public GateRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public boolean m_5932_(GateBlockEntity be) { return true; }

    @Override
    public int m_142163_() { return 96; }

    /**
     * Looks up a sprite in the block atlas by resource path, so every texture drawn here must be
     * part of that atlas.
     */
    private static TextureAtlasSprite sprite(String path) {
        return Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_)
                .apply(new ResourceLocation(path));
    }

    /** Planks texture for the wood. */
    static String planks(String wood) {
        return "minecraft:block/" + wood + "_planks";
    }

    /** Stripped log, stem or bamboo block texture for the frame members. */
    static String frame(String wood) {
        // Bamboo and the two nether woods don't follow the stripped log pattern, so they are
        // mapped by name; for example "warped" gives minecraft:block/stripped_warped_stem.
        return switch (wood) {
            case "bamboo" -> "minecraft:block/stripped_bamboo_block";
            case "crimson", "warped" -> "minecraft:block/stripped_" + wood + "_stem";
            default -> "minecraft:block/stripped_" + wood + "_log";
        };
    }

    @Override
    public void m_6922_(GateBlockEntity be, float partial, PoseStack ps,
                        MultiBufferSource buffers, int light, int overlay) {
        BlockState s = be.m_58900_();
        // The pattern binding supplies the wood, width and height used below; for any other block
        // nothing is drawn.
        if (!(s.m_60734_() instanceof GateBlock g)) return;

        // Smooth swing, ease-in-out, ~0.45s.
        long now = System.nanoTime();
        // dt is the real seconds since this entity's last drawn frame. It is 0 on the first frame
        // and capped at 0.1 s, so after a long pause the swing moves by at most one normal step.
        float dt = be.lastFrame == 0 ? 0 : Math.min(0.1f, (now - be.lastFrame) / 1e9f);
        be.lastFrame = now;
        float target = s.m_61143_(GateBlock.OPEN) ? 1f : 0f;
        // Moves swing toward the target by at most 2.2 per second without overshooting, so a full
        // swing from 0 to 1 takes about 0.45 s; for example swing 0.95 with dt 0.1 steps by
        // min(0.05, 0.22) and lands exactly on 1.
        be.swing += Math.signum(target - be.swing) * Math.min(Math.abs(target - be.swing), dt * 2.2f);
        // Smoothstep s²(3−2s) slows both ends of the swing; swing 0.5 gives 45°, and swing 0.25
        // gives 0.15625, about 14°.
        float angle = be.swing * be.swing * (3 - 2 * be.swing) * 90f;

        Direction facing = s.m_61143_(GateBlock.f_54117_);

        // The gate's wood picks the planks and frame sprites, while black concrete and polished
        // blackstone fill the iron and dark slots for every wood.
        Kit k = new Kit(buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_)), light,
                sprite(planks(g.wood)), sprite(frame(g.wood)),
                sprite("minecraft:block/black_concrete"),
                sprite("minecraft:block/polished_blackstone"));

        ps.m_85836_();
        // Rotating about the block's vertical centre line keeps the gate inside its block while
        // its local x axis is turned to follow the facing.
        ps.m_85837_(0.5, 0, 0.5);
        ps.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));
        ps.m_85837_(-0.5, 0, -0.5);

        // Gates wider than two blocks get two leaves hinged at opposite ends.
        int style = be.style();
        // Width 2 or less gets one leaf spanning the full width, hinged at x = 0. For example,
        // width 5 gets two 2.5-block leaves: one hinged at 0 turning by −angle, the other hinged
        // at 5 turning by +angle and mirrored so it reaches back toward the middle.
        if (g.width <= 2) {
            leaf(k, ps, 0, g.width, g.height, -angle, style, false);
        } else {
            float half = g.width / 2f;
            leaf(k, ps, 0, half, g.height, -angle, style, false);
            leaf(k, ps, g.width, half, g.height, angle, style, true);
        }

        // Pops the push made before the facing rotation, so the stack is left as it was received.
        ps.m_85849_();
    }

    /**
     * The hinge sits at x = hinge blocks and halfway through the block depth, and the rotation is
     * about the vertical axis through that point; Leaf.draw then works in pixels from this origin.
     */
    private void leaf(Kit k, PoseStack ps, float hinge, float len, int h,
                      float angle, int style, boolean mirror) {
        ps.m_85836_();
        ps.m_85837_(hinge, 0, 0.5);
        ps.m_252781_(Axis.f_252436_.m_252977_(angle));
        if (mirror) ps.m_85841_(-1, 1, 1); // mirror the right-hand leaf
        Leaf.draw(k, ps, len, h, style);
        ps.m_85849_();
    }

    /**
     * Builds textured boxes for the gate leaves, with UVs in block-pixel units.
     */
    static final class Kit {
        final VertexConsumer vc;
        final int light;
        /**
         * The renderer fills iron with black concrete and dark with polished blackstone; Leaf
         * chooses which slot each part uses.
         */
        final TextureAtlasSprite planks, frame, iron, dark;

        Kit(VertexConsumer vc, int light, TextureAtlasSprite planks, TextureAtlasSprite frame,
            TextureAtlasSprite iron, TextureAtlasSprite dark) {
            this.vc = vc; this.light = light;
            this.planks = planks; this.frame = frame; this.iron = iron; this.dark = dark;
        }

        /** Axis-aligned box in gate-local px with UVs in block-px units; spans over 16 px are split. */
        void box(PoseStack ps, TextureAtlasSprite sp, float x0, float y0, float z0,
                 float x1, float y1, float z1) {
            float lx = x1 - x0, ly = y1 - y0;
            // quad clamps UVs to 16 px, so longer spans are cut into pieces first; for example x
            // 0..40 becomes 0..16, 16..32 and 32..40. The 0.01 slack keeps float error from adding
            // a sliver piece.
            if (lx > 16.01f) {
                for (float x = x0; x < x1 - 0.01f; x += 16) box(ps, sp, x, y0, z0, Math.min(x1, x + 16), y1, z1);
                return;
            }
            if (ly > 16.01f) {
                for (float y = y0; y < y1 - 0.01f; y += 16) box(ps, sp, x0, y, z0, x1, Math.min(y1, y + 16), z1);
                return;
            }
            Matrix4f m = ps.m_85850_().m_252922_();
            Matrix3f n = ps.m_85850_().m_252943_();
            // Corners are converted to block units, while UV extents stay in pixels, so one pixel
            // of box shows one texel.
            float ax = x0 * P, bx = x1 * P, ay = y0 * P, by = y1 * P, az = z0 * P, bz = z1 * P;
            // The faces are +z, −z, +x, −x, +y and −y, each with its outward normal; side faces
            // map the z extent to u, and top and bottom map it to v.
            quad(m, n, sp, ax, ay, bz, bx, ay, bz, bx, by, bz, ax, by, bz, 0, 0, 1, 0, x1 - x0, 0, y1 - y0);
            quad(m, n, sp, bx, ay, az, ax, ay, az, ax, by, az, bx, by, az, 0, 0, -1, 0, x1 - x0, 0, y1 - y0);
            quad(m, n, sp, bx, ay, bz, bx, ay, az, bx, by, az, bx, by, bz, 1, 0, 0, 0, z1 - z0, 0, y1 - y0);
            quad(m, n, sp, ax, ay, az, ax, ay, bz, ax, by, bz, ax, by, az, -1, 0, 0, 0, z1 - z0, 0, y1 - y0);
            quad(m, n, sp, ax, by, bz, bx, by, bz, bx, by, az, ax, by, az, 0, 1, 0, 0, x1 - x0, 0, z1 - z0);
            quad(m, n, sp, ax, ay, az, bx, ay, az, bx, ay, bz, ax, ay, bz, 0, -1, 0, 0, x1 - x0, 0, z1 - z0);
        }

        /** Centered box rotated by deg around the z-axis. */
        void tilted(PoseStack ps, TextureAtlasSprite sp, float cx, float cy, float len,
                    float w, float z0, float z1, float deg) {
            ps.m_85836_();
            // This translation is in block units because it bypasses box. The box is then built
            // centred on the origin, so the rotation turns it about its own middle.
            ps.m_252880_(cx * P, cy * P, 0);
            ps.m_252781_(Axis.f_252403_.m_252977_(deg));
            box(ps, sp, -len / 2, -w / 2, z0, len / 2, w / 2, z1);
            ps.m_85849_();
        }

        private void quad(Matrix4f m, Matrix3f n, TextureAtlasSprite sp,
                          float x1, float y1, float z1, float x2, float y2, float z2,
                          float x3, float y3, float z3, float x4, float y4, float z4,
                          float nx, float ny, float nz,
                          float u0, float u1, float v0, float v1) {
            // u is clamped at 16, and v is flipped so the bottom of a face samples the sprite's
            // bottom row; for example a 3 px tall face uses sprite rows 13 to 16.
            float uA = sp.m_118367_(u0), uB = sp.m_118367_(Math.min(16, u1));
            float vA = sp.m_118393_(16 - Math.min(16, v1)), vB = sp.m_118393_(16 - v0);
            vert(m, n, x1, y1, z1, uA, vB, nx, ny, nz);
            vert(m, n, x2, y2, z2, uB, vB, nx, ny, nz);
            vert(m, n, x3, y3, z3, uB, vA, nx, ny, nz);
            vert(m, n, x4, y4, z4, uA, vA, nx, ny, nz);
        }

        private void vert(Matrix4f m, Matrix3f n, float x, float y, float z,
                          float u, float v, float nx, float ny, float nz) {
            // Each vertex gets the pose-transformed position, the atlas UV, the Kit's light and
            // the face normal transformed by the pose's normal matrix, with 255 on every colour
            // channel.
            vc.m_252986_(m, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                    .m_252939_(n, nx, ny, nz).m_5752_();
        }
    }
}
