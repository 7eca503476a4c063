package com.lk.villages68.money;

import com.lk.nights68.skills.SkillTree;
import com.lk.nights68.skills.Skills;
import com.lk.thermal68.Seasons;
import com.lk.villages68.Age;
import com.lk.villages68.Growth;
import com.lk.villages68.Needs;
import com.lk.villages68.NpcFaction;
import com.lk.villages68.Opinion;
import com.lk.villages68.Reputation;
import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;
import com.lk.villages68.Standing;
import com.lk.villages68.VRegistry;
import com.lk.villages68.entity.Profession;
import com.lk.villages68.entity.SettlerEntity;
import com.lk.villages68.entity.TaczBridge;
import com.lk.villages68.net.TradePacket;
import com.lk.villages68.net.VNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * NPC shops: per-profession offers, their prices, and the buy/sell handling.
 * <p>
 * Each settler has a limited daily stock per offer and a purse that limits
 * how much it can pay for what the player sells.
 */
public final class Market {

    /** One line of goods. {@code buyStock}/{@code sellStock} are how many one settler will sell / buy per day. */
    public record Offer(String key, ItemStack stack, double base, int buyStock, int sellStock, boolean allied) {
    }

    private Market() {
    }

    private static ItemStack item(String id, int count) {
        Item i = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        return i == null || i == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(i, count);
    }

    /** A TACZ round with an explicit caliber id. */
    public static ItemStack ammo(String ammoId, int count) {
        ItemStack s = item("tacz:ammo", count);
        if (!s.m_41619_()) s.m_41784_().m_128359_("AmmoId", ammoId);
        return s;
    }

    private static void add(List<Offer> l, ItemStack s, double base, int buy, int sell) {
        if (!s.m_41619_()) l.add(new Offer(key(s), s, base, buy, sell, false));
    }

    /** Allied-tier only: sold to the player, never bought back. */
    private static void allied(List<Offer> l, ItemStack s, double base, int buy) {
        if (!s.m_41619_()) l.add(new Offer(key(s), s, base, buy, 0, true));
    }

    /** Stable per-item key, including the TACZ ammo/gun tags. */
    private static String key(ItemStack s) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        String k = id == null ? "?" : id.toString();
        if (s.m_41782_() && s.m_41783_().m_128441_("AmmoId")) k += "/" + s.m_41783_().m_128461_("AmmoId");
        if (s.m_41782_() && s.m_41783_().m_128441_("GunId")) k += "/" + s.m_41783_().m_128461_("GunId");
        return k;
    }

    public static List<Offer> offers(SettlerEntity e) {
        List<Offer> l = new ArrayList<>();
        Profession p = e.profession();
        NpcFaction f = e.faction();
        // Seeding from the settler's UUID makes the random picks (javelin or boomerang, the
        // farmer's crop, the gunsmith's guns) come out the same each time this settler's offers
        // are rebuilt.
        RandomSource r = RandomSource.m_216335_(e.m_20148_().getLeastSignificantBits());
        // Stock tiers follow the home settlement's age; without one, the castle age applies.
        Settlement home = e.settlement();
        // Age only varies when the settlement ages; otherwise the full castle-age list is used.
        Age age = (home != null && Growth.ages(home)) ? home.age() : Age.CASTLE;
        boolean castle = age.atLeast(Age.CASTLE);
        // Below the castle age the gunsmith sells primitive weapons and bows instead of guns.
        if (p == Profession.GUNSMITH && !castle) {
            // Materials are tried in order, so in the dark age only a wooden piece qualifies, and
            // later stone is preferred over wooden.
            String[] m = age == Age.DARK ? new String[]{"wooden"} : new String[]{"stone", "wooden"};
            String[] longswordMats = age == Age.DARK ? new String[]{"stone", "wooden"} : new String[]{"copper", "stone"};
            add(l, spartan("spear", m), age == Age.DARK ? 18 : 30, 2, 2);
            add(l, spartan("longsword", longswordMats), age == Age.DARK ? 26 : 45, 1, 2);
            Item gun = ForgeRegistries.ITEMS.getValue(new ResourceLocation("tacz", "modern_kinetic_gun"));
            if (gun != null && gun != Items.f_41852_) {
                ItemStack bow = new ItemStack(gun);
                bow.m_41784_().m_128359_("GunId", age == Age.DARK ? "archery68:crude_bow" : "archery68:bow");
                bow.m_41783_().m_128359_("GunFireMode", "SEMI");
                add(l, bow, age == Age.DARK ? 30 : 48, 1, 1);
            }
            if (age == Age.FEUDAL) {
                Item g2 = ForgeRegistries.ITEMS.getValue(new ResourceLocation("tacz", "modern_kinetic_gun"));
                if (g2 != null && g2 != Items.f_41852_) {
                    ItemStack xbow = new ItemStack(g2);
                    xbow.m_41784_().m_128359_("GunId", "archery68:crude_crossbow");
                    xbow.m_41783_().m_128359_("GunFireMode", "SEMI");
                    add(l, xbow, 70, 1, 1);
                }
            }
            add(l, spartan(r.m_188499_() ? "javelin" : "boomerang", m), 22, 2, 2);
            add(l, new ItemStack(Items.f_42412_, 16), 12, 4, 6);
            add(l, new ItemStack(Items.f_42740_), 30, 1, 1);
            add(l, new ItemStack(Items.f_42408_), 24, 1, 2);
            add(l, new ItemStack(Items.f_42416_), 18, 0, 6);
            add(l, new ItemStack(Items.f_42454_, 2), 16, 0, 6);
            add(l, new ItemStack(Items.f_42401_, 4), 8, 0, 6);
            add(l, new ItemStack(Items.f_42484_, 4), 4, 0, 6);
            return scale(l, age);
        }
        switch (p) {
            case TRADER -> {
                add(l, new ItemStack(Items.f_42454_, 2), 16, 6, 6);
                add(l, new ItemStack(Items.f_42401_, 4), 8, 6, 6);
                add(l, new ItemStack(Items.f_41870_), 20, 4, 4);
                add(l, item("thermal68:cigarette", 2), 2.40, 6, 0);
                add(l, new ItemStack(Items.f_42522_), 25, 2, 0);
                add(l, new ItemStack(Items.f_42450_), 60, 1, 0);
                add(l, new ItemStack(Items.f_42447_), 25, 2, 0);
                add(l, new ItemStack(Items.f_42583_, 16), 3.20, 0, 8);
                add(l, new ItemStack(Items.f_42500_, 8), 1.60, 0, 8);
                add(l, new ItemStack(Items.f_42417_), 16, 0, 8);
                // Sell stock is 4 from the castle age on and 1 before; scale() then applies the
                // age's stock factor.
                add(l, new ItemStack(Items.f_42415_), 350, 0, age.atLeast(Age.CASTLE) ? 4 : 1);
                if (age == Age.IMPERIAL) {
                    add(l, new ItemStack(Items.f_151059_), 45, 1, 0);
                    add(l, new ItemStack(Items.f_42656_), 40, 1, 0);
                    add(l, new ItemStack(Items.f_42616_), 30, 0, 6);
                }
            }
            case FARMER -> {
                add(l, new ItemStack(Items.f_42406_, 4), 12, 6, 8);
                add(l, new ItemStack(Items.f_42674_, 4), 10, 6, 8);
                add(l, r.m_188499_() ? new ItemStack(Items.f_42580_, 2) : new ItemStack(Items.f_42659_, 2), 10, 4, 6);
                add(l, new ItemStack(Items.f_42619_, 8), 16, 4, 8);
                add(l, new ItemStack(Items.f_42620_, 8), 16, 4, 8);
                add(l, new ItemStack(Items.f_42410_, 4), 8, 4, 6);
                add(l, new ItemStack(Items.f_42404_, 8), 8, 4, 0);
                add(l, new ItemStack(Items.f_42405_, 9), 13.50, 0, 12);
                add(l, new ItemStack(Items.f_42582_, 2), 8, 0, 6);
            }
            case MECHANIC -> {
                add(l, new ItemStack(Items.f_42000_, 8), 4, 8, 0);
                add(l, new ItemStack(Items.f_42778_), 6, 4, 0);
                if (castle) {
                    add(l, item("infected68:gun_oil", 1), 20, 3, 2);
                    add(l, item("infected68:gun_repair_kit", 1), 150, 1, 0);
                }
                add(l, item("infected68:barbed_wire", 4), 12, 4, 0);
                add(l, new ItemStack(Items.f_42416_), 18, 4, 6);
                add(l, new ItemStack(Items.f_42413_, 8), 16, 0, 8);
                add(l, new ItemStack(Items.f_42451_, 8), 16, 0, 6);
                add(l, new ItemStack(Items.f_151052_, 4), 12, 0, 6);
            }
            case MEDIC -> {
                add(l, item("prototype_pain:dressing", 2), 12, 6, 4);
                add(l, item("prototype_pain:band_aids", 4), 12, 6, 4);
                add(l, item("prototype_pain:splint", 1), 16, 3, 2);
                add(l, item("prototype_pain:alcohol", 1), 7, 0, 6);
                if (age.atLeast(Age.FEUDAL)) {
                    add(l, item("prototype_pain:sterilized_dressing", 1), 14, 4, 3);
                    add(l, item("prototype_pain:antiseptic", 1), 12, 4, 3);
                    add(l, item("prototype_pain:tourniquet", 1), 20, 3, 2);
                }
                if (castle) {
                    add(l, item("prototype_pain:painkillers", 1), 22, 3, 3);
                    add(l, item("prototype_pain:medical_suture", 1), 24, 3, 2);
                    // The stronger treatments are only sold to allies.
                    allied(l, item("prototype_pain:antibiotics", 1), 30, 3);
                    allied(l, item("prototype_pain:blood_clotting", 1), 32, 2);
                }
                if (age == Age.IMPERIAL) {
                    allied(l, item("prototype_pain:morphine_vial", 1), 50, 2);
                    allied(l, item("prototype_pain:medium_medibag", 1), 70, 1);
                }
            }
            case GUNSMITH -> {
                // Ammo palette by faction: {ammo id, rounds per lot, base price}.
                String[][] rounds = switch (f) {
                    case WARDENS -> new String[][]{{"tacz:556x45", "10", "20"}, {"tacz:9mm", "10", "15"},
                            {"tacz:308", "5", "12.5"}, {"tacz:12g", "6", "18"}};
                    case REAVERS -> new String[][]{{"tacz:762x39", "10", "20"}, {"tacz:9mm", "10", "15"},
                            {"tacz:12g", "6", "18"}};
                    default -> new String[][]{{"tacz:9mm", "10", "15"}, {"tacz:45acp", "10", "20"},
                            {"tacz:12g", "6", "18"}, {"tacz:762x39", "10", "20"}};
                };
                for (String[] rnd : rounds) {
                    // Every ammo lot has the same buy stock 6 and sell stock 4; the caliber lands
                    // in the stack's tag and so in its key.
                    add(l, ammo(rnd[0], Integer.parseInt(rnd[1])), Double.parseDouble(rnd[2]), 6, 4);
                }
                add(l, new ItemStack(Items.f_42403_, 4), 8, 0, 8);
                if (TaczBridge.present()) {
                    // Allied-only guns: a long gun fitting the faction, and a pistol.
                    ItemStack shelfRifle = TaczBridge.makeGun(f == NpcFaction.WARDENS ? List.of("rifle") : List.of("shotgun", "rifle"),
                            f == NpcFaction.WARDENS ? List.of("556x45") : List.of("12g", "762x39"), r);
                    if (!shelfRifle.m_41619_()) {
                        shelfRifle.m_41749_("villages68_issued");
                        allied(l, shelfRifle, 650, 1);
                    }
                    ItemStack shelfPistol = TaczBridge.makeGun(List.of("pistol"),
                            List.of("9mm", "45acp"), r);
                    if (!shelfPistol.m_41619_()) {
                        shelfPistol.m_41749_("villages68_issued");
                        allied(l, shelfPistol, 250, 1);
                    }
                }
                if (f == NpcFaction.WARDENS) {
                    allied(l, new ItemStack(VRegistry.TURRET_ITEM.get()), 500, 1);
                }
            }
        }
        return scale(l, age);
    }

    /** The first spartanweaponry piece of this type found among the given materials, in order. */
    private static ItemStack spartan(String type, String[] mats) {
        for (String m : mats) {
            ItemStack s = item("spartanweaponry:" + m + "_" + type, 1);
            if (!s.m_41619_()) return s;
        }
        return new ItemStack(Items.f_42425_); // registry miss guard
    }

    /** Scale a shop's daily stock counts by the {@link Age}'s stock factor; a positive stock never drops below one. */
    private static List<Offer> scale(List<Offer> l, Age age) {
        List<Offer> out = new ArrayList<>();
        for (Offer o : l) {
            out.add(new Offer(o.key, o.stack, o.base,
                o.buyStock <= 0 ? 0 : Math.max(1, (int) Math.round(o.buyStock * age.stockFactor)),
                o.sellStock <= 0 ? 0 : Math.max(1, (int) Math.round(o.sellStock * age.stockFactor)), o.allied));
        }
        return out;
    }

    // ------------------------------------------------------------------ purse

    /**
     * A settler's daily budget for buying from the player, from its
     * settlement's age, size, variant, state and extras; 100 without a
     * settlement.
     */
    public static double dailyPurse(SettlerEntity e) {
        Settlement s = e.settlement();
        if (s == null) return 100;
        // Age sets the base stipend, scaled by settlement size.
        double v = s.age().purse * Age.purseFactor(s.size);
        // Trading posts carry a larger budget.
        if (s.variant == Settlement.Variant.TRADING_POST) v *= 1.3;
        // A struggling settlement has less to spend.
        if (s.state == Settlement.State.STRUGGLING) v *= 0.7;
        // Each point of extra[4], up to six, adds 15%.
        v *= 1.0 + 0.15 * Math.min(6, s.extra[4]);
        // Traders get half again as much.
        if (e.profession() == Profession.TRADER) v *= 1.5;
        // Rounded to cents.
        return Math.round(v * 100) / 100.0;
    }

    /**
     * The settler's remaining money, stored on its stock tag; on first read it
     * starts at {@link #dailyPurse}.
     */
    public static double purse(SettlerEntity e) {
        CompoundTag st = e.stock();
        // Initialised only when the key is missing; later reads return the stored value, whatever
        // trades have done to it.
        if (!st.m_128441_("purse")) st.m_128347_("purse", dailyPurse(e));
        return st.m_128459_("purse");
    }

    private static void spend(SettlerEntity e, double delta) {
        // Positive deltas (player purchases) fill the purse and negative ones (player sales) drain
        // it; the result never goes below zero.
        e.stock().m_128347_("purse", Math.max(0, purse(e) + delta));
    }

    /**
     * This player's deal modifier with this settler, stored on the settler's
     * stock tag; 0 means none.
     */
    public static int deal(SettlerEntity e, ServerPlayer p) {
        // The key includes the player's UUID, so each player has a separate modifier per settler.
        return e.stock().m_128451_("deal:" + p.m_20148_());
    }

    /**
     * The price of one lot: what the player pays when buying, or what the
     * settler pays when the player sells. Negative means no trade.
     */
    public static double price(ServerPlayer p, SettlerEntity e, Offer o, boolean buy) {
        Standing st = Reputation.standing(p, e.faction());
        Settlement s = e.settlement();
        int sub = Seasons.subSeason(p.m_9236_());
        double v = buy ? buyPrice(o, st, s, sub) : sellPrice(o, st, s, sub);
        // Negative values skip every modifier below, so "no trade" is never scaled into a positive
        // price.
        if (v < 0) return v; // not sold / not bought
        // Settlement age and size adjust buy prices directly and sell prices by half the inverse.
        if (s != null && Growth.ages(s)) {
            Age a = s.age();
            double sizeF = Age.sizeFactor(s.size);
            // Example: priceFactor 0.8 and size factor 0.9 make buys × 0.72 and sales × (1 + 0.1 +
            // 0.05) = 1.15, so places with cheaper goods also pay more.
            v *= buy ? a.priceFactor * sizeF : 1 + (1 - a.priceFactor) * .5 + (1 - sizeF) * .5;
        }
        // Per-player deal modifier with this settler.
        int dv = deal(e, p);
        // A deal of 10 makes buys 10% cheaper and sales 5% better; a deal of -10 makes buys 10%
        // dearer and sales 10% worse.
        if (dv != 0) v *= buy ? (1 - dv / 100.0) : (dv > 0 ? 1 + dv / 200.0 : 1 + dv / 100.0);
        // Personal discount from this settler's opinion of the player.
        int bond = Opinion.discount(e, p.m_20148_());
        if (bond != 0) v *= buy ? (1 - bond / 100.0) : (1 + bond / 200.0);
        // Rounded to cents before the skill, which rounds again.
        return skill(Math.round(v * 100) / 100.0, p, buy);
    }

    /** Whether the offer is food, i.e. counts as rations. */
    private static boolean food(Offer o) {
        return Needs.rations(o.stack) > 0F;
    }

    /**
     * Applies the player's village-prices skill: cheaper buys and better
     * sales. A negative price (no trade) passes through unchanged.
     */
    public static double skill(double price, ServerPlayer p, boolean buy) {
        if (price < 0) return price;
        double v = Skills.stat(p, SkillTree.Stat.VILLAGE_PRICES);
        if (v <= 0) return price;
        // The stat is a fraction: 0.1 makes a price of 20.00 cost 18.00 to buy or pay 22.00 on a
        // sale.
        return Math.round(price * (buy ? 1 - v : 1 + v) * 100) / 100.0;
    }

    /**
     * Base price for the player buying one lot, by standing, settlement and
     * sub-season. Negative if the offer isn't for sale.
     */
    public static double buyPrice(Offer o, Standing st, Settlement s, int sub) {
        if (o.buyStock <= 0) return -1;
        // Standing is applied first and the settlement factors multiply onto it.
        double f = switch (st) {
            case ALLIED -> 0.85;
            case FRIENDLY -> 1.0;
            default -> 1.15; // stranger markup
        };
        if (s != null && s.state == Settlement.State.STRUGGLING) f *= 1.15; // nothing to spare: dearer
        if (s != null && s.variant == Settlement.Variant.TRADING_POST) f *= 0.9; // trading posts sell cheaper
        // Late in the year food is dearer, less so at a farmstead.
        if (food(o) && sub >= 9) f *= s != null && s.variant == Settlement.Variant.FARMSTEAD ? 1.10 : 1.30;
        return Math.round(o.base * f * 100) / 100.0;
    }

    /** What the settler pays for one lot: half the base, adjusted by standing,
     *  food demand and settlement variant. Negative if it doesn't buy the offer
     *  (no sell stock, or an allied-only offer). */
    public static double sellPrice(Offer o, Standing st, Settlement s, int sub) {
        if (o.sellStock <= 0 || o.allied) return -1;
        double f = switch (st) {
            case ALLIED -> 1.10;
            case FRIENDLY -> 1.0;
            default -> 0.90;
        };
        // Example: base 12 sold by an ally pays 12 × 0.5 × 1.10 = 6.60, and 9.24 when the food
        // boost applies.
        if (food(o) && (sub >= 6 || (s != null && (s.hungerDays > 0 || s.daysOfFood() < 3)))) f *= 1.4; // food pays more late in the year or when stores run low
        if (s != null && s.variant == Settlement.Variant.TRADING_POST) f *= 1.1;
        return Math.round(o.base * 0.5 * f * 100) / 100.0;
    }

    private static boolean same(ItemStack a, ItemStack b) {
        if (!ItemStack.m_41656_(a, b)) return false;
        // Match the ammo id too, and never count a gun as a match.
        String ka = a.m_41782_() && a.m_41783_().m_128441_("AmmoId") ? a.m_41783_().m_128461_("AmmoId") : "";
        String kb = b.m_41782_() && b.m_41783_().m_128441_("AmmoId") ? b.m_41783_().m_128461_("AmmoId") : "";
        // Only b is checked for a gun id; has() and remove() pass the inventory stack as b, so a
        // player's gun is never counted or taken.
        return ka.equals(kb) && (!b.m_41782_() || !b.m_41783_().m_128441_("GunId"));
    }

    public static int has(ServerPlayer p, ItemStack want) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack it = p.m_150109_().m_8020_(i);
            if (same(want, it)) n += it.m_41613_();
        }
        return n;
    }

    /**
     * Takes from slots in inventory order until count is met; act() limits lots by has() first, so
     * enough items are there.
     */
    private static void remove(ServerPlayer p, ItemStack want, int count) {
        for (int i = 0; i < p.m_150109_().m_6643_() && count > 0; i++) {
            ItemStack it = p.m_150109_().m_8020_(i);
            if (same(want, it)) {
                int t = Math.min(count, it.m_41613_());
                it.m_41774_(t);
                count -= t;
            }
        }
    }

    public static void open(ServerPlayer p, SettlerEntity e) {
        VNetwork.to(p, TradePacket.of(p, e));
    }

    public static void act(ServerPlayer p, int entityId, int index, boolean buy, int lots) {
        // The entity must be a living settler no farther than the 64 limit.
        if (!(p.m_9236_().m_6815_(entityId) instanceof SettlerEntity e) || !e.m_6084_() || e.m_20280_(p) > 64) return;
        Standing st = Reputation.standing(p, e.faction());
        // Neutral standing is the minimum, and a hostile faction never trades.
        if (!st.atLeast(Standing.NEUTRAL) || e.faction().hostile()) return;
        // The index refers to the filtered list, so it must be built with the same allied filter
        // as the list shown to the player.
        List<Offer> list = visible(e, st);
        if (index < 0 || index >= list.size()) return;
        Offer o = list.get(index);
        Settlement s = e.settlement();
        Seasons.subSeason(p.m_9236_());
        // At most 16 lots per request; zero or negative requests count as one.
        lots = Math.max(1, Math.min(16, lots));

        CompoundTag stock = e.stock();
        // Separate "b:" and "s:" prefixes keep buy and sell counters for the same item apart.
        String k = (buy ? "b:" : "s:") + o.key();
        // Daily stock per settler and offer; no food is sold while the
        // settlement has less than two days of food.
        int left = (buy ? o.buyStock : o.sellStock) - stock.m_128451_(k);
        if (buy && s != null && Needs.rations(o.stack) > 0F && s.daysOfFood() < 2.0F) left = 0;
        lots = Math.min(lots, left);
        if (lots <= 0) {
            p.m_5661_(Component.m_237113_(buy ? "Sold out for today." : "They don't want any more today.")
                .m_130940_(ChatFormatting.YELLOW), true);
            VNetwork.to(p, TradePacket.of(p, e)); // the open sheet repaints to today's stock
            return;
        }

        if (buy) {
            double price = price(p, e, o, true);
            if (price < 0) return;
            double total = price * lots;
            // The full total is charged before any item is handed over; if the charge fails,
            // nothing changes.
            if (!Money.take(p, total)) {
                p.m_5661_(Component.m_237113_("You can't afford that (" + Money.fmt(p, total) + ").").m_130940_(ChatFormatting.RED), true);
                VNetwork.to(p, TradePacket.of(p, e));
                return;
            }
            // A fresh copy per lot; whatever doesn't fit is dropped.
            for (int i = 0; i < lots; i++) {
                ItemStack give = o.stack.m_41777_();
                if (!p.m_150109_().m_36054_(give)) p.m_36176_(give, false);
            }
            spend(e, total); // the money paid goes into the settler's purse
            // The day number is game time divided by 24000 ticks.
            if (s != null) Growth.traded(s, total, p.m_9236_().m_46467_() / 24000L);
            // Food sold to the player comes out of the settlement's stores.
            if (s != null && Needs.rations(o.stack) > 0F) s.food = Math.max(0F, s.food - Needs.rations(o.stack) * o.stack.m_41613_() * lots);
        } else {
            double price = price(p, e, o, false);
            if (price < 0) return;
            // Each lot needs a full stack of the offer's size.
            int need = o.stack.m_41613_();
            // Example: 20 items with a lot size of 8 allow 2 lots.
            lots = Math.min(lots, has(p, o.stack) / need);
            // The settler only buys what its purse covers.
            int afford = price <= 0 ? lots : (int) Math.floor(purse(e) / price + 1e-6);
            // This is checked before item count, so an empty purse is reported even when the
            // player also lacks the items.
            if (afford <= 0) {
                p.m_5661_(Component.m_237113_(e.m_7755_().getString() + " can't afford any more today (" + Money.fmt(p, purse(e)) + " left).")
                    .m_130940_(ChatFormatting.YELLOW), true);
                VNetwork.to(p, TradePacket.of(p, e));
                return;
            }
            lots = Math.min(lots, afford);
            // Reaching here means the purse covers a lot but the player holds less than one full
            // lot.
            if (lots <= 0) {
                p.m_5661_(Component.m_237113_("You need " + need + " to sell.").m_130940_(ChatFormatting.YELLOW), true);
                VNetwork.to(p, TradePacket.of(p, e));
                return;
            }
            remove(p, o.stack, need * lots);
            double pay = price * lots;
            Money.give(p, pay);
            spend(e, -pay); // paid out of the settler's purse
            if (s != null) Growth.traded(s, pay, p.m_9236_().m_46467_() / 24000L);
            // Food sold to a settler goes into the settlement's stores.
            if (s != null && Needs.rations(o.stack) > 0F) {
                // Stores are capped at the settlement's food capacity; any extra is lost.
                s.food = Math.min(s.foodCapacity(), s.food + Needs.rations(o.stack) * need * lots);
                Settlements.get(p.f_8924_).m_77762_();
            }
        }
        // The counter only advances after a completed trade, by the lots actually traded.
        stock.m_128405_(k, stock.m_128451_(k) + lots);
        e.m_5496_(SoundEvents.f_12508_, 0.6F, 1.1F);
        // Every successful trade, buy or sell, gives one reputation point with the faction.
        Reputation.change(p, e.faction(), 1, "trade", "trade", 20);
        VNetwork.to(p, TradePacket.of(p, e)); // refresh the open sheet
    }

    /** The offers shown to a player of this standing; allied-only offers are
     *  left out below ALLIED. */
    public static List<Offer> visible(SettlerEntity e, Standing st) {
        List<Offer> out = new ArrayList<>();
        for (Offer o : e.offers()) {
            // Only ALLIED sees allied-only offers; sellPrice() refuses them anyway, so they can
            // only be bought.
            if (o.allied && st != Standing.ALLIED) continue;
            out.add(o);
        }
        return out;
    }
}
