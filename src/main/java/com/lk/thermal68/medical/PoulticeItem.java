/*
 * Defines an item whose use lasts 20 ticks, about one second, in the bow pose, and is started
 * through ItemUtils.m_150959_. In m_5922_ it gives effect f_19605_ for 60 ticks at amplifier 0,
 * the three seconds the tooltip states, plays a sound, and removes one item from the stack.
 */
package com.lk.thermal68.medical;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A poultice: held use for a second gives a short Regeneration pulse (3s) and is consumed outside
 * creative mode.
 */
public class PoulticeItem extends Item {

    public PoulticeItem(Properties properties) {
        super(properties);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 20;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        if (!level.f_46443_) {
            user.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0));
            level.m_5594_(null, user.m_20183_(), SoundEvents.f_12392_, SoundSource.PLAYERS, 0.6f, 1.4f);
        }
        // A user that is not a player always loses one item; a player keeps it only when their
        // abilities flag f_35937_ is set.
        if (!(user instanceof Player p) || !p.m_150110_().f_35937_) stack.m_41774_(1);
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Hold right-click for a second: Regeneration for 3 seconds")
                .m_130940_(ChatFormatting.GRAY));
    }
}
