package com.lk.villages68.world;

import com.lk.factions68.FactionsData;
import com.lk.nights68.WorldSettings;
import com.lk.thermal68.Seasons;
import com.lk.villages68.Growth;
import com.lk.villages68.NpcFaction;
import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;
import com.lk.villages68.Villages68;
import com.lk.villages68.entity.Names;

import it.unimi.dsi.fastutil.longs.LongIterator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.jetbrains.annotations.Nullable;

/** Watches for structure starts near players and turns each new one into a settlement. */
public final class Discovery {
    private Discovery() {}

    /** A village where players have been staying is left exactly as it is: no piles of rubbish,
     *  no bandit barricades ruining their build, no new settlers living in it. */
    private static final long USED_TICKS = 12000; // ten minutes of game time
    public static final double FORTRESS_MIN = 2000.0;
    public static final double FORTRESS_GAP = 4000.0;
    public static final float FORTRESS_CHANCE = 0.004F;

    public static void tick(ServerLevel level) {
        // The sweep runs only when this value is 7 modulo 40, so the scan below does not run on
        // every call.
        if (level.m_46467_() % 40L != 7L) return;
        WorldSettings w = WorldSettings.server;
        // Without settings nothing is marked seen, so every start stays eligible for a later
        // sweep.
        if (w == null) return;
        Settlements d = Settlements.get(level.m_7654_());
        Registry<Structure> reg = level.m_9598_().m_175515_(Registries.f_256944_);
        for (ServerPlayer p : level.m_6907_()) {
            ChunkPos pc = p.m_146902_();
            // A 13 by 13 chunk square centred on each player; starts seen by two nearby players
            // are filtered by d.seen.
            for (int dx = -6; dx <= 6; dx++) {
                for (int dz = -6; dz <= 6; dz++) {
                    LevelChunk c = level.m_7726_().m_7131_(pc.f_45578_ + dx, pc.f_45579_ + dz);
                    if (c == null || !c.m_187678_()) continue;
                    for (var e : c.m_62769_().entrySet()) {
                        if (e.getValue().isEmpty()) continue;
                        // Only structures carrying this tag are turned into settlements.
                        if (!reg.m_263177_(e.getKey()).m_203656_(StructureTags.f_215889_)) continue;
                        LongIterator it = e.getValue().iterator();
                        while (it.hasNext()) {
                            long start = it.next();
                            if (d.seen(start)) continue;
                            consider(level, d, reg, e.getKey(), start, w);
                        }
                    }
                }
            }
        }
    }

    private static void consider(ServerLevel level, Settlements d, Registry<Structure> reg,
                                 Structure st, long start, WorldSettings w) {
        ChunkPos sp = new ChunkPos(start);
        LevelChunk sc = level.m_7726_().m_7131_(sp.f_45578_, sp.f_45579_);
        // The start chunk is not loaded: return without marking, so the next sweep tries again.
        if (sc == null) return;
        StructureStart ss = sc.m_213652_(st);
        // With village mode 0 every start is marked seen, so switching the mode on later does not
        // revisit these places.
        if (ss == null || !ss.m_73603_()) { d.markSeen(start); return; }
        if (w.villageMode == 0) { d.markSeen(start); return; }

        BoundingBox bb = ss.m_73601_();
        BlockPos mid = bb.m_162394_();
        LevelChunk mc = level.m_7726_().m_7131_(mid.m_123341_() >> 4, mid.m_123343_() >> 4);
        if (mc == null) return; // mid chunk not loaded yet; try again next sweep
        // Used or claimed villages are marked seen for good and never become settlements.
        if (mc.m_6319_() > USED_TICKS || claimed(level, bb)) {
            d.markSeen(start);
            Villages68.LOGGER.info("68 Villages: leaving the village at {} as it is (players have been living there)", mid.m_123344_());
            return;
        }
        // preview() builds the same seed and calls decide() the same way. Keep both formulas and
        // the draw order in decide() identical, or previews stop matching.
        RandomSource r = RandomSource.m_216335_(level.m_7328_() ^ (start * 0x9E3779B97F4A7C15L));
        Settlement s = decide(level, reg, st, ss, start, w, r, false);
        // A settlement whose bounds run into one already known is left as that settlement's countryside.
        for (Settlement o : d.all()) {
            // Bounds are compared with a 12-block margin. A new place whose minX is 100 runs into
            // one whose maxX is 90, because 88 <= 90.
            if (s.minX - 12 <= o.maxX && s.maxX + 12 >= o.minX
                    && s.minZ - 12 <= o.maxZ && s.maxZ + 12 >= o.minZ) {
                d.markSeen(start);
                Villages68.LOGGER.info("68 Villages: the village at {} runs into {}: left as part of its countryside", s.center.m_123344_(), o.name);
                return;
            }
        }
        // A living place starts fully staffed; other places keep what decide() dealt them.
        if (s.active()) {
            s.settlers = s.maxSettlers;
            s.guards = s.maxGuards;
        }
        // new places are well stocked with food from sub-season 6 on, and sparsely before that
        int sub = com.lk.thermal68.Seasons.subSeason(level);
        s.food = sub >= 6 ? s.foodCapacity() * (0.75f + r.m_188501_() * 0.15f)
                : Math.min(s.foodCapacity(), s.population() * (5 + r.m_188503_(5)));
        // Three units of water per head, capped at capacity.
        s.water = Math.min(s.waterCapacity(), s.population() * 3);
        // Fuel and medicine arrive lean; overrun places get no fuel at all.
        s.fuel = s.state == Settlement.State.OVERRUN ? 0f : (45 + r.m_188503_(35));
        s.medicine = 35 + r.m_188503_(35);
        // Day number, counting 24000 per day.
        s.lastDay = level.m_46467_() / 24000L;
        d.add(s);
        Villages68.LOGGER.info("68 Villages: {} at {}", s.describe(), s.center.m_123344_());
    }

    /** Classify a discovered structure start as a settlement. */
    static Settlement decide(ServerLevel level, Registry<Structure> reg, Structure st,
                             StructureStart ss, long start, WorldSettings w,
                             RandomSource r, boolean preview) {
        BoundingBox bb = ss.m_73601_();
        BlockPos mid = bb.m_162394_();
        Settlement s = new Settlement();
        s.startChunk = start;
        // The footprint is the build area plus a padded outskirt on every side.
        int pad = 14;
        int minX = bb.m_162395_() - pad, maxX = bb.m_162399_() + pad;
        int minZ = bb.m_162398_() - pad, maxZ = bb.m_162401_() + pad;
        int cx = (minX + maxX) / 2, cz = (minZ + maxZ) / 2;
        int hx = Math.max(26, Math.min(90, (maxX - minX) / 2)); // keep it playable, not endless
        int hz = Math.max(26, Math.min(90, (maxZ - minZ) / 2));
        s.minX = cx - hx; s.maxX = cx + hx; s.minZ = cz - hz; s.maxZ = cz + hz;

        // The settlement sits on the terrain at its centre; previews fall back to the structure's middle.
        int g = preview ? -1 : com.lk.villages68.world.Builder.ground(level, cx, cz);
        s.groundY = g < 0 ? mid.m_123342_() : g;
        s.center = new BlockPos(cx, s.groundY, cz);
        ResourceLocation id = reg.m_7981_(st);
        // The palette is chosen from the path of the structure's registry id, or from an empty
        // path when the structure has no id.
        s.palette = com.lk.villages68.world.Builder.paletteFor(id == null ? "" : id.m_135815_());
        // Must run before naming and sizing, which read the faction and kind set here.
        pick(level, s, r, w);

        s.name = Names.place(s.faction, s.kind == Settlement.Kind.RUIN, r);
        // Size follows both the build footprint and a per-settlement roll, so two similar places differ.
        // Only gated places can become cities; a fortress is always one.
        int area = (bb.m_162399_() - bb.m_162395_()) * (bb.m_162401_() - bb.m_162398_());
        float roll = r.m_188501_();
        Settlement.Size size = area < 45 * 45 ? (roll < 0.60f ? Settlement.Size.HOMESTEAD : Settlement.Size.HAMLET)
                : area < 60 * 60 ? (roll < 0.20f ? Settlement.Size.HOMESTEAD
                    : roll < 0.65f ? Settlement.Size.HAMLET : Settlement.Size.VILLAGE)
                : area < 100 * 100 ? (roll < 0.60f ? Settlement.Size.VILLAGE
                    : roll < 0.95f ? Settlement.Size.TOWN : Settlement.Size.CITY)
                : (roll < 0.25f ? Settlement.Size.VILLAGE : roll < 0.75f ? Settlement.Size.TOWN : Settlement.Size.CITY);
        // The order matters: a non-gated city drops to a town first, then a fortress is forced to
        // city regardless.
        if (size == Settlement.Size.CITY && s.kind != Settlement.Kind.GATED) size = Settlement.Size.TOWN;
        if (s.kind == Settlement.Kind.FORTRESS) size = Settlement.Size.CITY;
        s.size = size;
        // Stored as the enum's position, so reordering Settlement.Size changes every bound size.
        s.boundsSize = size.ordinal();
        // A variant fitting the kind (garrison, depot, farmstead, trading post, warband or bandit den);
        // living places with a variant are renamed after it.
        s.variant = variant(s, r);
        // The rename draws from r only when this holds, which shifts every later draw.
        if (s.variant != Settlement.Variant.STANDARD && s.kind != Settlement.Kind.RUIN
                && s.state != Settlement.State.OVERRUN) s.name = variantName(s, r);
        if (size == Settlement.Size.CITY) { // cities get a little more footprint
            // Half-widths are capped at 110, so a city spans at most 221 blocks on each axis.
            hx = Math.min(110, hx + 16); hz = Math.min(110, hz + 16);
            s.minX = cx - hx; s.maxX = cx + hx; s.minZ = cz - hz; s.maxZ = cz + hz;
        }
        int[] people = Growth.people(s.kind, size);
        s.maxSettlers = people[0];
        // camps and fortresses get extra guards scaling with the village danger setting
        s.maxGuards = people[1] + (s.kind == Settlement.Kind.CAMP ? w.villageDanger
                : s.kind == Settlement.Kind.FORTRESS ? 2 * w.villageDanger : 0);
        Growth.assign(s, r);
        switch (s.variant) {
            // A garrison with 10 guards and 10 settlers becomes 15 guards and 7 settlers; settlers
            // never drop below 3.
            case GARRISON -> { s.maxGuards = Math.round(s.maxGuards * 1.5f); s.maxSettlers = Math.max(3, Math.round(s.maxSettlers * 0.7f)); }
            case FARMSTEAD -> s.maxSettlers += 2;
            case WARBAND -> s.maxGuards = Math.round(s.maxGuards * 1.4f);
            // Bandit dens lose a fifth of their guards but keep at least 3.
            case BANDIT_DEN -> s.maxGuards = Math.max(3, Math.round(s.maxGuards * 0.8f));
            default -> {}
        }
        return s;
    }

    /** Classify a discovered structure start without building or recording anything. Null when
     *  there are no world settings or village mode is off. Draws from the same seed the real
     *  discovery uses, so the preview matches the settlement it will become. */
    @Nullable
    public static Settlement preview(ServerLevel level, Structure st, StructureStart ss, long start) {
        WorldSettings w = WorldSettings.server;
        // Village mode 0 and missing settings both yield null, as in tick().
        if (w == null || w.villageMode == 0) return null;
        Registry<Structure> reg = level.m_9598_().m_175515_(Registries.f_256944_);
        return decide(level, reg, st, ss, start, w,
                RandomSource.m_216335_(level.m_7328_() ^ (start * 0x9E3779B97F4A7C15L)), true);
    }

    /** Rolls that classify a discovered structure. */
    private static void pick(ServerLevel level, Settlement s, RandomSource r, WorldSettings w) {
        // Village mode 2: places are only ever overrun or abandoned.
        if (w.villageMode == 2) {
            // 35% of places are overrun and the rest are abandoned ruins.
            if (r.m_188501_() < 0.35f) overrun(s, r);
            else { s.kind = Settlement.Kind.RUIN; s.state = Settlement.State.ABANDONED; }
            return;
        }
        // Near spawn a place is always a living town.
        double fromSpawn = Math.sqrt(s.center.m_123331_(level.m_220360_()));
        if (fromSpawn < 600) { town(s, r.m_188499_()); return; }
        // A fortress declares itself rarely, only far from spawn and never near another one.
        if (fromSpawn > FORTRESS_MIN) {
            if (r.m_188501_() < FORTRESS_CHANCE && !fortressNear(level, s.center)) { fortress(s); return; }
        }
        // Weights by danger. Index: 0 gated town, 1 open town, 2 camp, 3 overrun, 4 abandoned.
        int[] weights = switch (w.villageDanger) {
            case 0 -> new int[]{38, 40, 6, 10, 6};   // fewer camps
            case 2 -> new int[]{24, 24, 24, 16, 12}; // a lot more camps and over-run places
            default -> new int[]{32, 32, 14, 13, 9};
        };
        int total = 0; for (int x : weights) total += x;
        int roll = r.m_188503_(total), i = 0;
        // Weighted pick. With the default row (total 100), a roll of 70 passes 32 and 32, leaving
        // 6, which is under 14, so the result is a camp.
        for (; i < weights.length; i++) { if (roll < weights[i]) break; roll -= weights[i]; }
        switch (i) {
            case 0 -> town(s, true);
            case 1 -> town(s, false);
            case 2 -> { s.kind = Settlement.Kind.CAMP; s.faction = NpcFaction.REAVERS; s.state = Settlement.State.THRIVING; }
            case 3 -> overrun(s, r);
            default -> { s.kind = Settlement.Kind.RUIN; s.state = Settlement.State.ABANDONED; }
        }
    }

    /** True if a fortress already stands within 4000 blocks of this spot. */
    private static boolean fortressNear(ServerLevel level, BlockPos p) {
        for (Settlement o : Settlements.get(level.m_7654_()).all())
            if (o.kind == Settlement.Kind.FORTRESS && o.center.m_123331_(p) < 16_000_000) return true;
        return false;
    }

    /** Make this settlement a thriving fortress held by the remnant, with a juggernaut. */
    public static void fortress(Settlement s) {
        s.kind = Settlement.Kind.FORTRESS;
        s.faction = NpcFaction.REMNANT;
        s.state = Settlement.State.THRIVING;
        s.juggernaut = true;
    }

    /** Make an already-bound settlement a fortress, growing its bounds to city size. */
    public static void makeFortress(ServerLevel level, Settlement s) {
        // Falls back to default settings when none are loaded, so the guard count still gets a
        // danger value.
        WorldSettings w = WorldSettings.server != null ? WorldSettings.server : new WorldSettings();
        // The seed comes from the start chunk alone, so repeated calls give the same name and
        // stocks.
        RandomSource r = RandomSource.m_216335_(s.startChunk ^ 0x68F0L);
        fortress(s);
        s.origFaction = null;
        s.name = Names.place(s.faction, false, r);
        // Bounds grow by 16 per side, capped at 110, only if the place is not already a city, so
        // existing city bounds are not grown again.
        if (s.size != Settlement.Size.CITY) {
            int cx = s.center.m_123341_(), cz = s.center.m_123343_();
            int hx = Math.min(110, (s.maxX - s.minX) / 2 + 16);
            int hz = Math.min(110, (s.maxZ - s.minZ) / 2 + 16);
            s.minX = cx - hx; s.maxX = cx + hx; s.minZ = cz - hz; s.maxZ = cz + hz;
        }
        s.size = Settlement.Size.CITY;
        s.variant = Settlement.Variant.STANDARD;
        s.settlers = 0; s.maxSettlers = 0;
        // Garrisoned by guards only: 22 plus 2 per danger level, so 26 at danger 2.
        s.maxGuards = s.guards = 22 + 2 * w.villageDanger;
        s.fuel = 45 + r.m_188503_(35); s.medicine = 35 + r.m_188503_(35);
    }

    /** Roll a variant that fits the settlement's kind. */
    private static Settlement.Variant variant(Settlement s, RandomSource r) {
        float roll = r.m_188501_();
        return switch (s.kind) {
            case GATED -> roll < 0.55f ? Settlement.Variant.STANDARD
                : roll < 0.80f ? Settlement.Variant.GARRISON : Settlement.Variant.WORKSHOP;
            case OPEN -> roll < 0.45f ? Settlement.Variant.STANDARD
                : roll < 0.75f ? Settlement.Variant.FARMSTEAD : Settlement.Variant.TRADING_POST;
            case CAMP -> roll < 0.50f ? Settlement.Variant.STANDARD
                : roll < 0.80f ? Settlement.Variant.WARBAND : Settlement.Variant.BANDIT_DEN;
            default -> Settlement.Variant.STANDARD; // other kinds keep the standard variant
        };
    }

    /** Rebuild the settlement's name around its variant. */
    private static String variantName(Settlement s, RandomSource r) {
        String root = Names.root(r);
        return switch (s.variant) {
            case GARRISON -> root + " Garrison";
            case FARMSTEAD -> root + " Farmstead";
            case WARBAND -> root + " Raiding Party";
            case BANDIT_DEN -> root + " Bandit Den";
            case WORKSHOP -> root + " Depot";
            case TRADING_POST -> root + " Trading Post";
            default -> s.name;
        };
    }

    private static void town(Settlement s, boolean gated) {
        s.kind = gated ? Settlement.Kind.GATED : Settlement.Kind.OPEN;
        s.faction = gated ? NpcFaction.WARDENS : NpcFaction.DRIFTERS;
        s.state = Settlement.State.THRIVING;
    }

    private static void overrun(Settlement s, RandomSource r) {
        // Draws the gated/open coin for the faction, then overrides the thriving state.
        town(s, r.m_188499_());
        s.state = Settlement.State.OVERRUN;
    }

    /** True if any chunk the structure spans is claimed by a faction. */
    private static boolean claimed(ServerLevel level, BoundingBox bb) {
        try {
            FactionsData fd = FactionsData.get(level.m_7654_());
            // Chunk coordinates from block bounds by >> 4, with both ends inclusive.
            for (int x = bb.m_162395_() >> 4; x <= bb.m_162399_() >> 4; x++)
                for (int z = bb.m_162398_() >> 4; z <= bb.m_162401_() >> 4; z++)
                    if (fd.claimAt(level, new ChunkPos(x, z)) != null) return true;
        } catch (Throwable t) {
            // if the Factions API is absent, just don't treat anything as claimed
        }
        // Any failure inside the lookup also counts as unclaimed.
        return false;
    }
}
