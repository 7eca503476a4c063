// Stand-in for Minecraft's LevelResource: a folder or file of the world save; only the root is named here.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** ROOT */
    public static final LevelResource f_78182_ = new LevelResource();

    private LevelResource() {}
}
