// Stand-in for Forge's ModConfig: a registered config of a mod; its values live in its spec.
package net.minecraftforge.fml.config;

import java.util.Locale;

import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ModConfig {
    private final Type type;
    private final IConfigSpec<?> spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public IConfigSpec<?> getSpec() { return spec; }

    public String getModId() { return modId; }

    public String getFileName() { return fileName; }

    /** The stand-in keeps config values in memory; saving fires the reload event on the owning mod's bus, as the file watcher does. */
    public void save() {
        for (ModContainer mod : ModList.get().getMods())
            if (mod.getModId().equals(modId)) mod.getEventBus().post(new ModConfigEvent.Reloading(this));
    }

    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }
}
