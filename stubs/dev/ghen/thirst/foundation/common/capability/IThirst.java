// Stand-in for Thirst Was Taken's IThirst: a player's thirst, 0 to 20.
package dev.ghen.thirst.foundation.common.capability;

import net.minecraft.world.entity.player.Player;

public interface IThirst {
    int getThirst();

    void setThirst(int thirst);

    /** Drinks: thirst rises by the amount, at most to 20. */
    void drink(Player player, int thirst, int quenched);

    /** Sends the value to the player's client; nothing travels here. */
    void updateData(Player player);

    /** Thirst exhaustion, 0 to 40: what the player spends on thirst; Thirst Was Taken raises it as the player acts. */
    float getExhaustion();

    void setExhaustion(float exhaustion);

    /** The same, as some callers name it. */
    void updateThirstData(Player player);
}
