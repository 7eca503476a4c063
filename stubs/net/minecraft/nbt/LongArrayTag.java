// Stand-in for Minecraft's LongArrayTag: an array of longs.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    /** getAsLongArray */
    public long[] m_128851_() { return data; }

    @Override
    public byte m_7060_() { return 12; }

    @Override
    public LongArrayTag m_6426_() { return new LongArrayTag(data.clone()); }

    /**
     * Longs come out bare, as "[L;1,2]", whereas the game's text form marks each with L.
     */
    @Override
    public String m_7916_() { return "[L;" + Arrays.toString(data).substring(1).replace(" ", ""); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }

    @Override
    public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(data, t.data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() { return m_7916_(); }
}
