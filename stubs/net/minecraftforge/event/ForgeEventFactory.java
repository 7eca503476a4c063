// Stand-in for Forge's ForgeEventFactory: fires the events the game asks mods about.
package net.minecraftforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ForgeEventFactory {
    public static boolean getMobGriefingEvent(Level level, Entity entity) { return true; }
}
