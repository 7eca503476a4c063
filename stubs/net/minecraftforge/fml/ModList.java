// Stand-in for Forge's ModList: the mods in the build, and the other mods whose API stands in stubs/.
package net.minecraftforge.fml;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** Loaded beside the project: the host itself, and each mod whose API stands in stubs/. */
    private static final Set<String> STAND_INS = Set.of(
            "minecraft",
            "forge",
            "voicechat",
            "jade",
            "prototype_pain",
            "fallingtrees",
            "mts",
            "cuffed",
            "sound_physics_remastered",
            "ambientsounds",
            "presencefootsteps",
            "curios",
            "tacz",
            "embeddium",
            "securitycraft",
            "sereneseasons",
            "weather2",
            "ironfurnaces",
            "the_origin",
            "goatman",
            "spineclaw",
            "starterkit",
            "spartanweaponry",
            "walkietalkie",
            "carryon",
            "corpse",
            "betterbloodoverlay_1_20_1");
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    /** Called by the loader for each mod it found, before any is constructed. */
    public void addMod(ModContainer container) { mods.put(container.getModId(), container); }

    public Collection<ModContainer> getMods() { return mods.values(); }

    public boolean isLoaded(String modId) { return mods.containsKey(modId) || STAND_INS.contains(modId); }

    /** Every mod here is built into one output, the folder or jar this class was loaded from. */
    public IModFileInfo getModFileById(String modid) {
        if (!mods.containsKey(modid)) return null;
        return () -> pathName -> {
            try {
                Path root = Path.of(ModList.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                if (!Files.isDirectory(root)) root = FileSystems.newFileSystem(root).getPath("/");
                return root.resolve(String.join("/", pathName));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public int size() {
        Set<String> all = new LinkedHashSet<>(STAND_INS);
        all.addAll(mods.keySet());
        return all.size();
    }
}
