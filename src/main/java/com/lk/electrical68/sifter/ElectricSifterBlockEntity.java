/*
 * Powered sifter inventory with five slots: slot 0 takes input that Sifting accepts and slots 1-4
 * hold results. serverTick refreshes the powered flag from E68Power on every tenth game time,
 * advances progress while work is possible, and at TIME rolls a result through Sifting.rollFor,
 * using up one input only if that result fits. The same tick writes the block's LIT property.
 * Sided access lets non-DOWN faces insert into slot 0 and the DOWN face extract from slots 1-4,
 * both directly and through Forge item-handler wrappers. Items and progress are saved to NBT.
 */
package com.lk.electrical68.sifter;

import com.lk.electrical68.api.E68Power;
import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * While powered and fed with sand in slot 0, runs through a work cycle; each finished cycle
 * uses one input item and puts the sifting result into the output slots (1-4).
 */
public class ElectricSifterBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    /**
     * Progress rises by one per working tick, so a full cycle takes 40 ticks; DRAW is only
     * returned by getE68PowerDraw here.
     */
    public static final int TIME = 40;
    public static final int DRAW = 6;

    private static final int[] IN = {0};
    private static final int[] OUT = {1, 2, 3, 4};

    private NonNullList<ItemStack> items = NonNullList.m_122780_(5, ItemStack.f_41583_);
    private int progress;
    /**
     * Not written to NBT, so after loading it stays false until the next tick where m_46467_() %
     * 10 == 0.
     */
    private boolean powered;

    /**
     * Index order follows the directions given: getCapability relies on handlers[0] being UP,
     * handlers[1] DOWN and handlers[2] serving every other side.
     */
    private LazyOptional<IItemHandlerModifiable>[] handlers =
        SidedInvWrapper.create(this, Direction.UP, Direction.DOWN, Direction.NORTH);

    public ElectricSifterBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.ELECTRIC_SIFTER_BE.get(), pos, state);
    }

    public int getE68PowerDraw() { return DRAW; }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ElectricSifterBlockEntity be) {
        // power is only re-checked every 10 ticks
        if (level.m_46467_() % 10 == 0) {
            be.powered = E68Power.hasPower(level, pos);
        }
        boolean working = be.powered && be.feedable(be.items.get(0));
        if (working && be.hasRoom()) {
            be.progress++;
            // Effects fire at progress 10, 20, 30 and 40 of each cycle; while the cycle is held at
            // TIME, progress alternates between 41 and 40, so the sound and particles stop.
            if (be.progress % 10 == 0 && level instanceof ServerLevel sl) {
                sl.m_5594_(null, pos, SoundEvents.f_12333_, SoundSource.BLOCKS, 0.35F,
                    0.7F + level.f_46441_.m_188501_() * 0.3F);
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.02D, pos.m_123343_() + 0.5, 3, 0.25D, 0.0D, 0.25D, 0.0D);
            }
            if (be.progress >= TIME) {
                // A new result is rolled on each attempt; if it does not fit it is dropped and the
                // next tick rolls again. An empty roll always passes fits, so it uses up one input
                // and inserts nothing.
                ItemStack out = Sifting.rollFor(be.items.get(0), level.f_46441_);
                if (be.fits(out)) {
                    be.progress = 0;
                    be.items.get(0).m_41774_(1);
                    be.insert(out);
                } else {
                    // Example: progress reaches 41, is set back to 40, becomes 41 again next tick,
                    // and the roll is retried.
                    be.progress = TIME; // hold at the end of the cycle until the result fits
                }
            }
            be.m_6596_();
        } else {
            working = false;
            // Without power or output room, progress is kept so the cycle resumes where it
            // stopped.
            if (be.progress != 0 && !be.feedable(be.items.get(0))) {
                be.progress = 0; // reset only when the input was taken out mid-cycle
                be.m_6596_();
            }
        }
        // Writes only on change, with flag 3; since the block stays the same,
        // ElectricSifterBlock.m_6810_ keeps the contents.
        if (state.m_61143_(ElectricSifterBlock.LIT) != working) {
            level.m_7731_(pos, state.m_61124_(ElectricSifterBlock.LIT, working), 3);
        }
    }

    private boolean feedable(ItemStack stack) {
        return Sifting.isSand(stack) || Sifting.isIronSand(stack);
    }

    private boolean hasRoom() {
        for (int i = 1; i < 5; i++) {
            ItemStack s = items.get(i);
            // A slot counts as room if it is empty or at least two below its max: with a max of
            // 64, a stack of 63 blocks work but 62 allows it. This is only a coarse gate; fits
            // does the exact check.
            if (s.m_41619_() || s.m_41613_() < s.m_41741_() - 1) return true;
        }
        return false;
    }

    private boolean fits(ItemStack out) {
        int room = 0;
        for (int i = 1; i < 5; i++) {
            ItemStack s = items.get(i);
            // Any empty output slot accepts the whole result. Otherwise, free space in matching
            // stacks is summed: two matching stacks at 63 of 64 give room 2, enough for a roll of
            // 2.
            if (s.m_41619_()) return true;
            if (ItemStack.m_150942_(s, out)) room += s.m_41741_() - s.m_41613_();
        }
        return room >= out.m_41613_();
    }

    private void insert(ItemStack out) {
        // First tops up matching stacks, then puts any remainder into the first empty slot; this
        // assumes fits already passed.
        for (int i = 1; i < 5 && !out.m_41619_(); i++) {
            ItemStack s = items.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, out)) {
                int n = Math.min(out.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(n);
                out.m_41774_(n);
            }
        }
        for (int i = 1; i < 5 && !out.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                items.set(i, out.m_41777_());
                // Emptying out ends the second loop, so at most one empty slot is filled.
                out.m_41764_(0);
            }
        }
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("block.electrical68.electric_sifter");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
        // HopperMenu's five container slots line up with m_6643_'s count of 5.
        return new HopperMenu(id, inv, this); // 5-slot screen, shape reuse
    }

    @Override
    public int m_6643_() { return 5; }

    @Override
    public boolean m_7983_() {
        for (ItemStack s : items) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) { return items.get(slot); }

    @Override
    public ItemStack m_7407_(int slot, int n) {
        ItemStack r = ContainerHelper.m_18969_(items, slot, n);
        if (!r.m_41619_()) m_6596_();
        return r;
    }

    @Override
    public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(items, slot); }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The stored stack is the same object, so clamping it here trims what the slot holds.
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
            && player.m_20275_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D, f_58858_.m_123343_() + 0.5D) <= 64.0D;
    }

    @Override
    public void m_6211_() { items.clear(); }

    /**
     * Only slot 0 accepts items, and only input that feedable passes; this also limits sided
     * inserts, which call this method.
     */
    @Override
    public boolean m_7013_(int slot, ItemStack stack) { return slot == 0 && feedable(stack); }

    @Override
    public int[] m_7071_(Direction side) {
        // Every side but DOWN exposes only the input slot.
        return side == Direction.DOWN ? OUT : IN;
    }

    @Override
    public boolean m_7155_(int slot, ItemStack stack, @Nullable Direction side) {
        return side != Direction.DOWN && m_7013_(slot, stack);
    }

    @Override
    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        // Extraction is limited to the DOWN face and the output slots.
        return side == Direction.DOWN && slot > 0;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Other capabilities, a null side and the case where f_58859_ is set all fall through to
        // super.
        if (cap == ForgeCapabilities.ITEM_HANDLER && !f_58859_ && side != null) {
            if (side == Direction.UP) return handlers[0].cast();
            if (side == Direction.DOWN) return handlers[1].cast();
            return handlers[2].cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        for (LazyOptional<?> h : handlers) h.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // Invalidated LazyOptionals cannot be reused, so new wrappers are made in the same UP,
        // DOWN, NORTH order.
        handlers = SidedInvWrapper.create(this, Direction.UP, Direction.DOWN, Direction.NORTH);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A fresh list comes first, so slots absent from the tag load as empty instead of keeping
        // old stacks.
        items = NonNullList.m_122780_(5, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        progress = tag.m_128451_("Progress");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128405_("Progress", progress);
    }
}
