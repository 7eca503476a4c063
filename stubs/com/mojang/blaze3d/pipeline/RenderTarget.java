// Stand-in for Mojang's RenderTarget: a framebuffer's size; draws nothing.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    /** width */
    public int f_83915_;
    /** height */
    public int f_83916_;
    /** frameBufferId */
    public int f_83920_;

    protected RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    /** resize */
    public void m_83941_(int width, int height, boolean onOsx) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    /** bindWrite */
    public void m_83947_(boolean setViewport) {}

    /** getColorTextureId */
    public int m_83975_() { return 0; }
}
