// Stand-in for Forge's IExtensionPoint: a record a mod hands the loader (a config screen, ...).
package net.minecraftforge.fml;

public interface IExtensionPoint<T extends Record> {}
