/*
 * Builds an in-game shop from a JSON catalogue and runs the /shop and /sell chat commands plus
 * automatic selling for machines. load fills the shared CATS and BY_KEY tables from the jar's
 * catalogue and must run before any command or autoSell, because every lookup reads those tables.
 * Buying goes from a clicked chat button through the command tree to buy, which checks the world's
 * disabled-item set and the entry's flags, charges the wallet and hands out stacks. Selling
 * matches the held stack to an entry through find, which tries logs first, then removes the items
 * and pays the price from sellUnit with the seller's skill bonus.
 */
package com.lk.nights68.economy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lk.nights68.Nights68;
import com.lk.nights68.WorldSettings;
import com.lk.nights68.skills.SkillTree;
import com.lk.nights68.skills.Skills;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The commodity shop: clickable chat menus to browse categories and buy 1, 8, 16, 32 or 64
 * at a time, or {@code /shop buy &lt;category&gt; &lt;item#&gt; [amount]}.
 * <p>
 * The catalogue is read from {@code e68shop/catalog.json}; items whose mod isn't installed
 * are hidden.
 * <p>
 * Elytras can only be bought one at a time, with a cooldown between purchases.
 */
public final class Shop {
    private Shop() {
    }

    /**
     * One catalogue line. Blocks default to buy only.
     */
    public static final class Entry {
        public final String id;
        public final String name;
        public final Item item;
        /**
         * Optional data put on every bought stack; when null, giveItems lets the item set up its
         * own defaults instead.
         */
        @Nullable
        final CompoundTag nbt;
        @Nullable
        final String ammo; // matches only stacks with this AmmoId
        public final double price;
        final double sellFactor; // NaN = category default
        boolean buyOnly; // blocks, electrical68 items etc.
        boolean sellOnly; // can only be sold to the shop
        boolean noBuy; // creative-only, not for sale
        boolean noSell; // the shop won't buy it

        /**
         * The ammo key is taken from the given tag's AmmoId entry when present, so two entries for
         * the same item can stand for different ammo kinds and still be told apart by matches.
         */
        Entry(String id, Item item, @Nullable CompoundTag nbt, String name,
              double price, double sellFactor) {
            this.id = id;
            this.item = item;
            this.nbt = nbt;
            this.ammo = nbt != null && nbt.m_128441_("AmmoId") ? nbt.m_128461_("AmmoId") : null;
            this.name = name;
            this.price = price;
            this.sellFactor = sellFactor;
        }
    }

    /**
     * A catalogue category, filled once by load in the order its entries appear in the JSON; an
     * item's 1-based position in items is the number that buy commands and the menu use.
     */
    public static final class Cat {
        public final String key;
        public final String title;
        final boolean hidden;
        final double sellFactor; // NaN = 50 %
        public final List<Entry> items = new ArrayList<>();

        Cat(String key, String title, boolean hidden, double sellFactor) {
            this.key = key;
            this.title = title;
            this.hidden = hidden;
            this.sellFactor = sellFactor;
        }
    }

    /**
     * Loaded categories in catalogue order. Hidden ones are never sold, only bought back.
     */
    private static final List<Cat> CATS = new ArrayList<>();
    /**
     * The same categories as CATS, keyed by catalogue key for command lookups. It is a
     * LinkedHashMap, so iterating it follows load order too.
     */
    private static final Map<String, Cat> BY_KEY = new LinkedHashMap<>();

    /**
     * Per item class: its public setupDefaults/setupDefault(ItemStack) method. See {@link #fill}.
     */
    private static final Map<Class<?>, Method> FILL = new HashMap<>();

    /**
     * Sale price of one log. The log entries and the LOGS category both use a factor of 1.0, so
     * sellUnit pays this value unchanged.
     */
    public static final double LOG_PRICE = 0.1;

    /**
     * Rebuilds the catalogue from scratch, so it can be called again to reload. Categories come in
     * the order of the JSON "order" array. Any read or parse error is logged and stops loading,
     * and whatever categories were added before the error stay in place.
     */
    public static void load() {
        CATS.clear();
        BY_KEY.clear();
        int hidden = 0;
        int blocks = 0;
        // The catalogue is read from the classpath, not the world folder, so changing it means
        // changing the jar.
        try (InputStream in = Shop.class.getResourceAsStream("/e68shop/catalog.json")) {
            if (in == null) throw new IllegalStateException("e68shop/catalog.json is missing from the jar");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            JsonObject catalog = root.getAsJsonObject("catalog");
            JsonObject catSell = root.has("catSell") ? root.getAsJsonObject("catSell") : new JsonObject();
            // Keys in "order" that have no catalogue object are skipped silently, and catalogue
            // objects that are missing from "order" are never loaded.
            for (JsonElement k : root.getAsJsonArray("order")) {
                String key = k.getAsString();
                if (!catalog.has(key)) continue;
                JsonObject c = catalog.getAsJsonObject(key);
                Cat cat = new Cat(key, c.get("title").getAsString(),
                        c.has("hidden") && c.get("hidden").getAsBoolean(),
                        catSell.has(key) ? catSell.get(key).getAsDouble() : Double.NaN);
                JsonArray items = c.getAsJsonArray("items");
                for (JsonElement ie : items) {
                    JsonObject o = ie.getAsJsonObject();
                    String id = o.get("item").getAsString();
                    ResourceLocation rl = ResourceLocation.m_135820_(id);
                    // Unknown or unparsable ids only increase the hidden count logged at the end.
                    // The entry is skipped, so item numbers in that category close up around it.
                    if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) {
                        hidden++; // its mod isn't installed
                        continue;
                    }
                    CompoundTag nbt = null;
                    // An entry whose NBT fails to parse is logged and dropped without being
                    // counted as hidden.
                    if (o.has("nbt")) try {
                        nbt = TagParser.m_129359_(o.get("nbt").getAsString());
                    } catch (CommandSyntaxException ex) {
                        Nights68.LOGGER.warn("68 shop: bad NBT on {}: {}", id, ex.getMessage());
                        continue;
                    }
                    // The optional per-entry sellFactor takes priority over the category factor in
                    // sellUnit; NaN means it is not set.
                    Entry e = new Entry(id, ForgeRegistries.ITEMS.getValue(rl), nbt,
                            o.get("name").getAsString(), o.get("price").getAsDouble(),
                            o.has("sellFactor") ? o.get("sellFactor").getAsDouble() : Double.NaN);
                    e.buyOnly = flag(o, "buyOnly");
                    e.sellOnly = flag(o, "sellOnly");
                    e.noBuy = flag(o, "noBuy");
                    e.noSell = flag(o, "noSell");
                    // Farm status comes either from being in the "farming" category or from
                    // farming, which checks the vanilla id list and the tags.
                    boolean farm = key.equals("farming") || farming(e.item, id);
                    // Farm items lose buyOnly and noSell even when the catalogue sets them.
                    // sellOnly and noBuy from the catalogue still apply.
                    if (farm) { // farm items can always be bought and sold
                        e.buyOnly = false;
                        e.noSell = false;
                    }
                    // The automatic buy-only rule applies only when no flag that blocks buying or
                    // fixes the trade direction is set. Ids under the electrical68 namespace are
                    // handled first and do not add to the blocks count.
                    if (!farm && !e.noBuy && !e.sellOnly && !e.buyOnly) {
                        if (id.startsWith("electrical68:")) {
                            e.buyOnly = true;
                        } else if (e.item instanceof BlockItem) {
                            e.buyOnly = true;
                            blocks++;
                        }
                    }
                    cat.items.add(e);
                }
                // A category whose entries were all skipped is left out of both tables, so the
                // menu, page and buy commands never see it.
                if (cat.items.isEmpty()) continue; // nothing in it could be loaded
                CATS.add(cat);
                BY_KEY.put(key, cat);
            }
        } catch (Exception ex) {
            // The broad catch also covers a missing "order", "catalog", "title", "name" or
            // "price", and an entry value of the wrong JSON type.
            Nights68.LOGGER.error("68 shop: couldn't read the catalogue", ex);
        }
        // The totals count only the entries that were loaded, not the ones that were skipped.
        int n = 0;
        for (Cat c : CATS) n += c.items.size();
        Nights68.LOGGER.info("68 shop: {} items in {} categories ({} hidden: their mods aren't installed; {} blocks are buy only)",
                n, CATS.size(), hidden, blocks);
    }

    /**
     * A flag counts as set only when the key is present and true. A missing key reads as false.
     */
    private static boolean flag(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    /**
     * Sale price of one unit: the entry factor if set, otherwise the category factor, otherwise
     * 0.5, applied to the buy price and passed through Wallet.r2. For example, a price of 10 with
     * no entry factor and a category factor of 0.25 gives 10 × 0.25 = 2.5.
     */
    public static double sellUnit(Entry e, Cat c) {
        double f = !Double.isNaN(e.sellFactor) ? e.sellFactor
                : !Double.isNaN(c.sellFactor) ? c.sellFactor : 0.5;
        return Wallet.r2(e.price * f);
    }

    /**
     * Whether this stack is the catalogue item: same item, and for ammo entries
     * the same AmmoId.
     */
    static boolean matches(ItemStack s, Entry e) {
        // Empty stacks never match, and neither do stacks of any other item.
        if (s.m_41619_() || s.m_41720_() != e.item) return false;
        if (e.ammo == null) return true;
        // For ammo entries the stack needs a tag whose AmmoId equals the entry's. Entries without
        // ammo match the item whatever tag it carries.
        return s.m_41783_() != null && e.ammo.equals(s.m_41783_().m_128461_("AmmoId"));
    }

    /**
     * The matched entry together with its category, because the price depends on both factors.
     */
    private record Found(Entry e, Cat c) {
    }

    /**
     * Logs first, then the first enabled catalogue entry that matches the stack.
     */
    @Nullable
    private static Found find(ItemStack s) {
        // The log check runs before the catalogue, so a log that is also listed in a category
        // always sells at LOG_PRICE and is never blocked by the disabled set.
        Found log = log(s); // any log sells at the log price
        if (log != null) return log;
        // The first enabled match in catalogue order wins. An item listed twice sells as its
        // earlier enabled listing.
        for (Cat c : CATS)
            for (Entry e : c.items)
                if (!off(c, e) && matches(s, e)) return new Found(e, c);
        return null;
    }

    /**
     * Hidden category for every item in the logs tag.
     */
    private static final Cat LOGS = new Cat("logs", "Logs", true, 1.0);

    /**
     * One entry per log item, so each kind is counted on its own.
     */
    private static final Map<Item, Entry> LOG_ENTRIES = new HashMap<>();

    @Nullable
    private static Found log(ItemStack s) {
        if (s.m_41619_() || !s.m_204117_(ItemTags.f_13182_)) return null;
        // Log entries are created the first time each log item is sold and are then cached. Each
        // log item gets its own entry, so count and takeItems only handle that one kind.
        Entry e = LOG_ENTRIES.computeIfAbsent(s.m_41720_(), it -> {
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(it);
            // The entry id is the registry key, or "?" when there is none. The display name comes
            // from a fresh single-item stack.
            return new Entry(rl == null ? "?" : rl.toString(), it, null,
                    new ItemStack(it).m_41786_().getString(), LOG_PRICE, 1.0);
        });
        return new Found(e, LOGS);
    }

    /**
     * Off list tokens: a whole category or one category/item name.
     */
    public static String catToken(String key) {
        // For example, key "food" gives "c:food". A token like this in the world's disabled set
        // closes the whole category.
        return "c:" + key;
    }

    /**
     * @param name the catalogue item name, the same string the menu shows
     */
    public static String itemToken(String key, String name) {
        // For example, key "food" and name "Bread" give "i:food/Bread". The key is the entry's
        // display name, so renaming an item in the catalogue also changes its token.
        return "i:" + key + "/" + name;
    }

    /**
     * Disabled tokens of the server's world settings; empty when none are loaded.
     */
    private static Set<String> offSet() {
        WorldSettings w = WorldSettings.server;
        // With no server world settings loaded, the empty set makes every off check return false.
        return w == null ? Set.of() : w.shopOff;
    }

    static boolean off(Cat c) {
        var o = offSet();
        // An empty set leaves everything open, so the loop below is skipped.
        if (o.isEmpty()) return false;
        if (o.contains(catToken(c.key))) return true; // whole category is off
        // Every entry must have its own token for the category to count as closed. With three
        // items and only two tokens, the category stays open.
        for (Entry e : c.items) // category is gone when every item in it is off
            if (!o.contains(itemToken(c.key, e.name))) return false;
        return true;
    }

    static boolean off(Cat c, Entry e) {
        var o = offSet();
        // An entry is off when its category token or its own item token is present.
        return !o.isEmpty() && (o.contains(catToken(c.key)) || o.contains(itemToken(c.key, e.name)));
    }

    /**
     * Number of enabled items in the category, shown in the menu.
     */
    private static int onCount(Cat c) {
        int n = 0;
        for (Entry e : c.items) if (!off(c, e)) n++;
        return n;
    }

    /**
     * main inventory (0..35) + offhand slot (40); the armour slots are never used
     */
    private static boolean usable(int slot) {
        // Slots 0–35 and 40 are checked. Slots 36–39 and any slot above 40 are never counted or
        // taken from.
        return slot < 36 || slot == 40;
    }

    private static int count(ServerPlayer p, Entry e) {
        int n = 0;
        Inventory inv = p.m_150109_();
        // Adds up the stack sizes of every matching stack in the usable slots, not just the held
        // one, so /sell all sells matching items from the whole inventory.
        for (int i = 0; i < inv.m_6643_(); i++)
            if (usable(i) && matches(inv.m_8020_(i), e))
                n += inv.m_8020_(i).m_41613_();
        return n;
    }

    /**
     * Takes exactly amount matching items, or nothing when there aren't enough.
     */
    private static boolean takeItems(ServerPlayer p, Entry e, int amount) {
        // The count check runs before anything is removed, so a shortfall returns false with the
        // inventory untouched.
        if (count(p, e) < amount) return false;
        Inventory inv = p.m_150109_();
        int left = amount;
        // Takes from the lowest slot numbers first. For example, selling 70 with stacks of 64 in
        // slot 0 and 20 in slot 5 takes 64, then 6.
        for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
            if (!usable(i)) continue;
            ItemStack s = inv.m_8020_(i);
            if (!matches(s, e)) continue;
            int t = Math.min(left, s.m_41613_());
            s.m_41774_(t);
            left -= t;
        }
        inv.m_6596_(); // mark the inventory changed
        return left == 0;
    }

    /**
     * Lets the item set up its default data through a public setupDefaults/setupDefault(ItemStack)
     * method, if it has one. Used by {@link #giveItems}.
     */
    private static void fill(ItemStack s) {
        Class<?> k = s.m_41720_().getClass();
        // Looks for a public setupDefaults method first, then setupDefault, both taking an
        // ItemStack; getMethod also finds inherited public methods. computeIfAbsent does not store
        // a null result, so classes that have neither method are searched again on each call.
        Method m = FILL.computeIfAbsent(k, c -> {
            for (String n : new String[]{"setupDefaults", "setupDefault"})
                try {
                    return c.getMethod(n, ItemStack.class);
                } catch (NoSuchMethodException ignored) {
                }
            return null;
        });
        // Items without either method are handed over as plain stacks.
        if (m == null) return;
        try {
            // The method is invoked on the item instance with the new stack as its argument.
            m.invoke(s.m_41720_(), s);
        } catch (Throwable t) {
            // A failed setup still hands over the item.
            Nights68.LOGGER.warn("68 shop: couldn't set up {} ({})", ForgeRegistries.ITEMS.getKey(s.m_41720_()), t.toString());
        }
    }

    /**
     * Gives the amount in stacks of the item's max stack size; what doesn't fit is dropped.
     */
    private static void giveItems(ServerPlayer p, Entry e, int amount) {
        // The stack size comes from a fresh stack and is at least 1. For example, 100 of an item
        // that stacks to 64 is given as 64 and then 36, and an item that stacks to 1 is given one
        // stack per unit.
        int max = Math.max(1, new ItemStack(e.item).m_41741_());
        for (int left = amount; left > 0; ) {
            int n = Math.min(left, max);
            ItemStack s = new ItemStack(e.item, n);
            // A catalogue tag replaces the item's own setup; fill runs only for entries without
            // NBT.
            if (e.nbt != null) s.m_41751_(e.nbt.m_6426_());
            else fill(s);
            // The count is set to n again after the tag or setup step, so each stack holds n
            // whatever those steps did to it.
            s.m_41764_(n);
            // Per the class comment, anything that does not fit in the inventory is dropped rather
            // than lost.
            ItemHandlerHelper.giveItemToPlayer(p, s);
            left -= n;
        }
    }

    /**
     * Plain text in the given formats.
     */
    private static MutableComponent t(String s, ChatFormatting... f) {
        return Component.m_237113_(s).m_130944_(f);
    }

    /**
     * Coloured text that runs a command when clicked and shows hover text.
     */
    private static MutableComponent button(String label, ChatFormatting color,
                                           String command, String hover) {
        // RUN_COMMAND makes a click send the command as if the player typed it, which is how every
        // buy and page button reaches the command tree.
        return Component.m_237113_(label).m_130938_(st -> st
                .m_131140_(color)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_(hover))));
    }

    /**
     * One row of buy buttons, one per lot size.
     */
    private static MutableComponent buyButtons(Cat c, Entry e, int n, int[] lots) {
        // Builds one button per lot size, separated by spaces. Each button runs "/shop buy
        // <category> <n> <lot>", so n must be the item's position in the full category.
        MutableComponent line = Component.m_237119_();
        for (int i = 0; i < lots.length; i++) {
            int lot = lots[i];
            // The hover shows the list price times the lot before any skill discount. Only the
            // single-unit button adds the sell-back price, and only for items the shop buys.
            String hover = "Buy " + lot + " for " + Wallet.fmt(e.price * lot)
                    + (lot == 1 && !e.buyOnly
                    ? "\nSells back for " + Wallet.fmt(sellUnit(e, c)) : "");
            if (i > 0) line.m_130946_(" ");
            line.m_7220_(button(lot == 1 ? "[ Buy ]" : "[ x" + lot + " ]",
                    lot == 1 ? ChatFormatting.GREEN : ChatFormatting.AQUA,
                    "/shop buy " + c.key + " " + n + " " + lot, hover));
        }
        return line;
    }

    /**
     * Returns the reason a player may not trade where they stand, or null if they may. Until
     * something assigns another function, it returns null for every player, so village-only mode
     * never blocks anyone.
     */
    public static Function<ServerPlayer, String> WHERE = p -> null;

    /**
     * Whether the server's world only allows trading in villages.
     */
    public static boolean villageOnly() {
        WorldSettings w = WorldSettings.server;
        return w != null && w.villageTrade;
    }

    /**
     * In village-only mode, players not in creative can only trade where WHERE returns null;
     * otherwise they are told why.
     */
    private static boolean canTrade(ServerPlayer p) {
        // Creative-mode players and worlds without village-only mode skip the location check.
        if (!villageOnly() || p.m_7500_()) return true;
        String why = WHERE.apply(p);
        if (why == null) return true;
        p.m_213846_(t(why, ChatFormatting.RED));
        return false;
    }

    /**
     * Main menu: balance, categories, search and skill bonuses.
     */
    private static void menu(ServerPlayer p) {
        p.m_213846_(t("=== Shop ===", ChatFormatting.GOLD));
        p.m_213846_(t("  balance: " + Wallet.fmt(Wallet.get(p)), ChatFormatting.DARK_GRAY));
        if (villageOnly()) {
            // Browsing is never blocked here; the colour and text only tell the player whether
            // buying and selling would work at their position.
            String why = WHERE.apply(p); // null = trading is allowed here
            p.m_213846_(t(why == null ? "  Village-only trading: you're somewhere you can buy and sell."
                            : "  Village-only trading: browse anywhere, but buying and selling only work inside a town that'll deal with you.",
                    why == null ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        }
        // An empty table means load found nothing or failed early; the player is told to check the
        // log.
        if (CATS.isEmpty())
            p.m_213846_(t("  The shop's empty (its catalogue didn't load: see the log).", ChatFormatting.RED));
        // Hidden and fully closed categories get no button. The hover count uses onCount, so it
        // leaves out disabled items.
        for (Cat c : CATS) {
            if (c.hidden || off(c)) continue;
            p.m_213846_(button("[ " + c.title + " ]", ChatFormatting.GREEN,
                    "/shop " + c.key, onCount(c) + " items"));
        }
        p.m_213846_(Component.m_237113_("[ Search ]").m_130938_(st -> st
                .m_131140_(ChatFormatting.YELLOW)
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/shop search "))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Find an item by name: /shop search <name>")))));
        p.m_213846_(t("  /sell [amount] sells what you are holding for half price. Logs sell for "
                + Wallet.fmt(LOG_PRICE) + " each.", ChatFormatting.DARK_GRAY));
        // Skill stats are fractions shown as percentages, so 0.15 prints as 15%. The line is shown
        // only when either stat is positive.
        double off = Skills.stat(p, SkillTree.Stat.BUY_DISCOUNT);
        double up = Skills.stat(p, SkillTree.Stat.SELL_BONUS);
        if (off > 0 || up > 0)
            p.m_213846_(t(String.format("  Your skills: %.0f%% off what you buy, %.0f%% more for what you sell (prices shown are before that).",
                    off * 100, up * 100), ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * Category page: title, balance, numbered items with buy buttons, and page navigation.
     */
    private static void page(ServerPlayer p, String key, int page) {
        // The hidden and closed checks come after the lookup, so an unknown key gets its own
        // message.
        Cat c = BY_KEY.get(key);
        if (c == null) {
            p.m_213846_(t("Unknown category. Type /shop to see them all.", ChatFormatting.RED));
            return;
        }
        // Any hidden category gets this same fixed message, whatever its title.
        if (c.hidden) {
            p.m_213846_(t("Weed and tobacco aren't sold in the shop. Hold some and use /sell or /sell all to sell it.", ChatFormatting.YELLOW));
            return;
        }
        if (off(c)) {
            p.m_213846_(t(c.title + " is closed on this world.", ChatFormatting.RED));
            return;
        }
        // indices of the enabled items; item numbers stay those of the full category
        List<Integer> shown = new ArrayList<>();
        // Disabled items are left out of the list, but each keeps its full-category index. With
        // item #2 off, the page shows #1, #3, #4… and the buy button for #3 still sends n = 3.
        for (int i = 0; i < c.items.size(); i++) if (!off(c, c.items.get(i))) shown.add(i);
        // This is ceiling division with at least one page. For example, 23 shown items give (23 +
        // 9) / 10 = 3 pages, a request for page 5 is clamped to 3, and that page covers indices 20
        // to 22.
        int pages = Math.max(1, (shown.size() + PER_PAGE - 1) / PER_PAGE);
        page = Math.max(1, Math.min(pages, page));
        int start = (page - 1) * PER_PAGE;
        int end = Math.min(start + PER_PAGE, shown.size());
        p.m_213846_(t("=== " + c.title + " — page " + page + "/" + pages + " ===", ChatFormatting.GOLD));
        p.m_213846_(t("  sells back for half. balance: " + Wallet.fmt(Wallet.get(p)), ChatFormatting.DARK_GRAY));
        int[] lots = {1, 8, 16, 32, 64};
        for (int k = start; k < end; k++) {
            int i = shown.get(k);
            Entry e = c.items.get(i);
            // The number shown is the full-category index plus one, which matches the n that buy
            // expects.
            MutableComponent line = t("#" + (i + 1) + " ", ChatFormatting.DARK_GRAY)
                    .m_7220_(t(e.name, ChatFormatting.WHITE)).m_7220_(t("  ", ChatFormatting.GRAY));
            // noBuy items show no price or buttons, and sellOnly items show their sale price
            // instead of the buy price. These checks come before the buy buttons, so the buttons
            // never appear for items that buy would refuse.
            if (e.noBuy) {
                line.m_7220_(t("  (creative — not for sale)", ChatFormatting.DARK_GRAY));
            } else if (e.sellOnly) {
                line.m_7220_(t(Wallet.fmt(sellUnit(e, c)), ChatFormatting.GOLD))
                        .m_7220_(t("  (sell only)", ChatFormatting.DARK_GRAY));
            } else {
                line.m_7220_(t(Wallet.fmt(e.price), ChatFormatting.GOLD)).m_130946_("  ")
                        .m_7220_(buyButtons(c, e, i + 1, lots));
                if (e.buyOnly) line.m_7220_(t("  (buy only)", ChatFormatting.DARK_GRAY));
            }
            p.m_213846_(line);
        }
        // The Prev and Next buttons rerun the page command with the neighbouring page number; on a
        // single page neither is shown.
        if (pages > 1) {
            MutableComponent nav = Component.m_237119_();
            if (page > 1)
                nav.m_7220_(button("[ << Prev ]", ChatFormatting.AQUA,
                        "/shop " + c.key + " " + (page - 1), "Page " + (page - 1))).m_130946_("  ");
            if (page < pages)
                nav.m_7220_(button("[ Next >> ]", ChatFormatting.AQUA,
                        "/shop " + c.key + " " + (page + 1), "Page " + (page + 1)));
            p.m_213846_(nav);
        }
    }

    /**
     * /shop search: finds enabled items in the whole catalogue by name or id.
     */
    private static void search(ServerPlayer p, String query) {
        // The query is lowercased and trimmed before the length check, so " a " is refused as too
        // short.
        String q = query.toLowerCase(Locale.ROOT).trim();
        if (q.length() < 2) {
            p.m_213846_(t("Type at least 2 letters: /shop search <name>", ChatFormatting.RED));
            return;
        }
        // n is the 1-based position within the item's own category, so search buttons run the same
        // buy command as the category page.
        record Hit(Entry e, Cat c, int n) {
        }
        List<Hit> hits = new ArrayList<>();
        for (Cat c : CATS)
            for (int i = 0; i < c.items.size(); i++) {
                Entry e = c.items.get(i);
                // Matches on the display name or the registry id as a substring, ignoring case,
                // and skips disabled items. Hidden categories are included here, unlike in the
                // menu.
                if (!off(c, e)
                        && (e.name.toLowerCase(Locale.ROOT).contains(q)
                        || e.id.toLowerCase(Locale.ROOT).contains(q)))
                    hits.add(new Hit(e, c, i + 1));
            }
        p.m_213846_(t("=== Shop search: \"" + query + "\" — " + hits.size()
                + (hits.size() == 1 ? " match" : " matches") + " ===", ChatFormatting.GOLD));
        if (hits.isEmpty()) {
            p.m_213846_(t("  Nothing matches. Try a shorter word.", ChatFormatting.GRAY));
            return;
        }
        // buy buttons use each item's number in its own category
        int[] lots = {1, 8, 64};
        // At most 25 hits are printed, in catalogue order; the line after the loop reports how
        // many were left out.
        for (int k = 0; k < Math.min(25, hits.size()); k++) {
            Hit h = hits.get(k);
            MutableComponent line = t(h.e().name, ChatFormatting.WHITE)
                    .m_7220_(t("  (" + h.c().title + ")  ", ChatFormatting.DARK_GRAY));
            if (h.e().noBuy) {
                line.m_7220_(t("(creative — not for sale)", ChatFormatting.DARK_GRAY));
            } else if (h.e().sellOnly) {
                line.m_7220_(t(Wallet.fmt(sellUnit(h.e(), h.c())), ChatFormatting.GOLD))
                        .m_7220_(t("  (sell only)", ChatFormatting.DARK_GRAY));
            } else if (h.c().hidden) {
                // items of hidden categories are still found, but only sold
                line.m_7220_(t(Wallet.fmt(sellUnit(h.e(), h.c())), ChatFormatting.GOLD))
                        .m_7220_(t("  (sell with /sell)", ChatFormatting.DARK_GRAY));
            } else {
                line.m_7220_(t(Wallet.fmt(h.e().price), ChatFormatting.GOLD)).m_130946_("  ")
                        .m_7220_(buyButtons(h.c(), h.e(), h.n(), lots));
                if (h.e().buyOnly) line.m_7220_(t("  (buy only)", ChatFormatting.DARK_GRAY));
            }
            p.m_213846_(line);
        }
        if (hits.size() > 25)
            p.m_213846_(t("  ...and " + (hits.size() - 25) + " more. Type more of the name to narrow it down.",
                    ChatFormatting.GRAY));
    }

    /**
     * Buys amount of item number n (1-based) of a category.
     */
    private static void buy(ServerPlayer p, String key, int n, int amount) {
        // The location check runs before anything else, so a player who may not trade here gets
        // only that message.
        if (!canTrade(p)) return;
        Cat c = BY_KEY.get(key);
        if (c == null) {
            p.m_213846_(t("Unknown category. Type /shop to see them all.", ChatFormatting.RED));
            return;
        }
        // n is checked against the full category size, so numbers of disabled items pass this
        // check and are then refused by the off check below.
        if (n < 1 || n > c.items.size()) {
            p.m_213846_(t("No item #" + n + " there.", ChatFormatting.RED));
            return;
        }
        Entry e = c.items.get(n - 1);
        if (c.hidden) {
            p.m_213846_(t(e.name + " isn't sold in the shop.", ChatFormatting.RED));
            return;
        }
        if (off(c, e)) {
            p.m_213846_(t(e.name + " isn't sold on this world.", ChatFormatting.RED));
            return;
        }
        if (e.noBuy) {
            p.m_213846_(t(e.name + " is a creative-only item and cannot be bought.", ChatFormatting.RED));
            return;
        }
        if (e.sellOnly) {
            p.m_213846_(t(e.name + " cannot be bought — the shop only buys it.", ChatFormatting.RED));
            return;
        }
        // Only the exact id minecraft:elytra gets the cooldown and the one-at-a-time rule.
        boolean elytra = "minecraft:elytra".equals(e.id);
        EconomyData d = EconomyData.get(p.f_8924_);
        if (elytra) {
            // The cooldown end time is stored per player UUID in the server-wide economy data, as
            // milliseconds since the epoch; 0 means there has never been a purchase.
            long until = d.elytra.getOrDefault(p.m_20148_(), 0L);
            long now = System.currentTimeMillis();
            if (now < until) {
                // Remaining time is rounded up to whole minutes. For example, 3,660,001 ms left
                // gives (3,660,001 + 59,999) / 60,000 = 62 minutes, shown as "1h 2m".
                long mins = (until - now + 59_999) / 60_000;
                p.m_213846_(t("Elytra is on cooldown — "
                        + (mins >= 60 ? mins / 60 + "h " + mins % 60 + "m" : mins + "m") + " left.", ChatFormatting.RED));
                return;
            }
            if (amount > 1) {
                p.m_213846_(t("You can only buy one Elytra at a time.", ChatFormatting.RED));
                return;
            }
        }
        // The cost is the list price times the amount, reduced by the buy discount skill. For
        // example, 2.5 × 16 × (1 − 0.1) = 36.0, then passed through Wallet.r2.
        double cost = Wallet.r2(e.price * amount * (1 - Skills.stat(p, SkillTree.Stat.BUY_DISCOUNT)));
        // When the wallet cannot be charged, the purchase stops before any item is handed over.
        if (!Wallet.take(p, cost)) {
            p.m_213846_(t("Need " + Wallet.fmt(cost) + ", you have " + Wallet.fmt(Wallet.get(p)) + ".",
                    ChatFormatting.RED));
            return;
        }
        // Items are given only after the charge succeeds, and the elytra cooldown is set only
        // after the items have been given.
        giveItems(p, e, amount);
        if (elytra) {
            // The new end time is five hours from now, and the data is then marked changed.
            d.elytra.put(p.m_20148_(), System.currentTimeMillis() + ELYTRA_MS);
            d.m_77762_();
        }
        p.m_213846_(t("Bought " + amount + "x " + e.name + " for " + Wallet.fmt(cost), ChatFormatting.GREEN)
                .m_7220_(t("  (" + Wallet.fmt(Wallet.get(p)) + " left)", ChatFormatting.GRAY)));
    }

    /**
     * Whether the stack counts as farm produce: the forge crops tag, a farming item,
     * or an entry of the farming category.
     */
    static boolean crop(ItemStack s) {
        if (s.m_41619_()) return false;
        // The forge crops tag is checked first. farming below checks that tag again along with the
        // others.
        if (s.m_204117_(ItemTags.create(new ResourceLocation("forge", "crops"))))
            return true;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        if (rl != null && farming(s.m_41720_(), rl.toString())) return true;
        // items listed in the farming category without any of the tags
        Cat farm = BY_KEY.get("farming");
        // Without a loaded farming category, only the id list and the tags decide.
        if (farm == null) return false;
        // Uses matches, so ammo-style AmmoId checks would apply here too.
        for (Entry e : farm.items)
            if (matches(s, e)) return true;
        return false;
    }

    /**
     * Vanilla farming items by id.
     */
    private static final Set<String> FARM_IDS = Set.of(
            "minecraft:wheat", "minecraft:wheat_seeds",
            "minecraft:hay_block", "minecraft:bamboo", "minecraft:sugar_cane",
            "minecraft:cactus", "minecraft:carrot",
            "minecraft:potato", "minecraft:poisonous_potato", "minecraft:beetroot",
            "minecraft:beetroot_seeds", "minecraft:melon", "minecraft:melon_slice",
            "minecraft:melon_seeds", "minecraft:pumpkin", "minecraft:carved_pumpkin",
            "minecraft:pumpkin_seeds", "minecraft:cocoa_beans",
            "minecraft:nether_wart", "minecraft:sweet_berries", "minecraft:glow_berries",
            "minecraft:kelp", "minecraft:sea_pickle", "minecraft:torchflower_seeds",
            "minecraft:pitcher_pod", "minecraft:torchflower",
            "minecraft:pitcher_plant", "minecraft:apple", "minecraft:bone_meal",
            "minecraft:brown_mushroom", "minecraft:red_mushroom");

    /**
     * Farming items: a listed vanilla id, or the forge crops or seeds tag, or ItemTags.f_13180_.
     */
    static boolean farming(Item item, String id) {
        // A null item is never farm produce; load can pass one when the registry lookup yields
        // nothing.
        if (item == null) return false;
        if (FARM_IDS.contains(id)) return true;
        // Tag checks need a stack, so a single-item stack is built just for the checks.
        ItemStack st = new ItemStack(item);
        return st.m_204117_(ItemTags.create(new ResourceLocation("forge", "crops")))
                || st.m_204117_(ItemTags.create(new ResourceLocation("forge", "seeds")))
                || st.m_204117_(ItemTags.f_13180_);
    }

    /**
     * Sells amount of the held item (-1 = all of it). Farm produce can be sold anywhere,
     * everything else needs {@link #canTrade}.
     */
    private static void sell(ServerPlayer p, int amount) {
        // Farm produce skips the location check entirely. This test runs before the empty-hand
        // check, so in village-only mode an empty hand can get the location message first.
        if (!crop(p.m_21205_()) && !canTrade(p)) return;
        ItemStack held = p.m_21205_();
        if (held.m_41619_()) {
            p.m_213846_(t("Hold the item you want to sell.", ChatFormatting.RED));
            return;
        }
        // Only enabled entries and logs are found, so a disabled item is reported as not bought.
        Found f = find(held);
        if (f == null) {
            p.m_213846_(t("The shop does not buy "
                    + ForgeRegistries.ITEMS.getKey(held.m_41720_()) + ".", ChatFormatting.RED));
            return;
        }
        Entry e = f.e();
        // noBuy items are refused for selling too, along with buyOnly and noSell ones.
        if (e.buyOnly || e.noSell || e.noBuy) {
            p.m_213846_(t("The shop does not buy " + e.name + ".", ChatFormatting.RED));
            return;
        }
        int have = count(p, e);
        // -1 from /sell all becomes the whole matching count across the usable slots, not just the
        // held stack.
        if (amount < 0) amount = have;
        if (have < amount) {
            p.m_213846_(t("You only have " + have + "x " + e.name + ".", ChatFormatting.RED));
            return;
        }
        // This is reached only through /sell all with nothing counted, because the amount argument
        // has a minimum of 1.
        if (amount < 1) {
            p.m_213846_(t("Nothing to sell.", ChatFormatting.RED));
            return;
        }
        // Items are removed before any payment, so a failed removal pays nothing.
        if (!takeItems(p, e, amount)) {
            p.m_213846_(t("Could not take the items — nothing sold.", ChatFormatting.RED));
            return;
        }
        // Payment is the unit sale price times the amount, raised by the sell bonus. For example,
        // 2.5 × 10 × (1 + 0.2) = 30.0, then passed through Wallet.r2.
        double paid = Wallet.r2(sellUnit(e, f.c()) * amount * (1 + Skills.stat(p, SkillTree.Stat.SELL_BONUS)));
        Wallet.add(p, paid);
        p.m_213846_(t("Sold " + amount + "x " + e.name + " for " + Wallet.fmt(paid), ChatFormatting.GREEN)
                .m_7220_(t("  (" + Wallet.fmt(Wallet.get(p)) + ")", ChatFormatting.GRAY)));
    }

    /**
     * Sells a whole stack on behalf of its owner (the Auto Seller) and pays the owner.
     *
     * @return amount of items sold, 0 when nothing was sold
     */
    public static int autoSell(MinecraftServer s, UUID owner, ItemStack stack) {
        // Nothing here shrinks the given stack; the caller uses the returned count to decide what
        // to remove.
        if (stack.m_41619_()) return 0;
        // With no player standing anywhere, village-only mode is enforced by allowing only farm
        // produce, without calling canTrade.
        if (villageOnly() && !crop(stack)) return 0;
        Found f = find(stack);
        // Uses the same entry lookup and refusal flags as /sell, and the whole stack is priced.
        if (f == null || f.e().buyOnly || f.e().noSell || f.e().noBuy) return 0;
        int count = stack.m_41613_();
        double paid = Wallet.r2(sellUnit(f.e(), f.c()) * count
                * (1 + Skills.stat(owner, SkillTree.Stat.SELL_BONUS))); // the same bonus as /sell
        // A zero or negative payout, such as from a zero price, counts as nothing sold and the
        // owner is not paid.
        if (paid <= 0) return 0;
        Wallet.add(s, owner, paid);
        // The owner is paid even when offline; only the notice needs them online, and it goes to
        // the action bar.
        ServerPlayer online = s.m_6846_().m_11259_(owner);
        if (online != null) // tell the owner when online
            online.m_5661_(t("Auto Seller: sold " + count + "x " + f.e().name + " for " + Wallet.fmt(paid),
                    ChatFormatting.GREEN), true);
        return count;
    }

    /**
     * Runs a command body for the calling player and reports errors in chat.
     */
    private static int run(CommandContext<CommandSourceStack> c, Consumer<ServerPlayer> body)
            throws CommandSyntaxException {
        // This throws a CommandSyntaxException when the command source is not a player, before the
        // body runs.
        ServerPlayer p = c.getSource().m_81375_();
        try {
            // Only runtime exceptions are caught. The player sees the exception text and the full
            // stack trace goes to the log.
            body.accept(p);
        } catch (RuntimeException ex) {
            Nights68.LOGGER.error("68 shop", ex);
            p.m_213846_(t("Shop error: " + ex, ChatFormatting.RED));
        }
        // Always returns 1, so a command reports success even when the body printed a refusal or
        // an error.
        return 1;
    }

    public static void commands(CommandDispatcher<CommandSourceStack> d) {
        // Brigadier checks the literal branches "search" and "buy" before the category argument,
        // so those two words never open a category page.
        d.register(Commands.m_82127_("shop")
                .executes(c -> run(c, Shop::menu))
                .then(Commands.m_82127_("search")
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                .executes(c -> run(c, p -> search(p, StringArgumentType.getString(c, "text"))))))
                .then(Commands.m_82127_("buy") // what the buy buttons run
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                                .suggests(Shop::suggestCats)
                                .then(Commands.m_82129_("n", IntegerArgumentType.integer(1))
                                        .executes(c -> run(c, p -> buy(p, StringArgumentType.getString(c, "category"),
                                                IntegerArgumentType.getInteger(c, "n"), 1)))
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 36 * 64))
                                                .executes(c -> run(c, p -> buy(p, StringArgumentType.getString(c, "category"),
                                                        IntegerArgumentType.getInteger(c, "n"),
                                                        IntegerArgumentType.getInteger(c, "amount"))))))))
                .then(Commands.m_82129_("category", StringArgumentType.word())
                        .suggests(Shop::suggestCats)
                        .executes(c -> run(c, p -> page(p, StringArgumentType.getString(c, "category"), 1)))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                .executes(c -> run(c, p -> page(p, StringArgumentType.getString(c, "category"),
                                        IntegerArgumentType.getInteger(c, "page")))))));
        // With no argument it sells one item, "all" passes -1, and a number sells exactly that
        // many.
        d.register(Commands.m_82127_("sell")
                .executes(c -> run(c, p -> sell(p, 1)))
                .then(Commands.m_82127_("all") // amount -1 = "all of this item"
                        .executes(c -> run(c, p -> sell(p, -1))))
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                        .executes(c -> run(c, p -> sell(p, IntegerArgumentType.getInteger(c, "amount"))))));
    }

    /**
     * Suggests the keys of the visible, open categories.
     */
    private static CompletableFuture<Suggestions> suggestCats(
            CommandContext<CommandSourceStack> c, SuggestionsBuilder b) {
        // Suggestions follow the same rules as the menu: hidden and closed categories are left
        // out.
        List<String> keys = new ArrayList<>();
        for (Cat k : CATS)
            if (!k.hidden && !off(k)) keys.add(k.key);
        return SharedSuggestionProvider.m_82970_(keys, b);
    }

    /**
     * items per category page
     */
    private static final int PER_PAGE = 10;

    /**
     * cooldown between Elytra purchases: 5 hours
     */
    private static final long ELYTRA_MS = 5L * 60 * 60 * 1000;
}
