// Stand-in for Cuffed's IRestrainableCapability: whether a player is restrained, and whether their arms are.
package com.lazrproductions.cuffed.cap.base;

public interface IRestrainableCapability {
    boolean isRestrained();

    boolean armsRestrained();
}
