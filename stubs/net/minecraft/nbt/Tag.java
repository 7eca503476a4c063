// Stand-in for Minecraft's NBT Tag: one value of a tag tree.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** getId */
    byte m_7060_();

    /** copy */
    Tag m_6426_();

    /** getAsString */
    String m_7916_();

    /** write */
    void m_6434_(DataOutput out) throws IOException;
}
