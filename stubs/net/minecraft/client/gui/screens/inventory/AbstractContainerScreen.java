// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu, its size and place; closing it closes the menu on the server.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.server.ServerLifecycleHooks;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** menu */
    protected final T f_97732_;
    /** playerInventoryTitle */
    protected final Component f_169604_;
    /** imageWidth */
    protected int f_97726_ = 176;
    /** imageHeight */
    protected int f_97727_ = 166;
    /** titleLabelX */
    protected int f_97728_ = 8;
    /** titleLabelY */
    protected int f_97729_ = 6;
    /** inventoryLabelX */
    protected int f_97730_ = 8;
    /** inventoryLabelY */
    protected int f_97731_ = 166 - 94;
    /** leftPos */
    protected int f_97735_;
    /** topPos */
    protected int f_97736_;
    /** hoveredSlot */
    protected Slot f_97734_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280003_(g, mouseX, mouseY);
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    /** renderLabels */
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {}

    /** renderTooltip */
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {}

    /** containerTick */
    protected void m_181908_() {}

    @Override
    public void m_86600_() { m_181908_(); }

    @Override
    public boolean m_7043_() { return false; }

    /** onClose: the server's player (the one of this single-player game) closes its menu, when it is this one, as the close packet asks; then the screen closes. */
    @Override
    public void m_7379_() {
        ServerPlayer sp = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_().get(0);
        if (sp.f_36096_.f_38840_ == f_97732_.f_38840_) sp.closeContainer();
        super.m_7379_();
    }

    /** getMenu */
    public T m_6262_() { return f_97732_; }

    public Slot getSlotUnderMouse() { return f_97734_; }

    public int getGuiLeft() { return f_97735_; }

    public int getGuiTop() { return f_97736_; }

    public int getXSize() { return f_97726_; }

    public int getYSize() { return f_97727_; }
}
