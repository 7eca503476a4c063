/*
 * Stores WorldSettings presets as .properties files in a 68_presets folder under the Forge config
 * directory, one file per sanitized name. Every method that takes a name passes it through clean
 * first, so save, load and delete resolve the same file for the same input. Files are written from
 * WorldSettings.toProperties and parsed back with WorldSettings.fromProperties.
 */
package com.lk.nights68;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

public final class Presets {
    private Presets() {
    }

    public static Path dir() {
        return FMLPaths.CONFIGDIR.get().resolve("68_presets");
    }

    /**
     * Keeps only letters, digits, spaces, underscores and hyphens, trims, cuts to 32 characters
     * and trims again; null becomes empty, and "My/Preset!" becomes "MyPreset".
     */
    public static String clean(String name) {
        String n = name == null ? "" : name.replaceAll("[^A-Za-z0-9 _-]", "").trim();
        return n.length() > 32 ? n.substring(0, 32).trim() : n;
    }

    /**
     * Names are sorted case-insensitively; a missing folder or a listing error yields an empty
     * list.
     */
    public static List<String> list() {
        List<String> out = new ArrayList<>();
        if (!Files.isDirectory(dir())) return out;
        try (Stream<Path> files = Files.list(dir())) {
            files.map(p -> p.getFileName().toString())
                    .filter(n -> n.endsWith(".properties"))
                    .map(n -> n.substring(0, n.length() - ".properties".length()))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .forEach(out::add);
        } catch (IOException ignored) {
        }
        return out;
    }

    public static boolean save(String name, WorldSettings w) {
        String n = clean(name);
        // A name with no allowed characters is refused instead of being written.
        if (n.isEmpty()) return false;
        try {
            Files.createDirectories(dir());
            // Overwrites any existing preset with the same cleaned name.
            try (Writer out = Files.newBufferedWriter(dir().resolve(n + ".properties"))) {
                WorldSettings.toProperties(w).store(out, "68: The Redo Extra Customization preset \"" + n + "\"");
            }
            return true;
        } catch (IOException e) {
            Nights68.LOGGER.warn("68 Nights: couldn't save preset {} ({})", n, e.toString());
            return false;
        }
    }

    @Nullable
    public static WorldSettings load(String name) {
        Path f = dir().resolve(clean(name) + ".properties");
        // Null means either no such file or a read error.
        if (!Files.exists(f)) return null;
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(f)) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        return WorldSettings.fromProperties(p);
    }

    public static void delete(String name) {
        try {
            Files.deleteIfExists(dir().resolve(clean(name) + ".properties"));
        } catch (IOException ignored) {
        }
    }
}
