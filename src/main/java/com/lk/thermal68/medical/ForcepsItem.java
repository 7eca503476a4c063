package com.lk.thermal68.medical;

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
 * Medical forceps: pulls lodged bullets, arrows and shrapnel. Right-click
 * pulls your own; used on a player, or on a limb in the health screen, pulls
 * theirs.
 */
public class ForcepsItem extends Item implements ISimpleMedicalUsable {
    public ForcepsItem(Properties props) {
        super(props.m_41503_(64));
    }

    /** Right-click: pull one of your OWN lodged bullets/arrows/shrapnel. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        // The pull starts only when f_46443_ is false and the user is a ServerPlayer; the holder
        // returned below is built from the same f_46443_ value.
        if (!level.f_46443_ && user instanceof ServerPlayer su)
            LodgedBullets.start(su, su, LodgedBullets.anyLimb(su), 1);
        return InteractionResultHolder.m_19092_(user.m_21120_(hand), level.f_46443_);
    }

    /** Use on another player: pulls one of theirs. */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player user,
                                     LivingEntity target, InteractionHand hand) {
        // Non-player targets get PASS, so the item does nothing to mobs.
        if (!(target instanceof Player)) return InteractionResult.PASS;
        // The pull needs both the user and the target to be ServerPlayers; otherwise only the
        // result below is returned.
        if (!user.m_9236_().f_46443_ && user instanceof ServerPlayer su
                && target instanceof ServerPlayer ts)
            LodgedBullets.start(su, ts, LodgedBullets.anyLimb(ts), 1);
        return InteractionResult.m_19078_(user.m_9236_().f_46443_);
    }

    /** Health-screen use on a limb: pulls from that limb (any limb when none
     *  is given). */
    @Override
    public ItemStack onMedicalUse(Limb limb, ServerPlayer user, ServerPlayer target,
                                  ItemStack stack) {
        // With no limb given, anyLimb picks the key, and the arrow and shrapnel fallback below is
        // skipped.
        String key = limb == null ? LodgedBullets.anyLimb(target) : limb.toString();
        // no bullet in the limb: go for an arrow, then shrapnel
        if (limb != null && LodgedBullets.count(target, key) <= 0) {
            // Bullets come first, then arrows ("A_" prefix), then shrapnel ("S_" prefix). If the
            // limb has none of them, the plain bullet key is still passed to start.
            if (LodgedBullets.count(target, "A_" + key) > 0) key = "A_" + key;
            else if (LodgedBullets.shrapnel(target, limb) > 0) key = "S_" + key;
        }
        LodgedBullets.start(user, target, key, 1);
        // The same stack comes back unchanged; this method does not consume it.
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_(
                        "Pulls out lodged bullets, arrows and shrapnel: cleaner than fingers or tweezers")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(
                        "Right-click: yourself. On a player, or a limb in the health screen: them")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
