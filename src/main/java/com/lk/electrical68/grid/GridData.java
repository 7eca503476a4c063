/*
 * Holds each level's electrical grid: wires keyed by id with a per-position index, the id counter
 * and the safe-zone generator positions, which are saved. It also holds timed overrides, active
 * broadcasts and package-visible maps of foreign-device power, inputs, outputs, nodes and powered
 * sets, none of which are saved. tick first enforces queued devices and expires overrides. It then
 * reruns GridSolver when markDirty or setBroadcast requested it, or else on every 20th call. Wire
 * edits rebuild the index, mark the data for saving, request a re-solve and send a WireDeltaPacket
 * to the dimension. Instances should come from get, which binds the level that tick, removeWire
 * and isOverridden read.
 */
package com.lk.electrical68.grid;

import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.network.E68Network;
import com.lk.electrical68.network.PoweredSyncPacket;
import com.lk.electrical68.network.WireDeltaPacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Per-level grid state: wires, broadcast frequencies, and the foreign-device
 * overrides.
 */
public class GridData extends SavedData {

    public static final String NAME = "electrical68_grid";

    /**
     * Not saved; rebound on every get call and null on a freshly loaded instance until then.
     */
    private ServerLevel level;

    /**
     * Insertion order is kept, so saving writes wires in the order they were added, and recolor's
     * put on an existing id keeps its place.
     */
    private final Map<Long, Wire> wires = new LinkedHashMap<>();
    /**
     * Each wire is listed under both endpoints; reindex rebuilds this map wholesale after every
     * wire change.
     */
    private final Map<BlockPos, List<Wire>> byPos = new HashMap<>();
    /**
     * load raises this past every saved wire id, so new ids never reuse an existing one.
     */
    private long nextId = 1;

    /**
     * Position to the game time at which its override ends.
     */
    private final Map<BlockPos, Long> overrides = new HashMap<>();
    public final Set<BlockPos> seismicSensors = new HashSet<>();

    /** where -> frequency; present while active. */
    private final Map<BlockPos, Integer> broadcasts = new HashMap<>();
    /**
     * Snapshot of broadcasts taken just before each solve, so isFrequencyActive reflects the last
     * solve rather than later setBroadcast calls.
     */
    private Set<Integer> activeFrequencies = new HashSet<>();

    /**
     * Not saved with the level; package-visible so other classes here read them directly, as
     * Bulbs.tick does with foreignPowered.
     */
    final Map<BlockPos, Boolean> foreignPowered = new HashMap<>();
    final Map<BlockPos, int[]> foreignIn = new HashMap<>();
    final Map<BlockPos, int[]> foreignOut = new HashMap<>();
    Set<BlockPos> nodes = new HashSet<>();
    final Set<BlockPos> poweredLights = new HashSet<>();
    final Set<BlockPos> poweredFeMachines = new HashSet<>();
    final Set<BlockPos> poweredSafeZones = new HashSet<>();

    private final Set<BlockPos> safeZoneGenerators = new HashSet<>();

    /**
     * Positions to re-enforce, drained at the start of the next tick.
     */
    private final Set<BlockPos> pendingEnforce = new HashSet<>();
    private boolean solveNeeded = true;
    long lastSolve = -1;
    /**
     * Calls to tick since the last solve.
     */
    private int counter;

    public static GridData get(ServerLevel level) {
        GridData data = level.m_8895_().m_164861_(
                GridData::load, GridData::new, NAME);
        data.level = level;
        return data;
    }

    public ServerLevel level() { return level; }

    public static GridData load(CompoundTag tag) {
        GridData data = new GridData();
        // A missing NextId reads as 0, so the floor of 1 keeps id 0 unused.
        data.nextId = Math.max(1, tag.m_128454_("NextId"));
        for (Tag t : tag.m_128437_("Wires", 10)) {
            Wire w = Wire.load((CompoundTag) t);
            data.wires.put(w.id, w);
            data.nextId = Math.max(data.nextId, w.id + 1);
        }
        // byPos is not saved; it is rebuilt from the loaded wires.
        data.reindex();
        // Safe-zone generators are stored as one long array of packed positions.
        for (long l : tag.m_128467_("SafeZones"))
            data.safeZoneGenerators.add(BlockPos.m_122022_(l));
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("NextId", nextId);
        ListTag list = new ListTag();
        for (Wire w : this.wires.values()) list.add(w.save());
        tag.m_128365_("Wires", list);
        tag.m_128388_("SafeZones",
                safeZoneGenerators.stream().mapToLong(BlockPos::m_121878_).toArray());
        return tag;
    }

    private void reindex() {
        byPos.clear();
        for (Wire w : this.wires.values()) {
            byPos.computeIfAbsent(w.fromPos, k -> new ArrayList<>()).add(w);
            byPos.computeIfAbsent(w.toPos, k -> new ArrayList<>()).add(w);
        }
    }

    // ---- tick ---------------------------------------------------------------

    public void tick() {
        long now = level.m_46467_();
        if (!pendingEnforce.isEmpty()) {
            // Copies and clears first, so any position that enforce schedules again runs on the
            // next tick and the set isn't modified while it is iterated.
            List<BlockPos> list = new ArrayList<>(pendingEnforce);
            pendingEnforce.clear();
            for (BlockPos p : list) ForeignDevices.enforce(level, this, p);
        }
        if (!overrides.isEmpty()) {
            List<BlockPos> expired = new ArrayList<>();
            for (Map.Entry<BlockPos, Long> e : overrides.entrySet())
                if (e.getValue() <= now) expired.add(e.getKey());
            if (!expired.isEmpty()) {
                for (BlockPos p : expired) {
                    overrides.remove(p);
                    pendingEnforce.add(p);
                    // Only non-node positions get an unpowered sync here.
                    if (!isNode(p)) PoweredSyncPacket.update(level, p, false);
                }
                markDirty();
            }
        }
        counter++;
        // With no pending request, the 20th call since the last solve triggers one.
        if (solveNeeded || counter >= 20) {
            counter = 0;
            solveNeeded = false;
            activeFrequencies = new HashSet<>(broadcasts.values());
            GridSolver.solve(level, this);
        }
    }

    /** Requests a re-solve on the next cycle. */
    public void markDirty() {
        solveNeeded = true;
    }

    /** Re-enforce one device on the next cycle. */
    public void scheduleEnforce(BlockPos pos) {
        pendingEnforce.add(pos.m_7949_());
    }

    // ---- graph API ----------------------------------------------------------

    public Collection<Wire> wires() { return wires.values(); }

    @Nullable
    public Wire wire(long id) { return wires.get(id); }

    public List<Wire> wiresAt(BlockPos pos) {
        return byPos.getOrDefault(pos, Collections.emptyList());
    }

    /**
     * The port is checked against whichever end sits at pos; a wire from pos back to pos checks
     * both ends.
     */
    public boolean isPortUsed(BlockPos pos, int port) {
        for (Wire w : wiresAt(pos)) {
            if ((w.fromPos.equals(pos) && w.fromPort == port)
                    || (w.toPos.equals(pos) && w.toPort == port)) return true;
        }
        return false;
    }

    public long newId() {
        long id = nextId++;
        // Marks the data for saving so the advanced counter persists even if no wire is added.
        m_77762_();
        return id;
    }

    public void addWire(Wire w) {
        wires.put(w.id, w);
        // Full rebuild of the index, costing time in proportion to the total wire count.
        reindex();
        m_77762_();
        markDirty();
        E68Network.sendToDimension(level, new WireDeltaPacket(List.of(w), new long[0]));
    }

    public void removeWire(long id, @Nullable BlockPos dropAt, @Nullable Player refundTo) {
        Wire w = wires.remove(id);
        if (w == null) return;
        reindex();
        m_77762_();
        markDirty();
        // A refund to a player takes precedence; otherwise the item drops at dropAt only if it is
        // loaded, and with neither it is not given at all.
        ItemStack stack = w.toStack();
        if (refundTo != null) ItemHandlerHelper.giveItemToPlayer(refundTo, stack);
        else if (dropAt != null && level.m_46749_(dropAt))
            Block.m_49840_(level, dropAt, stack);
        E68Network.sendToDimension(level, new WireDeltaPacket(List.of(), new long[]{id}));
    }

    /** True if a cable from `from` to `to` would close a loop in the flow graph. */
    public boolean wouldLoop(BlockPos from, BlockPos to) {
        // Breadth-first from to along wire direction; reaching from means the new wire would close
        // a cycle. With A→B existing, adding B→A starts at A, follows A→B, reaches B and returns
        // true.
        if (from.equals(to)) return true;
        Deque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(to);
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            if (!seen.add(p)) continue;
            if (p.equals(from)) return true;
            for (Wire w : wiresAt(p)) {
                if (w.fromPos.equals(p)) queue.add(w.toPos);
            }
        }
        return false;
    }

    /**
     * True if a battery lies upstream of `from` and another downstream of
     * `to`, so the cable would chain batteries in series.
     */
    public boolean wouldChainBatteries(ServerLevel level, BlockPos from, BlockPos to) {
        return reachesBattery(level, from, false) && reachesBattery(level, to, true);
    }

    /** BFS toward consumers (flow=true) or producers (flow=false), looking for a battery. */
    private boolean reachesBattery(ServerLevel level, BlockPos start, boolean flow) {
        Deque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(start);
        // hard cap: a pathological wire maze must not freeze the game thread
        while (!queue.isEmpty() && seen.size() < 2048) {
            BlockPos p = queue.poll();
            if (!seen.add(p)) continue;
            // The loaded check comes first so the block entity lookup never touches an unloaded
            // chunk.
            if (level.m_46749_(p) && level.m_7702_(p) instanceof DeviceBlockEntity dev
                    && dev.type().isBattery()) return true;
            for (Wire w : wiresAt(p)) {
                // flow=true follows wires out of p; flow=false walks them backwards to their
                // sources.
                if (flow && w.fromPos.equals(p)) queue.add(w.toPos);
                if (!flow && w.toPos.equals(p)) queue.add(w.fromPos);
            }
        }
        return false;
    }

    // ---- picking ------------------------------------------------------------

    /** Ray-picks the cable the crosshair is looking at. */
    @Nullable
    public Wire pick(Vec3 eye, Vec3 end, boolean showInvisible) {
        return pick(wires.values(), eye, end, showInvisible);
    }

    /** Ray-picks from any collection of wires. */
    @Nullable
    public static Wire pick(Collection<Wire> wires, Vec3 eye, Vec3 end, boolean showInvisible) {
        Wire best = null;
        double bestFrac = Double.MAX_VALUE;
        double reach = eye.m_82554_(end);
        for (Wire w : wires) {
            if (w.invis && !showInvisible) continue;
            // Skips wires whose first point is more than 64 blocks from the eye, comparing squared
            // distances (4096).
            if (w.points.get(0).m_82557_(eye) > 64 * 64) continue;
            double[] pd = WireMath.pathDistance(eye, end, w.points);
            // A hit needs pd[0] under 0.18; among hits the smallest pd[1] times reach wins.
            if (pd[0] < 0.18 && pd[1] * reach < bestFrac) {
                bestFrac = pd[1] * reach;
                best = w;
            }
        }
        return best;
    }

    /** Recolors a wire and syncs the updated copy. */
    public void recolor(long id, int color) {
        Wire w = wires.get(id);
        if (w == null) return;
        // withColor yields a new Wire, stored under the same id.
        Wire updated = w.withColor(color);
        wires.put(id, updated);
        // Needed because byPos still holds the old wire object.
        reindex();
        m_77762_();
        E68Network.sendToDimension(level, new WireDeltaPacket(List.of(updated), new long[0]));
    }

    // ---- query API for devices ----------------------------------------------

    /** True if a non-hose wire ends at this position. */
    public boolean fedByWire(BlockPos pos) {
        // Hose wires are ignored, and only wires ending here count, not wires starting here.
        for (Wire w : wiresAt(pos))
            if (!w.hose && w.toPos.equals(pos)) return true;
        return false;
    }

    public boolean isNode(BlockPos pos) { return nodes.contains(pos); }

    public Set<BlockPos> nodes() { return nodes; }

    public void setBroadcast(BlockPos pos, int freq, boolean active) {
        Integer before = broadcasts.get(pos);
        if (active) broadcasts.put(pos.m_7949_(), freq);
        else broadcasts.remove(pos);
        // Compares before and after, so repeating the same state requests no re-solve.
        if (!Objects.equals(before, broadcasts.get(pos))) solveNeeded = true;
    }

    public boolean isFrequencyActive(int freq) {
        return activeFrequencies.contains(freq);
    }

    public void override(BlockPos pos, long until) {
        overrides.put(pos.m_7949_(), until);
        markDirty();
    }

    public boolean isOverridden(BlockPos pos) {
        Long t = overrides.get(pos);
        // An override stops counting exactly at its until tick.
        return t != null && t > level.m_46467_();
    }

    public boolean foreignPowered(BlockPos pos) {
        // True when the last solve marked the position powered or an override is still active.
        return Boolean.TRUE.equals(foreignPowered.get(pos)) || isOverridden(pos);
    }

    public int[] foreignInputs(BlockPos pos) {
        // Returns a new empty array when nothing is recorded.
        return foreignIn.getOrDefault(pos, new int[0]);
    }

    public int[] foreignOutputs(BlockPos pos) {
        return foreignOut.getOrDefault(pos, new int[0]);
    }

    public Set<BlockPos> poweredLights() { return poweredLights; }

    public Set<BlockPos> poweredSafeZones() { return poweredSafeZones; }

    public void addSafeZoneGenerator(BlockPos p) {
        // Marks for saving only when the position was newly added.
        if (safeZoneGenerators.add(p.m_7949_())) m_77762_();
    }

    public void removeSafeZoneGenerator(BlockPos p) {
        if (safeZoneGenerators.remove(p)) m_77762_();
    }

    /** Nearest other safe-zone generator within maxDist (horizontally) of a point, if any. */
    @Nullable
    public BlockPos safeZoneWithin(BlockPos at, int maxDist) {
        BlockPos best = null;
        // Compares squared horizontal distances and ignores y; with maxDist 10, a generator at dx
        // 6 and dz 8 gives 100, which is not below 100, so it is excluded.
        double bd = (double) maxDist * maxDist;
        for (BlockPos p : safeZoneGenerators) {
            // Skips a generator at the query point itself.
            if (p.equals(at)) continue;
            double dx = p.m_123341_() - at.m_123341_(), dz = p.m_123343_() - at.m_123343_();
            double d = dx * dx + dz * dz;
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }
}
