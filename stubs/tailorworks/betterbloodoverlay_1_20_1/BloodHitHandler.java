// Stand-in for Better Blood Overlay's BloodHitHandler: the wounds drawn on mobs, kept as they are made.
package tailorworks.betterbloodoverlay_1_20_1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

public class BloodHitHandler {
    /** A wound on a face of a limb, at u, v. */
    public record Wound(LivingEntity mob, Limb limb, int face, float u, float v, DamageCategory category, float severity, WoundShape shape) {}

    /** The wounds made, which the overlay draws. */
    public static final List<Wound> WOUNDS = new ArrayList<>();

    static void createWound(LivingEntity mob, Limb limb, int face, float u, float v, DamageCategory category, float severity, WoundShape shape) {
        WOUNDS.add(new Wound(mob, limb, face, u, v, category, severity, shape));
    }

    static void createWound(LivingEntity mob, Limb limb, int face, float u, float v, DamageCategory category, float severity) {
        createWound(mob, limb, face, u, v, category, severity, null);
    }
}
