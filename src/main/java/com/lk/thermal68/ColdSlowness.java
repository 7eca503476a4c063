package com.lk.thermal68;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * The body slows down when it's cold: movement speed eases off as body temp drops
 * below {@code cold_slow_start} (36 C by default), up to a configured maximum.
 */
public final class ColdSlowness {
    private static final UUID ID = UUID.fromString("6c1d6f5e-68a1-4c0b-9b5f-3e8a2d7c1f68");

    private ColdSlowness() {}

    public static void update(Player player, float bodyTemp) {
        // Only the server changes the modifier; client calls return untouched.
        if (player.m_9236_().f_46443_) return;
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;

        double slow = 0;
        if (ThermalConfig.get(ThermalConfig.COLD_SLOW, true)) {
            double start = ThermalConfig.get(ThermalConfig.COLD_SLOW_START, 36.0D);
            if (bodyTemp < start) {
                // With defaults, 33 C gives (36 - 33) * 0.025 = 0.075; the 0.15 cap is reached at
                // 30 C.
                slow = Math.min(ThermalConfig.get(ThermalConfig.COLD_SLOW_MAX, 0.15D),
                        (start - bodyTemp) * ThermalConfig.get(ThermalConfig.COLD_SLOW_PER_DEGREE, 0.025D));
            }
        }

        AttributeModifier cur = speed.m_22111_(ID);
        if (slow < 0.001) {
            if (cur != null) speed.m_22120_(ID);
            return;
        }
        // already applied with (nearly) the same amount
        if (cur != null && Math.abs(cur.m_22218_() + slow) < 0.002) return;

        if (cur != null) speed.m_22120_(ID);
        // MULTIPLY_TOTAL with -0.15 cuts the final speed by 15%.
        speed.m_22118_(new AttributeModifier(ID, "68 Thermal: cold", -slow, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }
}
