// Stand-in for prototype_pain's Limb: the body parts the medical system tracks.
package net.adinvas.prototype_pain.limbs;

public enum Limb {
    HEAD, CHEST, BODY, LEFT_ARM, RIGHT_ARM, LEFT_HAND, RIGHT_HAND, LEFT_LEG, RIGHT_LEG, LEFT_FOOT, RIGHT_FOOT
}
