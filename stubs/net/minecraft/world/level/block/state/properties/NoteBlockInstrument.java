// Stand-in for Minecraft's NoteBlockInstrument: a note block's instrument.
package net.minecraft.world.level.block.state.properties;

public enum NoteBlockInstrument {
    HARP, BASEDRUM, SNARE, HAT, BASS
}
