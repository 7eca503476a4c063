// Stand-in for Mojang's Window: the window's size and GUI scale.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getWindow: no native window here */
    public long m_85439_() { return 0L; }

    /** getWidth */
    public int m_85441_() { return width; }

    /** getHeight */
    public int m_85442_() { return height; }

    /** getGuiScale */
    public double m_85449_() { return 2.0; }

    /** getGuiScaledWidth */
    public int m_85445_() { return width / 2; }

    /** getGuiScaledHeight */
    public int m_85446_() { return height / 2; }
}
