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

/**
 * Not ticking by itself; serverTick only acts while started >= 0, and the tank, mash and timer are
 * all driven from player interaction and the fluid capability.
 */
public class FermentationBarrelBlockEntity extends BlockEntity {
    /**
     * FERMENT_TICKS is 18000 game ticks, which at 20 ticks per second is 900 s, shown as "15:00"
     * by status().
     */
    public static final int CAPACITY = 5000, BATCH = 20, FERMENT_TICKS = 18000;
    public static final TagKey<Item> FERMENTABLE = ItemTags.create(new ResourceLocation("prototype_pain", "alcohol_create"));

    private static final ResourceLocation MEDICAL_FLUID = new ResourceLocation("prototype_pain", "medical_fluid");
    private static final String ALCOHOL_ID = "prototype_pain:alcohol";

    private FluidStack fluid = FluidStack.EMPTY;
    private ItemStack mash = ItemStack.EMPTY;
    /**
     * Game time when fermentation began; -1 means idle. fermenting() and the NBT load both depend
     * on this sentinel.
     */
    private long started = -1;
    private final IFluidHandler tank = new Tank();
    private LazyOptional<IFluidHandler> tankCap = LazyOptional.of(() -> tank);

    public FermentationBarrelBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.FERMENTATION_BARREL_BE.get(), pos, state);
    }

    // Alcohol is Prototype Pain's medical fluid, marked by its MedicalId tag; empty when that mod is missing
    public static FluidStack alcohol(int mb) {
        Fluid mf = ForgeRegistries.FLUIDS.getValue(MEDICAL_FLUID);
        if (mf == null || mf == Fluids.EMPTY) return FluidStack.EMPTY;
        CompoundTag tag = new CompoundTag();
        tag.putString("MedicalId", ALCOHOL_ID);
        return new FluidStack(mf, mb, tag);
    }

    public static MutableComponent name(FluidStack f) {
        // hasTag() guards getTag() against null; only the MedicalId marker decides the name, not
        // the fluid type.
        if (f.hasTag() && ALCOHOL_ID.equals(f.getTag().getString("MedicalId"))) return Component.literal("Alcohol");
        return f.getDisplayName().copy();
    }

    private static boolean isWater(FluidStack f) {
        return !f.isEmpty() && f.getFluid().is(FluidTags.WATER);
    }

    public boolean fermenting() {
        return started >= 0;
    }

    public ItemStack mash() {
        return mash;
    }

    private void changed() {
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FermentationBarrelBlockEntity be) {
        // Checked once per 20 ticks, so a batch can finish up to 19 ticks after FERMENT_TICKS have
        // passed.
        if (!be.fermenting() || level.getGameTime() % 20 != 0) return;
        if (level.getGameTime() - be.started >= FERMENT_TICKS) be.finish();
    }

    private void tryStart() {
        if (fermenting() || level == null || level.isClientSide()) return;
        // Starts only server-side with a full 5000 mB of water, a full batch of 20 mash, and an
        // alcohol fluid that can actually be produced.
        if (!isWater(fluid) || fluid.getAmount() < CAPACITY || mash.getCount() < BATCH || alcohol(1).isEmpty()) return;
        started = level.getGameTime();
        setFermentingState(true);
        level.playSound(null, worldPosition, SoundEvents.f_11724_, SoundSource.BLOCKS, 0.8f, 0.8f);
        changed();
    }

    private void finish() {
        // Converts the whole tank. If alcohol cannot be built here, the water is kept but the mash
        // is still used up.
        FluidStack out = alcohol(fluid.getAmount());
        if (!out.isEmpty()) fluid = out;
        mash = ItemStack.EMPTY;
        started = -1;
        setFermentingState(false);
        if (level != null)
            level.playSound(null, worldPosition, SoundEvents.f_11772_, SoundSource.BLOCKS, 0.8f, 0.7f);
        changed();
    }

    private void setFermentingState(boolean on) {
        if (level == null) return;
        BlockState st = getBlockState();
        // Writes the block state only when the property exists and differs, so repeated calls
        // cause no extra block updates.
        if (st.hasProperty(FermentationBarrelBlock.FERMENTING)
                && st.getValue(FermentationBarrelBlock.FERMENTING) != on)
            level.setBlock(worldPosition, st.setValue(FermentationBarrelBlock.FERMENTING, on), 3);
    }

    // Player API

    public void addMash(Player player, ItemStack held) {
        if (fermenting()) {
            status(player);
            return;
        }
        // One kind per batch: a held stack with a different item or different tags is refused.
        if (!mash.isEmpty() && !ItemStack.isSameItemSameTags(mash, held)) {
            player.displayClientMessage(Component.literal("It already has ")
                    .append(mash.getHoverName()).append(" in it: one kind per batch (sneak + empty hand takes it out)")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }
        // The batch never exceeds 20. For example, with 15 already in and 64 held, it takes 5.
        int room = BATCH - mash.getCount();
        if (room <= 0) {
            status(player);
            return;
        }
        int take = Math.min(room, held.getCount());
        if (mash.isEmpty()) mash = held.copyWithCount(take);
        else mash.grow(take);
        // Creative-mode players keep their held stack.
        if (!player.getAbilities().instabuild) held.shrink(take);
        if (level != null)
            level.playSound(null, worldPosition, SoundEvents.f_11764_, SoundSource.BLOCKS, 0.7f, 1f);
        changed();
        // Adding the last item can start fermentation right away, so status() reports the new
        // state.
        tryStart();
        status(player);
    }

    public void takeMash(Player player) {
        // Mash is locked in while fermenting.
        if (fermenting() || mash.isEmpty()) {
            status(player);
            return;
        }
        ItemStack out = mash;
        mash = ItemStack.EMPTY;
        if (!player.getInventory().add(out)) player.drop(out, false);
        changed();
        status(player);
    }

    public void status(Player player) {
        MutableComponent msg;
        if (fermenting()) {
            // Seconds left. For example, 3000 ticks after the start: (18000 - 3000) / 20 = 750 s,
            // shown as "12:30".
            long left = Math.max(0, FERMENT_TICKS - (level == null ? 0 : level.getGameTime() - started)) / 20;
            msg = Component.literal(String.format("Fermenting: %d:%02d left", left / 60, left % 60)).withStyle(ChatFormatting.GOLD);
        } else if (fluid.isEmpty() || isWater(fluid)) {
            msg = Component.literal("Water " + fluid.getAmount() + " / " + CAPACITY + " mB, ").withStyle(ChatFormatting.AQUA);
            if (mash.isEmpty())
                msg.append(Component.literal("no fermentables (needs 20 apples, potatoes, berries or mushrooms)").withStyle(ChatFormatting.GRAY));
            else
                msg.append(Component.literal(mash.getCount() + " / " + BATCH + " ").withStyle(ChatFormatting.YELLOW)).append(mash.getHoverName().copy().withStyle(ChatFormatting.YELLOW));
            if (alcohol(1).isEmpty()) msg.append(Component.literal(" (needs Prototype Pain)").withStyle(ChatFormatting.RED));
        } else {
            msg = name(fluid).append(": " + fluid.getAmount() + " / " + CAPACITY + " mB, draw it off with bottles or jars").withStyle(ChatFormatting.GOLD);
        }
        player.displayClientMessage(msg, true);
    }

    public int comparator() {
        // Scales 0..5000 mB to 0..15, with a floor of 1 whenever any fluid is present. For
        // example, 2500 mB gives 8 and 1 mB gives 1.
        return fluid.isEmpty() ? 0 : Math.max(1, Math.round(15f * fluid.getAmount() / CAPACITY));
    }

    // Tank

    private final class Tank implements IFluidHandler {
        public int getTanks() {
            return 1;
        }

        public FluidStack getFluidInTank(int tank) {
            return fluid;
        }

        public int getTankCapacity(int tank) {
            return CAPACITY;
        }

        public boolean isFluidValid(int tank, @NotNull FluidStack stack) {
            return isWater(stack);
        }

        public int fill(FluidStack res, FluidAction action) {
            // Only water goes in, only into an empty or water tank, and never while fermenting, so
            // the finished alcohol is never mixed.
            if (fermenting() || !isWater(res) || !(fluid.isEmpty() || isWater(fluid))) return 0;
            int filled = Math.min(res.getAmount(), CAPACITY - fluid.getAmount());
            if (filled > 0 && action.execute()) {
                // Rebuilt as plain water, so any tags on the incoming stack are dropped.
                fluid = new FluidStack(Fluids.WATER, fluid.getAmount() + filled);
                changed();
                tryStart();
            }
            return Math.max(0, filled);
        }

        public FluidStack drain(FluidStack res, FluidAction action) {
            // isFluidEqual also compares tags, so draining alcohol needs a request carrying the
            // same MedicalId tag.
            if (res.isEmpty() || !res.isFluidEqual(fluid)) return FluidStack.EMPTY;
            return drain(res.getAmount(), action);
        }

        public FluidStack drain(int max, FluidAction action) {
            // Nothing can be drawn off while fermenting. A simulated drain returns the copy
            // without touching the tank.
            if (fermenting() || fluid.isEmpty() || max <= 0) return FluidStack.EMPTY;
            int taken = Math.min(max, fluid.getAmount());
            FluidStack out = fluid.copy();
            out.setAmount(taken);
            if (action.execute()) {
                fluid.shrink(taken);
                // Resets to the shared EMPTY stack so isEmpty-based checks and the NBT write see
                // no fluid.
                if (fluid.getAmount() <= 0) fluid = FluidStack.EMPTY;
                changed();
            }
            return out;
        }
    }

    // Capabilities

    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.FLUID_HANDLER) return tankCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // The invalidated optional cannot be used again, so reviveCaps builds a new one around the
        // same tank.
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
        if (!fluid.isEmpty()) tag.put("Fluid", fluid.writeToNBT(new CompoundTag()));
        if (!mash.isEmpty()) tag.put("Mash", mash.save(new CompoundTag()));
        // Always written, so -1 survives a save and restore as "not fermenting".
        tag.putLong("Started", started);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        fluid = tag.contains("Fluid") ? FluidStack.loadFluidStackFromNBT(tag.getCompound("Fluid")) : FluidStack.EMPTY;
        mash = tag.contains("Mash") ? ItemStack.of(tag.getCompound("Mash")) : ItemStack.EMPTY;
        // A missing key loads as idle rather than as game time 0.
        started = tag.contains("Started") ? tag.getLong("Started") : -1;
    }
}
