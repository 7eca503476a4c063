/*
 * Runs a fuel generator block tied to a settlement. A server-side click finds the settlement
 * around the block and converts the held item into fuel units with fuelValue. For friendly towns
 * it adds those units to the settlement's shared fuel tank, capped at 100, and removes the items.
 * It also sets the block lit, grants faction reputation and credits a town delivery job. Every
 * linked click then reports the tank level, and the lit flag drives the smoke and ambient sound in
 * the client's random display tick.
 */
package com.lk.villages68.block;

import com.lk.villages68.Jobs;
import com.lk.villages68.Reputation;
import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The village generator: keeps the settlement's turrets running.
 * Feeding it fuel tops up the settlement's tank; once the tank is empty
 * the turrets go down.
 */
public class GeneratorBlock extends HorizontalDirectionalBlock {

    /**
     * Lit flag in the block state; it is set true on every refuel and gates the effects in the
     * random display tick.
     */
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    /**
     * New generators default to facing north and lit.
     */
    public GeneratorBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH).m_61124_(LIT, true));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(f_54117_, LIT);
    }

    /**
     * Faces the block opposite to the placer's horizontal look direction, so its front points back
     * at the player.
     */
    @Override public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }

    /** Fuel a given item buys: 3 apiece for coal and charcoal, more for the richer fuels,
     *  0 for anything else. */
    public static int fuelValue(ItemStack stack) {
        if (stack.m_150930_(Items.f_42413_) || stack.m_150930_(Items.f_42414_)) return 3;
        if (stack.m_150930_(Items.f_42585_)) return 5;
        if (stack.m_150930_(Items.f_42448_)) return 30;
        if (stack.m_150930_(Items.f_42200_)) return 27;
        // A zero result keeps the refuel branch in the click handler from running.
        return 0;
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                           InteractionHand hand, BlockHitResult hit) {
        // On the client the click is simply accepted; all tank changes happen on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // The settlement is found from the block position; a generator outside any settlement only
        // prints a grey hint.
        Settlement s = Settlements.get(level.m_7654_()).at(pos);
        if (s == null) {
            player.m_5661_(Component.m_237113_("This generator isn't hooked up to anything.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.SUCCESS;
        }
        ItemStack held = player.m_21120_(hand);
        int def = fuelValue(held);
        // Non-fuel items, or settlements that are not friendly towns, skip straight to the status
        // message below.
        if (def > 0 && s.friendlyTown()) {
            // The 99.5 threshold matches the rounded display, since anything at or above it would
            // already show 100%.
            if (s.fuel >= 99.5f) {
                player.m_5661_(Component.m_237113_("The tank's full.").m_130940_(ChatFormatting.YELLOW), true);
                return InteractionResult.SUCCESS;
            }
            // Sneaking offers the whole held stack, otherwise a single item.
            int want = player.m_6144_() ? held.m_41613_() : 1;
            // Caps the count at the items needed to fill the tank, rounded up; e.g. tank at 40, an
            // item worth 3, sneaking with 64: ceil(60 / 3) = 20 items, and the tank lands on
            // exactly 100. With a 30-unit item at 80, ceil(20 / 30) = 1, and the next line clips
            // the overshoot to 110.
            want = Math.min(want, (int) Math.ceil((100f - s.fuel) / def));
            // The reputation bonus below is want * def / 3 in integer arithmetic, floored at 1:
            // twenty 3-unit items give 20, and a single one gives 1.
            s.fuel = Math.min(100f, s.fuel + want * def);
            // Creative players keep their items.
            if (!player.m_7500_()) {
                // Bucketed fuel hands back the empty bucket
                if (held.m_150930_(Items.f_42448_)) player.m_21008_(hand, new ItemStack(Items.f_42446_));
                else held.m_41774_(want);
            }
            // Marks the settlement store as changed once the new fuel value has been written.
            Settlements.get(level.m_7654_()).m_77762_();
            // Flag 3 updates neighbours and clients so the lit state shows at once.
            level.m_7731_(pos, state.m_61124_(LIT, true), 3);
            level.m_5594_(null, pos, SoundEvents.f_11874_, SoundSource.BLOCKS, 0.8f, 0.8f);
            // Topping up the tank is seen as a friendly act by this settlement
            if (player instanceof ServerPlayer sp && !s.faction.hostile())
                Reputation.change(sp, s.faction, Math.max(1, want * def / 3),
                        "fuel for the generator", "fuel_" + s.id, 60);
            // Hauling fuel counts as a town job
            Jobs.delivered(player, s, "fuel", want * def);
        }
        // Shown on every click on a linked generator, whether it was fuelled or not. Under 1 the
        // tank is reported empty, and under 25 the text turns red with a low warning; e.g. 0.4
        // rounds to 0% and reads as empty.
        player.m_5661_(Component.m_237113_(s.name + " generator: "
                + Math.round(s.fuel) + "% fuel" + (s.fuel < 1 ? " (empty: turrets are down!)"
                : s.fuel < 25 ? " (running low)" : ""))
                .m_130940_(s.fuel < 25 ? ChatFormatting.RED : ChatFormatting.GREEN), true);
        return InteractionResult.SUCCESS;
    }

    /**
     * Runs only while lit. Roughly one call in three puffs a particle from a random point in the
     * middle of the top face, and one call in forty plays a quiet ambient sound.
     */
    @Override public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource r) {
        if (!state.m_61143_(LIT)) return;
        if (r.m_188503_(3) == 0)
            level.m_7106_(ParticleTypes.f_123762_, pos.m_123341_() + 0.3 + r.m_188500_() * 0.4,
                    pos.m_123342_() + 1.05, pos.m_123343_() + 0.3 + r.m_188500_() * 0.4, 0, 0.04, 0);
        if (r.m_188503_(40) == 0)
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    SoundEvents.f_11907_, SoundSource.BLOCKS, 0.6f, 0.6f, false);
    }
}
