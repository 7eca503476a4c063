package com.lk.thermal68.room;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One sealed room: its cells, their six neighbours, the face on every side, and the
 * temperature and smoke of every cell. Cells mix with their neighbours, trade heat with
 * the walls and with whatever lies beyond the openings, and the heat and smoke sources
 * inside give or take heat and smoke.
 */
final class Room {
    /**
     * DOWN and UP must stay 0 and 1. The scanner fills slot d from Direction.values()[d], and
     * those are the first two values there. Slots 2 to 5 are the four sides.
     */
    static final int DOWN = 0, UP = 1;

    private static int nextId = 1;

    /** mixing between neighbouring cells: sideways, warm air going up, and the rest */
    private static final float MIX      = 0.11f;
    private static final float MIX_RISE = 0.16f;
    private static final float MIX_SINK = 0.06f;
    /** how fast a wall takes heat from the air in the room, and gives it to the other side */
    private static final float WALL_IN  = 3.0f;
    private static final float WALL_OUT = 1.5f;
    /**
     * Ids start at 1 and go up by one for each room built.
     */
    final int id = nextId++;

    /** every cell in the room, and its position */
    final long[] pos;
    final Long2IntOpenHashMap index;
    /** the six neighbours of a cell, by slot, -1 where there is none */
    final int[] nb;
    /** what is on the far side of each slot that is not a neighbour */
    final byte[] face;
    /** slots that stand on a door, and the position two blocks beyond each one */
    final int[] doorSlot;
    final long[] doorFar;

    /** sources in or around the room, the cells they heat and the cells they smoke */
    final long[] srcPos;
    final int[][] srcCells;
    final int[][] srcSmokeCells;

    final float wallMass;

    /** open-sky cells the scan found next to the room */
    final int vents;
    /** closed and open doors around the room */
    final int doorsClosed, doorsOpen;

    final int minX, minY, minZ, maxX, maxY, maxZ;

    /** temperature, and smoke density 0..1, per cell */
    float[] temp, smoke;
    private float[] tmp; // scratch, swapped with temp or smoke after each step
    /** temperature of the walls */
    float wallTemp;
    long scannedAt;
    /** the outside and ground temperatures of the last heat step */
    float lastOutside, lastGround;
    /** is any cell smoky enough to be worth moving and showing */
    boolean anySmoke;
    /** the share of the smoke in here that is fumes, 0..1, blended as it is made */
    float fumeShare;
    /** the cell each cell's air drifts to, towards the nearest exit, or -1 */
    private int[] draft;
    /** slots that open out: vents, open doors and leaves */
    private int[] exits;

    Room(long[] pos, Long2IntOpenHashMap index, int[] nb, byte[] face, int[] doorSlot,
         long[] doorFar, long[] srcPos, int[][] srcCells, int[][] srcSmokeCells,
         float wallMass, int vents, int doorsClosed, int doorsOpen) {
        this.pos = pos;
        this.index = index;
        this.nb = nb;
        this.face = face;
        this.doorSlot = doorSlot;
        this.doorFar = doorFar;
        this.srcPos = srcPos;
        this.srcCells = srcCells;
        this.srcSmokeCells = srcSmokeCells;
        // The mass is at least 1, so the wall update never divides by zero or by a tiny mass, even
        // in a room with no outer faces.
        this.wallMass = Math.max(1f, wallMass);
        this.vents = vents;
        this.doorsClosed = doorsClosed;
        this.doorsOpen = doorsOpen;

        int nx0 = Integer.MAX_VALUE, ny0 = nx0, nz0 = nx0, nx1 = Integer.MIN_VALUE, ny1 = nx1, nz1 = nx1;
        for (long p : pos) {
            int x = BlockPos.m_121983_(p), y = BlockPos.m_122008_(p), z = BlockPos.m_122015_(p);
            nx0 = Math.min(nx0, x); ny0 = Math.min(ny0, y); nz0 = Math.min(nz0, z);
            nx1 = Math.max(nx1, x); ny1 = Math.max(ny1, y); nz1 = Math.max(nz1, z);
        }
        minX = nx0; minY = ny0; minZ = nz0; maxX = nx1; maxY = ny1; maxZ = nz1;
        temp = new float[pos.length];
        smoke = new float[pos.length];
        tmp = new float[pos.length];
        buildDraft();
    }

    /** a face that smoke can leave through */
    private static boolean wayOut(Face f) {
        return f == Face.VENT || f == Face.DOOR_OPEN || f == Face.LEAVES;
    }

    /** which neighbour each cell's air drifts towards */
    private void buildDraft() {
        int n = pos.length;
        draft = new int[n];
        Arrays.fill(draft, -1);
        int[] dist = new int[n];
        Arrays.fill(dist, Integer.MAX_VALUE);
        int[] queue = new int[n];
        int head = 0, tail = 0;
        IntArrayList ex = new IntArrayList();

        // Every cell with an exit face starts the search at distance 0. The dist check keeps a
        // cell with several exits from being queued twice, so a queue of n always has room.
        for (int i = 0; i < n; i++) {
            for (int d = 0; d < 6; d++) {
                if (nb[i * 6 + d] < 0 && wayOut(Face.VALUES[face[i * 6 + d]])) {
                    ex.add(i * 6 + d);
                    if (dist[i] != 0) { dist[i] = 0; queue[tail++] = i; }
                }
            }
        }
        exits = ex.toIntArray();

        // This is breadth-first, so dist is the fewest steps through the room to any exit. Cells
        // with no path keep MAX_VALUE.
        while (head < tail) {
            int i = queue[head++];
            for (int d = 0; d < 6; d++) {
                int j = nb[i * 6 + d];
                if (j >= 0 && dist[j] == Integer.MAX_VALUE) {
                    dist[j] = dist[i] + 1;
                    queue[tail++] = j;
                }
            }
        }

        for (int i = 0; i < n; i++) {
            // Exit cells, and cells cut off from every exit, keep -1 and do not drift.
            if (dist[i] == 0 || dist[i] == Integer.MAX_VALUE) continue;
            // one step nearer an exit, up first, down last
            int best = -1;
            // A reached cell always has a neighbour one step nearer. The order only breaks ties,
            // so air rises when it can and sinks only when nothing else is as near.
            for (int d : new int[] {UP, 2, 3, 4, 5, DOWN}) {
                int j = nb[i * 6 + d];
                if (j >= 0 && dist[j] == dist[i] - 1) { best = j; break; }
            }
            draft[i] = best;
        }
    }

    int size() {
        return pos.length;
    }

    /** the cell a block position is in, or -1 */
    int cell(long p) {
        return index.get(p);
    }

    double centerX() {
        // A block spans x to x+1, hence the +1: minX 0 and maxX 3 give 2.0.
        return (minX + maxX + 1) * 0.5;
    }

    double centerY() {
        return (minY + maxY + 1) * 0.5;
    }

    double centerZ() {
        return (minZ + maxZ + 1) * 0.5;
    }

    BlockPos center() {
        return BlockPos.m_274561_(centerX(), minY, centerZ());
    }

    /** the average temperature over all cells */
    float meanTemp() {
        double s = 0;
        for (float t : temp) s += t;
        // The max with 1 makes an empty room read 0 instead of NaN.
        return (float) (s / Math.max(1, temp.length));
    }

    float meanSmoke() {
        double s = 0;
        for (float t : smoke) s += t;
        return (float) (s / Math.max(1, smoke.length));
    }

    boolean near(double x, double y, double z, double r) {
        return x > minX - r && x < maxX + 1 + r && y > minY - r && y < maxY + 1 + r
            && z > minZ - r && z < maxZ + 1 +r;
    }

    /* ---------------- the settle ---------------- */

    /**
     * One heat step.
     *
     * Every cell mixes with its neighbours, trades heat with the walls and with whatever
     * lies beyond the openings; the walls trade with the outside or the ground. Then the
     * sources pull their cells towards their own temperature, and all is clamped.
     *
     * @param b the step scale
     */
    void stepHeat(ServerLevel level, Rooms.LevelRooms lr,
                  float out, float ground, float b, float wallLoss) {
        this.lastOutside = out;
        this.lastGround = ground;

        int n = pos.length;
        // Reads come only from t and writes go only to nt, so every cell sees the same old
        // temperatures whatever the cell order.
        float[] t = temp, nt = tmp;
        float tw = wallTemp;
        float wallFlow = 0; // heat going into the walls
        int doorIdx = 0;

        for (int i = 0; i < n; i++) {
            float ti = t[i];
            float flow = 0, coef = 0;
            int base = i * 6;
            for (int d = 0; d < 6; d++) {
                int j = nb[base + d];
                if (j >= 0) {
                    // warm air goes up more readily than it comes down
                    float tj = t[j];
                    // For two stacked cells both ends pick the same k, MIX_RISE when the lower one
                    // is warmer. What one cell gains, the other loses.
                    float k = d == UP   ? (ti > tj ? MIX_RISE : MIX_SINK)
                            : d == DOWN ? (tj > ti ? MIX_RISE : MIX_SINK) : MIX;
                    flow += k * (tj - ti);
                    coef += k;
                    continue;
                }

                Face f = Face.VALUES[face[base + d]];
                if (f == Face.AIR) continue;

                if (f.solid) {
                    // walls: the air trades with the wall, the wall with the outside or the ground
                    float kin  = f.heat * WALL_IN  * wallLoss * b;
                    float kout = f.heat * WALL_OUT * wallLoss * b;
                    // Downward faces and earth trade with the ground; every other wall trades with
                    // the outside.
                    float other = f != Face.EARTH && d != DOWN ? out : ground;

                    // Every cell trades with the old wall temperature tw. The wall itself only
                    // changes after the loop.
                    flow += kin * (tw - ti);
                    coef += kin;

                    wallFlow += kin * (ti - tw) + kout * (other - tw);
                } else {
                    // openings let the outside in, or the room beyond a door
                    float other = out;
                    if (f.door) {
                        // doorSlot is ascending because the scanner adds slots in cell order, then
                        // side order. The slots here are visited in the same order, so one cursor
                        // walks the list once per step.
                        for (; doorIdx < doorSlot.length && doorSlot[doorIdx] < base + d; doorIdx++);
                        if (doorIdx < doorSlot.length && doorSlot[doorIdx] == base + d) {
                            Float o = lr.tempAt(doorFar[doorIdx], this);
                            // A null answer leaves the door trading with the outside temperature.
                            if (o != null) other = o;
                        }
                    }

                    float k = f.heat * b;
                    flow += k * (other - ti);
                    coef += k;
                }
            }

            // no more than 90% of a cell changes in one go
            if (coef > 0.9f) flow *= 0.9f / coef;
            nt[i] = ti + flow;
        }

        // The wall takes in what the air gave, and what it got from the other side
        wallTemp = tw + wallFlow / wallMass;

        // The buffers are swapped, and the old temperatures become scratch.
        tmp = t;
        temp = nt;

        // Sources last: each pulls its cells towards its own temperature
        for (int s = 0; s < srcPos.length; s++) {
            BlockState st = level.m_8055_(BlockPos.m_122022_(srcPos[s]));
            HeatSources.Spec spec = HeatSources.spec(st);
            // A block that is no longer a source is skipped but keeps its slot. It counts again if
            // a source stands there later.
            if (spec == null) continue;

            int[] cells = srcCells[s];
            // Strength is shared among the source's cells, so with four cells each moves a quarter
            // as much.
            float p = HeatSources.strength(spec) * b / cells.length;
            for (int c : cells) {
                float tc = temp[c];
                if (spec.heatOnly() && spec.temp() <= tc) continue;
                if (spec.coolOnly() && spec.temp() >= tc) continue;
                // This is a mean of the cell (weight 1) and the source (weight p). With p 1, a
                // cell at 10 and a source at 30 give 20, so the cell never passes the source's
                // temperature.
                temp[c] = (tc + p * spec.temp()) / (1 + p); // weighted mean
            }
        }

        for (int i = 0; i < n; i++) temp[i] = Math.max(-20f, Math.min(80f, temp[i]));
    }

    /**
     * One smoke step: smoke moves a few times, the sources add to it, it thins out,
     * and some is shown leaving through the exits.
     *
     * @param b the step scale
     */
    void stepSmoke(ServerLevel level, Rooms.LevelRooms lr, float b, boolean emit) {
        // Smoke moves three times per call, while emission and decay run once.
        for (int k = 0; k < SMOKE_SUBSTEPS; k++) moveSmoke(lr);
        emitAndDecay(level, b, emit);
        pourOut(level);
    }

    /**
     * Shows smoke leaving through the exits, more likely the thicker it is,
     * only above a minimum density and at most six particles a call.
     */
    private void pourOut(ServerLevel level) {
        if (!anySmoke || exits.length == 0) return;
        int shown = 0;
        for (int slot : exits) {
            int c = slot / 6, d = slot % 6;
            float v = smoke[c];
            // The chance of a particle is v * 1.5, so a cell at 0.67 or more always shows one and
            // a cell below 0.08 never does.
            if (v < 0.08f || level.f_46441_.m_188501_() > v * 1.5f) continue;

            Direction dir = Direction.m_122376_(d);
            long p = pos[c];

            // just outside the opening, on the side that faces out
            double x = BlockPos.m_121983_(p) + 0.5 + dir.m_122429_() * 0.55;
            double y = BlockPos.m_122008_(p) + 0.5 + dir.m_122430_() * 0.55;
            double z = BlockPos.m_122015_(p) + 0.5 + dir.m_122431_() * 0.55;

            level.m_8767_(ParticleTypes.f_123777_, x, y, z, 0,
                dir.m_122429_() * 0.6, dir.m_122430_() * 0.6 + 0.4, dir.m_122431_() * 0.6, 0.05);
            // Exits are walked in slot order, so when many are smoky the earlier cells of the room
            // get the particles.
            if (++shown >= 6) return;
        }
    }

    private void moveSmoke(Rooms.LevelRooms lr) {
        int n = pos.length;
        float[] s = smoke, ns = tmp;
        // Flows are reckoned from s and applied to the copy ns. Cell order therefore does not
        // matter, and each move takes from one cell what it adds to another.
        System.arraycopy(s, 0, ns, 0, n);
        int doorIdx = 0;

        for (int i = 0; i < n; i++) {
            float si = s[i];
            int base = i * 6;

            int up = nb[base + UP];
            if (up >= 0) {
                // Rising slows as the cell above fills: 0.5 under 0.5 moves 0.055 up. The small
                // second term can go negative and draw smoke down from a thicker cell above.
                float f = 0.22f * si * Math.max(0, 1 - s[up]) + 0.02f * (si - s[up]);
                ns[i] -= f;
                ns[up] += f;
            }
            // spill sideways
            for (int d = 3; d <= 5; d += 2) {
                int j = nb[base + d];
                if (j < 0) continue;
                float f = 0.08f * (si - s[j]);
                ns[i] -= f;
                ns[j] += f;
            }
            // leaks through the faces, and through doors to the room beyond
            float leak = 0;
            for (int d = 0; d < 6; d++) {
                if (nb[base + d] >= 0) continue;
                Face f = Face.VALUES[face[base + d]];
                if (f.smoke <= 0) continue;
                float other = 0;
                if (f.door) {
                    for (; doorIdx < doorSlot.length && doorSlot[doorIdx] < base + d; doorIdx++);
                    if (doorIdx < doorSlot.length && doorSlot[doorIdx] == base + d) {
                        Float o = lr.smokeAt(doorFar[doorIdx], this);
                        if (o != null) other = o;
                    }
                }
                float k = f.smoke * (d == UP && f == Face.VENT ? 1.5f : 1) / 3f;
                leak += k * (si - other);
            }

            // no more than half a cell leaks out in one pass
            if (leak > 0.5f * si) leak = 0.5f * si;
            ns[i] -= leak;
            int to = draft[i];
            if (to >= 0 && si > 0) {
                float f = 0.09f * si;
                ns[i] -= f;
                ns[to] += f;
            }

        }
        tmp = s;
        smoke = ns;
        // The moves above can overdraw a cell, so anything below zero is set back to zero.
        for (int i = 0; i < n; i++) if (smoke[i] < 0) smoke[i] = 0;
    }

    /** Adds the sources' smoke, then lets all smoke thin out a little. */
    private void emitAndDecay(ServerLevel level, float b, boolean emit) {
        int n = pos.length;
        boolean any = false;

        if (emit) {
            float e0 = 0, spawned = 0, flammable = 0;
            // e0 is the total smoke over all cells before emission, the same kind of sum as
            // spawned.
            for (float v : smoke) e0 += v;
            for (int k = 0; k < srcPos.length; k++) {
                HeatSources.Spec spec = HeatSources.spec(level.m_8055_(
                    BlockPos.m_122022_(srcPos[k])));
                if (spec == null || spec.smoke() <= 0) continue;

                int[] cells = srcSmokeCells[k];
                float e = spec.smoke() * b / cells.length;
                for (int c : cells) smoke[c] += e;
                spawned += spec.smoke() * b;
                if (HeatSources.isFumes(spec)) flammable += spec.smoke() * b;
            }
            // blend the share by the smoke already there and the smoke just added
            if (spawned > 0) this.fumeShare = (fumeShare * e0 + flammable) / (e0 + spawned);
        }

        for (int i = 0; i < n; i++) {
            // About 0.15% is lost per call. Values under 0.002 drop to 0, and nothing stays above
            // 1, including fresh emission.
            float v = smoke[i] * 0.9985f;
            v = v < 0.002f ? 0 : Math.min(1f, v);
            smoke[i] = v;
            if (v > 0.02f) any = true;
        }
        this.anySmoke = any;

    }

    /* ---------------- replaying missed time ---------------- */

    static final int SMOKE_SUBSTEPS = 3;

    /**
     * Runs a number of heat steps in a row against the same weather.
     */
    void settle(ServerLevel level, Rooms.LevelRooms lr,
                float out, float ground, float b, float wallLoss, int steps) {
        // Only heat is replayed. Smoke is left as it was, and out and ground stay fixed across all
        // steps.
        for (int i = 0; i < steps; i++) stepHeat(level, lr, out, ground, b, wallLoss);
    }
}
