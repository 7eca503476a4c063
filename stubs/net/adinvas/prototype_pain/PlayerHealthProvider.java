// Stand-in for prototype_pain's PlayerHealthProvider: the capability every player carries its health data under.
package net.adinvas.prototype_pain;

import net.adinvas.prototype_pain.limbs.PlayerHealthData;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

public class PlayerHealthProvider {
    /** Attached to each player, as the mod's own capability listener does. */
    public static final Capability<PlayerHealthData> PLAYER_HEALTH_DATA =
            new Capability<>("prototype_pain:player_health_data", o -> o instanceof Player ? new PlayerHealthData() : null);
}
