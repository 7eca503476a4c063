/*
 * Keeps three fluid tanks as a list of fluid compounds in a device's config tag and doses players
 * lying in a bed wired to the device. The tanks are exposed as a fluid handler, so a held
 * container can fill or drain them through FluidUtil. A bed counts as wired when a wire leaves the
 * device's port just past its inputs and ends at a bed. Patients are players within 4 blocks of
 * the bed head whose sleeping position, or whose seat's desk, is one of the bed's two blocks.
 * Dosing happens in two ways: a screen button injects from one tank, and the per-tick check, when
 * auto is on, gives each newly arrived patient a dose from every tank.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.Wire;
import com.lk.electrical68.medical.PainInject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Life support machine: three fluid tanks, filled or emptied with any fluid container, and a wire
 * to a bed. A dose of a tank's fluid is injected into the player in that bed, either by button or
 * automatically when someone gets in.
 */
public final class LifeSupport {

    /**
     * Tank count; every loop over tanks uses it, and the stored list is padded to this length
     * whenever a tank is written.
     */
    public static final int TANKS = 3;
    /**
     * Per-tank limit in mB; fill never raises a tank above it.
     */
    public static final int CAPACITY = 1000;
    /**
     * Lower and upper bounds for the configured dose; dose() clamps to them and the screen field
     * sends them as its range.
     */
    public static final int MIN_DOSE = 10;
    public static final int MAX_DOSE = 250;
    public static final int MAX_SEGMENTS = 4;
    public static final double SEGMENT = 2.0;
    public static final String BED_PORT = "Life Support";

    private LifeSupport() {}

    /** Any bed block (vanilla, medical, or modded via the beds tag). */
    public static boolean isBed(BlockState s) {
        // Accepts three kinds of bed: a BedBlock subclass, a MedicalBedBlock, or any block in the
        // beds tag.
        return s.m_60734_() instanceof BedBlock || s.m_60734_() instanceof MedicalBedBlock
                || s.m_204336_(BlockTags.f_13038_);
    }

    /** The head half of a (possibly two-block) bed. */
    public static BlockPos bedHead(BlockGetter level, BlockPos pos, BlockState s) {
        // Only a state that has both the part and facing properties and is marked as the foot is
        // moved, one step along its facing, to reach the head; any other state, including beds
        // without these properties, returns pos unchanged.
        if (s.m_61138_(BedBlock.f_49440_) && s.m_61138_(BedBlock.f_54117_)
                && s.m_61143_(BedBlock.f_49440_) == BedPart.FOOT) {
            return pos.m_121945_(s.m_61143_(BedBlock.f_54117_));
        }
        return pos;
    }

    /** Both blocks of the bed containing {@code head}. */
    public static Set<BlockPos> bedBlocks(BlockGetter level, BlockPos head) {
        // Assumes head really is the head half: the foot is added one step opposite its facing,
        // and a state with no facing property gives a one-block set.
        Set<BlockPos> set = new HashSet<>();
        set.add(head);
        BlockState s = level.m_8055_(head);
        if (s.m_61138_(BedBlock.f_54117_)) {
            set.add(head.m_121945_(s.m_61143_(BedBlock.f_54117_).m_122424_()));
        }
        return set;
    }

    /** Players lying in (or seated at the desk of) the bed. */
    public static List<ServerPlayer> patients(ServerLevel level, BlockPos head) {
        Set<BlockPos> bed = bedBlocks(level, head);
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            // Squared distance to the head's centre, so players further than 4 blocks away are
            // skipped before the bed check.
            if (p.m_20275_(head.m_123341_() + 0.5, head.m_123342_() + 0.5, head.m_123343_() + 0.5) > 16.0) {
                continue;
            }
            // A sleeping player counts only when their sleeping position is one of the bed blocks;
            // an absent position maps to false.
            boolean in = p.m_5803_() && p.m_21257_().map(bed::contains).orElse(false);
            // Otherwise a player riding a SeatEntity counts when that seat's desk position is one
            // of the bed blocks.
            if (!in && p.m_20202_() instanceof SeatEntity s && bed.contains(s.getDesk())) {
                in = true;
            }
            if (in) {
                out.add(p);
            }
        }
        return out;
    }

    /** The bed wired to {@code be}'s Life Support port, or null. */
    @Nullable
    public static BlockPos wiredBed(ServerLevel level, DeviceBlockEntity be) {
        // The bed port index comes right after the inputs: with two inputs, only wires leaving
        // port 2 of this device are considered. The first wire in wiresAt order that ends at a
        // loaded bed is returned.
        int port = be.type().inputs.length;
        for (Wire w : GridData.get(level).wiresAt(be.m_58899_())) {
            if (w.fromPos.equals(be.m_58899_()) && w.fromPort == port
                    && level.m_46749_(w.toPos) && isBed(level.m_8055_(w.toPos))) {
                return w.toPos;
            }
        }
        return null;
    }

    // ---- tank storage (config list of FluidStack.writeToNBT compounds) ----

    static FluidStack tank(DeviceBlockEntity be, int i) {
        // Reads the list of compound tags (type 10); an index past the stored list gives an empty
        // stack, so a device with no saved tanks reads as three empty ones.
        ListTag l = be.cfg.m_128437_("Tanks", 10);
        return i < l.size() ? FluidStack.loadFluidStackFromNBT(l.m_128728_(i)) : FluidStack.EMPTY;
    }

    static void setTank(DeviceBlockEntity be, int i, FluidStack fs) {
        ListTag l = be.cfg.m_128437_("Tanks", 10);
        // Pads with empty compounds so that set(i) stays in range on a short or missing list; an
        // empty stack is stored as an empty compound.
        while (l.size() < TANKS) {
            l.add(new CompoundTag());
        }
        l.set(i, fs.isEmpty() ? new CompoundTag() : fs.writeToNBT(new CompoundTag()));
        // The list is put back because a missing key makes the read return a new list that is not
        // attached to cfg.
        be.cfg.m_128365_("Tanks", l);
        be.m_6596_();
    }

    /** Fluid-handler facade over the tank config list — this is what lets any bucket/tank in the
     *  player's hand fill the machine by right-click. Any fluid can go in, capacity 1000 per tank. */
    static IFluidHandler handler(DeviceBlockEntity be) {
        // The handler keeps no state of its own: each call reads or writes the config list, so it
        // stays consistent with tank() and inject().
        return new IFluidHandler() {
            @Override public int getTanks() {
                return TANKS;
            }

            @Override public FluidStack getFluidInTank(int t) {
                return tank(be, t);
            }

            @Override public int getTankCapacity(int t) {
                return CAPACITY;
            }

            // Any fluid is accepted in any tank; the only limits are capacity and one fluid per
            // tank.
            @Override public boolean isFluidValid(int t, FluidStack fs) {
                return true;
            }

            @Override public int fill(FluidStack res, FluidAction action) {
                if (res.isEmpty()) {
                    return 0;
                }
                // Prefer a tank already holding this fluid, else the first empty one.
                int target = -1;
                // The loop has no break, so if two tanks hold the same fluid, the last of them is
                // chosen.
                for (int i = 0; i < TANKS; i++) {
                    if (tank(be, i).isFluidEqual(res)) {
                        target = i;
                    }
                }
                if (target < 0) {
                    for (int i = 0; i < TANKS; i++) {
                        if (tank(be, i).isEmpty()) {
                            target = i;
                            break;
                        }
                    }
                }
                if (target < 0) {
                    return 0;
                }
                FluidStack cur = tank(be, target);
                // The amount is limited by free space: with 800 mB stored and a 1000 mB bucket
                // offered, n is 200. That value is returned in both simulate and execute mode.
                int n = Math.min(res.getAmount(), CAPACITY - cur.getAmount());
                if (n > 0 && action.execute()) {
                    // The stored stack is a copy of the offered one, so its fluid and tag replace
                    // the tank's; its amount is set to the old amount plus n.
                    FluidStack now = res.copy();
                    now.setAmount(cur.getAmount() + n);
                    setTank(be, target, now);
                }
                return n;
            }

            @Override public FluidStack drain(FluidStack res, FluidAction action) {
                for (int i = 0; i < TANKS; i++) {
                    // Drains only the first tank whose fluid equals the request, up to the
                    // requested amount.
                    if (tank(be, i).isFluidEqual(res)) {
                        return drainFrom(i, res.getAmount(), action);
                    }
                }
                return FluidStack.EMPTY;
            }

            @Override public FluidStack drain(int max, FluidAction action) {
                // Draining by amount takes fluid from the first non-empty tank only and never
                // spans tanks.
                for (int i = 0; i < TANKS; i++) {
                    if (!tank(be, i).isEmpty()) {
                        return drainFrom(i, max, action);
                    }
                }
                return FluidStack.EMPTY;
            }

            private FluidStack drainFrom(int i, int max, FluidAction action) {
                FluidStack cur = tank(be, i);
                // Example: 30 mB left and a request for 50 gives n = 30. Execute mode then writes
                // the zero remainder back as an empty tank; simulate only reports the 30.
                int n = Math.min(max, cur.getAmount());
                if (n <= 0) {
                    return FluidStack.EMPTY;
                }
                FluidStack out = cur.copy();
                out.setAmount(n);
                if (action.execute()) {
                    FluidStack left = cur.copy();
                    left.setAmount(cur.getAmount() - n);
                    setTank(be, i, left.getAmount() <= 0 ? FluidStack.EMPTY : left);
                }
                return out;
            }
        };
    }

    /** Right-click with an item: route through the container's own fluid capability (bucket ↔
     *  tank conversions) against our facade. Returns whether anything happened. */
    static boolean useContainer(DeviceBlockEntity be, Player player, InteractionHand hand) {
        // An empty hand returns false at once, without calling FluidUtil.
        if (player.m_21120_(hand).m_41619_()) {
            return false;
        }
        // FluidUtil pairs the held item's own fluid capability with the facade, so buckets and
        // tank items move fluid both ways; sync runs only when something was transferred.
        boolean ok = FluidUtil.interactWithFluidHandler(player, hand, handler(be));
        if (ok) {
            be.sync();
        }
        return ok;
    }

    public static int dose(DeviceBlockEntity be) {
        // Clamps the stored value: 5 gives 10, 500 gives 250, and an unset key gives 50.
        return Math.max(MIN_DOSE, Math.min(MAX_DOSE, be.cfgInt("dose", 50)));
    }

    /** Inject {@code dose} of the tank's fluid into the patient.
     *  Returns the amount injected. */
    static int inject(DeviceBlockEntity be, int i, ServerPlayer p) {
        FluidStack cur = tank(be, i);
        if (cur.isEmpty()) {
            return 0;
        }
        // Never takes more than the tank holds: with 30 mB left and a dose of 50, 30 is injected.
        int n = Math.min(dose(be), cur.getAmount());
        FluidStack dose = cur.copy();
        dose.setAmount(n);
        // The effect call runs only when that mod is loaded, and any throwable it raises is
        // swallowed. The tank is drained and the sound and message still go out either way.
        if (ModList.get().isLoaded("prototype_pain")) {
            try {
                PainInject.inject(p, dose, n);
            } catch (Throwable ignored) {
            }
        }
        FluidStack left = cur.copy();
        left.setAmount(cur.getAmount() - n);
        setTank(be, i, left.getAmount() <= 0 ? FluidStack.EMPTY : left);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11769_,
                SoundSource.PLAYERS, 0.5f, 1.6f);
        // The true flag shows the message above the hotbar instead of in chat.
        p.m_5661_(Component.m_237113_(
                "Life support: " + n + " mB of " + cur.getDisplayName().getString() + " injected")
                .m_130940_(ChatFormatting.AQUA), true);
        return n;
    }

    // Patient-entered tracking for auto mode: only feed newcomers, not every tick.
    private static final Map<DeviceBlockEntity, Set<UUID>> LAST = new WeakHashMap<>();

    static void tick(ServerLevel level, DeviceBlockEntity be) {
        // An unpowered machine is treated as having no bed, so the remembered set is emptied; a
        // player still in bed when power returns is then counted as a newcomer.
        BlockPos bed = be.isPowered() ? wiredBed(level, be) : null;
        Set<UUID> now = new HashSet<>();
        List<ServerPlayer> in = bed == null ? List.of() : patients(level, bed);
        for (ServerPlayer p : in) {
            now.add(p.m_20148_());
        }
        Set<UUID> before = LAST.getOrDefault(be, Set.of());
        // Each player absent on the previous tick gets one injection from every tank in order;
        // empty tanks inject nothing.
        if (be.cfgBool("auto", false)) {
            for (ServerPlayer p : in) {
                if (!before.contains(p.m_20148_())) {
                    for (int i = 0; i < TANKS; i++) {
                        inject(be, i, p);
                    }
                }
            }
        }
        // Stored even while auto is off, so turning auto on does not dose patients who are already
        // in bed. The WeakHashMap keys do not keep removed block entities alive.
        LAST.put(be, now);
    }

    static void screen(DeviceBlockEntity be, ServerLevel level,
                       ListTag lines, ListTag fields, ListTag toggles) {
        // Unlike tick, this lookup ignores power, so the screen shows the wired bed and patient
        // even without power.
        BlockPos bed = wiredBed(level, be);
        List<ServerPlayer> in = bed == null ? List.of() : patients(level, bed);
        lines.add(StringTag.m_129297_("Bed: " + (bed == null ? "§cnot wired (wire To Bed to a bed)"
                : "§a" + bed.m_123341_() + ", " + bed.m_123342_() + ", " + bed.m_123343_())));
        // Only the first patient found is named.
        lines.add(StringTag.m_129297_("Patient: " + (in.isEmpty() ? "§7nobody in the bed"
                : "§f" + in.get(0).m_7755_().getString())));
        for (int i = 0; i < TANKS; i++) {
            FluidStack f = tank(be, i);
            lines.add(StringTag.m_129297_("Tank " + (i + 1) + ": " + (f.isEmpty() ? "§7empty"
                    : "§b" + f.getDisplayName().getString() + " §f" + f.getAmount() + " / " + CAPACITY + " mB")));
        }
        lines.add(StringTag.m_129297_("§8Fill or empty with any fluid container (right-click)"));
        // Numeric field entry for the dose, carrying its key, label, current clamped value and
        // bounds.
        CompoundTag d = new CompoundTag();
        d.m_128359_("key", "dose");
        d.m_128359_("label", "Dose (mB)");
        d.m_128405_("value", dose(be));
        d.m_128405_("min", MIN_DOSE);
        d.m_128405_("max", MAX_DOSE);
        fields.add(d);
        // One button per tank, keyed inject1 to inject3; action() reads the tank number back from
        // the text after the toggle:inject prefix.
        for (int i = 0; i < TANKS; i++) {
            CompoundTag b = new CompoundTag();
            b.m_128359_("key", "inject" + (i + 1));
            b.m_128359_("label", "Inject tank " + (i + 1) + " (" + dose(be) + " mB)");
            b.m_128379_("button", true);
            toggles.add(b);
        }
        CompoundTag a = new CompoundTag();
        a.m_128359_("key", "auto");
        a.m_128359_("label", "Auto-inject when someone gets in");
        a.m_128379_("value", be.cfgBool("auto", false));
        toggles.add(a);
    }

    static boolean action(DeviceBlockEntity be, ServerPlayer player, String action) {
        // Returns false only for strings without the prefix; every other path returns true,
        // consuming the action even when nothing is injected.
        if (!action.startsWith("toggle:inject")) {
            return false;
        }
        int i;
        try {
            // For example, "toggle:inject2" gives tank index 1; a non-numeric suffix is consumed
            // silently.
            i = Integer.parseInt(action.substring("toggle:inject".length())) - 1;
        } catch (NumberFormatException e) {
            return true;
        }
        // Out-of-range tank numbers, or a non-server level, end the action with no message.
        if (i < 0 || i >= TANKS || !(be.m_58904_() instanceof ServerLevel level)) {
            return true;
        }
        // The checks run in order (power, then bed and patient, then tank contents) and the first
        // failure is reported to the clicking player.
        if (!be.isPowered()) {
            player.m_5661_(
                    Component.m_237113_("The life support machine has no power").m_130940_(ChatFormatting.RED), true);
            return true;
        }
        BlockPos bed = wiredBed(level, be);
        List<ServerPlayer> in = bed == null ? List.of() : patients(level, bed);
        if (in.isEmpty()) {
            player.m_5661_(
                    Component.m_237113_(bed == null ? "Wire the machine to a bed first" : "Nobody's in the bed")
                            .m_130940_(ChatFormatting.RED), true);
            return true;
        }
        if (tank(be, i).isEmpty()) {
            player.m_5661_(
                    Component.m_237113_("Tank " + (i + 1) + " is empty").m_130940_(ChatFormatting.RED), true);
            return true;
        }
        // Only the first patient found gets the dose.
        inject(be, i, in.get(0));
        return true;
    }

    /** Wire attachment point on a bed: centred on the head block, slightly above its base. */
    public static Vec3 bedPortPos(BlockPos head) {
        return new Vec3(head.m_123341_() + 0.5, head.m_123342_() + 0.6, head.m_123343_() + 0.5);
    }
}
