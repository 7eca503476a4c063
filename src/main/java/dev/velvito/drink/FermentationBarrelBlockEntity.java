/*
 * Runs a barrel that holds up to 5000 mB of water plus up to 20 of one kind of mash item. Once
 * both are full and the medical fluid is registered, it records a start time. After 18000 ticks it
 * turns the whole tank into tagged alcohol and clears the mash. Players use addMash, takeMash and
 * status, while other blocks reach a single-tank fluid handler that accepts only water and refuses
 * every fill and drain while fermenting. Fluid, mash and start time are saved and loaded, so a
 * running batch carries across reloads.
 */
package dev.velvito.drink;

import dev.velvito.ModRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FermentationBarrelBlockEntity extends BlockEntity {
    public static final int CAPACITY = 5000, BATCH = 20, FERMENT_TICKS = 18000;
    public static final TagKey<Item> FERMENTABLE = ItemTags.create(new ResourceLocation("prototype_pain", "alcohol_create"));

    private static final ResourceLocation MEDICAL_FLUID = new ResourceLocation("prototype_pain", "medical_fluid");
    private static final String ALCOHOL_ID = "prototype_pain:alcohol";

    private FluidStack fluid = FluidStack.EMPTY;
    private ItemStack mash = ItemStack.f_41583_;
    /**
     * Level time at which the batch began, or -1 when idle; fermenting() looks only at its sign.
     */
    private long started = -1;
    private final IFluidHandler tank = new Tank();
    /**
     * Kept in a field so invalidateCaps can invalidate it and reviveCaps can replace it with a
     * fresh optional over the same tank.
     */
    private LazyOptional<IFluidHandler> tankCap = LazyOptional.of(() -> tank);

    public FermentationBarrelBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.FERMENTATION_BARREL_BE.get(), pos, state);
    }

    // Alcohol is Prototype Pain's medical fluid, marked by its MedicalId tag; empty when that mod is missing
    public static FluidStack alcohol(int mb) {
        Fluid mf = ForgeRegistries.FLUIDS.getValue(MEDICAL_FLUID);
        // An unregistered id or the empty fluid gives an empty stack, which tryStart and status
        // read as the other mod being absent.
        if (mf == null || mf == Fluids.f_76191_) return FluidStack.EMPTY;
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("MedicalId", ALCOHOL_ID);
        return new FluidStack(mf, mb, tag);
    }

    public static MutableComponent name(FluidStack f) {
        // Matches on the MedicalId tag rather than the fluid type, so other medical fluids keep
        // their normal display name.
        if (f.hasTag() && ALCOHOL_ID.equals(f.getTag().m_128461_("MedicalId"))) return Component.m_237113_("Alcohol");
        return f.getDisplayName().m_6879_();
    }

    private static boolean isWater(FluidStack f) {
        return !f.isEmpty() && f.getFluid().m_205067_(FluidTags.f_13131_);
    }

    public boolean fermenting() {
        return started >= 0;
    }

    public ItemStack mash() {
        return mash;
    }

    private void changed() {
        m_6596_();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FermentationBarrelBlockEntity be) {
        // Completion is checked only on ticks that are a multiple of 20, so it can land up to 19
        // ticks after the 18000-tick mark.
        if (!be.fermenting() || level.m_46467_() % 20 != 0) return;
        if (level.m_46467_() - be.started >= FERMENT_TICKS) be.finish();
    }

    private void tryStart() {
        if (fermenting() || f_58857_ == null || f_58857_.m_5776_()) return;
        // Every condition must hold: the tank full of water at CAPACITY, at least BATCH mash, and
        // alcohol obtainable.
        if (!isWater(fluid) || fluid.getAmount() < CAPACITY || mash.m_41613_() < BATCH || alcohol(1).isEmpty()) return;
        started = f_58857_.m_46467_();
        setFermentingState(true);
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11724_, SoundSource.BLOCKS, 0.8f, 0.8f);
        changed();
    }

    private void finish() {
        // Converts the whole current amount, so 5000 mB of water becomes 5000 mB of alcohol; if
        // alcohol can't be made here, the water stays but the mash is still cleared.
        FluidStack out = alcohol(fluid.getAmount());
        if (!out.isEmpty()) fluid = out;
        mash = ItemStack.f_41583_;
        started = -1;
        setFermentingState(false);
        if (f_58857_ != null)
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11772_, SoundSource.BLOCKS, 0.8f, 0.7f);
        changed();
    }

    private void setFermentingState(boolean on) {
        if (f_58857_ == null) return;
        BlockState st = m_58900_();
        // Writes the block state only when it has the FERMENTING property and its value differs
        // from the requested one.
        if (st.m_61138_(FermentationBarrelBlock.FERMENTING)
                && st.m_61143_(FermentationBarrelBlock.FERMENTING) != on)
            f_58857_.m_7731_(f_58858_, st.m_61124_(FermentationBarrelBlock.FERMENTING, on), 3);
    }

    // Player API

    public void addMash(Player player, ItemStack held) {
        // The mash is locked during a batch, so the player only gets the status line.
        if (fermenting()) {
            status(player);
            return;
        }
        // One kind per batch: a held stack that doesn't match the stored one is refused with a
        // message.
        if (!mash.m_41619_() && !ItemStack.m_150942_(mash, held)) {
            player.m_5661_(Component.m_237113_("It already has ")
                    .m_7220_(mash.m_41786_()).m_130946_(" in it: one kind per batch (sneak + empty hand takes it out)")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return;
        }
        // Example: with 15 stored, room is 5, so holding 64 takes 5.
        int room = BATCH - mash.m_41613_();
        if (room <= 0) {
            status(player);
            return;
        }
        int take = Math.min(room, held.m_41613_());
        // The first addition copies take items off the held stack; later ones grow the stored
        // stack.
        if (mash.m_41619_()) mash = held.m_255036_(take);
        else mash.m_41769_(take);
        // The held stack shrinks only when this ability flag is unset, so in that case the items
        // are not used up.
        if (!player.m_150110_().f_35937_) held.m_41774_(take);
        if (f_58857_ != null)
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11764_, SoundSource.BLOCKS, 0.7f, 1f);
        changed();
        // Adding the last needed mash starts the batch at once if the tank is already full.
        tryStart();
        status(player);
    }

    public void takeMash(Player player) {
        if (fermenting() || mash.m_41619_()) {
            status(player);
            return;
        }
        ItemStack out = mash;
        mash = ItemStack.f_41583_;
        // Falls back to dropping the stack when the inventory can't take it.
        if (!player.m_150109_().m_36054_(out)) player.m_36176_(out, false);
        changed();
        status(player);
    }

    public void status(Player player) {
        MutableComponent msg;
        if (fermenting()) {
            // Remaining ticks floor at 0 and become seconds; after 6000 ticks, 12000 remain, which
            // is 600 s, shown as 10:00.
            long left = Math.max(0, FERMENT_TICKS - (f_58857_ == null ? 0 : f_58857_.m_46467_() - started)) / 20;
            msg = Component.m_237113_(String.format("Fermenting: %d:%02d left", left / 60, left % 60)).m_130940_(ChatFormatting.GOLD);
        } else if (fluid.isEmpty() || isWater(fluid)) {
            msg = Component.m_237113_("Water " + fluid.getAmount() + " / " + CAPACITY + " mB, ").m_130940_(ChatFormatting.AQUA);
            if (mash.m_41619_())
                msg.m_7220_(Component.m_237113_("no fermentables (needs 20 apples, potatoes, berries or mushrooms)").m_130940_(ChatFormatting.GRAY));
            else
                msg.m_7220_(Component.m_237113_(mash.m_41613_() + " / " + BATCH + " ").m_130940_(ChatFormatting.YELLOW)).m_7220_(mash.m_41786_().m_6879_().m_130940_(ChatFormatting.YELLOW));
            if (alcohol(1).isEmpty()) msg.m_7220_(Component.m_237113_(" (needs Prototype Pain)").m_130940_(ChatFormatting.RED));
        } else {
            msg = name(fluid).m_130946_(": " + fluid.getAmount() + " / " + CAPACITY + " mB, draw it off with bottles or jars").m_130940_(ChatFormatting.GOLD);
        }
        player.m_5661_(msg, true);
    }

    public int comparator() {
        // Scales to 0–15, but any non-empty tank gives at least 1: 100 mB rounds 0.3 to 0 and is
        // raised to 1, and 2500 mB rounds 7.5 to 8.
        return fluid.isEmpty() ? 0 : Math.max(1, Math.round(15f * fluid.getAmount() / CAPACITY));
    }

    // Tank

    private final class Tank implements IFluidHandler {
        public int getTanks() {
            return 1;
        }

        public FluidStack getFluidInTank(int tank) {
            // Returns the live field itself, not a copy.
            return fluid;
        }

        public int getTankCapacity(int tank) {
            return CAPACITY;
        }

        public boolean isFluidValid(int tank, @NotNull FluidStack stack) {
            return isWater(stack);
        }

        public int fill(FluidStack res, FluidAction action) {
            // Refuses during a batch, for non-water input, or while alcohol is stored, so alcohol
            // must be drained fully before water goes back in.
            if (fermenting() || !isWater(res) || !(fluid.isEmpty() || isWater(fluid))) return 0;
            // Example: with 4200 stored and 1000 offered, 800 is filled.
            int filled = Math.min(res.getAmount(), CAPACITY - fluid.getAmount());
            if (filled > 0 && action.execute()) {
                // Builds a plain water stack, so any tag on the offered water is dropped.
                fluid = new FluidStack(Fluids.f_76193_, fluid.getAmount() + filled);
                changed();
                tryStart();
            }
            // Clamped so a tank loaded above CAPACITY reports 0 instead of a negative amount.
            return Math.max(0, filled);
        }

        public FluidStack drain(FluidStack res, FluidAction action) {
            // Drains only when the requested stack matches the stored fluid, tag included.
            if (res.isEmpty() || !res.isFluidEqual(fluid)) return FluidStack.EMPTY;
            return drain(res.getAmount(), action);
        }

        public FluidStack drain(int max, FluidAction action) {
            // Draining is blocked mid-batch, so the water can't leave once fermentation has
            // started.
            if (fermenting() || fluid.isEmpty() || max <= 0) return FluidStack.EMPTY;
            int taken = Math.min(max, fluid.getAmount());
            FluidStack out = fluid.copy();
            out.setAmount(taken);
            if (action.execute()) {
                fluid.shrink(taken);
                // Resets to EMPTY once the amount reaches zero, so fill accepts water again.
                if (fluid.getAmount() <= 0) fluid = FluidStack.EMPTY;
                changed();
            }
            return out;
        }
    }

    // Capabilities

    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The same tank is exposed on every side; the side argument is ignored.
        if (cap == ForgeCapabilities.FLUID_HANDLER) return tankCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        tankCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        tankCap = LazyOptional.of(() -> tank);
    }

    // NBT

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Empty fluid and mash are left out; loading treats those missing keys as empty.
        if (!fluid.isEmpty()) tag.m_128365_("Fluid", fluid.writeToNBT(new CompoundTag()));
        if (!mash.m_41619_()) tag.m_128365_("Mash", mash.m_41739_(new CompoundTag()));
        tag.m_128356_("Started", started);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        fluid = tag.m_128441_("Fluid") ? FluidStack.loadFluidStackFromNBT(tag.m_128469_("Fluid")) : FluidStack.EMPTY;
        mash = tag.m_128441_("Mash") ? ItemStack.m_41712_(tag.m_128469_("Mash")) : ItemStack.f_41583_;
        // A missing Started key means idle.
        started = tag.m_128441_("Started") ? tag.m_128454_("Started") : -1;
    }
}
