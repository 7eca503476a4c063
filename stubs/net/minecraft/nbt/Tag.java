// Stand-in for Minecraft's NBT Tag: one value of a tag tree.
package net.minecraft.nbt;

public interface Tag {
    /** getId */
    byte m_7060_();

    /** copy */
    Tag m_6426_();

    /** getAsString */
    String m_7916_();
}
