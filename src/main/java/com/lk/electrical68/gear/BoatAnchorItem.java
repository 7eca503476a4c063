/*
 * Item that toggles the anchor of the boat its user rides, asking Anchors to do so on the server,
 * and then applies a 20-tick cooldown. When the user is not in a boat it only shows a hint and
 * passes.
 */
package com.lk.electrical68.gear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Use it while riding a boat to anchor where you sit; use it again to haul
 * the anchor up. The anchor state itself is handled server-side by Anchors.
 */
public class BoatAnchorItem extends Item {
    public BoatAnchorItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Any vehicle other than a Boat, or none, gives the hint; it is sent only from the server
        // side, so it appears once.
        if (!(player.m_20202_() instanceof Boat boat)) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237113_(
                        "Get in a boat to drop the anchor")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResultHolder.m_19098_(stack);
        }
        // Both sides reach here, but only the server toggles; the cooldown is set on both, so
        // neither side accepts a repeat use within 20 ticks.
        if (!level.f_46443_) Anchors.toggle(boat, player);
        // One-second cooldown between toggles.
        player.m_36335_().m_41524_(this, 20);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines,
            TooltipFlag flag) {
        lines.add(Component.m_237113_(
                "In a boat, use it to drop anchor: the boat holds still, even with nobody in it")
                .m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_("Use it again to haul it up")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
