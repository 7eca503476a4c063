// Stand-in for Forge's CriticalHitEvent: decides whether a player's hit is critical and its multiplier.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Forge also exposes getTarget and getOldDamageModifier; this stub stores both values without
 * getters.
 */
public class CriticalHitEvent extends PlayerEvent {
    private float damageModifier;
    private final float oldDamageModifier;
    private final Entity target;
    private final boolean vanillaCritical;

    public CriticalHitEvent(Player player, Entity target, float damageModifier, boolean vanillaCritical) {
        super(player);
        this.target = target;
        this.damageModifier = this.oldDamageModifier = damageModifier;
        this.vanillaCritical = vanillaCritical;
    }

    public float getDamageModifier() { return damageModifier; }

    public void setDamageModifier(float mod) { damageModifier = mod; }

    public boolean isVanillaCritical() { return vanillaCritical; }
}
