/*
 * Lets players stock a friendly settlement's food and water from a storehouse block. A server-side
 * click finds the settlement at the block and, for a friendly town, tries food first and water
 * second. The held item's value from Needs tops up the matching store to its capacity, the item is
 * consumed or swapped for an empty container, reputation is granted, and the store is marked
 * changed. Every click on a friendly town ends with the Needs summary, which is red while the
 * settlement has any hunger or thirst days.
 */
package com.lk.villages68.block;

import com.lk.villages68.Jobs;
import com.lk.villages68.Needs;
import com.lk.villages68.Reputation;
import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The village storehouse: hand it food or water to stock a friendly
 * settlement. A gift to the settlement banks reputation with its faction.
 */
public class StorehouseBlock extends HorizontalDirectionalBlock {

    /**
     * Defaults to facing north; facing is the only state property.
     */
    public StorehouseBlock(BlockBehaviour.Properties p) {
        super(p);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(f_54117_);
    }

    /**
     * The front faces the placing player.
     */
    @Override public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                           Player player, InteractionHand hand, BlockHitResult hit) {
        // Client clicks succeed without effect; the server does the work.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        Settlement s = Settlements.get(level.m_7654_()).at(pos);
        // An unlinked block and a settlement that is not a friendly town both show the same
        // empty-shelves text and change nothing.
        if (s == null || !s.friendlyTown()) {
            player.m_5661_(Component.m_237113_("Empty shelves.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.SUCCESS;
        }
        ItemStack held = player.m_21120_(hand);
        // Both values are read up front. An item with a food value takes the food branch whenever
        // the larder has room, so water is tried only when food is full or the item is not food.
        float food = Needs.rations(held), water = Needs.waterValue(held);
        if (food > 0 && s.food < s.foodCapacity()) {
            int n = player.m_6144_() ? held.m_41613_() : 1;
            // Uses only as many items as the gap needs, rounded up and at least one; e.g. capacity
            // 50, stock 44, rations 2.5 per item, sneaking with 10: ceil(6 / 2.5) = 3 items, and
            // the stock is clipped to 50.
            n = Math.max(1, Math.min(n, (int) Math.ceil((s.foodCapacity() - s.food) / food)));
            s.food = Math.min(s.foodCapacity(), s.food + n * food);
            // Creative players keep the items.
            if (!player.m_7500_()) held.m_41774_(n);
            level.m_5594_(null, pos, SoundEvents.f_11724_, SoundSource.BLOCKS, 0.8f, 1.0f);
            // Stocking the larder earns rep with the settlement's faction, scaled by the food given
            if (player instanceof ServerPlayer sp && !s.faction.hostile())
                Reputation.change(sp, s.faction, Math.max(1, Math.round(n * food * 2)),
                    "food for " + s.name, "food_" + s.id, 60);
            // The job credit counts the items handed over. The reputation above is round(n * food
            // * 2), at least 1, so the three items in the example give 15.
            Jobs.delivered(player, s, "food", n);
            Settlements.get(level.m_7654_()).m_77762_();
        } else if (water > 0 && s.water < s.waterCapacity()) {
            s.water = Math.min(s.waterCapacity(), s.water + water);
            if (!player.m_7500_()) {
                // a water bucket hands back the empty bucket, anything else an empty bottle
                if (held.m_150930_(Items.f_42447_)) player.m_21008_(hand, new ItemStack(Items.f_42446_));
                else {
                    held.m_41774_(1);
                    // The empty bottle goes into the inventory rather than the hand, because the
                    // rest of the held stack stays in the hand.
                    player.m_150109_().m_36054_(new ItemStack(Items.f_42590_));
                }
            }
            level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.BLOCKS, 0.8f, 1.0f);
            // Water earns rep too
            if (player instanceof ServerPlayer sp && !s.faction.hostile())
                Reputation.change(sp, s.faction, Math.max(1, Math.round(water)),
                    "water for " + s.name, "water_" + s.id, 30);
            // Reputation for water is the rounded water value, at least 1, and it passes 30 as the
            // last argument where food passes 60.
            Settlements.get(level.m_7654_()).m_77762_();
        }
        // Always report the settlement's current stocks
        player.m_5661_(Component.m_237113_(Needs.summary(s))
                .m_130940_(s.hungerDays > 0 || s.thirstDays > 0 ? ChatFormatting.RED : ChatFormatting.GREEN), true);
        return InteractionResult.SUCCESS;
    }
}
