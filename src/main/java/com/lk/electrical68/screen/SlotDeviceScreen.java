/*
 * Draws the screen for a SlotDeviceMenu, taking its display from the menu's synced data values.
 * Value 0 is read as powered, 1 and 2 as fuel time left and total, 3 as generator output, 4 as the
 * generator's on state and 5 as consumption. Generators get a button that sends "gen:toggle" for
 * the menu's position, and m_181908_ relabels it from value 4. Other devices show their power
 * status and a charge bar under each chargeable item in a device slot.
 */
package com.lk.electrical68.screen;

import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.item.Chargeables;
import com.lk.electrical68.menu.SlotDeviceMenu;
import com.lk.electrical68.network.ActionPacket;
import com.lk.electrical68.network.E68Network;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Device UI: device slots, charge bars or fuel timer with an on/off button. */
public class SlotDeviceScreen extends AbstractContainerScreen<SlotDeviceMenu> {

    private Button toggle;

    public SlotDeviceScreen(SlotDeviceMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // A 176x166 panel, with the inventory label 94 px above its bottom edge, at y 72.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Only generators get the button, so toggle stays null for other types and the relabel
        // step skips them.
        if (f_97732_.type.isGenerator()) {
            toggle = m_142416_(Button.m_253074_(Component.m_237113_("On"),
                            b -> E68Network.sendToServer(
                                    new ActionPacket(f_97732_.pos, "gen:toggle", new CompoundTag())))
                    .m_252987_(f_97735_ + 120, f_97736_ + 36, 46, 20).m_253136_());
        }
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        if (toggle != null) {
            boolean on = f_97732_.data.m_6413_(4) == 1;
            toggle.m_93666_(Component.m_237113_(on ? "§aON" : "§cOFF"));
        }
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        E68Gui.panel(g, x, y, f_97726_, f_97727_);
        g.m_280509_(x, y, x + f_97726_, y + 16, 0xFF2B323C);
        g.m_280509_(x, y + 16, x + f_97726_, y + 17, 0xFFE8B04A);

        for (Slot s : f_97732_.f_38839_) {
            // The first deviceSlots() entries of the slot list count as device slots and get the
            // amber border.
            boolean device = f_97732_.f_38839_.indexOf(s) < f_97732_.deviceSlots();
            g.m_280509_(x + s.f_40220_ - 1, y + s.f_40221_ - 1, x + s.f_40220_ + 17, y + s.f_40221_ + 17,
                    device ? 0xFFE8B04A : 0xFF3C4654);
            g.m_280509_(x + s.f_40220_, y + s.f_40221_, x + s.f_40220_ + 16, y + s.f_40221_ + 16, 0xFF12151A);
        }

        boolean powered = f_97732_.data.m_6413_(0) == 1;
        if (f_97732_.type.isGenerator()) {
            // total is at least 1 so the ratio never divides by zero; the bar fills 54 px in
            // proportion, e.g. 30 of 120 gives 13 px.
            int left = f_97732_.data.m_6413_(1), total = Math.max(1, f_97732_.data.m_6413_(2));
            g.m_280509_(x + 8, y + 36, x + 62, y + 58, 0xFF0B0E11);
            g.m_280509_(x + 8, y + 56, x + 8 + (int) (54.0 * Math.min(1, left / (double) total)),
                    y + 58, 0xFFF08A2A);
            // left is split as minutes and seconds, e.g. 125 gives 02:05.
            String t = String.format("%02d:%02d", left / 60, left % 60);
            g.m_280056_(f_96547_, t, x + 35 - f_96547_.m_92895_(t) / 2, y + 42,
                    left > 0 ? 0xFFF0B050 : 0xFF6A6F78, false);
            g.m_280056_(f_96547_, "§7Output: §f" + f_97732_.data.m_6413_(3) + " rW", x + 8, y + 62,
                    0xFFFFFF, false);
        } else {
            g.m_280056_(f_96547_, (powered ? "§aCharging" : "§cNo power") + " §8(uses "
                    + f_97732_.data.m_6413_(5) + " rW)", x + 8, y + 62, 0xFFFFFF, false);
            // per-slot battery bars
            for (int i = 0; i < f_97732_.deviceSlots(); i++) {
                Slot s = f_97732_.f_38839_.get(i);
                ItemStack st = s.m_7993_();
                if (st.m_41619_() || !Chargeables.isChargeable(st)) continue;
                // Charge is read as a percentage; e.g. 50 gives an 8 px bar, which turns green at
                // 100 or more.
                float c = Chargeables.getCharge(st) / 100f;
                g.m_280509_(x + s.f_40220_, y + s.f_40221_ + 18, x + s.f_40220_ + 16, y + s.f_40221_ + 20,
                        0xFF12151A);
                g.m_280509_(x + s.f_40220_, y + s.f_40221_ + 18, x + s.f_40220_ + Math.round(16 * c),
                        y + s.f_40221_ + 20, c >= 1 ? 0xFF5BD46A : 0xFFE8D04A);
            }
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // Coordinates here are relative to the panel, unlike the background pass, which adds x and
        // y itself.
        g.m_280614_(f_96547_, f_96539_, 6, 4, 0xFFE8B04A, false);
        g.m_280614_(f_96547_, f_169604_, 8, f_97731_, 0xFF8C95A3, false);
        if (f_97732_.type.isGenerator()) {
            g.m_280056_(f_96547_, "§8Fuel time left", 8, 26, 0xFFFFFF, false);
        } else if (f_97732_.type == DeviceType.HEAVY_CHARGING_STATION) {
            g.m_280056_(f_96547_, "§8Raid drill only", 8, 24, 0xFFFFFF, false);
        } else if (f_97732_.type == DeviceType.CHARGING_STATION) {
            g.m_280056_(f_96547_, "§8Tablets, monitors, remotes, radios…", 8, 24, 0xFFFFFF, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);
    }
}
