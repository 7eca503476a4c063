package com.lk.thermal68.room;

import static com.lk.thermal68.ThermalConfig.ENABLED;
import static com.lk.thermal68.ThermalConfig.ROOMS;
import static com.lk.thermal68.ThermalConfig.ROOM_HEAT_SPEED;
import static com.lk.thermal68.ThermalConfig.ROOM_MAX_SIZE;
import static com.lk.thermal68.ThermalConfig.ROOM_MAX_VENTS;
import static com.lk.thermal68.ThermalConfig.ROOM_WALL_LOSS;
import static com.lk.thermal68.ThermalConfig.SMOKE;
import static com.lk.thermal68.ThermalConfig.SMOKE_AMOUNT;
import static com.lk.thermal68.ThermalConfig.SMOKE_BREATHABLE;
import static com.lk.thermal68.ThermalConfig.SMOKE_OXYGEN;
import static com.lk.thermal68.ThermalConfig.get;

import com.lk.thermal68.PainBridge;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.ThermalModel;
import com.lk.thermal68.net.SmokePacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.mojang.brigadier.context.CommandContext;

import it.unimi.dsi.fastutil.bytes.ByteArrayList;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Finds enclosed air spaces around the players and simulates heat and smoke in them as rooms.
 */
public final class Rooms {

    private Rooms() {}

    /** Remembered air older than this many ticks is not reused. */
    private static final long MEMORY_TICKS = 12_000L;
    /** A room within this horizontal distance of any player stays alive, even empty. */
    private static final double KEEP_RANGE = 64.0;
    /** A room is re-scanned every this many ticks. */
    private static final int RESCAN = 30;
    /** How often, in ticks, the rooms are updated. */
    private static final int UPDATE = 10;
    /** Base heat exchange speed, scaled by the config. */
    private static final float SPEED = 0.25f;

    /** Everything the server remembers for one connected player. */
    private static final class PlayerState {
        @Nullable
        Room room;
        /** Cell of the player in {@link #room}; -1 when there is none. */
        int cell = -1;
        float headSmoke;
        float headFumes;
        boolean sentSmoke;
        /** Last tick the player was assigned to {@link #room}. */
        long roomAt;
        long joinedAt = -1;
    }

    /** A remembered sample of a forgotten room's air. */
    private record Mem(float temp, float smoke, float wall, long time) {}

    /** One dimension: the rooms found in it and which block currently belongs to which. */
    static final class LevelRooms {
        final ServerLevel level;
        final List<Room> rooms = new ArrayList<>();
        /** Block key to the room that owns it. */
        final Long2ObjectOpenHashMap<Room> owner = new Long2ObjectOpenHashMap<>();
        /** Block keys where a scan failed, with the tick when it is worth trying again. */
        final Long2LongOpenHashMap failed = new Long2LongOpenHashMap();
        /** Recently forgotten air, by block. */
        final Long2ObjectOpenHashMap<Mem> memory = new Long2ObjectOpenHashMap<>();

        LevelRooms(ServerLevel level) {
            this.level = level;
        }

        @Nullable
        Float tempAt(long p, Room not) {
            Room r = owner.get(p);
            if (r == null || r == not) return null;
            int c = r.cell(p);
            return c < 0 ? null : r.temp[c];
        }

        @Nullable
        Float smokeAt(long p, Room not) {
            Room r = owner.get(p);
            if (r == null || r == not) return null;
            int c = r.cell(p);
            return c < 0 ? null : r.smoke[c];
        }

        /** Forget a room: release the blocks it still owns and remember their air, except for
         * the blocks that {@code keep} now covers. */
        void forget(Room r, @Nullable Room keep, long now) {
            for (int i = 0; i < r.pos.length; i++) {
                long p = r.pos[i];
                // A block that another room has already claimed is left to that room, neither
                // released nor remembered.
                if (owner.get(p) != r) continue;
                owner.remove(p);
                // Blocks the new room covers take their air directly in install, so remembering
                // them too would hand the same air out twice.
                if (keep == null || !keep.index.containsKey(p)) {
                    memory.put(p, new Mem(r.temp[i], r.smoke[i], r.wallTemp, now));
                }
            }
            rooms.remove(r);
            if (memory.size() > 60_000) {
                // Past 60,000 entries, entries older than MEMORY_TICKS are dropped first; if that
                // is not enough, all memory is cleared rather than picking what to keep.
                memory.long2ObjectEntrySet().removeIf(e -> now - e.getValue().time() > MEMORY_TICKS);
                if (memory.size() > 60_000) memory.clear();
            }
        }

        /** Install a freshly scanned room in place of {@code old} and of every room that owned
         * part of it. Cells take the air the old rooms or the memory knew; unknown cells get the
         * mean of the known ones, or the outside air when nothing is known. */
        Room install(Room fresh, @Nullable Room old, boolean settle, long now) {
            // every room that owned part of what the fresh room now covers
            Set<Room> replaced = Collections.newSetFromMap(new IdentityHashMap<>());
            if (old != null) replaced.add(old);

            boolean[] known = new boolean[fresh.size()];
            double sumT = 0;
            int nKnown = 0;
            double sumW = 0;
            int nW = 0;
            for (int i = 0; i < fresh.size(); i++) {
                long p = fresh.pos[i];
                Room o = owner.get(p);
                if (o != null) {
                    int c = o.cell(p);
                    if (c >= 0) {
                        fresh.temp[i] = o.temp[c];
                        fresh.smoke[i] = o.smoke[c];
                        known[i] = true;
                    }
                    // replaced even without a usable cell
                    replaced.add(o);
                } else {
                    // The memory entry is removed even when it is too old to use, so stale air is
                    // dropped on first read.
                    Mem m = memory.remove(p);
                    if (m != null && now - m.time() < MEMORY_TICKS) {
                        fresh.temp[i] = m.temp();
                        fresh.smoke[i] = m.smoke();
                        known[i] = true;
                        // Only remembered air adds to this wall sum; walls of rooms that still own
                        // blocks come from the replaced rooms below.
                        sumW += m.wall(); nW++;
                    }
                }
                if (known[i]) { sumT += fresh.temp[i]; nKnown++; }
            }
            BlockPos c = fresh.center();
            float out = ThermalModel.outsideAir(level, c);
            float ground = ThermalModel.ground(level, c);
            // For example, known cells at 20 and 24 give every unknown cell 22.
            float fill = nKnown > 0 ? (float) (sumT / nKnown) : out;
            for (int i = 0; i < fresh.size(); i++) {
                if (!known[i]) fresh.temp[i] = fill;
            }
            // wall temperature: size-weighted mean of the replaced rooms, else the remembered
            // walls, else the fill temperature
            double ws = 0;
            int wn = 0;
            for (Room r : replaced) { ws += r.wallTemp * r.size(); wn += r.size(); }
            // For example, replaced rooms of 100 cells at 10 and 300 cells at 18 give walls of
            // (1000 + 5400) / 400 = 16.
            fresh.wallTemp = wn > 0 ? (float) (ws / wn) : (nW > 0 ? (float) (sumW / nW) : fill);

            // Passing the fresh room as keep stops its own blocks from going into memory while the
            // rest of each replaced room is released and remembered.
            for (Room r : replaced) forget(r, fresh, now);
            rooms.add(fresh);
            for (long p : fresh.pos) owner.put(p, fresh);
            fresh.scannedAt = now;

            // Only a room with no known air at all is settled; any inherited air is kept as it is.
            if (settle && nKnown == 0) {
                fresh.settle(level, this, out, ground, speed(), wallLoss(), 600);
            }
            return fresh;
        }
    }

    /**
     * Keyed weakly by level, and also cleared on unload, so rooms never keep a level alive.
     */
    private static final Map<ServerLevel, LevelRooms> LEVELS = new WeakHashMap<>();
    private static final Map<UUID, PlayerState> PLAYERS = new HashMap<>();
    private static long ticks;
    private static boolean warned;

    public static void register(IEventBus forge) {
        forge.addListener(Rooms::onServerTick);
        // joinedAt marks the start of the window in which a newly found room is settled; see
        // assign.
        forge.addListener((PlayerEvent.PlayerLoggedInEvent e) -> state(e.getEntity()).joinedAt = ticks);
        forge.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> PLAYERS.remove(e.getEntity().m_20148_()));
        forge.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            PlayerState s = state(e.getEntity());
            // The old room no longer applies after a respawn; the next update finds a new one.
            s.room = null;
            s.joinedAt = ticks;
        });
        forge.addListener((LevelEvent.Unload e) -> {
            if (e.getLevel() instanceof ServerLevel sl) LEVELS.remove(sl);
        });
        forge.addListener(Rooms::onCommands);
    }

    private static PlayerState state(Player p) {
        return PLAYERS.computeIfAbsent(p.m_20148_(), u -> new PlayerState());
    }

    static boolean enabled() {
        return get(ROOMS, true) && get(ENABLED, true);
    }

    static float speed() {
        return (float) (SPEED * get(ROOM_HEAT_SPEED, 1.0));
    }

    static float wallLoss() {
        return (float) get(ROOM_WALL_LOSS, 1.0);
    }

    /** The room air temperature at {@code player}, or null when the player is not in a room. */
    @Nullable
    public static Float temperatureAt(Player player) {
        if (!(player instanceof ServerPlayer) || !enabled()) return null;
        PlayerState s = PLAYERS.get(player.m_20148_());
        if (s == null || s.room == null || s.cell < 0) return null;
        LevelRooms lr = LEVELS.get((ServerLevel) player.m_9236_());
        if (lr == null || !lr.rooms.contains(s.room)) return null;
        // Guards the stored cell against the size of the room it was taken from.
        return s.cell < s.room.size() ? s.room.temp[s.cell] : null;
    }

    // ---------------------------------------------------------------------------------------
    // the tick
    // ---------------------------------------------------------------------------------------

    private static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        ticks++;
        if (ticks % 2400 == 0) ThermalModel.clearCache();

        if (!enabled()) {
            // switched off: drop all rooms
            if (!LEVELS.isEmpty()) LEVELS.clear();
            return;
        }

        float start = (float) get(SMOKE_BREATHABLE, 0.35);
        float perSecond = (float) get(SMOKE_OXYGEN, 6.0);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            PlayerState s = PLAYERS.get(p.m_20148_());
            if (s == null || s.headSmoke <= start || p.m_7500_() || p.m_5833_()) continue;
            // scales from 0 at the breathable limit up to 1
            float k = Math.min(1f, (s.headSmoke - start) / Math.max(0.05f, 0.85f - start));
            // fumes take up to half as much oxygen as smoke
            PainBridge.loseOxygen(p, perSecond / 20f * k * (1f - 0.5f * s.headFumes));
        }

        // the rooms themselves update less often than the oxygen
        if (ticks % UPDATE != 0) return;

        for (ServerLevel level : server.m_129785_()) {
            LevelRooms lr = LEVELS.get(level);
            // A level with rooms but no players still updates, so that its rooms are forgotten for
            // having nobody near.
            if (level.m_6907_().isEmpty() && lr == null) continue;
            if (lr == null) LEVELS.put(level, lr = new LevelRooms(level));
            try {
                update(lr);
            } catch (Throwable t) {
                // Only the first failure is logged; later ones reset silently.
                if (!warned) Thermal68.LOGGER.warn("68 Thermal: room update failed, resetting rooms", t);
                warned = true;
                LEVELS.remove(level); // rebuilt from scratch on a later pass
            }
        }
    }

    private static void update(LevelRooms lr) {
        ServerLevel level = lr.level;
        long now = ticks;
        int maxCells = get(ROOM_MAX_SIZE, 2000);
        int maxVents = get(ROOM_MAX_VENTS, 4);

        if (now % 200 == 0) {
            // 200 is a multiple of UPDATE, so this pruning does run. Entries that have expired are
            // dropped so the map does not grow.
            lr.failed.long2LongEntrySet().removeIf(en -> en.getLongValue() < now);
        }

        // periodically re-scan rooms so a broken wall lets the warmth out
        for (Room r : new ArrayList<>(lr.rooms)) {
            if (!lr.rooms.contains(r) || now - r.scannedAt < RESCAN) continue;
            rescan(lr, r, now, maxCells, maxVents);
        }

        // forget rooms that no player is near
        for (Room r : new ArrayList<>(lr.rooms)) {
            boolean near = false;
            for (ServerPlayer p : level.m_6907_()) {
                double dx = p.m_20185_() - r.centerX(), dz = p.m_20189_() - r.centerZ();
                // Only horizontal distance counts, so height never makes a room too far; squares
                // are compared to avoid a square root.
                if (dx * dx + dz * dz < KEEP_RANGE * KEEP_RANGE) { near = true; break; }
            }
            if (!near) lr.forget(r, null, now);
        }

        // players
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_()) continue;
            assign(lr, p, now, maxCells, maxVents);
        }

        // step heat and smoke in every room
        float b = speed();
        float wall = wallLoss();
        boolean smokeOn = get(SMOKE, true);
        float amount = (float) get(SMOKE_AMOUNT, 1.0);

        for (Room r : lr.rooms) {
            BlockPos c = r.center();
            r.stepHeat(level, lr, ThermalModel.outsideAir(level, c), ThermalModel.ground(level, c), b, wall);
            // A room that still holds smoke keeps stepping even with smoke switched off.
            if (smokeOn || r.anySmoke) r.stepSmoke(level, lr, amount, smokeOn);
        }

        // sample the smoke at each player's head and send the smoke nearby
        for (ServerPlayer p : level.m_6907_()) {
            PlayerState s = state(p);
            BlockPos head = BlockPos.m_274561_(p.m_20185_(), p.m_20188_(), p.m_20189_());
            // Zero when smoke is off, which also stops the oxygen loss in the tick.
            s.headSmoke = smokeOn ? smokeAt(lr, head) : 0f;
            // how much of that is fumes rather than actual smoke, for the lighter harm above
            Room hr = lr.owner.get(head.m_121878_());
            s.headFumes = hr == null ? 0f : hr.fumeShare;
            sendSmoke(lr, p, s);
        }
    }

    private static float smokeAt(LevelRooms lr, BlockPos pos) {
        Room r = lr.owner.get(pos.m_121878_());
        if (r == null) return 0f;
        int c = r.cell(pos.m_121878_());
        return c < 0 ? 0f : r.smoke[c];
    }

    // ---------------------------------------------------------------------------------------
    // finding the room a player is in
    // ---------------------------------------------------------------------------------------

    private static void assign(LevelRooms lr, ServerPlayer p, long now, int maxCells, int maxVents) {
        PlayerState s = state(p);
        // try the feet first, then the head
        BlockPos feet = BlockPos.m_274561_(p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_());
        BlockPos head = BlockPos.m_274561_(p.m_20185_(), p.m_20188_(), p.m_20189_());

        Room r = null;
        int cell = -1;
        for (BlockPos at : new BlockPos[]{feet, head}) {
            Room o = lr.owner.get(at.m_121878_());
            if (o != null) { r = o; cell = o.cell(at.m_121878_()); break; }
        }

        if (r == null) {
            // A room is settled only when found within 200 ticks of joining or respawning.
            boolean fresh = s.joinedAt >= 0 && now - s.joinedAt < 200;
            for (BlockPos at : new BlockPos[]{feet, head}) {
                long key = at.m_121878_();
                // A key that is absent reads as 0, which is never later than now, so unfailed
                // blocks are scanned.
                if (lr.failed.get(key) > now) continue;
                RoomScanner.Result res = RoomScanner.scan(lr.level, at, maxCells, maxVents);
                if (res.status() == RoomScanner.Status.ROOM) {
                    r = lr.install(res.room(), null, fresh, now);
                    cell = r.cell(key);
                    break;
                }
                if (res.status() != RoomScanner.Status.NOT_AIR) {
                    // A scan that was too big is retried after 200 ticks, other failures after 40;
                    // at most 4096 of the visited blocks are marked.
                    long until = now + (res.status() == RoomScanner.Status.TOO_BIG ? 200 : 40);
                    for (int i = 0; i < res.visited().size() && i < 4096; i++) {
                        lr.failed.put(res.visited().getLong(i), until);
                    }
                    // After a failed scan the head is not tried in the same pass; only NOT_AIR at
                    // the feet moves on to the head.
                    break; // one try per pass is enough
                }
            }
        }

        // no room found: keep a recent room while the player is still close to it
        if (r == null && s.room != null && lr.rooms.contains(s.room) && now - s.roomAt < RESCAN
                && s.room.near(p.m_20185_(), p.m_20186_(), p.m_20189_(), 1.5)) {
            return;
        }
        s.room = r;
        s.cell = cell;
        // roomAt advances only when a room is found, so the grace above runs out.
        if (r != null) s.roomAt = now;
    }

    /** Re-scan a room from several of its own cells and install the result. If it is open to
     * the outside, too big, or no scan finds a room, it is forgotten. */
    private static void rescan(LevelRooms lr, Room r, long now, int maxCells, int maxVents) {
        // Set first so the room is not rescanned again until RESCAN ticks pass, even when no scan
        // succeeds.
        r.scannedAt = now;
        int n = r.size();
        // For example, n = 10 tries cells 0, 5, 3, 6, 9, 2, 7 and 2. With n = 1 every try is cell
        // 0, and with n = 0 every try is skipped.
        int[] tries = {0, n / 2, n / 3, 2 * n / 3, n - 1, n / 4, 3 * n / 4, n / 5};
        for (int k : tries) {
            if (k < 0 || k >= n) continue;
            RoomScanner.Result res = RoomScanner.scan(lr.level, BlockPos.m_122022_(r.pos[k]), maxCells, maxVents);
            switch (res.status()) {
                // The result replaces this room and takes over its air, without settling.
                case ROOM -> { lr.install(res.room(), r, false, now); return; }
                case OUTSIDE, TOO_BIG -> { lr.forget(r, null, now); return; }
                default -> { /* try another cell */ }
            }
        }
        lr.forget(r, null, now);
    }

    // ---------------------------------------------------------------------------------------
    // smoke around the player
    // ---------------------------------------------------------------------------------------

    private static final float NEAR = 24f;

    private static void sendSmoke(LevelRooms lr, ServerPlayer p, PlayerState s) {
        LongArrayList pos = new LongArrayList();
        ByteArrayList val = new ByteArrayList();
        double px = p.m_20185_(), py = p.m_20186_(), pz = p.m_20189_();
        for (Room r : lr.rooms) {
            if (!r.anySmoke || !r.near(px, py, pz, NEAR)) continue;
            // At most 6000 cells per packet, counted across all rooms.
            for (int i = 0; i < r.size() && pos.size() < 6000; i++) {
                float v = r.smoke[i];
                if (v < 0.03f) continue;
                long q = r.pos[i];
                double dx = BlockPos.m_121983_(q) + 0.5 - px, dy = BlockPos.m_122008_(q) + 0.5 - py, dz = BlockPos.m_122015_(q) + 0.5 - pz;
                if (dx * dx + dy * dy + dz * dz > NEAR * NEAR) continue;
                pos.add(q);
                // Smoke from 0 to 1 maps to 0 to 255, so 0.5 becomes 128; anything above 1 stays
                // at 255.
                val.add((byte) Math.min(255, Math.round(v * 255f)));
            }
        }
        // nothing to show and nothing on screen: saves a little traffic. Otherwise the packet
        // goes out even when empty, as the one telling the client to clear what is left
        if (pos.isEmpty() && !s.sentSmoke) return;
        ThermalNetwork.to(p, new SmokePacket(pos.toLongArray(), val.toByteArray()));
        // Remembers whether the client may still show smoke, so exactly one empty packet follows
        // the last non-empty one.
        s.sentSmoke = !pos.isEmpty();
    }

    // ---------------------------------------------------------------------------------------
    // the room command
    // ---------------------------------------------------------------------------------------

    private static void onCommands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("thermal68")
                .then(Commands.m_82127_("room").executes(Rooms::roomInfo)));
    }

    private static int roomInfo(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // The command only reports for players; other sources get 0.
        if (!(src.m_81373_() instanceof ServerPlayer p)) return 0;
        if (!enabled()) {
            src.m_288197_(() -> Component.m_237113_("68 Thermal rooms are switched off in thermal68-server.toml.").m_130940_(ChatFormatting.GRAY), false);
            return 1;
        }
        PlayerState s = PLAYERS.get(p.m_20148_());
        LevelRooms lr = LEVELS.get(p.m_284548_());
        // A stored room that has since been forgotten or replaced is treated as no room.
        Room r = (s != null && lr != null && lr.rooms.contains(s.room)) ? s.room : null;
        if (r == null) {
            // a quick look-up that does not touch the map
            BlockPos at = p.m_20183_();
            RoomScanner.Result res = RoomScanner.scan(p.m_284548_(), at,
                    get(ROOM_MAX_SIZE, 2000), get(ROOM_MAX_VENTS, 4));
            String why = switch (res.status()) {
                case OUTSIDE -> "open to the outside (more than " + get(ROOM_MAX_VENTS, 4) + " blocks of air open to the sky)";
                case TOO_BIG -> "too big to count as a room (over " + get(ROOM_MAX_SIZE, 2000) + " blocks of air)";
                default -> "not in an enclosed space";
            };
            src.m_288197_(() -> Component.m_237113_("Not in a room: " + why + ".").m_130940_(ChatFormatting.GRAY), false);
            return 1;
        }
        // Falls back to the room average when the stored cell does not fit this room.
        float here = s.cell >= 0 && s.cell < r.size() ? r.temp[s.cell] : r.meanTemp();
        String msg = String.format(Locale.ROOT,
                "Room: %d blocks of air, %d heat sources, %d vents, %d closed / %d open doors%n"
                        + "Air here %.1f (room average %.1f, walls %.1f), outside %.1f, ground %.1f (comfortable is 36.6)%n"
                        + "Smoke at your head %.0f%%, room average %.0f%%",
                r.size(), r.srcPos.length, r.vents, r.doorsClosed, r.doorsOpen,
                here, r.meanTemp(), r.wallTemp, r.lastOutside, r.lastGround,
                s.headSmoke * 100f, r.meanSmoke() * 100f);
        src.m_288197_(() -> Component.m_237113_(msg).m_130940_(ChatFormatting.GOLD), false);
        return 1;
    }
}
