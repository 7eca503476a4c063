/*
 * Draws the client-side view of the electrical grid once per frame, after entities render. It
 * draws every known wire and hose as sagging tube chains and, while a wire is being placed, a
 * preview of it plus a green or red guide for the next segment. It also draws coloured port
 * markers on the targeted block when the player holds one of the tools or wears goggles.
 * Per-segment sag depths come from sagsFor, which lowers the arc until it clears blocks. The
 * results are cached by wire id in SAG_CACHE; onRender clears the cache on a timer and
 * invalidateSag clears it on demand.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.device.LifeSupport;
import com.lk.electrical68.grid.GridPorts;
import com.lk.electrical68.grid.Wire;
import com.lk.electrical68.item.GogglesItem;
import com.lk.electrical68.item.MultimeterItem;
import com.lk.electrical68.item.NetworkLinkerItem;
import com.lk.electrical68.item.OverrideToolItem;
import com.lk.electrical68.item.WireItem;
import com.lk.electrical68.item.WireStripperItem;
import com.lk.lite68.Lite;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jetbrains.annotations.Nullable;

public final class WireRenderer {
    private WireRenderer() {}

    /**
     * Base tube thickness for normal wires and the pending preview; a highlighted wire uses 1.6
     * times this and the next-segment guide uses 0.6 times it.
     */
    private static final double THICK = 0.022;

    /**
     * True if the stack's item is any one of the five wire tools.
     */
    public static boolean holdingTool(ItemStack s) {
        return s.m_41720_() instanceof WireItem || s.m_41720_() instanceof MultimeterItem
                || s.m_41720_() instanceof NetworkLinkerItem
                || s.m_41720_() instanceof OverrideToolItem
                || s.m_41720_() instanceof WireStripperItem;
    }

    /**
     * A null player shows no ports; otherwise either hand holding a tool, or goggles, is enough.
     */
    public static boolean showPorts(Player p) {
        return p != null && (holdingTool(p.m_21205_())
                || holdingTool(p.m_21206_())
                || GogglesItem.wearing(p));
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // The event fires for several stages, so everything else is skipped unless it is the
        // after-entities stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) return;

        PoseStack ps = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        // All geometry, wires and markers alike, goes into one buffer of the solid type, which is
        // flushed once at the end.
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        RenderType type = RenderUtil.solid();
        VertexConsumer vc = buffers.m_6299_(type);

        // The pose is translated by minus the camera position so world coordinates can be passed
        // straight to the tube and cube helpers; the matching pop at the end must stay balanced
        // with this push.
        ps.m_85836_();
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        ItemStack held = mc.f_91074_.m_21205_();
        Wire highlight = null;
        // Only a wire stripper in the main hand picks a wire to highlight; the pick gets the
        // goggles flag as well.
        if (held.m_41720_() instanceof WireStripperItem) {
            Vec3[] r = WireStripperItem.ray(mc.f_91074_);
            highlight = com.lk.electrical68.client.ClientAccess.pickWire(r[0], r[1],
                    GogglesItem.wearing(mc.f_91074_));
        }
        boolean goggles = GogglesItem.wearing(mc.f_91074_);
        // A negative result disables the distance cull below.
        double maxSq = Lite.wireDistanceSq(E68ClientConfig.wireDistanceSq());
        // drop the sag cache every 100 ticks and whenever the world time goes backwards
        if (level.m_46467_() - sagTick > 100L || level.m_46467_() < sagTick) {
            SAG_CACHE.clear();
            sagTick = level.m_46467_();
        }
        for (Wire w : com.lk.electrical68.client.ClientAccess.wires()) {
            if (w.points.isEmpty()) continue;
            // A wire is culled only when both its first and last points lie beyond the range, so a
            // long wire with one end nearby is still drawn.
            if (maxSq >= 0 && w.points.get(0).m_82557_(cam) > maxSq
                    && w.points.get(w.points.size() - 1).m_82557_(cam) > maxSq) continue;
            if (w.invis && !goggles) continue; // invisible wires only show with goggles
            float[] c = RenderUtil.rgb(w.color);
            boolean hl = (w == highlight);
            // Sags are computed once per wire id and reused until the cache is cleared, so edited
            // points keep their old sags until then.
            double[] sags = SAG_CACHE.computeIfAbsent(w.id, k -> sagsFor(level, w.points));
            float r = hl ? 1f : c[0];
            float g = hl ? 1f : c[1];
            // The highlight overrides the wire colour with a pale yellow.
            float b = hl ? 0.6f : c[2];
            if (w.hose) {
                // hose: thicker dark tube
                drawPath(ps, vc, level, w.points,
                        hl ? 1 : 0.11f, hl ? 1 : 0.10f, hl ? 0.6f : 0.09f, 0.0418, sags, -1);
            } else if (w.invis) {
                // invisible wires: thinner, paler and fully lit
                drawPath(ps, vc, level, w.points,
                        Math.min(1f, r * 0.6f + 0.4f),
                        Math.min(1f, g * 0.6f + 0.25f),
                        Math.min(1f, b * 0.6f + 0.5f), 0.0176, sags, 0xF000F0);
            } else {
                drawPath(ps, vc, level, w.points, r, g, b,
                        hl ? THICK * 1.6 : THICK, sags, -1);
            }
        }

        // preview of the wire currently being placed
        if (held.m_41720_() instanceof WireItem && com.lk.electrical68.client.ClientAccess.hasPending()) {
            drawPending(mc, level, ps, vc);
        }

        // port markers on the targeted block while holding a tool or wearing goggles
        if (showPorts(mc.f_91074_) && mc.f_91077_ instanceof BlockHitResult bhr
                && bhr.m_6662_() == HitResult.Type.BLOCK) {
            GridPorts.Info info = GridPorts.describe(level, bhr.m_82425_());
            // Markers are drawn only when the block has a port description whose foreign part is
            // set.
            if (info != null && info.foreign() != null) {
                for (GridPorts.Port p : info.ports()) {
                    boolean used = com.lk.electrical68.client.ClientAccess.isPortUsed(info.pos(), p.index());
                    // Ports already in use are dimmed by scaling the colour to 45%; alpha stays at
                    // 1.
                    float a = used ? 0.45f : 1f;
                    if (p.input()) // input: green
                        RenderUtil.cube(ps, vc, p.world(), 0.06, 0.2f * a, 0.95f * a, 0.3f * a, 1f, 0xF000F0);
                    else // output: orange
                        RenderUtil.cube(ps, vc, p.world(), 0.06, 1f * a, 0.6f * a, 0.1f * a, 1f, 0xF000F0);
                }
            }
            // bed life-support port at the bed head, purple
            BlockState bs = level.m_8055_(bhr.m_82425_());
            // The bed port is offered only for a non-hose wire item; it is port index 0 of the
            // bed's head block.
            if (held.m_41720_() instanceof WireItem && !WireItem.isHose(held) && LifeSupport.isBed(bs)) {
                BlockPos head = LifeSupport.bedHead(level, bhr.m_82425_(), bs);
                float a = com.lk.electrical68.client.ClientAccess.isPortUsed(head, 0) ? 0.45f : 1f;
                RenderUtil.cube(ps, vc, LifeSupport.bedPortPos(head), 0.07,
                        0.85f * a, 0.3f * a, 1f * a, 1f, 0xF000F0);
            }
            // fluid ports for the hose tool, or mid-drag for a hose in hand
            if (WireItem.isHose(held)
                    || (com.lk.electrical68.client.ClientAccess.hasPending()
                    && com.lk.electrical68.client.ClientAccess.pending.m_128471_("Hose"))) {
                GridPorts.Info fl = GridPorts.describeFluid(level, bhr.m_82425_());
                // Fluid ports are drawn only when the described fluid info has no type.
                if (fl != null && fl.type() == null) {
                    for (GridPorts.Port p : fl.ports()) {
                        float a = com.lk.electrical68.client.ClientAccess.isPortUsed(fl.pos(), p.index()) ? 0.45f : 1f;
                        RenderUtil.cube(ps, vc, p.world(), 0.09, 0.15f * a, 0.45f * a, 1f * a, 1f, 0xF000F0);
                    }
                }
            }
        }

        // The pose push and the buffer flush end the frame; the flush sends the solid batch
        // gathered above.
        ps.m_85849_();
        buffers.m_109912_(type);
    }

    /** Where a pending wire's next segment would end for the given block hit. */
    @Nullable
    public static Vec3 segmentTarget(ClientLevel level, CompoundTag t, BlockHitResult bhr) {
        // Mirrors the target choice in drawPending. With a port device, it takes the nearest
        // unused port matching the start direction and gives null if none is free; otherwise it
        // gives the hit point pushed 0.05 off the face.
        GridPorts.Info info = WireItem.portsFor(level, bhr.m_82425_(), t.m_128471_("Hose"));
        if (info != null) {
            GridPorts.Port p = GridPorts.nearest(info, bhr.m_82450_(), t.m_128471_("StartOut"),
                    port -> !com.lk.electrical68.client.ClientAccess.isPortUsed(info.pos(), port.index()));
            return p == null ? null : p.world();
        }
        return bhr.m_82450_().m_82549_(Vec3.m_82528_(bhr.m_82434_().m_122436_()).m_82490_(0.05));
    }

    private static void drawPending(Minecraft mc, ClientLevel level, PoseStack ps, VertexConsumer vc) {
        // Draws the wire being placed from the pending tag. Then it draws a guide from its last
        // point to where the next segment would end, coloured by whether that segment is allowed.
        CompoundTag t = com.lk.electrical68.client.ClientAccess.pending;
        java.util.List<Vec3> pts = com.lk.electrical68.item.WireItem.points(t);
        if (pts.isEmpty()) return;
        float[] c = RenderUtil.rgb(t.m_128451_("Color"));
        if (t.m_128471_("Hose")) {
            // hose preview
            drawPath(ps, vc, level, pts, 0.11f, 0.10f, 0.09f, 0.0418, sagsFor(level, pts), -1);
        } else {
            drawPath(ps, vc, level, pts, c[0], c[1], c[2], THICK, sagsFor(level, pts),
                    t.m_128471_("Invis") ? 0xF000F0 : -1);
        }
        Vec3 last = pts.get(pts.size() - 1);

        if (mc.f_91077_ instanceof BlockHitResult bhr
                && bhr.m_6662_() == HitResult.Type.BLOCK) {
            // blocks of the start and target devices don't count as obstacles
            Set<net.minecraft.core.BlockPos> ignore = new HashSet<>();
            // Only the first segment leaves the start device, so only then are that device's
            // blocks ignored for collision.
            if (pts.size() == 1)
                ignore.addAll(WireItem.deviceBlocks(level,
                        net.minecraft.core.BlockPos.m_122022_(t.m_128454_("StartPos"))));
            GridPorts.Info info = WireItem.portsFor(level, bhr.m_82425_(), t.m_128471_("Hose"));
            boolean startOut = t.m_128471_("StartOut");
            Vec3 target;
            if (info != null) {
                GridPorts.Port p = GridPorts.nearest(info, bhr.m_82450_(), startOut,
                        port -> !com.lk.electrical68.client.ClientAccess.isPortUsed(info.pos(), port.index()));
                // With every port of the targeted device in use there is nowhere to connect, so no
                // guide is drawn.
                if (p == null) return;
                target = p.world();
                ignore.addAll(WireItem.deviceBlocks(level, info.pos()));
            } else {
                target = bhr.m_82450_().m_82549_(Vec3.m_82528_(bhr.m_82434_().m_122436_()).m_82490_(0.05));
            }
            double max = WireItem.segmentMax(level,
                    net.minecraft.core.BlockPos.m_122022_(t.m_128454_("StartPos")), pts.size(),
                    info != null ? info.pos() : null);
            int maxSegs = E68Config.safe(E68Config.MAX_SEGMENTS, 25);
            // Ending on a port is always allowed; a free anchor is allowed only while the point
            // count is below the limit, e.g. 24 points pass with the default 25 but 25 do not.
            boolean roomForAnchor = info != null || pts.size() < maxSegs;
            // green when the next segment can be placed, red otherwise
            boolean ok = roomForAnchor && last.m_82554_(target) <= max + 1e-6
                    && com.lk.electrical68.grid.WireCollision.firstBlocking(
                            level, last, target, ignore) == null;
            RenderUtil.tube(ps, vc, last, target, THICK * 0.6,
                    ok ? 0.3f : 1f, ok ? 1f : 0.2f, 0.25f, 1f, 0xF000F0);
            RenderUtil.cube(ps, vc, target, 0.04,
                    ok ? 0.3f : 1f, ok ? 1f : 0.2f, 0.25f, 1f, 0xF000F0);
        }
    }

    /** Client-side sag cache keyed by wire id. */
    private static final Map<Long, double[]> SAG_CACHE = new HashMap<>();
    /**
     * Game time of the last cache clear, compared in onRender.
     */
    private static long sagTick;
    /** Clears all cached sags. */
    public static void invalidateSag() { SAG_CACHE.clear(); }

    /** Picks the sag per segment: starts from the rope model and halves it while the
     *  curve would cut through blocks, falling back to flat. */
    public static double[] sagsFor(ClientLevel level, List<Vec3> pts) {
        // One sag per segment, so a list of zero or one point gives an empty array.
        double[] out = new double[Math.max(0, pts.size() - 1)];
        for (int i = 0; i + 1 < pts.size(); i++) {
            Vec3 a = pts.get(i), b = pts.get(i + 1);
            double sag = com.lk.electrical68.grid.WireMath.sag(a, b);
            // reduce the arc until it's clear; flat (0) is the final fallback
            for (int tries = 0; tries < 4 && sag > 0.005 && !curveClear(level, a, b, sag); tries++) {
                sag *= 0.5;
                if (tries == 3) sag = 0;
            }
            out[i] = sag;
        }
        return out;
    }

    /** True when no sampled point of the sagged curve is inside a solid collision box. */
    private static boolean curveClear(ClientLevel level, Vec3 a, Vec3 b, double sag) {
        BlockPos pa = BlockPos.m_274446_(a), pb = BlockPos.m_274446_(b);
        // Seven interior samples at eighths of the segment; the endpoints themselves are not
        // tested.
        for (int k = 1; k < 8; k++) {
            Vec3 p = com.lk.electrical68.grid.WireMath.point(a, b, k / 8.0, sag);
            BlockPos bp = BlockPos.m_274446_(p);
            // Samples inside the blocks holding either end are skipped, so the devices a wire
            // attaches to never block it.
            if (bp.equals(pa) || bp.equals(pb)) continue;
            var st = level.m_8055_(bp);
            if (st.m_60795_() || com.lk.electrical68.grid.ForeignDevices.wirePassable(st)) continue;
            // check against the block's actual collision boxes
            for (net.minecraft.world.phys.AABB bb : st.m_60812_(level, bp).m_83299_()) {
                // Boxes are moved to world position and grown by 0.02, so a curve grazing a
                // surface also counts as blocked.
                if (bb.m_82338_(bp).m_82400_(0.02).m_82390_(p)) return false;
            }
        }
        return true;
    }

    /** Draw a multi-point wire as a chain of tubes. */
    public static void drawPath(PoseStack ps, VertexConsumer vc, ClientLevel level,
                                List<Vec3> pts, float r, float g, float b, double thick) {
        // Passing no sags makes each segment use the plain rope-model sag, and -1 selects world
        // lighting.
        drawPath(ps, vc, level, pts, r, g, b, thick, null, -1);
    }

    /** @param fixedLight fixed packed light, or -1 for world lighting */
    public static void drawPath(PoseStack ps, VertexConsumer vc, ClientLevel level,
                                List<Vec3> pts, float r, float g, float b, double thick, double[] sags,
                                int fixedLight) {
        for (int i = 0; i + 1 < pts.size(); i++) {
            Vec3 a = pts.get(i), bb = pts.get(i + 1);
            // Missing or too short sag arrays fall back to the rope-model sag for that segment.
            double sag = sags != null && i < sags.length ? sags[i] : com.lk.electrical68.grid.WireMath.sag(a, bb);
            // subdivide so the rope actually sags
            Vec3 prev = a;
            // Each segment becomes eight straight tubes; with world lighting, each tube is lit
            // from the block at its midpoint.
            for (int k = 1; k <= 8; k++) {
                Vec3 next = com.lk.electrical68.grid.WireMath.point(a, bb, k / 8.0, sag);
                Vec3 mid = prev.m_82549_(next).m_82490_(0.5);
                int light = fixedLight >= 0 ? fixedLight
                        : net.minecraft.client.renderer.LevelRenderer.m_109541_(level,
                        net.minecraft.core.BlockPos.m_274446_(mid));
                RenderUtil.tube(ps, vc, prev, next, thick, r, g, b, 1f, light);
                prev = next;
            }
            // a small junction block where bends happen
            if (i > 0) {
                // Interior points get a grey junction cube sized 1.8 times the thickness, always
                // lit from the world even when a fixed light is given.
                RenderUtil.cube(ps, vc, a, thick * 1.8, 0.25f, 0.25f, 0.27f, 1f,
                        net.minecraft.client.renderer.LevelRenderer.m_109541_(level,
                                net.minecraft.core.BlockPos.m_274446_(a)));
            }
        }
    }

}
