// Stand-in for Forge's FMLPaths: folders under the run directory the start names.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), MODSDIR("mods"), CONFIGDIR("config");

    private static Path root = Path.of("run");
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** Sets the run directory every path is resolved against. */
    public static void loadAbsolutePaths(Path rootPath) { root = rootPath.toAbsolutePath().normalize(); }

    public Path get() {
        Path p = relative.isEmpty() ? root : root.resolve(relative);
        try {
            Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }
}
