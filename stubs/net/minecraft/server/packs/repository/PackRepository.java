// Stand-in for Minecraft's PackRepository: the packs on offer and which are selected; a client's offers the folders in its resource pack folder, as file/<name>.
package net.minecraft.server.packs.repository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class PackRepository {
    private final List<String> selected = new ArrayList<>();
    private final Supplier<Path> folder;

    public PackRepository() { this(() -> null); }

    public PackRepository(Supplier<Path> folder) { this.folder = folder; }

    /** reload */
    public void m_10506_() {}

    /** getSelectedIds */
    public Collection<String> m_10523_() { return List.copyOf(selected); }

    /** isAvailable */
    public boolean m_10515_(String id) {
        Path dir = folder.get();
        return dir != null && id.startsWith("file/") && Files.isDirectory(dir.resolve(id.substring(5)));
    }

    /** setSelected */
    public void m_10509_(Collection<String> ids) {
        selected.clear();
        selected.addAll(ids);
    }
}
