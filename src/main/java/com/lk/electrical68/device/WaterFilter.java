/*
 * Tracks dirty cups, clean cups and purification progress as integers in the block entity's cfg
 * tag, and moves water between those counts and held items. tick advances progress by one per call
 * while the filter works, turning one dirty cup clean every SECONDS_PER_CUP calls, and keeps the
 * grid and the active flag in step with whether work remains. use handles the player side,
 * refusing or accepting items by the current counts and marking the grid afterwards. Item purity
 * is read from and written to a Purity integer on the item's tag.
 */
package com.lk.electrical68.device;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;

/**
 * The water filter: put unpurified water in as bottles (one cup each) or a bucket
 * ({@link #CAPACITY} cups); while powered, each cup purifies in {@link #SECONDS_PER_CUP}.
 * Purified water comes back either as a bucket (all cups) or as bottles drawn one by one.
 * The cup counts are kept in the block entity's config tag.
 */
final class WaterFilter {
    /** Cups the filter holds; a full bucket's worth. */
    static final int CAPACITY = 10;
    /** Seconds a cup takes to purify. */
    static final int SECONDS_PER_CUP = 6;

    /**
     * Keys in be.cfg; a missing key reads as 0, so a new filter starts empty with no progress.
     */
    private static final String DIRTY = "waterDirty";
    private static final String CLEAN = "waterClean";
    private static final String PROGRESS = "waterProgress";

    private WaterFilter() {}

    static int dirty(DeviceBlockEntity be) {
        return be.cfg.m_128451_(DIRTY);
    }

    static int clean(DeviceBlockEntity be) {
        return be.cfg.m_128451_(CLEAN);
    }

    private static void set(DeviceBlockEntity be, int dirty, int clean) {
        // Negative counts are clamped to 0 before storing, and the block entity is marked changed
        // on each write.
        be.cfg.m_128405_(DIRTY, Math.max(0, dirty));
        be.cfg.m_128405_(CLEAN, Math.max(0, clean));
        be.m_6596_();
    }

    static boolean working(DeviceBlockEntity be) {
        // Only dirty cups count as work; clean cups waiting to be drawn do not keep the filter
        // running.
        return dirty(be) > 0;
    }

    static void tick(DeviceBlockEntity be, ServerLevel sl) {
        // Filtering needs power, a positive draw and at least one dirty cup; without any of them
        // progress stays where it stopped rather than resetting.
        boolean working = be.powered && be.draw > 0 && working(be);
        if (working) {
            int p = be.cfg.m_128451_(PROGRESS) + 1;
            // Example: with 2 dirty and 0 clean, the sixth working call resets progress and leaves
            // 1 dirty and 1 clean.
            if (p >= SECONDS_PER_CUP) {
                p = 0;
                set(be, dirty(be) - 1, clean(be) + 1);
                sl.m_5594_(null, be.m_58899_(), SoundEvents.f_11772_, SoundSource.BLOCKS, 0.35f, 1.6f);
                // Finishing the last dirty cup changes the demand, so the grid is marked at once.
                if (!working(be)) be.markGrid();
            } else if (sl.f_46441_.m_188503_(3) == 0) {
                sl.m_5594_(null, be.m_58899_(), SoundEvents.f_11774_, SoundSource.BLOCKS, 0.3f, 1.4f);
            }
            be.cfg.m_128405_(PROGRESS, p);
            be.m_6596_();
        }
        // Marks the grid whenever the current draw disagrees with whether the filter should draw
        // power, such as when water arrives while idle or power goes away.
        if ((be.draw > 0) != (be.powered && working(be))) be.markGrid();
        be.setActive(working);
    }

    static String status(DeviceBlockEntity be) {
        int d = dirty(be), c = clean(be);
        // With no dirty cups the filter reads ready if any clean cups remain and empty otherwise;
        // with dirty cups it reads filtering or no power. The § codes colour the text and are
        // stripped for the chat message in use.
        String state = d == 0 ? (c > 0 ? "§aready" : "§7empty")
                : (be.powered ? "§bfiltering" : "§cno power");
        return String.format(Locale.ROOT, "Water: %d dirty, %d clean of %d cups (%s§r)",
                d, c, CAPACITY, state);
    }

    private static boolean isWaterBottle(ItemStack st) {
        return st.m_150930_(Items.f_42589_) && PotionUtils.m_43579_(st) == Potions.f_43599_;
    }

    private static int purity(ItemStack st) {
        CompoundTag tag = st.m_41783_();
        // Items without a Purity value count as 2, so only water marked 3 by purified is refused
        // as already purified.
        return tag != null && tag.m_128441_("Purity") ? tag.m_128451_("Purity") : 2;
    }

    private static ItemStack purified(ItemStack st) {
        st.m_41784_().m_128405_("Purity", 3);
        return st;
    }

    private static void say(Player p, String text, ChatFormatting color) {
        p.m_5661_(Component.m_237113_(text).m_130940_(color), true);
    }

    /** Interaction: an unpurified water bottle deposits a cup; an unpurified water bucket fills an
     *  empty filter; an empty bottle draws one purified cup; an empty bucket draws a full purified
     *  bucket; anything else shows the status. Returns SUCCESS. */
    static InteractionResult use(DeviceBlockEntity be, Player player, InteractionHand hand) {
        ItemStack st = player.m_21120_(hand);
        int d = dirty(be), c = clean(be);
        BlockPos pos = be.m_58899_();
        Level level = player.m_9236_();
        if (isWaterBottle(st)) {
            // A bottle adds one dirty cup only if dirty plus clean is below CAPACITY; for example
            // 9 in the filter accepts one more, 10 refuses.
            if (purity(st) >= 3) say(player, "That water is already purified.", ChatFormatting.GRAY);
            else if (d + c >= CAPACITY) say(player, "The filter is full (" + CAPACITY + " cups).", ChatFormatting.YELLOW);
            else {
                set(be, d + 1, c);
                // The hand receives what the item helper returns for the used bottle and an empty
                // bottle.
                player.m_21008_(hand, ItemUtils.m_41813_(st, player, new ItemStack(Items.f_42590_)));
                level.m_5594_(null, pos, SoundEvents.f_11769_, SoundSource.BLOCKS, 1f, 1f);
            }
        } else if (st.m_150930_(Items.f_42447_)) {
            if (purity(st) >= 3) say(player, "That water is already purified.", ChatFormatting.GRAY);
            else if (d + c > 0) say(player, "A bucket is " + CAPACITY + " cups: empty the filter first (" + (d + c) + " in it).", ChatFormatting.YELLOW);
            else {
                set(be, CAPACITY, 0);
                player.m_21008_(hand, ItemUtils.m_41813_(st, player, new ItemStack(Items.f_42446_)));
                level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.BLOCKS, 1f, 1f);
            }
        } else if (st.m_150930_(Items.f_42590_)) {
            if (c <= 0) say(player, d > 0 ? "Nothing clean yet, still filtering." : "The filter is empty.", ChatFormatting.GRAY);
            else {
                set(be, d, c - 1);
                player.m_21008_(hand, ItemUtils.m_41813_(st, player,
                        purified(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_))));
                level.m_5594_(null, pos, SoundEvents.f_11770_, SoundSource.BLOCKS, 1f, 1f);
            }
        } else if (st.m_150930_(Items.f_42446_)) {
            // A bucket takes exactly CAPACITY clean cups; dirty cups are left as they are.
            if (c < CAPACITY) say(player, "A bucket needs all " + CAPACITY + " cups clean (" + c + " now). Use bottles for less.", ChatFormatting.GRAY);
            else {
                set(be, d, c - CAPACITY);
                player.m_21008_(hand, ItemUtils.m_41813_(st, player, purified(new ItemStack(Items.f_42447_))));
                level.m_5594_(null, pos, SoundEvents.f_11781_, SoundSource.BLOCKS, 1f, 1f);
            }
        } else {
            // The status path returns without marking the grid, since no counts changed.
            say(player, status(be).replaceAll("§.", ""), ChatFormatting.AQUA);
            return InteractionResult.SUCCESS;
        }
        // Reached after every item branch, refusals included, so the grid is re-evaluated after
        // any item interaction.
        be.markGrid();
        return InteractionResult.SUCCESS;
    }
}
