/*
 * An item that, when used on a living entity, leashes it to the player only if it is both a `Mob`
 * and an `Enemy`, carries a custom name, is not already leashed and is alive. Unnamed hostiles get
 * a red action-bar hint instead.
 */
package com.lk.thermal68.gear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A lead for hostile mobs.
 *
 * Two limits apply:
 *   - it only takes <em>hostiles</em>, not every animal,
 *   - it only takes ones that have been <em>named</em> with a name tag.
 */
public class MobLeadItem extends Item {

    public MobLeadItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player,
                                                  LivingEntity target, InteractionHand hand) {
        // Anything that is not both a `Mob` and an `Enemy` returns `PASS`, so other interaction
        // handling still runs.
        if (!(target instanceof Mob mob) || !(target instanceof Enemy)) return InteractionResult.PASS;
        if (!mob.m_8077_()) {
            // The hint is sent only when the level's `f_46443_` flag is clear, yet both sides
            // return the same sided result so the click counts as handled.
            if (!player.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237113_("Name it with a name tag first.")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }
        // Already-leashed or dead mobs pass through untouched.
        if (mob.m_21523_() || !mob.m_6084_()) return InteractionResult.PASS;
        if (!player.m_9236_().f_46443_) {
            // The leash, sound and item use happen only when the level's `f_46443_` flag is clear;
            // the sound plays at the mob's position.
            mob.m_21463_(player, true);
            player.m_9236_().m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                    SoundEvents.f_12087_, SoundSource.NEUTRAL, 0.5F, 1.0F);
            // One lead is used up per leashing unless the player's `f_35937_` ability flag is set.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("A lead for hostile mobs. Only on ones you've named with a name tag.")
                .m_130940_(ChatFormatting.GRAY));
    }
}
