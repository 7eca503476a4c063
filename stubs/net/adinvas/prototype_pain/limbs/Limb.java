// Stand-in for prototype_pain's Limb: the body parts the medical system tracks, in the order the callers index them.
package net.adinvas.prototype_pain.limbs;

public enum Limb {
    HEAD, CHEST, LEFT_ARM, RIGHT_ARM, RIGHT_HAND, LEFT_HAND, LEFT_LEG, RIGHT_LEG, LEFT_FOOT, RIGHT_FOOT
}
