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

/**
 * Horsetail bound into a pad: a weak band-aid. Each use heals a little skin,
 * eases pain slightly and costs 20 durability.
 */
public class HorsetailBandageItem extends Item
        implements ISimpleMedicalUsable, IAllowInMedicbags, INbtDrivenDurability {

    public HorsetailBandageItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public ItemStack onMedicalUse(Limb limb, ServerPlayer source, ServerPlayer target, ItemStack stack) {
        // A negative read means the skin value is missing, and skin is then left alone. The pain
        // is cut only while it is above zero.
        float skin = PainData.getLimb(target, "getLimbSkinHealth", limb, -1f);
        if (skin >= 0) PainData.setLimb(target, "setLimbSkinHealth", limb, skin + 0.6f);
        float pain = PainData.getLimb(target, "getLimbPain", limb, -1f);
        // Each use removes 2% of the current pain, e.g. 50 becomes 49.
        if (pain > 0) PainData.setLimb(target, "setLimbPain", limb, pain * 0.98f);

        // A stack with no tag, or no durability key, starts from the full NBT durability. At 20 per use, a maximum of 100
        // gives five uses.
        float dur = stack.m_41782_() && stack.m_41783_().m_128441_("Durability")
                ? stack.m_41783_().m_128457_("Durability") : getMaxNbtDurability(stack);
        dur -= 20f;
        // Once durability reaches zero or less, the stack is used up and an empty stack is
        // returned in its place.
        if (dur <= 0) return ItemStack.f_41583_;
        stack.m_41784_().m_128350_("Durability", dur);
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Horsetail bound into a pad: a band-aid with a fifth of the healing")
                .m_130940_(ChatFormatting.GRAY));
    }
}
