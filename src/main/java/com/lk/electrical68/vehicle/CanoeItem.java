/*
 * Places a Canoe entity, small or large, where the player's view ray meets a block or fluid,
 * facing the way the player faces, and explains the paddler speed rule in its tooltip. The entity
 * is built on both sides but spawned, and the item used up, only on the server and only if the
 * spot is clear.
 */
package com.lk.electrical68.vehicle;

import com.lk.electrical68.registry.ModRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Places a canoe or a large canoe where the player is looking. */
public class CanoeItem extends Item {

    /**
     * Picks the large canoe entity type, which Canoe checks to get nine seats, closer spacing and
     * half the base speed.
     */
    private final boolean large;

    public CanoeItem(boolean large, Item.Properties props) {
        super(props.m_41487_(1));
        this.large = large;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        HitResult hit = m_41435_(level, player, ClipContext.Fluid.ANY);
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.m_19098_(held);
        }
        Vec3 at = hit.m_82450_();
        Canoe canoe = new Canoe(large ? ModRegistry.LARGE_CANOE.get() : ModRegistry.CANOE.get(), level);
        canoe.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The previous position matches the new one, so the entity has no earlier position to move
        // from.
        canoe.f_19854_ = at.f_82479_; canoe.f_19855_ = at.f_82480_; canoe.f_19856_ = at.f_82481_;
        canoe.m_146922_(player.m_146908_());
        // A blocked spot fails and keeps the item.
        if (!level.m_45756_(canoe, canoe.m_20191_())) return InteractionResultHolder.m_19100_(held);
        if (!level.m_5776_()) {
            level.m_7967_(canoe);
            level.m_220400_(player, GameEvent.f_157810_, at);
            // Players with instant build keep the item.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
        }
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        return InteractionResultHolder.m_19092_(held, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        if (large) {
            // From Canoe.speed: alone a large canoe moves at 0.5 × 1.25 = 0.625, and nine paddlers
            // give 0.625 × (1 + 0.5 × 8) = 3.125, five times that.
            tip.add(Component.m_237113_("9 seats; the front one steers. Slow alone (half a canoe's speed),")
                    .m_130940_(ChatFormatting.GRAY));
            tip.add(Component.m_237113_("but every extra paddler adds half again: five times as fast full.")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            // Three paddlers give 1.25 × (1 + 0.5 × 2) = 2.5, twice the lone speed of 1.25.
            tip.add(Component.m_237113_("3 seats; the front one steers. Every extra paddler adds half again:")
                    .m_130940_(ChatFormatting.GRAY));
            tip.add(Component.m_237113_("twice as fast with all three.").m_130940_(ChatFormatting.GRAY));
        }
    }
}
