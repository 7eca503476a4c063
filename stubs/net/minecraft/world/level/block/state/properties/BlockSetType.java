// Stand-in for Minecraft's BlockSetType: a door or trapdoor set's name and sounds. Nothing plays here.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

public record BlockSetType(String name, boolean canOpenByHand, SoundType soundType, SoundEvent doorClose, SoundEvent doorOpen,
        SoundEvent trapdoorClose, SoundEvent trapdoorOpen, SoundEvent pressurePlateOff, SoundEvent pressurePlateOn,
        SoundEvent buttonOff, SoundEvent buttonOn) {
    /** register */
    public static BlockSetType m_272115_(BlockSetType type) { return type; }
}
