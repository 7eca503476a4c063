// Stand-in for Mojang's Channel: a sound source that plays nothing.
package com.mojang.blaze3d.audio;

public class Channel {
    private int source;

    /** setPitch */
    public void m_83650_(float pitch) {}

    /** setVolume */
    public void m_83666_(float volume) {}
}
