// Stand-in for Minecraft's GameEvent: a vibration-making game event; none is heard here.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    /** ENTITY_PLACE */
    public static final GameEvent f_157810_ = new GameEvent();
    /** FLUID_PICKUP */
    public static final GameEvent f_157816_ = new GameEvent();
    /** a vanilla game event */
    public static final GameEvent f_223704_ = new GameEvent();
}
