/*
 * Runs every device block of the mod from one block entity: it holds power state, ownership, a
 * per-device config tag, and the tanks, charge and counters each machine type needs, and it picks
 * its behaviour by switching on the DeviceType read from the block. Power is settled in stages:
 * the grid calls compute with the input port values to get outputs and a draw, then postSolve to
 * settle battery charge, then applyResult to turn the outcome into block-state flags and a client
 * sync. Apart from that, serverTick runs every tick for timers, flicker, tube sharing, sensors and
 * the searchlight, and once a second calls slowTick for production, fuel, fluid pushing and farm
 * work. Whenever something the solve depends on changes, markGrid flags the grid for a new solve.
 * Fluid and item capabilities are lazily built inner handlers over the same fields, while
 * buildScreenTag and handleAction carry the screen's readout and edits.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.chat.Channels;
import com.lk.electrical68.chat.ChatSystem;
import com.lk.electrical68.chat.Radios;
import com.lk.electrical68.client.MachineSounds;
import com.lk.electrical68.compat.Weather2Compat;
import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.grid.ForeignDevices;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.GridNode;
import com.lk.electrical68.grid.Ownership;
import com.lk.electrical68.grid.Wire;
import com.lk.electrical68.network.E68Network;
import com.lk.electrical68.network.OpenScreenPacket;
import com.lk.electrical68.registry.FuelFluids;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.Sky;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** Generic 68 device: power state, grid connections, ownership, screen. */
public class DeviceBlockEntity extends BlockEntity implements GridNode {

    /**
     * Owner's UUID, null when unset. It is passed to Ownership.canManage to gate switching, tuning
     * and screen edits, to pick which players the sensors and the tesla coil leave alone, and to
     * mark who powered a fence block. ownerName is only shown on the screen, where an empty name
     * reads as nobody.
     */
    @Nullable protected UUID owner;
    protected String ownerName = "";
    /** Player-set friendly name; empty = show the generic device name (key). */
    protected String customName = "";

    // network
    protected int[] in = new int[0];
    /**
     * Together with in above, these are the rW values that arrived at each input port and left
     * each output in the last compute. Both arrays are saved, sent to clients and read back by the
     * screen's port readout, the RF receiver's active flag and the sync hash.
     */
    protected int[] out = new int[0];
    /**
     * Result of the last solve. For sources it means output above zero; for consumers it means
     * input 0 covered the cost. An override from the grid forces it on for non-sources, and an
     * unwired fluorescent tube sets it in shareTubePower instead.
     */
    protected boolean powered;
    /**
     * Set only in the default compute branch, when some power arrives on input 0 but less than the
     * cost. Lamps flicker in serverTick while it holds, instead of following applyResult.
     */
    protected boolean under;
    /**
     * rW this device takes from the grid in the current solve. Batteries set it to their charging
     * intake, pumps, sifters, refineries and the water filter to their cost only while they have
     * work, gates to their cost while powered, and every other non-source to its cost whenever
     * input 0 covers it.
     */
    protected int draw;
    /**
     * Latch whose meaning depends on type: switch position, memory-cell bit, random-switch result,
     * night-gate state, players-detected flag, or the on/off position of a Generator Switch that
     * switchedOn reads from other machines.
     */
    protected boolean memory;
    /**
     * Which inputs were live at the end of the last compute, one flag per input. rising compares
     * against it to find off-to-on edges.
     */
    protected boolean[] prevIn = new boolean[0];
    /**
     * Ticks left on a pulse for push buttons, pressure pads, seismic sensors, timers and security
     * sensors. serverTick counts it down every tick and marks the grid when it reaches 0, so the
     * device stops conducting on the next solve.
     */
    protected int timer;
    /**
     * Percent charge for batteries and the solar generator, and the backup level of the emergency
     * light. It is saved and sent to clients.
     */
    protected double charge;
    /**
     * rW a source offers, set by the slow tick of each generator type. setProduction marks the
     * grid only when the value really changes.
     */
    protected int production;
    /**
     * Counter device's count. It steps on rising edges of inputs 1 to 3, and the screen's reset
     * toggle clears it.
     */
    protected int counter;
    /** Random gust factor for wind turbines without Weather2. */
    protected double gust = 1.0;

    /**
     * Positions of the light blocks placed by the floodlight or searchlight beam. They are saved
     * under Beam, so the blocks can still be found and removed after a reload or when the device
     * is broken.
     */
    protected final List<BlockPos> lightBlocks = new ArrayList<>();
    /**
     * Per-device settings by key (tilt, output, duration, armed, brk0..7, canal, frequency and
     * more). cfgInt and cfgBool fall back to a default given at each call site when a key is
     * absent.
     */
    protected CompoundTag cfg = new CompoundTag();
    /**
     * Ticks until the next random on/off step while a lamp is dying or underpowered.
     */
    private int flicker;
    /**
     * Countdown started at 60 when a lit lamp loses power. While it runs, serverTick flickers the
     * lamp and applyResult leaves its active flag alone.
     */
    private int dying;
    /**
     * Last power state sent to the neighbouring doors, so the door controller acts only on a
     * change. It is saved as DoorState, so a reload doesn't resend it.
     */
    private boolean lastPoweredForDoors;
    /**
     * Hash of the client-visible fields at the last sync. applyResult compares against it and
     * skips syncing when nothing shown has changed.
     */
    private int lastSyncHash;

    // client render state
    public float cYaw = Float.NaN;
    /**
     * Render-side state for the client. This class only declares these fields and gives them their
     * starting values.
     */
    public float cSpin;
    public float cSpinSpeed;
    public float cTilt;
    public long cLastNanos;
    // lamp dye colour, -1 = white
    protected int color = -1;
    /**
     * Lamp light colour as RGB, -1 for the default. setLightRgb stores only the low 24 bits of a
     * non-negative value.
     */
    protected int lightRgb = -1;
    /** Client-side water-pool surface height cache. */
    public double cPoolY = Double.NaN;
    public long cPoolCheck;
    /**
     * Number of counted trips. trip counts at most one new trip per 200 ticks, so a steady stream
     * of intruders doesn't run it up.
     */
    protected int tripCount;
    /**
     * Name of the entity behind the last counted trip, shown on the screen.
     */
    protected String lastTrip = "";
    /**
     * Game time of the last fresh trip. It starts far in the past so that the first trip after
     * placing is counted.
     */
    private long lastTripTime = -100000;
    /**
     * Last seen position of each entity the motion sensor watches, by UUID. It is pruned every
     * scan to the entities still in range, so an entity that walks in is compared only from its
     * second sighting on.
     */
    private final Map<UUID, Vec3> motionSeen = new HashMap<>();
    // laser sensor beam length cache
    private double laserLen = -1;
    // where the player steered the searchlight (yaw offset from facing, pitch; degrees)
    protected float aimYaw;
    /**
     * With aimYaw above, the searchlight aim in degrees: yaw relative to the block's facing, pitch
     * absolute. steer clamps them to -90..90 and -60..30, and both are saved and synced.
     */
    protected float aimPitch;
    /**
     * Aim the current searchlight beam was laid for. NaN means no beam, which makes the next
     * powered tick relay one at once.
     */
    private float beamYaw = Float.NaN, beamPitch;
    /**
     * Game times that throttle aim syncs to one every 2 ticks and beam relays to one every 4
     * ticks.
     */
    private long lastAimSync, lastBeamMove;
    // client render copies of the beam heading
    public float cAimYaw = Float.NaN;
    public float cAimPitch;
    /** Client render: laser beam length. */
    public double cLaserLen = 16;
    public long cLaserCheck;

    /** Electrified fence blocks while powered; cleared when unpowered or removed. */
    private final List<BlockPos> fenceBlocks = new ArrayList<>();
    /**
     * Number of fence blocks the last flood fill reached, powered or not. It feeds cost(), so the
     * energizer's price is known before it is powered, and it is saved.
     */
    private int fenceCount;
    /**
     * Extra rW per reached fence block; for example 40 blocks add 80 rW to the energizer's base
     * cost.
     */
    public static final int FENCE_COST_PER_BLOCK = 2;

    /**
     * Kind tags kept in tankFluid and passed around as strings. fluidOf turns them into the
     * registered fluids, and an empty string means no fluid.
     */
    public static final String CRUDE = "crude";
    public static final String GASOLINE = "gasoline";

    /** Main tank: crude oil or gasoline, or iron nuggets for sifters. */
    protected int fuel;
    /** Second tank: refined gasoline for the oil refinery. */
    protected int fuel2;
    /** What kind of fluid the combiner is holding (empty = nothing). */
    protected String tankFluid = "";
    /**
     * Created on the first fluid-capability query and invalidated together with the block entity's
     * capabilities.
     */
    private LazyOptional<IFluidHandler> fuelCap;
    private LazyOptional<IItemHandler> farmCap;

    /**
     * Anything other than the gasoline tag, including the empty string, maps to the crude fluid.
     */
    public static Fluid fluidOf(String kind) {
        return GASOLINE.equals(kind) ? FuelFluids.FUEL.get() : FuelFluids.CRUDE.get();
    }

    /**
     * Maps a fluid stack back to a kind tag. It gives null for null or empty stacks and for any
     * fluid other than the two fuels, and both fill and isFluidValid refuse on null.
     */
    @Nullable
    public static String kindOf(FluidStack fs) {
        if (fs == null || fs.isEmpty()) return null;
        if (fs.getFluid().m_6212_(FuelFluids.FUEL.get())) return GASOLINE;
        if (fs.getFluid().m_6212_(FuelFluids.CRUDE.get())) return CRUDE;
        return null;
    }

    /**
     * Display name for a kind tag; an empty or unknown tag shows Empty.
     */
    public static String fluidName(String kind) {
        return GASOLINE.equals(kind) ? "Gasoline" : CRUDE.equals(kind) ? "Crude Oil" : "Empty";
    }

    /** The fluid in the main tank: gasoline for gas generators, whatever the combiner holds, else crude. */
    public String mainFluid() {
        // Gas generators hold only gasoline, and every other fuel-tank type except the combiner
        // holds crude. The combiner reports its stored kind only while it has fuel, so an empty
        // combiner reports "" and will accept either fuel.
        DeviceType t = type();
        if (t.isGasGenerator()) return GASOLINE;
        if (t == DeviceType.FUEL_COMBINER) return fuel > 0 ? tankFluid : "";
        return CRUDE;
    }

    /** Main tank capacity by machine type. */
    public int fuelTank() {
        // Each tier reads its own config value with a fallback. The default branch covers the base
        // pump jack and sifter and any other type, so even types without a fuel tank return the
        // pump capacity.
        return switch (type()) {
            case PUMP_JACK_2, ADVANCED_SIFTER_2 -> E68Config.safe(E68Config.PUMP2_TANK, 2500);
            case PUMP_JACK_3, ADVANCED_SIFTER_3 -> E68Config.safe(E68Config.PUMP3_TANK, 5000);
            case PUMP_JACK_4, ADVANCED_SIFTER_4 -> E68Config.safe(E68Config.PUMP4_TANK, 10000);
            case PUMP_JACK_5, ADVANCED_SIFTER_5 -> E68Config.safe(E68Config.PUMP5_TANK, 20000);
            case SMALL_OIL_GENERATOR, SMALL_GAS_GENERATOR -> E68Config.safe(E68Config.OILGEN_SMALL_TANK, 2000);
            case MEDIUM_OIL_GENERATOR, MEDIUM_GAS_GENERATOR -> E68Config.safe(E68Config.OILGEN_MEDIUM_TANK, 4000);
            case LARGE_OIL_GENERATOR, LARGE_GAS_GENERATOR -> E68Config.safe(E68Config.OILGEN_LARGE_TANK, 8000);
            case MASSIVE_OIL_GENERATOR, MASSIVE_GAS_GENERATOR -> E68Config.safe(E68Config.OILGEN_MASSIVE_TANK, 16000);
            case INDUSTRIAL_OIL_GENERATOR, INDUSTRIAL_GAS_GENERATOR -> E68Config.safe(E68Config.OILGEN_INDUSTRIAL_TANK, 32000);
            case PLASTIC_REFINERY -> E68Config.safe(E68Config.REFINERY_TANK, 4000);
            case OIL_REFINERY -> E68Config.safe(E68Config.OILREF_IN_TANK, 8000);
            case FUEL_COMBINER -> E68Config.safe(E68Config.COMBINER_TANK, 2000);
            default -> E68Config.safe(E68Config.PUMP_TANK, 1000);
        };
    }

    /** The refinery's gasoline store. */
    public int fuel2Tank() {
        return E68Config.safe(E68Config.OILREF_OUT_TANK, 8000);
    }

    public int getFuel() { return fuel; }
    public int getFuel2() { return fuel2; }

    /** Production multiplier for upgraded pump jacks and sifters. */
    public double pumpTierRate() {
        // Multiplies fuelPerSecond. The base pump jack, base sifter and every other type fall to
        // 1.0.
        return switch (type()) {
            case PUMP_JACK_2, ADVANCED_SIFTER_2 -> E68Config.safe(E68Config.PUMP2_RATE, 2.5);
            case PUMP_JACK_3, ADVANCED_SIFTER_3 -> E68Config.safe(E68Config.PUMP3_RATE, 5.0);
            case PUMP_JACK_4, ADVANCED_SIFTER_4 -> E68Config.safe(E68Config.PUMP4_RATE, 8.0);
            case PUMP_JACK_5, ADVANCED_SIFTER_5 -> E68Config.safe(E68Config.PUMP5_RATE, 12.0);
            default -> 1.0;
        };
    }

    /**
     * The setter to use wherever the grid has to learn of a change. It keeps fuel in 0..fuelTank()
     * and clears the combiner's kind when the tank empties. Code that assigns fuel directly
     * (generators, plastic refinery, sifters) gets no clamp and no grid mark from it.
     */
    public void setFuel(int f) {
        int old = fuel;
        fuel = Mth.m_14045_(f, 0, fuelTank());
        if (fuel == 0 && type() == DeviceType.FUEL_COMBINER) tankFluid = "";
        // Nothing is saved when the clamped value didn't move. Only a crossing of zero re-solves:
        // refilling from 10 to 20 mB doesn't, but 0 to 20 or 5 to 0 does, and only on the server.
        if (old != fuel) {
            this.m_6596_();
            // running dry or getting fuel again changes what the grid sees
            if (f_58857_ != null && !f_58857_.f_46443_ && (old == 0) != (fuel == 0)) markGrid();
        }
    }

    /** Fuel tank capability; the oil refinery adds a second, drain-only gasoline tank. */
    private final class FuelTankHandler implements IFluidHandler {
        /**
         * Tank 0 is the main tank for every type. Tank 1 exists only on the oil refinery and holds
         * its gasoline output. Every call reads the live fields of the enclosing block entity, so
         * the handler keeps no state of its own.
         */
        private boolean refinery() { return type() == DeviceType.OIL_REFINERY; }
        @Override public int getTanks() { return refinery() ? 2 : 1; }
        /**
         * Builds a fresh stack on each call. Any index other than the refinery's tank 1 reads the
         * main tank, and an empty combiner or a zero amount gives EMPTY.
         */
        @Override public FluidStack getFluidInTank(int tank) {
            if (tank == 1 && refinery()) return fuel2 <= 0 ? FluidStack.EMPTY : new FluidStack(fluidOf(GASOLINE), fuel2);
            String k = mainFluid();
            return fuel > 0 && !k.isEmpty() ? new FluidStack(fluidOf(k), fuel) : FluidStack.EMPTY;
        }
        @Override public int getTankCapacity(int tank) { return tank == 1 && refinery() ? fuel2Tank() : fuelTank(); }
        /**
         * Only the two fuels pass. Tank 1 takes only gasoline. The main tank takes the kind
         * mainFluid reports, or either fuel when that kind is empty, as with an empty combiner.
         */
        @Override public boolean isFluidValid(int tank, FluidStack stack) {
            String k = kindOf(stack);
            if (k == null) return false;
            if (tank == 1 && refinery()) return GASOLINE.equals(k);
            String m = mainFluid();
            return m.isEmpty() || m.equals(k);
        }
        /**
         * Pump jacks refuse all input. The combiner takes any fuel while empty and only its held
         * kind while it has some; other types take only their mainFluid. For example, a 2000 mB
         * generator tank holding 1900 mB that is offered 500 mB fills 100. The combiner's kind is
         * recorded only when the fill is executed.
         */
        @Override public int fill(FluidStack resource, FluidAction action) {
            DeviceType t = type();
            String k = kindOf(resource);
            if (k == null || t.isPumpJack()) return 0; // pump jacks only give
            if (t == DeviceType.FUEL_COMBINER) {
                if (fuel > 0 && !k.equals(tankFluid)) return 0;
            } else if (!k.equals(mainFluid())) return 0;
            int n = Math.min(resource.getAmount(), fuelTank() - fuel);
            if (n > 0 && action.execute()) {
                if (t == DeviceType.FUEL_COMBINER) tankFluid = k;
                setFuel(fuel + n);
            }
            // If a lowered capacity leaves fuel above the tank, n is negative: nothing is filled
            // and 0 is returned.
            return Math.max(0, n);
        }
        /**
         * Matches by simulating a full drain to see what this handler would give, then drains the
         * requested amount only if it is the same fluid.
         */
        @Override public FluidStack drain(FluidStack resource, FluidAction action) {
            FluidStack have = drain(Integer.MAX_VALUE, FluidAction.SIMULATE);
            if (have.isEmpty() || !have.isFluidEqual(resource)) return FluidStack.EMPTY;
            return drain(resource.getAmount(), action);
        }
        /**
         * The oil refinery gives only from its gasoline tank and leaves its crude input alone.
         * Pump jacks and the combiner give from the main tank through setFuel, so running dry
         * re-solves. Every other type gives nothing, which means generators and the plastic
         * refinery can be filled but not emptied through this handler.
         */
        @Override public FluidStack drain(int maxDrain, FluidAction action) {
            DeviceType t = type();
            if (maxDrain <= 0) return FluidStack.EMPTY;
            if (t == DeviceType.OIL_REFINERY) {
                int n = Math.min(maxDrain, fuel2);
                if (n <= 0) return FluidStack.EMPTY;
                if (action.execute()) { fuel2 -= n; DeviceBlockEntity.this.m_6596_(); }
                return new FluidStack(fluidOf(GASOLINE), n);
            }
            if (!t.isPumpJack() && t != DeviceType.FUEL_COMBINER) return FluidStack.EMPTY;
            String k = mainFluid();
            int n = Math.min(maxDrain, fuel);
            if (n <= 0 || k.isEmpty()) return FluidStack.EMPTY;
            if (action.execute()) setFuel(fuel - n);
            return new FluidStack(fluidOf(k), n);
        }
    }

    /**
     * Checked in order, so a tank type gets the storage handler even if it also counted as having
     * a fuel tank. Each handler is built once on first query and cached in its LazyOptional. Any
     * other capability, or a type without a match, goes to the parent.
     */
    @Override
    public <C> LazyOptional<C> getCapability(Capability<C> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.FLUID_HANDLER && type().isTank()) {
            if (storageCap == null) storageCap = LazyOptional.of(() -> new StorageTankHandler());
            return storageCap.cast();
        }
        if (cap == ForgeCapabilities.FLUID_HANDLER && type().hasFuelTank()) {
            if (fuelCap == null) fuelCap = LazyOptional.of(() -> new FuelTankHandler());
            return fuelCap.cast();
        }
        if (cap == ForgeCapabilities.ITEM_HANDLER && FarmMachines.isFarm(type())) {
            // The farm handler is cached so that invalidateCaps can release it. FarmMachines.store
            // returns a copy, so each call reads the store afresh.
            if (farmCap == null) farmCap = LazyOptional.of(() -> new FarmItems());
            return farmCap.cast();
        }
        if (cap == ForgeCapabilities.ITEM_HANDLER && type() == DeviceType.PLASTIC_REFINERY) {
            if (plasticCap == null) plasticCap = LazyOptional.of(() -> new PlasticOut());
            return plasticCap.cast();
        }
        return super.getCapability(cap, side);
    }

    /**
     * Only the farm cache is reset to null, so a later query builds a fresh farm handler.
     */
    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        if (fuelCap != null) fuelCap.invalidate();
        if (plasticCap != null) plasticCap.invalidate();
        if (storageCap != null) storageCap.invalidate();
        if (farmCap != null) { farmCap.invalidate(); farmCap = null; }
    }

    /** Blocks from Immersive Vehicles (MTS). */
    public static boolean isVehicleBlock(BlockEntity be) {
        // Checks the registry namespace of the block. A block without a registry key counts as not
        // a vehicle block.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(be.m_58900_().m_60734_());
        return id != null && id.m_135827_().equals("mts");
    }

    /**
     * Public constructor for the registered device block entity type. Subclasses pass their own
     * type through the protected constructor below.
     */
    public DeviceBlockEntity(BlockPos pos, BlockState state) {
        this(ModRegistry.DEVICE_BE.get(), pos, state);
    }

    protected DeviceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Read from the current block on every call. A block that doesn't carry a device type is
     * treated as an electrical switch, so the switch branches in compute, applyResult and onUse
     * apply to it.
     */
    public DeviceType type() {
        return this.m_58900_().m_60734_() instanceof HasDeviceType h ? h.deviceType() : DeviceType.ELECTRICAL_SWITCH;
    }

    @Nullable
    public UUID getOwner() { return owner; }
    public String getOwnerName() { return ownerName; }

    /**
     * A null name is stored as empty, which the screen shows as nobody.
     */
    public void setOwner(UUID id, String name) {
        this.owner = id;
        this.ownerName = name == null ? "" : name;
        this.m_6596_();
    }

    /**
     * Null becomes empty, which means the default name. Anything over 32 characters keeps its
     * first 32; for example, a 40-character name loses its last 8. It syncs at once so clients see
     * the new title.
     */
    public void setCustomName(String name) {
        this.customName = name == null ? "" : (name.length() > 32 ? name.substring(0, 32) : name);
        this.m_6596_();
        sync();
    }

    /** The player-set name, or empty when the device shows its default name. */
    public String getCustomName() { return customName; }

    /** Display name: the custom name, else "#" + the device's translation key. */
    public String displayKey() {
        return customName.isEmpty() ? "#" + this.m_58900_().m_60734_().m_7705_() : customName;
    }

    /** The same as a chat component. */
    public Component displayComponent() {
        return customName.isEmpty()
                ? Component.m_237115_(this.m_58900_().m_60734_().m_7705_())
                : Component.m_237113_(customName);
    }

    public int[] inputs() { return in; }
    public int[] outputs() { return out; }
    public boolean isUnderpowered() { return under; }
    @Override
    public boolean isPowered() { return powered; }
    /**
     * Sources cost nothing. The fence energizer adds 2 rW per reached fence block. A fluorescent
     * tube costs its base unless it is the lead of its group, in which case it pays for its
     * unwired neighbours too.
     */
    public int cost() {
        DeviceType t = type();
        if (t.isSourceLike()) return 0;
        int base = E68Config.cost(t);
        if (t == DeviceType.FENCE_ENERGIZER) return base + FENCE_COST_PER_BLOCK * fenceCount;
        if (t == DeviceType.FLUORESCENT_TUBE && f_58857_ instanceof ServerLevel sl) {
            GridData data = GridData.get(sl);
            // The lead tube of a group pays for every tube in it that has no wire of its own.
            List<BlockPos> g = TubeBlock.group(sl, f_58858_);
            // The lead is the first tube, in the order TubeBlock.group returns, that is wired or
            // is this tube itself. For group [A wired, B, C] seen from A: lead A, two unwired, so
            // A costs 3 times base. Seen from B: A becomes lead before B is reached, so B returns
            // base.
            BlockPos lead = null;
            int unwired = 0;
            for (BlockPos p : g) {
                if (data.fedByWire(p) || p.equals(f_58858_)) {
                    if (lead == null) lead = p;
                } else unwired++;
            }
            if (f_58858_.equals(lead)) return base * (1 + unwired);
        }
        return base;
    }

    /** An unwired tube follows the power and lamp switch of the wired tube in its group. */
    private void shareTubePower(ServerLevel sl) {
        // Wired tubes return at once and keep their own solve result. An unwired tube copies the
        // power and lamp switch of the first wired tube in its group, and stays off when there is
        // none. serverTick calls this every 10 ticks, staggered by position.
        GridData data = GridData.get(sl);
        if (data.fedByWire(f_58858_)) return;
        boolean on = false;
        for (BlockPos p : TubeBlock.group(sl, f_58858_)) {
            if (!p.equals(f_58858_) && data.fedByWire(p)
                    && sl.m_7702_(p) instanceof DeviceBlockEntity lead) { on = lead.isPowered() && lead.lightOn(); break; }
        }
        // Updates both the field and the POWERED block-state flag, so the screen and the model
        // agree with the state borrowed from the lead tube.
        if (powered != on) { powered = on; setPoweredState(on); }
        // the lit texture keys on the ACTIVE flag
        setActive(on);
    }

    /** Floodlight beam tilt: 0 = horizontal, 4 = straight down. */
    public int floodTilt() {
        // An unset tilt defaults to 2, which is 45 degrees. Stored values outside 0..4 are clamped
        // on every read.
        return Mth.m_14045_(cfgInt("tilt", 2), 0, 4);
    }
    /** The beam's unit direction: horizontal rotated down by the tilt. */
    public Vec3 floodDirection() {
        // Each tilt step is 22.5 degrees; tilt 2 gives 45 degrees, so the local vector is (0, cos
        // 45, -sin 45), about (0, 0.707, -0.707), before Orient turns it by the block's face and
        // facing and it is normalised.
        double r = Math.toRadians(floodTilt() * 22.5);
        BlockState s = this.m_58900_();
        return Orient.rotate(Orient.face(s), Orient.facing(s), 0, Math.cos(r), -Math.sin(r)).m_82541_();
    }

    /**
     * Missing keys return def, so the defaults live at the call sites rather than in cfg. Keep the
     * same default wherever one key is read for one type, or the screen and the logic will
     * disagree.
     */
    public int cfgInt(String key, int def) { return cfg.m_128441_(key) ? cfg.m_128451_(key) : def; }
    /** Breaker outputs are on unless switched off. */
    public boolean breakerOn(int i) { return cfgBool("brk" + i, true); }
    /**
     * Saves, re-solves and syncs in one call. The direct cfg writes in onUse and handleAction do
     * their own marking instead.
     */
    public void setCfgInt(String key, int v) { cfg.m_128405_(key, v); this.m_6596_(); markGrid(); sync(); }
    public boolean cfgBool(String key, boolean def) { return cfg.m_128441_(key) ? cfg.m_128471_(key) : def; }

    /**
     * Only flags the grid data dirty. On the client, where the level isn't a ServerLevel, it does
     * nothing.
     */
    protected void markGrid() {
        if (f_58857_ instanceof ServerLevel sl) GridData.get(sl).markDirty();
    }

    /**
     * Writes the block state only when the block has the ACTIVE property and the value differs.
     * That makes it cheap to call every tick, and it causes no needless block updates.
     */
    protected void setActive(boolean v) {
        BlockState s = this.m_58900_();
        if (f_58857_ != null && s.m_61138_(DeviceBlock.ACTIVE) && s.m_61143_(DeviceBlock.ACTIVE) != v) {
            f_58857_.m_7731_(f_58858_, s.m_61124_(DeviceBlock.ACTIVE, v), 3);
        }
    }

    /**
     * False for any block without the ACTIVE property.
     */
    protected boolean isActive() {
        BlockState s = this.m_58900_();
        return s.m_61138_(DeviceBlock.ACTIVE) && s.m_61143_(DeviceBlock.ACTIVE);
    }

    /**
     * Same change-only rule as setActive. The redstone relay clicks only on a real change, at
     * pitch 1.0 turning on and 0.85 turning off.
     */
    protected void setPoweredState(boolean v) {
        BlockState s = this.m_58900_();
        if (f_58857_ != null && s.m_61138_(DeviceBlock.POWERED) && s.m_61143_(DeviceBlock.POWERED) != v) {
            f_58857_.m_7731_(f_58858_, s.m_61124_(DeviceBlock.POWERED, v), 3);
            // relay click
            if (type() == DeviceType.REDSTONE_RELAY) {
                f_58857_.m_5594_(null, f_58858_, ModRegistry.SND_RELAY.get(), SoundSource.BLOCKS, 0.7f, v ? 1.0f : 0.85f);
            }
        }
    }

    /**
     * Does nothing on the client or without a level. On the server it reposts the unchanged state,
     * so clients receive this entity's update packet built from writeShared.
     */
    public void sync() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, this.m_58900_(), this.m_58900_(), 2);
        }
    }

    // ===================== Batteries =====================

    /** Charge is kept as a percentage. */
    public int batteryCapacity() {
        // Every battery holds 0..100 percent and non-batteries 0. postSolve keeps charge within
        // that range.
        return type().isBattery() ? 100 : 0; // % charge
    }

    /** Output ceiling. */
    public int batteryMaxOut() {
        // Non-batteries give 0, which also makes batteryOutputSetting 0 for them.
        return switch (type()) {
            case SMALL_BATTERY -> E68Config.safe(E68Config.SMALL_OUT, 12);
            case MEDIUM_BATTERY -> E68Config.safe(E68Config.MEDIUM_OUT, 19);
            case LARGE_BATTERY -> E68Config.safe(E68Config.LARGE_OUT, 38);
            case INDUSTRIAL_BATTERY -> E68Config.safe(E68Config.INDUSTRIAL_OUT, 150);
            case GRID_BATTERY -> E68Config.safe(E68Config.GRID_OUT, 400);
            default -> 0;
        };
    }

    /** The output it gives, and drains at, while something draws from it. */
    public int batteryOutputSetting() {
        // Unset means full output. A stored setting above the ceiling is clamped: a small battery
        // with 20 saved reads 12, and a ceiling lowered in config also lowers old settings.
        return Mth.m_14045_(cfgInt("output", batteryMaxOut()), 0, batteryMaxOut());
    }

    /**
     * Clamped on write as well as on read. It re-solves and syncs so the screen and the grid see
     * the new rate.
     */
    public void setBatteryOutput(int v) {
        cfg.m_128405_("output", Mth.m_14045_(v, 0, batteryMaxOut()));
        this.m_6596_();
        markGrid();
        sync();
    }

    /** % per rW per second while charging (configured rate / 3). */
    public double batteryChargePerWattSecond() {
        // With the small default, 0.5 / 3 is about 0.1667 percent per rW per second, so charging
        // at 12 rW adds about 2 percent a second and an empty battery fills in about 50 seconds.
        double perRw = switch (type()) {
            case SMALL_BATTERY -> E68Config.safe(E68Config.SMALL_RATE, 0.5);
            case MEDIUM_BATTERY -> E68Config.safe(E68Config.MEDIUM_RATE, 0.25);
            case LARGE_BATTERY -> E68Config.safe(E68Config.LARGE_RATE, 0.1);
            case INDUSTRIAL_BATTERY -> E68Config.safe(E68Config.INDUSTRIAL_RATE, 0.025);
            case GRID_BATTERY -> E68Config.safe(E68Config.GRID_RATE, 0.0094);
            default -> 0;
        };
        return perRw / 3.0;
    }

    /** % per rW per second while draining: empty after the configured minutes at full output. */
    public double batteryDrainPerWattSecond() {
        // Full output empties 100 percent in the configured minutes. Small default: 100 / (10 * 60
        // * 12) is about 0.01389 percent per rW-second, and 12 rW for 600 seconds spends exactly
        // 100. The 0.1-minute and 1 rW floors keep the divisor above zero.
        double minutes = switch (type()) {
            case SMALL_BATTERY -> E68Config.safe(E68Config.SMALL_MINUTES, 10.0);
            case MEDIUM_BATTERY -> E68Config.safe(E68Config.MEDIUM_MINUTES, 30.0);
            case LARGE_BATTERY -> E68Config.safe(E68Config.LARGE_MINUTES, 60.0);
            case INDUSTRIAL_BATTERY -> E68Config.safe(E68Config.INDUSTRIAL_MINUTES, 60.0);
            case GRID_BATTERY -> E68Config.safe(E68Config.GRID_MINUTES, 60.0);
            default -> 1.0;
        };
        return 100.0 / (Math.max(0.1, minutes) * 60.0 * Math.max(1, batteryMaxOut()));
    }

    // ===================== Oil pump jacks + sifters =====================

    protected double fuelAcc;

    /** Average sand depth under the 3x3 centre (-1 = not scanned yet) and the filled
     *  fraction of the outer ring. */
    protected double sandDepth = -1;
    protected double sandOuter;
    /**
     * Seconds since the last sand scan. Pump and sifter ticks rescan every 10, so sand dug away or
     * added shows up within about ten seconds.
     */
    private int sandCheck;

    /** Counts sand layers under the 8x8 around the machine, down to the configured depth:
     *  the 3x3 centre gives the depth, the rest the outer fraction. No sand right below = nothing. */
    private void scanSand() {
        // Covers dx and dz in -4..3, 64 columns: 9 in the centre and 55 outer, each counted
        // downward from the block below to at most max layers. With max 8 and every centre column
        // 4 deep, the depth is 4.0; 110 outer layers give 110 / (55 * 8) = 0.25.
        int max = E68Config.safe(E68Config.PUMP_MAX_DEPTH, 8);
        BlockPos under = this.f_58858_.m_7495_();
        this.sandOuter = 0;
        // No sand right below ends the scan with depth 0 and outer 0, which stops the machine.
        if (!this.f_58857_.m_8055_(under).m_204336_(BlockTags.f_13029_)) { this.sandDepth = 0; return; }
        int inner = 0, outer = 0, outerCols = 0;
        for (int dx = -4; dx <= 3; dx++) for (int dz = -4; dz <= 3; dz++) {
            boolean in = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
            int depth = 0;
            while (depth < max && this.f_58857_.m_8055_(under.m_7918_(dx, -depth, dz)).m_204336_(BlockTags.f_13029_)) depth++;
            if (in) inner += depth; else { outer += depth; outerCols++; }
        }
        this.sandDepth = inner / 9.0;
        this.sandOuter = outerCols == 0 ? 0 : (double) outer / (outerCols * max); // 0..1
    }

    /**
     * Scans on the first read once a level exists. A negative, unscanned depth reads as 0.
     */
    public double sandDepth() {
        if (this.sandDepth < 0 && this.f_58857_ != null) scanSand();
        return Math.max(0, this.sandDepth);
    }

    public double sandOuter() {
        if (this.sandDepth < 0 && this.f_58857_ != null) scanSand();
        return this.sandOuter;
    }

    /** Output per second: the per-cycle amount scaled by sand depth, outer sand and tier. */
    public double fuelPerSecond() {
        // With defaults of 100 mB per 8-minute cycle, factor 1 gives 100 / 480, about 0.2083 a
        // second. A 4-deep centre gives factor 1.0, plus 0.25 outer times 0.125, making 1.03125:
        // about 0.2148 a second at tier 1 and 0.537 at tier 2 (times 2.5). No sand gives 0 and
        // also skips the outer bonus.
        double perCycle = E68Config.safe(E68Config.PUMP_FUEL_PER_CYCLE, 100);
        double seconds = E68Config.safe(E68Config.PUMP_CYCLE_MINUTES, 8.0) * 60.0;
        double factor = sandDepth() / E68Config.safe(E68Config.PUMP_REF_DEPTH, 4.0);
        if (sandDepth() > 0) factor += sandOuter() * E68Config.safe(E68Config.PUMP_OUTER_BONUS, 0.125);
        return perCycle / seconds * factor * pumpTierRate();
    }

    /**
     * Work exists only with tank room and sand. compute uses this for the draw, so a full or
     * sandless pump takes no power, and the ticks re-mark the grid when it flips.
     */
    private boolean canPump() {
        return fuel < fuelTank() && sandDepth() > 0;
    }

    // ===================== Oil and gas generators =====================

    /** Output in rW by generator type. */
    public int oilGenOutput() {
        // The default branch serves the large gas generator and any type not listed.
        return switch (type()) {
            case SMALL_OIL_GENERATOR -> E68Config.safe(E68Config.CRUDEGEN_SMALL_OUT, 45);
            case SMALL_GAS_GENERATOR -> E68Config.safe(E68Config.GASGEN_SMALL_OUT, 103);
            case MEDIUM_OIL_GENERATOR -> E68Config.safe(E68Config.CRUDEGEN_MEDIUM_OUT, 112);
            case MEDIUM_GAS_GENERATOR -> E68Config.safe(E68Config.GASGEN_MEDIUM_OUT, 189);
            case LARGE_OIL_GENERATOR -> E68Config.safe(E68Config.CRUDEGEN_LARGE_OUT, 182);
            case MASSIVE_OIL_GENERATOR -> E68Config.safe(E68Config.CRUDEGEN_MASSIVE_OUT, 400);
            case MASSIVE_GAS_GENERATOR -> E68Config.safe(E68Config.GASGEN_MASSIVE_OUT, 600);
            case INDUSTRIAL_OIL_GENERATOR -> E68Config.safe(E68Config.CRUDEGEN_INDUSTRIAL_OUT, 720);
            case INDUSTRIAL_GAS_GENERATOR -> E68Config.safe(E68Config.GASGEN_INDUSTRIAL_OUT, 1050);
            default -> E68Config.safe(E68Config.GASGEN_LARGE_OUT, 279); // large gas
        };
    }

    /** mB per MINUTE while running. */
    public double oilGenBurn() {
        // A massive crude generator burns 40 * 1.5 = 60 mB a minute, and an industrial gas one 10
        // * 2 = 20. Massive is checked before industrial size.
        double base = type().isGasGenerator() ? E68Config.safe(E68Config.GASGEN_BURN, 10.0)
                : E68Config.safe(E68Config.CRUDEGEN_BURN, 40.0);
        return base * (type().isMassive() ? 1.5 : (type().isIndustrialSize() ? 2.0 : 1.0));
    }

    /**
     * Runs once a second from slowTick. Fuel is lowered directly rather than through setFuel, so
     * emptying the tank doesn't mark the grid here; the grid hears of it one second later, when
     * running turns false and setProduction(0) marks it.
     */
    private void oilGenTick(ServerLevel sl, DeviceType t) {
        // Needs the sneak-toggled on flag (default on), no Generator Switch holding it off, and
        // fuel left. Input power plays no part, since generators are sources.
        boolean running = cfgBool("on", true) && switchedOn() && fuel > 0;
        if (running) {
            // called once a second: accumulate the per-minute burn, take whole mB
            fuelAcc += oilGenBurn() / 60.0;
            // A small crude generator at 40 mB a minute adds about 0.667 a second, so it takes 1
            // mB on two seconds out of three and carries the remainder. The loop also stops at an
            // empty tank.
            while (fuelAcc >= 1.0 && fuel > 0) { fuel--; fuelAcc -= 1.0; }
            this.m_6596_();
        }
        setActive(running);
        setProduction(running ? oilGenOutput() : 0);
    }

    /** Minutes of runtime left at the current burn. */
    public double oilGenMinutesLeft() {
        // The 0.001 floor keeps the divisor above zero. For example, 2000 mB at 40 mB a minute
        // lasts 50 minutes.
        return fuel / Math.max(0.001, oilGenBurn());
    }

    // ===================== Refinery =====================
    protected double refineHeat = 20; // °C
    /**
     * Finished plastic items, 0..64. Taken by hand through takePlastic or by automation through
     * PlasticOut.
     */
    protected int plastic; // finished plastic
    /**
     * Batch progress from 0 to 1, shared by both refinery types. A batch completes and resets to 0
     * when it reaches 1.
     */
    protected double refineProgress;
    private LazyOptional<IItemHandler> plasticCap;

    /** The furnace: heats while running, distills above 350, cools with the power off. */
    public static final double DISTILL_TEMP = 350, MAX_TEMP = 400;

    public double refineHeat() { return refineHeat; }
    public int oilBatchCrude() { return E68Config.safe(E68Config.OILREF_BATCH_CRUDE, 100); }
    public int oilBatchGas() { return E68Config.safe(E68Config.OILREF_BATCH_GAS, 70); }

    /**
     * Needs a whole batch of crude and room for a whole batch of gasoline. With defaults of 100 mB
     * in and 70 mB out, a gasoline tank at 7950 of 8000 blocks it.
     */
    private boolean canRefineOil() {
        return fuel >= oilBatchCrude() && fuel2 + oilBatchGas() <= fuel2Tank();
    }

    /**
     * Reasons are checked in the order the machine would stall: crude input, output room, power,
     * furnace heat, then the running progress.
     */
    public String oilStage() {
        if (fuel < oilBatchCrude()) return "\u00a7cWaiting for crude oil";
        if (fuel2 + oilBatchGas() > fuel2Tank()) return "\u00a7eGasoline tank full";
        if (!powered) return "\u00a7cNot enough power (needs " + cost() + " rW)";
        if (refineHeat < DISTILL_TEMP) return String.format("\u00a76Heating the furnace: %.0f\u00b0C / %.0f\u00b0C", refineHeat, DISTILL_TEMP);
        return String.format("\u00a7aDistilling: %d%%", (int) (refineProgress * 100));
    }

    /**
     * Runs once a second. With defaults, heatUp is 380 / 40 = 9.5 degrees a second, so going from
     * 20 to 350 takes 35 seconds and cooling runs at 4.75 a second; a batch then needs 20 working
     * seconds. The grid is re-marked whenever the draw from the last solve no longer matches
     * whether work is possible now, such as after a batch uses the last crude.
     */
    private void oilRefineTick(ServerLevel sl) {
        // on needs draw > 0, which compute grants only while a batch can run, so a powered
        // refinery with nothing to do also cools.
        boolean on = powered && draw > 0;
        // heats toward the ceiling while running; cools back to 20 at half the speed
        double heatUp = (MAX_TEMP - 20) / Math.max(1, E68Config.safe(E68Config.OILREF_HEAT_SECONDS, 40));
        refineHeat = on ? Math.min(MAX_TEMP, refineHeat + heatUp) : Math.max(20, refineHeat - heatUp * 0.5);
        boolean working = on && refineHeat >= DISTILL_TEMP && canRefineOil();
        if (working) {
            refineProgress += 1.0 / Math.max(1, E68Config.safe(E68Config.OILREF_BATCH_SECONDS, 20));
            if (refineProgress >= 1) {
                refineProgress = 0;
                // setFuel handles the crude side and marks the grid when it reaches zero. fuel2 is
                // added directly, and canRefineOil has already checked that the batch fits its
                // tank.
                setFuel(fuel - oilBatchCrude());
                fuel2 += oilBatchGas();
                sl.m_5594_(null, f_58858_, SoundEvents.f_12032_, SoundSource.BLOCKS, 0.8f, 0.6f);
            }
        }
        pushFluid(sl);
        if ((draw > 0) != (powered && canRefineOil())) markGrid();
        setActive(on);
        this.m_6596_();
    }

    /**
     * Holds no power logic of its own. Once a second it forwards whatever it holds through its
     * hoses and shows active while holding anything.
     */
    private void combinerTick(ServerLevel sl) {
        pushFluid(sl);
        setActive(fuel > 0); // active = holding something
    }

    /** Immersive Vehicles' plastic item, or null when it isn't installed. */
    @Nullable
    public static Item plasticItem() {
        // Looked up by registry name on every call without caching, so the result follows whether
        // that item is registered.
        Item i = ForgeRegistries.ITEMS.getValue(new ResourceLocation("mts", "mtsofficialpack.plastic"));
        return (i == null || i == Items.f_41852_) ? null : i;
    }

    public int refineFuelPer() {
        return E68Config.safe(E68Config.REFINERY_FUEL_PER_PLASTIC, 250);
    }

    public int plasticStored() { return plastic; }

    private boolean canRefine() {
        // Stops at 64 finished items and needs a full batch of crude, 250 mB by default.
        return plasticItem() != null && plastic < 64 && fuel >= refineFuelPer();
    }

    /**
     * Defaults: 30 working seconds per plastic, each using 250 mB of crude, which is taken
     * directly rather than through setFuel. The markGrid after a batch and the mismatch check
     * below make the next solve drop the draw as soon as no further batch can start.
     */
    private void refineTick(ServerLevel sl) {
        boolean working = powered && draw > 0 && canRefine();
        if (working) {
            refineProgress += 1.0 / Math.max(1, E68Config.safe(E68Config.REFINERY_SECONDS, 30));
            if (refineProgress >= 1) {
                refineProgress = 0;
                fuel -= refineFuelPer();
                plastic++;
                sl.m_5594_(null, f_58858_, SoundEvents.f_12312_, SoundSource.BLOCKS, 0.5f, 0.7f);
                if (!canRefine()) markGrid();
            }
            this.m_6596_();
        }
        if ((draw > 0) != (powered && canRefine())) markGrid();
        setActive(working);
    }

    /** Gives the player all finished plastic (dropped if the inventory is full). */
    public int takePlastic(Player player) {
        // Empties the whole store into the player's inventory, dropping the stack at the player if
        // it doesn't fit, and returns how many were taken for onUse's message.
        Item item = plasticItem();
        if (item == null || plastic <= 0) return 0;
        int n = plastic;
        plastic = 0;
        ItemStack st = new ItemStack(item, n);
        if (!player.m_150109_().m_36054_(st)) player.m_36176_(st, false);
        this.m_6596_();
        markGrid();
        return n;
    }

    private final class FarmItems implements IItemHandler {
        /**
         * Each method builds its own wrapper over FarmMachines.store, so no container is held
         * between calls.
         */
        private IItemHandler store() { return new InvWrapper(FarmMachines.store(DeviceBlockEntity.this)); }
        @Override public int getSlots() { return store().getSlots(); }
        @Override public ItemStack getStackInSlot(int slot) { return store().getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return store().insertItem(slot, stack, simulate); }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return store().extractItem(slot, amount, simulate); }
        @Override public int getSlotLimit(int slot) { return store().getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return store().isItemValid(slot, stack); }
    }

    /** Extract-only item handler for the finished plastic; nothing goes in. */
    private final class PlasticOut implements IItemHandler {
        /**
         * A single slot that mirrors the plastic count. insertItem hands the stack back untouched
         * and isItemValid refuses everything, so automation can only take.
         */
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) {
            Item i = plasticItem();
            return (i == null || plastic <= 0) ? ItemStack.f_41583_ : new ItemStack(i, plastic);
        }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return stack;
        }
        /**
         * A simulated extraction only reports. A real one takes up to the requested amount: asking
         * for 10 of 3 gives 3 and leaves 0, and it re-solves because the refinery may be able to
         * work again.
         */
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            Item i = plasticItem();
            if (i == null || plastic <= 0 || amount <= 0) return ItemStack.f_41583_;
            int n = Math.min(amount, plastic);
            if (!simulate) { plastic -= n; DeviceBlockEntity.this.m_6596_(); markGrid(); }
            return new ItemStack(i, n);
        }
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return false; }
    }

    /** Pump stroke speed factor by tier. */
    public static float strokeSpeed(int tier) { return 1.0f / (1.0f + 0.15f * Math.max(0, tier - 1)); }
    /** Pump stroke sound pitch: lower for higher tiers. */
    public static float strokePitch(int tier) { return 0.8f * (1.0f - 0.08f * Math.max(0, tier - 1)); }

    /**
     * Same accrual as the pump jack, but the product is iron nuggets counted in fuel. Each second
     * the sifter offers up to 64 nuggets to each side except below, skipping other devices, and
     * keeps what is refused. With 100 stored and a chest taking everything, the first side takes
     * 64 and the next 36.
     */
    private void siftTick(ServerLevel sl) {
        // sandDepth is -1 after loading, since it isn't saved, which forces a scan on the first
        // tick; after that the sand is re-read every 10 seconds.
        if (++sandCheck >= 10 || sandDepth < 0) { sandCheck = 0; scanSand(); }
        boolean wasFull = fuel >= fuelTank();
        boolean running = powered && draw > 0;
        if (running) {
            fuelAcc += fuelPerSecond();
            // Only whole units are added and the fraction stays in fuelAcc, so about 0.2148 a
            // second adds one nugget roughly every 4.7 seconds.
            int add = (int) Math.floor(fuelAcc);
            if (add > 0) { fuelAcc -= add; fuel = Math.min(fuelTank(), fuel + add); }
            if (sl.f_46441_.m_188503_(2) == 0)
                sl.m_5594_(null, f_58858_, SoundEvents.f_12333_, SoundSource.BLOCKS,
                        0.5f + 0.08f * type().sifterTier(), 0.75f - 0.04f * type().sifterTier());
        }
        // hand nuggets to neighbouring inventories (not below, not other devices)
        if (fuel > 0) {
            for (Direction d : Direction.values()) {
                if (d == Direction.DOWN || fuel <= 0) continue;
                BlockEntity n = sl.m_7702_(f_58858_.m_121945_(d));
                if (n == null || n instanceof DeviceBlockEntity) continue;
                IItemHandler h = n.getCapability(ForgeCapabilities.ITEM_HANDLER, d.m_122424_()).orElse(null);
                if (h != null) {
                    ItemStack rest = ItemHandlerHelper.insertItemStacked(h,
                            new ItemStack(Items.f_42749_, Math.min(64, fuel)), false);
                    // rest is what the inventory refused, so only the accepted part leaves the
                    // store.
                    fuel -= Math.min(64, fuel) - rest.m_41613_();
                }
            }
        }
        boolean full = fuel >= fuelTank();
        // Re-solves when fullness flipped or when the draw from the last solve no longer matches
        // whether the sifter has work.
        if (full != wasFull || (draw > 0) != (powered && canPump())) markGrid();
        setActive(running);
        this.m_6596_();
    }

    /** Right-click on a sifter: take up to a stack of iron nuggets. */
    private InteractionResult takeNuggets(Player player) {
        // Takes at most one stack a click: 150 stored leaves 86. The grid is re-marked only if the
        // sifter was full, since only then does taking make it need power again.
        if (fuel <= 0) {
            player.m_5661_(Component.m_237113_("Nothing sifted yet."), true);
            return InteractionResult.SUCCESS;
        }
        boolean wasFull = fuel >= fuelTank();
        int n = Math.min(64, fuel);
        ItemStack st = new ItemStack(Items.f_42749_, n);
        if (!player.m_150109_().m_36054_(st)) player.m_36176_(st, false);
        fuel -= n;
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.5f, 1.2f);
        if (wasFull) markGrid();
        this.m_6596_();
        return InteractionResult.SUCCESS;
    }

    /**
     * Fraction of one pump stroke. Each running second adds strokeSpeed times 95/360, and every
     * completed stroke plays the pump sound.
     */
    private float pumpStroke;

    /**
     * Same accrual as the sifter, but it pushes crude through its hoses instead of handing items
     * to neighbours, and counts strokes for the sound.
     */
    private void pumpTick(ServerLevel sl) {
        if (++sandCheck >= 10 || sandDepth < 0) { sandCheck = 0; scanSand(); }
        boolean wasFull = fuel >= fuelTank();
        boolean running = powered && draw > 0;
        if (running) {
            fuelAcc += fuelPerSecond();
            int add = (int) Math.floor(fuelAcc);
            if (add > 0) { fuelAcc -= add; fuel = Math.min(fuelTank(), fuel + add); }
            int tier = type().pumpTier();
            // Tier 1 adds 95/360, about 0.264 a second, so the sound plays on the fourth second;
            // tier 3 adds about 0.203 and plays on the fifth.
            pumpStroke += strokeSpeed(tier) * 95.0f / 360.0f;
            if (pumpStroke >= 1.0f) {
                pumpStroke -= 1.0f;
                sl.m_5594_(null, f_58858_, ModRegistry.SND_PUMPJACK.get(), SoundSource.BLOCKS,
                        0.9f + 0.12f * tier, strokePitch(tier));
            }
        }
        pushFluid(sl);
        boolean full = fuel >= fuelTank();
        if (full != wasFull || (draw > 0) != (powered && canPump())) markGrid();
        setActive(running);
        this.m_6596_();
    }

    /**
     * Offers the whole tank to each hose that leaves this block and ends at a loaded block entity,
     * and stops once empty. The refinery pushes only its gasoline tank, everything else its
     * mainFluid. The main tank goes through setFuel, so running dry re-solves. The target's
     * handler is looked up without a side first, then on each side until one answers.
     */
    private void pushFluid(ServerLevel sl) {
        DeviceType t = type();
        boolean refinery = t == DeviceType.OIL_REFINERY;
        String kind = refinery ? GASOLINE : mainFluid();
        // An empty combiner reports kind "" and returns here, as does any empty tank.
        if (kind.isEmpty() || (refinery ? fuel2 : fuel) <= 0) return;
        GridData data = GridData.get(sl);
        for (Wire w : data.wiresAt(f_58858_)) {
            int have = refinery ? fuel2 : fuel;
            if (have <= 0) break;
            // Only hose wires that start at this block and end in a loaded position count; other
            // wires listed here are skipped.
            if (!w.hose || !w.fromPos.equals(f_58858_) || !sl.m_46749_(w.toPos)) continue;
            BlockEntity target = sl.m_7702_(w.toPos);
            if (target == null || target == this) continue;
            // crude is never pushed into MTS vehicle blocks
            if (CRUDE.equals(kind) && isVehicleBlock(target)) continue;
            IFluidHandler h = target.getCapability(ForgeCapabilities.FLUID_HANDLER, null).orElse(null);
            if (h == null) for (Direction d : Direction.values()) {
                h = target.getCapability(ForgeCapabilities.FLUID_HANDLER, d).orElse(null);
                if (h != null) break;
            }
            if (h == null) continue;
            // offer the whole tank
            int filled = h.fill(new FluidStack(fluidOf(kind), have), IFluidHandler.FluidAction.EXECUTE);
            if (filled <= 0) continue;
            if (refinery) { fuel2 -= filled; this.m_6596_(); }
            else setFuel(fuel - filled);
        }
    }

    // ===================== Fluid tanks =====================
    /** Storage tank: holds one fluid, filled or emptied by hoses or by hand via FluidUtil;
     *  pushes its contents out through its hoses. */
    protected FluidStack stored = FluidStack.EMPTY;
    /**
     * Set by every fill or drain. tankTick syncs once and clears it, so many changes within a
     * second cost one client update.
     */
    private boolean tankDirty;
    private LazyOptional<IFluidHandler> storageCap;

    public FluidStack stored() { return stored; }

    /** Capacity by tank size. */
    public int tankCapacity() {
        // The default branch covers the small tank and any other type.
        return switch (type()) {
            case MEDIUM_TANK -> E68Config.safe(E68Config.TANK_MEDIUM, 750000);
            case LARGE_TANK -> E68Config.safe(E68Config.TANK_LARGE, 1600000);
            case MASSIVE_TANK -> E68Config.safe(E68Config.TANK_MASSIVE, 7500000);
            default -> E68Config.safe(E68Config.TANK_SMALL, 350000);
        };
    }

    /**
     * Marks the entity for saving now but leaves the client sync to tankTick.
     */
    private void tankChanged() {
        this.tankDirty = true;
        this.m_6596_();
    }

    /**
     * A single tank that takes any fluid while empty and then only that fluid. getFluidInTank
     * returns the live stored stack itself, not a copy.
     */
    private final class StorageTankHandler implements IFluidHandler {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) { return stored; }
        @Override public int getTankCapacity(int tank) { return tankCapacity(); }
        @Override public boolean isFluidValid(int tank, FluidStack stack) {
            return !stack.isEmpty() && (stored.isEmpty() || stored.isFluidEqual(stack));
        }
        /**
         * The first fill copies the offered stack at amount n, so the tank takes that fluid and
         * its tags; later fills grow it. A 350000 mB tank holding 349500 that is offered 1000
         * takes 500.
         */
        @Override public int fill(FluidStack resource, FluidAction action) {
            if (resource.isEmpty() || !isFluidValid(0, resource)) return 0;
            int n = Math.min(resource.getAmount(), tankCapacity() - stored.getAmount());
            if (n <= 0) return 0;
            if (action.execute()) {
                if (stored.isEmpty()) stored = new FluidStack(resource, n);
                else stored.grow(n);
                tankChanged();
            }
            return n;
        }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) {
            if (resource.isEmpty() || !resource.isFluidEqual(stored)) return FluidStack.EMPTY;
            return drain(resource.getAmount(), action);
        }
        /**
         * Shrinking to nothing resets to the shared EMPTY, so the next fill starts a new stack and
         * may hold a different fluid.
         */
        @Override public FluidStack drain(int maxDrain, FluidAction action) {
            int n = Math.min(maxDrain, stored.getAmount());
            if (n <= 0) return FluidStack.EMPTY;
            FluidStack out = new FluidStack(stored, n);
            if (action.execute()) {
                stored.shrink(n);
                if (stored.isEmpty()) stored = FluidStack.EMPTY;
                tankChanged();
            }
            return out;
        }
    }

    /**
     * Works like pushFluid but for whatever single fluid the tank holds. It offers a copy of the
     * whole stack to each hose target and shrinks by what was taken. A fluid other than the two
     * fuels gives kindOf null, so only crude is held back from vehicle blocks.
     */
    private void pushStored(ServerLevel sl) {
        if (stored.isEmpty()) return;
        boolean crude = "crude".equals(kindOf(stored));
        GridData data = GridData.get(sl);
        for (Wire w : data.wiresAt(f_58858_)) {
            if (stored.isEmpty()) break;
            if (!w.hose || !w.fromPos.equals(f_58858_) || !sl.m_46749_(w.toPos)) continue;
            BlockEntity target = sl.m_7702_(w.toPos);
            if (target == null || target == this) continue;
            // crude is never pushed into MTS vehicle blocks
            if (crude && isVehicleBlock(target)) continue;
            IFluidHandler h = target.getCapability(ForgeCapabilities.FLUID_HANDLER, null).orElse(null);
            if (h == null) for (Direction d : Direction.values()) {
                h = target.getCapability(ForgeCapabilities.FLUID_HANDLER, d).orElse(null);
                if (h != null) break;
            }
            if (h == null) continue;
            int filled = h.fill(stored.copy(), IFluidHandler.FluidAction.EXECUTE);
            if (filled <= 0) continue;
            stored.shrink(filled);
            if (stored.isEmpty()) stored = FluidStack.EMPTY;
            tankChanged();
        }
    }

    /**
     * Pushes first, so the active flag and the single sync reflect the amount left after pushing.
     */
    private void tankTick(ServerLevel sl) {
        pushStored(sl);
        setActive(!stored.isEmpty()); // a tank holding anything reads as active
        if (tankDirty) { tankDirty = false; sync(); }
    }

    /** True between dusk and dawn on the day clock. */
    public boolean isNightNow() {
        // floorMod keeps negative times in 0..23999. Night covers 12542 through 23459 of each
        // 24000-tick day. Without a level it reports day.
        if (f_58857_ == null) return false;
        long t = Math.floorMod(f_58857_.m_46468_(), 24000);
        return t >= 12542 && t < 23460;
    }

    /** Night switch gate: open at night, or by day in day mode. */
    public boolean nightGateOpen() {
        // dayMode inverts the gate, so the switch passes power by day instead of by night.
        boolean night = isNightNow();
        return cfgBool("dayMode", false) ? !night : night;
    }

    // ===================== Bicycle and hand crank =====================
    private int pedalTicks;
    /**
     * Weak references, so the block entity doesn't keep the seat or the rider alive.
     */
    @Nullable private WeakReference<SeatEntity> bikeSeat;
    @Nullable private WeakReference<Player> bikeRider;

    /**
     * Does nothing if the player already sits on this bike's seat or someone else occupies it.
     * Otherwise it dismounts the player from anything else, spawns a seat at the saddle turned to
     * the block's facing, seats them, and records the seat so samplePedal needn't search.
     */
    private void mountBike(ServerLevel sl, ServerPlayer player) {
        if (player.m_20202_() instanceof SeatEntity s && s.getDesk().equals(f_58858_)) return;
        SeatEntity existing = findSeat(sl);
        if (existing != null && !existing.m_20197_().isEmpty()) return;
        if (player.m_20159_()) player.m_8127_();
        Vec3 saddle = Orient.world(this.f_58858_, this.m_58900_(), new Vec3(8, 11.5, 11.5));
        SeatEntity seat = new SeatEntity(sl, saddle.f_82479_, saddle.f_82480_ - 0.05, saddle.f_82481_, this.f_58858_);
        seat.m_146922_(Orient.facing(this.m_58900_()).m_122435_());
        sl.m_7967_(seat);
        player.m_7998_(seat, true);
        bikeSeat = new WeakReference<>(seat);
    }

    @Nullable
    private SeatEntity findSeat(ServerLevel sl) {
        // Searches a box grown by 0.5 around the block for a seat whose desk is this position.
        for (SeatEntity s : sl.m_45976_(SeatEntity.class, new AABB(f_58858_).m_82400_(0.5))) {
            if (s.getDesk().equals(f_58858_)) return s;
        }
        return null;
    }

    /** Counts ticks with a player on the bike's seat. */
    private void samplePedal(ServerLevel sl) {
        // Called every tick. When the cached seat is gone, it searches again only on every tenth
        // tick, offset by position so bikes don't all search on the same tick.
        SeatEntity seat = bikeSeat == null ? null : bikeSeat.get();
        if (seat == null || seat.m_213877_()) {
            // look for the seat only every 10 ticks
            if ((sl.m_46467_() + (f_58858_.m_121878_() & 7)) % 10 != 0) return;
            seat = findSeat(sl);
            bikeSeat = seat == null ? null : new WeakReference<>(seat);
            if (seat == null) return;
        }
        if (seat.m_146895_() instanceof Player p) {
            pedalTicks++;
            bikeRider = new WeakReference<>(p);
        }
    }

    /**
     * Game time of the last crank, starting in the past so a new crank reads as idle.
     */
    private long lastCrank = -100;
    private long lastCrankSound = -100;

    /**
     * Each right-click refreshes lastCrank, adds exhaustion under a player-ability check, and
     * plays a click at most every 8 ticks. If production was 0 it starts at once instead of
     * waiting for the next slow tick; crankTick drops it once more than 10 ticks have passed since
     * the last click.
     */
    private void crank(ServerLevel sl, Player p) {
        long now = sl.m_46467_();
        lastCrank = now;
        if (!p.m_150110_().f_35937_) p.m_36399_((float) E68Config.safe(E68Config.CRANK_EXHAUSTION, 0.012));
        if (now - lastCrankSound >= 8) {
            lastCrankSound = now;
            sl.m_5594_(null, f_58858_, SoundEvents.f_12088_, SoundSource.BLOCKS, 0.25f,
                    1.6f + sl.f_46441_.m_188501_() * 0.2f);
        }
        if (production <= 0) {
            setActive(true);
            setProduction(E68Config.safe(E68Config.CRANK_OUTPUT, 9));
        }
    }

    private void crankTick(ServerLevel sl) {
        // Ten ticks of grace cover the gap between repeated clicks while right-click is held.
        boolean turning = sl.m_46467_() - lastCrank <= 10;
        setActive(turning);
        setProduction(turning ? E68Config.safe(E68Config.CRANK_OUTPUT, 9) : 0);
    }

    /**
     * Runs once a second. Pedalling needs at least 8 seated ticks in the last second and a
     * remembered rider that still passes its check. A rider below BIKE_MIN_FOOD (4 by default)
     * gets a warning and produces nothing; others pay exhaustion. pedalTicks is reset on every
     * call, so each second is judged on its own.
     */
    private void bikeTick(ServerLevel sl) {
        Player rider = bikeRider == null ? null : bikeRider.get();
        boolean pedalling = pedalTicks >= 8 && rider != null && rider.m_6084_();
        pedalTicks = 0;
        if (pedalling && !rider.m_150110_().f_35937_) {
            if (rider.m_36324_().m_38702_() < E68Config.safe(E68Config.BIKE_MIN_FOOD, 4)) {
                rider.m_5661_(Component.m_237115_("msg.electrical68.bike_hungry").m_130940_(ChatFormatting.RED), true);
                pedalling = false;
            } else {
                rider.m_36399_((float) E68Config.safe(E68Config.BIKE_EXHAUSTION, 0.1));
            }
        }
        // The pedal sound plays on even seconds only.
        if (pedalling && sl.m_46467_() / 20 % 2 == 0)
            sl.m_5594_(null, f_58858_, SoundEvents.f_11746_, SoundSource.BLOCKS, 0.35f,
                    1.4f + sl.f_46441_.m_188501_() * 0.2f);
        setActive(pedalling);
        setProduction(pedalling ? E68Config.safe(E68Config.BIKE_OUTPUT, 12) : 0);
    }

    // ===================== Grid solve =====================

    public double getCharge() { return charge; }
    public int getProduction() { return production; }

    @Override
    public int inputCount() { return type().inputs.length; }

    @Override
    public int outputCount() { return type().outputs.length; }

    /** True when input i just went from off to on. */
    private boolean rising(int[] input, int i) {
        // An input with no slot in prevIn counts as previously off, so after the port count
        // changes any live input reads as rising once.
        return i < input.length && input[i] > 0 && (i >= prevIn.length || !prevIn[i]);
    }

    /** Works out this device's outputs from its inputs. */
    @Override
    public int[] compute(int[] input, boolean overridden, GridData data) {
        // The grid solver calls this with the input port values. It returns the output values and
        // leaves draw, powered, under and the edge history set for postSolve and applyResult. has
        // means input 0 covers the cost; pass is what remains after it. With cost 5 and input 12,
        // has holds and pass is 7; with input 4, has is false, pass 0, and the default branch
        // marks it under.
        DeviceType t = type();
        int cost = cost();
        int[] o = new int[t.outputs.length];
        // main power = input 0
        int first = input.length > 0 ? input[0] : 0;
        // For zero-cost devices some power must actually arrive, since first >= 0 alone would
        // always hold.
        boolean has = first >= cost && (cost > 0 || first > 0);
        int pass = has ? first - cost : 0;
        draw = 0;
        under = false;
        boolean pw = has;
        switch (t) {
            // A battery sets draw to its charge intake here, but stops charging at full or while
            // batteryFedByBattery is set. A small battery fed 30 rW passes 30 on and draws min(30,
            // 12) = 12 to charge. An unfed battery with charge gives its output setting, and an
            // empty one gives 0.
            case SMALL_BATTERY, MEDIUM_BATTERY, LARGE_BATTERY, INDUSTRIAL_BATTERY, GRID_BATTERY -> {
                // passes its input through and charges from what is left; without input it gives its own output
                batteryIntake = first;
                batteryPassing = first > 0;
                if (batteryPassing) {
                    draw = batteryFedByBattery ? 0 : (charge >= 99.9999 ? 0 : Math.min(first, batteryMaxOut()));
                    o[0] = first;
                } else {
                    draw = 0;
                    o[0] = charge > 0.0001 ? batteryOutputSetting() : 0;
                }
                pw = o[0] > 0;
            }
            // Draws its cost only while pumping or sifting is possible, so a full or sandless
            // machine stays powered but takes nothing.
            case PUMP_JACK_2, ADVANCED_SIFTER_2, PUMP_JACK_3, ADVANCED_SIFTER_3, PUMP_JACK_4, ADVANCED_SIFTER_4, PUMP_JACK_5, ADVANCED_SIFTER_5, PUMP_JACK, ADVANCED_SIFTER ->
                        { pw = has; draw = has && canPump() ? cost : 0; }
            // Sources give their production, or nothing while a Generator Switch holds them off,
            // and ignore their inputs.
            case SMALL_OIL_GENERATOR, SMALL_GAS_GENERATOR, MEDIUM_OIL_GENERATOR, MEDIUM_GAS_GENERATOR, LARGE_OIL_GENERATOR, LARGE_GAS_GENERATOR, MASSIVE_OIL_GENERATOR, MASSIVE_GAS_GENERATOR, INDUSTRIAL_OIL_GENERATOR, INDUSTRIAL_GAS_GENERATOR,
                    SOLAR_PANEL, LARGE_SOLAR_PANEL, WIND_TURBINE, MEDIUM_WIND_TURBINE, LARGE_WIND_TURBINE,
                    SMALL_GENERATOR, MEDIUM_GENERATOR, LARGE_GENERATOR, TEST_GENERATOR, BICYCLE_GENERATOR, MASSIVE_WIND_TURBINE, INDUSTRIAL_WIND_TURBINE, MASSIVE_SOLAR_PANEL, INDUSTRIAL_SOLAR_PANEL, MASSIVE_GENERATOR, INDUSTRIAL_GENERATOR,
                    HAND_CRANK_GENERATOR, WASTE_GENERATOR, GROUND_SOLAR_PANEL, SOLAR_GENERATOR -> { o[0] = switchedOn() ? production : 0; pw = o[0] > 0; }
            // The output passes on whatever the refinery didn't take, first minus draw. With 50 in
            // and cost 20: 30 out while working, 50 out while idle.
            case PLASTIC_REFINERY -> { pw = has; draw = has && canRefine() ? cost : 0;
                if (o.length > 0 && has) o[0] = first - draw; }
            case OIL_REFINERY -> { pw = has; draw = has && canRefineOil() ? cost : 0; }
            // Either input can power the gate, and the stronger one pays the cost. AND with inputs
            // 10 and 6 at cost 2: src 10, output 8. With 10 and 0 it is powered but outputs 0,
            // since powered here needs only src >= cost, not the condition.
            case AND_GATE, OR_GATE, XOR_GATE -> {
                int lhs = first, rhs = input.length > 1 ? input[1] : 0;
                int src = Math.max(lhs, rhs);
                pw = src >= cost && src > 0;
                boolean cond = switch (t) { case AND_GATE -> lhs > 0 && rhs > 0; case OR_GATE -> lhs > 0 || rhs > 0; default -> (lhs > 0) != (rhs > 0); };
                // the stronger input powers the gate; the output passes only while the condition holds
                if (pw && cond) o[0] = src - cost;
            }
            // Same pass-through rule as the plastic refinery; WaterFilter.working decides whether
            // it draws.
            case WATER_FILTER -> { pw = has; draw = has && WaterFilter.working(this) ? cost : 0;
                if (o.length > 0 && has) o[0] = first - draw; }
            // The gate is re-read at every solve and stored in memory, so slowTick can tell when
            // day or night has flipped it and ask for a new solve.
            case NIGHT_SWITCH -> {
                memory = nightGateOpen();
                if (has && memory) o[0] = pass;
            }
            case BREAKER -> { // splits the power evenly between the outputs that are on
                if (has) {
                    int on = 0;
                    for (int i = 0; i < 8; i++) if (breakerOn(i)) on++;
                    if (on > 0) {
                        // The remainder goes one each to the lowest-numbered outputs that are on:
                        // 10 rW over three on outputs gives 4, 3, 3. With every output off nothing
                        // is given.
                        int each = pass / on, extra = pass % on;
                        for (int i = 0; i < 8; i++) if (breakerOn(i)) {
                            o[i] = each + (extra > 0 ? 1 : 0);
                            if (extra > 0) extra--;
                        }
                    }
                }
            }
            case ADVANCED_SPLITTER -> { // a set amount per output
                if (has) {
                    int[] want = {
                            Math.max(0, cfgInt("out0", 10)), Math.max(0, cfgInt("out1", 10)), Math.max(0, cfgInt("out2", 10))};
                    // When the wants fit, each output gets exactly its want. Otherwise, with wants
                    // 10, 10, 20 and 30 available, the floors are 7, 7, 15 (total 29), then the
                    // first still short gets 1 more: 8, 7, 15. Wants that are all zero give
                    // nothing.
                    int total = want[0] + want[1] + want[2];
                    if (total <= pass) { o[0] = want[0]; o[1] = want[1]; o[2] = want[2]; }
                    else if (total > 0) {
                        // not enough: proportional shares rounded down, the remainder to whoever is still short
                        int given = 0;
                        for (int i = 0; i < 3; i++) { o[i] = (int) Math.floor(pass * ((double) want[i] / total)); given += o[i]; }
                        for (int i = 0; i < 3 && given < pass; i++) if (o[i] < want[i]) { o[i]++; given++; }
                    }
                }
            }
            // memory is the switch position, flipped by onUse or remoteToggle.
            case ELECTRICAL_SWITCH, LIGHT_SWITCH, TOGGLE_LIGHT_SWITCH -> {
                if (has && memory) o[0] = pass;
            }
            // Integer division drops the remainder: 10 rW gives 3 on each output.
            case SPLITTER -> {
                if (has) { int each = pass / 3; o[0] = each; o[1] = each; o[2] = each; }
            }
            // With amount 10 and 25 available: 10 and 15. With 6 available: 6 and 0.
            case BRANCH -> {
                if (has) { int b = Math.min(cfgInt("amount", 10), pass); o[0] = b; o[1] = pass - b; }
            }
            // No cost gate: the sum is passed on and counts as powered whenever it is above zero.
            case ROOT_COMBINER -> {
                // adds both inputs
                int sum = first + (input.length > 1 ? input[1] : 0);
                o[0] = sum;
                pw = sum > 0;
            }
            case BLOCKER -> {
                boolean blocked = input.length > 1 && input[1] > 0; // power on the second input blocks
                if (has && !blocked) o[0] = pass;
            }
            case PUSH_BUTTON, PRESSURE_PAD, SEISMIC_SENSOR -> {
                // one-shot devices: only conduct during their pulse
                if (has && timer > 0) o[0] = pass;
            }
            // Checked set, reset, then toggle, so a simultaneous rising set and toggle ends false.
            // Output 0 carries power while the bit is set, output 1 while it is clear.
            case MEMORY_CELL -> {
                if (rising(input, 1)) memory = true;   // first input: set
                if (rising(input, 2)) memory = false;  // second: reset
                if (rising(input, 3)) memory = !memory; // third: toggle
                if (has) { if (memory) o[0] = pass; else o[1] = pass; }
            }
            // A rising trigger restarts the pulse at duration seconds times 20, at least one
            // second; the default 5 gives 100 ticks, counted down in serverTick.
            case TIMER -> {
                if (rising(input, 1)) timer = Math.max(1, cfgInt("duration", 5)) * 20;
                if (has && timer > 0) o[0] = pass;
            }
            // Inputs count up, down (not below 0) and reset. The output passes once the count
            // reaches the target.
            case COUNTER -> {
                if (rising(input, 1)) counter++;
                if (rising(input, 2)) counter = Math.max(0, counter - 1);
                if (rising(input, 3)) counter = 0;
                if (has && counter >= cfgInt("target", 5)) o[0] = pass;
            }
            // Each rising edge on input 1 redraws the state with a random boolean; without a level
            // the state is kept.
            case RAND_SWITCH -> {
                if (rising(input, 1) && f_58857_ != null) memory = f_58857_.f_46441_.m_188499_();
                if (has && memory) o[0] = pass;
            }
            case HBHF_SENSOR -> {
                if (has && memory) o[0] = pass; // memory = a player is nearby (server tick)
            }
            case MOTION_SENSOR, LASER_SENSOR -> {
                if (has && timer > 0) o[0] = pass;
            }
            // The broadcast entry is refreshed at every solve with the current frequency and
            // whether input 0 covers the cost.
            case RF_BROADCASTER -> {
                data.setBroadcast(f_58858_, cfgInt("frequency", 1), has);
                if (o.length > 0 && has) o[0] = pass;
            }
            case RF_RECEIVER -> {
                if (has && data.isFrequencyActive(cfgInt("frequency", 1))) o[0] = pass;
            }
            default -> { // everything else: conduct when powered
                if (o.length > 0 && has) o[0] = pass;
                under = !has && first > 0; // some power arrives, but not enough
            }
        }
        // draw for most non-source devices = their cost while powered
        if (!t.isSourceLike() && t != DeviceType.ROOT_COMBINER && !t.isPumpJack() && t != DeviceType.PLASTIC_REFINERY && t != DeviceType.OIL_REFINERY && t != DeviceType.WATER_FILTER && t != DeviceType.AND_GATE && t != DeviceType.OR_GATE && t != DeviceType.XOR_GATE)
            draw = has ? cost : 0;
        else if (t == DeviceType.AND_GATE || t == DeviceType.OR_GATE || t == DeviceType.XOR_GATE) draw = pw ? cost : 0;
        // An override forces non-sources to read as powered even without input, while the draw
        // computed above is kept.
        if (overridden && !t.isSourceLike()) pw = true;
        powered = pw;
        this.in = input;
        this.out = o;
        // prevIn is resized when the port count changes and then refreshed, giving rising its
        // history for the next solve.
        if (prevIn.length != input.length) prevIn = new boolean[input.length];
        for (int i = 0; i < input.length; i++) prevIn[i] = input[i] > 0;
        return o;
    }

    // Battery state from the last solve, used by postSolve and the screen.
    private int batteryIntake;
    /**
     * compute reads this but doesn't set it; while it is true, a battery passing its input draws
     * nothing to charge.
     */
    public boolean batteryFedByBattery;
    public boolean batteryPassing;

    /**
     * Called after the solve with the rW actually taken from each output and the time step in
     * seconds. Only batteries act on it.
     */
    @Override
    public void postSolve(int[] usedOut, double dt) {
        DeviceType t = type();
        if (!t.isBattery()) return;
        int used = 0;
        for (int u : usedOut) used += u;
        if (batteryPassing) {
            // Passing: charges from the smaller of its draw and the intake left after downstream
            // use. With 30 in, 20 used and draw 12: 10 rW times about 0.1667 gives about 1.67
            // percent a second.
            int toCharge = Math.max(0, Math.min(draw, batteryIntake - used));
            charge = Mth.m_14008_(charge + toCharge * batteryChargePerWattSecond() * dt, 0, 100);
        } else {
            // On its charge: whenever anything is used, it spends at least its output setting. 5
            // rW used from a setting of 12 still spends 12 times about 0.0139, about 0.167 percent
            // a second.
            int spend = used > 0 ? Math.max(used, batteryOutputSetting()) : 0;
            charge = Mth.m_14008_(charge - spend * batteryDrainPerWattSecond() * dt, 0, 100);
        }
        this.m_6596_();
    }

    /**
     * A passing battery acts as a pass-through node; otherwise source-like types give outputs
     * without needing input.
     */
    @Override
    public boolean suppliesOwnOutputs() {
        if (type().isBattery() && batteryPassing) return false; // passing its input through
        return type().isSourceLike();
    }

    @Override
    public int draw() { return draw; }

    /**
     * Turns the solve result into block-state flags, device side effects and a client sync, after
     * compute has run, as resetPower also does.
     */
    @Override
    public void applyResult(GridData data) {
        DeviceType t = type();
        setPoweredState(powered);
        switch (t) {
            case SMALL_BATTERY, MEDIUM_BATTERY, LARGE_BATTERY, INDUSTRIAL_BATTERY, GRID_BATTERY -> setActive(draw > 0);
            case PUMP_JACK_2, ADVANCED_SIFTER_2, PUMP_JACK_3, ADVANCED_SIFTER_3, PUMP_JACK_4, ADVANCED_SIFTER_4, PUMP_JACK_5, ADVANCED_SIFTER_5, PUMP_JACK, ADVANCED_SIFTER -> setActive(powered && draw > 0);
            case PLASTIC_REFINERY -> setActive(powered && draw > 0 && canRefine());
            // These types set their active flag in their own slow ticks.
            case OIL_REFINERY, FUEL_COMBINER, MEDIUM_TANK, LARGE_TANK, MASSIVE_TANK, SMALL_TANK -> { }
            case NIGHT_SWITCH -> setActive(memory);
            case ELECTRICAL_SWITCH, LIGHT_SWITCH, TOGGLE_LIGHT_SWITCH, MEMORY_CELL, RAND_SWITCH, GENERATOR_SWITCH -> setActive(memory);
            case BLOCKER -> setActive(in.length > 1 && in[1] > 0);
            case PUSH_BUTTON, PRESSURE_PAD, SEISMIC_SENSOR, TIMER -> setActive(timer > 0);
            case COUNTER -> setActive(counter >= cfgInt("target", 5));
            case HBHF_SENSOR -> setActive(memory);
            case MOTION_SENSOR, LASER_SENSOR -> setActive(timer > 0);
            case RF_BROADCASTER -> setActive(powered);
            case RF_RECEIVER -> setActive(out.length > 0 && out[0] > 0);
            case EMERGENCY_LIGHT -> setActive(!powered && charge > 0.01 && data.isNode(f_58858_) && lightOn()); // on only during a power cut
            case ALARM_LIGHT -> setActive(powered && cfgBool("armed", true) && lightOn());
            // Doors on all six sides are told only when power changes. lastPoweredForDoors is
            // saved so a reload doesn't resend it.
            case DOOR_CONTROLLER -> {
                setActive(powered);
                if (powered != lastPoweredForDoors && f_58857_ != null) {
                    lastPoweredForDoors = powered;
                    for (Direction d : Direction.values()) ForeignDevices.setDoorOpen(f_58857_, f_58858_.m_121945_(d), powered);
                    this.m_6596_(); // persist the door state
                }
            }
            // A lit floodlight that loses power starts the 60-tick dying countdown instead of
            // going dark at once. updateBeam places or removes its light blocks together with the
            // visible state.
            case FLOODLIGHT -> {
                boolean on = powered && lightOn();
                if (on) dying = 0; else if (isActive() && lightOn() && dying == 0) dying = 60;
                if (dying <= 0 && on != isActive()) { setActive(on); updateBeam(on); }
                // while dying, serverTick drives the lamp
            }
            // A lamp that is dying or underpowered with its switch on is left to serverTick's
            // flicker; otherwise it follows powered and its lamp switch. Machines other than the
            // slot kind mirror powered.
            default -> {
                if (t.isLight()) {
                    boolean want = powered && lightOn();
                    if (want) dying = 0;
                    else if (isActive() && lightOn() && dying == 0) dying = 60; // power cut: flicker out
                    // while dying or underpowered, serverTick drives the lamp
                    if (dying > 0 || under && lightOn()) { }
                    else setActive(want);
                }
                else if (t.cat == DeviceType.Cat.MACHINE && !(t.kind == DeviceType.Kind.SLOT)) {
                    setActive(powered);
                }
            }
        }
        this.m_6596_();
        // only sync when something the client shows has changed
        int hash = Objects.hash(Arrays.hashCode(in), Arrays.hashCode(out),
                powered, under, memory, (int) (charge * 10), production, counter, (timer > 0), draw, lightOn());
        // Charge counts in tenths of a percent in the hash, so drift below 0.1 percent doesn't
        // trigger a sync.
        if (hash != lastSyncHash) { lastSyncHash = hash; sync(); }
    }

    /**
     * Solves with every input at zero, keeps sources powered only if they produce, and applies the
     * result, leaving the device as if it had no grid feed.
     */
    public void resetPower(GridData data) {
        compute(new int[inputCount()], false, data);
        powered = type().isSourceLike() && production > 0;
        under = false;
        applyResult(data);
    }

    // ===================== Tick =====================

    public void serverTick() {
        // Every tick on the server: timers, flicker, tube sharing, bike sampling, sensor scans and
        // the searchlight. Once a second, on a tick picked by position, it calls slowTick.
        if (!(f_58857_ instanceof ServerLevel sl)) return;
        DeviceType t = type();
        // timers / one-shot devices
        if (timer > 0) {
            timer--;
            // Ending a pulse re-solves, so the device stops conducting.
            if (timer == 0) markGrid();
        }
        // power cut: the lamp flickers out over the dying ticks
        if (dying > 0) {
            // Switching the lamp off during the countdown, or the countdown ending, ends the
            // flicker, darkens the lamp and removes a floodlight's beam.
            if (--dying > 0 && lightOn()) {
                if (--flicker <= 0) {
                    flicker = 1 + sl.f_46441_.m_188503_(Math.max(2, dying / 8));
                    // The on threshold of 0.25 + dying/120 falls from about 0.74 to about 0.26 as
                    // the countdown runs, so the lamp is lit less and less often.
                    boolean on = sl.f_46441_.m_188501_() < 0.25f + dying / 120f;
                    setActive(on);
                }
            } else { dying = 0; setActive(false); if (t == DeviceType.FLOODLIGHT) updateBeam(false); }
        }
        // underpowered lamps flicker; tubes buzz
        else if (t.isLight() && under && lightOn()) {
            // Holds each random state for a random number of ticks from 3 up; a lit fluorescent
            // tube sometimes buzzes.
            if (--flicker <= 0) {
                flicker = 3 + sl.f_46441_.m_188503_(25);
                boolean on = sl.f_46441_.m_188503_(3) != 0;
                setActive(on);
                if (on && t == DeviceType.FLUORESCENT_TUBE && sl.f_46441_.m_188503_(3) == 0)
                    sl.m_5594_(null, f_58858_, ModRegistry.SND_BUZZ.get(), SoundSource.BLOCKS, 0.4f, 1.0f);
            }
        }
        // unwired tubes follow the wired tube of their group
        if (t == DeviceType.FLUORESCENT_TUBE && (sl.m_46467_() + (f_58858_.m_121878_() & 7)) % 10 == 0) {
            shareTubePower(sl);
        }
        if (t == DeviceType.BICYCLE_GENERATOR) samplePedal(sl);
        // security sensors: scan every 4 ticks, only while powered
        if (t.isSecuritySensor() && powered && (sl.m_46467_() + (f_58858_.m_121878_() & 3)) % 4 == 0) {
            if (t == DeviceType.LASER_SENSOR) laserTick(sl); else motionTick(sl);
        }
        if (t == DeviceType.SEARCHLIGHT) searchlightTick(sl);
        // The offset, the packed position masked to 0..15, picks which tick of every 20 this
        // device runs its slow work on.
        int slow = 20;
        if ((sl.m_46467_() + (f_58858_.m_121878_() & 15)) % slow != 0) return;
        slowTick(sl, t);
    }

    /** Once a second, staggered by position. */
    protected void slowTick(ServerLevel sl, DeviceType t) {
        // Dispatches the once-a-second work by type. Production changes made here reach the next
        // solve through setProduction's markGrid.
        switch (t) {
            case PUMP_JACK_2, PUMP_JACK_3, PUMP_JACK_4, PUMP_JACK_5, PUMP_JACK -> pumpTick(sl);
            case ADVANCED_SIFTER_2, ADVANCED_SIFTER_3, ADVANCED_SIFTER_4, ADVANCED_SIFTER_5, ADVANCED_SIFTER -> siftTick(sl);
            case SMALL_OIL_GENERATOR, SMALL_GAS_GENERATOR, MEDIUM_OIL_GENERATOR, MEDIUM_GAS_GENERATOR, LARGE_OIL_GENERATOR, LARGE_GAS_GENERATOR, MASSIVE_OIL_GENERATOR, MASSIVE_GAS_GENERATOR, INDUSTRIAL_OIL_GENERATOR, INDUSTRIAL_GAS_GENERATOR -> oilGenTick(sl, t);
            case PLASTIC_REFINERY -> refineTick(sl);
            case OIL_REFINERY -> oilRefineTick(sl);
            case FUEL_COMBINER -> combinerTick(sl);
            case MEDIUM_TANK, LARGE_TANK, MASSIVE_TANK, SMALL_TANK -> tankTick(sl);
            case SOLAR_PANEL, LARGE_SOLAR_PANEL, MASSIVE_SOLAR_PANEL, INDUSTRIAL_SOLAR_PANEL -> setProduction(computeSolar(sl));
            case WIND_TURBINE, MEDIUM_WIND_TURBINE, LARGE_WIND_TURBINE, MASSIVE_WIND_TURBINE, INDUSTRIAL_WIND_TURBINE -> {
                setProduction(computeWind(sl));
                // Turbines sound every third second at the tower top, louder and lower the bigger
                // the turbine.
                if (production > 0 && sl.m_46467_() / 20 % 3 == 0) {
                    float vol = switch (t) {
                        case MEDIUM_WIND_TURBINE -> 1.0f;
                        case LARGE_WIND_TURBINE -> 1.4f;
                        case MASSIVE_WIND_TURBINE -> 2.2f;
                        case INDUSTRIAL_WIND_TURBINE -> 3.0f;
                        default -> 0.6f;
                    };
                    float pitch = switch (t) {
                        case MEDIUM_WIND_TURBINE -> 0.85f;
                        case LARGE_WIND_TURBINE -> 0.7f;
                        case MASSIVE_WIND_TURBINE -> 0.55f;
                        case INDUSTRIAL_WIND_TURBINE -> 0.45f;
                        default -> 1.0f;
                    };
                    sl.m_5594_(null, f_58858_.m_6630_(t.towerHeight()), ModRegistry.SND_TURBINE.get(),
                            SoundSource.BLOCKS, vol, pitch);
                }
            }
            // The test generator's output comes from its config value, clamped to 0 and the
            // configured maximum.
            case TEST_GENERATOR -> setProduction(Mth.m_14045_(cfgInt("output", 100), 0,
                    E68Config.safe(E68Config.TEST_GENERATOR_MAX, 100000)));
            case BICYCLE_GENERATOR -> bikeTick(sl);
            case HAND_CRANK_GENERATOR -> crankTick(sl);
            case GROUND_SOLAR_PANEL -> setProduction(GroundSolar.output(sl, this));
            case SOLAR_GENERATOR -> solarGeneratorTick(sl);
            case WATER_FILTER -> WaterFilter.tick(this, sl);
            case NIGHT_SWITCH -> {
                if (nightGateOpen() != memory) markGrid(); // gate changed: re-solve
            }
            case HBHF_SENSOR -> {
                boolean found = detectPlayers(sl);
                // Re-solves only when detection actually changes.
                if (found != memory) { memory = found; markGrid(); }
            }
            // Charges 2 percent a second while powered, so empty to full takes 50 seconds, and
            // loses 1/6 percent a second while lit, so a full backup lasts 600 seconds before the
            // lamp goes dark.
            case EMERGENCY_LIGHT -> {
                // charges while powered, drains while lit
                if (powered) charge = Math.min(100, charge + 2.0);
                else if (isActive()) { charge = Math.max(0, charge - 1.0 / 6); if (charge <= 0.01) setActive(false); }
                this.m_6596_();
            }
            case ALARM_LIGHT -> {
                if (isActive() && sl.m_46467_() / 20 % 2 == 0)
                    sl.m_5594_(null, f_58858_, ModRegistry.SND_ALARM.get(), SoundSource.BLOCKS, 2.0f, 1.0f);
            }
            // re-lay the beam every 5 seconds
            case FLOODLIGHT -> { if (isActive() && sl.m_46467_() / 20 % 5 == 0) updateBeam(true); }
            case LIFE_SUPPORT -> LifeSupport.tick(sl, this);
            case BAMBOO_CUTTER, BAMBOO_CUTTER_1, BAMBOO_CUTTER_6, BAMBOO_CUTTER_9, BAMBOO_CUTTER_12,
                 AUTO_PLANTER_1, AUTO_PLANTER_3, AUTO_PLANTER_6, AUTO_PLANTER_9, AUTO_PLANTER_12 -> FarmMachines.tick(sl, this);
            case HAM_RADIO -> {
                // report to the radio network
                boolean on = powered && ChatSystem.enabled();
                // Reported every second with the current channel and on state.
                Radios.report(sl, f_58858_, cfgInt("canal", 1), on);
                if (on != isActive()) setActive(on);
            }
            // Grow light: grows crops around it every other second
            case GROW_LIGHT -> { if (powered && sl.m_46467_() / 20 % 2 == 0) growCrops(sl); }
            // Zaps once a second while powered.
            case TESLA_COIL -> { if (powered) zap(sl); }
            case FENCE_ENERGIZER -> energizeFence(sl);
            default -> {}
        }
    }

    /** False while an off Generator Switch is wired into this machine's switch port. */
    public boolean switchedOn() {
        // Types without a switch port, shown by a negative index, and the client count as on.
        // Otherwise any wire into this block's switch port from a loaded Generator Switch whose
        // memory is false turns the machine off, so with several switches wired in, all of them
        // must be on.
        int port = type().switchPort();
        if (port < 0 || !(f_58857_ instanceof ServerLevel sl)) return true;
        for (Wire w : GridData.get(sl).wiresAt(f_58858_)) {
            if (w.toPos.equals(f_58858_) && w.toPort == port && sl.m_46749_(w.fromPos)
                    && sl.m_7702_(w.fromPos) instanceof DeviceBlockEntity sw
                    && sw.type() == DeviceType.GENERATOR_SWITCH && !sw.memory) {
                return false;
            }
        }
        return true;
    }

    protected void setProduction(int p) {
        if (p != production) {
            production = p;
            this.m_6596_();
            markGrid();
        }
    }

    // ===================== Solar and wind =====================
    public static final int SOLAR_GEN_OUTPUT = 12;

    /** 0..1 from the sun's angle; 0 in dimensions without skylight. */
    public static double sunStrength(Level level, float partial) {
        // Without skylight it returns 0. Otherwise it takes the cosine of the level's angle
        // fraction times a full turn. Values at or below 0.02 give 0; the rest are boosted by 15
        // percent and capped at 1, so cosines above about 0.87 read as full and 0.5 gives 0.575.
        if (!level.m_6042_().f_223549_()) return 0;
        double sun = Math.cos(level.m_46942_(partial) * Math.PI * 2.0);
        if (sun <= 0.02) return 0;
        return Math.min(1.0, sun * 1.15);
    }

    /**
     * The first check wins and returns the thunder factor; otherwise the rain check returns the
     * rain factor; clear weather gives 1.
     */
    private static double weatherFactor(ServerLevel sl, double rain, double thunder) {
        if (sl.m_46470_()) return thunder;
        if (sl.m_46471_()) return rain;
        return 1.0;
    }

    /**
     * The default gives max(1, production), so windSpeed reads 1.0 for producing types without a
     * rating.
     */
    public int ratedOutput() {
        return switch (type()) {
            case SOLAR_PANEL -> E68Config.safe(E68Config.SOLAR_SMALL, 24);
            case LARGE_SOLAR_PANEL -> E68Config.safe(E68Config.SOLAR_LARGE, 48);
            case WIND_TURBINE -> E68Config.safe(E68Config.WIND_SMALL, 20);
            case MEDIUM_WIND_TURBINE -> E68Config.safe(E68Config.WIND_MEDIUM, 60);
            case LARGE_WIND_TURBINE -> E68Config.safe(E68Config.WIND_LARGE, 105);
            case MASSIVE_WIND_TURBINE -> E68Config.safe(E68Config.WIND_MASSIVE, 300);
            case INDUSTRIAL_WIND_TURBINE -> E68Config.safe(E68Config.WIND_INDUSTRIAL, 750);
            case MASSIVE_SOLAR_PANEL -> E68Config.safe(E68Config.SOLAR_MASSIVE, 110);
            case INDUSTRIAL_SOLAR_PANEL -> E68Config.safe(E68Config.SOLAR_INDUSTRIAL, 240);
            case GROUND_SOLAR_PANEL -> GroundSolar.rated(this);
            case SOLAR_GENERATOR -> SOLAR_GEN_OUTPUT;
            default -> Math.max(1, production);
        };
    }

    /** Night length in ticks; falls back to 10-minute nights if Sky isn't available. */
    private static double nightTicks(ServerLevel sl) {
        // Converts minutes to ticks at 1200 a minute and scales by a fixed fraction. Any failure
        // from Sky, including the class being absent, keeps the 10-minute default.
        double min = 10.0;
        try {
            min = Sky.nightMinutes(sl);
        } catch (Throwable e) {}
        return 0.9098333333333334 * min * 1200.0;
    }

    /** Day length in ticks; falls back to 10-minute days and nights if Sky isn't available. */
    private static double dayTicks(ServerLevel sl) {
        // Day ticks plus a small fixed fraction of the night, with the same fallback as
        // nightTicks.
        double day = 10.0;
        double night = 10.0;
        try {
            day = Sky.dayMinutes(sl);
            night = Sky.nightMinutes(sl);
        } catch (Throwable e) {}
        return day * 1200.0 + 0.09016666666666667 * night * 1200.0;
    }

    /** Charges from the sun by day, gives a fixed output at night until empty. */
    private void solarGeneratorTick(ServerLevel sl) {
        // At night it gives 12 rW while charge lasts, spending 2000 / nightTicks percent per
        // second, so a full charge lasts nightTicks ticks. By day it gives nothing and, under open
        // sky, gains 2000 / (0.6 * dayTicks) times the sun and weather factor per second, so full
        // sun fills it in 60 percent of dayTicks.
        if (isNightNow()) {
            if (charge > 0.0001) {
                setProduction(SOLAR_GEN_OUTPUT);
                charge = Math.max(0.0, charge - 2000.0 / nightTicks(sl));
            } else {
                setProduction(0);
            }
        } else {
            setProduction(0);
            if (sl.m_45527_(f_58858_.m_7494_())) {
                double f = sunStrength(sl, 1.0f) * weatherFactor(sl, 0.5, 0.25);
                charge = Math.min(100.0, charge + 2000.0 / (dayTicks(sl) * 0.6) * f);
            }
        }
        this.m_6596_();
    }

    /**
     * A full charge lasts nightTicks ticks, so the minutes left are charge percent of that divided
     * by 1200.
     */
    private double solarGeneratorMinutes(ServerLevel sl) {
        return charge / 100.0 * nightTicks(sl) / 1200.0;
    }

    /**
     * Needs open sky above the panel. A rated 24 rW panel at full sun strength in rain, factor
     * 0.5, gives 12.
     */
    private int computeSolar(ServerLevel sl) {
        if (!sl.m_45527_(f_58858_.m_7494_())) return 0;
        double f = sunStrength(sl, 1.0f) * weatherFactor(sl, 0.5, 0.25);
        return (int) Math.round(ratedOutput() * f);
    }

    /**
     * Last wind reading for the screen: Weather2Compat's speed, negative when it reports none, or
     * 0 when the top has no sky.
     */
    protected float lastWind = -1.0f;
    protected boolean braked;

    private int computeWind(ServerLevel sl) {
        // With a Weather2Compat speed, ratio is wind / normal, and braked marks wind above normal
        // times boost. Otherwise a random-walk gust within 0.7..1.15 is multiplied by 2 in
        // thunder, 1.4 in rain and 1 in clear weather. A wind of 0.3 against a normal of 0.5 gives
        // ratio 0.6, so a rated 20 rW turbine with its top at sea level and no desert gives 12 rW.
        // Output never drops below 1 rW.
        DeviceType t = type();
        BlockPos top = f_58858_.m_6630_(t.towerHeight());
        braked = false;
        double floor = E68Config.safe(E68Config.WIND_IDLE_FRACTION, 0.25);
        if (sl.m_6042_().f_223549_() && sl.m_45527_(top.m_7494_())) {
            double normal = E68Config.safe(E68Config.WIND_NORMAL_SPEED, 0.5);
            double boost = E68Config.safe(E68Config.WIND_MAX_BOOST, 2.5);
            double min = E68Config.safe(E68Config.WIND_MIN_FRACTION, 0.23);
            float w2 = Weather2Compat.windSpeed(sl, top);
            lastWind = w2;
            double ratio;
            if (w2 >= 0.0f) {
                ratio = w2 / normal;
                braked = w2 > normal * boost;
            } else {
                // no Weather2: vanilla weather with random gusts
                gust = Mth.m_14008_(gust + (sl.f_46441_.m_188500_() - 0.5) * 0.15, 0.7, 1.15);
                ratio = (sl.m_46470_() ? 2.0 : sl.m_46471_() ? 1.4 : 1.0) * gust;
            }
            // A nonzero ratio is raised to the minimum fraction, then every ratio to the idle
            // floor, and the result is capped at boost.
            if (ratio > 0.0001) ratio = Math.max(ratio, min);
            ratio = Math.max(ratio, floor);
            double r = Mth.m_14008_(ratio, 0.0, boost) * altitudeBonus(sl, top) * desertBonus(sl);
            return (int) Math.max(1L, Math.round(ratedOutput() * r));
        }
        lastWind = 0.0f;
        return (int) Math.max(1L, Math.round(ratedOutput() * floor));
    }

    /** Below sea level down to x0.8, above it up to x3 toward y 250. */
    public static double altitudeBonus(ServerLevel sl, BlockPos top) {
        // With sea level 63, a top at y 13 gives 1 - 50/200 = 0.75, clamped to 0.8. At y 157: 1 +
        // 94/187 * 2, about 2.005. At y 250 or above: 3.
        double sea = sl.m_5736_();
        if (top.m_123342_() < sea) {
            return Mth.m_14008_(1.0 - (sea - top.m_123342_()) / 200.0, 0.8, 1.0);
        }
        return Mth.m_14008_(1.0 + (top.m_123342_() - sea) / (250.0 - sea) * 2.0, 1.0, 3.0);
    }

    public double desertBonus(ServerLevel sl) {
        return sl.m_204166_(f_58858_).m_203656_(Tags.Biomes.IS_DESERT) ? 1.5 : 1.0;
    }

    /**
     * Reads lastWind and braked from the last computeWind, so it shows nothing current before the
     * first slow tick. Without a server level the bonus text is left out.
     */
    public String windLine() {
        if (f_58857_ instanceof ServerLevel sl) {
            String bonus = String.format(" \u00a7bheight x%.2f", altitudeBonus(sl, f_58858_.m_6630_(type().towerHeight())))
                    + (desertBonus(sl) > 1.0 ? " \u00a7edesert x1.5" : "");
            if (braked) return String.format("\u00a76Wind: %.2f - STORM, full output", lastWind) + bonus;
            if (lastWind < 0.0f) return "Wind: vanilla weather (Weather2 not found)" + bonus;
            return String.format("Wind: %.2f (normal %.2f)", lastWind,
                    E68Config.safe(E68Config.WIND_NORMAL_SPEED, 0.5)) + bonus;
        }
        if (braked) return String.format("\u00a76Wind: %.2f - STORM, full output", lastWind);
        if (lastWind < 0.0f) return "Wind: vanilla weather (Weather2 not found)";
        return String.format("Wind: %.2f (normal %.2f)", lastWind, E68Config.safe(E68Config.WIND_NORMAL_SPEED, 0.5));
    }

    /**
     * Production as a fraction of the rating: 12 of 20 gives 0.6.
     */
    public double windSpeed() {
        return (double) production / Math.max(1, ratedOutput());
    }

    // ===================== Sensors =====================

    /** HBHF sensor: any non-spectator player in range, owner and trusted ones only when enabled. */
    private boolean detectPlayers(ServerLevel sl) {
        // An unpowered sensor detects nothing. Range is clamped to 1..30 with a default of 10.
        // Players the owner rules let manage this device are skipped unless trusted is on.
        if (!powered) return false;
        int r = Mth.m_14045_(cfgInt("range", 10), 1, 30);
        boolean includeTrusted = cfgBool("trusted", false);
        AABB box = new AABB(f_58858_).m_82400_(r);
        for (Player p : sl.m_45976_(Player.class, box)) {
            if (p.m_5833_() || !includeTrusted && Ownership.canManage(p, owner)) continue;
            return true;
        }
        return false;
    }

    public int tripCount() { return tripCount; }
    public String lastTrip() { return lastTrip; }

    /**
     * Extends the hold to at least the configured seconds times 20 (2 for lasers, 3 for others,
     * clamped 1..60). Only a fresh trip from an idle sensor lights it and re-solves. Of those,
     * ones at least 200 ticks after the previous fresh trip are counted and click, and
     * lastTripTime moves on every fresh trip.
     */
    private void trip(ServerLevel sl, String what) {
        boolean wasOn = timer > 0;
        timer = Math.max(timer, Mth.m_14045_(cfgInt("hold", type() == DeviceType.LASER_SENSOR ? 2 : 3), 1, 60) * 20);
        long now = sl.m_46467_();
        if (!wasOn) { setActive(true); markGrid();
            // count and click at most once every 10 seconds
            if (now - lastTripTime >= 200) {
                tripCount++;
                lastTrip = what;
                sl.m_5594_(null, f_58858_, ModRegistry.SND_RELAY.get(), SoundSource.BLOCKS, 0.5f, 1.6f);
            }
            lastTripTime = now;
        }
        this.m_6596_();
    }

    private boolean ignores(Player p) {
        // "trusted" on means the owner and trusted players are detected too
        return p.m_5833_() || !cfgBool("trusted", false)
                && Ownership.canManage(p, owner);
    }

    /** Trips on the first watched entity that moved since the last scan and is in line of sight. */
    private void motionTick(ServerLevel sl) {
        // An entity trips only if it was seen on the last scan, moved beyond the 0.0025 threshold
        // since then, and has an unblocked line from the sensor. Mobs count only when they are Mob
        // instances. The loop keeps going after a hit so every entity's last position is
        // refreshed.
        int r = Mth.m_14045_(cfgInt("range", 8), 1, 20);
        boolean mobs = cfgBool("mobs", true);
        boolean players = cfgBool("players", true);
        Vec3 c = Vec3.m_82512_(f_58858_);
        Set<UUID> seen = new HashSet<>();
        String hit = null;
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, new AABB(f_58858_).m_82400_(r), LivingEntity::m_6084_)) {
            if (e.m_20238_(c) > r * r || (e instanceof Player p ? !players || ignores(p) : !mobs || !(e instanceof Mob))) continue;
            seen.add(e.m_20148_());
            // put returns the position from the previous scan, or null for an entity seen for the
            // first time, which never trips on that sighting.
            Vec3 last = motionSeen.put(e.m_20148_(), e.m_20182_());
            if (hit == null && last != null && !(last.m_82557_(e.m_20182_()) < 0.0025)) {
                HitResult los = sl.m_45547_(new ClipContext(c, e.m_146892_(), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, null));
                if (los.m_6662_() == HitResult.Type.MISS) hit = e.m_7755_().getString();
            }
        }
        // Entities that left range or died are forgotten, so they count as new if they come back.
        motionSeen.keySet().retainAll(seen);
        if (hit != null) trip(sl, hit);
    }

    /** Laser direction: straight out of the face. */
    public Vec3 laserDir() {
        BlockState s = this.m_58900_();
        return Orient.rotate(Orient.face(s), Orient.facing(s), 0, 1, 0).m_82541_();
    }

    /** The emitter's tip. */
    public Vec3 laserStart() {
        return Orient.world(this.f_58858_, this.m_58900_(), new Vec3(8, 6, 8));
    }

    /** Beam length, cut short by the first block it collides with. */
    public double laserLength(Level lvl) {
        // Length is clamped to 2..32, default 16. The ray starts slightly ahead of the tip and
        // stops at the first colliding block; a miss gives the full length.
        int max = Mth.m_14045_(cfgInt("length", 16), 2, 32);
        Vec3 a = laserStart(), dir = laserDir();
        BlockHitResult r = lvl.m_45547_(new ClipContext(a.m_82549_(dir.m_82490_(0.05)), a.m_82549_(dir.m_82490_(max)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        return r.m_6662_() == HitResult.Type.MISS ? max : r.m_82450_().m_82554_(a);
    }

    /**
     * Entities whose box, grown by 0.05, holds the tip or is crossed by the segment from tip to
     * beam end trip the sensor; the first one not ignored ends the scan.
     */
    private void laserTick(ServerLevel sl) {
        // re-cast the cached length once a second
        if (laserLen < 0 || (sl.m_46467_() + (f_58858_.m_121878_() & 15)) % 20 == 0) laserLen = laserLength(sl);
        Vec3 a = laserStart(), b = a.m_82549_(laserDir().m_82490_(laserLen));
        for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                new AABB(a, b).m_82400_(0.3), LivingEntity::m_6084_)) {
            if (e instanceof Player p && ignores(p)) continue;
            AABB bb = e.m_20191_().m_82400_(0.05);
            if (bb.m_82390_(a) || bb.m_82371_(a, b).isPresent()) { trip(sl, e.m_7755_().getString()); return; }
        }
    }

    // ===================== Searchlight =====================

    /** Searchlight aim relative to its facing, in degrees. */
    public float aimYaw() { return aimYaw; }
    public float aimPitch() { return aimPitch; }

    /** Clamped to the searchlight's swing range. */
    public static float clampAimYaw(float y) {
        return Mth.m_14036_(Mth.m_14177_(y), -90, 90);
    }
    public static float clampAimPitch(float p) {
        return Mth.m_14036_(p, -60, 30);
    }

    /** Steers the searchlight from the seated player's look. */
    public void steer(Player p) {
        // Moves under 0.2 degrees on both axes are ignored, which cuts saves and syncs from small
        // head motion. Larger moves are stored and saved, and synced at most every 2 ticks;
        // searchlightTick relays the beam separately.
        float yaw = clampAimYaw(p.m_146908_() - Orient.facing(this.m_58900_()).m_122435_());
        float pitch = clampAimPitch(p.m_146909_());
        if (Math.abs(yaw - aimYaw) < 0.2f && Math.abs(pitch - aimPitch) < 0.2f) return;
        aimYaw = yaw; aimPitch = pitch;
        this.m_6596_();
        // sync at most every 2 ticks while steering
        long now = f_58857_ == null ? 0 : f_58857_.m_46467_();
        if (f_58857_ != null && now - lastAimSync >= 2) { lastAimSync = now; sync(); }
    }

    /** The beam heading: facing + aim. */
    public Vec3 searchDirection() {
        return Vec3.m_82498_(aimPitch, Orient.facing(this.m_58900_()).m_122435_() + aimYaw);
    }

    /**
     * Same checks as mountBike; the seat is placed at the stool and turned to the current aim.
     */
    private void mountSearchlight(ServerLevel sl, ServerPlayer player) {
        if (player.m_20202_() instanceof SeatEntity s && s.getDesk().equals(f_58858_)) return;
        SeatEntity existing = findSeat(sl);
        if (existing != null && !existing.m_20197_().isEmpty()) return;
        if (player.m_20159_()) player.m_8127_(); // leave whatever they were riding first
        Vec3 stool = Orient.world(this.f_58858_, this.m_58900_(), new Vec3(8, 9, 13));
        SeatEntity seat = new SeatEntity(sl, stool.f_82479_, stool.f_82480_ - 0.05, stool.f_82481_, this.f_58858_);
        seat.m_146922_(Orient.facing(this.m_58900_()).m_122435_() + aimYaw);
        sl.m_7967_(seat);
        player.m_7998_(seat, true);
        player.m_5661_(Component.m_237115_("msg.electrical68.searchlight_seated")
                .m_130940_(ChatFormatting.YELLOW), true);
    }

    /** Re-lays the beam when the aim moved (at most every 4 ticks), and every 100 ticks anyway. */
    private void searchlightTick(ServerLevel sl) {
        // Unpowered or switched off, it clears any beam and resets beamYaw to NaN so the next
        // power-on relays at once. While on, it relays when the aim drifted more than 2.5 degrees
        // from the last laid beam, no sooner than 4 ticks after the last relay, and every 100
        // ticks on a position-staggered tick.
        boolean on = powered && lightOn();
        if (!on) {
            if (!lightBlocks.isEmpty()) updateBeam(false);
            beamYaw = Float.NaN;
            return;
        }
        long now = sl.m_46467_();
        boolean moved = Float.isNaN(beamYaw) || Math.abs(beamYaw - aimYaw) > 2.5f
                || Math.abs(beamPitch - aimPitch) > 2.5f;
        if ((moved && now - lastBeamMove >= 4) || (now + (f_58858_.m_121878_() & 63)) % 100 == 0) {
            lastBeamMove = now;
            beamYaw = aimYaw;
            beamPitch = aimPitch;
            layBeam(sl, searchDirection(), Mth.m_14045_(cfgInt("range", 48), 8, 64));
        }
    }

    /** Places light blocks every 3 blocks along the ray until a solid block. */
    private void layBeam(ServerLevel sl, Vec3 dir, int range) {
        // Samples every 3 blocks from 0.6 above the block's centre, so range 48 gives up to 16
        // points. Open points and existing light blocks are kept, a solid block or an unloaded
        // position ends the ray, and other blocks are passed over. Old beam blocks off the new ray
        // are removed only if they are still light blocks, so nothing a player put there is
        // broken.
        Vec3 from = Vec3.m_82512_(f_58858_).m_82520_(0, 0.6, 0);
        List<BlockPos> want = new ArrayList<>();
        for (int d = 3; d <= range; d += 3) {
            BlockPos p = BlockPos.m_274446_(from.m_82549_(dir.m_82490_(d)));
            if (p.equals(f_58858_) || !sl.m_46749_(p)) break;
            BlockState st = sl.m_8055_(p);
            if (st.m_60795_() || st.m_60713_(Blocks.f_152480_)) want.add(p.m_7949_());
            else if (st.m_60815_()) break;
        }
        // remove our old light blocks that are no longer on the ray
        for (BlockPos p : lightBlocks) {
            if (!want.contains(p) && sl.m_46749_(p) && sl.m_8055_(p).m_60713_(Blocks.f_152480_)) {
                sl.m_7471_(p, false);
            }
        }
        // The list is rebuilt from want, so it holds exactly this beam's points for later removal.
        lightBlocks.clear();
        for (BlockPos p : want) {
            if (sl.m_8055_(p).m_60795_()) sl.m_7731_(p, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15), 3);
            lightBlocks.add(p);
        }
        this.m_6596_();
    }

    /** Tesla coil: damages living things within 3 blocks, sparing spectators, creative players
     *  and the owner's trusted players. */
    private void zap(ServerLevel sl) {
        // Every living thing in the box 3 blocks around the coil takes TESLA_DAMAGE, 4 by default,
        // once a second while powered. The zap sound plays once if anything was hit.
        AABB box = new AABB(f_58858_).m_82400_(3.0);
        boolean any = false;
        for (LivingEntity e : sl.m_45976_(LivingEntity.class, box)) {
            if (e instanceof Player p && (p.m_5833_() || p.m_7500_() || Ownership.canManage(p, owner))) continue;
            e.m_6469_(sl.m_269111_().m_269548_(), E68Config.safe(E68Config.TESLA_DAMAGE, 4));
            sl.m_8767_(ParticleTypes.f_175830_, e.m_20185_(),
                    e.m_20186_() + e.m_20206_() / 2.0f, e.m_20189_(), 12, 0.3, 0.4, 0.3, 0.2);
            any = true;
        }
        if (any) sl.m_5594_(null, f_58858_, ModRegistry.SND_ZAP.get(), SoundSource.BLOCKS, 1.0f,
                0.9f + sl.f_46441_.m_188501_() * 0.2f);
    }

    /** Grow light: random growth ticks for crops in a box 3 blocks out from the lit face,
     *  only for plants without open sky above. */
    private void growCrops(ServerLevel sl) {
        // The box is centred 3 blocks out along the lit face, x and z within r (4 by default) and
        // y within 3, so 9 by 7 by 9 = 567 positions. Each qualifying plant gets a random growth
        // tick with the configured chance.
        int r = E68Config.safe(E68Config.GROW_LIGHT_RADIUS, 4);
        double chance = E68Config.safe(E68Config.GROW_LIGHT_CHANCE, 0.25);
        Direction shine = Orient.up(this.m_58900_());
        BlockPos center = this.f_58858_.m_5484_(shine, 3);
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-r, -3, -r), center.m_7918_(r, 3, r))) {
            BlockState s = sl.m_8055_(p);
            if (!(s.m_60734_() instanceof BonemealableBlock) || !s.m_60823_()) continue;
            if (sl.m_45527_(p)) continue;
            if (sl.f_46441_.m_188500_() < chance) {
                s.m_222972_(sl, p.m_7949_(), sl.f_46441_);
                if (sl.f_46441_.m_188503_(4) == 0)
                    sl.m_8767_(ParticleTypes.f_123748_,
                            p.m_123341_() + 0.5, p.m_123342_() + 0.6, p.m_123343_() + 0.5,
                            1, 0.2, 0.2, 0.2, 0);
            }
        }
    }

    /** Flood-fills connected electrifiable blocks up to the configured limit and powers them
     *  while the energizer is powered. */
    private void energizeFence(ServerLevel sl) {
        // Breadth-first from the six neighbours. Only live electrifiable blocks are recorded and
        // expanded, and it stops at FENCE_MAX_BLOCKS, 256 by default.
        List<BlockPos> reached = new ArrayList<>();
        int max = E68Config.safe(E68Config.FENCE_MAX_BLOCKS, 256);
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> q = new ArrayDeque<>();
        for (Direction d : Direction.values()) q.add(f_58858_.m_121945_(d));
        while (!q.isEmpty() && reached.size() < max) {
            BlockPos p = q.poll();
            if (!seen.add(p) || !sl.m_46749_(p)) continue;
            if (Electrifiable.live(sl.m_8055_(p))) {
                reached.add(p);
                for (Direction d : Direction.values()) q.add(p.m_121945_(d));
            }
        }
        // The count updates fenceCount and cost even while unpowered.
        if (reached.size() != fenceCount) { fenceCount = reached.size(); this.m_6596_(); markGrid(); }
        List<BlockPos> live = powered ? reached : List.of();
        Set<BlockPos> liveSet = new HashSet<>(live);
        // When unpowered, live is empty, so every previously powered block is switched off.
        for (BlockPos p : fenceBlocks) if (!liveSet.contains(p)) ElectricFenceBlock.setPowered(sl, p, false, null);
        for (BlockPos p : live) ElectricFenceBlock.setPowered(sl, p, true, owner);
        // Compares sizes only, which is enough to decide whether to save.
        boolean changed = live.size() != fenceBlocks.size();
        fenceBlocks.clear();
        fenceBlocks.addAll(live);
        if (changed) this.m_6596_();
    }

    /** Floodlight beam: light blocks every 3 blocks along the tilt, or removes them. */
    private void updateBeam(boolean on) {
        // Off removes each recorded block that is still a light block. On samples from 2 to 26
        // blocks in steps of 3, nine points along floodDirection, adopting light blocks already
        // there, placing new ones in open space, and stopping at a solid block. Unlike layBeam it
        // never removes stale points, which is why onUse clears the beam before laying one at a
        // new tilt.
        if (f_58857_ == null) return;
        if (!on) {
            for (BlockPos p : lightBlocks) {
                if (f_58857_.m_46749_(p) && f_58857_.m_8055_(p).m_60713_(Blocks.f_152480_)) f_58857_.m_7471_(p, false);
            }
            lightBlocks.clear();
            this.m_6596_();
            return;
        }
        Vec3 dir = floodDirection();
        Vec3 from = Vec3.m_82512_(f_58858_);
        for (int d = 2; d <= 26; d += 3) {
            BlockPos p = BlockPos.m_274446_(from.m_82549_(dir.m_82490_(d)));
            if (p.equals(f_58858_)) continue;
            if (!f_58857_.m_46749_(p)) break;
            BlockState s = f_58857_.m_8055_(p);
            if (s.m_60713_(Blocks.f_152480_)) { if (!lightBlocks.contains(p)) lightBlocks.add(p.m_7949_()); }
            else if (s.m_60795_()) {
                f_58857_.m_7731_(p, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15), 3);
                lightBlocks.add(p.m_7949_());
            } else if (s.m_60815_()) break;
        }
        this.m_6596_();
    }

    // ===================== Interaction =====================

    /** Every device takes right-clicks. */
    public static boolean isInteractive(DeviceType t) {
        return true;
    }

    /** HAM radio: right-click with a walkie-talkie to tune it to that channel, else show its channel. */
    private InteractionResult useRadio(ServerLevel sl, Player player) {
        // Refuses when the chat system is off. Holding a walkie-talkie, the player must be allowed
        // on its channel and must manage the radio; the channel is then stored under canal and
        // reported at once instead of at the next slow tick. With nothing held it only shows the
        // current channel.
        Channels chans = Channels.get(sl.m_7654_());
        if (!ChatSystem.enabled()) {
            player.m_5661_(Component.m_237113_("The 68 chat system is off in this world (/68world chat true)")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        ItemStack w = ChatSystem.held(player);
        if (!w.m_41619_()) {
            int c = ChatSystem.canal(w);
            if (player instanceof ServerPlayer sp && !chans.allowed(sp, c)) {
                player.m_5661_(Component.m_237113_(
                        "That channel is locked: /channel join " + chans.name(c) + " <password>")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.SUCCESS;
            }
            if (!Ownership.canManage(player, owner)) {
                player.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.SUCCESS;
            }
            cfg.m_128405_("canal", c);
            this.m_6596_();
            Radios.report(sl, f_58858_, c, powered);
            sl.m_5594_(null, f_58858_, SoundEvents.f_12490_.m_203334_(),
                    SoundSource.BLOCKS, 0.5f, 1.4f);
            player.m_5661_(Component.m_237113_(
                    "HAM radio tuned to " + chans.name(c) + " (channel " + c + ")")
                    .m_130940_(ChatFormatting.AQUA), true);
            return InteractionResult.SUCCESS;
        }
        int c = cfgInt("canal", 1);
        player.m_5661_(Component.m_237113_(
                "HAM radio on " + chans.name(c) + " (channel " + c + "), "
                        + (powered ? "powered: talk or type with ! next to it" : "no power")
                        + ". Right-click it with a walkie-talkie to tune it.")
                .m_130940_(ChatFormatting.AQUA), true);
        return InteractionResult.SUCCESS;
    }

    public InteractionResult onUse(Player player, InteractionHand hand,
                                   BlockHitResult hit) {
        // Shortcuts run first, in order: container use on tanks by anyone, then, when not
        // sneaking, the water filter, farm store, radio and sifter. The switch below then gives
        // each type its click and sneak behaviour, with the screen as the fallback. The level is
        // cast to ServerLevel unchecked, so this must only run on the server.
        DeviceType t = type();
        ServerLevel sl = (ServerLevel) f_58857_;
        // tanks: anyone can fill or empty them with a fluid container
        if (t.isTank() && !player.m_21120_(hand).m_41619_()
                && FluidUtil.interactWithFluidHandler(player, hand, f_58857_, f_58858_, hit.m_82434_()))
            return InteractionResult.SUCCESS;
        if (t == DeviceType.WATER_FILTER && !player.m_6144_())
            return WaterFilter.use(this, player, hand);
        // farm machines open their store; sneak opens the screen
        if (FarmMachines.isFarm(t) && !player.m_6144_()) {
            FarmMachines.openStore(this, player);
            return InteractionResult.SUCCESS;
        }
        if (t == DeviceType.HAM_RADIO && !player.m_6144_())
            return useRadio(sl, player);
        // sifters: right-click takes the nuggets
        if (t.sifterTier() > 0 && !player.m_6144_()) {
            return takeNuggets(player);
        }
        switch (t) {
            case SMALL_OIL_GENERATOR, SMALL_GAS_GENERATOR, MEDIUM_OIL_GENERATOR, MEDIUM_GAS_GENERATOR, LARGE_OIL_GENERATOR, LARGE_GAS_GENERATOR, MASSIVE_OIL_GENERATOR, MASSIVE_GAS_GENERATOR, INDUSTRIAL_OIL_GENERATOR, INDUSTRIAL_GAS_GENERATOR -> {
                // sneak switches the generator on/off (owner only); right-click opens the screen
                if (player.m_6144_()) {
                    if (!Ownership.canManage(player, owner)) {
                        player.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                                .m_130940_(ChatFormatting.RED), true);
                        return InteractionResult.SUCCESS;
                    }
                    // oilGenTick reads the on flag within a second. No grid mark is needed here,
                    // because the change in production marks it.
                    cfg.m_128379_("on", !cfgBool("on", true));
                    player.m_5661_(Component.m_237115_(
                            cfgBool("on", true) ? "msg.electrical68.generator_on" : "msg.electrical68.generator_off"), true);
                    this.m_6596_();
                    return InteractionResult.SUCCESS;
                }
                openScreen(player);
                return InteractionResult.SUCCESS;
            }
            case PLASTIC_REFINERY -> {
                // right-click takes the plastic; sneak opens the screen
                if (!player.m_6144_() && plastic > 0) {
                    int n = takePlastic(player);
                    player.m_5661_(Component.m_237110_(
                            "msg.electrical68.plastic_taken", n)
                            .m_130940_(ChatFormatting.GREEN), true);
                    return InteractionResult.SUCCESS;
                }
                openScreen(player);
                return InteractionResult.SUCCESS;
            }
            case BICYCLE_GENERATOR -> {
                if (player.m_6144_()) { openScreen(player); return InteractionResult.SUCCESS; }
                if (player instanceof ServerPlayer sp) mountBike(sl, sp);
                return InteractionResult.SUCCESS;
            }
            case HAND_CRANK_GENERATOR -> {
                if (player.m_6144_()) { openScreen(player); return InteractionResult.SUCCESS; }
                crank(sl, player);
                return InteractionResult.SUCCESS;
            }
            case NIGHT_SWITCH -> {
                if (player.m_6144_()) { openScreen(player); return InteractionResult.SUCCESS; }
                if (!Ownership.canManage(player, owner)) {
                    player.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                            .m_130940_(ChatFormatting.RED), true);
                    return InteractionResult.SUCCESS;
                }
                cfg.m_128379_("dayMode", !cfgBool("dayMode", false));
                player.m_5661_(Component.m_237115_(
                        cfgBool("dayMode", false) ? "msg.electrical68.night_switch_day" : "msg.electrical68.night_switch_night")
                        .m_130940_(ChatFormatting.YELLOW), true);
                sl.m_5594_(null, f_58858_, ModRegistry.SND_SWITCH.get(), SoundSource.BLOCKS, 0.6f, 1.2f);
                this.m_6596_();
                markGrid();
                return InteractionResult.SUCCESS;
            }
            case ELECTRICAL_SWITCH, LIGHT_SWITCH, TOGGLE_LIGHT_SWITCH -> {
                // sneaking opens the screen, right-click flips the switch
                if (player.m_6144_()) { openScreen(player); return InteractionResult.SUCCESS; }
                // Flips the stored position and re-solves. The block shows the new position at
                // once, and the power follows on the next solve.
                memory = !memory;
                setActive(memory);
                sl.m_5594_(null, f_58858_, ModRegistry.SND_SWITCH.get(), SoundSource.BLOCKS, 0.8f, memory ? 1.1f : 0.9f);
                this.m_6596_();
                markGrid();
                return InteractionResult.SUCCESS;
            }
            case PUSH_BUTTON -> {
                if (player.m_6144_()) { openScreen(player); return InteractionResult.SUCCESS; }
                // A click during a pulse is ignored rather than extending it. The pulse is
                // duration seconds times 20; the default 3 gives 60 ticks.
                if (timer == 0) {
                    timer = Math.max(1, cfgInt("duration", 3)) * 20;
                    setActive(true);
                    sl.m_5594_(null, f_58858_, SoundEvents.f_12444_,
                            SoundSource.BLOCKS, 0.6f, 1.0f);
                    markGrid();
                }
                return InteractionResult.SUCCESS;
            }
            case GENERATOR_SWITCH -> {
                if (player.m_6144_()) { openScreen(player); return InteractionResult.SUCCESS; }
                if (!Ownership.canManage(player, owner)) {
                    player.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                            .m_130940_(ChatFormatting.RED), true);
                    return InteractionResult.SUCCESS;
                }
                memory = !memory;
                setActive(memory);
                sl.m_5594_(null, f_58858_, ModRegistry.SND_SWITCH.get(), SoundSource.BLOCKS, 0.8f, memory ? 1.1f : 0.9f);
                player.m_5661_(Component.m_237113_("Generators " + (memory ? "\u00a7aON" : "\u00a7cOFF")), true);
                this.m_6596_();
                markGrid();
                return InteractionResult.SUCCESS;
            }
            case ALARM_LIGHT -> { // right-click arms/disarms
                if (player.m_6144_()) { openScreen(player); return InteractionResult.SUCCESS; }
                if (!Ownership.canManage(player, owner)) {
                    player.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                            .m_130940_(ChatFormatting.RED), true);
                    return InteractionResult.SUCCESS;
                }
                boolean armed = !cfgBool("armed", true);
                cfg.m_128379_("armed", armed);
                player.m_5661_(Component.m_237115_(armed
                        ? "msg.electrical68.alarm_armed" : "msg.electrical68.alarm_disarmed")
                        .m_130940_(armed ? ChatFormatting.GOLD : ChatFormatting.GRAY), true);
                sl.m_5594_(null, f_58858_, ModRegistry.SND_SWITCH.get(),
                        SoundSource.BLOCKS, 0.8f, 1.0f);
                this.m_6596_();
                markGrid();
                return InteractionResult.SUCCESS;
            }
            case FLOODLIGHT -> {
                // sneak + right-click: cycle the beam tilt (0..4 = horizontal to down)
                if (player.m_6144_()) {
                    if (!Ownership.canManage(player, owner)) {
                        player.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                                .m_130940_(ChatFormatting.RED), true);
                        return InteractionResult.SUCCESS;
                    }
                    // Cycles 0, 1, 2, 3, 4, then back to 0. The message shows tilt times 22.5
                    // rounded, so 3 shows 68 degrees.
                    cfg.m_128405_("tilt", (floodTilt() + 1) % 5);
                    boolean on = isActive();
                    updateBeam(false);
                    if (on) updateBeam(true); // clear the old beam, then lay the new one
                    sl.m_5594_(null, f_58858_, ModRegistry.SND_SWITCH.get(), SoundSource.BLOCKS, 0.5f, 0.7f + floodTilt() * 0.1f);
                    player.m_5661_(Component.m_237110_("msg.electrical68.flood_tilt",
                            Math.round(floodTilt() * 22.5f)).m_130940_(ChatFormatting.YELLOW), true);
                    this.m_6596_();
                    sync();
                    return InteractionResult.SUCCESS;
                }
                openScreen(player);
                return InteractionResult.SUCCESS;
            }
            case LIFE_SUPPORT -> {
                if (LifeSupport.useContainer(this, player, hand)) return InteractionResult.SUCCESS;
                openScreen(player);
                return InteractionResult.SUCCESS;
            }
            case SEARCHLIGHT -> {
                if (player.m_6144_()) {
                    openScreen(player);
                    return InteractionResult.SUCCESS;
                }
                if (player instanceof ServerPlayer sp) mountSearchlight(sl, sp);
                return InteractionResult.SUCCESS;
            }
            default -> { openScreen(player); return InteractionResult.SUCCESS; }
        }
    }

    /** Lamp switch: off keeps the lamp dark even when powered. */
    public boolean lightOn() { return cfgBool("lightOn", true); }
    /** The lamp state a terminal shows: the alarm light only counts while armed. */
    public boolean terminalLightOn() {
        return type() == DeviceType.ALARM_LIGHT ? cfgBool("armed", true) && lightOn() : lightOn();
    }
    public int getColor() { return color; }

    /** The lamp's light colour (RGB), -1 = default. */
    public int getLightRgb() { return lightRgb; }

    /** The lamp's brightness, 5..100 %. */
    protected int brightness = 100;
    public int lightBrightness() { return brightness; }

    public void setLightBrightness(int pct) {
        // Clamped to 5..100, and an unchanged value returns early. On the server it re-lights the
        // block and sends the state on, and the client re-lights on load when the value differs.
        int b = Mth.m_14045_(pct, 5, 100);
        if (b == brightness) return;
        brightness = b;
        this.m_6596_();
        if (f_58857_ == null || f_58857_.f_46443_) return;
        // re-light now and send the change to clients
        f_58857_.m_5518_().m_7174_(f_58858_);
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    /** Lamp light colour (RGB); negative resets to default. */
    public void setLightRgb(int rgb) {
        // Negative values mean the default. Others keep only the low 24 bits, so 0x1112233 is
        // stored as 0x112233.
        lightRgb = rgb < 0 ? -1 : rgb & 0xFFFFFF;
        this.m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    /** Lamp dye colour, -1 = white. */
    public void setColor(int c) {
        color = c;
        this.m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    /** Toggles a lamp, switch or alarm from a remote control. */
    public void remoteToggle() {
        // The alarm light is handled first: a remote press disarms it only if it is both armed and
        // lit, otherwise arms it, and the lamp switch is forced on. Lights flip their lamp switch,
        // and switches flip memory and their active flag. Other types return unchanged and nothing
        // is saved.
        DeviceType t = type();
        if (t == DeviceType.ALARM_LIGHT) {
            boolean armed = !cfgBool("armed", true) || !lightOn();
            cfg.m_128379_("armed", armed);
            cfg.m_128379_("lightOn", true);
            if (f_58857_ != null) f_58857_.m_5594_(null, f_58858_, ModRegistry.SND_SWITCH.get(),
                    SoundSource.BLOCKS, 0.6f, armed ? 1.2f : 0.8f);
            this.m_6596_();
            markGrid();
            sync();
            return;
        }
        if (t.isLight()) {
            cfg.m_128379_("lightOn", !lightOn());
            if (f_58857_ != null) f_58857_.m_5594_(null, f_58858_, ModRegistry.SND_SWITCH.get(), SoundSource.BLOCKS, 0.4f, 1.3f);
        } else if (t.isSwitch()) {
            memory = !memory;
            setActive(memory);
            if (f_58857_ != null) f_58857_.m_5594_(null, f_58858_, ModRegistry.SND_SWITCH.get(), SoundSource.BLOCKS, 0.8f, memory ? 1.1f : 0.9f);
        } else if (t == DeviceType.ALARM_LIGHT) {
            cfg.m_128379_("armed", !cfgBool("armed", true));
        } else return;
        this.m_6596_();
        markGrid();
    }

    /** Pressure pad step: a 20-tick pulse; a pulse with 10 or more ticks left is left alone. */
    public void pressPad() {
        // Stepping refreshes the pulse only when fewer than 10 ticks remain, and re-solves only
        // when it starts from idle.
        if (timer < 10) {
            boolean was = timer > 0;
            timer = 20;
            if (!was) markGrid();
        }
    }

    /** Seismic sensor trigger: a 100-tick pulse. */
    public void triggerSeismic() {
        // Re-solves only when starting from idle; later triggers restart the 100 ticks.
        if (timer == 0) markGrid();
        timer = 100; // 5 seconds
    }

    /**
     * Clamped to 4..32, default 16.
     */
    public int seismicRange() { return Mth.m_14045_(cfgInt("range", 16), 4, 32); }

    /**
     * Only server players get the packet. The screen data is rebuilt for this viewer, so canEdit
     * reflects them.
     */
    public void openScreen(Player player) {
        if (player instanceof ServerPlayer sp) {
            E68Network.sendTo(sp, new OpenScreenPacket(0, f_58858_, buildScreenTag(player)));
        }
    }

    // ===================== Screen payload (type-specific fields) =====================

    protected String statusLine() {
        DeviceType t = type();
        if (t.isSourceLike()) return powered ? "§aSupplying power" : "§7Idle";
        return powered ? "§aPowered" : (under ? "§eUnderpowered" : "§cNo power");
    }

    /** Builds the device screen payload; the viewer decides whether it can edit. */
    public CompoundTag buildScreenTag(Player viewer) {
        // Assembles lines of read-only text, fields as numbers with min and max, and boolean
        // toggles. fields also decides which set: keys handleAction accepts and their limits, so
        // adding a field here makes it editable.
        DeviceType t = type();
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("title", displayKey());
        // The client gets only a hint; handleAction checks ownership again on every action.
        tag.m_128379_("canEdit", Ownership.canManage(viewer, owner));
        tag.m_128359_("device", t.id());

        ListTag lines = new ListTag();
        // Life Support adds its own fields and toggles
        ListTag lsFields = new ListTag();
        ListTag lsToggles = new ListTag();

        lines.add(StringTag.m_129297_("Owner: " + (ownerName.isEmpty() ? "nobody" : ownerName)));
        lines.add(StringTag.m_129297_("Status: " + statusLine()));
        if (!t.isSourceLike()) lines.add(StringTag.m_129297_("Uses: " + cost() + " rW"));

        switch (t) {
            case SMALL_BATTERY, MEDIUM_BATTERY, LARGE_BATTERY, INDUSTRIAL_BATTERY, GRID_BATTERY -> {
                lines.add(StringTag.m_129297_(String.format("Charge: %.1f%%", charge)));
                lines.add(StringTag.m_129297_("Output setting: " + batteryOutputSetting()
                        + " / " + batteryMaxOut() + " rW (set at a Grid Terminal; it drains at this rate while in use)"));
                lines.add(StringTag.m_129297_(batteryPassing
                        ? "§aPassing through " + batteryIntake + " rW from its input (what's left over charges it)"
                        : "§6No power coming in: running on its charge"));
                if (batteryFedByBattery) lines.add(StringTag.m_129297_("§cFed by another battery: batteries can't charge each other"));
                lines.add(StringTag.m_129297_("Charging at: " + draw + " rW"));
                // Shows output 0 from the last solve, which for a battery is what it gave or
                // passed on.
                int usedOut = out.length > 0 ? out[0] : 0;
                lines.add(StringTag.m_129297_("Available out: " + usedOut + " rW"));
            }
            case PUMP_JACK_2, PUMP_JACK_3, PUMP_JACK_4, PUMP_JACK_5, PUMP_JACK -> {
                lines.add(StringTag.m_129297_("Crude oil: " + fuel + " / " + fuelTank() + " mB"));
                double depth = sandDepth();
                lines.add(StringTag.m_129297_(depth <= 0
                        ? "§cNeeds sand directly underneath"
                        : String.format("Sand under it: %.1f blocks deep (3x3, down to 8)", depth)));
                if (depth > 0) lines.add(StringTag.m_129297_(String.format(
                        "Sand around it: %d%% of the 8x8 (worth up to +1/8)", Math.round(sandOuter() * 100))));
                // Per-cycle amount for display, fuelPerSecond times the cycle seconds: 0.2148
                // times 480 is about 103 mB per 8 minutes.
                lines.add(StringTag.m_129297_(String.format("Rate: %.0f mB per %.0f min",
                        fuelPerSecond() * E68Config.safe(E68Config.PUMP_CYCLE_MINUTES, 8.0) * 60,
                        E68Config.safe(E68Config.PUMP_CYCLE_MINUTES, 8.0))));
                // Stall reasons are shown in priority order: full tank, then no power, then no
                // sand.
                String st = fuel >= fuelTank() ? "§eTank full - stopped"
                        : !powered ? "§cNot enough power (needs " + cost() + " rW)"
                        : depth <= 0 ? "§cNo sand" : "§aPumping";
                lines.add(StringTag.m_129297_("Status: " + st));
            }
            case ADVANCED_SIFTER, ADVANCED_SIFTER_2, ADVANCED_SIFTER_3, ADVANCED_SIFTER_4, ADVANCED_SIFTER_5 -> {
                lines.add(StringTag.m_129297_("Iron nuggets: " + fuel + " / " + fuelTank() + " (right-click to take)"));
                double depth = sandDepth();
                lines.add(StringTag.m_129297_(depth <= 0
                        ? "§cNeeds sand directly underneath"
                        : String.format("Sand under it: %.1f blocks deep (3x3, down to 8)", depth)));
                if (depth > 0) lines.add(StringTag.m_129297_(String.format(
                        "Sand around it: %d%% of the 8x8 (worth up to +1/8)", Math.round(sandOuter() * 100))));
                lines.add(StringTag.m_129297_(String.format("Rate: %.0f nuggets per %.0f min",
                        fuelPerSecond() * E68Config.safe(E68Config.PUMP_CYCLE_MINUTES, 8.0) * 60,
                        E68Config.safe(E68Config.PUMP_CYCLE_MINUTES, 8.0))));
                String st = fuel >= fuelTank() ? "§eFull - stopped"
                        : !powered ? "§cNot enough power (needs " + cost() + " rW)"
                        : depth <= 0 ? "§cNo sand" : "§aSifting";
                lines.add(StringTag.m_129297_("Status: " + st));
            }
            case SMALL_OIL_GENERATOR, SMALL_GAS_GENERATOR, MEDIUM_OIL_GENERATOR, MEDIUM_GAS_GENERATOR, LARGE_OIL_GENERATOR, LARGE_GAS_GENERATOR, MASSIVE_OIL_GENERATOR, MASSIVE_GAS_GENERATOR, INDUSTRIAL_OIL_GENERATOR, INDUSTRIAL_GAS_GENERATOR -> {
                lines.add(StringTag.m_129297_(fluidName(mainFluid()) + ": " + fuel + " / " + fuelTank() + " mB"));
                lines.add(StringTag.m_129297_(String.format("Output: %d rW, burns %.0f mB a minute",
                        oilGenOutput(), oilGenBurn())));
                lines.add(StringTag.m_129297_(String.format("Lasts: %.0f min at this fuel level",
                        oilGenMinutesLeft())));
                // Off by the sneak toggle wins. No fuel shows only while production is also 0, so
                // the last second of a run still reads as running.
                lines.add(StringTag.m_129297_("Status: " + (!cfgBool("on", true)
                        ? "§7Switched off (sneak + right-click)"
                        : (fuel <= 0 && production <= 0) ? "§cNo " + fluidName(mainFluid()).toLowerCase(Locale.ROOT)
                        : "§aRunning")));
            }
            case PLASTIC_REFINERY -> {
                lines.add(StringTag.m_129297_("Crude oil: " + fuel + " / " + fuelTank() + " mB"));
                lines.add(StringTag.m_129297_("Plastic ready: " + plastic + " / 64 (right-click to take)"));
                lines.add(StringTag.m_129297_(String.format("Progress: %d%%  (%d mB fuel per plastic)",
                        (int) (refineProgress * 100), refineFuelPer()).replace("fuel", "crude")));
                String st = plasticItem() == null ? "§cImmersive Vehicles isn't installed"
                        : plastic >= 64 ? "§eFull - take the plastic out"
                        : fuel < refineFuelPer() ? "§cNeeds crude oil"
                        : !powered ? "§cNot enough power (needs " + cost() + " rW)" : "§aRefining";
                lines.add(StringTag.m_129297_("Status: " + st));
            }
            case OIL_REFINERY -> {
                lines.add(StringTag.m_129297_("Crude oil in: " + fuel + " / " + fuelTank() + " mB"));
                lines.add(StringTag.m_129297_("Gasoline out: " + fuel2 + " / " + fuel2Tank() + " mB"));
                lines.add(StringTag.m_129297_(String.format("Furnace: %.0f\u00b0C (distils at %.0f\u00b0C)",
                        refineHeat, DISTILL_TEMP)));
                lines.add(StringTag.m_129297_(String.format("Each batch: %d mB crude -> %d mB gasoline, %ds",
                        oilBatchCrude(), oilBatchGas(), E68Config.safe(E68Config.OILREF_BATCH_SECONDS, 20))));
                lines.add(StringTag.m_129297_("Status: " + oilStage()));
            }
            case FUEL_COMBINER -> {
                lines.add(StringTag.m_129297_("Holding: " + fluidName(mainFluid()) + " " + fuel + " / " + fuelTank() + " mB"));
                lines.add(StringTag.m_129297_("\u00a77Takes two hoses of the same fluid and sends it out one."));
            }
            case SMALL_TANK, MEDIUM_TANK, LARGE_TANK, MASSIVE_TANK -> {
                String what = stored.isEmpty() ? "Empty" : stored.getDisplayName().getString();
                lines.add(StringTag.m_129297_("Holding: " + what));
                // buckets are whole thousands of mB, rounded down.
                lines.add(StringTag.m_129297_(String.format("Amount: %,d / %,d mB  (%,d / %,d buckets)",
                        stored.getAmount(), tankCapacity(), stored.getAmount() / 1000, tankCapacity() / 1000)));
                lines.add(StringTag.m_129297_(String.format("Full: %.1f%%",
                        100.0 * stored.getAmount() / Math.max(1, tankCapacity()))));
                lines.add(StringTag.m_129297_("\u00a77Any one fluid. Fill or empty it with buckets, jugs or fuel hoses;"));
                lines.add(StringTag.m_129297_("\u00a77a hose from its Fluid Out port sends the fluid on by itself."));
            }
            case SOLAR_PANEL, LARGE_SOLAR_PANEL, WIND_TURBINE, MEDIUM_WIND_TURBINE, LARGE_WIND_TURBINE,
                 SMALL_GENERATOR, MEDIUM_GENERATOR, LARGE_GENERATOR, TEST_GENERATOR -> {
                lines.add(StringTag.m_129297_("Producing: " + production + " rW"
                        + (t.isTurbine() ? "  (rated " + ratedOutput() + " rW at normal wind)" : "")));
                if (t.isTurbine()) lines.add(StringTag.m_129297_(windLine()));
            }
            case BICYCLE_GENERATOR -> {
                lines.add(StringTag.m_129297_("Output while pedalling: "
                        + E68Config.safe(E68Config.BIKE_OUTPUT, 12) + " rW"));
                lines.add(StringTag.m_129297_("Status: " + (production > 0
                        ? "\u00a7aSomeone's pedalling" : "\u00a77Idle (right-click to sit on it)")));
            }
            case MASSIVE_WIND_TURBINE, INDUSTRIAL_WIND_TURBINE, MASSIVE_SOLAR_PANEL, INDUSTRIAL_SOLAR_PANEL, MASSIVE_GENERATOR, INDUSTRIAL_GENERATOR -> {
                lines.add(StringTag.m_129297_("Producing: " + production + " rW"
                        + (t.isTurbine() ? "  (rated " + ratedOutput() + " rW at normal wind)" : "")));
                if (t.isTurbine()) lines.add(StringTag.m_129297_(windLine()));
            }
            case HAND_CRANK_GENERATOR -> {
                lines.add(StringTag.m_129297_("Output while cranking: "
                        + E68Config.safe(E68Config.CRANK_OUTPUT, 9) + " rW"));
                lines.add(StringTag.m_129297_("Status: " + (production > 0
                        ? "\u00a7aBeing cranked" : "\u00a77Idle (hold right-click on it)")));
            }
            case WASTE_GENERATOR -> lines.add(StringTag.m_129297_("Producing: " + production + " rW (each Rot runs it 30 s at 7 rW)"));
            case GROUND_SOLAR_PANEL -> {
                lines.add(StringTag.m_129297_("Panels joined to this one: " + GroundSolar.count(this) + " (8 rW each at noon)"));
                lines.add(StringTag.m_129297_("Producing: " + production + " rW"));
            }
            case SOLAR_GENERATOR -> {
                lines.add(StringTag.m_129297_(String.format("Stored: %.0f%% (%.0f min of 12 rW)", charge,
                        (f_58857_ instanceof ServerLevel sl ? solarGeneratorMinutes(sl) : 0.0))));
                lines.add(StringTag.m_129297_(isNightNow()
                        ? (production > 0 ? "§aNight: giving 12 rW until dawn" : "§7Night: out of stored power")
                        : "§eDay: charging from the sun (no output until dusk)"));
            }
            case WATER_FILTER -> lines.add(StringTag.m_129297_(WaterFilter.status(this)));
            case NIGHT_SWITCH -> {
                lines.add(StringTag.m_129297_("Passes power: "
                        + (cfgBool("dayMode", false) ? "\u00a7eduring the day" : "\u00a79at night") + "\u00a7r (right-click to flip)"));
                lines.add(StringTag.m_129297_("Right now: "
                        + (nightGateOpen() ? "\u00a7aopen" : "\u00a77closed")
                        + "\u00a7r (" + (isNightNow() ? "night" : "day") + ")"));
            }
            case ELECTRICAL_SWITCH, LIGHT_SWITCH, TOGGLE_LIGHT_SWITCH ->
                lines.add(StringTag.m_129297_("Switch: " + (memory ? "\u00a7aON" : "\u00a77OFF")));
            case COUNTER -> lines.add(StringTag.m_129297_("Count: " + counter + " / " + cfgInt("target", 5)));
            case HBHF_SENSOR -> lines.add(StringTag.m_129297_("Detecting: " + (memory ? "§cYES" : "no")));
            case MOTION_SENSOR, LASER_SENSOR -> {
                lines.add(StringTag.m_129297_("Tripped: " + (timer > 0 ? "§cYES" : "no")
                        + "§r   times: " + tripCount));
                if (!lastTrip.isEmpty()) lines.add(StringTag.m_129297_("Last tripped by: §e" + lastTrip));
                lines.add(StringTag.m_129297_("§7Link it to a Grid Terminal with the Network Linker to get alerts."));
            }
            case EMERGENCY_LIGHT -> lines.add(StringTag.m_129297_(String.format("Backup battery: %d%%", (int) charge)));
            case ALARM_LIGHT -> lines.add(StringTag.m_129297_("Alarm: "
                    + (cfgBool("armed", true) ? "§6ARMED" : "§7disarmed") + "§r (right-click to toggle)"));
            case HAM_RADIO -> {
                lines.add(StringTag.m_129297_("Channel: " + cfgInt("canal", 1)
                        + " §7(right-click with a walkie-talkie to tune it)"));
                lines.add(StringTag.m_129297_("§7Stand at it and talk, or type with ! in front: walkie-talkies on its channel within 60000 blocks hear you."));
            }
            // While powered the live count is shown, otherwise the last reached count.
            case FENCE_ENERGIZER -> lines.add(StringTag.m_129297_(
                    (fenceBlocks.isEmpty() ? "Fence: " + fenceCount : "Electrified fence: " + fenceBlocks.size())
                    + " / " + E68Config.safe(E68Config.FENCE_MAX_BLOCKS, 256) + " blocks (" + FENCE_COST_PER_BLOCK + " rW each)"));
            case SEARCHLIGHT -> {
                lines.add(StringTag.m_129297_(String.format(
                        "Aim: %.0f\u00b0 %s, %.0f\u00b0 %s \u00a77(right-click to sit and steer it)",
                        Math.abs(aimYaw), aimYaw < 0 ? "left" : "right",
                        Math.abs(aimPitch), aimPitch > 0 ? "down" : "up")));
            }
            case SAFE_ZONE_GENERATOR -> {
                lines.add(StringTag.m_129297_("Safe zone: " + (isPowered() ? "§aACTIVE" : "§cno power (needs 500 rW)")));
                lines.add(StringTag.m_129297_("§7No hostile mobs spawn within 32 blocks; The Origin, the Goatman and the Spineclaw not within 128."));
            }
            case TRANSFORMER -> lines.add(StringTag.m_129297_(
                    "§7Wire it straight into another transformer for a high-voltage line with no limit."));
            case POWER_POLE -> lines.add(StringTag.m_129297_(
                    "§7Wires into or out of a pole can span " + (int) E68Config.safe(E68Config.POLE_SPAN, 32.0)
                            + " blocks per segment."));
            default -> {}
        }
        if (t == DeviceType.GENERATOR_SWITCH)
            lines.add(StringTag.m_129297_("Generators: " + (memory ? "§aON" : "§cOFF")
                    + " §7(right-click to switch)"));
        // Shown for any machine with a switch port that a Generator Switch currently holds off.
        if (t.switchPort() >= 0 && !switchedOn())
            lines.add(StringTag.m_129297_("§cTurned off by a Generator Switch"));
        if (t == DeviceType.LIFE_SUPPORT && f_58857_ instanceof ServerLevel lsl)
            LifeSupport.screen(this, lsl, lines, lsFields, lsToggles);
        // port readouts; the breaker shows only its input port, control ports are left out
        List<DeviceType.PortDef> ports = new ArrayList<>(t == DeviceType.BREAKER ? t.ports().subList(0, 1) : t.ports());
        ports.removeIf(port -> t.isControlPort(port.index()));
        if (t == DeviceType.BREAKER) {
            int on = 0;
            for (int i = 0; i < 8; i++) if (breakerOn(i)) on++;
            lines.add(StringTag.m_129297_("Outputs on: " + on + " / 8 \u00a77(power is shared equally between the ones that are on)"));
        }
        for (DeviceType.PortDef p : ports) {
            // Output port indices continue after the inputs, so output port k reads out[k - input
            // count]; with 1 input, port 3 reads out[2]. Ports beyond the last solve's arrays show
            // 0.
            int v = p.input() ? (p.index() < in.length ? in[p.index()] : 0)
                    : (p.index() - t.inputs.length < out.length ? out[p.index() - t.inputs.length] : 0);
            lines.add(StringTag.m_129297_((p.input() ? "§aIN  " : "§6OUT ") + "§r" + p.name() + ": " + v + " rW"));
        }
        tag.m_128365_("lines", lines);

        // editable fields
        ListTag fields = new ListTag();
        // Life Support's own fields come first, ahead of the type fields.
        fields.addAll(lsFields);
        switch (t) {
            case TEST_GENERATOR -> fields.add(field("output", "Output (rW)", 0, E68Config.safe(E68Config.TEST_GENERATOR_MAX, 100000), cfgInt("output", 100)));
            case BRANCH -> fields.add(field("amount", "Branch amount (rW)", 1, 10000, cfgInt("amount", 10)));
            case PUSH_BUTTON -> fields.add(field("duration", "Pulse length (seconds)", 1, 120, cfgInt("duration", 3)));
            case SEISMIC_SENSOR -> fields.add(field("range", "Range (blocks)", 4, 32, cfgInt("range", 16)));
            case TIMER -> fields.add(field("duration", "Duration (seconds)", 1, 3600, cfgInt("duration", 5)));
            case COUNTER -> fields.add(field("target", "Target count", 1, 9999, cfgInt("target", 5)));
            case HBHF_SENSOR -> fields.add(field("range", "Range (blocks)", 1, 30, cfgInt("range", 10)));
            case MOTION_SENSOR -> {
                fields.add(field("range", "Range (blocks)", 1, 20, cfgInt("range", 8)));
                fields.add(field("hold", "Stays on for (seconds)", 1, 60, cfgInt("hold", 3)));
            }
            case LASER_SENSOR -> {
                fields.add(field("length", "Beam length (blocks)", 2, 32, cfgInt("length", 16)));
                fields.add(field("hold", "Stays on for (seconds)", 1, 60, cfgInt("hold", 2)));
            }
            case RF_BROADCASTER, RF_RECEIVER -> fields.add(field("frequency", "Frequency", 1, 9999, cfgInt("frequency", 1)));
            default -> {}
        }
        tag.m_128365_("fields", fields);
        ListTag toggles = new ListTag();
        toggles.addAll(lsToggles);
        if (t == DeviceType.HBHF_SENSOR) {
            toggles.add(toggle("trusted", "Detect owner & trusted players", cfgBool("trusted", false)));
        }
        if (t.isSecuritySensor()) {
            if (t == DeviceType.MOTION_SENSOR) {
                toggles.add(toggle("players", "Detect players", cfgBool("players", true)));
                toggles.add(toggle("mobs", "Detect mobs", cfgBool("mobs", true)));
            }
            toggles.add(toggle("trusted", "Detect owner & trusted players", cfgBool("trusted", false)));
            toggles.add(toggle("alert", "Alert linked terminals", cfgBool("alert", true)));
        }
        if (t == DeviceType.ALARM_LIGHT) toggles.add(toggle("armed", "Alarm armed", cfgBool("armed", true)));
        // The reset toggle always shows false; pressing it clears the counter in handleAction.
        if (t == DeviceType.COUNTER) toggles.add(toggle("reset", "Reset count", false));
        if (t == DeviceType.BREAKER) for (int i = 0; i < 8; i++) toggles.add(toggle("brk" + i,
                "Out " + (i + 1) + " \u00a78(" + (i < out.length ? out[i] : 0) + " rW)", breakerOn(i)));
        tag.m_128365_("toggles", toggles);
        return tag;
    }

    /**
     * Describes one editable number. handleAction looks it up through fieldDef and clamps incoming
     * values to its min and max.
     */
    protected static CompoundTag field(String key, String label, int min, int max, int value) {
        CompoundTag c = new CompoundTag();
        c.m_128359_("key", key);
        c.m_128359_("label", label);
        c.m_128405_("min", min);
        c.m_128405_("max", max);
        c.m_128405_("value", value);
        return c;
    }

    protected static CompoundTag toggle(String key, String label, boolean value) {
        CompoundTag c = new CompoundTag();
        c.m_128359_("key", key);
        c.m_128359_("label", label);
        c.m_128379_("value", value);
        return c;
    }

    /** The editable field the screen offers for this key, with its min and max, or null. */
    @Nullable
    private CompoundTag fieldDef(Player viewer, String key) {
        // Rebuilds the whole screen tag for the viewer to find the key, so only keys the screen
        // currently offers for this type can be set, with the limits shown. 10 is the compound tag
        // id.
        for (Tag f : buildScreenTag(viewer).m_128437_("fields", 10)) {
            if (f instanceof CompoundTag c && key.equals(c.m_128461_("key"))) return c;
        }
        return null;
    }

    public void handleAction(ServerPlayer player, String action, CompoundTag args) {
        // Every action needs the viewer to manage the device. rename sets the custom name. set:key
        // is applied only to keys fieldDef finds and is clamped to their range, so a timer
        // duration of 5000 stores 3600. toggle:key flips a boolean, except reset, which clears the
        // counter. Afterwards the device is saved, the grid marked and the screen reopened with
        // fresh data.
        if (!Ownership.canManage(player, owner)) {
            player.m_5661_(Component.m_237115_("msg.electrical68.not_owner").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Life Support handles its own actions
        if (type() == DeviceType.LIFE_SUPPORT && LifeSupport.action(this, player, action)) {
            openScreen(player);
            return;
        }
        if (action.equals("rename")) {
            setCustomName(args.m_128461_("text"));
        } else if (action.startsWith("set:")) {
            String key = action.substring(4);
            CompoundTag def = fieldDef(player, key);
            if (def != null) {
                // The test generator's new output takes effect now instead of at the next slow
                // tick.
                cfg.m_128405_(key, Mth.m_14045_(args.m_128451_("value"), def.m_128451_("min"), def.m_128451_("max")));
                if (type() == DeviceType.TEST_GENERATOR) setProduction(Mth.m_14045_(cfgInt("output", 100), 0, E68Config.safe(E68Config.TEST_GENERATOR_MAX, 100000)));
            }
        } else if (action.startsWith("toggle:")) {
            String key = action.substring(7);
            if (key.equals("reset")) counter = 0;
            else cfg.m_128379_(key, !cfgBool(key, key.equals("armed") || key.startsWith("brk") || key.equals("players") || key.equals("mobs") || key.equals("alert")));
            // The breaker clicks higher when the toggled key is now on and syncs so clients see
            // the new output state.
            if (type() == DeviceType.BREAKER && f_58857_ != null) {
                f_58857_.m_5594_(null, f_58858_, ModRegistry.SND_RELAY.get(),
                        SoundSource.BLOCKS, 0.6f, cfgBool(key, true) ? 1.1f : 0.85f);
                sync(); // push the new breaker state to clients
            }
        }
        this.m_6596_();
        markGrid();
        openScreen(player); // reopen with fresh data
    }

    // ===================== Lifecycle / NBT =====================

    @Override
    public void onLoad() {
        // On the client it registers the block with MachineSounds. On the server it adds seismic
        // sensors to GridData's list and marks the grid, so a freshly loaded device joins the next
        // solve.
        super.onLoad();
        if (f_58857_ != null && f_58857_.f_46443_) {
            // client: machine sound for this block
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    MachineSounds.track(this));
        }
        if (f_58857_ instanceof ServerLevel sl) {
            GridData data = GridData.get(sl);
            if (type() == DeviceType.SEISMIC_SENSOR) data.seismicSensors.add(f_58858_.m_7949_());
            data.markDirty();
        }
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // On the server it takes this position off the seismic list and clears any broadcast entry
        // for it.
        if (f_58857_ instanceof ServerLevel sl) {
            GridData data = GridData.get(sl);
            data.seismicSensors.remove(f_58858_);
            data.setBroadcast(f_58858_, 0, false);
        }
    }

    /** Stored iron nuggets spill onto the floor with the breaking machine. */
    public void onRemoved() {
        // Drops stored nuggets in stacks of 64, so 150 drops 64, 64 and 22. It also empties farm
        // stores, unregisters the radio, removes beam light blocks and switches off the fence
        // blocks it powered.
        if (type().sifterTier() > 0 && fuel > 0 && f_58857_ != null && !f_58857_.f_46443_) {
            int left = fuel;
            while (left > 0) {
                int n = Math.min(64, left);
                Containers.m_18992_(f_58857_, f_58858_.m_123341_(),
                        f_58858_.m_123342_(), f_58858_.m_123343_(),
                        new ItemStack(Items.f_42749_, n));
                left -= n;
            }
            fuel = 0;
        }
        if (FarmMachines.isFarm(type())
                && f_58857_ != null && !f_58857_.f_46443_)
            FarmMachines.dropStore(this);
        if (type() == DeviceType.HAM_RADIO && f_58857_ != null)
            Radios.remove(f_58857_, f_58858_);
        if (type() == DeviceType.FLOODLIGHT || type() == DeviceType.SEARCHLIGHT) {
            updateBeam(false);
        }
        if (type() == DeviceType.FENCE_ENERGIZER && f_58857_ instanceof ServerLevel sl) {
            for (BlockPos p : fenceBlocks) ElectricFenceBlock.setPowered(sl, p, false, null);
            fenceBlocks.clear();
        }
    }


    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Adds fence count, beam positions as packed longs, door state and gust on top of
        // writeShared; the client update tag carries only writeShared.
        writeShared(tag);
        if (fenceCount > 0) tag.m_128405_("FenceCount", fenceCount);
        if (!lightBlocks.isEmpty()) {
            ListTag l = new ListTag();
            for (BlockPos p : lightBlocks) l.add(LongTag.m_128882_(p.m_121878_()));
            tag.m_128365_("Beam", l);
        }
        tag.m_128379_("DoorState", lastPoweredForDoors);
        tag.m_128347_("Gust", gust);
    }

    /**
     * Written both to the save and to the client update tag, so anything the client shows or
     * renders has to be written here.
     */
    protected void writeShared(CompoundTag tag) {
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128359_("OwnerName", ownerName);
        tag.m_128359_("CustomName", customName);
        tag.m_128385_("In", in);
        tag.m_128385_("Out", out);
        tag.m_128379_("Powered", powered);
        tag.m_128379_("Under", under);
        tag.m_128379_("Memory", memory);
        tag.m_128405_("Timer", timer);
        tag.m_128347_("Charge", charge);
        tag.m_128405_("Production", production);
        tag.m_128405_("Counter", counter);
        tag.m_128405_("Draw", draw);
        tag.m_128365_("Cfg", cfg.m_6426_());
        tag.m_128405_("Color", color);
        tag.m_128405_("LightRgb", lightRgb);
        tag.m_128405_("Brightness", brightness);
        tag.m_128405_("Fuel", fuel);
        tag.m_128405_("Fuel2", fuel2);
        tag.m_128359_("TankFluid", tankFluid);
        tag.m_128347_("RefineHeat", refineHeat);
        if (!stored.isEmpty()) tag.m_128365_("Stored", stored.writeToNBT(new CompoundTag()));
        tag.m_128405_("Plastic", plastic);
        tag.m_128347_("RefineProgress", refineProgress);
        tag.m_128405_("Trips", tripCount);
        tag.m_128359_("LastTrip", lastTrip);
        tag.m_128350_("AimYaw", aimYaw);
        tag.m_128350_("AimPitch", aimPitch);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // Reads both saved data and client updates, so missing keys fall back: colour and RGB to
        // -1, brightness to 100 (clamped to 5..100), refinery heat to 20 and the tank to empty.
        // Beam positions are replaced only when present, and the gust only when saved.
        super.m_142466_(tag);
        fenceCount = tag.m_128451_("FenceCount");
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        ownerName = tag.m_128461_("OwnerName");
        customName = tag.m_128461_("CustomName");
        in = tag.m_128465_("In");
        out = tag.m_128465_("Out");
        powered = tag.m_128471_("Powered");
        under = tag.m_128471_("Under");
        memory = tag.m_128471_("Memory");
        timer = tag.m_128451_("Timer");
        charge = tag.m_128459_("Charge");
        production = tag.m_128451_("Production");
        counter = tag.m_128451_("Counter");
        draw = tag.m_128451_("Draw");
        cfg = tag.m_128469_("Cfg").m_6426_();
        // The old lamp values are kept so the client can re-light when the brightness changed and
        // re-render when the colour changed.
        int oldColor = color, oldRgb = lightRgb;
        color = tag.m_128441_("Color") ? tag.m_128451_("Color") : -1;
        lightRgb = tag.m_128441_("LightRgb") ? tag.m_128451_("LightRgb") : -1;
        int oldBright = brightness;
        brightness = tag.m_128441_("Brightness") ? Mth.m_14045_(tag.m_128451_("Brightness"), 5, 100) : 100;
        // client: re-light when the brightness changed
        if (oldBright != brightness && f_58857_ != null && f_58857_.f_46443_)
            f_58857_.m_5518_().m_7174_(f_58858_);
        fuel = tag.m_128451_("Fuel");
        fuel2 = tag.m_128451_("Fuel2");
        tankFluid = tag.m_128461_("TankFluid");
        refineHeat = tag.m_128441_("RefineHeat") ? tag.m_128459_("RefineHeat") : 20;
        stored = tag.m_128441_("Stored")
                ? FluidStack.loadFluidStackFromNBT(tag.m_128469_("Stored")) : FluidStack.EMPTY;
        plastic = tag.m_128451_("Plastic");
        refineProgress = tag.m_128459_("RefineProgress");
        tripCount = tag.m_128451_("Trips");
        lastTrip = tag.m_128461_("LastTrip");
        aimYaw = tag.m_128457_("AimYaw");
        aimPitch = tag.m_128457_("AimPitch");
        // client: re-render when the colour changed
        if ((oldColor != color || oldRgb != lightRgb) && f_58857_ != null && f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 8);
        // 9 is the list tag id and 4 the long tag id; each entry is a packed BlockPos.
        if (tag.m_128425_("Beam", 9)) {
            lightBlocks.clear();
            for (Tag t : tag.m_128437_("Beam", 4)) lightBlocks.add(BlockPos.m_122022_(((LongTag) t).m_7046_()));
        }
        lastPoweredForDoors = tag.m_128471_("DoorState");
        if (tag.m_128441_("Gust")) gust = tag.m_128459_("Gust");
    }

    @Override
    public CompoundTag m_5995_() {
        // The client update tag is the parent's data plus writeShared.
        CompoundTag tag = super.m_5995_();
        writeShared(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Built from this entity's update tag whenever sync asks clients to refresh the block.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /** Render box per device type so big models aren't culled at the edge of the view. */
    public AABB getRenderBoundingBox() {
        // Each type gets a box sized to its model; tall turbines also stretch far upward. The
        // laser's 32 matches the longest beam laserLength allows, and lamps extend downward.
        DeviceType t = type();
        AABB aabb = switch (t) {
            case INDUSTRIAL_BATTERY, GRID_BATTERY -> new AABB(f_58858_).m_82400_(3.0).m_82363_(0, 2, 0);
            case PUMP_JACK_4, PUMP_JACK_5 -> new AABB(f_58858_).m_82400_(4.0);
            case MASSIVE_OIL_GENERATOR, MASSIVE_GAS_GENERATOR,
                 MASSIVE_SOLAR_PANEL, MASSIVE_GENERATOR -> new AABB(f_58858_).m_82400_(4.0);
            case INDUSTRIAL_OIL_GENERATOR, INDUSTRIAL_GAS_GENERATOR,
                 INDUSTRIAL_SOLAR_PANEL, INDUSTRIAL_GENERATOR -> new AABB(f_58858_).m_82400_(6.0);
            case PLASTIC_REFINERY, OIL_REFINERY -> new AABB(f_58858_).m_82400_(5.0);
            case MEDIUM_TANK -> new AABB(f_58858_).m_82400_(2.5);
            case LARGE_TANK -> new AABB(f_58858_).m_82400_(3.5);
            case MASSIVE_TANK -> new AABB(f_58858_).m_82400_(6.0);
            case WIND_TURBINE -> new AABB(f_58858_).m_82400_(2.5);
            case MEDIUM_WIND_TURBINE -> new AABB(f_58858_).m_82400_(4.0).m_82363_(0, 5, 0);
            case LARGE_WIND_TURBINE -> new AABB(f_58858_).m_82400_(6.5).m_82363_(0, 9, 0);
            case MASSIVE_WIND_TURBINE -> new AABB(f_58858_).m_82400_(20.0).m_82363_(0, 34, 0);
            case INDUSTRIAL_WIND_TURBINE -> new AABB(f_58858_).m_82400_(34.0).m_82363_(0, 92, 0);
            case LASER_SENSOR -> new AABB(f_58858_).m_82400_(32.0);      // the beam reaches up to 32
            case SEARCHLIGHT -> new AABB(f_58858_).m_82400_(27.0);
            case POWER_POLE -> new AABB(f_58858_).m_82400_(1.5).m_82363_(0, 4, 0);
            default -> t.isMultiblock() ? new AABB(f_58858_).m_82400_(2.0)
                    // lamps: extended downward
                    : t.isLight() ? new AABB(f_58858_).m_82400_(3.0).m_82363_(0, -12, 0)
                    : new AABB(f_58858_).m_82400_(0.5);
        };
        return aabb;
    }

    /** The world position of a port. */
    public Vec3 portWorldPos(int port) {
        // Converts the port's local model position to world space with the block's orientation,
        // indexing ports() by list position.
        return Orient.world(f_58858_, this.m_58900_(), type().ports().get(port).local());
    }

    @Override
    public String toString() {
        return "Device[" + type().id() + " @" + f_58858_.m_123344_() + " in=" + Arrays.toString(in) + "]";
    }
}
