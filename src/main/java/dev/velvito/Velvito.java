package dev.velvito;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class Velvito {
    /**
     * Holds the tick stamped by stamp(), on the same clock as the now passed to process().
     */
    public static final String TAG = "SpoilAt";

    // a minecraft day is 24000 ticks
    public static final long DAY = 24000L;
    // expiries start from 6000-tick (quarter-day) buckets
    private static final long BUCKET = 6000L;

    private Velvito() {
    }

    /** Resolved shelf life in days for a stack, -1 if not perishable. */
    public static int shelfLifeDays(ItemStack stack) {
        if (stack.m_41619_()) return -1;
        return ShelfLifeConfig.getDays(stack.m_41720_());
    }

    /** The tick at which this stack will spoil, or -1 if it hasn't been stamped yet. */
    public static long expiry(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(TAG) ? tag.m_128454_(TAG) : -1L;
    }

    /**
     * Push a stack's expiry forward by dt ticks - used for time the food sat somewhere
     * time-slowing, so fridges/shelves extend rather than freeze shelf life.
     */
    public static void postpone(ItemStack stack, long dt) {
        if (stack.m_41619_()) return;
        CompoundTag tag = stack.m_41783_();
        // Unstamped stacks are left alone; they get their full life when first stamped anyway.
        if (tag != null && tag.m_128441_(TAG)) tag.m_128356_(TAG, tag.m_128454_(TAG) + dt);
    }

    private static void stamp(ItemStack stack, long now, int days) {
        // Aligning the start to a bucket gives stacks made close together the same expiry.
        long aligned = (now / BUCKET) * BUCKET;
        // Example: now 13500 aligns to 12000. With 2 days the expiry is 12000 + 48000 = 60000.
        stack.m_41784_().m_128356_(TAG, aligned + days * DAY);
    }

    /**
     * Called whenever a perishable stack is seen. Stamps on first sight (shelf life starts when the
     * item exists in your world) and converts to rot on expiry. Returns the stack to store
     * back (same instance, possibly mutated or swapped for rot).
     */
    public static ItemStack process(ItemStack stack, long now) {
        int days = shelfLifeDays(stack);
        // getDays returns -1 or at least 1, so this only passes stacks with a real shelf life.
        if (days <= 0) return stack; // not perishable, or never spoils
        long exp = expiry(stack);
        if (exp < 0) {
            stamp(stack, now, days);
            return stack;
        }
        if (now >= exp) {
            // The rot keeps the count but none of the old stack's tags.
            return new ItemStack(ModRegistry.ROT.get(), stack.m_41613_());
        }
        return stack;
    }

    /**
     * Walk a player's inventory, stamping/ageing perishables and rotting expired ones. Called
     * from the player tick handler throttled to once per second; per-stack work is O(1).
     * Skips fridges and food shelves - they age their contents through postpone().
     */
    public static void scan(ServerPlayer player) {
        long now = player.m_9236_().m_46468_();
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            ItemStack result = process(stack, now);
            // Stamping mutates the stack in place. Only a rot swap needs writing back.
            if (result != stack) inv.m_6836_(i, result);
        }
        // This runs after the pass above, so stacks first seen this scan are already stamped and
        // can merge.
        consolidate(inv);
        // Open block containers (and double chests) age like the inventory.
        AbstractContainerMenu menu = player.f_36096_;
        if (menu != player.f_36095_) {
            for (Slot slot : menu.f_38839_) {
                Container container = slot.f_40218_;
                // Player Inventory slots fail this test, so they aren't processed twice per scan.
                boolean blockContainer = container instanceof BlockEntity
                        || container instanceof CompoundContainer;
                if (!blockContainer
                        || container instanceof FridgeBlockEntity
                        || container instanceof FoodShelfBlockEntity) continue;
                ItemStack stack = slot.m_7993_();
                if (stack.m_41619_()) continue;
                ItemStack result = process(stack, now);
                if (result != stack) slot.m_5852_(result);
            }
        }
    }

    /** Merges inventory slots holding combinable stamped perishables. */
    private static void consolidate(Inventory inv) {
        int size = inv.f_35974_.size();
        for (int i = 0; i < size; i++) {
            ItemStack first = inv.f_35974_.get(i);
            if (first.m_41619_() || !first.m_41753_() || first.m_41613_() >= first.m_41741_()
                    || shelfLifeDays(first) <= 0 || expiry(first) < 0) continue;
            for (int j = i + 1; j < size; j++) {
                ItemStack second = inv.f_35974_.get(j);
                if (second.m_41619_() || !canCombine(first, second)) continue;
                mergeInto(first, second, second.m_41613_());
                // Stacks emptied by the merge are replaced with the shared empty stack.
                if (second.m_41619_()) inv.f_35974_.set(j, ItemStack.f_41583_);
                if (first.m_41613_() >= first.m_41741_()) break;
            }
        }
    }

    /**
     * Two stamped perishable stacks of the same item whose NBT is identical apart from the
     * expiry.
     */
    public static boolean canCombine(ItemStack first, ItemStack second) {
        if (first.m_41619_() || second.m_41619_() || first.m_41720_() != second.m_41720_()
                || !first.m_41753_()) return false;
        if (shelfLifeDays(first) <= 0 || expiry(first) < 0 || expiry(second) < 0) return false;
        return withoutExpiry(first).equals(withoutExpiry(second));
    }

    private static CompoundTag withoutExpiry(ItemStack stack) {
        // This compares copies, so the real tags are untouched. A stack with no tag compares as an
        // empty tag.
        CompoundTag copy = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_().m_6426_();
        copy.m_128473_(TAG);
        return copy;
    }

    /**
     * Move up to n items from {@code from} into {@code into}. When the expiries differ, the
     * result lies between them, pulled toward the fresher one by its share of the merged stack.
     */
    public static int mergeInto(ItemStack into, ItemStack from, int n) {
        // The move is bounded by n, by what from holds and by into's free room up to its max stack
        // size. Slot limits are left to the caller.
        int move = Math.min(Math.min(n, from.m_41613_()), into.m_41741_() - into.m_41613_());
        if (move <= 0) return 0;
        long expiryInto = expiry(into);
        long expiryFrom = expiry(from);
        if (expiryInto >= 0 && expiryFrom >= 0 && expiryInto != expiryFrom) {
            int countInto = into.m_41613_();
            boolean intoOlder = expiryInto < expiryFrom;
            long older = intoOlder ? expiryInto : expiryFrom;
            long fresher = intoOlder ? expiryFrom : expiryInto;
            // Example: 10 older items plus 10 fresher ones one day later gives a share of 10/20 =
            // 0.5. 0.5^0.415 ≈ 0.75, so the result lands 18000 ticks after the older expiry.
            double freshShare = (double) (intoOlder ? move : countInto) / (countInto + move);
            long exp = older + Math.round((fresher - older) * Math.pow(freshShare, 0.415));
            into.m_41784_().m_128356_(TAG, exp);
        }
        into.m_41769_(move);
        from.m_41774_(move);
        return move;
    }
}
