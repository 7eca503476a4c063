// Stand-in for Minecraft's DataSlot: one int a menu keeps for its screen.
package net.minecraft.world.inventory;

/**
 * Unlike Minecraft's, it keeps no previous value, so changes are never flagged for sending.
 */
public abstract class DataSlot {
    /** get */
    public abstract int m_6501_();

    /** set */
    public abstract void m_6422_(int value);

    static DataSlot forContainer(ContainerData data, int index) {
        return new DataSlot() {
            @Override
            public int m_6501_() { return data.m_6413_(index); }

            @Override
            public void m_6422_(int value) { data.m_8050_(index, value); }
        };
    }

    /** standalone */
    public static DataSlot m_39401_() {
        return new DataSlot() {
            private int value;

            @Override
            public int m_6501_() { return value; }

            @Override
            public void m_6422_(int v) { value = v; }
        };
    }
}
