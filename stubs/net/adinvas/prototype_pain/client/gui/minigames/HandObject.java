// Stand-in for prototype_pain's HandObject: the hand or tweezers of the surgery minigame, following the mouse.
package net.adinvas.prototype_pain.client.gui.minigames;

import net.minecraft.client.gui.GuiGraphics;

public class HandObject {
    public double x;
    public double y;
    private double vy;

    public enum SpriteType { NORMAL, TWEEZERS }

    public HandObject(SpriteType type, double x, double y, int width, int height) {
        this.x = x;
        this.y = y;
    }

    public void update(double mouseX, double mouseY) {
        vy = mouseY - y;
        x = mouseX;
        y = mouseY;
    }

    public void setShakeScale(float shakeScale) {}

    public void setStiffness(float stiffness) {}

    public double getVy() { return vy; }

    public void mouseClicked() {}

    public void mouseReleased() {}

    public void render(GuiGraphics guiGraphics, float partialTick) {}
}
