// Stand-in for Starter Kit's checks: whether a player already got the kit.
package com.serilum.starterkit_common_forge.functions;

import net.minecraft.world.entity.player.Player;

public class StarterCheckFunctions {
    public static boolean hasReceivedStarterKit(Player player) {
        return StarterGearFunctions.RECEIVED.contains(player.m_20148_());
    }
}
