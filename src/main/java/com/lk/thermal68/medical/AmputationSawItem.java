package com.lk.thermal68.medical;

import java.util.Arrays;
import java.util.List;

import net.adinvas.prototype_pain.item.ISimpleMedicalUsable;
import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The saw for AMPUTATION (see {@link Amputation}). Stacks to 1, 8 uses.
 * - Sneak + right-click: cycle the selected limb.
 * - Right-click: amputate the selected limb on yourself.
 * - Right-click on another player: their selected limb (or, if none or already gone, their worst
 *   one) gets a [YES] prompt.
 */
public class AmputationSawItem extends Item implements ISimpleMedicalUsable {

    public AmputationSawItem(Item.Properties props) {
        super(props.m_41487_(1).m_41503_(8));
    }

    /**
     * Either hand counts here, though use and use on a player act only for the main hand.
     */
    public static boolean holding(Player p) {
        return p.m_21205_().m_41720_() instanceof AmputationSawItem
                || p.m_21206_().m_41720_() instanceof AmputationSawItem;
    }

    /** The limb selected with the picker, if any. */
    public static String selected(ItemStack s) {
        return s.m_41782_() && s.m_41783_().m_128441_("selected_limb") ? s.m_41783_().m_128461_("selected_limb") : null;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player p, InteractionHand hand) {
        ItemStack s = p.m_21120_(hand);
        // Off-hand use is passed over. Only the main hand picks or saws.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.m_19098_(s);
        }
        // The picker and the request run on the server only.
        if (!level.f_46443_ && p instanceof ServerPlayer sp) {
            if (p.m_6144_()) {
                // sneak + use: cycle the selected limb
                String cur = selected(s);
                // A missing or unknown stored name gives -1, so the next pick is LEFT_ARM.
                // RIGHT_FOOT wraps back to LEFT_ARM.
                int i = cur == null ? -1 : Arrays.asList(Amputation.SAFE).indexOf(cur);
                String next = Amputation.SAFE[(i + 1) % Amputation.SAFE.length];
                s.m_41784_().m_128359_("selected_limb", next);
                sp.m_5661_(Component.m_237113_("Selected: " + LodgedBullets.nice(next)).m_130940_(ChatFormatting.YELLOW), true);
            } else {
                // use on yourself: the selected limb only
                String limb = selected(s);
                // Self-use never falls back to the worst limb, unlike use on another player.
                if (limb == null) {
                    sp.m_5661_(Component.m_237113_("Sneak + right-click to pick a limb first")
                            .m_130940_(ChatFormatting.GRAY), true);
                } else {
                    Amputation.request(sp, sp, limb);
                }
            }
        }
        return InteractionResultHolder.m_19092_(s, level.f_46443_);
    }

    /** On another player: the selected limb, or their worst one if none is selected or it's already
     *  gone, then ask through Amputation.request. */
    @Override
    public InteractionResult m_6880_(ItemStack s, Player p, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof Player) || hand != InteractionHand.MAIN_HAND || p.m_6144_()) {
            return InteractionResult.PASS;   // only plain main-hand use on a player
        }
        // Both players must be server-side players for anything to happen here.
        if (!p.m_9236_().f_46443_ && p instanceof ServerPlayer sp && target instanceof ServerPlayer t) {
            String limb = selected(s);
            // The fallback keeps a stale or missing selection from blocking the prompt.
            if (limb == null || Amputation.amputated(t, limb)) {
                limb = Amputation.worstLimb(t);
            }
            // worstLimb returns null only when every SAFE limb is gone.
            if (limb == null) {
                sp.m_5661_(Component.m_237113_("There's nothing left to amputate").m_130940_(ChatFormatting.GRAY), true);
            } else {
                Amputation.request(sp, t, limb);
            }
        }
        return InteractionResult.m_19078_(p.m_9236_().f_46443_);
    }

    @Override
    public ItemStack onMedicalUse(Limb limb, ServerPlayer source, ServerPlayer target, ItemStack stack) {
        if (limb != null) {
            // A limb not in SAFE, such as BODY or HEAD, is ignored by request(). Picking yourself
            // here opens the sawing directly. The stack is always returned unchanged.
            Amputation.request(source, target, limb.name());   // health screen path
        }
        return stack;
    }

    @Override
    public void m_7373_(ItemStack s, @Nullable Level l, List<Component> t, TooltipFlag f) {
        String sel = selected(s);
        t.add(Component.m_237113_("Saws off an arm, hand, leg or foot. No going back.").m_130940_(ChatFormatting.GRAY));
        t.add(Component.m_237113_("Sneak + right-click: pick a limb" + (sel == null ? "" : " (now: " + LodgedBullets.nice(sel) + ")"))
                .m_130940_(ChatFormatting.DARK_GRAY));
        t.add(Component.m_237113_("Right-click: saw it off yourself. On a player: they're asked first")
                .m_130940_(ChatFormatting.DARK_GRAY));
        t.add(Component.m_237113_("Or Amputate on a limb in the health screen").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
