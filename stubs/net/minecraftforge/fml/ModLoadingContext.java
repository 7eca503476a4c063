// Stand-in for Forge's ModLoadingContext: the mod being constructed, and its configs.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /**
     * One context is shared by every thread here, unlike Forge, which keeps a separate context for
     * each thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    public static ModLoadingContext get() { return INSTANCE; }

    public ModContainer getActiveContainer() { return active; }

    public void setActiveContainer(ModContainer container) { active = container; }

    public String getActiveNamespace() { return active == null ? "minecraft" : active.getModId(); }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        registerConfig(type, spec, active.getModId() + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, active.getModId(), fileName);
        active.configs.add(config);
        ConfigTracker.INSTANCE.trackConfig(config);
    }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends T> point, Supplier<T> extension) {
        active.extensionPoints.put(point, extension);
    }
}
