package com.lk.thermal68.medical;

import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Crutch effects: 1 crutch = 35% of walking speed, 2 = 85%.
 *
 * The move-speed modifier with the "custom_move_speed" id is swapped out for
 * our own one with the same id.
 *
 * Gated by hand count plus arm/hand state (a hand on a broken arm or hand contributes nothing).
 */
public final class Crutches {
    private Crutches() {}

    public static final double ONE = 0.35;
    public static final double TWO = 0.85;

    // same id as the existing move-speed modifier, so ours replaces it
    private static final UUID PP_MOVE = UUID.nameUUIDFromBytes("custom_move_speed".getBytes());

    public static boolean legsHurt(Predicate<String> broken) {
        for (String l : new String[]{"RIGHT_LEG", "LEFT_LEG", "RIGHT_FOOT", "LEFT_FOOT"})
            if (broken.test(l)) return true;
        return false;
    }

    /** Crutches usable across the player's main + off hand. */
    public static int count(Player p, Predicate<String> broken) {
        // Each hand holding a crutch counts once. The side follows the player's main arm, so for a
        // left-handed player the main hand checks LEFT_ARM and LEFT_HAND.
        int n = 0;
        for (InteractionHand h : InteractionHand.values()) {
            if (!(p.m_21120_(h).m_41720_() instanceof CrutchItem)) continue;
            // a crutch only works if THAT hand's arm + hand are intact
            HumanoidArm arm = (h == InteractionHand.MAIN_HAND)
                ? p.m_5737_() : p.m_5737_().m_20828_();
            String side = arm == HumanoidArm.RIGHT ? "RIGHT" : "LEFT";
            if (!broken.test(side + "_ARM") && !broken.test(side + "_HAND")) n++;
        }
        return n;
    }

    /** Replace the move-speed modifier with the given share of walking speed. */
    public static void applyShare(Player p, double share) {
        AttributeInstance a = p.m_21051_(Attributes.f_22279_);
        if (a == null) return;
        // PP_MOVE comes from nameUUIDFromBytes, so it is the same UUID on every run. Removing it
        // first matters because adding a second modifier with an id already present is rejected.
        a.m_22120_(PP_MOVE);
        // With a base speed of 0.1 the amount is 0.1 × share − 0.1. Share 0.35 gives −0.065,
        // leaving 0.035, which is 35%. Share 1 gives 0.
        a.m_22118_(new AttributeModifier(PP_MOVE, "custom_move_speed",
            0.1 * share - 0.1, AttributeModifier.Operation.ADDITION));
    }

    /** Replace the speed impairment with the crutch factor (fewer than 2 crutches = the one-crutch factor). */
    public static void applySpeed(Player p, int crutches) {
        AttributeInstance a = p.m_21051_(Attributes.f_22279_);
        if (a == null) return;
        // Zero or one crutch both get the one-crutch factor.
        double share = crutches >= 2 ? TWO : ONE;
        a.m_22120_(PP_MOVE);
        a.m_22118_(new AttributeModifier(PP_MOVE, "custom_move_speed",
            0.1 * share - 0.1, AttributeModifier.Operation.ADDITION));
    }
}
