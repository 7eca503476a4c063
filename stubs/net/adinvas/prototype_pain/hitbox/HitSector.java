// Stand-in for prototype_pain's HitSector: the body sectors a projectile hit lands on.
package net.adinvas.prototype_pain.hitbox;

public enum HitSector {
    HEAD, TORSO, LEFT_ARM, RIGHT_ARM, LEGS
}
