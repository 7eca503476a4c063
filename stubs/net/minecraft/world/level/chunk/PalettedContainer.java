// Stand-in for Minecraft's PalettedContainer: the states of a chunk section, to ask about.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final Predicate<Predicate<T>> has;

    PalettedContainer(Predicate<Predicate<T>> has) { this.has = has; }

    /** maybeHas */
    public boolean m_63109_(Predicate<T> test) { return has.test(test); }
}
