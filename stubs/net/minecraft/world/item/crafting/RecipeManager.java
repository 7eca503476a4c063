// Stand-in for Minecraft's RecipeManager: the loaded recipes by id; reads a recipe from json through its serializer,
// and at server start every data/<ns>/recipes/*.json on the classpath.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    /** getRecipes */
    public Collection<Recipe<?>> m_44051_() { return List.copyOf(byId.values()); }

    /** byKey */
    public java.util.Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return java.util.Optional.ofNullable(byId.get(id)); }

    /** replaceRecipes */
    public void m_44024_(Iterable<Recipe<?>> recipes) {
        byId.clear();
        for (Recipe<?> r : recipes) byId.put(r.m_6423_(), r);
    }

    /** getAllRecipesFor */
    @SuppressWarnings("unchecked")
    public <C extends net.minecraft.world.Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> r : byId.values()) if (r.m_6671_() == type) out.add((T) r);
        return out;
    }

    /** The host's loading of the data at server start: each recipe file read through its type's serializer; one that can't be read is logged and skipped. */
    public void load() {
        List<Recipe<?>> loaded = new ArrayList<>();
        try {
            // Recipes come here from every data folder on the classpath, read once per call, while
            // Minecraft reads them from the server's data packs through its resource manager on
            // each reload.
            for (URL url : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException e) {}
                Path data = Path.of(uri);
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                        Path rel = data.relativize(f);
                        if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("recipes") || !f.toString().endsWith(".json")) continue;
                        String path = rel.subpath(2, rel.getNameCount()).toString().replace(f.getFileSystem().getSeparator(), "/");
                        ResourceLocation id = new ResourceLocation(rel.getName(0).toString(), path.substring(0, path.length() - ".json".length()));
                        try {
                            loaded.add(m_44045_(id, JsonParser.parseString(Files.readString(f)).getAsJsonObject()));
                        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
                            LogUtils.getLogger().warn("Parsing error loading recipe {}: {}", id, e.getMessage());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        m_44024_(loaded);
        LogUtils.getLogger().info("Loaded {} recipes", loaded.size());
    }

    /** fromJson */
    public static Recipe<?> m_44045_(ResourceLocation id, JsonObject json) {
        ResourceLocation type = new ResourceLocation(GsonHelper.m_13906_(json, "type"));
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.m_7745_(type);
        // An unknown type throws IllegalArgumentException here, whereas Minecraft throws
        // JsonSyntaxException; load catches both.
        if (serializer == null) throw new IllegalArgumentException("Invalid or unsupported recipe type '" + type + "'");
        return serializer.m_6729_(id, json);
    }
}
