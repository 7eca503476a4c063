/*
 * Reads the bundled shop catalog once into categories of items and turns it into settings widgets.
 * cats() caches the parsed list. section() gives widget keys in the same order and naming that
 * add() uses to register them. Switched-off categories and items are kept as Shop.catToken and
 * Shop.itemToken strings in WorldSettings.shopOff, and present() narrows a category to the items
 * this client has registered.
 */
package com.lk.nights68.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lk.nights68.WorldSettings;
import com.lk.nights68.economy.Shop;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The shop section of the settings menu, generated from the bundled /e68shop/catalog.json. Each
 * category gets an on/off switch plus an "Items..." button opening ShopItemsScreen for single-item
 * switches. Switched-off categories and items are kept in WorldSettings.shopOff. */
public final class ShopToggles
{
    private ShopToggles() {}

    /**
     * price is 0 when the catalog row has none. name is also part of the item's shopOff token, so
     * renaming an item drops its saved state.
     */
    public record Item(String name, String id, double price) {}

    public record Cat(String key, String title, boolean hidden, List<Item> items) {}

    /**
     * Null until the first cats() call; after that the list is never reloaded.
     */
    private static List<Cat> cats;

    public static List<Cat> cats()
    {
        if (cats != null) return cats;
        // Entries are appended one by one, so if parsing throws midway, the categories read before
        // the error stay and that partial list is cached; a missing resource caches an empty list.
        List<Cat> out = new ArrayList<>();
        try (InputStream in = ShopToggles.class.getResourceAsStream("/e68shop/catalog.json"))
        {
            if (in != null)
            {
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject catalog = root.getAsJsonObject("catalog");
                // The "order" array sets both which categories appear and their order: keys
                // missing from "catalog" are skipped, and categories left out of "order" never
                // show.
                for (JsonElement oEl : root.getAsJsonArray("order"))
                {
                    String key = oEl.getAsString();
                    if (!catalog.has(key)) continue;
                    JsonObject c = catalog.getAsJsonObject(key);
                    List<Item> it = new ArrayList<>();
                    JsonArray arr = c.getAsJsonArray("items");
                    for (JsonElement el : arr)
                    {
                        JsonObject o = el.getAsJsonObject();
                        it.add(new Item(o.get("name").getAsString(), o.get("item").getAsString(),
                            o.has("price") ? o.get("price").getAsDouble() : 0));
                    }
                    // A category with no items is dropped, so it gets no switch or Items button.
                    if (!it.isEmpty()) out.add(new Cat(key, c.get("title").getAsString(),
                        c.has("hidden") && c.get("hidden").getAsBoolean(), it));
                }
            }
        }
        catch (Exception ignored) {}
        cats = out;
        return out;
    }

    /** Catalog rows that name a registered item on this client. */
    public static List<Item> present(Cat cat)
    {
        List<Item> out = new ArrayList<>();
        for (Item it : cat.items())
        {
            // The null check guards ids that m_135820_ can't parse; ids not in the item registry
            // are dropped as well.
            ResourceLocation rl = ResourceLocation.m_135820_(it.id());
            if (rl != null && ForgeRegistries.ITEMS.containsKey(rl)) out.add(it);
        }
        return out;
    }

    /** The shop section: the header then, per category, its switch and Items... button. */
    public static String[] section()
    {
        List<String> l = new ArrayList<>();
        // Example: categories a and b give
        // ["Shop","shopcat_a","shopitems_a","shopcat_b","shopitems_b"]. SectionPanel.section pairs
        // the entries after the title, so each switch sits beside its own Items button.
        l.add("Shop");
        for (Cat c : cats()) { l.add("shopcat_" + c.key()); l.add("shopitems_" + c.key()); }
        return l.toArray(new String[0]);
    }

    /** How many of the category's items are switched off. */
    public static int offCount(WorldSettings ws, Cat cat)
    {
        int n = 0;
        // Counts every catalog item, including ones present() leaves out, so the number can exceed
        // the switches ShopItemsScreen shows.
        for (Item it : cat.items())
            if (ws.shopOff.contains(Shop.itemToken(cat.key(), it.name()))) n++;
        return n;
    }

    /** Adds "shopcat_<key>" switches plus an "Items..." button for each catalog category. beforeOpen
     * runs before the item screen opens. */
    public static void add(Map<String, AbstractWidget> into, WorldSettings ws, int c, Runnable beforeOpen)
    {
        for (Cat cat : cats())
        {
            // On = allowed; off = the whole category switched off on this world.
            String tok = Shop.catToken(cat.key());
            // The switch starts on unless the category token is in shopOff, and the callback edits
            // the set at once.
            CycleButton<Boolean> b = CycleButton.m_168916_(!ws.shopOff.contains(tok))
                .m_168936_(0, 0, c, 20, Component.m_237113_(cat.title()),
                    (btn, value) -> { if (value) ws.shopOff.remove(tok); else ws.shopOff.add(tok); });
            b.m_257544_(Tooltip.m_257550_(Component.m_237113_("The shop's " + cat.title() + " category. Off: none of it can be bought "
                + (cat.hidden() ? "or sold (it's sell only)" : "or sold")
                + " on this world, and it's left out of /shop. Use Items... next to it to turn single items off.")));
            into.put("shopcat_" + cat.key(), b);

            int off = offCount(ws, cat);
            // The off count is read when the button is built, so it shows shopOff as it stood
            // then, not later changes.
            Button items = Button.m_253074_(Component.m_237113_("Items...").m_7220_(off > 0
                ? Component.m_237113_(" (" + off + " off)").m_130940_(ChatFormatting.RED)
                : Component.m_237113_(" (all on)").m_130940_(ChatFormatting.GRAY)), btn -> {
                    Minecraft mc = Minecraft.m_91087_();
                    // The parent is taken before beforeOpen runs, so Done in ShopItemsScreen
                    // returns to the screen that was open at the click.
                    Screen parent = mc.f_91080_;
                    if (beforeOpen != null) beforeOpen.run();
                    mc.m_91152_(new ShopItemsScreen(parent, ws, cat));
                }).m_252987_(0, 0, c, 20).m_253136_();
            items.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Every item in " + cat.title() + ", each with its own on/off switch.")));
            into.put("shopitems_" + cat.key(), items);
        }
    }
}
