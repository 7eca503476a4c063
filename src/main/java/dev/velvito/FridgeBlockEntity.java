package dev.velvito;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fridge inventory whose slot count and block entity type both come from the tier of the block it
 * sits in. Velvito is applied in batches covering all elapsed ticks.
 */
public class FridgeBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items;
    /** Last game tick we processed; slowdown credit is accrued only while cooling. */
    private long lastSeen = -1;
    private boolean cooling = true;
    /** How many players are viewing — drives the commercial fridge's open state. */
    private int openers;

    public FridgeBlockEntity(BlockPos pos, BlockState state) {
        // The type has to be worked out from the state in a static helper, because the super call
        // runs before any field is set.
        super(typeFor(state), pos, state);
        this.items = NonNullList.m_122780_(tier(state).slots, ItemStack.f_41583_);
    }

    private static FridgeTier tier(BlockState state) {
        // Any block that is not a FridgeBlock falls back to MINI, which sets both the slot count
        // and the registered type.
        return state.m_60734_() instanceof FridgeBlock fb ? fb.tier : FridgeTier.MINI;
    }

    private static BlockEntityType<FridgeBlockEntity> typeFor(BlockState state) {
        return ModRegistry.FRIDGE_BES.get(tier(state)).get();
    }

    public FridgeTier tier() {
        return tier(m_58900_());
    }

    public boolean isCooling() {
        return cooling;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FridgeBlockEntity fridge) {
        long now = level.m_46468_();
        // A commercial fridge left open with nobody looking gets closed.
        if (fridge.openers == 0 && state.m_60734_() instanceof CommercialFridgeBlock
                && state.m_61143_(CommercialFridgeBlock.OPEN)) {
            CommercialFridgeBlock.setOpen(level, pos, false);
        }
        // A negative lastSeen means this entity was never processed or never saved. If the clock
        // runs backwards, the baseline is reset instead. In both cases this tick spoils nothing
        // and the gap is dropped.
        if (fridge.lastSeen < 0 || now < fridge.lastSeen) { // first load / world time reset
            fridge.lastSeen = now;
            fridge.m_6596_();
            return;
        }
        long delta = now - fridge.lastSeen;
        // Process in batches of at least 20 ticks rather than every tick; the
        // whole elapsed time is applied at once.
        if (delta < 20) return;
        // Cooling is read once per batch, and that reading applies to the whole delta.
        fridge.lastSeen = now;
        // A commercial fridge can also draw power from the block above it.
        fridge.cooling = PowerBridge.hasPower(level, pos)
                || (fridge.tier().commercial() && PowerBridge.hasPower(level, pos.m_7494_()));
        double slow = fridge.tier().slowdown();
        // Cooling credit: time spent without cooling gets no slowdown.
        long keep = 0;
        if (fridge.cooling) {
            // Worked example: slowdown 5 over 20 ticks gives keep = round(20 × 0.8) = 16, so items
            // age only 4 ticks. A slowdown of 0 or less keeps the whole delta, halting velvito. A
            // slowdown below 1 is clamped to 1, which gives keep 0.
            keep = slow <= 0 ? delta : Math.round(delta * (1.0 - 1.0 / Math.max(1.0, slow)));
        }
        for (int i = 0; i < fridge.items.size(); i++) {
            ItemStack s = fridge.items.get(i);
            if (!s.m_41619_()) {
                // The credit is applied before process runs, so this batch's check already sees
                // the postponed timing.
                if (keep > 0) Velvito.postpone(s, keep);
                ItemStack r = Velvito.process(s, now);
                // The slot is written only when process returns a different stack instance.
                if (r != s) fridge.items.set(i, r);
            }
        }
        fridge.m_6596_();
    }

    @Override
    public void m_5856_(Player player) {
        if (player.m_5833_() || f_58857_ == null || f_58857_.f_46443_) return;
        openers++;
        if (tier().commercial()) CommercialFridgeBlock.setOpen(f_58857_, f_58858_, true);
    }

    @Override
    public void m_5785_(Player player) {
        if (player.m_5833_() || f_58857_ == null || f_58857_.f_46443_) return;
        // Clamped at zero so an unmatched close cannot drive the count negative.
        openers = Math.max(0, openers - 1);
        if (openers == 0 && tier().commercial()) CommercialFridgeBlock.setOpen(f_58857_, f_58858_, false);
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> list) {
        this.items = list;
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.velvito." + tier().id);
    }

    @Override
    protected AbstractContainerMenu m_6555_(int containerId, Inventory playerInventory) {
        return new FridgeMenu(containerId, playerInventory, this, f_58858_);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!m_59634_(tag)) ContainerHelper.m_18973_(tag, items);
        tag.m_128356_("LastSeen", lastSeen);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The list is rebuilt at tier size before loading, so a tag without items leaves the
        // fridge empty instead of keeping the old contents.
        items = NonNullList.m_122780_(tier().slots, ItemStack.f_41583_);
        if (!m_59631_(tag)) ContainerHelper.m_18980_(tag, items);
        // A missing LastSeen gives -1, so the next tick sets a new baseline without spoiling
        // anything.
        lastSeen = tag.m_128441_("LastSeen") ? tag.m_128454_("LastSeen") : -1;
    }
}
