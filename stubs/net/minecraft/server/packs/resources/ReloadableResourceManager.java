// Stand-in for Minecraft's ReloadableResourceManager: the build's own assets or data, read from the class path.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Reads ids from the class path under assets/ or data/, unlike Minecraft, which reads the loaded
 * packs.
 */
public class ReloadableResourceManager implements ResourceManager {
    private final String root;

    public ReloadableResourceManager(PackType type) { this.root = type == PackType.CLIENT_RESOURCES ? "assets/" : "data/"; }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        URL url = ReloadableResourceManager.class.getClassLoader().getResource(root + id.m_135827_() + "/" + id.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource("mod_resources", url));
    }

    /** No folder is listed. */
    @Override
    public Map<ResourceLocation, List<Resource>> m_214160_(String folder, Predicate<ResourceLocation> filter) { return Map.of(); }
}
