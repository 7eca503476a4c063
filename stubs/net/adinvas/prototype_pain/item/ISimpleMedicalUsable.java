// Stand-in for prototype_pain's ISimpleMedicalUsable: an item used on a limb from the health screen.
package net.adinvas.prototype_pain.item;

import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;

public interface ISimpleMedicalUsable {
    ItemStack onMedicalUse(Limb limb, ServerPlayer source, ServerPlayer target, ItemStack stack);

    default SoundEvent getUseSound() { return null; }
}
