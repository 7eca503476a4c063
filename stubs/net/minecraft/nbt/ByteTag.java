// Stand-in for Minecraft's ByteTag: one byte.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    /**
     * Every valueOf makes a new tag; the game reuses cached ones.
     */
    private ByteTag(byte data) { this.data = data; }

    /** valueOf */
    public static ByteTag m_128266_(byte data) { return new ByteTag(data); }

    /** valueOf */
    public static ByteTag m_128273_(boolean data) { return new ByteTag((byte) (data ? 1 : 0)); }

    @Override
    public byte m_7060_() { return 1; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public void m_6434_(DataOutput out) throws IOException { out.writeByte(data); }
}
