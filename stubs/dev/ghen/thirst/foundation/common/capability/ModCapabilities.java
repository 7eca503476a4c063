// Stand-in for Thirst Was Taken's ModCapabilities: the thirst every player carries.
package dev.ghen.thirst.foundation.common.capability;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

public class ModCapabilities {
    public static final Capability<IThirst> PLAYER_THIRST =
            new Capability<>("thirst:player_thirst", o -> o instanceof Player ? new Thirst() : null);

    public static final class Thirst implements IThirst {
        private int thirst = 20;
        private float exhaustion;

        public int getThirst() { return thirst; }

        public void setThirst(int thirst) { this.thirst = thirst; }

        /**
         * This stub ignores quenched, which Thirst Was Taken also adds to.
         */
        public void drink(Player player, int thirst, int quenched) { this.thirst = Math.min(20, this.thirst + thirst); }

        public void updateData(Player player) {}

        public void updateThirstData(Player player) {}

        public float getExhaustion() { return exhaustion; }

        public void setExhaustion(float exhaustion) { this.exhaustion = exhaustion; }
    }
}
