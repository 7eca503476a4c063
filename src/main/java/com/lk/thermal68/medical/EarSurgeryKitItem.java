/*
 * Restores a patient's hearing through one shared operate() reached three ways: holding use on
 * yourself, using the item on another player, or the medical-use hook from the health screen.
 * operate() calls Hearing.restore, adds 35 to the head's pain (capped at 100) through PainData,
 * plays a sound at the patient and messages both sides. It then shrinks the stack passed to it by
 * one unless the surgeon's f_35937_ flag is set. Because the stack is reduced in place, each path
 * hands back or leaves that same reduced stack.
 */
package com.lk.thermal68.medical;

import java.util.List;

import net.adinvas.prototype_pain.item.ISimpleMedicalUsable;
import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
 * Ear surgery kit: rebuilds the eardrums — hearing back to 100%, deafness
 * cured, even permanent deafness. One use. Hold to operate on yourself, use it
 * on another player, or use it from the health screen (medical item mechanic).
 */
public class EarSurgeryKitItem extends Item implements ISimpleMedicalUsable {

    public EarSurgeryKitItem(Properties p) { super(p.m_41487_(1)); }

    /** The operation itself, shared by every path. */
    private static void operate(ServerPlayer surgeon, ServerPlayer patient, ItemStack stack) {
        Hearing.restore(patient);
        // the operation adds pain to the head
        Object head = PvpLocational.limbOf("HEAD");
        // When the HEAD limb can't be resolved, the pain step is skipped but hearing is still
        // restored.
        if (head != null) {
            float hp = PainData.getLimb(patient, "getLimbPain", head, 0f);
            // For example, pain 80 becomes min(100, 115) = 100; a failed read gives 0, so the pain
            // becomes 35.
            PainData.setLimb(patient, "setLimbPain", head, Math.min(100f, hp + 35f));
        }
        patient.m_9236_().m_6263_(null, patient.m_20185_(), patient.m_20186_(), patient.m_20189_(),
            SoundEvents.f_12275_, SoundSource.PLAYERS,
            0.5f, 1.6f);
        patient.m_5661_(Component.m_237113_("Your hearing is back")
            .m_130940_(ChatFormatting.GREEN), false);
        // This is a reference comparison, so when operating on yourself only the patient message
        // is sent.
        if (surgeon != patient)
            surgeon.m_5661_(Component.m_237113_("You repaired " + patient.m_36316_().getName() + "'s eardrums")
                .m_130940_(ChatFormatting.GREEN), true);
        if (!surgeon.m_150110_().f_35937_) stack.m_41774_(1);
    }

    // --- hold to operate on self ---
    @Override public UseAnim m_6164_(ItemStack s) { return UseAnim.BOW; }
    /**
     * Holding takes 60 ticks before m_5922_ runs the operation.
     */
    @Override public int m_8105_(ItemStack s) { return 60; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player p, InteractionHand hand) {
        // This only starts the hold; nothing is changed until the use finishes.
        p.m_6672_(hand);
        return InteractionResultHolder.m_19096_(p.m_21120_(hand));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The operation runs only on the server and only for a ServerPlayer; elsewhere the stack
        // comes back untouched.
        if (!level.f_46443_ && entity instanceof ServerPlayer sp) operate(sp, sp, stack);
        return stack;
    }

    // --- use on another player ---
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Non-player targets pass, so the hit goes on as usual and no kit is used.
        if (!(target instanceof Player)) return InteractionResult.PASS;
        if (!player.m_9236_().f_46443_
                && player instanceof ServerPlayer sp && target instanceof ServerPlayer q)
            operate(sp, q, player.m_21120_(hand));
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    // --- use from the health screen ---
    @Override
    public ItemStack onMedicalUse(Limb limb, ServerPlayer source, ServerPlayer target, ItemStack stack) {
        // The limb isn't checked, so clicking any limb in the health screen runs the whole
        // operation.
        operate(source, target, stack);
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Rebuilds the eardrums: hearing back to 100%, and cures deafness (even permanent)")
            .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_(
            "Hold to use on yourself, or use it on another player (or their head in the health screen). One use")
            .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
