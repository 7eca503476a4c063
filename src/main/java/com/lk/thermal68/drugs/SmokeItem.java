/*
 * A tobacco item that the player holds in use: right-clicking starts the hold and plays a lighting
 * sound, and when the use time runs out the finish step applies the smoke's effects through
 * Smoking and shrinks the stack. The tooltip is built from the kind's regeneration time.
 */
package com.lk.thermal68.drugs;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A tobacco smoke. Held in use until done, then hands the player to
 * {@link Smoking#tobacco} and is used up (except in creative).
 */
public class SmokeItem extends Item {
    /**
     * The kind picks the use time, the effect applied on finish and the tooltip wording.
     */
    private final Smoking.Kind kind;

    public SmokeItem(Smoking.Kind kind, Properties p) {
        super(p);
        this.kind = kind;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.TOOT_HORN; // held up to the mouth
    }

    /**
     * At 20 ticks a second, a cigar is held 2.5s and the other kinds 1.6s.
     */
    @Override
    public int m_8105_(ItemStack stack) {
        // a cigar is a longer sit
        return kind == Smoking.Kind.CIGAR ? 50 : 32;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        // Only the server plays the sound, with no excluded player, so nearby clients hear it
        // once.
        if (!level.f_46443_) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11942_, SoundSource.PLAYERS, 0.4f, 1.3f);
        }
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.f_46443_ && entity instanceof ServerPlayer p) {
            // Effects run only on the server side. The stack still shrinks on both sides so the
            // client's view stays in step.
            Smoking.tobacco(p, kind);
        }
        if (!(entity instanceof Player player) || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Whole seconds print without a decimal, e.g. 60 ticks gives "3", while 50 ticks gives
        // "2.5".
        float secs = kind.regenTicks / 20.0f;
        tooltip.add(Component.m_237113_("A moment's regeneration ("
                + (secs % 1 == 0 ? String.valueOf((int) secs) : String.valueOf(secs)) + "s), then it costs you:")
                .m_130940_(ChatFormatting.GRAY));
        // This switch expression has no default, so it must name every Kind constant.
        tooltip.add(Component.m_237113_(switch (kind) {
            case HAND_ROLLED -> "chest pain, short of breath, harsh on the lungs";
            case CIGARETTE -> "chest pain, short of breath (the filter takes the edge off)";
            case CIGAR -> "a burning mouth and throat (you don't inhale it)";
        }).m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Regeneration once every 45 seconds at most; the harm every time")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
