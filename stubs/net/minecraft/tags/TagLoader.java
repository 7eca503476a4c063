// Stand-in for Minecraft's TagLoader: a tag's members, read from the data files shipped on the classpath
// (data/<ns>/tags/<folder>/<path>.json), "#other" references followed; besides the game's own water tag, a tag no file ships is empty.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class TagLoader {
    private static final Map<TagKey<?>, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();
    /** The game's own tags, which its jar carries and no file here does. */
    private static final Map<String, List<String>> BUILT_IN = Map.of("data/minecraft/tags/fluids/water.json", List.of("minecraft:water"));

    /** Whether the value is a member of the tag, by its id in the tag's registry. */
    @SuppressWarnings("unchecked")
    public static <T> boolean contains(TagKey<T> tag, T value) {
        if (value == null) return false;
        Set<ResourceLocation> ids = members(tag);
        if (ids.isEmpty()) return false;
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.m_7745_(tag.f_203867_().m_135782_());
        ResourceLocation id = registry == null ? null : registry.m_7981_(value);
        return id != null && ids.contains(id);
    }

    /** The ids of the tag's members, loaded once. */
    public static Set<ResourceLocation> members(TagKey<?> tag) {
        Set<ResourceLocation> ids = CACHE.get(tag);
        if (ids == null) {
            ids = Collections.unmodifiableSet(load(tag.f_203867_().m_135782_(), tag.f_203868_(), new HashSet<>()));
            CACHE.put(tag, ids);
        }
        return ids;
    }

    private static Set<ResourceLocation> load(ResourceLocation registry, ResourceLocation tag, Set<ResourceLocation> seen) {
        Set<ResourceLocation> out = new HashSet<>();
        if (!seen.add(tag)) return out;
        String file = "data/" + tag.m_135827_() + "/tags/" + folder(registry) + "/" + tag.m_135815_() + ".json";
        for (String id : BUILT_IN.getOrDefault(file, List.of())) out.add(new ResourceLocation(id));
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : TagLoader.class.getClassLoader();
            for (Enumeration<URL> e = cl.getResources(file); e.hasMoreElements(); ) {
                try (Reader r = new InputStreamReader(e.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    if (!json.has("values")) continue;
                    for (JsonElement v : json.getAsJsonArray("values")) {
                        String id = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                        if (id.startsWith("#")) out.addAll(load(registry, new ResourceLocation(id.substring(1)), seen));
                        else out.add(new ResourceLocation(id));
                    }
                }
            }
        } catch (IOException | RuntimeException ex) {
            throw new IllegalStateException("Couldn't read tag " + tag + " from " + file, ex);
        }
        return out;
    }

    private static String folder(ResourceLocation registry) {
        String p = registry.m_135815_();
        return switch (p) {
            case "block", "item", "fluid", "entity_type", "game_event" -> p + "s";
            default -> registry.m_135827_().equals("minecraft") ? p : registry.m_135827_() + "/" + p;
        };
    }
}
