package com.lk.thermal68.medical;

import java.util.List;

import net.adinvas.prototype_pain.item.IAllowInMedicbags;
import net.adinvas.prototype_pain.item.INbtDrivenDurability;
import net.adinvas.prototype_pain.item.ISimpleMedicalUsable;
import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Antibiotic ointment: keeps infection off a limb until it gets dirty again. Each use costs 20 durability. */
public class NeosporinItem extends Item implements ISimpleMedicalUsable, IAllowInMedicbags, INbtDrivenDurability {
    public NeosporinItem() {
        super(new Item.Properties().m_41487_(1));
    }

    public ItemStack onMedicalUse(Limb limb, ServerPlayer source, ServerPlayer target, ItemStack stack) {
        // Protection is applied before durability is spent, so the last use of a tube still
        // counts. send then tells the client.
        Hygiene.protect(target, limb.ordinal());
        Hygiene.send(target);
        // A stack with no stored durability starts from full durability. Each use takes 20, so at 20 left one
        // more use empties the tube and it is removed.
        float left = (stack.m_41782_() && stack.m_41783_().m_128441_("Durability") ? stack.m_41783_().m_128457_("Durability") : getMaxNbtDurability(stack)) - 20f;
        if (left <= 0) {
            return ItemStack.f_41583_; // the tube is done
        }
        stack.m_41784_().m_128350_("Durability", left);
        return stack;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Use on a limb from the health screen: no infection there until it gets dirty again")
                .m_130940_(ChatFormatting.GRAY));
        float d = stack.m_41782_() && stack.m_41783_().m_128441_("Durability") ? stack.m_41783_().m_128457_("Durability") : getMaxNbtDurability(stack);
        // Uses left is durability over 20, rounded and never below 0. For example, 40 shows 2.
        tip.add(Component.m_237113_(Math.max(0, Math.round(d / 20f)) + " uses left").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
