package com.lk.electrical68.grid;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.compat.IronFurnacesCompat;
import com.lk.electrical68.compat.SecurityCraftCompat;
import com.lk.electrical68.network.PoweredSyncPacket;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Grid hooks for blocks from other mods: which of them need power, what they cost,
 * and what happens to them when the power goes.
 */
public final class ForeignDevices {
    public enum Kind {
        LIGHT("Power Out"), MOTOR_DOOR("Power Out"), KEYPAD("Signal Out"), LOCK("Power Out"),
        CAMERA("Power Out"), FENCE("Power Out"), SWITCH("Signal Out"), SIREN("Power Out"),
        MACHINE("Power Out"), SC_MACHINE("Power Out"), TROPHY("Power Out"),
        FACTORY("Power Out"), DISPLAY("Power Out"), EXTERNAL("Power Out"), FE_MACHINE("Power Out");
        public final String outName;
        Kind(String o){this.outName=o;}
        public boolean isSignal(){return this==KEYPAD||this==SWITCH;}
    }

    public static final TagKey<Block> EXTRA_LIGHTS = BlockTags.create(new ResourceLocation("electrical68","powered_lights"));
    public static final TagKey<Block> EXTRA_DOORS  = BlockTags.create(new ResourceLocation("electrical68","motorized_doors"));
    public static final TagKey<Block> WIRE_PASSABLE = BlockTags.create(new ResourceLocation("electrical68","wire_passable"));
    public static final TagKey<Block> NEEDS_POWER = BlockTags.create(new ResourceLocation("electrical68", "needs_power"));

    private static final Set<String> SC_KEYPADS = Set.of(
            "keypad", "keycard_reader", "retinal_scanner", "key_panel", "keycard_lock");
    private static final Set<String> SC_MACHINES = Set.of(
            "laser_block", "inventory_scanner", "alarm", "portable_radar", "username_logger",
            "cage_trap", "ims", "protecto", "sonic_security_system", "block_change_detector",
            "rift_stabilizer", "secure_redstone_interface", "projector", "block_pocket_manager");
    private static final Set<String> SC_LOCKS = Set.of(
            "keypad_door", "scanner_door", "keypad_trapdoor", "scanner_trapdoor",
            "keypad_chest", "keypad_furnace", "keypad_smoker", "keypad_blast_furnace", "keypad_barrel");
    private static final Set<String> MCW_MOTOR_DOORS = Set.of(
            "iron_portcullis", "wooden_portcullis", "jail_door", "sliding_glass_door", "store_door");

    /** Cache: same answer for every state of a block. ConcurrentHashMap can't hold null, hence the Optional. */
    private static final Map<Block, Optional<Kind>> CACHE = new ConcurrentHashMap<>();

    private ForeignDevices() {}

    /** The byName() lookup runs once per block; tags are checked after it. */
    @Nullable
    public static Kind kind(BlockState s) {
        // The name lookup is cached per Block, including an empty answer, so byName runs at most
        // once per block. The tag checks below are not cached and run on every call.
        Optional<Kind> k = CACHE.computeIfAbsent(s.m_60734_(), b -> Optional.ofNullable(byName(b)));
        if (k.isPresent()) return k.get();
        // Tag order decides the kind when a block carries more than one tag: lights, then
        // motorized doors, then needs_power.
        if (s.m_204336_(EXTRA_LIGHTS)) return Kind.LIGHT;
        if (s.m_204336_(EXTRA_DOORS)) return Kind.MOTOR_DOOR;
        if (s.m_204336_(NEEDS_POWER)) return Kind.EXTERNAL;
        return null;
    }

    @Nullable
    private static Kind byName(Block b) {
        var id = ForgeRegistries.BLOCKS.getKey(b);
        if (id == null) return null;
        String ns = id.m_135827_();
        String path = id.m_135815_();
        return switch (ns) {
            // The exclusions win over the lamp words, so a path containing both "lamp" and "slab"
            // gives null.
            case "mcwlights" -> (path.contains("torch") || path.contains("lantern")
                    || path.contains("candle") || path.contains("chandelier")
                    || path.contains("slab")) ? null
                    : (path.contains("lamp") || path.contains("ceiling_light")
                    || path.contains("ceiling_fan_light") || path.contains("garden_light")
                    ? Kind.LIGHT : null);
            case "mcwdoors" -> (path.startsWith("garage_") || path.startsWith("metal_")
                    || MCW_MOTOR_DOORS.contains(path)) ? Kind.MOTOR_DOOR : null;
            case "mcwtrpdoors" -> path.startsWith("metal_") ? Kind.MOTOR_DOOR : null;
            case "weather2" -> path.startsWith("tornado_sensor") ? Kind.SWITCH
                    : path.startsWith("tornado_siren") ? Kind.SIREN
                    : (path.equals("weather_deflector") || path.equals("weather_machine")) ? Kind.MACHINE : null;
            // First match wins. "keycard_lock" is in SC_KEYPADS, so it is a KEYPAD, not a LOCK.
            case "securitycraft" -> SC_KEYPADS.contains(path) ? Kind.KEYPAD
                    : SC_LOCKS.contains(path) ? Kind.LOCK
                    : path.equals("security_camera") ? Kind.CAMERA
                    : (path.equals("electrified_iron_fence") || path.equals("reinforced_fence_gate")
                    || path.equals("electrified_iron_fence_gate")) ? Kind.FENCE
                    : path.equals("trophy_system") ? Kind.TROPHY
                    : SC_MACHINES.contains(path) ? Kind.SC_MACHINE
                    : path.equals("motion_activated_light") ? Kind.LIGHT
                    : (path.equals("reinforced_lever")
                    || (path.startsWith("reinforced_") && (path.endsWith("_button") || path.endsWith("_pressure_plate")))) ? Kind.SWITCH : null;
            // only the picture-bearing blocks
            case "waterframes" -> switch (path) {
                case "frame", "projector", "golden_projector", "tv", "big_tv", "tv_box" -> Kind.DISPLAY;
                default -> null;
            };
            case "mcwfurnitures" -> path.contains("sink") ? Kind.EXTERNAL : null;
            case "velvito" -> (path.contains("fridge") || path.contains("freezer")) ? Kind.EXTERNAL : null;
            case "prototype_pain", "thermal68" -> (path.equals("thermal_regulator") || path.equals("shower")) ? Kind.EXTERNAL : null;
            // This is only a candidate; kindAt keeps it only when IronFurnacesCompat confirms a
            // factory.
            case "ironfurnaces" -> (path.endsWith("_furnace") && !path.contains("heater")) ? Kind.FACTORY : null;
            // herb_/hemp_ machines, but not generators, crops, plants or seeds
            case "smokeleafindustry" -> ((path.startsWith("herb_") || path.startsWith("hemp_"))
                    && !path.contains("generator") && !path.contains("crop")
                    && !path.contains("plant") && !path.contains("seed"))
                    ? Kind.FE_MACHINE : null;
            default -> null;
        };
    }

    /** The block sitting at a position, reconfirmed from the live world. */
    @Nullable
    public static Kind kindAt(BlockGetter level, BlockPos pos, BlockState s) {
        Kind k = kind(s);
        if (k == Kind.FACTORY) {
            // When the factory setting is off, the block is not a device at all, rather than a
            // device that is merely not required.
            if (!E68Config.safe(E68Config.REQUIRE_POWER_IRONFURNACES_FACTORY, true)) return null;
            return IronFurnacesCompat.isFactory(level.m_7702_(pos)) ? k : null;
        }
        if (k == Kind.FE_MACHINE) {
            // only blocks that can actually take energy count
            return energy(level.m_7702_(pos)) != null ? k : null;
        }
        return k;
    }

    /** The block's energy storage, or null if it has none. Shared, since both the kind test and the draw need it. */
    @Nullable
    public static IEnergyStorage energy(@Nullable BlockEntity be) {
        if (be == null) return null;
        try {
            // Any failure from another mod's capability code counts as having no storage.
            IEnergyStorage es = be.getCapability(ForgeCapabilities.ENERGY, null).orElse(null);
            // only storages that accept energy
            return (es != null && es.canReceive()) ? es : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** What this particular block costs right now, depending on its kind/state. */
    public static int costAt(BlockGetter level, BlockPos pos, Kind kind) {
        if (kind == Kind.FACTORY) {
            // Cost scales with busy slots: at the default of 11 with 3 busy slots the cost is 33,
            // and with none busy it is 0.
            return E68Config.safe(E68Config.FACTORY_COST_PER_SMELT, 11)
                    * IronFurnacesCompat.busySlots(level.m_7702_(pos));
        }
        if (kind == Kind.EXTERNAL) {
            return externalCost(level, pos);
        }
        if (kind == Kind.FE_MACHINE) {
            // a full buffer cannot take anything, so it draws nothing
            IEnergyStorage es = energy(level.m_7702_(pos));
            // No storage also gives 0.
            return (es != null && es.getEnergyStored() < es.getMaxEnergyStored()) ? cost(kind) : 0;
        }
        return cost(kind);
    }

    /** Cost of an EXTERNAL block: its own getE68PowerDraw() if it has one, else by block name. */
    public static int externalCost(BlockGetter level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be != null) {
            // Duck-type to avoid a compile-time dependency on any source mod's jar.
            try {
                // A missing method falls through to the name table below. Any other failure skips
                // the table and returns the generic external cost.
                Method m = be.getClass().getMethod("getE68PowerDraw");
                Object v = m.invoke(be);
                // Negative draws clamp to 0. A non-Number result falls through to the name table.
                if (v instanceof Number n) return Math.max(0, n.intValue());
            } catch (NoSuchMethodException ignored) {
            } catch (Throwable t) {
                return E68Config.safe(E68Config.COST_EXTERNAL, 5);
            }
        }
        var id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
        String path = id == null ? "" : id.m_135815_();
        // Order matters: exact commercial_fridge ids come before the contains() checks, and
        // "mini_fridge" and "freezer" before "fridge". So "fridge_freezer" costs the freezer rate,
        // and "commercial_fridge_3" costs COST_FREEZER, not COST_FRIDGE.
        if (path.contains("sink")) return 8;
        if (path.equals("shower")) return 12;
        if (path.equals("commercial_fridge")) return E68Config.safe(E68Config.COST_MINI_FRIDGE, 4);
        if (path.equals("commercial_fridge_2")) return E68Config.safe(E68Config.COST_FRIDGE, 8);
        if (path.equals("commercial_fridge_3")) return E68Config.safe(E68Config.COST_FREEZER, 15);
        if (path.contains("mini_fridge")) return E68Config.safe(E68Config.COST_MINI_FRIDGE, 4);
        if (path.contains("freezer")) return E68Config.safe(E68Config.COST_FREEZER, 15);
        if (path.contains("fridge")) return E68Config.safe(E68Config.COST_FRIDGE, 8);
        return E68Config.safe(E68Config.COST_EXTERNAL, 5);
    }

    public static boolean isSink(BlockState s) {
        var id = ForgeRegistries.BLOCKS.getKey(s.m_60734_());
        return id != null && id.m_135827_().equals("mcwfurnitures")
                && id.m_135815_().contains("sink");
    }

    public static boolean isSecurityCraft(BlockState s) {
        var id = ForgeRegistries.BLOCKS.getKey(s.m_60734_());
        return id != null && id.m_135827_().equals("securitycraft");
    }

    /**
     * SWITCH and FE_MACHINE are never required, so they are never refused and never enforced.
     */
    public static boolean required(Kind kind, BlockState s) {
        return switch (kind) {
            // SecurityCraft lights follow the SecurityCraft setting
            case LIGHT -> isSecurityCraft(s)
                    ? E68Config.safe(E68Config.REQUIRE_POWER_SECURITYCRAFT, true)
                    : E68Config.safe(E68Config.REQUIRE_POWER_MACAW_LIGHTS, true);
            case MOTOR_DOOR -> E68Config.safe(E68Config.REQUIRE_POWER_MOTOR_DOORS, true);
            case KEYPAD, LOCK, CAMERA, FENCE, SC_MACHINE, TROPHY -> E68Config.safe(E68Config.REQUIRE_POWER_SECURITYCRAFT, true);
            case SWITCH -> false;
            case SIREN, MACHINE -> E68Config.safe(E68Config.REQUIRE_POWER_WEATHER2, true);
            case FACTORY -> E68Config.safe(E68Config.REQUIRE_POWER_IRONFURNACES_FACTORY, true);
            case DISPLAY -> E68Config.safe(E68Config.REQUIRE_POWER_WATERFRAMES, true);
            case EXTERNAL -> E68Config.safe(E68Config.REQUIRE_POWER_OTHER_MODS, true);
            case FE_MACHINE -> false;
        };
    }

    public static int cost(Kind kind) {
        return switch (kind) {
            case LIGHT -> E68Config.safe(E68Config.COST_FOREIGN_LIGHT, 2);
            case MOTOR_DOOR -> E68Config.safe(E68Config.COST_FOREIGN_DOOR, 2);
            case KEYPAD -> E68Config.safe(E68Config.COST_FOREIGN_KEYPAD, 1);
            case LOCK -> E68Config.safe(E68Config.COST_FOREIGN_LOCK, 1);
            case CAMERA -> E68Config.safe(E68Config.COST_FOREIGN_CAMERA, 3);
            case FENCE -> E68Config.safe(E68Config.COST_FOREIGN_FENCE, 5);
            case SWITCH -> 0;                 // signals are free
            case SIREN -> E68Config.safe(E68Config.COST_FOREIGN_SIREN, 4);
            case MACHINE -> E68Config.safe(E68Config.COST_FOREIGN_MACHINE, 20);
            case SC_MACHINE -> E68Config.safe(E68Config.COST_FOREIGN_SC_MACHINE, 3);
            case TROPHY -> E68Config.safe(E68Config.COST_FOREIGN_TROPHY, 8);
            case FACTORY -> E68Config.safe(E68Config.FACTORY_COST_PER_SMELT, 11);
            case DISPLAY -> E68Config.safe(E68Config.COST_FOREIGN_DISPLAY, 4);
            case EXTERNAL -> E68Config.safe(E68Config.COST_EXTERNAL, 5);
            case FE_MACHINE -> E68Config.safe(E68Config.COST_FE_MACHINE, 25);
        };
    }

    /** Port 0 is the power in, port 1 the named output. */
    public static String portName(Kind kind, int port) {
        // Any port other than 0 gets the output name.
        return port == 0 ? "Power In" : kind.outName;
    }

    /** The ports sit either side of the shape's centre, along its longer horizontal axis. */
    public static Vec3 portWorld(Level level, BlockPos pos, BlockState state, int port) {
        VoxelShape vs = state.m_60808_(level, pos);
        // An empty shape falls back to a small box centred in the cell.
        AABB bb = vs.m_83281_() ? new AABB(0.3, 0.3, 0.3, 0.7, 0.7, 0.7) : vs.m_83215_();
        double cx = (bb.f_82288_ + bb.f_82291_) / 2, cy = (bb.f_82289_ + bb.f_82292_) / 2, cz = (bb.f_82290_ + bb.f_82293_) / 2;
        // On a tie, such as a full cube, the ports go along x.
        boolean x = bb.f_82291_ - bb.f_82288_ >= bb.f_82293_ - bb.f_82290_;
        // The offset is a third of the span, capped at 0.15. A full block span of 1 gives 0.15,
        // and a span of 0.3 gives 0.1.
        double off = Math.min(0.15, (x ? bb.f_82291_ - bb.f_82288_ : bb.f_82293_ - bb.f_82290_) / 3);
        double s = port == 0 ? -off : off;
        return new Vec3(pos.m_123341_() + cx + (x ? s : 0), pos.m_123342_() + cy,
                pos.m_123343_() + cz + (x ? 0 : s));
    }

    /** Boolean property by name from the block, or null when it has no such thing. */
    @Nullable
    public static BooleanProperty boolProp(BlockState s, String name) {
        var p = s.m_60734_().m_49965_().m_61081_(name);
        return p instanceof BooleanProperty b ? b : null;
    }

    public static boolean getBool(BlockState s, String name) {
        BooleanProperty p = boolProp(s, name);
        return p != null && s.m_61143_(p);
    }

    /** A property's value by name, as lowercase text. */
    @Nullable
    private static String valueName(BlockState s, String name) {
        var p = s.m_60734_().m_49965_().m_61081_(name);
        if (p == null) return null;
        return ((Comparable<?>) s.m_61143_(p)).toString().toLowerCase(Locale.ROOT);
    }

    /** Wires are allowed to share this cell with the block. */
    public static boolean wirePassable(BlockState s) {
        // Any block with a boolean "open" property qualifies, whatever its current value.
        return boolProp(s, "open") != null || s.m_204336_(WIRE_PASSABLE);
    }

    /**
     * The positions that belong to THIS block: itself, plus its other half for a two-tall
     * block and, for garage doors, every connected segment of the same block (at most 32).
     */
    public static Set<BlockPos> group(Level level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        Set<BlockPos> out = new LinkedHashSet<>();
        out.add(pos.m_7949_());
        // half is an enum on the doors, so read it by name rather than as a boolean.
        String half = valueName(s, "half");
        // An upper half adds the half below it, and a lower half adds the half above it.
        if ("upper".equals(half)) out.add(pos.m_7495_());
        else if ("lower".equals(half)) out.add(pos.m_7494_());
        var id = ForgeRegistries.BLOCKS.getKey(s.m_60734_());
        if (id != null && id.m_135827_().equals("mcwdoors") && id.m_135815_().startsWith("garage_")) {
            Deque<BlockPos> q = new ArrayDeque<>();
            q.add(pos.m_7949_());
            // The limit is tested before each position is expanded, so the last expansion can
            // still add a few neighbours past 32.
            while (!q.isEmpty() && out.size() < 32) {
                BlockPos p = q.poll();
                for (Direction d : Direction.values()) {
                    BlockPos n = p.m_121945_(d);
                    // Unloaded neighbours are not walked, so a group stops at unloaded chunks.
                    if (out.contains(n) || !level.m_46749_(n)) continue;
                    // Any state of the same block joins, which takes in both halves of every
                    // segment.
                    if (level.m_8055_(n).m_60713_(s.m_60734_())) {
                        out.add(n.m_7949_());
                        q.add(n.m_7949_());
                    }
                }
            }
        }
        return out;
    }

    /** A block is powered if ANY position of its group is. */
    public static boolean isPowered(ServerLevel level, BlockPos pos) {
        GridData data = GridData.get(level);
        for (BlockPos p : group(level, pos)) {
            if (data.foreignPowered(p)) return true;
        }
        return false;
    }

    /**
     * Whether using the block should be refused because it needs power and has none.
     * Switches, factories, FE machines and external blocks other than sinks are never refused.
     */
    public static boolean blocksUse(Level level, BlockPos pos, BlockState s) {
        Kind k = kindAt(level, pos, s);
        if (k == null || !required(k, s)) return false;
        // a sink without power can't be used
        if (k == Kind.EXTERNAL && isSink(s)) return !PowerGate.powered(level, pos);
        if (k == Kind.SWITCH || k == Kind.FACTORY) return false;
        if (k == Kind.EXTERNAL || k == Kind.FE_MACHINE) return false;
        return !PowerGate.powered(level, pos);
    }

    /* ------------------------------------------------------------------- enforcement */

    /**
     * Safe to call on anything: a position off the grid or an unloaded chunk is quietly
     * ignored. An unpowered block is put into its unpowered state: lights go out (unless
     * a flicker is still running), doors shut and camera viewers are kicked.
     */
    public static void enforce(ServerLevel level, GridData data, BlockPos pos) {
        // An unloaded position is left alone and its state is never read.
        if (!level.m_46749_(pos)) return;
        BlockState s = level.m_8055_(pos);
        Kind k = kind(s);
        if (k == null || !required(k, s)) return;
        // a powered light that has to stay dark is still switched off below
        if (isPowered(level, pos) && (k != Kind.LIGHT || !Bulbs.keepDark(level, pos))) return;
        // a flickering lamp is left for the flicker to put out
        if (k == Kind.LIGHT && LampFlicker.active(level, pos)) return;
        switch (k) {
            case LIGHT -> {
                BooleanProperty lit = boolProp(s, "lit");
                // Flag 3 updates neighbours and sends the change to clients.
                if (lit != null && s.m_61143_(lit)) level.m_7731_(pos, s.m_61124_(lit, false), 3);
            }
            case MOTOR_DOOR -> {
                // With UNPOWERED_DOORS_CLOSE off, unpowered doors keep their position.
                if (E68Config.safe(E68Config.UNPOWERED_DOORS_CLOSE, true) && getBool(s, "open")) {
                    setDoorOpen(level, pos, false);
                }
            }
            case CAMERA -> SecurityCraftCompat.kickViewers(level, pos);
            default -> { }
        }
    }

    /** Applies a power change. Rising edge cancels the flicker and lights the lamp. Falling edge starts the flicker if possible, else enforces. */
    public static void onPowerChange(ServerLevel level, GridData data, BlockPos pos, Kind k, boolean now) {
        BlockState s = level.m_8055_(pos);
        if (now) {
            if (k == Kind.LIGHT) LampFlicker.cancel(level, pos);
            // SecurityCraft lights are not relit here. Only the power-loss path touches them.
            if (k == Kind.LIGHT && !isSecurityCraft(s) && !Bulbs.keepDark(level, pos)) {
                BooleanProperty lit = boolProp(s, "lit");
                if (lit != null && !s.m_61143_(lit)) level.m_7731_(pos, s.m_61124_(lit, true), 3);
            }
        } else {
            // A flicker that cannot start, and every SecurityCraft light, go straight to enforce.
            if (k == Kind.LIGHT && !isSecurityCraft(s) && LampFlicker.start(level, pos)) return;
            enforce(level, data, pos);
        }
    }

    /** Opens or shuts a door, or every segment of a block group with an "open" property. */
    public static void setDoorOpen(Level level, BlockPos pos, boolean open) {
        if (!level.m_46749_(pos)) return;
        BlockState s = level.m_8055_(pos);
        if (s.m_60734_() instanceof DoorBlock door) {
            // The door is only toggled when its state differs, so repeated calls make no change.
            if (door.m_52815_(s) != open) {
                door.m_153165_(null, level, s, pos, open);
            }
            return;
        }
        // The starting position itself must have "open", or nothing in the group is touched.
        if (boolProp(s, "open") == null) return;
        boolean changed = false;
        for (BlockPos p : group(level, pos)) {
            BlockState st = level.m_8055_(p);
            BooleanProperty prop = boolProp(st, "open");
            if (prop == null || st.m_61143_(prop) == open) continue;
            // Flags 2|8 send the change to clients without neighbour updates.
            level.m_7731_(p, st.m_61124_(prop, open), 2 | 8);
            changed = true;
        }
        if (changed) {
            // One sound plays for the whole group, and only when some segment actually changed.
            level.m_5594_(null, pos, open ? SoundEvents.f_12012_ : SoundEvents.f_12011_,
                    SoundSource.BLOCKS, 1f, 0.9f);
        }
    }

    /** Who owns this device. The SecurityCraft owner first, then whoever wired it. */
    @Nullable
    public static UUID owner(ServerLevel level, BlockPos pos) {
        // Ownership goes in three passes: a SecurityCraft owner anywhere in the group, then a wire
        // that ends at a group position, then any wire touching the group.
        for (BlockPos p : group(level, pos)) {
            UUID sc = SecurityCraftCompat.owner(level.m_7702_(p));
            if (sc != null) return sc;
        }
        GridData data = GridData.get(level);
        for (BlockPos p : group(level, pos)) {
            for (Wire w : data.wiresAt(p)) {
                if (w.toPos.equals(p)) return w.owner;
            }
        }
        for (BlockPos p : group(level, pos)) {
            for (var w : data.wiresAt(p)) return w.owner;
        }
        return null;
    }

    /* ------------------------------------------------------------------- the grid node */

    /** One externally owned block. */
    public static final class Node implements GridNode {
        final ServerLevel level;
        final BlockPos pos;
        final Kind kind;
        final BlockState state;
        boolean powered;
        int draw;
        int[] in = new int[1];
        int[] out = new int[1];
        final int cost;

        Node(ServerLevel level, BlockPos pos, BlockState state, Kind kind) {
            this.level = level;
            this.pos = pos;
            this.state = state;
            this.kind = kind;
            // cost may ask the block entity, so it is read once per node
            this.cost = costAt(level, pos, kind);
        }

        @Override
        public int inputCount() {
            return 1;
        }

        @Override
        public int outputCount() {
            return 1;
        }

        @Override
        public int[] compute(int[] input, boolean overridden, GridData data) {
            // Empty input counts as 0.
            int p = input.length > 0 ? input[0] : 0;
            // A zero-cost device still needs some input to count as powered. With cost 5, input 7
            // draws 5 and passes 2 on, while input 4 draws nothing and passes 0.
            boolean has = p >= cost && (cost > 0 || p > 0);
            draw = has ? cost : 0;
            // signal devices only pass power on while their "powered" state is set
            boolean on = !kind.isSignal() || getBool(state, "powered");
            // A fresh array on each compute keeps the one stored by applyResult from being
            // overwritten later.
            out = new int[]{has && on ? p - cost : 0};
            in = input;
            // An override marks the device powered without drawing anything.
            powered = has || overridden;
            return out;
        }

        @Override
        public int draw() {
            return draw;
        }

        @Override
        public boolean isPowered() {
            return powered;
        }

        @Override
        public void applyResult(GridData data) {
            // The first result for a position always fires onPowerChange, because before is null.
            Boolean before = data.foreignPowered.put(pos, powered);
            data.foreignIn.put(pos, in);
            data.foreignOut.put(pos, out);
            if (before == null || before != powered) {
                // an overridden block is treated as powered
                onPowerChange(level, data, pos, kind, powered || data.isOverridden(pos));
                PoweredSyncPacket.update(level, pos, powered);
            }
            // Powered lights are only added here. This method never removes them from
            // poweredLights.
            if (kind == Kind.LIGHT && powered) data.poweredLights.add(pos);
            if (kind == Kind.FE_MACHINE) {
                if (powered) data.poweredFeMachines.add(pos);
                else data.poweredFeMachines.remove(pos);
            }
        }
    }
}
