// Stand-in for Better Blood Overlay's Limb: the parts a wound can be on.
package tailorworks.betterbloodoverlay_1_20_1;

public enum Limb { HEAD, TORSO, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG }
