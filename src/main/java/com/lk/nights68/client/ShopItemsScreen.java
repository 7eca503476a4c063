/*
 * Shows one on/off switch for each item of a shop category that is registered on this client, in a
 * scrolling SectionPanel, with All on, All off and Done buttons below. Each switch writes straight
 * into settings.shopOff by adding or removing the item's token. The scroll array is a field, so
 * the list keeps its position each time m_7856_ builds the widgets again.
 */
package com.lk.nights68.client;

import com.lk.nights68.WorldSettings;
import com.lk.nights68.economy.Shop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Per-category item picker: one on/off switch for each of the category's items present on this
 * client. Switched-off items are kept in WorldSettings.shopOff. */
public class ShopItemsScreen extends Screen
{
    private final Screen parent;
    private final WorldSettings settings;
    private final ShopToggles.Cat cat;
    private final int[] scroll = {0};

    public ShopItemsScreen(Screen parent, WorldSettings settings, ShopToggles.Cat cat)
    {
        super(Component.m_237113_("Shop: " + cat.title()));
        this.parent = parent;
        this.settings = settings;
        this.cat = cat;
    }

    /**
     * Tokens pair the category key with the item's display name through Shop.itemToken, the same
     * pairing ShopToggles.offCount counts.
     */
    private String tok(ShopToggles.Item it) { return Shop.itemToken(cat.key(), it.name()); }

    @Override
    protected void m_7856_()
    {
        List<ShopToggles.Item> items = ShopToggles.present(cat);
        SectionPanel list = new SectionPanel(scroll);
        List<AbstractWidget> grid = new ArrayList<>();
        for (ShopToggles.Item it : items)
        {
            String t = tok(it);
            // The switch starts on when the token is absent from shopOff. Toggling adds or removes
            // the token at once, so no change waits for Done.
            CycleButton<Boolean> b = CycleButton.m_168916_(!settings.shopOff.contains(t))
                .m_168936_(0, 0, SectionPanel.COL, 20, Component.m_237113_(it.name()),
                    (btn, value) -> { if (value) settings.shopOff.remove(t); else settings.shopOff.add(t); });
            // The price line appears only when the price is above 0: 1234.5 shows as "$1,234.50"
            // under an English locale.
            b.m_257544_(Tooltip.m_257550_(Component.m_237113_(it.name() + "\n" + it.id()
                + (it.price() > 0 ? String.format("\n$%,.2f", it.price()) : "")
                + "\n\nOff: it can't be bought or sold on this world, and /shop doesn't list it.")));
            grid.add(b);
        }
        list.section(cat.title() + " (" + items.size() + ")", grid);
        // Leaves 30 px at the top for the two title lines and 32 px at the bottom for the button
        // row.
        list.fit(new ScreenRectangle(0, 30, f_96543_, f_96544_ - 30 - 32));
        m_142416_(list);

        // Three 100-wide buttons 4 px apart: cx-154 to cx-54, cx-50 to cx+50, cx+54 to cx+154.
        int cx = f_96543_ / 2;
        // The bulk switches touch only the items shown, so tokens for catalog items not registered
        // on this client keep their state.
        m_142416_(Button.m_253074_(Component.m_237113_("All on").m_130940_(ChatFormatting.GREEN),
            b -> { for (ShopToggles.Item it : items) settings.shopOff.remove(tok(it)); m_232761_(); })
            .m_252987_(cx - 154, f_96544_ - 26, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("All off").m_130940_(ChatFormatting.RED),
            b -> { for (ShopToggles.Item it : items) settings.shopOff.add(tok(it)); m_232761_(); })
            .m_252987_(cx - 50, f_96544_ - 26, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
            .m_252987_(cx + 54, f_96544_ - 26, 100, 20).m_253136_());
    }

    @Override
    public void m_7379_()
    {
        // Done also ends here, handing the parent saved by ShopToggles back to f_96541_.m_91152_.
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float delta)
    {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        // The category token is checked apart from the item tokens: when it is set a red warning
        // shows, but the item switches still edit shopOff.
        boolean catOff = settings.shopOff.contains(Shop.catToken(cat.key()));
        g.m_280653_(f_96547_,
            catOff ? Component.m_237113_("The whole category is off right now (its switch on the last screen).").m_130940_(ChatFormatting.RED)
                   : Component.m_237113_("Off items can't be bought or sold on this world.").m_130940_(ChatFormatting.GRAY),
            f_96543_ / 2, 19, 0xFFFFFF);
        super.m_88315_(g, mx, my, delta);
    }
}
