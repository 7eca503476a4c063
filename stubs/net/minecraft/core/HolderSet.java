// Stand-in for Minecraft's HolderSet: a set of registry entries; a tag's when named.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** direct */
    @SafeVarargs
    static <T> HolderSet<T> m_205809_(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return list::iterator;
    }

    class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        public Named(List<Holder<T>> contents) { this.contents = new ArrayList<>(contents); }

        @Override
        public Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
