// Stand-in for SecurityCraft's IReinforcedBlock: marks its reinforced blocks.
package net.geforcemods.securitycraft.api;

public interface IReinforcedBlock {
}
