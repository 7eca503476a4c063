/*
 * Acts as a toggle: on the server, a use either drops the player's current hook with the reel
 * sound, or throws a new GrappleHook, plays the fire sound and costs one durability unless
 * m_150110_().f_35937_ is set. Both sides then apply a 6-tick cooldown and return the stack.
 */
package com.lk.electrical68.gear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Use and the hook leaves; use again while it's out and it comes back. */
public class GrapplingHookItem extends Item {
    public GrapplingHookItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server looks up or spawns hooks; GrappleHook.of returns null for a missing or
        // already flagged hook, and that is when a new one is thrown.
        if (!level.f_46443_) {
            GrappleHook out = GrappleHook.of(player);
            if (out != null) {
                out.m_146870_();
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), Gear.SND_GRAPPLE_REEL.get(), SoundSource.PLAYERS, 0.9F, 1.0F);
            } else {
                // The constructor puts the hook into GrappleHook's map and drops any earlier one
                // before the spawn.
                GrappleHook hook = new GrappleHook(level, player);
                hook.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.4F, 0.5F);
                level.m_7967_(hook);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), Gear.SND_GRAPPLE_FIRE.get(), SoundSource.PLAYERS, 0.8F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
                if (!player.m_150110_().f_35937_) {
                    // The callback receives the player and calls m_21190_ with the hand that was
                    // used.
                    stack.m_41622_(1, player, user -> user.m_21190_(hand));
                }
            }
        }
        player.m_36335_().m_41524_(this, 6);
        // Passes level.f_46443_, so client and server build the result differently.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Use: throw the hook; it reels you up to wherever it catches").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Use again or sneak: let go").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
