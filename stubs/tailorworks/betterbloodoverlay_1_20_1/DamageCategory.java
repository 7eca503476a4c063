// Stand-in for Better Blood Overlay's DamageCategory: what made a wound.
package tailorworks.betterbloodoverlay_1_20_1;

public enum DamageCategory { BULLET, BRUISE, BLOOD }
