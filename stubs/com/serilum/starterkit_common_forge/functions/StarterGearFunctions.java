// Stand-in for Starter Kit's gear functions: handing a player the kit (the players who got it are kept).
package com.serilum.starterkit_common_forge.functions;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class StarterGearFunctions {
    static final Set<UUID> RECEIVED = new HashSet<>();

    public static void initStarterKitHandle(Level level, Player player, CommandSourceStack source) {
        RECEIVED.add(player.m_20148_());
    }
}
