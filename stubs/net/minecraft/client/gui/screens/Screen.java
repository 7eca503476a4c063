// Stand-in for Minecraft's Screen: a screen's title, size, widgets and focus, and its key, char and mouse handlers.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen implements GuiEventListener {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.f_96539_ = title; }

    /** getTitle */
    public Component m_96636_() { return f_96539_; }

    /** init: sizes the screen and builds its widgets afresh, inside Forge's init events */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children))) m_232761_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children));
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        focused = null;
        m_7856_();
    }

    /** init */
    protected void m_7856_() {}

    /** addRenderableWidget */
    protected <T extends GuiEventListener> T m_142416_(T widget) { return m_7787_(widget); }

    /** addWidget */
    protected <T extends GuiEventListener> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    /** removeWidget */
    protected void m_169411_(GuiEventListener widget) { children.remove(widget); }

    /** clearWidgets */
    protected void m_169413_() { children.clear(); }

    /** children */
    public List<? extends GuiEventListener> m_6702_() { return children; }

    /** setFocused */
    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    /** setInitialFocus */
    protected void m_264313_(GuiEventListener listener) { m_7522_(listener); }

    /** render: each widget renders; nothing is drawn */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets added with addWidget render too, because one list serves both, unlike
        // Minecraft's Screen, which renders only widgets given to addRenderableWidget.
        for (GuiEventListener c : List.copyOf(children)) if (c instanceof AbstractWidget w) w.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics g) {}

    /** tick */
    public void m_86600_() {}

    /** removed */
    public void m_7861_() {}

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** onClose */
    public void m_7379_() { f_96541_.m_91152_(null); }

    /** onFilesDrop */
    public void m_7400_(List<Path> paths) {}

    /** hasShiftDown */
    public static boolean m_96638_() { return false; }

    /** hasControlDown */
    public static boolean m_96637_() { return false; }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Escape always closes the screen, without Minecraft's shouldCloseOnEsc check, and Tab and
        // the arrow keys move no focus.
        if (key == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scan, modifiers);
    }

    @Override
    public boolean m_7920_(int key, int scan, int modifiers) { return focused != null && focused.m_7920_(key, scan, modifiers); }

    @Override
    public boolean m_5534_(char c, int modifiers) { return focused != null && focused.m_5534_(c, modifiers); }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener c : List.copyOf(children))
            if (c.m_6375_(x, y, button)) {
                m_7522_(c);
                return true;
            }
        return false;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) { return focused != null && focused.m_6348_(x, y, button); }

    /**
     * Drags go to the focused child for any button, without Minecraft's check that a left-button
     * press started a drag.
     */
    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) { return focused != null && focused.m_7979_(x, y, button, dx, dy); }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        for (GuiEventListener c : List.copyOf(children)) if (c.m_5953_(x, y) && c.m_6050_(x, y, delta)) return true;
        return false;
    }

    @Override
    public void m_94757_(double x, double y) {}
}
