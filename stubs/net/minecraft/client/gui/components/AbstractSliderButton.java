// Stand-in for Minecraft's AbstractSliderButton: a slider that keeps its value, set by clicks, drags and arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** value, from 0 to 1 */
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /** updateMessage */
    protected abstract void m_5695_();

    /** applyValue */
    protected abstract void m_5697_();

    private void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    private void setValueFromMouse(double mx) { setValue((mx - (m_252754_() + 4)) / (f_93618_ - 8)); }

    @Override
    public void m_5716_(double mx, double my) { setValueFromMouse(mx); }

    @Override
    protected void m_7212_(double mx, double my, double dx, double dy) { setValueFromMouse(mx); }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (key != 263 && key != 262) return false;
        setValue(f_93577_ + (key == 263 ? -1.0 : 1.0) / (f_93618_ - 8));
        return true;
    }

    /**
     * Draws nothing, unlike Minecraft's slider, which draws its track, its handle and its message.
     */
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    /**
     * Adds no narration, unlike Minecraft's slider, which narrates its title and usage hints.
     */
    @Override
    protected void m_168797_(NarrationElementOutput output) {}
}
