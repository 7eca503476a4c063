// Stand-in for Forge's ModConfig: a registered config of a mod, kept in its toml file; its values live in its spec.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ModConfig {
    private final Type type;
    private final IConfigSpec<?> spec;
    private final String modId;
    private final String fileName;
    private Path file;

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

    /** Reads the config from its file in the folder, if there is one, then writes the file back. */
    public void load(Path folder) {
        file = folder.resolve(fileName);
        spec.load(TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING));
        write();
    }

    /** Reads the file again and fires the reload event, as Forge's file watcher does when the file is edited. */
    public void reload() {
        load(file.getParent());
        post();
    }

    /** Writes the file; the reload event follows, as the file watcher sees the change. */
    public void save() {
        if (file != null) write();
        post();
    }

    private void write() {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(spec.toToml(), file, WritingMode.REPLACE);
    }

    private void post() {
        for (ModContainer mod : ModList.get().getMods())
            if (mod.getModId().equals(modId)) mod.getEventBus().post(new ModConfigEvent.Reloading(this));
    }

    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }
}
