/*
 * Marks one arm, hand, leg or foot of the target as wrapped when the item is used through the
 * medical-use hook. The flag is recorded through Wraps, keyed by the limb's enum name. The head,
 * the chest and a limb that is already wrapped are refused with a grey line and the stack comes
 * back as it was. On success the source sees a green line naming the limb, plus the target's name
 * when it is someone else. One item is taken off unless the source's f_35937_ flag is set.
 * pretty() turns the enum name into display text.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Compression wrap: wrapped around an arm, hand, leg or foot like a splint
 * (use it on the limb in the health screen). One wrap per limb.
 */
public class CompressionWrapItem extends Item implements ISimpleMedicalUsable, IAllowInMedicbags {
    public CompressionWrapItem(Properties props) { super(props); }

    @Override
    public ItemStack onMedicalUse(Limb limb, ServerPlayer source, ServerPlayer target, ItemStack stack) {
        String l = limb.name();
        // Only these two names are refused, so every other Limb constant is accepted.
        if (l.equals("HEAD") || l.equals("CHEST")) {
            source.m_5661_(Component.m_237113_("A compression wrap goes on an arm, hand, leg or foot")
                .m_130940_(ChatFormatting.GRAY), true);
            return stack;
        }
        // Checking the flag first keeps one wrap per limb, because the same name string is both
        // checked and set.
        if (Wraps.wrapped(target, l)) {
            source.m_5661_(Component.m_237113_("That's already wrapped").m_130940_(ChatFormatting.GRAY), true);
            return stack;
        }
        Wraps.setWrapped(target, l, true);
        source.m_5661_(Component.m_237113_("Compression wrap on " + pretty(l)
            + (source == target ? "" : " (" + target.m_7755_().getString() + ")"))
            .m_130940_(ChatFormatting.GREEN), true);
        // The count comes off the stack made by m_41777_, not the one passed in, and that stack is
        // the one returned.
        ItemStack left = stack.m_41777_();
        if (!source.m_150110_().f_35937_) left.m_41774_(1);
        return left;
    }

    @Override
    public SoundEvent getUseSound() { return SoundEvents.f_12642_; }

    static String pretty(String limb) {
        // For example, "RIGHT_ARM" becomes "right arm" and then "Right arm". An empty string is
        // returned as is, so charAt(0) is never reached on it.
        String s = limb.toLowerCase().replace('_', ' ');
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Use it on a limb from the health screen, like a splint.")
            .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Half the lost use from injuries, 10% less pain. Comes off once healed.")
            .m_130940_(ChatFormatting.AQUA));
    }
}
