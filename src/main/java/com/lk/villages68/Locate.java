package com.lk.villages68;

import com.lk.villages68.world.Discovery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the nearest settlement matching a filter, first among the known settlements, then by
 * scanning the tagged structures' placement grids ring by ring through the chunk generator.
 */
public final class Locate {
    private Locate() {}

    /** Searchable types, in the order we suggest them. */
    public static final List<String> TYPES = List.of("any", "wardens", "drifters", "reavers", "camp",
            "fortress", "ruins", "overrun", "homestead", "hamlet", "village", "town", "city", "capital",
            "garrison", "depot", "farmstead", "trading_post", "raiding_party", "bandit_den", "walled", "open");

    /** "camp+hamlet" style specs; {@code null} when any part is unknown. "any" matches everything. */
    @Nullable
    public static Predicate<Settlement> filter(String spec) {
        // All parts must match; the order of the parts doesn't matter.
        Predicate<Settlement> all = s -> true;
        // Parts are joined by "+" and split case-insensitively. A spec of only "+" signs yields no
        // parts and matches everything, while an empty spec fails as an unknown part.
        for (String part : spec.toLowerCase(Locale.ROOT).split("\\+")) {
            Predicate<Settlement> one = switch (part) {
                case "any" -> s -> true;
                case "wardens", "walled" -> s -> s.faction == NpcFaction.WARDENS && s.kind == Settlement.Kind.GATED;
                case "drifters", "open" -> s -> s.faction == NpcFaction.DRIFTERS && s.kind == Settlement.Kind.OPEN;
                case "reavers", "camp" -> s -> s.kind == Settlement.Kind.CAMP;
                case "fortress", "remnant" -> s -> s.kind == Settlement.Kind.FORTRESS;
                case "ruins", "ruin" -> s -> s.kind == Settlement.Kind.RUIN;
                case "overrun" -> s -> s.state == Settlement.State.OVERRUN;
                case "homestead", "hamlet", "village", "town", "city", "capital" -> {
                    // The size words must equal Settlement.Size constant names, or valueOf throws.
                    Settlement.Size size = Settlement.Size.valueOf(part.toUpperCase(Locale.ROOT));
                    yield s -> s.size == size && s.kind != Settlement.Kind.RUIN;
                }
                case "garrison" -> s -> s.variant == Settlement.Variant.GARRISON;
                case "depot", "workshop" -> s -> s.variant == Settlement.Variant.WORKSHOP;
                case "farmstead" -> s -> s.variant == Settlement.Variant.FARMSTEAD;
                case "trading_post" -> s -> s.variant == Settlement.Variant.TRADING_POST;
                case "raiding_party", "warband" -> s -> s.variant == Settlement.Variant.WARBAND;
                case "bandit_den" -> s -> s.variant == Settlement.Variant.BANDIT_DEN;
                default -> null;
            };
            // One unknown part rejects the whole spec, not just that part.
            if (one == null) return null;
            all = all.and(one);
        }
        return all;
    }

    /** A locate result: where it is and whether it is already a known settlement. */
    public record Found(Settlement s, BlockPos at, boolean visited) {}

    /**
     * The nearest settlement to {@code from} that satisfies {@code want}. Known settlements are
     * checked first; the blind scan then walks at most {@code cells} rings of each placement grid.
     */
    @Nullable
    public static Found nearest(ServerLevel level, BlockPos from, Predicate<Settlement> want, int cells) {
        Settlements settlements = Settlements.get(level.m_7654_());
        Found best = null;
        double bd = Double.MAX_VALUE;
        // Every known settlement is indexed here, even ones the filter rejects, so the scan can
        // recognise their start chunks instead of previewing them.
        Map<Long, Settlement> byStart = new HashMap<>();
        for (Settlement s : settlements.all()) {
            byStart.put(s.startChunk, s);
            if (!want.test(s)) continue;
            // bd holds squared block distances from here on, so comparisons below must stay
            // squared.
            double dd = s.center.m_123331_(from);
            if (dd < bd) {
                bd = dd;
                best = new Found(s, s.center, true);
            }
        }

        // The blind scan: the tagged structures grouped by their random-spread placement, each
        // placement searched ring by ring around its own grid cell containing `from`.
        Registry<Structure> reg = level.m_9598_().m_175515_(Registries.f_256944_);
        Optional<HolderSet.Named<Structure>> tag = reg.m_203431_(StructureTags.f_215889_);
        // Without the structure tag there is nothing to scan, and only known settlements count.
        if (tag.isEmpty()) return best;
        ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
        Map<RandomSpreadStructurePlacement, List<Holder<Structure>>> by = new HashMap<>();
        for (Holder<Structure> h : tag.get()) {
            // Structures sharing one random-spread placement share one grid walk. Other placement
            // kinds are never scanned.
            for (StructurePlacement pl : state.m_255260_(h)) {
                if (pl instanceof RandomSpreadStructurePlacement rs) {
                    by.computeIfAbsent(rs, k -> new ArrayList<>()).add(h);
                }
            }
        }
        // Block to chunk coordinates; the shift rounds down for negatives too.
        int fx = from.m_123341_() >> 4, fz = from.m_123343_() >> 4;
        for (var e : by.entrySet()) {
            // Kept per placement group, so a chunk checked for one placement is still checked for
            // the others.
            Set<Long> tried = new HashSet<>();
            RandomSpreadStructurePlacement rs = e.getKey();
            // Cell size in chunks. floorDiv keeps negative coordinates in the correct cell.
            int sp = rs.m_205003_();
            // The placement's own cell grid; walk outward in square rings until cells can no longer beat best.
            int rx0 = Math.floorDiv(fx, sp), rz0 = Math.floorDiv(fz, sp);
            // cells = 0 checks only the cell containing from; rings 0 to cells are walked.
            for (int ring = 0; ring <= cells; ring++) {
                // The closest any block in this ring can be. The cell containing from may be
                // entered at its edge, hence ring - 1. Example: spacing 34, ring 3 gives 2 * 34 *
                // 16 = 1088 blocks.
                double ringMin = Math.max(0, (ring - 1) * sp * 16.0);
                // Compared squared against bd. A find from an earlier group already shortens this
                // walk.
                if (best != null && ringMin * ringMin > bd) break;
                for (int dx = -ring; dx <= ring; dx++) {
                    for (int dz = -ring; dz <= ring; dz++) {
                        // Only the ring's border; inner cells were walked in earlier rings.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                        ChunkPos cp = rs.m_227008_(state.m_254887_(), rx0 + dx, rz0 + dz);
                        // Skips chunks already tried, and chunks the placement's own check rejects
                        // for this cell.
                        if (!tried.add(cp.m_45588_()) || !rs.m_255071_(state, cp.f_45578_, cp.f_45579_)) continue;
                        // Skip candidate chunks clearly farther away than the best find (squared distances).
                        BlockPos mid = new BlockPos(cp.m_151390_(), from.m_123342_(), cp.m_151393_());
                        // The 200-block slack keeps chunks whose structure centre may lie closer
                        // than the chunk middle.
                        if (Math.sqrt(mid.m_123331_(from)) > Math.sqrt(bd) + 200) continue;
                        for (Holder<Structure> h : e.getValue()) {
                            StructureCheckResult res = level.m_215010_().m_220473_(cp, h.m_203334_(), false);
                            // Any result other than START_NOT_PRESENT goes on to a closer look,
                            // including ones that still need the chunk.
                            if (res == StructureCheckResult.START_NOT_PRESENT) continue;
                            Settlement known = byStart.get(cp.m_45588_());
                            Settlement s;
                            BlockPos at;
                            if (known != null) {
                                s = known;
                                at = known.center;
                            } else {
                                // A structure start that isn't a known settlement yet: preview it.
                                if (settlements.seen(cp.m_45588_())) break;
                                // Loads or generates the chunk to the given status so its
                                // structure start can be read.
                                ChunkAccess ca = level.m_46819_(cp.f_45578_, cp.f_45579_, ChunkStatus.f_62315_);
                                StructureStart ss = level.m_215010_()
                                        .m_220512_(SectionPos.m_175562_(ca), h.m_203334_(), ca);
                                // An absent or invalid start lets the next structure of the group
                                // be tried.
                                if (ss == null || !ss.m_73603_()) continue;
                                s = Discovery.preview(level, h.m_203334_(), ss, cp.m_45588_());
                                at = ss.m_73601_().m_162394_();
                            }
                            // One start per chunk: once found, matching or not, the rest of the
                            // group is skipped.
                            if (s == null || !want.test(s)) break;
                            double dd = at.m_123331_(from);
                            if (dd < bd) {
                                bd = dd;
                                best = new Found(s, at, known != null);
                            }
                            break;
                        }
                    }
                }
            }
        }
        return best;
    }

    /** A standing point on top of a block column, never below the world's floor. */
    public static BlockPos surface(ServerLevel level, int x, int z) {
        // Loads the chunk first so the heightmap read below reflects the column.
        level.m_6325_(x >> 4, z >> 4);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // An empty column would put y at the floor; one block above it gives a standing point.
        return new BlockPos(x, Math.max(y, level.m_141937_() + 1), z);
    }

    /** Teleport the player footed on the surface of a column in their own dimension. */
    public static void teleport(ServerPlayer player, int x, int z) {
        ServerLevel level = player.m_284548_();
        BlockPos pos = surface(level, x, z);
        // The 0.5 offsets centre the player on the block; facing is kept.
        player.m_8999_(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
    }
}
