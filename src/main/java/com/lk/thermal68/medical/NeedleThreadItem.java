/*
 * Keeps a per-stack stitch count, from zero to three, under the "Thread" tag and spends it on limb
 * sutures from the health screen. thread and setThread are the only readers and writers of that
 * tag, and both clamp into range, so a stack with no tag counts as fully threaded. onMedicalUse
 * applies a fifth of a suture and returns a stack one stitch lower, or refuses when the count is
 * empty. Re-threading is a held use that only starts below three stitches with string in the other
 * hand, and finishing it trades one string for one stitch.
 */
package com.lk.thermal68.medical;

import java.util.List;

import net.adinvas.prototype_pain.item.IAllowInMedicbags;
import net.adinvas.prototype_pain.item.ISimpleMedicalUsable;
import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Needle and thread: holds up to three stitches, each worth a fifth of a Medical Suture when used on a limb from the
 * health screen.
 *
 * <p>Re-threading: string in the other hand, hold right-click; each use spends one string and adds one stitch.
 */
public class NeedleThreadItem extends Item implements ISimpleMedicalUsable, IAllowInMedicbags {
    /** Uses per length. */
    public static final int MAX = 3;
    private static final String KEY = "Thread";

    public NeedleThreadItem(Properties p) {
        super(p);
    }

    /**
     * Because of the clamping, a stored 7 reads as 3 and a stored -2 reads as 0; a stack with no
     * tag reads as MAX, not zero.
     */
    public static int thread(ItemStack s) {
        return s.m_41783_() != null && s.m_41783_().m_128441_(KEY) ? Mth.m_14045_(s.m_41783_().m_128451_(KEY), 0, MAX) : MAX;
    }

    public static void setThread(ItemStack s, int n) {
        s.m_41784_().m_128405_(KEY, Mth.m_14045_(n, 0, MAX));
    }

    /** Stitches a fifth of a suture's worth; creative mode doesn't use up thread. */
    public ItemStack onMedicalUse(Limb limb, ServerPlayer source, ServerPlayer target, ItemStack stack) {
        int t = thread(stack);
        if (t <= 0) {
            source.m_5661_(Component
                    .m_237113_("Out of thread: hold string in your other hand and right-click")
                    .m_130940_(ChatFormatting.GRAY), true);
            return stack;
        }
        // Five stitches at 0.2 each add up to one full suture, which takes two lengths of thread.
        PainData.suture(target, limb, 0.2f);
        ItemStack left = stack.m_41777_();
        // In creative mode the returned stack keeps its stitch count, so the needle never runs
        // out.
        if (!source.m_150110_().f_35937_) {
            setThread(left, t - 1);
        }
        return left;
    }

    public SoundEvent getUseSound() {
        return SoundEvents.f_12641_;
    }

    // re-threading from string in the other hand

    private static boolean stringInOtherHand(Player p, InteractionHand hand) {
        // Checks whichever hand is not holding the needle, so the needle works from either hand.
        return p.m_21120_(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND)
                .m_150930_(Items.f_42401_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player p, InteractionHand hand) {
        ItemStack s = p.m_21120_(hand);
        // Holding only starts when a stitch is missing and string is ready; at three stitches,
        // right-clicking does nothing with the needle.
        if (thread(s) < MAX && stringInOtherHand(p, hand)) {
            p.m_6672_(hand);
            return InteractionResultHolder.m_19096_(s);
        }
        return InteractionResultHolder.m_19098_(s);
    }

    public int m_8105_(ItemStack stack) {
        return 8;
    }

    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        // Only the server changes the stack; on the client the stack is returned as it is.
        if (!level.f_46443_ && user instanceof Player p) {
            InteractionHand hand = p.m_7655_();
            ItemStack string = p.m_21120_(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            // Both conditions are checked again because the other hand or the count may have
            // changed while the use was held.
            if (string.m_150930_(Items.f_42401_) && thread(stack) < MAX) {
                // Creative players gain a stitch without spending any string.
                if (!p.m_150110_().f_35937_) {
                    string.m_41774_(1);
                }
                setThread(stack, thread(stack) + 1);
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 0.7f, 1.6f);
                p.m_5661_(Component
                        .m_237113_("Threaded: " + thread(stack) + "/" + MAX)
                        .m_130940_(ChatFormatting.GRAY), true);
            }
        }
        return stack;
    }

    // the durability bar shows the thread left

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The bar stays hidden at full thread and appears once the first stitch is used.
        return thread(stack) < MAX;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Maps the stitch count onto the 13-step bar: two stitches give round(8.67) = 9, one gives
        // round(4.33) = 4, and none gives 0.
        return Math.round(13f * thread(stack) / MAX);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        return 0xE8E0D0;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Thread: " + thread(stack) + "/" + MAX).m_130940_(ChatFormatting.WHITE));
        tip.add(Component
                .m_237113_("Use it on a limb from the health screen: a fifth of a Medical Suture per stitch.")
                .m_130940_(ChatFormatting.GRAY));
        tip.add(Component
                .m_237113_("Re-thread: string in your other hand, hold right-click (one length each time).")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
