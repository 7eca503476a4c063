// Stand-in for Minecraft's PathPackResources: a pack in a folder; nothing is read.
package net.minecraft.server.packs;

import java.nio.file.Path;

public class PathPackResources implements PackResources {
    public PathPackResources(String name, Path root, boolean builtin) {}

    @Override
    public void close() {}
}
