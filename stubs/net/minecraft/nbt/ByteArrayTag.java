// Stand-in for Minecraft's ByteArrayTag: an array of bytes.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    /** getAsByteArray */
    public byte[] m_128227_() { return data; }

    @Override
    public byte m_7060_() { return 7; }

    @Override
    public ByteArrayTag m_6426_() { return new ByteArrayTag(data.clone()); }

    /**
     * Bytes come out bare, as "[B;1,2]", whereas the game's text form marks each with B,
     * "[B;1B,2B]".
     */
    @Override
    public String m_7916_() { return "[B;" + Arrays.toString(data).substring(1).replace(" ", ""); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }

    @Override
    public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() { return m_7916_(); }
}
