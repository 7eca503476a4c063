/*
 * Draws the animated and procedural parts of device blocks each frame: port marker cubes, light
 * halos and beams, and geometry built in code for turbines, refineries, tanks, pump jacks, poles,
 * batteries, breakers and more. The overridden entry method draws port markers and glow first,
 * then hands off to at most one device routine chosen by type. Smoothed animation state lives on
 * the block entity's c-prefixed fields (spin, spin speed, yaw, aim, last frame time, cached laser
 * and floor values), so the renderer holds no state and each entity eases on its own. Most
 * geometry is written in model pixels (16 per block) facing +Z and placed with orient inside a
 * pushed pose. Some helpers instead convert each point through Orient.local and draw with the
 * unrotated pose.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.compat.Weather2Compat;
import com.lk.electrical68.device.DeviceBlock;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.Orient;
import com.lk.electrical68.entity.SeatEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.fluids.FluidStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Generic renderer: port markers in world space + animated
 * model parts per device.
 */
public class DeviceRenderer<T extends DeviceBlockEntity> implements BlockEntityRenderer<T> {

    /**
     * Ignores the context and holds no fields, because all per-entity animation state is read from
     * and written back to the block entity.
     */
    public DeviceRenderer(BlockEntityRendererProvider.Context ctx) {}

    /**
     * Per-frame entry for one device with partial tick pt, pose, buffers and packed light. Port
     * markers and glow come first. The else-if chain then draws at most one body, so a type that
     * passes several tests (turbine, massive, tank and so on) only gets the first matching branch.
     * Devices that match no branch draw nothing extra.
     */
    @Override
    public void m_6922_(T be, float pt, PoseStack ps, MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.m_91087_();
        // Both distance checks below read the local player's position and several routines read
        // the level, so without either one nothing can be drawn.
        if (mc.f_91074_ == null || be.m_58904_() == null) return;
        DeviceType t = be.type();
        // The block state carries facing and wall or ceiling placement, which Orient.local and
        // orient use to place every model-local point.
        BlockState s = be.m_58900_();

        // Port markers (world space)
        if (WireRenderer.showPorts(mc.f_91074_)
                && be.m_58899_().m_203193_(mc.f_91074_.m_20182_()) < 2304) {
            // Reached only when port display is on and the player is within 48 blocks (squared
            // distance under 2304 = 48 * 48). All markers share one solid buffer and use
            // full-bright light, so they stay visible in the dark.
            VertexConsumer v = buffers.m_6299_(RenderUtil.solid());
            for (var p : t.ports()) {
                // Port positions are model-local; Orient.local turns them into block space so
                // markers follow the block's facing.
                Vec3 c = Orient.local(s, p.local());
                // The used state comes from ClientAccess for every port on every frame, keyed by
                // block position and port index.
                boolean used = ClientAccess.isPortUsed(be.m_58899_(), p.index());
                float dim = used ? 0.5f : 1f; // connected ports are drawn dimmer
                // Tests run in order: fluid ports are blue (half-size 0.09) whatever else they
                // are, then control ports purple, inputs green, and everything else orange.
                // Example: a connected output port gets dim 0.5 and colour (0.5, 0.3, 0.05).
                if (p.fluid()) RenderUtil.cube(ps, v, c, 0.09, 0.15f * dim, 0.45f * dim, 1f * dim, 1f, 15728880);
                else if (t.isControlPort(p.index())) RenderUtil.cube(ps, v, c, 0.07, 0.85f * dim, 0.30f * dim, 1f * dim, 1f, 15728880);
                else if (p.input()) RenderUtil.cube(ps, v, c, 0.075, 0.20f * dim, 0.95f * dim, 0.30f * dim, 1f, 15728880);
                else RenderUtil.cube(ps, v, c, 0.075, 1f * dim, 0.60f * dim, 0.10f * dim, 1f, 15728880);
            }
        }

        // Game time wrapped to one 20-tick turn, plus partial tick. Only the alarm light uses it:
        // 18° per tick, one full turn every 20 ticks.
        float time = be.m_58904_().m_46467_() % 20 + pt;
        // Glow of active lights within range
        if (t.isLight() && be.getLightRgb() >= 0 && s.m_61143_(DeviceBlock.ACTIVE) && E68ClientConfig.glow()
                && be.m_58899_().m_203193_(mc.f_91074_.m_20182_()) < 9216) {
            // Needs a non-negative light colour, the ACTIVE state, glow enabled in the client
            // config, and the player within 96 blocks (squared distance 9216 = 96 * 96).
            renderGlow(be, t, s, ps, buffers);
        }

        // Order matters: turbines are tested before the massive or industrial-size check, so every
        // turbine tier goes to renderTurbine and never to renderScaledUp.
        if (t.isTurbine()) {
            renderTurbine(be, t, s, pt, ps, buffers, light);
        } else if (t.isMassive() || t.isIndustrialSize()) {
            renderScaledUp(be, t, s, ps, buffers, light);
        } else if (t == DeviceType.HAND_CRANK_GENERATOR) {
            renderCrank(be, s, ps, buffers, light);
        } else if (t == DeviceType.FLOODLIGHT) {
            renderFloodHead(be, s, pt, ps, buffers, light);
        } else if (t == DeviceType.OIL_REFINERY) {
            renderOilRefinery(be, s, ps, buffers, light);
        } else if (t == DeviceType.PLASTIC_REFINERY) {
            renderPlasticRefinery(be, s, ps, buffers, light);
        } else if (t.isTank()) {
            renderTank(be, s, ps, buffers, light);
        } else if (t == DeviceType.BICYCLE_GENERATOR) {
            renderBike(be, s, ps, buffers, light);
        } else if (t == DeviceType.SEARCHLIGHT) {
            renderSearchlight(be, s, pt, ps, buffers, light);
        } else if (t == DeviceType.LASER_SENSOR) {
            renderLaser(be, s, ps, buffers);
        } else if (t == DeviceType.POWER_POLE) {
            renderPole(be, s, ps, buffers, light);
        } else if (t.isBigBattery()) {
            renderBigBattery(be, s, ps, buffers, light);
        } else if (t.isPumpJack()) {
            renderPumpJack(be, s, ps, buffers, light);
        } else if (t == DeviceType.BREAKER) {
            // The breaker is drawn with untextured coloured boxes, so it gets the plain solid
            // buffer instead of an atlas buffer.
            renderBreaker(be, s, ps, buffers.m_6299_(RenderUtil.solid()), light);
        } else if (t == DeviceType.ALARM_LIGHT && s.m_61143_(DeviceBlock.ACTIVE)) {
            // Rotating beacon: two opposed reflectors
            double a = Math.toRadians((time * 18) % 360);
            // The angle is time * 18 degrees. At time 5.5 the first reflector sits at 99 degrees
            // and the second at 279; since time stays under 20, the product stays under 360.
            VertexConsumer v = buffers.m_6299_(RenderUtil.solid());
            // Two reflectors half a turn apart make the sweep look symmetric.
            reflector(ps, v, s, a);
            reflector(ps, v, s, a + Math.PI);
        }
    }

    // Searchlight: yoke + pitching head with a light beam; aimed by the seated player
    private void renderSearchlight(DeviceBlockEntity be, BlockState s, float pt, PoseStack ps, MultiBufferSource buffers, int light) {
        // The client instance is needed to find the seated local player that aims the light.
        Minecraft mc = Minecraft.m_91087_();
        // Every searchlight part uses sprites from the block atlas, so a single atlas-textured
        // buffer serves them all. The glow beam gets its own buffer later.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        boolean on = s.m_61143_(DeviceBlock.ACTIVE);
        // dt is taken once here; calling it again this frame would return nearly zero, because it
        // stamps the time on each call.
        float dt = dt(be);
        // When mounted in the seat, drive aim from the player's look
        if (mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof SeatEntity seat
                && seat.getDesk().equals(be.m_58899_())) {
            // Yaw is stored relative to the block's facing, so the yoke rotation below, which is
            // applied after orient, lines up with where the player looks.
            float y = mc.f_91074_.m_5675_(pt) - Orient.facing(s).m_122435_();
            // Only the client-side cAim fields are written while seated; both are clamped to the
            // device's allowed yaw and pitch range.
            be.cAimYaw = DeviceBlockEntity.clampAimYaw(y);
            be.cAimPitch = DeviceBlockEntity.clampAimPitch(mc.f_91074_.m_5686_(pt));
        } else {
            // NaN marks aim smoothing that has not started yet. The first frame snaps to the
            // stored aim so the head does not swing in from zero.
            if (Float.isNaN(be.cAimYaw)) { be.cAimYaw = be.aimYaw(); be.cAimPitch = be.aimPitch(); }
            // Eases toward the stored aim at rate 10 per second. At dt 0.05 the factor is 0.5, so
            // half the gap closes that frame; any dt of 0.1 s or more snaps straight to the
            // target.
            be.cAimYaw += (be.aimYaw() - be.cAimYaw) * Math.min(1f, dt * 10);
            be.cAimPitch += (be.aimPitch() - be.cAimPitch) * Math.min(1f, dt * 10);
        }
        float p = 0.0625f;
        var frame = tex("case_dark");
        var body = tex("oil_steel");
        var steel = tex("polished");
        var lens = tex(on ? "lens_white_on" : "lens_white_off");
        // A negative light colour means none is set, so the lens and beam fall back to white.
        int lr = be.getLightRgb();
        float lR = lr < 0 ? 1 : ((lr >> 16) & 0xFF) / 255f;
        float lG = lr < 0 ? 1 : ((lr >> 8) & 0xFF) / 255f;
        float lB = lr < 0 ? 1 : (lr & 0xFF) / 255f;
        // Two pushes happen here and at the barrel; the two pops at the end must stay paired with
        // them.
        ps.m_85836_(); orient(ps, s);
        // Yoke pivot
        ps.m_252880_(8 * p, 9 * p, 8 * p);
        // The yaw turns the whole yoke about its pivot, which sits at the block centre 9 px up.
        ps.m_252781_(Axis.f_252436_.m_252977_(-be.cAimYaw));
        // Yoke frame
        px(ps, vc, frame, -7.5f, 0, -2, 7.5f, 1.2f, 2, light, 1);          // base plate
        px(ps, vc, frame, -7.5f, 1.2f, -1.2f, -6.2f, 7.4f, 1.2f, light, 1); // left arm
        px(ps, vc, frame, 6.2f, 1.2f, -1.2f, 7.5f, 7.4f, 1.2f, light, 1);   // right arm
        px(ps, vc, steel, -4.5f, 5.2f, 6.2f, -3.7f, 6.0f, 9.5f, light, 1); // trunnions
        px(ps, vc, steel, 3.7f, 5.2f, 6.2f, 4.5f, 6.0f, 9.5f, light, 1);
        // Pitching head (pivot at trunnions)
        ps.m_252880_(0, 6.5f * p, 0);
        // Translating 6.5 px up first puts the pitch pivot at the trunnions, and the yaw above
        // still applies to the head.
        ps.m_252781_(Axis.f_252529_.m_252977_(-be.cAimPitch));
        // Axle through the trunnions
        px(ps, vc, steel, -6.2f, -0.8f, -0.8f, 6.2f, 0.8f, 0.8f, light, 1);
        // The inner push limits the -90 degree turn to the barrel parts, whose prism axis must
        // point along the head's forward direction.
        ps.m_85836_();
        ps.m_252781_(Axis.f_252529_.m_252977_(-90));
        // Radius 5.5 px, running from -6 px (rear) to 5.4 px (front) along the turned prism axis.
        TexRender.prism(ps, vc, body, 0, 0, 5.5f * p, -6.0f * p, 5.4f * p, 16, light, 1, 1, 1, true, false);   // barrel
        TexRender.prism(ps, vc, frame, 0, 0, 6.1f * p, 5.4f * p, 6.6f * p, 16, light, 1, 1, 1, true, false);   // bezel
        // While on, the lens uses full-bright light and the light colour tint, so it glows the
        // same colour as the beam.
        TexRender.prism(ps, vc, lens, 0, 0, 5.3f * p, 5.4f * p, 6.3f * p, 16, on ? 15728880 : light, lR, lG, lB, false, true);
        TexRender.prism(ps, vc, frame, 0, 0, 2.5f * p, -7.2f * p, -6.0f * p, 10, light, 1, 1, 1, true, false); // rear can
        if (on && E68ClientConfig.glow()) {
            // lightBrightness is a percentage, so k runs 0 to 1 and dims the beam colour linearly.
            float k = be.lightBrightness() / 100f;
            // The beam starts at the lens face (6.4 px) and runs 26 block units, widening from
            // radius 0.3 to 2.4 and drawn with the glow texture.
            beam(ps, buffers.m_6299_(RenderType.m_110488_(GLOW)), 6.4f * p, 26f, 0.3f, 2.4f,
                    lR * 0.32f * k, lG * 0.32f * k, lB * 0.30f * k);
        }
        // The first pop undoes the barrel turn; the second undoes orient, yaw and pitch.
        ps.m_85849_();
        ps.m_85849_();
    }

    /** Light beam: two crossed double-sided quads, fading to the end. */
    private static void beam(PoseStack ps, VertexConsumer vc, float y0, float len, float r0, float r1, float cr, float cg, float cb) {
        // The pose and normal matrices are read once; all 16 vertices use them.
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        float y1 = y0 + len;
        // Plane 0 lies in XY and plane 1 in ZY, crossed at right angles, so the beam looks solid
        // from most sides.
        for (int plane = 0; plane < 2; plane++) {
            // x, y, z, u, tint factor (1 at the lens -> 0 at beam end)
            float[][] q = plane == 0
                    ? new float[][]{{-r0, y0, 0f, 0f, 1f}, {r0, y0, 0f, 1f, 1f}, {r1, y1, 0f, 1f, 0f}, {-r1, y1, 0f, 0f, 0f}}
                    : new float[][]{{0f, y0, -r0, 0f, 1f}, {0f, y0, r0, 1f, 1f}, {0f, y1, r1, 1f, 0f}, {0f, y1, -r1, 0f, 0f}};
            // The second pass repeats the quad in reverse vertex order, so it is visible from both
            // sides.
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < 4; i++) {
                    var v = q[pass == 0 ? i : 3 - i];
                    // The fifth entry is 1 at the lens and 0 at the far end, so the vertex colour
                    // fades toward black along the beam.
                    float k = v[4];
                    // v is fixed at 0.5, so only the middle row of the glow texture is sampled; u
                    // spans it across the beam's width.
                    vc.m_252986_(m, v[0], v[1], v[2]).m_85950_(cr * k, cg * k, cb * k, 1f)
                            .m_7421_(v[3], 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                            .m_252939_(n, 0, 1, 0).m_5752_();
                }
            }
        }
    }

    // Laser sensor: beam from the emitter to the hit point
    private void renderLaser(DeviceBlockEntity be, BlockState s, PoseStack ps, MultiBufferSource buffers) {
        // No beam is drawn unless the sensor is POWERED; the level check protects the game-time
        // read and ray cast below.
        if (!s.m_61143_(DeviceBlock.POWERED) || be.m_58904_() == null) return;
        long gt = be.m_58904_().m_46467_();
        // The ray length is recomputed when never computed (0), at least 10 ticks after the last
        // check, or when game time has gone backwards. Example: checked at tick 100, next at tick
        // 110.
        if (be.cLaserCheck == 0 || gt - be.cLaserCheck >= 10 || gt < be.cLaserCheck) {
            be.cLaserCheck = gt; // cache the ray length — no trace every frame
            be.cLaserLen = be.laserLength(be.m_58904_());
        }
        // The emitter sits at model px (8, 6, 8). Orient.local returns block units, which is the
        // space RenderUtil.tube draws in here.
        Vec3 a = Orient.local(s, 8, 6, 8);
        // The end point is the emitter plus the laser direction scaled by the cached length.
        Vec3 b = a.m_82549_(be.laserDir().m_82490_(be.cLaserLen));
        boolean hit = s.m_61143_(DeviceBlock.ACTIVE);
        // A hit (ACTIVE) draws a thicker, orange-tinted tube; a miss draws a thin red one. Both
        // are full-bright.
        double r = hit ? 0.012 : 0.008;
        RenderUtil.tube(ps, buffers.m_6299_(RenderUtil.solid()), a, b, r,
                1f, hit ? 0.35f : 0.08f, 0.08f, 1f, 15728880);
    }

    // Power pole: wooden pole with a crossarm, braces, insulators and steps.
    // The upper part is lit from three blocks above.
    private void renderPole(DeviceBlockEntity be, BlockState s, PoseStack ps, MultiBufferSource buffers, int light) {
        // Wood, frame and insulator all come from the block atlas, so one buffer serves the whole
        // pole.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        float p = 0.0625f;
        // Packed light sampled three blocks above the base. The upper parts use it, so the top of
        // the pole is not darkened by the light level at its foot.
        int skyTop = LevelRenderer.m_109541_(be.m_58904_(), be.m_58899_().m_6630_(3));
        var wood = tex("pole_wood");
        var frame = tex("case_dark");
        var ceramic = tex("insulator");
        ps.m_85836_();
        orient(ps, s);
        // The lower pole (0 to 32 px, the first two blocks) uses the block's own light; the upper
        // pole from 32 to 62 px uses skyTop.
        TexRender.prism(ps, vc, wood, 0.5f, 0.5f, 2.3f * p, 0, 32f * p, 10, light, 1, 1, 1, false, false); // lower pole
        TexRender.prism(ps, vc, wood, 0.5f, 0.5f, 2.1f * p, 32f * p, 62f * p, 10, skyTop, 1, 1, 1, false, true); // upper pole
        // Crossarm
        px(ps, vc, wood, -0.5f, 55.5f, 6.8f, 16.5f, 57.8f, 9.2f, skyTop, 0.95f);
        // Diagonal braces under the arm
        for (int side = -1; side <= 1; side += 2) {
            ps.m_85836_();
            ps.m_252880_(8 * p, 50f * p, 8 * p);
            ps.m_252781_(Axis.f_252403_.m_252977_(side * 45f));
            px(ps, vc, frame, -0.4f, 0, -0.4f, 0.4f, 7.5f, 0.4f, skyTop, 1f);
            ps.m_85849_();
        }
        // Insulator stacks at the arm ends
        for (float x : new float[]{1.5f, 14.5f}) {
            px(ps, vc, frame, x - 0.3f, 57.8f, 7.7f, x + 0.3f, 58.4f, 8.3f, skyTop, 1f);
            px(ps, vc, ceramic, x - 1.1f, 58.4f, 6.9f, x + 1.1f, 59.1f, 9.1f, skyTop, 1f);
            px(ps, vc, ceramic, x - 0.8f, 59.1f, 7.2f, x + 0.8f, 60.2f, 8.8f, skyTop, 1f);
        }
        // Steps on alternating sides
        for (int i = 0; i < 6; i++) {
            float y = 14f + i * 6.5f;
            boolean d = i % 2 == 0;
            px(ps, vc, frame, d ? 5f : 10.2f, y, 7.6f, d ? 5.8f : 11f, y + 0.6f, 8.4f, i < 3 ? light : skyTop, 1f);
        }
        px(ps, vc, frame, 6.2f, 62f, 6.2f, 9.8f, 62.6f, 9.8f, skyTop, 1f); // top cap
        ps.m_85849_();
    }

    // Big batteries: cabinet built from 16px pieces, with a charge gauge,
    // status LED and top terminals. The grid tier is wider and deeper.
    private void renderBigBattery(DeviceBlockEntity be, BlockState s, PoseStack ps, MultiBufferSource buffers, int light) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        // The grid tier starts one block further to -X (x1 -15.5) and runs three blocks deep (z2
        // 47.5); the industrial tier is 2 by 2 blocks.
        boolean grid = be.type() == DeviceType.GRID_BATTERY;
        float x1 = grid ? -15.5f : 0.5f, x2 = 31.5f, z1 = 0.5f, z2 = grid ? 47.5f : 31.5f, h = 45f;
        float p = 0.0625f;
        var sTex = tex(grid ? "battery_grid_side" : "battery_industrial_side");
        var frame = tex("case_dark");
        ps.m_85836_();
        orient(ps, s);
        // The base and top frames extend 0.5 px past the walls on every side, so they read as
        // trim.
        bigBox(ps, vc, frame, x1 - 0.5f, 0, z1 - 0.5f, x2 + 0.5f, 2.5f, z2 + 0.5f, light, 1f); // base frame
        bigBox(ps, vc, sTex, x1, 2.5f, z1, x2, h, z2, light, 1f);                               // cabinet walls
        bigBox(ps, vc, frame, x1 - 0.5f, h, z1 - 0.5f, x2 + 0.5f, h + 2f, z2 + 0.5f, light, 1f); // top frame
        // Hazard stripes + heat-sink band on the front
        px(ps, vc, tex("hazard"), x1, 5f, z1 - 0.3f, x2, 7f, z1, light, 1f);
        px(ps, vc, tex("heatsink"), x2 - 13f, 12f, z1 - 0.3f, x2 - 3f, h - 8f, z1, light, 1f);
        // Charge gauge strip (filled from current charge)
        float gx1 = x1 + 3f, gx2 = gx1 + 3.5f, gy1 = 11f, gy2 = h - 5f;
        px(ps, vc, frame, gx1 - 0.6f, gy1 - 0.6f, z1 - 0.6f, gx2 + 0.6f, gy2 + 0.6f, z1, light, 1f);
        // Charge is treated as a percentage and clamped to 0..1. Example: 60 gives 0.6, so the
        // fill reaches 11 + 29 * 0.6 = 28.4 px.
        float charge = (float) Math.max(0, Math.min(1, be.getCharge() / 100.0));
        // Below 0.5 % the strip is skipped rather than drawn as a sliver.
        if (charge > 0.005f) {
            float lvl = gy1 + (gy2 - gy1) * charge;
            // Under 25 % the fill is red-orange; from 25 % up it is green.
            float lr = charge < 0.25f ? 0.95f : 0.25f, lg = charge < 0.25f ? 0.30f : 0.90f;
            // TexRender.box takes block units, hence the multiplications by p. The fill sits 0.6
            // to 0.8 px in front of the wall, clear of the gauge frame, and is full-bright.
            TexRender.box(ps, vc, tex("white_paint"), gx1 * p, gy1 * p, (z1 - 0.80f) * p, gx2 * p, lvl * p, (z1 - 0.60f) * p,
                    15728880, lr, lg, 0.25f);
        }
        // Status LED + top terminals
        boolean chg = s.m_61143_(DeviceBlock.ACTIVE);
        // The LED is lit and full-bright while the state is ACTIVE; otherwise it shows the off
        // sprite at normal light.
        px(ps, vc, tex(chg ? "led_amber_on" : "led_off"), gx2 + 2f, h - 7f, z1 - 0.5f, gx2 + 3.5f, h - 5.5f, z1, chg ? 15728880 : light, 1f);
        // Both terminals sit centred on the cabinet's depth, one near each end of the top.
        float tz = (z1 + z2) / 2f;
        px(ps, vc, tex("red_button"), x1 + 4f, h + 2f, tz - 2f, x1 + 8f, h + 5f, tz + 2f, light, 1f);
        px(ps, vc, frame, x2 - 8f, h + 2f, tz - 2f, x2 - 4f, h + 5f, tz + 2f, light, 1f);
        ps.m_85849_();
    }

    // Seconds since this block entity's last frame, capped at 0.25
    private static float dt(DeviceBlockEntity be) {
        // The first call for an entity returns 0 because cLastNanos is still 0, so animations do
        // not jump. The 0.25 s cap stops a large step after a pause or after the entity was out of
        // view. Example: a 16.7 ms frame gives 0.0167.
        long now = System.nanoTime();
        float dt = be.cLastNanos == 0 ? 0 : Math.min(0.25f, (now - be.cLastNanos) / 1e9f);
        // Every call stamps the time, so each routine calls dt only once per frame.
        be.cLastNanos = now;
        return dt;
    }

    // Wind turbine: tower + rotating 3-blade rotor, yawed downwind of the
    // Weather2 wind (falls back to the block facing when there is no wind data)
    private void renderTurbine(DeviceBlockEntity be, DeviceType t, BlockState s, float pt, PoseStack ps,
                               MultiBufferSource buffers, int light) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        float hubY, rotorR, scale;
        // Per tier: hub height and rotor radius in blocks, and a scale factor for nacelle, spinner
        // and blade thickness. The default covers the base WIND_TURBINE.
        switch (t) {
            case MEDIUM_WIND_TURBINE -> { hubY = 3.72f; rotorR = 2.3f; scale = 1.7f; }
            case LARGE_WIND_TURBINE -> { hubY = 7.7f; rotorR = 4.3f; scale = 2.6f; }
            case MASSIVE_WIND_TURBINE -> { hubY = 31.6f; rotorR = 15.5f; scale = 7.5f; }
            case INDUSTRIAL_WIND_TURBINE -> { hubY = 89.6f; rotorR = 30.0f; scale = 13.0f; }
            default -> { hubY = 0.81f; rotorR = 1.45f; scale = 1.0f; }
        }
        // Small tiers put the hub over the block centre. Scaled tiers move it to the multiblock's
        // centre, model px (16, 0, 32) or (8, 0, 24), which Orient.local turns into rotated block
        // units.
        float wx = 0.5f, wz = 0.5f;
        boolean scaled = t == DeviceType.MASSIVE_WIND_TURBINE || t == DeviceType.INDUSTRIAL_WIND_TURBINE;
        if (scaled) {
            Vec3 wc = t == DeviceType.MASSIVE_WIND_TURBINE
                    ? Orient.local(s, 16, 0, 32) : Orient.local(s, 8, 0, 24);
            wx = (float) wc.f_82479_; wz = (float) wc.f_82481_;
        }
        float dt = dt(be);
        // windAngle gives NaN when there is no wind data; the yaw then falls back to the block
        // facing's yaw.
        float wind = Weather2Compat.windAngle(be.m_58904_(), Vec3.m_82512_(be.m_58899_()));
        // Adding 180 turns the rotor to face downwind, as the method comment says.
        float target = Float.isNaN(wind) ? Orient.facing(s).m_122435_() : wind + 180;
        // NaN marks yaw smoothing that has not started yet, so the first frame snaps to the
        // target.
        if (Float.isNaN(be.cYaw)) be.cYaw = target;
        // The difference is passed through Mth.m_14177_ before easing at 0.6 per second, so the
        // nacelle turns slowly toward the target.
        be.cYaw += Mth.m_14177_(target - be.cYaw) * Math.min(1f, dt * 0.6f);
        float wspd = (float) be.windSpeed();
        // Target spin in degrees per second. Example: windSpeed 0.5 gives 100 deg/s at scale 1, or
        // about 13.3 on the massive tier (÷ 7.5). Calm wind still turns at least 14 ÷ scale.
        float want = Math.max(14f, wspd * 200f) / scale; // slower for bigger rotors
        be.cSpinSpeed += (want - be.cSpinSpeed) * Math.min(1f, dt * 0.8f);
        // cSpin is kept in degrees and wrapped to 0..360.
        be.cSpin = (be.cSpin + dt * be.cSpinSpeed) % 360;

        var tower = TexRender.sprite("terminal_post");
        var nacSp = TexRender.sprite("white_paint");
        var blade = TexRender.sprite("blade");
        var frame = TexRender.sprite("case_dark");
        int topLight = light;
        if (scaled) {
            // The tower top passed in is hubY minus the nacelle half-height (0.13 * scale) and
            // 0.01, so the tower ends just under the nacelle.
            bigTowerAndBase(be, t, s, ps, vc, light, wx, wz, hubY - 0.13f * scale - 0.01f);
            // Light is sampled at hub height, truncated to whole blocks (31.6 becomes 31), so the
            // nacelle and rotor use the light up where they are.
            topLight = LevelRenderer.m_109541_(be.m_58904_(), be.m_58899_().m_6630_((int) hubY));
        } else if (t != DeviceType.WIND_TURBINE) {
            float r1 = t == DeviceType.LARGE_WIND_TURBINE ? 0.26f : 0.19f;
            float r2 = t == DeviceType.LARGE_WIND_TURBINE ? 0.16f : 0.12f;
            // The joint between the wide lower column and the narrow upper column is at half the
            // hub height, rounded: medium 1.86 becomes 2 and large 3.85 becomes 4.
            float foot = Math.round(hubY * 0.5f);
            float nacY = hubY - 0.13f * scale - 0.01f; // tower top just under the nacelle
            TexRender.column(ps, vc, tower, 0.5f - r1, 0.125f, 0.5f - r1, 0.5f + r1, foot, 0.5f + r1, light, 0.92f, 0.92f, 0.94f, false, true);
            TexRender.column(ps, vc, tower, 0.5f - r2, foot, 0.5f - r2, 0.5f + r2, nacY, 0.5f + r2, light, 0.95f, 0.95f, 0.97f, false, false);
            TexRender.box(ps, vc, frame, 0.5f - r1 - 0.08f, foot - 0.07f, 0.5f - r1 - 0.08f,
                    0.5f + r1 + 0.08f, foot - 0.01f, 0.5f + r1 + 0.08f, light, 1, 1, 1);        // transition collar at mid-height
            topLight = LevelRenderer.m_109541_(be.m_58904_(), be.m_58899_().m_6630_((int) hubY));
        }
        // Nacelle, yawed at the hub height
        ps.m_85836_();
        // No orient is applied for turbines. The hub point is already in rotated block units, and
        // the yaw alone sets the heading.
        ps.m_252880_(wx, hubY, wz);
        ps.m_252781_(Axis.f_252436_.m_252977_(-be.cYaw));
        // The nacelle box runs from nz0 (-0.12 * scale) to 0.55 * scale along local Z, so the
        // rotor sits at its short -Z end.
        float nw = 0.13f * scale, nh = 0.13f * scale, nl = 0.55f * scale;
        float nz0 = -0.12f * scale;
        TexRender.box(ps, vc, nacSp, -nw, -nh, nz0, nw, nh, nl, topLight, 1, 1, 1);
        TexRender.box(ps, vc, frame, -nw * 0.6f, -nh * 1.6f, 0.05f * scale,
                nw * 0.6f, -nh - 0.004f, 0.25f * scale, topLight, 1, 1, 1); // underslung drivetrain below
        TexRender.box(ps, vc, nacSp, -0.01f * scale, nh + 0.004f, nl - 0.20f * scale,
                0.01f * scale, nh + 0.16f * scale, nl - 0.02f * scale, topLight, 0.95f, 0.95f, 0.95f); // vent fin on top
        // Spinner + rotor (spins around local Z)
        float hz = nz0 - 0.004f;
        TexRender.box(ps, vc, nacSp, -0.075f * scale, -0.075f * scale, hz - 0.17f * scale,
                0.075f * scale, 0.075f * scale, hz, topLight, 0.9f, 0.9f, 0.92f);
        // The rotor plane sits 0.09 * scale ahead of the nacelle and spins about local Z by cSpin
        // degrees.
        ps.m_252880_(0, 0, hz - 0.09f * scale);
        ps.m_252781_(Axis.f_252403_.m_252977_(be.cSpin));
        // Each blade gets its own push, so the 120-degree offsets do not add up across blades.
        for (int i = 0; i < 3; i++) {
            ps.m_85836_();
            ps.m_252781_(Axis.f_252403_.m_252977_(i * 120));
            // Tapered slabs (root wide, tip narrow) — blade shape
            float bw = 0.07f * scale, th = 0.014f * scale, root = 0.08f * scale, knee = rotorR * 0.55f;
            TexRender.box(ps, vc, blade, -bw, root, -th, bw * 0.7f, knee, th, topLight, 1, 1, 1, 5);       // inboard half
            TexRender.box(ps, vc, blade, -bw * 0.75f, knee, -th * 0.8f, bw * 0.35f, rotorR, th * 0.8f,
                    topLight, 1, 1, 1, 6);                                                                 // outboard tip
            ps.m_85849_();
        }
        ps.m_85849_();
    }

    /** Concrete base and tapered tower of the massive/industrial turbines. */
    private static void bigTowerAndBase(DeviceBlockEntity be, DeviceType t, BlockState s, PoseStack ps,
                                        VertexConsumer vc, int light, float wx, float wz, float hubY) {
        boolean m = t == DeviceType.MASSIVE_WIND_TURBINE;
        // The footprint corners go through Orient.local, so taking min and max gives axis-aligned
        // bounds for any facing. Multiplying by 16 turns them back into px for bigBox. Massive
        // spans x -16..48 and z 0..64; industrial spans x -16..32 and z 0..48.
        Vec3 lo = Orient.local(s, -16, 0, 0), hi = m ? Orient.local(s, 48, 32, 64) : Orient.local(s, 32, 16, 48);
        float x1 = (float) Math.min(lo.f_82479_, hi.f_82479_) * 16, x2 = (float) Math.max(lo.f_82479_, hi.f_82479_) * 16;
        float z1 = (float) Math.min(lo.f_82481_, hi.f_82481_) * 16, z2 = (float) Math.max(lo.f_82481_, hi.f_82481_) * 16;
        // The base is 32 px tall on the massive tier and 16 px on the industrial tier.
        float h = m ? 32 : 16;
        var concrete = TexRender.sprite("concrete");
        var frame = TexRender.sprite("case_dark");
        // The concrete is inset 0.2 px and stops 1.2 px short of the top, where the dark frame lip
        // covers it.
        bigBox(ps, vc, concrete, x1 + 0.2f, 0, z1 + 0.2f, x2 - 0.2f, h - 1.2f, z2 - 0.2f, light, 0.92f); // concrete base
        bigBox(ps, vc, frame, x1, h - 1.2f, z1, x2, h, z2, light, 1f);                                    // frame lip
        // Tapered tower in tiers with collars between them
        var tower = TexRender.sprite("terminal_post");
        // base is the base height in blocks (2 or 1); the radii are in blocks as well.
        float base = h / 16f, rBot = m ? 0.95f : 0.48f, rTop = m ? 0.62f : 0.30f;
        int sides = m ? 16 : 12, tiers = 3;
        for (int i = 0; i < tiers; i++) {
            // The tiers split base..hubY into three equal parts, and the radius tapers linearly so
            // the last tier gets rTop exactly. Example (massive): radii 0.95, 0.785 and 0.62.
            float y1 = base + (hubY - base) * i / tiers, y2 = base + (hubY - base) * (i + 1) / tiers;
            float r = rBot + (rTop - rBot) * i / (tiers - 1);
            TexRender.prism(ps, vc, tower, wx, wz, r, y1, y2, sides, light, 0.93f, 0.93f, 0.95f, i == 0, i == tiers - 1);
            // Collars are 0.06 wider and 0.08 tall at the top of each tier except the last, where
            // the nacelle sits.
            if (i < tiers - 1) TexRender.prism(ps, vc, frame, wx, wz, r + 0.06f, y2 - 0.08f, y2, sides, light, 1, 1, 1, true, true);
        }
    }

    // Scaled-up devices: one baked model, scaled up
    private void renderScaledUp(DeviceBlockEntity be, DeviceType t, BlockState s, PoseStack ps, MultiBufferSource buffers, int light) {
        // The first test guards the read of ACTIVE, so a state without that property counts as
        // off.
        boolean on = s.m_61138_(DeviceBlock.ACTIVE) && s.m_61143_(DeviceBlock.ACTIVE);
        float sc = t.bigScale();
        ps.m_85836_();
        orient(ps, s);
        // Solar models scale from the oriented block's corner. Others scale about the block's x
        // centre, so they grow evenly in x but only upward and toward +Z.
        if (t.isSolar()) {
            ps.m_85841_(sc, sc, sc);
            renderStaticModel("block/" + t.bigModel(), s, ps, buffers, light);
        } else {
            // Scale around the block's x center
            ps.m_85837_(0.5, 0, 0);
            ps.m_85841_(sc, sc, sc);
            ps.m_85837_(-0.5, 0, 0);
            // Non-solar devices switch between separate _on and _off baked models.
            renderStaticModel("block/" + t.bigModel() + (on ? "_on" : "_off"), s, ps, buffers, light);
        }
        ps.m_85849_();
    }

    // Hand crank generator: procedural handle that spins while powered
    private void renderCrank(DeviceBlockEntity be, BlockState s, PoseStack ps, MultiBufferSource buffers, int light) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        boolean on = s.m_61143_(DeviceBlock.ACTIVE);
        float dt = dt(be);
        // Target is 330 deg/s while ACTIVE; speed eases at rate 4 per second.
        float want = on ? 330f : 0f;
        be.cSpinSpeed += (want - be.cSpinSpeed) * Math.min(1f, dt * 4f);
        // When off, speeds under 2 deg/s snap to 0 so the handle stops instead of creeping
        // forever.
        if (be.cSpinSpeed < 2f && !on) be.cSpinSpeed = 0;
        be.cSpin = (be.cSpin + dt * be.cSpinSpeed) % 360f;
        var steel = TexRender.sprite("polished");
        var wood = TexRender.sprite("crank_handle");
        ps.m_85836_();
        orient(ps, s);
        float p = 0.0625f;
        // Hub at the body edge
        ps.m_252880_(13.4f * p, 6.0f * p, 8.0f * p);
        ps.m_252781_(Axis.f_252529_.m_252977_(be.cSpin));
        px(ps, vc, steel, 0, -0.6f, -0.6f, 1.6f, 0.6f, 0.6f, light, 1f);      // hub
        px(ps, vc, steel, 1, -0.6f, -0.6f, 1.8f, 4.6f, 0.6f, light, 1f);      // arm
        px(ps, vc, wood, 1.8f, 3.6f, -0.7f, 4.8f, 4.9f, 0.7f, light, 1f);     // handle grip
        ps.m_85849_();
    }

    /**
     * Returns true for turbines and multiblocks, whose geometry reaches well outside the block's
     * own cell.
     */
    @Override
    public boolean m_5932_(T be) {
        return be.type().isTurbine() || be.type().isMultiblock();
    }

    /**
     * Draw distance in blocks from the block centre to the camera: 192 for massive turbines, 320
     * for industrial turbines, 64 for all other devices.
     */
    @Override
    public boolean m_142756_(T be, Vec3 cam) {
        double r;
        switch (be.type()) {
            case MASSIVE_WIND_TURBINE -> r = 192;
            case INDUSTRIAL_WIND_TURBINE -> r = 320;
            default -> r = 64;
        }
        return Vec3.m_82512_(be.m_58899_()).m_82509_(cam, r);
    }

    // Model-local coords -> oriented block space. Models face +Z; orient
    // yaw (N/E/S/W) then pitch for WALL and CEILING.
    private static void orient(PoseStack ps, BlockState s) {
        // Rotations pivot on the block centre (translate in, rotate, translate back). Facing gives
        // 0 to 3 quarter turns of -90 degrees; NORTH and any facing not listed take 0.
        ps.m_85837_(0.5, 0.5, 0.5);
        int steps = switch (Orient.facing(s)) {
            case EAST -> 1; case SOUTH -> 2; case WEST -> 3; default -> 0;
        };
        // Pose rotations apply to vertices in reverse order, so the WALL or CEILING pitch below
        // acts on model points before this facing yaw.
        ps.m_252781_(Axis.f_252436_.m_252977_(-90f * steps));
        switch (Orient.face(s)) {
            case WALL -> ps.m_252781_(Axis.f_252529_.m_252977_(-90));
            case CEILING -> ps.m_252781_(Axis.f_252529_.m_252977_(180));
            default -> {}
        }
        ps.m_85837_(-0.5, -0.5, -0.5);
    }

    /**
     * Texture shared by the searchlight beam and by both glow quads.
     */
    private static final ResourceLocation GLOW =
            new ResourceLocation("electrical68", "textures/misc/glow.png");

    // Pump jack geometry (px)
    private static final float PJ_PX = 8f, PJ_PY = 25.5f, PJ_CX = 20f, PJ_CY = 10f, PJ_CRANK = 4f, PJ_REAR = 14f, PJ_HEAD = 15.5f;

    /** Model-local (px) emission point of each light type. */
    private static Vec3 glowPoint(DeviceType t, DeviceBlockEntity be) {
        // Points are model px, before orientation; renderGlow passes them through Orient.local.
        // Types not listed use (8, 4, 8).
        return switch (t) {
            case CAGE_LAMP -> new Vec3(8, 5, 8);                 // bulb mid-cage
            case FLUORESCENT_TUBE, GROW_LIGHT, DOME_CEILING_LIGHT -> new Vec3(8, 3, 8);
            case FLOODLIGHT -> {
                // Bulb point follows the head tilt
                double a = Math.toRadians(be.floodTilt() * 22.5);
                yield new Vec3(8, 6 + 3.5 * Math.cos(a), 8 - 3.5 * Math.sin(a));
            }
            case WORK_LIGHT -> new Vec3(8, 14, 6);
            case SODIUM_STREET_LAMP -> new Vec3(8, 13.5, 8);
            case EXIT_SIGN, OPEN_SIGN, SHOP_SIGN -> new Vec3(8, 2.6, 8);
            case EMERGENCY_LIGHT -> new Vec3(8, 7, 8);
            case ALARM_LIGHT -> new Vec3(8, 6, 8);
            case PENDANT_LAMP -> new Vec3(8, 13.5, 8);
            case WALL_SCONCE -> new Vec3(8, 6, 8);
            case DESK_LAMP -> new Vec3(8, 7.4, 4.5);
            case TABLE_LAMP -> new Vec3(8, 10, 8);
            case SPOTLIGHT -> new Vec3(8, 8.5, 6.5);
            case ELECTRIC_LANTERN -> new Vec3(8, 5, 8);
            case CAGED_WALL_LIGHT -> new Vec3(8, 4, 8);
            case CHANDELIER -> new Vec3(8, 11.5, 8);
            case RUST_CEILING_LIGHT -> new Vec3(8, 8.5, 8);
            case RUST_SIMPLE_LIGHT -> new Vec3(8, 5.5, 8);
            case OFFICE_PANEL_LIGHT -> new Vec3(8, 2, 8);
            case HIGH_BAY_LIGHT -> new Vec3(8, 11, 8);
            case RECESSED_DOWNLIGHT -> new Vec3(8, 1.7, 8);
            case TRACK_LIGHT -> new Vec3(8, 6, 8);
            case FLOOR_LAMP -> new Vec3(8, 20, 8);
            case BEDSIDE_LAMP -> new Vec3(8, 8, 8);
            case GLOBE_PENDANT -> new Vec3(8, 10, 8);
            case VANITY_LIGHT -> new Vec3(8, 4.5, 8);
            case PORCH_LIGHT -> new Vec3(8, 6, 6.5);
            case LED_STRIP -> new Vec3(8, 1, 8);
            case NIGHT_LIGHT -> new Vec3(8, 1.8, 8);
            case WALL_PACK -> new Vec3(8, 3, 3.5);
            case LINEAR_PENDANT -> new Vec3(8, 11.5, 8);
            case TROFFER_LIGHT -> new Vec3(8, 2, 8);
            case SHOP_LIGHT -> new Vec3(8, 8.5, 8);
            case BOLLARD_LIGHT -> new Vec3(8, 11.5, 8);
            case CEILING_FAN_LIGHT -> new Vec3(8, 8.5, 8);
            case FLUSH_MOUNT_LIGHT -> new Vec3(8, 2.5, 8);
            case LAVA_LAMP -> new Vec3(8, 7, 8);
            case STRING_LIGHTS -> new Vec3(8, 2.75, 8);
            case SWING_ARM_LAMP -> new Vec3(8, 9, 6);
            case SEARCHLIGHT -> {                                 // lens point of the aimed head
                // Glow is drawn before renderSearchlight in the same frame, so this reads the
                // previous frame's smoothed aim. Until that exists, yaw falls back to the stored
                // aim.
                double yaw = Math.toRadians(Float.isNaN(be.cAimYaw) ? be.aimYaw() : be.cAimYaw);
                double pitch = Math.toRadians(be.cAimPitch);
                // Forward unit vector from yaw and pitch. Example: yaw 0 and pitch 0 give (0, 0,
                // -1), so the lens point is (8, 15.5, 1), 7 px ahead of the pivot.
                double fx = Math.sin(yaw) * Math.cos(pitch), fy = -Math.sin(pitch), fz = -Math.cos(yaw) * Math.cos(pitch);
                yield new Vec3(8 + fx * 7, 15.5 + fy * 7, 8 + fz * 7);
            }
            default -> new Vec3(8, 4, 8);
        };
    }

    // Light glow: billboard halo at the fixture + soft disc on the surface below.
    private void renderGlow(DeviceBlockEntity be, DeviceType t, BlockState s, PoseStack ps, MultiBufferSource buffers) {
        // The caller has already checked that the colour is non-negative, so the channel unpacking
        // below is valid.
        int rgb = be.getLightRgb();
        float k = be.lightBrightness() / 100f;
        // Each 0..255 channel is scaled to 0..1 and then by brightness k. Example: 0xFF8000 at 50
        // % gives (0.5, 0.25, 0).
        float gr = ((rgb >> 16) & 0xFF) / 255f * k, gg = ((rgb >> 8) & 0xFF) / 255f * k, gb = (rgb & 0xFF) / 255f * k;
        Vec3 c = Orient.local(s, glowPoint(t, be));
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110488_(GLOW));
        // Halo size grows with the type's light level (0 to 15) and with brightness. Example:
        // level 15 at k 1 gives vol 0.9 and scale 0.9; level 10 at k 0.5 gives about 0.717 * 0.8 =
        // 0.573.
        float vol = 0.35f + t.light / 15f * 0.55f;
        float scale = vol * (0.6f + 0.4f * k);

        // Camera-facing halo at the fixture
        ps.m_85836_();
        ps.m_85837_(c.f_82479_, c.f_82480_, c.f_82481_);
        // Rotates by the entity render dispatcher's rotation, so the flat halo quad turns with the
        // view.
        ps.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
        // The halo is drawn at 75 % of the glow colour.
        glowQuad(ps, vc, -scale, -scale, scale, scale, 0, gr * 0.75f, gg * 0.75f, gb * 0.75f, false);
        ps.m_85849_();

        // Floor halo from the cached top face below (one probe / 2 s)
        Level lvl = be.m_58904_();
        long gt = lvl.m_46467_();
        // A new probe runs when there is no cached floor, more than 40 ticks after the last probe,
        // or when game time went backwards. If no surface is found, cPoolY stays NaN and the next
        // frame probes again.
        if (Double.isNaN(be.cPoolY) || gt - be.cPoolCheck > 40 || gt < be.cPoolCheck) {
            be.cPoolCheck = gt; be.cPoolY = Double.NaN;
            BlockPos bp = be.m_58899_();
            // Scans 1 to 12 blocks straight down and stops at the first non-empty collision shape.
            // The floor is that block's y plus the shape's top. Example: a bottom slab at y 60
            // gives 60.5.
            for (int dy = 1; dy <= 12; dy++) {
                BlockPos q = bp.m_6625_(dy);
                VoxelShape sh = lvl.m_8055_(q).m_60812_(lvl, q);
                if (!sh.m_83281_()) { be.cPoolY = q.m_123342_() + sh.m_83297_(Direction.Axis.Y); break; }
            }
        }
        if (!Double.isNaN(be.cPoolY)) {
            // floorY is relative to the block's origin and lifted 0.015 so the disc does not
            // z-fight with the surface.
            double floorY = be.cPoolY - be.m_58899_().m_123342_() + 0.015;
            float dist = (float) Math.max(0, c.f_82480_ - floorY);       // higher light = bigger, dimmer pool
            // The pool grows with light level and height and dims with height. Example: level 15,
            // 3 blocks above, k 1 gives radius 1.2 + 2.6 + 0.75 = 4.55 and intensity 0.42 / 1.54 ≈
            // 0.27.
            float r = (1.2f + t.light / 15f * 2.6f + dist * 0.25f) * (0.5f + 0.5f * k);
            float pi = 0.42f / (1 + dist * 0.18f);
            ps.m_85836_();
            // The pool is centred under the block centre, not under the fixture's glow point.
            ps.m_85837_(0.5, floorY, 0.5);
            glowQuad(ps, vc, -r, -r, r, r, 0, gr * pi, gg * pi, gb * pi, true);
            ps.m_85849_();
        }
    }

    /** Double-sided full-bright glow quad. flat = horizontal disc. */
    private static void glowQuad(PoseStack ps, VertexConsumer vc, float x1, float y1, float x2, float y2, float z,
                                 float r, float g, float b, boolean flat) {
        // flat lays the quad in XZ at height z, for the floor disc; otherwise it stands in XY at
        // depth z, for the halo. The normal is always straight up and the light is always
        // full-bright.
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        float[][] q = flat          // x, y, z, u, v
                ? new float[][]{{x1, z, y1, 0, 0}, {x1, z, y2, 0, 1}, {x2, z, y2, 1, 1}, {x2, z, y1, 1, 0}}
                : new float[][]{{x1, y1, z, 0, 1}, {x2, y1, z, 1, 1}, {x2, y2, z, 1, 0}, {x1, y2, z, 0, 0}};
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < 4; i++) {
                // The second pass reverses the vertex order, so each quad can be seen from both
                // sides.
                var v = q[pass == 0 ? i : 3 - i];
                vc.m_252986_(m, v[0], v[1], v[2]).m_85950_(r, g, b, 1f).m_7421_(v[3], v[4])
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                        .m_252939_(n, 0, 1, 0).m_5752_();
            }
    }

    /**
     * Eight toggles on the faceplate at y 6 px, their x positions taken from DeviceType.spread(8).
     * Each has a dark slot, a paddle at the near end (z 5.4..7.8) when on or the far end
     * (8.2..10.6) when off, and a green or red strip on the paddle top.
     */
    private void renderBreaker(DeviceBlockEntity be, BlockState s, PoseStack ps, VertexConsumer vc, int light) {
        // Procedural switches on the faceplate
        float p = 0.0625f;
        ps.m_85836_();
        orient(ps, s);
        double[] cols = DeviceType.spread(8);
        for (int i = 0; i < 8; i++) {
            boolean on = be.breakerOn(i);
            double x = cols[i];
            // Slot on the face
            RenderUtil.box(ps, vc, (x - 0.55) * p, 6 * p, 5 * p, (x + 0.55) * p, 6.05 * p, 11 * p, 0.06f, 0.06f, 0.07f, 1, light);
            // Toggle paddle: position depends on the state
            double z1 = on ? 5.4 : 8.2, z2 = on ? 7.8 : 10.6;
            RenderUtil.box(ps, vc, (x - 0.45) * p, 6 * p, z1 * p, (x + 0.45) * p, 7.3 * p, z2 * p, 0.12f, 0.12f, 0.13f, 1, light);
            // Colored strip showing the state (green on, red off)
            double tz1 = on ? 5.4 : 9.8, tz2 = on ? 6.2 : 10.6;
            float lr = on ? 0.25f : 0.90f, lg = on ? 0.90f : 0.20f, lb = on ? 0.30f : 0.15f;
            RenderUtil.box(ps, vc, (x - 0.46) * p, 7.3 * p, tz1 * p, (x + 0.46) * p, 7.45 * p, tz2 * p, lr, lg, lb, 1, light);
        }
        ps.m_85849_();
    }

    /** Pump jack paint texture per tier. */
    public static String pumpPaint(int tier) {
        // Tiers 2 to 5 have their own paint; tier 1 and any other value use yellow.
        return switch (tier) {
            case 2 -> "pj_blue";
            case 3 -> "pj_red";
            case 4 -> "pj_green";
            case 5 -> "pj_black";
            default -> "yellow_paint";
        };
    }

    // Scales around the bottom center of the block.
    private static void scaleFromBase(PoseStack ps, double s) {
        // Scaling 1 changes nothing, so the translations are skipped. Otherwise the pivot is the
        // bottom centre, so the model grows up and out evenly. Example: s = 2 moves (1, 0, 1) to
        // (1.5, 0, 1.5).
        if (s == 1) return;
        ps.m_85837_(0.5, 0, 0.5);
        ps.m_85841_((float) s, (float) s, (float) s);
        ps.m_85837_(-0.5, 0, -0.5);
    }
    private static void renderStaticModel(String path, BlockState s, PoseStack ps, MultiBufferSource buffers, int light) {
        // Looks up the baked model electrical68:<path> from the model manager and draws it with
        // white tint, the given light, no overlay and empty model data. It uses the current pose,
        // so callers must orient and scale first.
        Minecraft mc = Minecraft.m_91087_();
        BakedModel model = mc.m_91304_()
                .getModel(new ResourceLocation("electrical68", path));
        RenderType rt = RenderType.m_110463_();
        mc.m_91289_().m_110937_().renderModel(ps.m_85850_(),
                buffers.m_6299_(rt), s, model, 1f, 1f, 1f, light, OverlayTexture.f_118083_,
                ModelData.EMPTY, rt);
    }

    // Textured box in px (16px = 1 block) for multiblocks,
    // split into pieces of at most 16px per axis.
    private static void bigBox(PoseStack ps, VertexConsumer vc, TextureAtlasSprite sp,
                               float x1, float y1, float z1, float x2, float y2, float z2, int light, float c) {
        // Splits each axis into pieces of at most 16 px before calling TexRender.box. The 0.01
        // tolerance keeps float error from adding a sliver piece. Example: x from -16 to 48 gives
        // four pieces.
        for (float x = x1; x < x2 - 0.01f; x += 16)
            for (float z = z1; z < z2 - 0.01f; z += 16) {
                float xe = Math.min(x2, x + 16), ze = Math.min(z2, z + 16);
                for (float y = y1; y < y2 - 0.01f; y += 16) {
                    float ye = Math.min(y2, y + 16);
                    // Bit 4 draws the side faces on every piece, bit 1 the bottom on the lowest
                    // layer and bit 2 the top on the highest, so stacked layers do not draw faces
                    // inside the box.
                    int caps = 4; // side faces always; bottom/top caps only at the ends
                    if (y == y1) caps |= 1;
                    if (ye >= y2 - 0.01f) caps |= 2;
                    float p = 0.0625f;
                    TexRender.box(ps, vc, sp, x * p, y * p, z * p, xe * p, ye * p, ze * p,
                            light, c, c, c, caps);
                }
            }
    }

    // Shared procedural materials
    private static TextureAtlasSprite tex(String n) {
        return TexRender.sprite(n);
    }

    /** One 12-sided tank section (px units) from y1 up to y2. */
    private static void tank(PoseStack ps, VertexConsumer vc, TextureAtlasSprite sp,
                             float cx, float cz, float r, float y1, float y2, int light, boolean capTop) {
        // Converts px to blocks and draws a 12-sided prism; capTop is passed as the last flag.
        float p = 0.0625f;
        TexRender.prism(ps, vc, sp, cx * p, cz * p, r * p, y1 * p, y2 * p, 12, light, 1, 1, 1, false, capTop);
    }

    /** Catwalk: deck frame, top rails and corner posts around [x1..x2]x[z1..z2] at y. */
    private static void catwalk(PoseStack ps, VertexConsumer vc, TextureAtlasSprite frame,
                                float x1, float z1, float x2, float z2, float y, int light) {
        // The deck is a ring of four 2.5 px wide strips, 0.8 px thick, leaving an open middle for
        // the column it surrounds.
        float w = 2.5f;
        // Deck
        px(ps, vc, frame, x1, y, z1, x2, y + 0.8f, z1 + w, light, 1);
        px(ps, vc, frame, x1, y, z2 - w, x2, y + 0.8f, z2, light, 1);
        px(ps, vc, frame, x1, y, z1 + w, x1 + w, y + 0.8f, z2 - w, light, 1);
        px(ps, vc, frame, x2 - w, y, z1 + w, x2, y + 0.8f, z2 - w, light, 1);
        // Top rails
        px(ps, vc, frame, x1, y + 3.6f, z1, x2, y + 4.2f, z1 + 0.6f, light, 0.9f);
        px(ps, vc, frame, x1, y + 3.6f, z2 - 0.6f, x2, y + 4.2f, z2, light, 0.9f);
        px(ps, vc, frame, x1, y + 3.6f, z1, x1 + 0.6f, y + 4.2f, z2, light, 0.9f);
        px(ps, vc, frame, x2 - 0.6f, y + 3.6f, z1, x2, y + 4.2f, z2, light, 0.9f);
        // Corner posts
        for (float[] c : new float[][]{{x1, z1}, {x2 - 0.6f, z1}, {x1, z2 - 0.6f}, {x2 - 0.6f, z2 - 0.6f}})
            px(ps, vc, frame, c[0], y + 0.8f, c[1], c[0] + 0.6f, y + 3.6f, c[1] + 0.6f, light, 0.85f);
    }

    /** Vertical ladder: two rails + rungs at the given x/z, from y1 to y2. */
    private static void ladder(PoseStack ps, VertexConsumer vc, TextureAtlasSprite frame,
                               float x, float z, float y1, float y2, int light) {
        // Rails are 0.5 px thick, 3.5 px apart. Rungs start 1.5 px above y1 and repeat every 2.5
        // px while below y2 - 0.5. Example: 2 to 46 gives 17 rungs, 3.5 up to 43.5.
        px(ps, vc, frame, x, y1, z, x + 0.5f, y2, z + 0.5f, light, 0.9f);
        px(ps, vc, frame, x + 3.5f, y1, z, x + 4f, y2, z + 0.5f, light, 0.9f);
        for (float y = y1 + 1.5f; y < y2 - 0.5f; y += 2.5f)
            px(ps, vc, frame, x + 0.5f, y, z + 0.1f, x + 3.5f, y + 0.4f, z + 0.4f, light, 0.8f);
    }

    // ---------------- Refineries (px units, front face +Z) ----------------

    private void renderOilRefinery(DeviceBlockEntity be, BlockState s, PoseStack ps, MultiBufferSource buffers, int light) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        boolean on = s.m_61143_(DeviceBlock.ACTIVE);
        // Game time is wrapped to 100000 before adding the partial tick, so the float keeps enough
        // precision for the sine flicker.
        float time = be.m_58904_().m_46467_() % 100000 + Minecraft.m_91087_().m_91296_();
        ps.m_85836_(); orient(ps, s);
        var concrete = tex("concrete");
        var metalHi = tex("plate_steel");
        var dark = tex("case_dark");
        var pipe = tex("pipe");
        var tankHi = tex("tank_white");
        var tankLo = tex("tank_dark");
        var seam = tex("tank_yellow");
        var frame = tex("frame");
        var haz = tex("hazard");

        // ---- Ground slab + front control module ----
        bigBox(ps, vc, concrete, -16, 0, 0, 48, 2, 64, light, 1); // slab
        bigBox(ps, vc, haz, -16, 2, 0, 48, 2.3f, 1.2f, light, 1); // hazard curb
        bigBox(ps, vc, metalHi, -14, 2, 3, 2, 20, 19, light, 1); // control cabinet
        bigBox(ps, vc, dark, -15, 20, 2, 3, 22, 20, light, 1); // cabinet roof
        // Furnace windows, flickering while running
        int lampL = on ? 15728880 : light;
        float lampF = on ? (0.85f + 0.15f * (float) Math.sin(time * 0.9f)) : 0.30f;
        // Windows at x -11 and -5 px, each 4 px wide and 5 to 10 px high, sit on the cabinet front
        // at z 2.6 to 3 px (the box takes block units).
        for (float lx : new float[]{-11, -5})
            TexRender.box(ps, vc, tex(on ? "lens_red_on" : "lens_red_off"),
                    lx / 16f, 0.3125f, 0.1625f, (lx + 4) / 16f, 0.625f, 0.1875f,
                    lampL, lampF, lampF * 0.8f, lampF * 0.55f);

        // ---- Crude tank on the cabinet + feed pipes ----
        tank(ps, vc, tankLo, -6, 11, 2.5f, 22, 46, light, true);
        tank(ps, vc, dark, -6, 11, 3.2f, 44, 45.5f, light, true); // tank trim
        px(ps, vc, pipe, 2, 12, 10, 12, 14, 12, light, 1);
        px(ps, vc, pipe, 10, 12, 12, 12, 14, 34, light, 1);
        px(ps, vc, pipe, 12, 12, 32, 17, 14, 34, light, 1);
        px(ps, vc, pipe, -7, 4, 19, -5, 6, 39, light, 1);
        // ---- Distillation column with catwalks and ladder ----
        tank(ps, vc, tankHi, 24, 34, 8, 2, 46, light, true);
        tank(ps, vc, tankHi, 24, 34, 5.5f, 46, 49, light, true);
        catwalk(ps, vc, frame, 13, 23, 35, 45, 16, light);
        catwalk(ps, vc, frame, 13, 23, 35, 45, 32, light);
        ladder(ps, vc, frame, 22, 25.2f, 2, 46, light);
        // Overhead vapor line to the condenser
        px(ps, vc, pipe, 24, 47, 33, 40, 49, 35, light, 1);
        px(ps, vc, pipe, 38, 20, 33, 40, 49, 35, light, 1);
        px(ps, vc, pipe, 38, 20, 35, 40, 22, 46, light, 1);
        // Condenser drum
        tank(ps, vc, tankHi, 40, 16, 3, 2, 34, light, true);
        tank(ps, vc, dark, 40, 16, 2, 34, 35.5f, light, true);
        px(ps, vc, pipe, 39, 28, 19, 41, 30, 35, light, 1);
        px(ps, vc, pipe, 31, 28, 33, 41, 30, 35, light, 1);
        // Storage tanks
        tank(ps, vc, tankLo, -3, 48, 10, 2, 24, light, true);
        tank(ps, vc, dark, -3, 48, 10.4f, 23, 24.6f, light, false);
        px(ps, vc, frame, -4, 24, 38, -2, 24.6f, 58, light, 1);
        tank(ps, vc, seam, 36, 54, 9, 2, 20, light, true);
        tank(ps, vc, dark, 36, 54, 9.4f, 19, 20.6f, light, false);
        px(ps, vc, pipe, 23, 4, 41, 25, 6, 51, light, 1);
        px(ps, vc, pipe, 23, 4, 49, 28, 6, 51, light, 1);
        // Front control panel
        TexRender.box(ps, vc, tex(on ? "gen_panel_2_on" : "gen_panel_2"), 0.25f, 0.125f, 0.25f, 0.8125f, 0.8125f,
                0.4375f, light, 1, 1, 1);
        // Flare stack
        tank(ps, vc, pipe, 45, 4, 1.2f, 2, 50, light, true);
        px(ps, vc, frame, 43, 2, 2, 47, 6, 6, light, 1);
        if (on) {
            // Flickering flare flame
            float f = 1 + 0.25f * (float) Math.sin(time * 1.3f) + 0.1f * (float) Math.sin(time * 3.1f);
            TexRender.box(ps, vc, tex("lens_red_on"), 2.7375f, 3.125f, 0.175f, 2.8875f, (50 + 3.5f * f) / 16f,
                    0.325f, 15728880, 1, 0.72f, 0.3f);
            TexRender.box(ps, vc, tex("lens_sodium_on"), 2.775f, 3.15625f, 0.2125f, 2.85f, (51 + 2 * f) / 16f,
                    0.2875f, 15728880, 1, 0.95f, 0.7f);
        }
        ps.m_85849_();
    }

    private void renderPlasticRefinery(DeviceBlockEntity be, BlockState s, PoseStack ps, MultiBufferSource buffers, int light) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        boolean on = s.m_61143_(DeviceBlock.ACTIVE);
        float dt = dt(be);
        // The fan eases toward 360 deg/s while on at rate 1.2 per second and snaps to 0 once it
        // drops below 1 while off.
        be.cSpinSpeed += ((on ? 360f : 0f) - be.cSpinSpeed) * Math.min(1f, dt * 1.2f);
        if (!on && be.cSpinSpeed < 1f) be.cSpinSpeed = 0;
        be.cSpin = (be.cSpin + dt * be.cSpinSpeed) % 360f;
        ps.m_85836_(); orient(ps, s);
        var concrete = tex("concrete");
        var metalHi = tex("plate_steel");
        var dark = tex("case_dark");
        var pipe = tex("pipe");
        var tankHi = tex("tank_white");
        var tankLo = tex("tank_dark");
        var frame = tex("frame");
        var haz = tex("hazard");
        var panels = tex("white_paint");

        bigBox(ps, vc, concrete, -16, 0, 0, 48, 2, 64, light, 1);
        bigBox(ps, vc, haz, -16, 2, 0, 48, 2.3f, 1.2f, light, 1);

        // Reactor with stepped head, catwalk and ladder
        tank(ps, vc, tankHi, 16, 40, 11, 2, 34, light, true);
        tank(ps, vc, tankHi, 16, 40, 8, 34, 38, light, true);
        tank(ps, vc, tankHi, 16, 40, 4.5f, 38, 40, light, true);
        px(ps, vc, dark, 14, 40, 38, 18, 43, 42, light, 1);
        px(ps, vc, pipe, 15.2f, 43, 39.2f, 16.8f, 45, 40.8f, light, 1);
        catwalk(ps, vc, frame, 3, 27, 29, 53, 20, light);
        ladder(ps, vc, frame, 14, 29.2f, 2, 34, light);
        // Side tank + feed pipe
        tank(ps, vc, tankLo, 40, 50, 7, 2, 26, light, true);
        tank(ps, vc, dark, 40, 50, 7.4f, 25, 26.6f, light, false);
        px(ps, vc, pipe, 26, 8, 46, 34, 10, 48, light, 1);
        // Cooler with a spinning fan on top
        bigBox(ps, vc, tex("radiator"), -14, 2, 42, 0, 18, 60, light, 1);
        px(ps, vc, dark, -14.5f, 18, 41.5f, 0.5f, 19, 60.5f, light, 1);
        px(ps, vc, pipe, 0, 10, 45, 6, 12, 47, light, 1);
        ps.m_85836_();
        // In block units this puts the fan hub at px (-7, 19.3, 51), centred on the cooler top
        // just above its roof plate.
        ps.m_252880_(-0.4375f, 1.20625f, 3.1875f);
        ps.m_252781_(Axis.f_252436_.m_252977_(be.cSpin));
        // Two heatsink bars at 90 degrees make a four-armed fan spinning about the vertical.
        for (int i = 0; i < 2; i++) {
            ps.m_85836_();
            ps.m_252781_(Axis.f_252436_.m_252977_(i * 90f));
            px(ps, vc, tex("heatsink"), -6, 0, -1.2f, 6, 0.6f, 1.2f, light, 1);
            ps.m_85849_();
        }
        ps.m_85849_();
        px(ps, vc, frame, -8, 19, 50, -6, 21, 52, light, 1);
        // Product line to the extruder
        px(ps, vc, pipe, 26, 12, 39, 34, 14, 41, light, 1);
        px(ps, vc, pipe, 32, 12, 16, 34, 14, 41, light, 1);
        // Extruder line with conveyor
        bigBox(ps, vc, metalHi, -6, 2, 6, 36, 9, 16, light, 1);
        px(ps, vc, dark, -6, 9, 8, 30, 9.4f, 14, light, 1);
        px(ps, vc, dark, 30, 9, 6, 36, 16, 16, light, 1);
        px(ps, vc, frame, 31, 16, 8, 35, 19, 14, light, 1);
        // Sheets sliding along the conveyor while running
        float slide = on ? (be.m_58904_().m_46467_() % 40 + Minecraft.m_91087_().m_91296_()) / 40f : 0.3f;
        for (int k = 0; k < 4; k++) {
            // Four sheets spaced a quarter cycle apart move from x 26 toward -4. Example: slide
            // 0.3 puts sheet 0 at x 17 and sheet 3 at x 24.5.
            float x = 26 - (slide + k / 4f) % 1f * 30;
            px(ps, vc, panels, x - 3, 9.4f, 9, x + 3, 10, 13, light, 0.97f);
        }
        // Finished product pallet, stack height from stored plastic
        int shown = Math.min(10, (be.plasticStored() + 6) / 7);
        px(ps, vc, frame, -15, 2, 7, -7, 3, 15, light, 1);
        if (shown > 0) px(ps, vc, panels, -14, 3, 8, -8, 3 + shown * 0.8f, 14, light, 1);
        TexRender.box(ps, vc, tex(on ? "gen_panel_1_on" : "gen_panel_1"), 2.375f, 0.125f, 0.125f, 2.875f, 0.8125f,
                0.3125f, light, 1, 1, 1);
        ps.m_85849_();
    }

    // Fluid tanks: concrete pad, banded shell, stepped roof, inlet pipes and a level gauge
    private void renderTank(DeviceBlockEntity be, BlockState s, PoseStack ps, MultiBufferSource buffers, int light) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        DeviceType t = be.type();
        float cx, cz, r, h;
        int sides;
        String body;
        // Per tier: centre (px), radius and shell height (px), prism side count and body sprite.
        // Bigger tiers get more sides so the shell stays round.
        switch (t) {
            case MEDIUM_TANK -> { cx = 16f; cz = 16f; r = 14.5f; h = 30f; sides = 16; body = "tank_iron_heavy"; }
            case LARGE_TANK -> { cx = 8f; cz = 24f; r = 22f; h = 46f; sides = 20; body = "tank_diamond"; }
            case MASSIVE_TANK -> { cx = 8f; cz = 40f; r = 38f; h = 62f; sides = 24; body = "tank_netherite"; }
            default -> { cx = 8f; cz = 8f; r = 6.2f; h = 15f; sides = 12; body = "tank_iron"; }
        }
        boolean small = t == DeviceType.SMALL_TANK;
        float p = 0.0625f;
        var frame = tex("frame");
        var dark = tex("case_dark");
        var pipe = tex("pipe");
        var bodySp = tex(body);
        var roofSp = tex(t == DeviceType.LARGE_TANK ? "tank_iron_heavy"
                : t == DeviceType.MASSIVE_TANK ? "case_dark" : body);
        ps.m_85836_();
        orient(ps, s);
        // Pad + shell + stepped roof
        float base = small ? 0.8f : 2f;
        TexRender.prism(ps, vc, tex("concrete"), cx * p, cz * p, (r + (small ? 0.6f : 1.5f)) * p, 0, base * p, sides,
                light, 1, 1, 1, false, true);
        // The shell stops 2 or 4 px below the full height, leaving room for the stepped roof.
        // Example: medium has base 2 and h 30, so top is 28 and roof is 32.
        float top = base + h - (small ? 2f : 4f);
        TexRender.prism(ps, vc, bodySp, cx * p, cz * p, r * p, base * p, top * p, sides, light, 1, 1, 1, false, false);
        // A zero-height prism at the shell top acts as the flat roof plate; two smaller steps at
        // 86 % and 55 % of the radius follow.
        TexRender.prism(ps, vc, roofSp, cx * p, cz * p, r * p, top * p, top * p, sides, light, 0.95f, 0.95f, 0.95f,
                false, true);
        TexRender.prism(ps, vc, roofSp, cx * p, cz * p, r * 0.86f * p, top * p, (top + (small ? 1f : 2f)) * p,
                sides, light, 0.95f, 0.95f, 0.95f, false, true);
        TexRender.prism(ps, vc, roofSp, cx * p, cz * p, r * 0.55f * p, (top + (small ? 1f : 2f)) * p,
                (top + (small ? 2f : 4f)) * p, sides, light, 0.92f, 0.92f, 0.92f, false, true);
        // Reinforcing bands
        int bands = small ? 2 : t == DeviceType.MEDIUM_TANK ? 3 : t == DeviceType.LARGE_TANK ? 4 : 5;
        for (int i = 0; i < bands; i++) {
            float y = base + 1 + (top - base - 2) * i / (bands - 1);
            TexRender.prism(ps, vc, frame, cx * p, cz * p, (r + 0.35f) * p, y * p, (y + (small ? 0.6f : 1f)) * p,
                    sides, light, 0.9f, 0.9f, 0.9f, true, true);
        }
        // Roof hatch + vent pipe
        float roof = top + (small ? 2f : 4f);
        // The roof hatch half-size is 20 % of the radius, capped at 5 px.
        float hs = small ? 1.5f : Math.min(5f, r * 0.2f);
        px(ps, vc, dark, cx - hs, roof, cz - hs, cx + hs, roof + (small ? 0.6f : 1.2f), cz + hs, light, 1);
        px(ps, vc, pipe, cx + r * 0.3f, roof - 1, cz + r * 0.2f, cx + r * 0.3f + (small ? 1f : 2f),
                roof + (small ? 1.5f : 3f), cz + r * 0.2f + (small ? 1f : 2f), light, 1);
        if (!small) {
            // Ladder, and a railing with posts on the large tanks
            float lx = cx - r * 0.62f;
            float lz = cz - r * 0.78f - 0.6f;
            ladder(ps, vc, frame, lx, lz, base, roof, light);
            // Only large and massive tanks get the railing, at 80 % of the radius, with a post at
            // every other prism corner.
            if (t != DeviceType.MEDIUM_TANK) {
                float rr = r * 0.8f;
                TexRender.prism(ps, vc, frame, cx * p, cz * p, rr * p, (roof + 3.5f) * p, (roof + 4f) * p, sides,
                        light, 0.85f, 0.85f, 0.85f, true, false);
                for (int i = 0; i < sides; i += 2) {
                    double a = 2 * Math.PI * i / sides;
                    float x = cx + (float) (rr * Math.cos(a));
                    float z = cz + (float) (rr * Math.sin(a));
                    px(ps, vc, frame, x - 0.3f, roof - 2, z - 0.3f, x + 0.3f, roof + 3.5f, z + 0.3f, light, 0.85f);
                }
            }
        }
        // Two inlet pipes from the front edge to the shell, with valves
        double[] sp = DeviceType.spread(2);
        for (int i = 0; i < 2; i++) {
            float x = (float) sp[i];
            // z where the pipe meets the shell front: cz - sqrt(r² - dx²). The max(0) keeps the
            // root real when the pipe lies outside the circle. Example: small tank, pipe 3 px off
            // centre, wall = 8 - 5.43 = 2.57, so the pipe ends at 3.07.
            float wall = cz - (float) Math.sqrt(Math.max(0f, r * r - (x - cx) * (x - cx)));
            float zEnd = Math.max(1.2f, wall + 0.5f);
            px(ps, vc, pipe, x - 0.9f, 2.1f, 0.6f, x + 0.9f, 3.9f, zEnd, light, 1);
            px(ps, vc, dark, x - 1.6f, 2.3f, 0.9f, x + 1.6f, 3.7f, 1.5f, light, 1);
            px(ps, vc, tex("red_button"), x - 0.5f, 3.9f, 1.4f, x + 0.5f, 4.9f, 1.8f, light, 1);
        }
        // Level gauge on the shell, filled with the stored fluid
        float gx = small ? cx : cx + r * 0.32f;
        float gz = cz - (float) Math.sqrt(Math.max(0f, r * r - (gx - cx) * (gx - cx))) - 0.5f;
        float gw = small ? 0.9f : Math.min(2.5f, 0.8f + r * 0.06f);
        float g1 = base + (small ? 1.5f : 3f);
        float g2 = top - (small ? 1f : 2f);
        px(ps, vc, dark, gx - gw - 0.5f, g1 - 0.5f, gz - 0.4f, gx + gw + 0.5f, g2 + 0.5f, gz + 0.8f, light, 1);
        FluidStack fs = be.stored();
        if (!fs.isEmpty()) {
            // The divisor is at least 1, so a zero capacity cannot divide by zero, and the
            // fraction is capped at 1. Example: 4000 of 16000 fills a quarter of g1..g2.
            float frac = Math.min(1f, (float) fs.getAmount() / Math.max(1, be.tankCapacity()));
            float lvl = g1 + (g2 - g1) * frac;
            // Levels within 0.05 px of empty are not drawn.
            if (lvl > g1 + 0.05f) {
                // The Forge client fluid extension supplies the fluid's still texture and tint;
                // only the RGB bytes of the tint are used.
                IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fs.getFluid());
                TextureAtlasSprite fsp = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_)
                        .apply(ext.getStillTexture(fs));
                int tint = ext.getTintColor(fs);
                float tr = ((tint >> 16) & 0xFF) / 255f;
                float tg = ((tint >> 8) & 0xFF) / 255f;
                float tb = (tint & 0xFF) / 255f;
                // Fluids with a light level above zero are drawn full-bright, so a glowing fluid
                // lights its own gauge.
                int fl = fs.getFluid().getFluidType().getLightLevel(fs) > 0 ? 15728880 : light;
                // A 0.1 px thin column just in front of the gauge backing, filled from g1 up to
                // the level.
                TexRender.column(ps, vc, fsp, (gx - gw) * p, g1 * p, (gz - 0.5f) * p, (gx + gw) * p, lvl * p,
                        (gz - 0.4f) * p, fl, tr, tg, tb, false, true);
            }
        }
        ps.m_85849_();
    }

    // Textured box in px units with a uniform shade
    private static void px(PoseStack ps, VertexConsumer vc, TextureAtlasSprite sp, float x1, float y1, float z1,
                           float x2, float y2, float z2, int light, float c) {
        // Takes px coordinates and passes block units to TexRender.box, with the same shade on all
        // three channels.
        float p = 0.0625f;
        TexRender.box(ps, vc, sp, x1 * p, y1 * p, z1 * p, x2 * p, y2 * p, z2 * p, light, c, c, c);
    }

    // Pump jack: optional static frame model + animated walking beam,
    // horsehead carrier, crank counterweights and pitman arms
    private void renderPumpJack(DeviceBlockEntity be, BlockState s, PoseStack ps, MultiBufferSource buffers, int light) {
        int tier = be.type().pumpTier();
        double sc = be.type().modelScale();
        // Some tiers draw a baked frame model, always its _off variant, in its own push and pop;
        // the moving parts below are drawn in code either way.
        if (be.type().rendererModel()) {
            ps.m_85836_();
            orient(ps, s);
            scaleFromBase(ps, sc);
            renderStaticModel("block/" + be.type().id() + "_off", s, ps, buffers, light);
            ps.m_85849_();
        }
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        boolean on = s.m_61143_(DeviceBlock.ACTIVE);
        float dt = dt(be);
        // Target crank speed is 95 deg/s times the tier's stroke speed. The speed eases at rate
        // 1.5 per second and snaps to 0 under 0.5 when off.
        float want = on ? 95f * DeviceBlockEntity.strokeSpeed(be.type().pumpTier()) : 0f;
        be.cSpinSpeed += (want - be.cSpinSpeed) * Math.min(1f, dt * 1.5f);
        if (be.cSpinSpeed < 0.5f && !on) be.cSpinSpeed = 0;
        be.cSpin = (be.cSpin + dt * be.cSpinSpeed) % 360f;
        // Crank pin position, beam angle and the beam's rear pitman point
        double th = Math.toRadians(be.cSpin);
        float pinX = 20f + 4f * (float) Math.cos(th);
        float pinY = 10f + 4f * (float) Math.sin(th);
        float phi = (float) Math.asin(4.0 * Math.sin(th) / 14.0);
        float cphi = (float) Math.cos(phi);
        float sphi = (float) Math.sin(phi);
        // The equalizer point is 14 px along the tilted beam and 1.25 px off it along its normal;
        // the pitman arms end here.
        float eqX = 8f + 14f * cphi + 1.25f * sphi;
        float eqY = 25.5f + 14f * sphi - 1.25f * cphi;
        var paint = TexRender.sprite(pumpPaint(tier));
        var dark = TexRender.sprite("case_dark");
        var weight = TexRender.sprite("pj_weight");
        var steel = TexRender.sprite("polished");
        ps.m_85836_();
        orient(ps, s);
        scaleFromBase(ps, sc);
        // Walking beam + horsehead, tilted around the pivot
        ps.m_85836_();
        // In block units the pivot is px (8, 25.5, 8). After the phi tilt (in radians), the -0.5 z
        // shift lets the beam boxes below use absolute z px, with x measured from the pivot.
        ps.m_252880_(0.5f, 1.59375f, 0.5f);
        ps.m_252781_(Axis.f_252403_.m_252961_(phi));
        ps.m_252880_(0, 0, -0.5f);
        px(ps, vc, paint, -12, -1.25f, 6.5f, 15.5f, 1.25f, 9.5f, light, 1);   // beam
        px(ps, vc, dark, -2, -1.6f, 6, 2, 1.6f, 10, light, 1);                // pivot bearing
        px(ps, vc, dark, -15, -6.5f, 6, -10.5f, 3, 10, light, 1);             // horsehead
        px(ps, vc, steel, -15.5f, -6, 6.5f, -15, 2.5f, 9.5f, light, 0.9f);    // horsehead face
        px(ps, vc, paint, 13, -2, 1.5f, 15, -0.5f, 14.5f, light, 0.95f);      // equalizer bar
        ps.m_85849_();
        // Bridle, carrier bar and polished rod following the horsehead
        float headY = 25.5f - 15.5f * sphi + 2f * cphi;
        float carrier = headY - 7.5f;
        px(ps, vc, dark, -8.6f, carrier, 7.6f, -8.3f, headY, 7.9f, light, 1);
        px(ps, vc, dark, -7.7f, carrier, 8.1f, -7.4f, headY, 8.4f, light, 1);
        px(ps, vc, dark, -9.5f, carrier - 0.6f, 7, -6.5f, carrier, 9, light, 1);
        // The polished rod runs from 8 px up to just under the carrier bar, so it stretches and
        // shrinks with the stroke.
        px(ps, vc, steel, -8.4f, 8, 7.6f, -7.6f, carrier - 0.6f, 8.4f, light, 1);
        px(ps, vc, steel, 19.3f, 9.3f, 2.4f, 20.7f, 10.7f, 13.6f, light, 0.85f); // crank shaft
        // The two sides are the z 3 and z 11.5 crank arms with their counterweights and pitman
        // arms.
        for (int side = 0; side < 2; side++) {
            float z1 = side == 0 ? 3f : 11.5f;
            float z2 = z1 + 1.5f;
            float wz1 = side == 0 ? 3f : 10.5f;
            float wz2 = wz1 + 2.5f;
            // Crank arm + counterweight, rotating around the crank shaft
            ps.m_85836_();
            // In block units the pivot is the crank centre (20, 10) px. The arm reaches past the
            // pin side while the weight sits opposite, turning by θ radians.
            ps.m_252880_(1.25f, 0.625f, 0);
            ps.m_252781_(Axis.f_252403_.m_252961_((float) th));
            ps.m_252880_(-1.25f, -0.625f, 0);
            px(ps, vc, paint, 16.5f, 8.8f, z1, 25, 11.2f, z2, light, 1);
            px(ps, vc, weight, 12.8f, 6.4f, wz1, 17.2f, 13.6f, wz2, light, 1);
            ps.m_85849_();
            // Pitman arm from the crank pin to the beam
            float pz1 = side == 0 ? 1.8f : 13.2f;
            float pz2 = pz1 + 1f;
            // Each pitman arm is one box from the crank pin to the equalizer point, turned by
            // atan2 to face it and stretched to that distance plus 0.4 px.
            float dx = eqX - pinX;
            float dy = eqY - pinY;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            ps.m_85836_();
            ps.m_252880_(pinX / 16f, pinY / 16f, 0);
            ps.m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
            px(ps, vc, paint, -0.8f, -0.6f, pz1, len + 0.4f, 0.6f, pz2, light, 0.9f);
            px(ps, vc, dark, -0.9f, -0.9f, pz1 - 0.3f, 0.9f, 0.9f, pz2 + 0.3f, light, 1);
            ps.m_85849_();
        }
        ps.m_85849_();
    }

    // Bicycle generator: spinning wheel and pedal crank
    private void renderBike(DeviceBlockEntity be, BlockState s, PoseStack ps, MultiBufferSource buffers, int light) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        boolean on = s.m_61143_(DeviceBlock.ACTIVE);
        float dt = dt(be);
        // The wheel spins up faster (rate 2 per second) than it coasts down (0.7), and snaps to 0
        // under 1 deg/s when off.
        be.cSpinSpeed += ((on ? 300f : 0f) - be.cSpinSpeed) * Math.min(1f, dt * (on ? 2f : 0.7f));
        if (!on && be.cSpinSpeed < 1f) be.cSpinSpeed = 0;
        be.cSpin = (be.cSpin + dt * be.cSpinSpeed) % 360f;
        var steel = TexRender.sprite("polished");
        var dark = TexRender.sprite("case_dark");
        ps.m_85836_();
        orient(ps, s);
        // Wheel spokes (faster than the pedals)
        ps.m_85836_();
        // In block units the wheel hub is px (8, 5, 6.5); the wheel turns 2.5 times faster than
        // the pedals.
        ps.m_252880_(0.5f, 0.3125f, 0.40625f);
        ps.m_252781_(Axis.f_252529_.m_252977_(be.cSpin * 2.5f));
        // Four bars at 45-degree steps give eight spokes, alternating polished and dark sprites.
        for (int i = 0; i < 4; i++) {
            ps.m_85836_();
            ps.m_252781_(Axis.f_252529_.m_252977_(i * 45f));
            px(ps, vc, i % 2 == 0 ? steel : dark, -0.7f, -3.2f, -0.8f, 0.7f, 3.2f, 0.8f, light, 1);
            ps.m_85849_();
        }
        ps.m_85849_();
        // Pedal crank: axle, two arms and pedals
        ps.m_85836_();
        // In block units the pedal axle is px (8, 4, 9.5). The two arms point opposite ways, one
        // up and one down, with a pedal at each end.
        ps.m_252880_(0.5f, 0.25f, 0.59375f);
        ps.m_252781_(Axis.f_252529_.m_252977_(be.cSpin));
        px(ps, vc, dark, -3.2f, -0.5f, -0.5f, 3.2f, 0.5f, 0.5f, light, 1);
        px(ps, vc, steel, -3.2f, -0.4f, -0.4f, -2.4f, 2.6f, 0.4f, light, 0.9f);
        px(ps, vc, steel, 2.4f, -2.6f, -0.4f, 3.2f, 0.4f, 0.4f, light, 0.9f);
        px(ps, vc, dark, -5, 2, -0.9f, -3.2f, 2.8f, 0.9f, light, 1);
        px(ps, vc, dark, 3.2f, -2.8f, -0.9f, 5, -2, 0.9f, light, 1);
        ps.m_85849_();
        ps.m_85849_();
    }

    // Floodlight: head tilting smoothly to the set tilt step
    private void renderFloodHead(DeviceBlockEntity be, BlockState s, float pt, PoseStack ps,
                                 MultiBufferSource buffers, int light) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        boolean on = s.m_61143_(DeviceBlock.ACTIVE);
        // The target is the tilt step times 22.5 degrees. The eased angle is kept in cYaw, eased
        // at rate 8 per second, and snaps on the first frame while cYaw is NaN.
        float target = be.floodTilt() * 22.5f;
        float dt = dt(be);
        if (Float.isNaN(be.cYaw)) be.cYaw = target;
        be.cYaw += (target - be.cYaw) * Math.min(1f, dt * 8f);
        var fin = TexRender.sprite("heatsink");
        var dark = TexRender.sprite("case_dark");
        var lens = TexRender.sprite(on ? "lens_white_on" : "lens_white_off");
        float p = 0.0625f;
        ps.m_85836_();
        orient(ps, s);
        // The head pivots at model px (8, 6, 8), the same pivot glowPoint uses for the floodlight
        // bulb.
        ps.m_252880_(8 * p, 6 * p, 8 * p);
        ps.m_252781_(Axis.f_252529_.m_252977_(-be.cYaw));
        TexRender.box(ps, vc, dark, -4.6f * p, -0.6f * p, -0.6f * p, 4.6f * p, 0.6f * p, 0.6f * p, light, 1, 1, 1); // pivot axle
        TexRender.box(ps, vc, fin, -4 * p, -2 * p, -4.5f * p, 4 * p, 3 * p, 4.5f * p, light, 1, 1, 1);            // finned housing
        // Bezel around the lens
        TexRender.box(ps, vc, dark, -4.4f * p, 3 * p, -4.9f * p, 4.4f * p, 3.9f * p, -4 * p, light, 1, 1, 1);
        TexRender.box(ps, vc, dark, -4.4f * p, 3 * p, 4 * p, 4.4f * p, 3.9f * p, 4.9f * p, light, 1, 1, 1);
        TexRender.box(ps, vc, dark, -4.4f * p, 3 * p, -4 * p, -3.6f * p, 3.9f * p, 4 * p, light, 1, 1, 1);
        TexRender.box(ps, vc, dark, 3.6f * p, 3 * p, -4 * p, 4.4f * p, 3.9f * p, 4 * p, light, 1, 1, 1);
        // A negative light colour gives a white lens; otherwise the lens is tinted to the light's
        // colour, and it is full-bright while on.
        int rgb = be.getLightRgb();
        float lr = rgb < 0 ? 1 : ((rgb >> 16) & 0xFF) / 255f;
        float lg = rgb < 0 ? 1 : ((rgb >> 8) & 0xFF) / 255f;
        float lb = rgb < 0 ? 1 : (rgb & 0xFF) / 255f;
        TexRender.box(ps, vc, lens, -3.6f * p, 3 * p, -4 * p, 3.6f * p, 3.5f * p, 4 * p, on ? 15728880 : light,
                lr, lg, lb, 2);
        ps.m_85849_();
    }

    // Rotates (x, z) around the Y axis by ang radians
    private static Vec3 rotY(double x, double z, double ang) {
        // Rotates the point about the origin by ang radians and drops y to 0. Example: ang = π/2
        // turns (1, 0) into (0, 1).
        double c = Math.cos(ang);
        double sn = Math.sin(ang);
        return new Vec3(x * c - z * sn, 0, x * sn + z * c);
    }

    // Tapered blade quad-prism around (8, 13) px, rotated by ang in the XY plane
    private static void blade(PoseStack ps, VertexConsumer vc, BlockState s, double ang, int light) {
        // The outline runs from 1.5 to 24 px out from (8, 13) along ang, narrowing from half-width
        // 1.4 to 0.7. It is extruded from z -0.2 to 0.6 and every corner goes through
        // Orient.local, so the current pose must not be oriented.
        double cx = 8, cy = 13, z1 = -0.2, z2 = 0.6;
        double c = Math.cos(ang), sn = Math.sin(ang);
        double r1 = 1.5, r2 = 24, w1 = 1.4, w2 = 0.7;
        Vec3[] q = {new Vec3(cx + c * r1 - sn * w1, cy + sn * r1 + c * w1, 0),
                new Vec3(cx + c * r2 - sn * w2, cy + sn * r2 + c * w2, 0),
                new Vec3(cx + c * r2 + sn * w2, cy + sn * r2 - c * w2, 0),
                new Vec3(cx + c * r1 + sn * w1, cy + sn * r1 - c * w1, 0)};
        Vec3[] front = new Vec3[4];
        Vec3[] back = new Vec3[4];
        for (int i = 0; i < 4; i++) {
            front[i] = Orient.local(s, q[i].f_82479_, q[i].f_82480_, z1);
            back[i] = Orient.local(s, q[i].f_82479_, q[i].f_82480_, z2);
        }
        // Shades: front 1.0, back 0.8, edges 0.7 of a pale grey. The back corners are passed in
        // reverse order so its face turns the other way from the front.
        float r = 0.86f, g = 0.86f, b = 0.88f;
        quad(ps, vc, front[0], front[1], front[2], front[3], r, g, b, light);
        quad(ps, vc, back[3], back[2], back[1], back[0], r * 0.8f, g * 0.8f, b * 0.8f, light);
        for (int i = 0; i < 4; i++) {
            // j wraps from 3 back to 0, so the last edge quad closes the loop.
            int j = (i + 1) % 4;
            quad(ps, vc, front[i], back[i], back[j], front[j], r * 0.7f, g * 0.7f, b * 0.7f, light);
        }
    }

    // One full-bright reflector of the alarm light, rotated around the block center
    private static void reflector(PoseStack ps, VertexConsumer vc, BlockState s, double ang) {
        // The corners are a 2.8 by 2.8 px rectangle spanning x 0.6..3.4 and z -1.4..1.4 from the
        // block centre, turned by ang. Walls rise from y 3.2 to 7.6 px.
        Vec3 a = rotY(0.6, -1.4, ang);
        Vec3 b = rotY(3.4, -1.4, ang);
        Vec3 c = rotY(3.4, 1.4, ang);
        Vec3 d = rotY(0.6, 1.4, ang);
        double y1 = 3.2, y2 = 7.6;
        Vec3 a1 = Orient.local(s, 8 + a.f_82479_, y1, 8 + a.f_82481_);
        Vec3 b1 = Orient.local(s, 8 + b.f_82479_, y1, 8 + b.f_82481_);
        Vec3 a2 = Orient.local(s, 8 + a.f_82479_, y2, 8 + a.f_82481_);
        Vec3 b2 = Orient.local(s, 8 + b.f_82479_, y2, 8 + b.f_82481_);
        Vec3 c1 = Orient.local(s, 8 + c.f_82479_, y1, 8 + c.f_82481_);
        Vec3 c2 = Orient.local(s, 8 + c.f_82479_, y2, 8 + c.f_82481_);
        Vec3 d1 = Orient.local(s, 8 + d.f_82479_, y1, 8 + d.f_82481_);
        Vec3 d2 = Orient.local(s, 8 + d.f_82479_, y2, 8 + d.f_82481_);
        int full = 15728880;
        // Three full-bright faces are drawn: the two side walls and the outer wall from b to c;
        // the side toward the centre is left open.
        quad(ps, vc, a1, b1, b2, a2, 1f, 0.75f, 0.1f, full);
        quad(ps, vc, d1, c1, c2, d2, 1f, 0.85f, 0.3f, full);
        quad(ps, vc, b1, c1, c2, b2, 1f, 0.95f, 0.6f, full);
    }

    // Untextured shaded box in model px, oriented with the block
    private static void modelBox(PoseStack ps, VertexConsumer vc, BlockState s, double x1, double y1, double z1,
                                 double x2, double y2, double z2, float r, float g, float b, int light) {
        // All eight corners go through Orient.local, so this box follows the block's facing
        // without orient on the pose.
        Vec3 p000 = Orient.local(s, x1, y1, z1);
        Vec3 p100 = Orient.local(s, x2, y1, z1);
        Vec3 p110 = Orient.local(s, x2, y2, z1);
        Vec3 p010 = Orient.local(s, x1, y2, z1);
        Vec3 p001 = Orient.local(s, x1, y1, z2);
        Vec3 p101 = Orient.local(s, x2, y1, z2);
        Vec3 p111 = Orient.local(s, x2, y2, z2);
        Vec3 p011 = Orient.local(s, x1, y2, z2);
        // Shading: the top face is full colour, the z faces 0.8, the x faces 0.7 and the bottom
        // 0.6.
        quad(ps, vc, p000, p100, p110, p010, r * 0.8f, g * 0.8f, b * 0.8f, light);
        quad(ps, vc, p101, p001, p011, p111, r * 0.8f, g * 0.8f, b * 0.8f, light);
        quad(ps, vc, p010, p110, p111, p011, r, g, b, light);
        quad(ps, vc, p001, p101, p100, p000, r * 0.6f, g * 0.6f, b * 0.6f, light);
        quad(ps, vc, p001, p000, p010, p011, r * 0.7f, g * 0.7f, b * 0.7f, light);
        quad(ps, vc, p100, p101, p111, p110, r * 0.7f, g * 0.7f, b * 0.7f, light);
    }

    // Flat-colored quad with a normal from its first edges
    private static void quad(PoseStack ps, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float r, float g,
                             float bl, int light) {
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        // The normal is the cross product of the first two edges from a. It is normalised unless
        // its squared length is at most 1e-9, in which case the near-zero vector is used as is.
        Vec3 nn = b.m_82546_(a).m_82537_(d.m_82546_(a));
        if (nn.m_82556_() > 1e-9) nn = nn.m_82541_();
        float nx = (float) nn.f_82479_, ny = (float) nn.f_82480_, nz = (float) nn.f_82481_;
        // The corners are already in block space; the pose matrix only adds the renderer's
        // placement. All four vertices share the colour, light and normal.
        RenderUtil.vertex(vc, m, n, a.f_82479_, a.f_82480_, a.f_82481_, r, g, bl, 1f, light, nx, ny, nz);
        RenderUtil.vertex(vc, m, n, b.f_82479_, b.f_82480_, b.f_82481_, r, g, bl, 1f, light, nx, ny, nz);
        RenderUtil.vertex(vc, m, n, c.f_82479_, c.f_82480_, c.f_82481_, r, g, bl, 1f, light, nx, ny, nz);
        RenderUtil.vertex(vc, m, n, d.f_82479_, d.f_82480_, d.f_82481_, r, g, bl, 1f, light, nx, ny, nz);
    }
}
