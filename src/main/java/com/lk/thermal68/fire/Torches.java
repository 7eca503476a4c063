package com.lk.thermal68.fire;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemStackedOnOtherEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Torches with a limited burn time, both as inventory items and as placed blocks, while burnout is enabled.
 *
 *   • item torches carry NBT {@code TorchOutAt} (absolute game time). The tooltip shows time left;
 *     stacks whose NBT matches apart from {@code TorchOutAt} merge, and the merged stack gets the
 *     count-weighted average expiry. A 1s scan turns exhausted torches into the burnt-torch item.
 *   • placed torches carry their burn progress in the block's {@code TORCH_STAGE} property (0..9)
 *     and tick from stage to stage; a burnt or dimmed placed torch can be relit with an empty hand.
 *
 * An unstamped torch ({@code outAt < 0}) counts as a fresh, full-length one.
 */
public final class Torches {

    public static final String TAG = "TorchOutAt";
    private static final long BUCKET = 60L * 20L;   // stamp rounding (one minute)

    private Torches() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Torches::onPlace);
        MinecraftForge.EVENT_BUS.addListener(Torches::onPlayerTick);
        MinecraftForge.EVENT_BUS.addListener(Torches::onStackedOn);
        MinecraftForge.EVENT_BUS.addListener(Torches::onRightClickBlock);
        MinecraftForge.EVENT_BUS.addListener(Torches::onRightClickItem);
    }

    // ---- relight: empty hand onto a burnt / dimmed placed torch --------------------------

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        if (!e.getItemStack().m_41619_() || e.getEntity().m_36341_()) return; // empty hand, not sneaking
        Level level = e.getLevel();
        BlockState s = level.m_8055_(e.getPos());
        boolean dim = FireBlocks.burningTorch(s) && s.m_61143_(FireBlocks.TORCH_STAGE) > 0;
        if (!FireBlocks.burntTorch(s) && !dim) return;
        e.setCanceled(true);
        // Client and server both cancel with matching results. The server alone changes blocks.
        e.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
        if (level.f_46443_) return;
        // The rain check happens after cancelling, so a refused relight still consumes the click.
        if (level.m_46758_(e.getPos())) {
            e.getEntity().m_5661_(Component.m_237113_("It won't catch in the rain").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        relight(level, e.getPos(), s);
    }

    // ---- use a burnt torch in hand: turns the stack back into lit torches ------------------

    private static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        ItemStack s = e.getItemStack();
        if (!s.m_150930_(FireRegistry.BURNT_TORCH_ITEM.get())) return;
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.m_19078_(e.getLevel().f_46443_));
        if (e.getLevel().f_46443_) return;
        ItemStack lit = new ItemStack(Items.f_42000_, s.m_41613_());
        if (FireBlocks.burnout(e.getLevel())) {
            // The stamp is rounded down, so relit torches match others lit in the same minute.
            stamp(lit, e.getLevel().m_46467_() + FireBlocks.torchTotal(e.getLevel()), true);
        } // else plain (unstamped) torch
        // The whole hand stack is replaced, so every burnt torch in it is relit at once.
        e.getEntity().m_21008_(e.getHand(), lit);
        e.getLevel().m_6263_(null, e.getEntity().m_20185_(), e.getEntity().m_20186_(), e.getEntity().m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 0.4f, 1.6f);
    }

    // ======== TorchOutAt helpers =============================================================

    /** Absolute game time this torch stack burns out, or -1 if unstamped. */
    public static long outAt(ItemStack s) {
        CompoundTag t = s.m_41783_();
        return t != null && t.m_128441_(TAG) ? t.m_128454_(TAG) : -1L;
    }
    /**
     * Stamp a stack's absolute burnout time; {@code roundMinute} snaps it down to the one-minute bucket.
     */
    public static void stamp(ItemStack s, long at, boolean roundMinute) {
        // Rounding down snaps at = 12345 to 12000, so torches stamped within the same minute carry
        // equal NBT. The cost is up to 1199 ticks less burn.
        s.m_41784_().m_128356_(TAG, roundMinute ? (at / BUCKET) * BUCKET : at);
    }
    /** Remaining ticks of a torch with burn time = the configured torch_total. */
    public static long left(ItemStack s, long now) {
        return left(s, now, FireBlocks.torchTotal(null));
    }
    /**
     * Remaining ticks given an explicit total burn length. An unstamped torch is treated as a fresh
     * full-length one.
     */
    public static long left(ItemStack s, long now, long total) {
        long at = outAt(s);
        // The result never goes below 0. An unstamped torch reports the full total.
        return at < 0 ? total : Math.max(0L, at - now);
    }

    // ======== Scan: strips stamps while burnout is off, stamps and burns out while on ========

    private static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // This runs on the server only, once every 20 player ticks, after the tick's work.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || p.f_19797_ % 20 != 0) return;
        long now = p.m_9236_().m_46467_();
        Inventory inv = p.m_150109_();
        if (!FireBlocks.burnout(p.m_9236_())) {
            // Burnout off: remove the TorchOutAt stamp from torches (and drop the tag if nothing else is left).
            for (int i = 0; i < inv.m_6643_(); i++) {
                ItemStack s = inv.m_8020_(i);
                if (s.m_150930_(Items.f_42000_) && s.m_41783_() != null && s.m_41783_().m_128441_(TAG)) {
                    s.m_41783_().m_128473_(TAG);
                    // An emptied tag is dropped so the torch matches untagged torches again.
                    if (s.m_41783_().m_128456_()) s.m_41751_(null);
                }
            }
            return;
        }
        boolean any = false;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_150930_(Items.f_42000_)) continue;
            any = true;
            long at = outAt(s);
            if (at < 0) {
                stamp(s, now + FireBlocks.torchTotal(p.m_9236_()), true);  // unstamped stack -> starts burning now
            } else if (now >= at) {
                // The burnt stack keeps only the count. Because the scan runs once a second,
                // burnout can be noticed up to 19 ticks late.
                inv.m_6836_(i, new ItemStack(FireRegistry.BURNT_TORCH_ITEM.get(), s.m_41613_()));
            }
        }
        // Only consolidate when the inventory holds torches.
        if (any) consolidate(inv);
    }

    /**
     * Merge compatible torch stacks in the main inventory (one pass), using {@link #canCombine}
     * and {@link #mergeInto}.
     */
    private static void consolidate(Inventory inv) {
        int size = inv.f_35974_.size();
        for (int i = 0; i < size; i++) {
            ItemStack a = inv.f_35974_.get(i);
            // Full and unstamped stacks cannot receive torches. The inner loop stops as soon as
            // the target fills.
            if (!a.m_150930_(Items.f_42000_) || a.m_41613_() >= a.m_41741_() || outAt(a) < 0) continue;
            for (int j = i + 1; j < size && a.m_41613_() < a.m_41741_(); j++) {
                ItemStack b = inv.f_35974_.get(j);
                if (!canCombine(a, b)) continue;
                mergeInto(a, b, b.m_41613_());
                // An emptied source is swapped for the shared empty stack so the slot reads as
                // free.
                if (b.m_41619_()) inv.f_35974_.set(j, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Whether two torch stacks may combine: both are stamped torches and their NBT is equal once
     * {@code TorchOutAt} is ignored.
     */
    static boolean canCombine(ItemStack a, ItemStack b) {
        if (!a.m_150930_(Items.f_42000_) || !b.m_150930_(Items.f_42000_) || outAt(a) < 0 || outAt(b) < 0) return false;
        // Both tags are non-null here, because outAt returned at least 0 for each stack.
        CompoundTag ta = a.m_41783_().m_6426_(), tb = b.m_41783_().m_6426_();
        ta.m_128473_(TAG);
        tb.m_128473_(TAG);                       // compare everything else
        return ta.equals(tb);
    }

    /**
     * Move up to {@code n} torches from {@code from} into {@code into}. If both are stamped with
     * different times, {@code into} gets the count-weighted average ({@code (qa·ea + qb·eb)/(qa+qb)}),
     * rounded to the nearest tick. Returns the amount moved.
     */
    static int mergeInto(ItemStack into, ItemStack from, int n) {
        // This is the smallest of the request, what the source holds and the room left in the
        // target. For example, n = 10, a source of 7 and a target at 60 of 64 moves 4.
        int move = Math.min(Math.min(n, from.m_41613_()), into.m_41741_() - into.m_41613_());
        if (move <= 0) return 0;
        // Only blend when both sides are stamped; otherwise the target's stamp is left as it is.
        long ea = outAt(into), eb = outAt(from);
        if (ea >= 0 && eb >= 0 && ea != eb) {
            int ca = into.m_41613_();
            // The blend runs in double so that large stamp times multiplied by counts cannot
            // overflow a long. For example, 10 torches at 24000 and 6 torches at 36000 give
            // (240000 + 216000) / 16 = 28500. Because the stamp is written unrounded, it no longer
            // sits on a minute boundary.
            long blend = Math.round(((double) ea * ca + (double) eb * move) / (ca + move));
            stamp(into, blend, false);
        }                                     // same stamp -> kept as-is
        // The count has to grow only after the blend, because the blend weights by the target's
        // old count.
        into.m_41769_(move);
        from.m_41774_(move);
        return move;
    }

    /** Cursor-stack clicks onto a slot: merge compatible torches whose stamps differ. */
    private static void onStackedOn(ItemStackedOnOtherEvent e) {
        ItemStack carried = e.getCarriedItem(), target = e.getStackedOnItem();
        Slot slot = e.getSlot();
        // Stacks that fail the second check are left to normal click handling, so this handler
        // only deals with stamps that differ.
        if (!canCombine(target, carried) || ItemStack.m_150942_(target, carried)) return;
        if (!slot.m_5857_(carried) || !slot.m_8010_(e.getPlayer())) return;
        if (target.m_41613_() >= Math.min(target.m_41741_(), slot.m_5866_(target))) return;

        int n = e.getClickAction() == ClickAction.SECONDARY ? 1 : carried.m_41613_(); // right-click: move one
        // This clamps to the slot's own limit as well as to the stack limit checked above.
        n = Math.min(n, slot.m_5866_(target) - target.m_41613_());
        if (mergeInto(target, carried, n) <= 0) return;
        slot.m_6654_();
        if (carried.m_41619_()) e.getCarriedSlotAccess().m_142104_(ItemStack.f_41583_);
        // The event is cancelled only after torches actually moved. Any early return lets the
        // click proceed as usual.
        e.setCanceled(true); // handled here
    }

    // ======== Placed blocks: burn down over time, relightable ========

    private static void onPlace(BlockEvent.EntityPlaceEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        BlockState s = e.getPlacedBlock();
        BlockPos pos = e.getPos();
        if (s.m_60713_(Blocks.f_50081_) || s.m_60713_(Blocks.f_50082_)) {
            ItemStack placing = held(e.getEntity(), Items.f_42000_);
            long total = FireBlocks.torchTotal(level);
            // Inherit the item's remaining burn (unstamped or burnout off = full).
            long left = FireBlocks.burnout(level) ? Math.min(total, left(placing, level.m_46467_(), total)) : total;
            // A torch with no burn left is placed already burnt, with a wall torch keeping its
            // facing.
            if (left <= 0) {
                level.m_7731_(pos, s.m_60713_(Blocks.f_50081_) ? FireRegistry.BURNT_TORCH.get().m_49966_()
                                : FireRegistry.BURNT_WALL_TORCH.get().m_49966_()
                                        .m_61124_(WallTorchBlock.f_58119_, s.m_61143_(WallTorchBlock.f_58119_)), 3);
            } else {
                placeBurning(level, pos, s.m_60713_(Blocks.f_50082_) ? s.m_61143_(WallTorchBlock.f_58119_) : null, left);
            }
        } else if (s.m_60713_(Blocks.f_50681_)) {
            Lanterns.placed(level, pos, s, held(e.getEntity(), Items.f_42778_));
        } else if (s.m_60734_() instanceof CampfireBlock) {
            Campfires.placed(level, pos, s);
        }
    }

    /** The player's hand stack that has a tag and is either {@code item} or empty; otherwise the empty stack. */
    static ItemStack held(Entity owner, Item item) {
        if (owner instanceof Player pl)
            for (InteractionHand h : InteractionHand.values()) {
                ItemStack held = pl.m_21120_(h);
                // A hand torch without a tag is skipped, so an unstamped torch gives no stack to
                // read burn time from.
                if (held.m_41783_() != null && (held.m_150930_(item) || held.m_41619_())) return held;
            }
        return ItemStack.f_41583_;
    }

    /** Place a burning torch whose stage and next tick follow from the remaining burn {@code left}. */
    static void placeBurning(ServerLevel level, BlockPos pos, @Nullable Direction wallFacing, long left) {
        // Stage from the burnt time (capped at 9); the next tick comes at the end of the current stage, at least 20 ticks away.
        int stageTicks = FireBlocks.torchStage(level);
        long burnt = Math.max(0, FireBlocks.torchTotal(level) - left);
        // This cap keeps the stage within TORCH_STAGE's 0..9 even when the total is longer than
        // ten stages.
        int stage = (int) Math.min(9, burnt / stageTicks);
        // For example, with total 24000, stage 2400 and left 10000: burnt is 14000, stage is 5 and
        // next is 800. With burnt at 2390, next would be 10 and is raised to 20.
        int next = (int) Math.max(20, stageTicks - burnt % stageTicks);
        BlockState st = wallFacing == null ? FireRegistry.BURNING_TORCH.get().m_49966_()
                : FireRegistry.BURNING_WALL_TORCH.get().m_49966_().m_61124_(WallTorchBlock.f_58119_, wallFacing);
        st = st.m_61124_(FireBlocks.TORCH_STAGE, stage);
        level.m_7731_(pos, st, 3);
        // Without this, a tick scheduled before a relight could fire early and advance the stage
        // of the new torch.
        level.m_183326_().m_193234_(new BoundingBox(pos)); // drop ticks already scheduled at this position
        level.m_186460_(pos, st.m_60734_(), next);
    }

    /** Burn-out moment: swap to the burnt block (wall-ness preserved) + fizz. */
    static void goOut(Level level, BlockPos pos, BlockState s) {
        BlockState out = s.m_61138_(WallTorchBlock.f_58119_)
                ? FireRegistry.BURNT_WALL_TORCH.get().m_49966_()
                        .m_61124_(WallTorchBlock.f_58119_, s.m_61143_(WallTorchBlock.f_58119_))
                : FireRegistry.BURNT_TORCH.get().m_49966_();
        level.m_7731_(pos, out, 3);
        FireBlocks.fizz(level, pos);
    }

    /** Relight a burnt or burning placed torch to full burn (with sound). */
    public static boolean relight(Level level, BlockPos pos, BlockState s) {
        // On the client, this only reports whether a relight applies and changes nothing.
        if (!(level instanceof ServerLevel sl)) return FireBlocks.burntTorch(s) || FireBlocks.burningTorch(s);
        if (!FireBlocks.burntTorch(s) && !FireBlocks.burningTorch(s)) return false;
        placeBurning(sl, pos, s.m_61138_(WallTorchBlock.f_58119_) ? s.m_61143_(WallTorchBlock.f_58119_) : null,
                FireBlocks.torchTotal(level));
        level.m_5594_(null, pos, SoundEvents.f_11942_, SoundSource.BLOCKS, 0.8f, 1.1f);
        return true;
    }

    // ======== Tooltip wording ================================================================

    /** Format remaining time as the "Burns out in m:ss" tooltip line (red under 5 minutes). */
    public static Component tooltip(ItemStack s, long now) {
        // Ticks become whole seconds. For example, 6000 ticks is 300 s, shown as 5:00 in gold,
        // while 299 s turns red.
        long left = left(s, now) / 20L;
        return Component.m_237113_(String.format("Burns out in %d:%02d", left / 60, left % 60))
                .m_130940_(left < 300 ? ChatFormatting.RED : ChatFormatting.GOLD);
    }

}
