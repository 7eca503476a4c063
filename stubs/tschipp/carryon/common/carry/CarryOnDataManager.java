// Stand-in for Carry On's CarryOnDataManager: each player's carry data.
package tschipp.carryon.common.carry;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public class CarryOnDataManager {
    private static final Map<Player, CarryOnData> DATA = new WeakHashMap<>();

    /**
     * Memory only here; Carry On saves it with the player.
     */
    public static CarryOnData getCarryData(Player player) { return DATA.computeIfAbsent(player, p -> new CarryOnData()); }

    public static void setCarryData(Player player, CarryOnData data) { DATA.put(player, data); }
}
