// Stand-in for Forge's ModList: the mods in the build, and the other mods whose API stands in stubs/.
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** Loaded beside the project: the host itself, and each mod whose API stands in stubs/. */
    private static final Set<String> STAND_INS = Set.of("minecraft", "forge");
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    /** Called by the loader for each mod it found, before any is constructed. */
    public void addMod(ModContainer container) { mods.put(container.getModId(), container); }

    public Collection<ModContainer> getMods() { return mods.values(); }

    public boolean isLoaded(String modId) { return mods.containsKey(modId) || STAND_INS.contains(modId); }

    public int size() {
        Set<String> all = new LinkedHashSet<>(STAND_INS);
        all.addAll(mods.keySet());
        return all.size();
    }
}
