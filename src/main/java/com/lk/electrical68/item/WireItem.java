/*
 * Lays wire and hose lines between device ports, keeping an in-progress draft in the player's
 * persistent data until the line is closed. A right-click on a port block starts a draft that
 * records the start port, line kind, colour and first point. Later clicks on ordinary faces add
 * anchor points, each checked for length and collision before one item is consumed. A click on a
 * matching port hands off to finish, which checks the line again and stores a Wire in GridData,
 * oriented output to input. Right-clicking in air undoes the last anchor, or cancels with a refund
 * when sneaking, and every draft change goes through save, which also syncs it to the client.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.HasDeviceType;
import com.lk.electrical68.device.LifeSupport;
import com.lk.electrical68.device.MachinePartBlock;
import com.lk.electrical68.device.Orient;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.GridPorts;
import com.lk.electrical68.grid.Wire;
import com.lk.electrical68.grid.WireCollision;
import com.lk.electrical68.network.E68Network;
import com.lk.electrical68.network.PendingSyncPacket;
import com.lk.electrical68.registry.ModRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

public class WireItem extends Item {
    /** Persistent-data key for the player's in-progress wire draft. */
    public static final String PENDING = "e68_pending";

    /**
     * Colour value copied into each draft and wire; stacks of other items fall back to grey dye's
     * value in getColor.
     */
    private final int color;
    private final boolean invis;
    /**
     * Hose items mate only fluid ports, and when items are matched they ignore colour and
     * invisibility.
     */
    private final boolean hose;

    /**
     * Line kinds stored under the draft's "Kind" key; hose drafts always store POWER, so kind
     * checks never block them.
     */
    public static final int POWER = 0, SWITCH = 1, BED = 2;

    /**
     * Builds a non-hose wire item.
     */
    public WireItem(Item.Properties props, int color, boolean invis) {
        this(props, color, invis, false);
    }
    public WireItem(Item.Properties props, int color, boolean invis, boolean hose) {
        super(props);
        this.color = color;
        this.invis = invis;
        this.hose = hose;
    }

    // ----- Static wire-type helpers -----

    public static boolean isHose(ItemStack s) { return s.m_41720_() instanceof WireItem w && w.hose; }

    /** The ports a line of the given type can attach to at this block: fluid ports for a hose,
     *  otherwise the non-fluid ports, or a bed's life-support port at its head. Null when none. */
    @Nullable
    public static GridPorts.Info portsFor(Level level, BlockPos pos, boolean hose) {
        // Hoses look only at fluid ports and get no bed fallback.
        if (hose) return GridPorts.describeFluid(level, pos);
        GridPorts.Info info = GridPorts.describe(level, pos);
        // A block without grid ports can still be a target if it is a bed: it becomes a single
        // "Life Support" port at the bed head, with no device type and no foreign block, which
        // kindOf maps to BED.
        if (info == null) {
            BlockState bs = level.m_8055_(pos);
            if (!LifeSupport.isBed(bs)) return null;
            BlockPos head = LifeSupport.bedHead(level, pos, bs).m_7949_();
            return new GridPorts.Info(head,
                    List.of(new GridPorts.Port(0, "Life Support", true,
                            LifeSupport.bedPortPos(head))), null, null);
        }
        // Fluid ports are dropped for wires, and a block left with none yields null, so a
        // fluid-only device is never a wire target.
        List<GridPorts.Port> ports = new ArrayList<>();
        for (var p : info.ports())
            if (!p.fluid()) ports.add(p);
        return ports.isEmpty() ? null : new GridPorts.Info(info.pos(), ports, info.type(), info.foreign());
    }

    /** Which wire line a port implies: POWER, SWITCH, or BED (life support). */
    public static int kindOf(GridPorts.Info info, GridPorts.Port p) {
        DeviceType t = info.type();
        if (t == null) return info.foreign() == null ? BED : POWER; // no device type: a bed, or a foreign power block
        // The type's switch port, or any output of a generator switch, carries a switch line;
        // checking this first means a switch port is never read as a bed or power port.
        if (p.index() == t.switchPort()
                || (t == DeviceType.GENERATOR_SWITCH && t.isOutputPort(p.index()))) return SWITCH;
        if (t == DeviceType.LIFE_SUPPORT && t.isOutputPort(p.index())) return BED;
        return POWER;
    }

    /** A port is taken if a wire already uses it, except a generator switch's outputs, which
     *  may feed any number of wires. */
    private static boolean taken(GridData data, GridPorts.Info info, GridPorts.Port p) {
        // Generator-switch outputs are never reported as taken, so they can be chosen again for a
        // new wire.
        if (info.type() == DeviceType.GENERATOR_SWITCH && info.type().isOutputPort(p.index()))
            return false;
        return data.isPortUsed(info.pos(), p.index());
    }

    public int color() { return color; }
    public boolean invis() { return invis; }

    public static int getColor(ItemStack s) {
        return s.m_41720_() instanceof WireItem w ? w.color : DyeColor.GRAY.m_41060_();
    }

    public static boolean isInvis(ItemStack s) {
        return s.m_41720_() instanceof WireItem w && w.invis;
    }

    /**
     * Hose items show only the hose line and the shared second line, then return before the
     * invisibility and dye hints.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip,
                                TooltipFlag flag) {
        if (hose) {
            tip.add(Component.m_237115_("tooltip.electrical68.fuel_hose")
                    .m_130940_(ChatFormatting.GRAY));
            tip.add(Component.m_237115_("tooltip.electrical68.wire.2")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        if (invis) {
            tip.add(Component.m_237115_("tooltip.electrical68.invis_wire")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        tip.add(Component.m_237115_("tooltip.electrical68.wire").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.electrical68.wire.2").m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237115_("tooltip.electrical68.dye_hint").m_130940_(ChatFormatting.DARK_GRAY));
    }

    // ----- Pending-draft persistence (server-side, player-persistent) -----

    /** The pending draft, or null. Cancels (refunding) if it belongs to another dimension. */
    @Nullable
    public static CompoundTag pending(ServerPlayer p) {
        CompoundTag root = p.getPersistentData();
        // No stored draft means none is in progress.
        if (!root.m_128441_(PENDING)) return null;
        CompoundTag t = root.m_128469_(PENDING);
        // The draft's dimension string must equal the player's current one; otherwise it is
        // cancelled with a refund, so a draft never crosses dimensions.
        if (!t.m_128461_("Dim").equals(p.m_9236_().m_46472_().m_135782_().toString())) {
            cancel(p, true);
            return null;
        }
        return t;
    }

    /** Anchor points along the wire under construction (first = start port). */
    public static List<Vec3> points(CompoundTag t) {
        // Tag type 6 reads doubles, three per point; a trailing incomplete triple is skipped by
        // the i + 2 bound, so 7 doubles give 2 points.
        ListTag l = t.m_128437_("Points", 6); // list of double tags
        List<Vec3> pts = new ArrayList<>();
        for (int i = 0; i + 2 < l.size(); i += 3)
            pts.add(new Vec3(l.m_128772_(i), l.m_128772_(i + 1), l.m_128772_(i + 2)));
        return pts;
    }

    /**
     * Inverse of points: each Vec3 becomes x, y, z doubles, and the whole "Points" list is
     * replaced.
     */
    private static void putPoints(CompoundTag t, List<Vec3> pts) {
        ListTag l = new ListTag();
        for (Vec3 v : pts) {
            l.add(DoubleTag.m_128500_(v.f_82479_));
            l.add(DoubleTag.m_128500_(v.f_82480_));
            l.add(DoubleTag.m_128500_(v.f_82481_));
        }
        t.m_128365_("Points", l);
    }

    private static void save(ServerPlayer p, @Nullable CompoundTag t) {
        // A null draft removes the key, and the client receives an empty tag; otherwise the client
        // gets a copy, not the live tag.
        if (t == null) p.getPersistentData().m_128473_(PENDING);
        else p.getPersistentData().m_128365_(PENDING, t);
        // Sync the draft to the client; an empty tag clears it.
        E68Network.sendTo(p, new PendingSyncPacket(t == null ? new CompoundTag() : t.m_6426_()));
    }

    /** Drop the pending draft; optionally return the wire segments already laid. */
    public static void cancel(ServerPlayer p, boolean refund) {
        CompoundTag root = p.getPersistentData();
        // Without a draft this does nothing, so callers need not check first.
        if (!root.m_128441_(PENDING)) return;
        CompoundTag t = root.m_128469_(PENDING);
        // The first point is the start port and cost no item, so segments are points minus one: 3
        // points refund 2 items, and a fresh draft refunds none.
        int segs = Math.max(0, points(t).size() - 1);
        // Creative players are never refunded, matching consume, which never charges them.
        if (refund && segs > 0 && !p.m_150110_().f_35937_)
            refund(p, t.m_128451_("Color"), t.m_128471_("Invis"), t.m_128471_("Hose"), segs);
        save(p, null);
    }

    private static void refund(Player p, int color, boolean invis, boolean hose, int n) {
        // The refund is rebuilt from the draft's colour, invisibility and hose flags; the Forge
        // helper puts it in the inventory or drops what doesn't fit.
        ItemHandlerHelper.giveItemToPlayer(p, new ItemStack(ModRegistry.wire(color, invis, hose), n));
    }

    private static boolean matches(ItemStack s, int color, boolean invis, boolean hose) {
        // Any hose item pays for a hose line; a wire item must have the draft's exact colour and
        // invisibility.
        return s.m_41720_() instanceof WireItem w
                && w.hose == hose && (hose || (w.color == color && w.invis == invis));
    }

    /** Consume one segment of the pending type; prefers the held stack. */
    private static boolean consume(Player p, int color, boolean invis, boolean hose) {
        // Creative players always succeed without losing items.
        if (p.m_150110_().f_35937_) return true;
        ItemStack held = p.m_21205_();
        // The main-hand stack is tried first, then inventory slots in order; the first match loses
        // one item.
        if (matches(held, color, invis, hose)) { held.m_41774_(1); return true; }
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (matches(s, color, invis, hose)) { s.m_41774_(1); return true; }
        }
        return false;
    }

    private static void tell(Player p, String key, ChatFormatting color, Object... args) {
        // Keys get the mod's message prefix, and the true flag shows the text above the hotbar
        // rather than in chat.
        p.m_5661_(Component.m_237110_("msg.electrical68." + key, args)
                .m_130940_(color), true);
    }

    // ----- Right-click: start / extend -----

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        if (player == null) return InteractionResult.PASS;
        Level level = ctx.m_43725_();
        // The client only reports success; all draft state is changed on the server, which is why
        // the casts below hold.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        ServerPlayer sp = (ServerPlayer) player;
        ServerLevel sl = (ServerLevel) level;
        GridData data = GridData.get(sl);
        BlockPos clicked = ctx.m_8083_();
        Vec3 hit = ctx.m_43720_();
        // Reading the draft may already cancel one left in another dimension.
        CompoundTag pending = pending(sp);
        boolean hoseItem = isHose(ctx.m_43722_());

        // Hoselines and signal lines never mix in one draft.
        if (pending != null && pending.m_128471_("Hose") != hoseItem) {
            tell(sp, pending.m_128471_("Hose") ? "finish_hose_first" : "finish_wire_first", ChatFormatting.RED);
            return InteractionResult.SUCCESS;
        }

        GridPorts.Info info = portsFor(sl, clicked, pending != null
                ? pending.m_128471_("Hose") : hoseItem);
        if (info != null) {
            BlockPos pos = info.pos();
            if (pending == null) {
                // New wire: snap to the nearest free port; its direction decides what the far
                // end must be.
                GridPorts.Port port = GridPorts.nearest(info, hit, null, p -> !taken(data, info, p));
                if (port == null) { tell(sp, "no_free_ports", ChatFormatting.RED); return InteractionResult.SUCCESS; }

                // The line kind comes from the start port, and every later port must match it.
                int kind = hoseItem ? POWER : kindOf(info, port);
                CompoundTag t = new CompoundTag();
                t.m_128359_("Dim", sl.m_46472_().m_135782_().toString());
                // StartPos is packed into a long; StartOut is true when the start port is an
                // output, which fixes the wire's final orientation.
                t.m_128356_("StartPos", pos.m_121878_());
                t.m_128405_("StartPort", port.index());
                t.m_128379_("StartOut", !port.input());
                t.m_128359_("StartName", port.name());
                t.m_128405_("Color", getColor(ctx.m_43722_()));
                t.m_128379_("Invis", isInvis(ctx.m_43722_()));
                t.m_128379_("Hose", hoseItem);
                t.m_128405_("Kind", kind);
                List<Vec3> pts = new ArrayList<>();
                // The first point sits on the start port itself and consumes no item.
                pts.add(port.world());
                putPoints(t, pts);
                save(sp, t);
                sl.m_5594_(null, pos, ModRegistry.SND_WIRE_PLACE.get(), SoundSource.PLAYERS, 0.6f, 1.2f);
                tell(sp, port.input() ? "wire_started_in" : "wire_started_out", ChatFormatting.YELLOW, port.name());
                return InteractionResult.SUCCESS;
            }

            boolean startOut = pending.m_128471_("StartOut");
            BlockPos startPos = BlockPos.m_122022_(pending.m_128454_("StartPos"));
            // A hoseline mates any port; signal lines need the same line kind.
            int kind = pending.m_128471_("Hose") ? POWER : pending.m_128451_("Kind");
            boolean hoseLine = pending.m_128471_("Hose");
            // startOut is passed on so the end port is looked up against the start's direction;
            // signal lines also need a free port of the same kind.
            GridPorts.Port port = GridPorts.nearest(info, hit, startOut,
                    p -> !taken(data, info, p) && (hoseLine || kindOf(info, p) == kind));
            if (port == null) {
                // Tell apart a free port of another line kind from no free port at all.
                boolean other = !hoseLine
                        && GridPorts.nearest(info, hit, startOut,
                                p -> !taken(data, info, p)) != null;
                if (other && kind == SWITCH) tell(sp, "switch_line_only", ChatFormatting.RED);
                else if (other && kind == BED)
                    tell(sp, startOut ? "bed_line_only" : "bed_line_start", ChatFormatting.RED);
                else if (other) tell(sp, "power_line_only", ChatFormatting.RED);
                else tell(sp, startOut ? "no_free_input" : "no_free_output", ChatFormatting.RED);
                return InteractionResult.SUCCESS;
            }
            // The draft is closed or rejected inside finish; either way the click counts as
            // handled.
            finish(sp, sl, data, pending, startPos, pos, port);
            return InteractionResult.SUCCESS;
        }

        // Only with a draft does a non-port face become an anchor; otherwise the hint at the end
        // is shown.
        if (pending != null) {
            // Block face isn't a port: lay an anchor point at the clicked point, lifted slightly
            // off the face.
            Vec3 normal = Vec3.m_82528_(ctx.m_43719_().m_122436_());
            // The anchor is pushed 0.05 along the face normal: a hit on a top face at y = 64.0
            // anchors at y = 64.05.
            Vec3 point = hit.m_82549_(normal.m_82490_(0.05));
            List<Vec3> pts = points(pending);
            // Bed lines allow at most 4 points and 2-block segments; other lines use the
            // configured caps.
            boolean bedLine = !pending.m_128471_("Hose")
                    && pending.m_128451_("Kind") == BED;
            // Points are counted including the start, so with the default 25 anchors stop at 25
            // points (24 segments), leaving the closing segment to reach 25.
            int maxSegs = bedLine ? 4 : E68Config.safe(E68Config.MAX_SEGMENTS, 25);
            if (pts.size() >= maxSegs) {
                tell(sp, "max_segments", ChatFormatting.RED, maxSegs);
                return InteractionResult.SUCCESS;
            }
            Vec3 last = pts.get(pts.size() - 1);
            // The first segment ignores the start device's own blocks.
            Set<BlockPos> startIgnore = pts.size() == 1
                    ? new HashSet<>(deviceBlocks(sl, BlockPos.m_122022_(pending.m_128454_("StartPos")))) : Set.of();
            // A bed line started at the bed also ignores the bed's blocks.
            if (bedLine && pts.size() == 1 && !pending.m_128471_("StartOut"))
                startIgnore.addAll(LifeSupport.bedBlocks(sl, BlockPos.m_122022_(pending.m_128454_("StartPos"))));
            // Bed lines are capped at 2.0 blocks per segment; other lines use segmentMax with no
            // end position, so only a pole at the start can raise the limit.
            if (!checkSegment(sp, sl, last, point, startIgnore,
                    bedLine ? 2.0 : segmentMax(sl, BlockPos.m_122022_(pending.m_128454_("StartPos")), pts.size(), null)))
                return InteractionResult.SUCCESS;
            // The item is taken only after the length and collision checks pass, so a rejected
            // click costs nothing.
            if (!consume(sp, pending.m_128451_("Color"), pending.m_128471_("Invis"),
                    pending.m_128471_("Hose"))) {
                tell(sp, "out_of_wire", ChatFormatting.RED); return InteractionResult.SUCCESS;
            }
            pts.add(point);
            putPoints(pending, pts);
            save(sp, pending);
            sl.m_5594_(null, BlockPos.m_274446_(point), ModRegistry.SND_WIRE_PLACE.get(),
                    SoundSource.PLAYERS, 0.5f, 1.0f);
            // The count shown is segments laid, not points.
            tell(sp, "wire_anchor", ChatFormatting.YELLOW, pts.size() - 1);
            return InteractionResult.SUCCESS;
        }
        tell(sp, hoseItem ? "hose_needs_fluid" : "start_on_port", ChatFormatting.GRAY);
        return InteractionResult.SUCCESS;
    }

    /** Every block of a device: its origin plus, for a multiblock, each part in its orientation. */
    public static Set<BlockPos> deviceBlocks(Level level, BlockPos pos) {
        // The origin is always included, so a single-block device yields a one-element set.
        Set<BlockPos> set = new HashSet<>();
        set.add(pos);
        var s = level.m_8055_(pos);
        if (s.m_60734_() instanceof HasDeviceType h && h.deviceType().isMultiblock())
            set.addAll(Orient.partPositions(pos, s, h.deviceType().parts()));
        return set;
    }

    /** The longest segment one stretch of wire may span: the global cap, raised to the pole span
     *  when the first segment starts at a power pole or the line ends at one. */
    public static double segmentMax(Level level, BlockPos startPos, int pointsLaid, @Nullable BlockPos endPos) {
        // With the defaults of 8.0 and 32.0, a first segment leaving a pole, or any segment of a
        // line ending at one, may span 32 blocks; all others stop at 8.
        double max = E68Config.safe(E68Config.MAX_SEGMENT, 8.0);
        boolean pole = pointsLaid == 1 && isPole(level, startPos)
                || endPos != null && isPole(level, endPos);
        return pole ? Math.max(max, E68Config.safe(E68Config.POLE_SPAN, 32.0)) : max;
    }

    /**
     * A machine part resolves to its master block; a part without a master is never a pole.
     */
    private static boolean isPole(Level level, BlockPos pos) {
        var s = level.m_8055_(pos);
        if (s.m_60734_() instanceof MachinePartBlock) {
            BlockPos m = MachinePartBlock.master(level, pos);
            if (m == null) return false;
            s = level.m_8055_(m);
        }
        return s.m_60734_() instanceof HasDeviceType h
                && h.deviceType() == DeviceType.POWER_POLE;
    }

    /** Rejects a segment that is too long or blocked; blocks in {@code ignore} don't count. */
    private static boolean checkSegment(ServerPlayer sp, ServerLevel sl, Vec3 a, Vec3 b,
                                        Set<BlockPos> ignore, double max) {
        double len = a.m_82554_(b);
        // The 1e-6 tolerance lets a segment exactly at the cap pass despite rounding; the message
        // shows length to one decimal and the cap as a whole number.
        if (len > max + 1e-6) {
            tell(sp, "segment_too_long", ChatFormatting.RED,
                    String.format("%.1f", len), String.format("%.0f", max));
            return false;
        }
        // WireCollision reports the first solid block along the segment that is not in ignore,
        // named in the message.
        BlockPos blocker = WireCollision.firstBlocking(sl, a, b, ignore);
        if (blocker != null) {
            tell(sp, "wire_blocked", ChatFormatting.RED, sl.m_8055_(blocker).m_60734_().m_49954_());
            return false;
        }
        return true;
    }

    private void finish(ServerPlayer sp, ServerLevel sl, GridData data, CompoundTag pending,
                        BlockPos startPos, BlockPos endPos, GridPorts.Port endPort) {
        // The start port is looked up again because the block may have been removed or its port
        // taken since the draft began; in that case the draft is cancelled with a refund.
        int startPort = pending.m_128451_("StartPort");
        boolean startOut = pending.m_128471_("StartOut");
        boolean hoseLine = pending.m_128471_("Hose");
        GridPorts.Info startInfo = portsFor(sl, startPos, hoseLine);
        GridPorts.Port startP = null;
        if (startInfo != null)
            for (GridPorts.Port p : startInfo.ports()) if (p.index() == startPort) startP = p;
        if (startInfo == null || startP == null || taken(data, startInfo, startP)) {
            tell(sp, "start_gone", ChatFormatting.RED);
            cancel(sp, true);
            return;
        }

        // from is always the output end and to the input end, whichever was clicked first.
        BlockPos from = startOut ? startPos : endPos;
        BlockPos to = startOut ? endPos : startPos;
        // Loop and battery-chain checks run before any item is spent; on refusal the draft is kept
        // so another end can be tried.
        if (data.wouldLoop(from, to)) {
            tell(sp, "would_loop", ChatFormatting.RED); return;
        }
        int kind = hoseLine ? POWER : pending.m_128451_("Kind");
        // Only power signal lines are checked for chaining batteries; hoses, switch and bed lines
        // skip it.
        if (!hoseLine && kind == POWER && data.wouldChainBatteries(sl, from, to)) {
            tell(sp, "battery_chain", ChatFormatting.RED); return;
        }

        // The closing segment is checked like any other.
        List<Vec3> pts = points(pending);
        Vec3 last = pts.get(pts.size() - 1);
        // Same cap as for anchors; since anchors stop at the cap, the closing segment may make the
        // line reach it.
        int maxSegs = kind == BED ? 4 : E68Config.safe(E68Config.MAX_SEGMENTS, 25);
        if (pts.size() > maxSegs) {
            tell(sp, "max_segments", ChatFormatting.RED, maxSegs); return;
        }
        // The end device's blocks never block; the start device's only count past the first segment.
        Set<BlockPos> ignore = new HashSet<>(deviceBlocks(sl, endPos));
        if (pts.size() == 1) ignore.addAll(deviceBlocks(sl, startPos));
        // For bed lines to is the input end, and that bed's blocks are treated as open for the
        // closing segment.
        if (kind == BED) ignore.addAll(LifeSupport.bedBlocks(sl, to)); // the bed's own blocks don't block
        if (!checkSegment(sp, sl, last, endPort.world(), ignore,
                kind == BED ? 2.0 : segmentMax(sl, startPos, pts.size(), endPos))) return;

        int color = pending.m_128451_("Color");
        boolean invisWire = pending.m_128471_("Invis");
        // The closing segment also costs one item; if none is found the draft stays as it is.
        if (!consume(sp, color, invisWire, hoseLine)) {
            tell(sp, "out_of_wire", ChatFormatting.RED); return;
        }

        // Path is stored output→input; the click order was start→end.
        pts.add(endPort.world());
        // A draft started at an input is reversed so the stored path runs output to input: clicks
        // A, B, then end C are stored as C, B, A.
        if (!startOut) {
            List<Vec3> rev = new ArrayList<>(pts);
            Collections.reverse(rev);
            pts = rev;
        }
        // Port indices are swapped to match from and to.
        Wire w = new Wire(data.newId(), sp.m_20148_(), color, from, startOut ? startPort : endPort.index(),
                to, startOut ? endPort.index() : startPort, pts, invisWire, hoseLine);
        data.addWire(w);
        // The draft is cleared only after the wire is stored, so a failed check above leaves it in
        // place.
        save(sp, null);
        sl.m_5594_(null, endPos, ModRegistry.SND_WIRE_PLACE.get(), SoundSource.PLAYERS, 0.8f, 0.8f);
        tell(sp, "wire_connected", ChatFormatting.GREEN, w.segments());
    }

    // ----- Right-click in air: undo / cancel -----

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns without acting; the server handles the draft.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        ServerPlayer sp = (ServerPlayer) player;
        CompoundTag pending = pending(sp);
        if (pending != null) {
            // Sneaking drops the whole draft, refunding every laid segment.
            if (player.m_6144_()) {
                cancel(sp, true);
                tell(sp, "wire_cancelled", ChatFormatting.GRAY);
                return InteractionResultHolder.m_19090_(stack);
            }
            // Undo the last laid anchor, refunding one segment of wire.
            List<Vec3> pts = points(pending);
            // With only the start anchor left there is no segment to remove, so the draft is
            // cancelled instead; the cancel refunds nothing.
            if (pts.size() <= 1) {
                cancel(sp, true); // only the start device's anchor left
                tell(sp, "wire_cancelled", ChatFormatting.GRAY);
            } else {
                pts.remove(pts.size() - 1);
                putPoints(pending, pts);
                save(sp, pending);
                // One item goes back for the removed anchor unless the player is in creative mode,
                // matching consume.
                if (!sp.m_150110_().f_35937_)
                    refund(sp, pending.m_128451_("Color"), pending.m_128471_("Invis"),
                            pending.m_128471_("Hose"), 1);
                tell(sp, "wire_undo", ChatFormatting.GRAY, pts.size() - 1);
            }
            return InteractionResultHolder.m_19090_(stack);
        }
        // Without a draft the click only shows a hint, and the result passes instead of reporting
        // success as the other branches do.
        tell(sp, "start_on_port", ChatFormatting.GRAY);
        return InteractionResultHolder.m_19098_(stack);
    }
}
