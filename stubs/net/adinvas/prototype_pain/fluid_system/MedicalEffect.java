// Stand-in for prototype_pain's MedicalEffect: what a medical fluid does to a player.
package net.adinvas.prototype_pain.fluid_system;

import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.server.level.ServerPlayer;

public interface MedicalEffect {
    void applyInjected(ServerPlayer player, float amount, Limb limb);
}
