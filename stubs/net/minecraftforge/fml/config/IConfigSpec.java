// Stand-in for Forge's IConfigSpec: what ModLoadingContext.registerConfig takes.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {}
