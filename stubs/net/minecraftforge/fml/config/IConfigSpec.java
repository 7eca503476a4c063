// Stand-in for Forge's IConfigSpec: what ModLoadingContext.registerConfig takes.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Takes the values read from the config's file. */
    void load(UnmodifiableConfig file);

    /** What the config's file is written from. */
    CommentedConfig toToml();
}
