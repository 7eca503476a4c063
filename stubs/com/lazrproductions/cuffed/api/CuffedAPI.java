// Stand-in for Cuffed's CuffedAPI: only its lookup of a player's restraint.
package com.lazrproductions.cuffed.api;

import java.util.Map;
import java.util.WeakHashMap;

import com.lazrproductions.cuffed.cap.base.IRestrainableCapability;

import net.minecraft.world.entity.player.Player;

public class CuffedAPI {
    public static class Capabilities {
        private static final Map<Player, Restraint> RESTRAINTS = new WeakHashMap<>();

        public static IRestrainableCapability getRestrainableCapability(Player player) {
            return RESTRAINTS.computeIfAbsent(player, p -> new Restraint());
        }
    }

    /** One player's restraint. */
    public static class Restraint implements IRestrainableCapability {
        private boolean on;

        /** The host's part: Cuffed cuffs the player (arms and legs) or frees them. */
        public void restrain(boolean on) { this.on = on; }

        @Override
        public boolean isRestrained() { return on; }

        @Override
        public boolean armsRestrained() { return on; }
    }
}
