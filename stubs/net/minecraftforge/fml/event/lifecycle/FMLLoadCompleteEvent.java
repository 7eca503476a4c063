// Stand-in for Forge's FMLLoadCompleteEvent: the last mod-bus event of loading.
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {}
