// Stand-in for Better Blood Overlay's WoundShape: a wound's outline.
package tailorworks.betterbloodoverlay_1_20_1;

public enum WoundShape { CHOP }
