/*
 * Runs a monitoring terminal and, as the security computer type, a desk-mounted computer. It keeps
 * a set of linked device positions and checks them on each slow tick for power loss and
 * security-sensor trips. Each event is logged in a capped alert list, and the owner and the
 * players the owner trusts get a chat message. When a player uses the block, the server builds an
 * NBT snapshot for the screen: the wire network reachable from the links, lights, battery and
 * splitter controls, trust entries, alerts and imported cameras. Screen actions come back through
 * handleTerminalAction, which checks reach and rights, applies the change and resends a fresh
 * snapshot. Links, names, alerts and cameras are saved with the block; the last-seen power and
 * trip maps are not, so they start empty after a load.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.compat.SecurityCraftCompat;
import com.lk.electrical68.grid.ForeignDevices;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.Ownership;
import com.lk.electrical68.grid.Wire;
import com.lk.electrical68.network.E68Network;
import com.lk.electrical68.registry.ModRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Terminal or computer behavior comes from the device type: screen kind 1 belongs to a plain
 * terminal and kind 2 to a computer.
 */
public class TerminalBlockEntity extends DeviceBlockEntity {

    /**
     * Keeps insertion order, which is the order the screen lists links and the order the network
     * walks are seeded. Added positions are stored as immutable copies, so a mutable position
     * passed in can't later change a set key.
     */
    private final Set<BlockPos> linked = new LinkedHashSet<>();
    /** Custom names for linked devices that can't store a name themselves. */
    private final Map<BlockPos, String> names = new HashMap<>();
    /**
     * Last power reading per linked position. An alert fires only on a change from powered to
     * unpowered, so the first reading after linking or loading only seeds the entry.
     */
    private final Map<BlockPos, Boolean> lastPower = new HashMap<>();
    /**
     * Last seen trip count per linked security sensor. As with lastPower, the first reading only
     * seeds the map, so trips before it raise no alert.
     */
    private final Map<BlockPos, Integer> lastTrips = new HashMap<>();
    /**
     * Newest alert first; both raise methods trim the list to 30 entries.
     */
    private final LinkedList<String> alerts = new LinkedList<>(); // "Day d hh:00|name|x, y, z[|sec:what]"
    /**
     * Replaced as a whole each time a camera monitor is used on the computer. The screen picks
     * cameras by list index, so the order matters.
     */
    private final List<CameraLink> cameras = new ArrayList<>();

    /** A linked SecurityCraft camera. */
    public record CameraLink(ResourceLocation dim, BlockPos pos, String name) {}

    public TerminalBlockEntity(BlockPos pos, BlockState state) { super(ModRegistry.TERMINAL_BE.get(), pos, state); }

    /** Resolve a right-click anywhere on a placed terminal — including every Computer Desk part. */
    @Nullable
    public static TerminalBlockEntity at(Level level, BlockPos pos) {
        // A direct hit on the terminal's block entity wins. The part and desk branches below only
        // run for blocks that don't carry one.
        if (level.m_7702_(pos) instanceof TerminalBlockEntity t) return t;
        BlockState s = level.m_8055_(pos);
        // Multiblock parts point at their master block, which must itself hold a terminal for the
        // click to count.
        if (s.m_60734_() instanceof MachinePartBlock) {
            BlockPos m = MachinePartBlock.master(level, pos);
            return m != null && level.m_7702_(m) instanceof TerminalBlockEntity t ? t : null;
        }
        // Desk parts resolve to the desk's terminal.
        if (s.m_60734_() instanceof ComputerDeskBlock) {
            // deskPos works out the terminal's position from the clicked part's position and its
            // block state.
            BlockPos desk = ComputerDeskBlock.deskPos(pos, s);
            return level.m_7702_(desk) instanceof TerminalBlockEntity t ? t : null;
        }
        return null;
    }

    /**
     * Only the security computer type counts. It gets the desk seat, screen kind 2 and camera
     * import, and its snapshot has no network graph.
     */
    public boolean isComputer() { return type() == DeviceType.SECURITY_COMPUTER; }

    /** Toggles a device's link; true when it is now linked. */
    public boolean toggleLink(BlockPos p) {
        boolean now;
        // Unlinking also drops the custom name and the power and trip history for that position,
        // so a later relink starts fresh with no stale alert state.
        if (linked.remove(p)) { names.remove(p); lastPower.remove(p); lastTrips.remove(p); now = false; }
        else { linked.add(p.m_7949_()); now = true; }
        // Marks the block entity changed so the new link set is saved.
        m_6596_();
        return now;
    }

    public Set<BlockPos> linked() {
        // Returns the live set itself. Callers that change it skip the name and history cleanup
        // and the change marking that toggleLink does.
        return linked;
    }

    @Override
    protected void slowTick(ServerLevel sl, DeviceType t) {
        super.slowTick(sl, t);
        // Monitoring only runs while the terminal itself is powered. While it is unpowered the
        // history maps are not updated, so when power returns, a device that went dark in the
        // meantime is compared with its reading from before the outage and still raises an alert.
        if (!powered) return;
        GridData data = GridData.get(sl);
        // Alert when a linked device loses power; source-like devices are skipped.
        for (BlockPos p : linked) {
            // Positions in unloaded chunks are skipped and keep their previous reading.
            if (!sl.m_46749_(p)) continue;
            Boolean now = linkedPower(sl, data, p);
            if (now == null) continue;
            // put returns the previous reading, and null on first sight means no alert. Example:
            // readings true then false raise one alert; false then false raise none.
            Boolean before = lastPower.put(p, now);
            if (Boolean.TRUE.equals(before) && !now) raiseAlert(sl, p);
        }
        // Alert when a linked security sensor has tripped since the last check.
        for (BlockPos p : linked) {
            if (sl.m_46749_(p) && sl.m_7702_(p) instanceof DeviceBlockEntity be
                    && be.type().isSecuritySensor()) {
                // The count is stored before it is compared, so each increase alerts once. A jump
                // from 3 to 5 between slow ticks raises a single alert carrying lastTrip's text.
                // The sensor's "alert" setting, true by default, can silence alerts while the
                // count is still tracked.
                Integer before = lastTrips.put(p, be.tripCount());
                if (before != null && be.tripCount() > before && be.cfgBool("alert", true))
                    raiseSecurityAlert(sl, p, be.lastTrip());
            }
        }
    }

    private void raiseSecurityAlert(ServerLevel sl, BlockPos p, String what) {
        String key = nameKey(sl, p);
        // Time comes from the level's day time at 24000 ticks per day, with tick 0 shown as 06:00.
        // Day time 30000 gives day 30000/24000+1 = 2 and hour (6000/1000+6)%24 = 12, so "Day 2
        // 12:00".
        long day = sl.m_46468_() / 24000L + 1L;
        int hour = (int) ((sl.m_46468_() % 24000L) / 1000L + 6) % 24;
        // Pipes in the trip text become slashes because the stored alert uses '|' between fields.
        // A null text becomes "?".
        String safe = what == null ? "?" : what.replace("|", "/");
        // The trailing sec: field marks the entry as a security alert in the stored string.
        alerts.addFirst(String.format("Day %d %02d:00|%s|%s|sec:%s", day, hour, key, p.m_123344_(), safe));
        while (alerts.size() > 30) alerts.removeLast();
        m_6596_();
        // The log entry is kept even for an unowned terminal; only the chat message needs an
        // owner. Unlike raiseAlert, this message doesn't check the alert-chat config option and
        // also plays a sound.
        if (owner == null) return;
        Component msg = net.minecraft.network.chat.Component.m_237110_(
                "msg.electrical68.alert_security", nameComponent(key), safe, p.m_123341_(), p.m_123342_(), p.m_123343_())
                .m_130940_(net.minecraft.ChatFormatting.GOLD);
        // The owner and their trusted players are notified.
        java.util.List<net.minecraft.server.level.ServerPlayer> notify = new java.util.ArrayList<>();
        // Only online players are found, so offline owners and trusted players miss the message,
        // though it stays in the alert log.
        net.minecraft.server.level.ServerPlayer op = sl.m_7654_().m_6846_().m_11259_(owner);
        if (op != null) notify.add(op);
        for (java.util.UUID id : Ownership.TrustData.get(sl.m_7654_()).trustedBy(owner)) {
            net.minecraft.server.level.ServerPlayer tp = sl.m_7654_().m_6846_().m_11259_(id);
            if (tp != null) notify.add(tp);
        }
        for (net.minecraft.server.level.ServerPlayer sp : notify) {
            sp.m_213846_(msg);
            sp.m_6330_(net.minecraft.sounds.SoundEvents.f_12216_.m_203334_(),
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.9f, 1.8f);
        }
    }

    /** Null when the device is source-like or not a recognized device. */
    @Nullable
    private static Boolean linkedPower(ServerLevel sl, GridData data, BlockPos p) {
        // This mod's devices report their own power state, and source-like ones are left out of
        // power-loss alerts.
        if (sl.m_7702_(p) instanceof DeviceBlockEntity be) {
            if (be.type().isSourceLike()) return null;
            return be.isPowered();
        }
        // A foreign block counts only when ForeignDevices recognizes its kind. Its power state
        // comes from the grid data, not from the block.
        if (ForeignDevices.kindAt(sl, p, sl.m_8055_(p)) == null) return null;
        return data.foreignPowered(p);
    }

    private String nameKey(ServerLevel sl, BlockPos p) {
        // Names resolve in this order: a custom name stored on this terminal, then the device's
        // own display key, then '#' plus the block's description id so that nameComponent
        // translates it.
        String n = names.get(p);
        if (n != null && !n.isEmpty()) return n;
        if (sl.m_7702_(p) instanceof DeviceBlockEntity be) return be.displayKey();
        return "#" + sl.m_8055_(p).m_60734_().m_7705_();
    }

    /** Keys starting with '#' are translation keys; anything else is literal text. */
    private static Component nameComponent(String key) {
        // Example: "#block.a.b" becomes a translatable component for block.a.b, while "Main pump"
        // is shown as typed.
        return key.startsWith("#") ? Component.m_237115_(key.substring(1))
                : Component.m_237113_(key);
    }

    private void raiseAlert(ServerLevel sl, BlockPos p) {
        // Uses the same timestamp and log format as raiseSecurityAlert, without the sec: field.
        String key = nameKey(sl, p);
        long day = sl.m_46468_() / 24000L + 1L;
        int hour = (int) ((sl.m_46468_() % 24000L) / 1000L + 6) % 24;
        alerts.addFirst(String.format("Day %d %02d:00|%s|%s", day, hour, key, p.m_123344_()));
        while (alerts.size() > 30) alerts.removeLast();
        m_6596_();
        // Chat goes out only when the ALERT_CHAT option is on, with true as its fallback, and the
        // terminal has an owner.
        if (E68Config.safe(E68Config.ALERT_CHAT, true) && owner != null) {
            // The owner and their trusted players get the alert, including the device position.
            Component msg = net.minecraft.network.chat.Component.m_237110_(
                    "msg.electrical68.alert_not_powered", nameComponent(key),
                    p.m_123341_(), p.m_123342_(), p.m_123343_())
                    .m_130940_(net.minecraft.ChatFormatting.RED);
            net.minecraft.server.level.ServerPlayer op = sl.m_7654_().m_6846_().m_11259_(owner);
            if (op != null) op.m_213846_(msg);
            for (java.util.UUID id : Ownership.TrustData.get(sl.m_7654_()).trustedBy(owner)) {
                net.minecraft.server.level.ServerPlayer tp = sl.m_7654_().m_6846_().m_11259_(id);
                if (tp != null) tp.m_213846_(msg);
            }
        }
    }

    @Override
    public net.minecraft.world.InteractionResult onUse(net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        // On the client this only reports success; everything below runs on the server with a
        // ServerPlayer.
        if (!(player instanceof ServerPlayer sp)) return net.minecraft.world.InteractionResult.SUCCESS;
        // Using a SecurityCraft camera monitor on a computer imports the monitor's cameras.
        net.minecraft.world.item.ItemStack held = player.m_21205_();
        if (isComputer() && SecurityCraftCompat.isCameraMonitor(held)) {
            // Importing replaces the camera list, so only players who can manage this computer may
            // do it. Anyone else gets an action-bar notice.
            if (!Ownership.canManage(sp, owner)) {
                sp.m_5661_(net.minecraft.network.chat.Component
                        .m_237115_("msg.electrical68.not_owner")
                        .m_130940_(net.minecraft.ChatFormatting.RED), true);
                return net.minecraft.world.InteractionResult.SUCCESS;
            }
            // The old list is cleared first, so a monitor with no cameras empties the computer's
            // list.
            cameras.clear();
            for (org.apache.commons.lang3.tuple.Pair<net.minecraft.core.GlobalPos, String> c
                    : SecurityCraftCompat.cameras(held))
                cameras.add(new CameraLink(c.getLeft().m_122640_().m_135782_(), c.getLeft().m_122646_(), c.getRight()));
            m_6596_();
            sp.m_5661_(net.minecraft.network.chat.Component
                    .m_237110_("msg.electrical68.cameras_linked", cameras.size())
                    .m_130940_(net.minecraft.ChatFormatting.AQUA), true);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        // A computer seats the player at its desk before opening screen kind 2; a plain terminal
        // opens kind 1.
        if (isComputer()) {
            ComputerDeskBlock.sit((ServerLevel) f_58857_, f_58858_, m_58900_(), sp);
            openScreen(sp, 2);
        } else openScreen(sp, 1);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    /** Opens the terminal screen with a fresh snapshot. */
    public void openScreen(ServerPlayer sp, int kind) {
        // The snapshot is built for this viewer, since the rights flags inside it depend on who is
        // looking.
        E68Network.sendTo(sp,
                new com.lk.electrical68.network.OpenScreenPacket(kind, f_58858_, snapshot(sp, kind)));
    }

    /** Nearby players always have access; remote access needs a charged tablet linked to this terminal. */
    public boolean canAccess(ServerPlayer sp) {
        // A squared distance below 100 from the block centre means within 10 blocks.
        if (sp.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                f_58858_.m_123343_() + 0.5) < 100) return true;
        // Either hand may hold the tablet. It counts only if it resolves to this very terminal and
        // has charge above zero.
        for (net.minecraft.world.InteractionHand h : net.minecraft.world.InteractionHand.values()) {
            net.minecraft.world.item.ItemStack s = sp.m_21120_(h);
            if (s.m_41720_() instanceof com.lk.electrical68.item.TabletItem && f_58857_ instanceof ServerLevel sl)
                if (com.lk.electrical68.item.TabletItem.linked(sl, s) == this
                        && com.lk.electrical68.item.Chargeables.getCharge(s) > 0) return true;
        }
        return false;
    }

    /** kind: 1 terminal screen, 2 computer screen. */
    public CompoundTag snapshot(ServerPlayer viewer, int kind) {
        ServerLevel sl = (ServerLevel) f_58857_;
        GridData data = GridData.get(sl);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("title", displayKey());
        tag.m_128379_("computer", isComputer());
        tag.m_128379_("powered", powered);
        // canManage and isOwner give the viewer's rights. isOwner also holds for a creative-mode
        // viewer with permission level 2, the same test handleTerminalAction uses.
        tag.m_128379_("canManage", Ownership.canManage(viewer, owner));
        tag.m_128379_("isOwner", Ownership.isOwner(viewer, owner)
                || (viewer.m_150110_().f_35937_
                && viewer.m_20310_(2)));
        tag.m_128359_("owner", ownerName);
        tag.m_128405_("kind", kind);
        tag.m_128405_("cost", cost());
        // powerIn is the first input value, or 0 for a type without inputs.
        tag.m_128405_("powerIn", in.length > 0 ? in[0] : 0);

        ListTag nodeList = new ListTag(), edgeList = new ListTag();
        Set<BlockPos> comp = new LinkedHashSet<>();
        // The wire graph is built only for a powered plain terminal. Computers and unpowered
        // terminals send empty node and edge lists and no totals.
        if (powered && !isComputer()) {
            // Breadth-first walk from every linked position along wires in both directions. It
            // stops once 160 positions are collected, so large networks are cut off. Example: two
            // linked devices, each wired to one neighbor, yield four positions.
            Deque<BlockPos> q = new ArrayDeque<>(linked);
            while (!q.isEmpty() && comp.size() < 160) {
                BlockPos p = q.poll();
                // Repeats are dropped when taken from the queue rather than when added, so the
                // queue may hold duplicates.
                if (!comp.add(p)) continue;
                for (Wire w : data.wiresAt(p))
                    q.add(w.fromPos.equals(p) ? w.toPos : w.fromPos);
            }
            List<BlockPos> list = new ArrayList<>();
            Map<BlockPos, Integer> index = new HashMap<>();
            // Unloaded positions and blocks that nodeTag rejects are dropped. index maps each kept
            // position to its place in nodeList, which the edges refer to.
            for (BlockPos p : comp) {
                if (!sl.m_46749_(p)) continue;
                CompoundTag n = nodeTag(sl, data, p);
                if (n == null) continue;
                index.put(p, list.size());
                list.add(p);
                nodeList.add(n);
            }
            // Edges between collected nodes, referenced by node index.
            for (Wire w : data.wires()) {
                // Wires flagged as hoses are left out of the drawn graph.
                if (w.hose) continue;
                Integer f = index.get(w.fromPos), t = index.get(w.toPos);
                if (f == null || t == null) continue;
                CompoundTag e = new CompoundTag();
                int[] fo; int outIdx;
                e.m_128405_("f", f);
                e.m_128405_("t", t);
                // Port numbers count inputs first, so the output index is fromPort minus the input
                // count. A device with 2 inputs and fromPort 3 sends from output 1. Foreign
                // sources always use output 0.
                if (sl.m_7702_(w.fromPos) instanceof DeviceBlockEntity be) {
                    fo = be.outputs();
                    outIdx = w.fromPort - be.type().inputs.length;
                } else {
                    fo = data.foreignOutputs(w.fromPos);
                    outIdx = 0;
                }
                // A negative index, from a wire leaving an input port, is clamped to 0 for fp and
                // reports a value of 0, as does an index past the output array.
                e.m_128405_("fp", Math.max(0, outIdx));
                e.m_128405_("tp", w.toPort);
                e.m_128405_("v", outIdx >= 0 && outIdx < fo.length ? fo[outIdx] : 0);
                e.m_128405_("color", w.color);
                edgeList.add(e);
            }
            // Totals come from the grid solver over every collected position, including ones later
            // skipped as unloaded or unrecognized.
            int[] tot = com.lk.electrical68.grid.GridSolver.totals(sl, comp);
            tag.m_128385_("totals", tot);
        }
        tag.m_128365_("nodes", nodeList);
        tag.m_128365_("edges", edgeList);

        ListTag linkedList = new ListTag();
        for (BlockPos p : linked) {
            CompoundTag c = new CompoundTag();
            c.m_128356_("pos", p.m_121878_());
            // Unloaded positions show "?" as their name, since their block can't be examined.
            c.m_128359_("name", sl.m_46749_(p) ? nameKey(sl, p) : "?");
            // 0 unpowered, 2 powered, 3 unloaded or no power state
            Boolean s = sl.m_46749_(p) ? linkedPower(sl, data, p) : null;
            c.m_128405_("state", s == null ? 3 : s ? 2 : 0);
            linkedList.add(c);
        }
        tag.m_128365_("linked", linkedList);

        ListTag lights = new ListTag();
        for (BlockPos p : linked) {
            if (!sl.m_46749_(p)) continue;
            // A light is listed if it is one of this mod's light devices or a foreign light that
            // can be toggled. Its on state comes from terminalLightOn or from the foreign block's
            // lit property.
            boolean ours = sl.m_7702_(p) instanceof DeviceBlockEntity dbe && dbe.type().isLight();
            BlockState ls = sl.m_8055_(p);
            if (!ours && !isToggleableForeignLight(ls)) continue;
            CompoundTag c = new CompoundTag();
            c.m_128356_("pos", p.m_121878_());
            c.m_128359_("name", nameKey(sl, p));
            c.m_128379_("on", ours ? ((DeviceBlockEntity) sl.m_7702_(p)).terminalLightOn()
                    : ForeignDevices.getBool(ls, "lit"));
            // alarm is set only for this mod's alarm light.
            c.m_128379_("alarm", ours && ((DeviceBlockEntity) sl.m_7702_(p)).type() == DeviceType.ALARM_LIGHT);
            c.m_128379_("powered", ours ? ((DeviceBlockEntity) sl.m_7702_(p)).isPowered()
                    : data.foreignPowered(p));
            lights.add(c);
        }
        tag.m_128365_("lights", lights);

        // linked batteries + splitters: in-screen controls for their outputs
        ListTag power = new ListTag();
        for (BlockPos p : linked) {
            if (!sl.m_46749_(p) || !(sl.m_7702_(p) instanceof DeviceBlockEntity dbe)) continue;
            DeviceType dt = dbe.type();
            // Batteries and the advanced splitter are the only types listed here.
            if (!dt.isBattery() && dt != DeviceType.ADVANCED_SPLITTER) continue;
            CompoundTag c = new CompoundTag();
            c.m_128356_("pos", p.m_121878_());
            c.m_128359_("name", nameKey(sl, p));
            c.m_128359_("kind", dt.isBattery() ? "battery" : "splitter");
            int[] o = dbe.outputs();
            int[] i = dbe.inputs();
            if (dt.isBattery()) {
                c.m_128347_("charge", dbe.getCharge());
                c.m_128405_("set", dbe.batteryOutputSetting());
                c.m_128405_("max", dbe.batteryMaxOut());
                c.m_128405_("charging", dbe.draw());
                c.m_128379_("chained", dbe.batteryFedByBattery);
            } else {
                // A splitter reports its first input and, for each of its 3 outputs, the
                // configured setting (default 10, never below 0) and the value actually produced.
                c.m_128405_("in", i.length > 0 ? i[0] : 0);
                for (int k = 0; k < 3; k++) {
                    c.m_128405_("set" + k, Math.max(0, dbe.cfgInt("out" + k, 10)));
                    c.m_128405_("out" + k, k < o.length ? o[k] : 0);
                }
            }
            power.add(c);
        }
        tag.m_128365_("power", power);
        ListTag trust = new ListTag();
        // Trust entries are listed only for an owned terminal.
        if (owner != null) {
            Ownership.TrustData td = Ownership.TrustData.get(sl.m_7654_());
            for (UUID id : td.trustedBy(owner)) {
                CompoundTag c = new CompoundTag();
                c.m_128362_("id", id);
                c.m_128359_("name", td.name(id));
                trust.add(c);
            }
        }
        tag.m_128365_("trust", trust);
        ListTag al = new ListTag();
        // Alerts are sent in stored order, newest first.
        for (String a : alerts) al.add(net.minecraft.nbt.StringTag.m_129297_(a));
        tag.m_128365_("alerts", al);
        ListTag cams = new ListTag();
        for (CameraLink c : cameras) {
            CompoundTag ct = new CompoundTag();
            // An empty camera name is sent as "Camera".
            ct.m_128359_("name", c.name().isEmpty() ? "Camera" : c.name());
            ct.m_128356_("pos", c.pos().m_121878_());
            // 0 not verifiable here (other dimension, unloaded or missing), 1 unpowered, 2 powered
            boolean here = c.dim().equals(sl.m_46472_().m_135782_());
            boolean loaded = here && sl.m_46749_(c.pos());
            boolean isCam = loaded && SecurityCraftCompat.isCamera(sl.m_8055_(c.pos()));
            // cameraPowered is consulted only when the camera is in this dimension, loaded and
            // still a camera block.
            ct.m_128405_("state", !isCam ? 0 : cameraPowered(sl, c.pos()) ? 2 : 1);
            cams.add(ct);
        }
        tag.m_128365_("cameras", cams);
        return tag;
    }

    /** Cameras that require power report whether they have it; all others count as powered. */
    private static boolean cameraPowered(ServerLevel sl, BlockPos p) {
        var s = sl.m_8055_(p);
        // A camera whose foreign kind doesn't require power, or that has no recognized kind,
        // counts as powered.
        var k = com.lk.electrical68.grid.ForeignDevices.kind(s);
        if (k != null && com.lk.electrical68.grid.ForeignDevices.required(k, s))
            return com.lk.electrical68.grid.ForeignDevices.isPowered(sl, p);
        return true;
    }

    @Nullable
    private CompoundTag nodeTag(ServerLevel sl, GridData data, BlockPos p) {
        // Builds one graph node. nodeTag returns null for a block that is neither this mod's
        // device nor a recognized foreign kind, and that drops it from the graph.
        CompoundTag n = new CompoundTag();
        n.m_128356_("pos", p.m_121878_());
        n.m_128379_("linked", linked.contains(p));
        ListTag ins = new ListTag(), outs = new ListTag();
        if (sl.m_7702_(p) instanceof DeviceBlockEntity be) {
            DeviceType t = be.type();
            String custom = names.get(p);
            n.m_128359_("name", custom != null && !custom.isEmpty() ? custom : be.displayKey());
            n.m_128359_("type", "#" + be.m_58900_().m_60734_().m_7705_());
            n.m_128359_("cat", t.cat.name());
            // State is 2 when powered, 1 when underpowered, 0 otherwise.
            n.m_128405_("state", be.isPowered() ? 2 : be.isUnderpowered() ? 1 : 0);
            n.m_128379_("toggle", t.isSwitch() || t.isLight());
            n.m_128379_("light", t.isLight());
            // For lights, active is the light's on state. For other devices it is the block's
            // ACTIVE property, false when the block has none.
            n.m_128379_("active", t.isLight() ? be.terminalLightOn()
                    : be.m_58900_().m_61138_(DeviceBlock.ACTIVE)
                    && be.m_58900_().m_61143_(DeviceBlock.ACTIVE));
            // Source-like devices carry no cost entry.
            if (!t.isSourceLike()) n.m_128405_("cost", be.cost());
            int[] in = be.inputs(), out = be.outputs();
            // One port entry is written per declared port. If the value array is shorter than the
            // declared ports, the missing ports report 0.
            for (int i = 0; i < t.inputs.length; i++) ins.add(port(t.inputs[i], i < in.length ? in[i] : 0));
            for (int i = 0; i < t.outputs.length; i++) outs.add(port(t.outputs[i], i < out.length ? out[i] : 0));
            // Charge is a whole percent of capacity, with capacity floored at 1 to avoid dividing
            // by zero: 250 of 1000 gives 25.
            if (t.cat == DeviceType.Cat.STORAGE)
                n.m_128405_("charge", (int) Math.round(be.getCharge() * 100.0 / Math.max(1, be.batteryCapacity())));
        } else {
            // Foreign blocks show only if they are a recognized device kind.
            BlockState s = sl.m_8055_(p);
            var k = ForeignDevices.kindAt(sl, p, s);
            if (k == null) return null;
            String custom = names.get(p);
            n.m_128359_("name", custom != null && !custom.isEmpty() ? custom : "#" + s.m_60734_().m_7705_());
            n.m_128359_("type", "#" + s.m_60734_().m_7705_());
            n.m_128359_("cat", "FOREIGN");
            // Foreign nodes report only powered (2) or not (0) and always have exactly one input
            // and one output port.
            n.m_128405_("state", data.foreignPowered(p) ? 2 : 0);
            n.m_128405_("cost", ForeignDevices.costAt(sl, p, k));
            if (isToggleableForeignLight(s)) {
                n.m_128379_("toggle", true); n.m_128379_("light", true);
                n.m_128379_("active", ForeignDevices.getBool(s, "lit"));
            }
            int[] in = data.foreignInputs(p), out = data.foreignOutputs(p);
            ins.add(port("Power In", in.length > 0 ? in[0] : 0));
            outs.add(port(k.outName, out.length > 0 ? out[0] : 0));
        }
        n.m_128365_("ins", ins);
        n.m_128365_("outs", outs);
        return n;
    }

    /** Only foreign lights with a "lit" property (and not from SecurityCraft) can be remotely driven. */
    private static boolean isToggleableForeignLight(BlockState s) {
        return ForeignDevices.kind(s) == ForeignDevices.Kind.LIGHT && !ForeignDevices.isSecurityCraft(s)
                && ForeignDevices.boolProp(s, "lit") != null;
    }

    public boolean canLink(ServerLevel sl, BlockPos p) {
        // Positions more than 128 blocks away (squared distance over 128*128) are rejected.
        if (p.m_123331_(f_58858_) > 128 * 128) return false;
        // An owned terminal links only devices with the same owner.
        UUID devOwner = sl.m_7702_(p) instanceof DeviceBlockEntity be ? be.getOwner()
                : ForeignDevices.owner(sl, p);
        // When both owners are known they must match. When the device has no known owner, only an
        // unowned terminal may link it.
        return owner != null && devOwner != null ? devOwner.equals(owner)
                : owner == null; // an unowned terminal may link anything
    }

    /** Remote light/alarm toggle. */
    private void toggleLight(ServerLevel sl, BlockPos target) {
        // This mod's devices handle the toggle themselves; foreign lights are flipped through
        // their lit property.
        if (sl.m_7702_(target) instanceof DeviceBlockEntity be) {
            be.remoteToggle();
            return;
        }
        BlockState s = sl.m_8055_(target);
        if (!isToggleableForeignLight(s)) return;
        BooleanProperty lit = ForeignDevices.boolProp(s, "lit");
        boolean on = s.m_61143_(lit);
        // Switching on a foreign light that requires power is refused when it has none; switching
        // off always works.
        if (!on && ForeignDevices.required(ForeignDevices.Kind.LIGHT, s)
                && !ForeignDevices.isPowered(sl, target)) return; // no juice, no lights
        // Flag 3 updates neighbors and sends the change to clients.
        sl.m_7731_(target, s.m_61124_(lit, !on), 3);
    }

    /**
     * Compact port entry: n is the port label and v its current value.
     */
    private static CompoundTag port(String name, int v) {
        CompoundTag c = new CompoundTag();
        c.m_128359_("n", name);
        c.m_128405_("v", v);
        return c;
    }

    /** Handles an action sent from the terminal screen, then refreshes the screen unless noted. */
    public void handleTerminalAction(ServerPlayer sp, String action, CompoundTag args) {
        if (!canAccess(sp)) return; // player can no longer reach this terminal
        ServerLevel sl = (ServerLevel) f_58857_;
        // A kind of 0 means the screen didn't say which it is, and the final reopen then picks it
        // from isComputer.
        int kind = args.m_128451_("kind");
        boolean manage = Ownership.canManage(sp, owner);
        boolean isOwner = Ownership.isOwner(sp, owner)
                || (sp.m_150110_().f_35937_
                && sp.m_20310_(2));
        // pos arrives as a packed long. Actions that need a target do nothing when it is absent.
        BlockPos target = args.m_128441_("pos") ? BlockPos.m_122022_(args.m_128454_("pos")) : null;
        switch (action) {
            // A refresh does nothing except reach the reopen at the end.
            case "term:refresh" -> { }
            case "term:standup" -> {
                // Dismounts the player from the desk seat if they are riding anything, and doesn't
                // reopen the screen.
                if (sp.m_20202_() != null) sp.m_8127_();
                return;
            }
            case "term:toggle" -> { // target must be linked or wired into the linked network
                if (manage && powered && target != null
                        && (linked.contains(target) || isInNetwork(sl, target))) toggleLight(sl, target);
            }
            // Unlinking clears the same per-position data as toggleLink.
            case "term:unlink" -> { if (manage && target != null) { linked.remove(target);
                names.remove(target); lastPower.remove(target); lastTrips.remove(target); m_6596_(); } }
            // Linking needs a position that GridPorts can describe and that canLink accepts, so
            // range and ownership apply. The terminal doesn't need to be powered.
            case "term:link" -> { if (manage && target != null
                    && com.lk.electrical68.grid.GridPorts.describe(sl, target) != null
                    && canLink(sl, target)) {
                linked.add(target.m_7949_());
                m_6596_();
            } }
            case "term:rename" -> { // renaming a linked item is a management action like unlinking
                if (manage && target != null
                        && (linked.contains(target) || isInNetwork(sl, target))) { String text = args.m_128461_("text");
                    // Names are cut to 32 characters. For a foreign block, an empty name removes
                    // the stored one and restores the block's default name.
                    if (text.length() > 32) text = text.substring(0, 32);
                    if (sl.m_7702_(target) instanceof DeviceBlockEntity be)
                        be.setCustomName(text); // names travel with the block, not with this kiosk
                    else if (text.isEmpty()) names.remove(target); else names.put(target.m_7949_(), text);
                    m_6596_(); }
            }
            case "term:rename_self" -> {
                // Renames this terminal itself.
                if (manage) setCustomName(args.m_128461_("text")); }
            case "term:trust_add" -> {
                // Only the owner, or a creative operator, edits the trust list, and only for an
                // owned terminal.
                if (isOwner && owner != null) {
                    String name = args.m_128461_("text").trim();
                    if (name.isEmpty()) break;
                    java.util.UUID id = null; String realName = name;
                    // The name is looked up among online players first and then in the server's
                    // profile cache, so an offline player the server has seen can still be
                    // trusted.
                    net.minecraft.server.level.ServerPlayer online = sp.f_8924_.m_6846_().m_11255_(name);
                    if (online != null) { id = online.m_20148_(); realName = online.m_36316_().getName(); }
                    else if (sp.f_8924_.m_129927_() != null) {
                        java.util.Optional<com.mojang.authlib.GameProfile> prof =
                                sp.f_8924_.m_129927_().m_10996_(name);
                        if (prof.isPresent()) { id = prof.get().getId(); realName = prof.get().getName(); }
                    }
                    if (id == null) { // a typo isn't silently stored as a never-matching trust entry
                        sp.m_5661_(net.minecraft.network.chat.Component
                                .m_237110_("msg.electrical68.player_unknown", name)
                                .m_130940_(net.minecraft.ChatFormatting.RED), false);
                        break;
                    }
                    // Trusting the owner is ignored silently.
                    if (id.equals(owner)) break;
                    Ownership.TrustData.get(sp.f_8924_).add(owner, id, realName);
                    sp.m_5661_(net.minecraft.network.chat.Component
                            .m_237110_("msg.electrical68.trusted", realName)
                            .m_130940_(net.minecraft.ChatFormatting.GREEN), false);
                    // A sync packet keyed to the newly trusted player's id is sent.
                    com.lk.electrical68.network.TrustSyncPacket.sendTo(sp.f_8924_, id);
                }
            }
            case "term:trust_remove" -> {
                // Removal needs the id stored as a UUID in the arguments.
                if (isOwner && owner != null && args.m_128403_("id")) {
                    UUID id = args.m_128342_("id");
                    Ownership.TrustData.get(sp.f_8924_).remove(owner, id);
                    com.lk.electrical68.network.TrustSyncPacket.sendTo(sp.f_8924_, id);
                }
            }
            case "term:battery_out" -> {
                // Battery and splitter edits need management rights, a powered terminal and a
                // directly linked target. delta is added to the current setting.
                if (manage && powered && target != null && linked.contains(target)
                        && sl.m_7702_(target) instanceof DeviceBlockEntity be && be.type().isBattery())
                    be.setBatteryOutput(be.batteryOutputSetting() + args.m_128451_("delta"));
            }
            case "term:splitter_out" -> {
                if (manage && powered && target != null && linked.contains(target)
                        && sl.m_7702_(target) instanceof DeviceBlockEntity be
                        && be.type() == DeviceType.ADVANCED_SPLITTER) {
                    // Example: a stored 10 with delta -15 gives 0, and delta 20000 gives 10000. An
                    // index outside 0..2 is clamped to the nearest output.
                    int k = net.minecraft.util.Mth.m_14045_(args.m_128451_("index"), 0, 2);
                    be.setCfgInt("out" + k, net.minecraft.util.Mth.m_14045_(be.cfgInt("out" + k, 10) + args.m_128451_("delta"), 0, 10000));
                }
            }
            // Clearing alerts needs management rights and is saved at once.
            case "term:clear_alerts" -> { if (manage) { alerts.clear(); m_6596_(); } }
            case "term:camera" -> { // mount a linked SecurityCraft camera
                if (!manage) break;
                int i = args.m_128451_("index");
                // An out-of-range index does nothing but still reopens the screen.
                if (i < 0 || i >= cameras.size()) break;
                CameraLink c = cameras.get(i);
                if (!powered) { sp.m_5661_(net.minecraft.network.chat.Component
                        .m_237115_("msg.electrical68.no_power")
                        .m_130940_(net.minecraft.ChatFormatting.RED), true); break; }
                // The camera must be in this dimension, in a loaded chunk and still a camera
                // block.
                if (!c.dim().equals(sl.m_46472_().m_135782_()) || !sl.m_46749_(c.pos())
                        || !SecurityCraftCompat.isCamera(sl.m_8055_(c.pos()))) {
                    sp.m_5661_(net.minecraft.network.chat.Component
                            .m_237115_("msg.electrical68.camera_missing")
                            .m_130940_(net.minecraft.ChatFormatting.RED), true);
                    break;
                }
                if (!cameraPowered(sl, c.pos())) {
                    sp.m_5661_(net.minecraft.network.chat.Component
                            .m_237115_("msg.electrical68.camera_unpowered")
                            .m_130940_(net.minecraft.ChatFormatting.RED), true);
                    break;
                }
                SecurityCraftCompat.mountCamera(sl, c.pos(), sp);
                sl.m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_12490_.m_203334_(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.2f);
                return; // the player now views through the camera, so the screen is not reopened
            }
            // Unknown actions are ignored and the screen isn't reopened.
            default -> { return; }
        }
        // Every action that reaches here resends a fresh snapshot.
        openScreen(sp, kind == 0 ? (isComputer() ? 2 : 1) : kind);
    }

    /**
     * Uses the same bounded breadth-first walk as snapshot and stops at 160 visited positions, so
     * a target wired beyond that cap counts as outside the network.
     */
    private boolean isInNetwork(ServerLevel sl, BlockPos target) {
        GridData data = GridData.get(sl);
        Deque<BlockPos> q = new ArrayDeque<>(linked);
        Set<BlockPos> seen = new HashSet<>();
        while (!q.isEmpty() && seen.size() < 160) {
            BlockPos p = q.poll();
            if (!seen.add(p)) continue;
            if (p.equals(target)) return true;
            for (Wire w : data.wiresAt(p))
                q.add(w.fromPos.equals(p) ? w.toPos : w.fromPos);
        }
        return false;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag l = new ListTag();
        for (BlockPos p : linked) l.add(net.minecraft.nbt.LongTag.m_128882_(p.m_121878_()));
        tag.m_128365_("Linked", l);
        CompoundTag nm = new CompoundTag();
        // Names are keyed by the packed position written as a decimal string, since tag keys must
        // be strings.
        for (Map.Entry<BlockPos, String> e : names.entrySet()) nm.m_128359_(Long.toString(e.getKey().m_121878_()), e.getValue());
        tag.m_128365_("Names", nm);
        ListTag al = new ListTag();
        for (String a : alerts) al.add(net.minecraft.nbt.StringTag.m_129297_(a));
        tag.m_128365_("Alerts", al);
        ListTag cams = new ListTag();
        for (CameraLink c : cameras) {
            CompoundTag ct = new CompoundTag();
            // The dimension id is saved as text and parsed back on load.
            ct.m_128359_("Dim", c.dim().toString());
            ct.m_128356_("Pos", c.pos().m_121878_());
            ct.m_128359_("Name", c.name());
            cams.add(ct);
        }
        tag.m_128365_("Cameras", cams);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Each collection is cleared before reading, so a load replaces the state instead of
        // merging into it.
        linked.clear();
        // The list type number picks long (4), string (8) or compound (10) tags; a list stored
        // with another element type reads as empty.
        for (net.minecraft.nbt.Tag t : tag.m_128437_("Linked", 4)) linked.add(BlockPos.m_122022_(((net.minecraft.nbt.LongTag) t).m_7046_()));
        names.clear();
        CompoundTag nm = tag.m_128469_("Names");
        // Keys that don't parse as numbers are dropped.
        for (String k : nm.m_128431_()) try { names.put(BlockPos.m_122022_(Long.parseLong(k)), nm.m_128461_(k)); } catch (NumberFormatException ignored) {}
        alerts.clear();
        for (net.minecraft.nbt.Tag t : tag.m_128437_("Alerts", 8)) alerts.add(t.m_7916_());
        cameras.clear();
        for (net.minecraft.nbt.Tag t : tag.m_128437_("Cameras", 10)) {
            CompoundTag ct = (CompoundTag) t;
            // A dimension id that fails to parse drops that camera.
            ResourceLocation dim = ResourceLocation.m_135820_(ct.m_128461_("Dim"));
            if (dim != null) cameras.add(new CameraLink(dim, BlockPos.m_122022_(ct.m_128454_("Pos")), ct.m_128461_("Name")));
        }
    }

    private static ResourceKey<Level> key(ResourceLocation dim) {
        return ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, dim);
    }
}
