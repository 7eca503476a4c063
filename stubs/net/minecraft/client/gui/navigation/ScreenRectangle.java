// Stand-in for Minecraft's ScreenRectangle: a rectangle on the screen.
package net.minecraft.client.gui.navigation;

public final class ScreenRectangle {
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public ScreenRectangle(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /** left */
    public int m_274563_() { return left; }

    /** top */
    public int m_274449_() { return top; }

    /** width */
    public int f_263770_() { return width; }

    /** height */
    public int f_263800_() { return height; }
}
