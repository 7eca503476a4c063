// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name; made, loaded from its folder when there is one, and kept.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final File dir;

    /** A store kept in memory only. */
    public DimensionDataStorage() { this(null); }

    /** A store that reads and writes name.dat files in dir. */
    public DimensionDataStorage(File dir) { this.dir = dir; }

    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag saved = read(name);
            data = saved != null ? load.apply(saved.m_128469_("data")) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes each dirty entry to its file, when the store has a folder. */
    public synchronized void save() {
        if (dir == null) return;
        dir.mkdirs();
        cache.forEach((name, data) -> {
            if (!data.m_77764_()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                NbtIo.m_128944_(root, new File(dir, name + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.m_77760_(false);
        });
    }

    private CompoundTag read(String name) {
        if (dir == null) return null;
        try {
            return NbtIo.m_128937_(new File(dir, name + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
