// Stand-in for Minecraft's PackRepository: the packs on offer and which are selected.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackRepository {
    private final List<String> selected = new ArrayList<>();

    /** reload */
    public void m_10506_() {}

    /** getSelectedIds */
    public Collection<String> m_10523_() { return List.copyOf(selected); }

    /** isAvailable: no pack is on offer here */
    public boolean m_10515_(String id) { return false; }

    /** setSelected */
    public void m_10509_(Collection<String> ids) {
        selected.clear();
        selected.addAll(ids);
    }
}
