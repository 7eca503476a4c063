// Stand-in for Forge's FMLCommonSetupEvent: posted to each mod bus after registration.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {}
