/*
 * Draws the container screen for both fridges and food shelves, sized from the menu's row count.
 * The background is drawn from flat filled rectangles in wood or metal colours. The status line
 * depends on the block at the menu's position. A shelf shows the shared slowdown. A fridge shows a
 * power warning, "frozen", or its tier's slowdown. Every frame the render override draws the
 * background, then the container, then tooltips.
 */
package dev.velvito.client;

import dev.velvito.FoodShelfBlock;
import dev.velvito.FoodShelfBlockEntity;
import dev.velvito.FridgeBlock;
import dev.velvito.FridgeMenu;
import dev.velvito.FridgeTier;
import dev.velvito.PowerBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class FridgeScreen extends AbstractContainerScreen<FridgeMenu> {

    public FridgeScreen(FridgeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 176;
        // Worked example for 3 rows: invTop = 30 + 54 + 14 = 98, so the height is 98 + 76 + 6 =
        // 180 and the inventory label sits at 87.
        int invTop = 30 + menu.rows * 18 + 14;
        // 76 covers three 18-pixel inventory rows and a 58-pixel hotbar offset (58 + 18 = 76).
        this.f_97727_ = invTop + 76 + 6;
        this.f_97731_ = invTop - 11;
    }

    /** Whether this menu belongs to a food shelf rather than a fridge. */
    private boolean shelf() {
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded this is false, so the screen falls back to fridge mode. It looks up
        // the block at the menu's position on every call.
        return mc.f_91073_ != null && mc.f_91073_.m_8055_(f_97732_.pos).m_60734_() instanceof FoodShelfBlock;
    }

    /** A little recessed well (darker frame, lighter fill) for each slot. */
    private static void well(GuiGraphics g, int x, int y) {
        // The dark frame runs one pixel outside the slot, the light fill shows only on the right
        // and bottom edges, and the middle fill covers the 16 by 16 slot face.
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF5A6470);
        g.m_280509_(x,     y,     x + 17, y + 17, 0xFFE6EEF4);
        g.m_280509_(x,     y,     x + 16, y + 16, 0xFF8B97A3);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        // The panel's top-left corner; every rectangle below is offset from it.
        int x = f_97735_, y = f_97736_;
        boolean wood = shelf();
        // body + a banner strip across the top
        g.m_280509_(x, y, x + f_97726_, y + f_97727_, wood ? 0xFF3B2A1A : 0xFF2B3138);
        g.m_280509_(x + 2, y + 2, x + f_97726_ - 2, y + f_97727_ - 2, wood ? 0xFFC9A877 : 0xFFC9D3DC);
        // The banner band runs from y+2 to y+26 and holds the status line drawn at y 16.
        g.m_280509_(x + 2, y + 2, x + f_97726_ - 2, y + 26, wood ? 0xFFB38F5C : 0xFFB4C2CE);

        // the food slots
        for (int i = 0; i < f_97732_.fridgeSlots(); i++) {
            // Five wells per row from x+44. For example, i = 7 gives column 2 and row 1, so the
            // well is at x+80, y+48. The wells stay above the inventory only while fridgeSlots()
            // is at most rows × 5.
            int sx = x + 44 + (i % 5) * 18;
            int sy = y + 30 + (i / 5) * 18;
            well(g, sx, sy);
        }
        // This must match invTop in the constructor, or the wells would drift from the inventory
        // label.
        int invY = 30 + f_97732_.rows * 18 + 14;
        // player inventory 3x9
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++)
            well(g, x + 8 + c * 18, y + invY + r * 18);
        // hotbar
        for (int c = 0; c < 9; c++)
            well(g, x + 8 + c * 18, y + invY + 58);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // The title and the inventory label are drawn at their stored positions, without shadow.
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x24313C, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x24313C, false);
        Minecraft mc = Minecraft.m_91087_();
        if (shelf()) {
            // the food shelf: its own banner, no power needed
            double s = FoodShelfBlockEntity.slowdown();
            // A value of 0 or less reads as frozen. Whole values print without a decimal, so 2.0
            // shows as "2" while 2.5 stays "2.5".
            Component l = s <= 0
                    ? Component.m_237115_("screen.velvito.frozen")
                    : Component.m_237110_("screen.velvito.slower",
                            s == Math.rint(s) ? String.valueOf((int) s) : String.valueOf(s));
            g.m_280614_(f_96547_, l, 8, 16, 0x5A3A12, false);
            // Returning here skips the fridge's power and tier checks.
            return;
        }
        // MINI is the fallback when there is no level or the block at the position is no longer a
        // fridge.
        FridgeTier tier = (mc.f_91073_ != null && mc.f_91073_.m_8055_(f_97732_.pos).m_60734_() instanceof FridgeBlock fb)
                ? fb.tier : FridgeTier.MINI;
        // With no level, the fridge counts as powered, so no warning shows.
        boolean powered = mc.f_91073_ == null || PowerBridge.hasPower(mc.f_91073_, f_97732_.pos);
        double slow = tier.slowdown();
        Component line;
        // No power outranks frozen, and frozen outranks the slowdown text.
        if (!powered) line = Component.m_237115_("screen.velvito.no_power");
        else if (slow <= 0) line = Component.m_237115_("screen.velvito.frozen");
        else line = Component.m_237110_("screen.velvito.slower",
                slow == Math.rint(slow) ? String.valueOf((int) slow) : String.valueOf(slow));
        g.m_280614_(f_96547_, line, 8, 16, powered ? 0x1F6FA8 : 0xB0302A, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // The three calls draw in this order, each on top of the one before, so the tooltips end
        // up above the container.
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);
    }
}
