// Stand-in for Better Blood Overlay's MobWoundProfiles: which mobs show wounds (zombies here).
package tailorworks.betterbloodoverlay_1_20_1;

import net.minecraft.world.entity.EntityType;

public class MobWoundProfiles {
    public static boolean supports(EntityType<?> type) { return type == EntityType.f_20501_; }
}
