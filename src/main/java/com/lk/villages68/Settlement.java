/*
 * Holds one settlement's full record as public mutable fields: rank, factions, footprint,
 * structure positions, head-counts, supplies, development project and day timers, plus checks
 * derived from them. The footprint methods all read minX, minZ, maxX, maxZ and groundY, so those
 * must be set before contains, near or box give meaningful answers. save writes every persisted
 * field into one compound tag, and the static load builds a fresh instance from such a tag. For
 * absent keys load fills defaults, remaps older size and layout data, and calls Growth.migrate
 * when no age is stored. The nested enums supply the titles that describe joins into a display
 * line.
 */
package com.lk.villages68;

import com.lk.villages68.world.Buildings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * A persistent, named settlement with its footprint, inhabitants, stockpiles
 * and development state, saved to and loaded from NBT.
 */
public final class Settlement {
    /**
     * describe lowercases these titles, and Kind is saved by ordinal, so reordering the constants
     * changes what existing saves load as.
     */
    public enum Kind {
        GATED("Walled town"), OPEN("Village"), CAMP("Raider camp"),
        FORTRESS("Fortress"), RUIN("Ruins");
        public final String title;
        Kind(String t) { title = t; }
    }

    /**
     * Also saved by ordinal; only THRIVING and STRUGGLING count as active.
     */
    public enum State {
        THRIVING("Thriving"), STRUGGLING("Struggling"),
        OVERRUN("Overrun"), ABANDONED("Abandoned");
        public final String title;
        State(String t) { title = t; }
    }

    /** Settlement rank, from the smallest homestead up to a capital. */
    public enum Size {
        HOMESTEAD("Homestead"), HAMLET("Hamlet"), VILLAGE("Village"),
        TOWN("Town"), CITY("City"), CAPITAL("Capital");
        public final String title;
        Size(String t) { title = t; }
        /**
         * Steps one rank up and stays at CAPITAL, e.g. HAMLET gives VILLAGE and CAPITAL gives
         * CAPITAL.
         */
        public Size bigger() { return this == CAPITAL ? CAPITAL : values()[ordinal() + 1]; }
        /**
         * Compares by declaration order, so the ranks must stay listed smallest first.
         */
        public boolean atLeast(Size o) { return ordinal() >= o.ordinal(); }
    }

    /** Specialisation shown beside the size in {@link #describe()}; STANDARD adds nothing. */
    public enum Variant {
        /**
         * Saved by ordinal and clamped on load, so an index beyond the last constant loads as
         * BANDIT_DEN rather than failing.
         */
        STANDARD(""), GARRISON("Garrison"), WORKSHOP("Depot"),
        FARMSTEAD("Farmstead"), TRADING_POST("Trading post"),
        WARBAND("Raiding party"), BANDIT_DEN("Bandit den");
        public final String title;
        Variant(String t) { title = t; }
    }

    public int id;
    public String name = "Settlement";
    public Size size = Size.VILLAGE;
    public Variant variant = Variant.STANDARD;
    public boolean juggernaut;
    @Nullable public BlockPos vault;
    /** {@code -1} when not yet assigned. */
    public int laws = -1;
    /** Age ordinal read by {@link #age()}; {@code -1} when not yet assigned. */
    public int age = -1;
    /** Development progress. */
    public float dev;
    public boolean pendingExpand;
    public int[] extra = new int[7];
    /** Active development project key, or "" while idle. */
    public String project = "";
    /** Quantities of the project's cost delivered so far. */
    public int[] projectHave = new int[0];
    public int armoury;
    /** Day the current project was started. */
    public long projectDay = -1L;
    public final List<BlockPos> tops = new ArrayList<>();
    /**
     * When absent from a save, load sets it to the loaded size's ordinal.
     */
    public int boundsSize = -1;
    /**
     * load raises any saved layout below 59 to 59, usually setting pendingExpand.
     */
    public int layout = 59;
    /** Plot owners keyed by chunk. */
    public final Map<Long, UUID> plots = new HashMap<>();
    @Nullable public NpcFaction origFaction;

    /** Current controlling faction. */
    public NpcFaction faction = NpcFaction.DRIFTERS;
    public Kind kind = Kind.OPEN;
    public State state = State.THRIVING;
    public long startChunk;

    public BlockPos center = BlockPos.f_121853_;
    /** Footprint bounds, inclusive. */
    public int minX, minZ, maxX, maxZ;
    public int groundY;

    public int built, palette;
    public int[] wall = new int[0];
    public final List<BlockPos> turrets = new ArrayList<>();
    public final List<BlockPos> towers = new ArrayList<>();
    public final List<BlockPos> gates = new ArrayList<>();
    @Nullable public BlockPos board;
    @Nullable public BlockPos generator;
    /** Facing of the notice board, {@code -1} when unknown. */
    public int boardFacing = -1;
    public final List<BlockPos> wells = new ArrayList<>();

    @Nullable public BlockPos storehouse;

    public final List<int[]> buildings = new ArrayList<>();

    public int settlers, guards, maxSettlers = 6, maxGuards = 4;
    public float food = 60, water = 40, fuel = 60, medicine = 50;
    /** Consecutive days without enough food. */
    public int hungerDays;
    /** Consecutive days without enough water. */
    public int thirstDays;

    public long lastRaidDay = -100L;
    public long lastDay = -1L;
    public int killsSinceFall;
    public long resettleDay = -1L;
    public long attackUntil;


    /** Runtime presence cache; not saved. */
    public transient boolean present;
    public transient int quietTicks;

    public Age age() { return Age.of(age); }

    public boolean active() {
        // Needs a living state and also excludes RUIN, so a THRIVING ruin is still inactive.
        return (state == State.THRIVING || state == State.STRUGGLING) && kind != Kind.RUIN;
    }

    /** An active, non-hostile town (not a camp or fortress). */
    public boolean friendlyTown() {
        return active() && kind != Kind.CAMP && kind != Kind.FORTRESS && !faction.hostile();
    }

    public boolean reaverHeld() { return active() && faction == NpcFaction.REAVERS; }

    /** Active and held by a hostile faction. */
    public boolean hostileHeld() {
        return active() && faction.hostile();
    }

    /** Granary count; falls back to the planned count before the place is built. */
    public int granaries() {
        // Before construction (no buildings recorded and built below 2) the planned count at index
        // 2 of Buildings.wanted is used; afterwards only entries with at least five values whose
        // fifth value is 2 count.
        if (buildings.isEmpty() && built < 2)
            return Buildings.wanted(this)[2];
        int n = 0;
        for (int[] b : buildings)
            if (b.length > 4 && b[4] == 2) n++;
        return n;
    }

    /** Well count; falls back to the planned count before the place is built. */
    public int wellCount() {
        // Same pre-construction fallback using index 3 of the planned counts; afterwards the
        // recorded well positions are counted.
        if (wells.isEmpty() && built < 2)
            return Buildings.wanted(this)[3];
        return wells.size();
    }

    /** Base 60, plus 10 per settler and guard slot, plus 220 per granary. */
    public float foodCapacity() { return 60 + 10 * (maxSettlers + maxGuards) + 220 * granaries(); }
    /** Base 30 plus 25 per well. */
    public float waterCapacity() { return 30 + 25 * wellCount(); }

    /** Days of food at the current head-count. */
    public float daysOfFood() { return food / Math.max(1, population()); }

    /** Short hunger/thirst label, empty when fed and watered. */
    public String hungerStatus() {
        // Checks run from most to least severe, so thirstDays 2 with hungerDays 5 reports
        // Dehydrated rather than Starving.
        if (thirstDays >= 2) return "Dehydrated";
        if (hungerDays >= 3) return "Starving";
        if (thirstDays >= 1) return "Thirsty";
        if (hungerDays >= 1) return "Hungry";
        return "";
    }

    public boolean contains(double x, double z) {
        // Half-open on each axis: x runs from minX up to but not including maxX + 1, so the
        // inclusive max block is covered across its full width.
        return x >= minX && x < maxX + 1 && z >= minZ && z < maxZ + 1;
    }

    public boolean contains(BlockPos p) {
        // Tests the block's horizontal centre and requires its y to lie within 47 blocks above or
        // below groundY.
        return contains(p.m_123341_() + 0.5, p.m_123343_() + 0.5)
                && Math.abs(p.m_123342_() - groundY) < 48;
    }

    public boolean near(double x, double z, double margin) {
        // A closed range widened by margin on every side; with margin 0 the point exactly at maxX
        // + 1 is still accepted, unlike contains.
        return x >= minX - margin && x <= maxX + 1 + margin
                && z >= minZ - margin && z <= maxZ + 1 + margin;
    }

    public AABB box(double margin) {
        // Vertically spans from 32 below groundY to 48 above; only the horizontal extent grows
        // with margin.
        return new AABB(minX - margin, groundY - 32, minZ - margin,
                maxX + 1 + margin, groundY + 48, maxZ + 1 + margin);
    }

    public int population() { return settlers + guards; }

    public String describe() {
        // Gives name (age faction size variant, kind, state); the age title appears only when an
        // age is assigned, the faction is not hostile and the kind is not RUIN, and the variant
        // only when it is not STANDARD.
        return name + " (" + (age >= 0 && !faction.hostile() && kind != Kind.RUIN
                        ? age().title + " " : "") + faction.title + " "
                + size.title.toLowerCase()
                + (variant == Variant.STANDARD ? "" : " " + variant.title.toLowerCase())
                + ", " + kind.title.toLowerCase() + ", "
                + state.title.toLowerCase() + ")";
    }

    /**
     * Enums are written by ordinal except size, which is written by name; optional positions are
     * written only when non-null, and load checks for their keys before reading them.
     */
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("id", id);
        t.m_128359_("name", name);
        t.m_128405_("faction", faction.ordinal());
        t.m_128405_("kind", kind.ordinal());
        t.m_128405_("state", state.ordinal());
        t.m_128356_("start", startChunk);
        t.m_128365_("center", NbtUtils.m_129224_(center));
        // Packed as minX, minZ, maxX, maxZ, groundY; load applies it only when at least five
        // values are present.
        t.m_128385_("bounds", new int[]{minX, minZ, maxX, maxZ, groundY});
        t.m_128405_("built", built);
        t.m_128405_("palette", palette);
        t.m_128385_("wall", wall);
        t.m_128365_("turrets", list(turrets));
        t.m_128365_("towers", list(towers));
        t.m_128365_("gates", list(gates));
        if (board != null) t.m_128365_("board", NbtUtils.m_129224_(board));
        t.m_128405_("boardF", boardFacing);
        if (generator != null) t.m_128365_("generator", NbtUtils.m_129224_(generator));
        // Order is settlers, guards, maxSettlers, maxGuards; load needs all four to apply any.
        t.m_128385_("people", new int[]{settlers, guards, maxSettlers, maxGuards});
        t.m_128350_("food", food);
        t.m_128350_("water", water);
        t.m_128385_("needDays", new int[]{hungerDays, thirstDays});
        t.m_128356_("lastRaid", lastRaidDay);
        t.m_128359_("sizeName", size.name());
        t.m_128405_("age", age);
        t.m_128350_("dev", dev);
        t.m_128379_("expand", pendingExpand);
        t.m_128385_("extra", extra);
        t.m_128359_("project", project);
        t.m_128385_("projectHave", projectHave);
        t.m_128405_("armoury", armoury);
        t.m_128356_("projectDay", projectDay);
        t.m_128365_("tops", list(tops));
        t.m_128405_("boundsSize", boundsSize);
        t.m_128405_("layout", layout);
        t.m_128405_("variant", variant.ordinal());
        t.m_128379_("juggernaut", juggernaut);
        if (vault != null) t.m_128365_("vault", NbtUtils.m_129224_(vault));
        t.m_128405_("laws", laws);
        ListTag pl = new ListTag();
        // Each plot becomes a compound holding its chunk key and owner UUID.
        for (Map.Entry<Long, UUID> e : plots.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128356_("chunk", e.getKey());
            c.m_128362_("owner", e.getValue());
            pl.add(c);
        }
        t.m_128365_("plots", pl);
        if (origFaction != null) t.m_128405_("orig", origFaction.ordinal());
        t.m_128365_("wells", list(wells));
        if (storehouse != null) t.m_128365_("storehouse", NbtUtils.m_129224_(storehouse));
        ListTag bl = new ListTag();
        // Each building array is stored whole, so per-building values such as the type that
        // granaries reads at index 4 round-trip unchanged.
        for (int[] b : buildings) bl.add(new IntArrayTag(b));
        t.m_128365_("buildings", bl);
        t.m_128350_("fuel", fuel);
        t.m_128350_("medicine", medicine);
        t.m_128356_("lastDay", lastDay);
        t.m_128405_("kills", killsSinceFall);
        t.m_128356_("resettle", resettleDay);
        return t;
    }

    public static Settlement load(CompoundTag t) {
        // Steps run in a fixed order, and later ones such as the layout upgrade and Growth.migrate
        // see only the fields read above them.
        Settlement s = new Settlement();
        s.id = t.m_128451_("id");
        s.name = t.m_128461_("name");
        s.faction = NpcFaction.of(t.m_128451_("faction"));
        // Out-of-range ordinals are clamped to the nearest constant instead of throwing.
        s.kind = Kind.values()[Math.max(0, Math.min(Kind.values().length - 1, t.m_128451_("kind")))];
        s.state = State.values()[Math.max(0, Math.min(State.values().length - 1, t.m_128451_("state")))];
        s.startChunk = t.m_128454_("start");
        s.center = NbtUtils.m_129239_(t.m_128469_("center"));
        int[] b = t.m_128465_("bounds");
        if (b.length >= 5) { s.minX = b[0]; s.minZ = b[1]; s.maxX = b[2]; s.maxZ = b[3]; s.groundY = b[4]; }
        s.built = t.m_128451_("built");
        s.palette = t.m_128451_("palette");
        s.wall = t.m_128465_("wall");
        read(t.m_128437_("turrets", 10), s.turrets);
        read(t.m_128437_("towers", 10), s.towers);
        read(t.m_128437_("gates", 10), s.gates);
        if (t.m_128441_("board")) s.board = NbtUtils.m_129239_(t.m_128469_("board"));
        s.boardFacing = t.m_128441_("boardF") ? t.m_128451_("boardF") : -1;
        if (t.m_128441_("generator")) s.generator = NbtUtils.m_129239_(t.m_128469_("generator"));
        int[] p = t.m_128465_("people");
        if (p.length >= 4) { s.settlers = p[0]; s.guards = p[1]; s.maxSettlers = p[2]; s.maxGuards = p[3]; }
        s.food = t.m_128457_("food");
        // An absent water value defaults to 40, matching the field initialiser.
        s.water = t.m_128441_("water") ? t.m_128457_("water") : 40f;
        int[] nd = t.m_128465_("needDays");
        if (nd.length >= 2) { s.hungerDays = nd[0]; s.thirstDays = nd[1]; }
        s.lastRaidDay = t.m_128441_("lastRaid") ? t.m_128454_("lastRaid") : -100L;
        if (t.m_128441_("sizeName")) {
            // An unrecognised name falls back to VILLAGE.
            try { s.size = Size.valueOf(t.m_128461_("sizeName")); }
            catch (IllegalArgumentException e) { s.size = Size.VILLAGE; }
        } else { // older saves: remap the old {HAMLET, VILLAGE, TOWN, CITY} ordinals
            // A missing old value counts as 1 and gives VILLAGE; out-of-range values clamp, so 9
            // becomes CITY.
            Size[] old = {Size.HAMLET, Size.VILLAGE, Size.TOWN, Size.CITY};
            s.size = old[Math.max(0, Math.min(old.length - 1, t.m_128441_("size") ? t.m_128451_("size") : 1))];
        }
        s.age = t.m_128441_("age") ? t.m_128451_("age") : -1;
        s.dev = t.m_128457_("dev");
        s.pendingExpand = t.m_128471_("expand");
        int[] ex = t.m_128465_("extra");
        // Copies into the existing seven-slot array: longer saved arrays are truncated and shorter
        // ones leave the remaining slots zero.
        System.arraycopy(ex, 0, s.extra, 0, Math.min(ex.length, s.extra.length));
        s.project = t.m_128461_("project");
        s.projectHave = t.m_128465_("projectHave");
        s.armoury = t.m_128451_("armoury");
        s.projectDay = t.m_128441_("projectDay") ? t.m_128454_("projectDay") : -1L;
        read(t.m_128437_("tops", 10), s.tops);
        // A missing boundsSize comes from the size just loaded, e.g. TOWN gives 3.
        s.boundsSize = t.m_128441_("boundsSize") ? t.m_128451_("boundsSize") : s.size.ordinal();
        s.layout = t.m_128451_("layout");
        // older layouts are raised to the current one and queued for expansion
        if (s.layout < 57) {
            s.layout = 57;
            if (s.kind != Kind.RUIN && s.kind != Kind.FORTRESS) s.pendingExpand = true;
        }
        // Runs after the first step, so layout 50 ends at 59 with pendingExpand already set by the
        // first block even for a CAMP, while layout 58 sets it only for kinds other than CAMP,
        // RUIN and FORTRESS.
        if (s.layout < 59) {
            s.layout = 59;
            if (s.kind != Kind.RUIN && s.kind != Kind.FORTRESS && s.kind != Kind.CAMP) s.pendingExpand = true;
        }
        // Called only when no age was stored, and before origFaction, variant, vault, laws, plots,
        // wells, storehouse, buildings and the later supply fields are read.
        if (s.age < 0) Growth.migrate(s);
        s.origFaction = t.m_128441_("orig") ? NpcFaction.of(t.m_128451_("orig")) : null;
        s.variant = Variant.values()[Math.max(0, Math.min(Variant.values().length - 1,
                t.m_128451_("variant")))];
        s.juggernaut = t.m_128471_("juggernaut");
        if (t.m_128441_("vault")) s.vault = NbtUtils.m_129239_(t.m_128469_("vault"));
        s.laws = t.m_128441_("laws") ? t.m_128451_("laws") : -1;
        for (Tag e : t.m_128437_("plots", 10)) {
            CompoundTag c = (CompoundTag) e;
            // Plot entries without an owner are skipped.
            if (c.m_128403_("owner")) s.plots.put(c.m_128454_("chunk"), c.m_128342_("owner"));
        }
        read(t.m_128437_("wells", 10), s.wells);
        if (t.m_128441_("storehouse")) s.storehouse = NbtUtils.m_129239_(t.m_128469_("storehouse"));
        for (Tag e : t.m_128437_("buildings", 11))
            s.buildings.add(((IntArrayTag) e).m_128648_());
        s.fuel = t.m_128457_("fuel");
        s.medicine = t.m_128457_("medicine");
        s.lastDay = t.m_128454_("lastDay");
        s.killsSinceFall = t.m_128451_("kills");
        s.resettleDay = t.m_128454_("resettle");
        return s;
    }

    /**
     * Converts each position to a compound tag, keeping list order.
     */
    private static ListTag list(List<BlockPos> l) {
        ListTag t = new ListTag();
        for (BlockPos p : l) t.add(NbtUtils.m_129224_(p));
        return t;
    }

    /**
     * Clears the target first, so the list ends up holding exactly the saved positions.
     */
    private static void read(ListTag t, List<BlockPos> into) {
        into.clear();
        for (Tag e : t) into.add(NbtUtils.m_129239_((CompoundTag) e));
    }
}
