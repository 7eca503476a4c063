/*
 * Keeps a per-player opinion score inside each settlement member's persistent data, and turns it
 * into tiers that drive chat messages, trade discounts, favours, greetings and occasional
 * presents. Every entry point works on one compound fetched through data(), which also holds daily
 * gift and fight counters, favour records and cooldown stamps, keyed by player UUID and, for the
 * daily ones, by day number. Within this class, scores move only through change(), which clamps
 * them to -100..100 and messages the player when the tier shifts. Gifts, favours, presents and
 * greetings are called with a player and a mob, while register() hooks the death and hurt events
 * so that kills near town raise opinion and attacks lower it.
 */
package com.lk.villages68;

import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Member;
import com.lk.villages68.entity.Profession;
import com.lk.villages68.entity.SettlerEntity;
import com.lk.villages68.money.Money;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Settlers have opinions. Every member keeps a register of how they feel about each player
 * in their own persistent data. Gifts, favours and fighting alongside them raise it;
 * attacking them lowers it hard. Crossing a tier tells the player, changes trade discounts,
 * and close friends may give presents.
 */
public final class Opinion {
    private Opinion() {}

    /**
     * Name of the sub-compound in the mob's persistent data; opinions are stored there under the
     * bare UUID string, and every other record uses a prefixed key such as "gifts:", "fav:" or
     * "hit:".
     */
    private static final String KEY = "villages68_opinion";

    /**
     * Without this call died() and hurt() never run, so watch favours never progress and fighting
     * or attacking members changes nothing.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Opinion::died);
        MinecraftForge.EVENT_BUS.addListener(Opinion::hurt);
    }

    // --- The register -------------------------------------------------------

    private static CompoundTag data(Mob m) {
        // Creates the sub-compound on first use, so every caller writes into a compound that is
        // kept on the mob rather than into a temporary one.
        CompoundTag p = m.getPersistentData();
        if (!p.m_128441_(KEY)) p.m_128365_(KEY, new CompoundTag());
        return p.m_128469_(KEY);
    }

    /**
     * A player with no entry reads as 0, which falls in the STRANGER tier.
     */
    public static int get(Mob m, UUID who) {
        return data(m).m_128451_(who.toString());
    }

    /**
     * Declaration order is the ranking: atLeast() and the message colour in change() both compare
     * ordinals, so a reorder would change who counts as a friend.
     */
    public enum Tier {
        DISLIKES("Dislikes you", ChatFormatting.RED),
        STRANGER("", ChatFormatting.GRAY),
        KNOWS("Knows you", ChatFormatting.GRAY),
        FRIEND("Friend", ChatFormatting.GREEN),
        CLOSE("Close friend", ChatFormatting.AQUA);

        public final String title;
        public final ChatFormatting color;
        Tier(String t, ChatFormatting c) { title = t; color = c; }

        /**
         * For example, CLOSE.atLeast(FRIEND) is true and KNOWS.atLeast(FRIEND) is false.
         */
        public boolean atLeast(Tier t) { return ordinal() >= t.ordinal(); }
    }

    /**
     * Bands: -100..-15 DISLIKES, -14..9 STRANGER, 10..34 KNOWS, 35..69 FRIEND, 70..100 CLOSE.
     */
    public static Tier tier(int v) {
        if (v <= -15) return Tier.DISLIKES;
        if (v >= 70) return Tier.CLOSE;
        if (v >= 35) return Tier.FRIEND;
        if (v >= 10) return Tier.KNOWS;
        return Tier.STRANGER;
    }

    public static Tier tier(Mob m, UUID who) { return tier(get(m, who)); }

    /** Moves the opinion and tells the player if it crossed into another tier. */
    public static void change(Mob m, ServerPlayer p, int by) {
        // A zero step or a mob that is not a Member leaves the stored value untouched and sends
        // nothing.
        if (by == 0 || !(m instanceof Member)) return;
        CompoundTag d = data(m);
        String k = p.m_20148_().toString();
        int was = d.m_128451_(k);
        // Clamped to -100..100, so a -25 hit at -90 stops at -100 and repeated attacks cannot push
        // the score further down.
        int now = Math.max(-100, Math.min(100, was + by));
        d.m_128405_(k, now);
        Tier a = tier(was), b = tier(now);
        // Messages go out only on a tier change; from 30 to 38 crosses KNOWS into FRIEND, while 40
        // to 60 stays FRIEND and is silent.
        if (a == b) return;
        String name = m.m_7755_().getString();
        // The direction is taken from ordinals: landing in FRIEND or KNOWS from above gives the
        // cooling line, and STRANGER is reached from above the band unless the old tier was
        // DISLIKES.
        String msg = switch (b) {
            case CLOSE -> name + " counts you as a close friend now.";
            case FRIEND -> b.ordinal() > a.ordinal() ? name + " thinks of you as a friend now." : name + " isn't as fond of you as they were.";
            case KNOWS -> b.ordinal() > a.ordinal() ? name + " knows you by name now." : name + " has gone cool on you.";
            case STRANGER -> a == Tier.DISLIKES ? name + " has forgiven you, more or less." : name + " has had enough of you, for now.";
            case DISLIKES -> name + " dislikes you now.";
        };
        // Rises are shown in green and falls in gold; the true flag sends the message as the
        // action-bar overlay rather than as a chat line.
        p.m_5661_(Component.m_237113_(msg).m_130940_(b.ordinal() > a.ordinal() ? ChatFormatting.GREEN : ChatFormatting.GOLD), true);
    }

    /** Trade discount for the player's tier; negative for those disliked. */
    public static int discount(Mob m, UUID who) {
        // Returns 10, 5, 0 or -5 by tier; the caller decides how that number is applied to prices.
        return switch (tier(m, who)) {
            case CLOSE -> 10;
            case FRIEND -> 5;
            case DISLIKES -> -5;
            default -> 0;
        };
    }

    // --- Giving -------------------------------------------------------------

    private static long day(Mob m) { return m.m_9236_().m_46467_() / 24000L; }

    /** What a gift means to this one, by what it actually is. */
    public static int value(Mob m, ItemStack st) {
        // Later checks only raise v through Math.max, so the highest-scoring category wins; food
        // is the only category that can go above 8.
        if (st.m_41619_()) return 0;
        Item it = st.m_41720_();
        Profession prof = m instanceof SettlerEntity s ? s.profession() : null;
        Settlement town = m instanceof Member mm ? mm.settlement() : null;
        int v = 0;

        // Three particular foods are excluded from the food score and are listed again under the
        // insult check below.
        FoodProperties food = st.getFoodProperties(m);
        if (food != null && !st.m_150930_(Items.f_42583_) && !st.m_150930_(Items.f_42591_)
                && !st.m_150930_(Items.f_42675_)) {
            // Food is worth 2 plus half its food value, capped at +5: a value of 8 gives 2 + 4 =
            // 6, doubled to 12 while the town is short of food.
            v = 2 + Math.min(5, food.m_38744_() / 2);
            if (town != null && (town.hungerDays > 0 || town.daysOfFood() < 4)) v *= 2; // lean times make a gift better
        }
        // Items in this tag get a score of at least 3.
        if (st.m_204117_(ItemTags.f_13149_)) v = Math.max(v, 3);
        if (st.m_150930_(Items.f_42415_) || st.m_150930_(Items.f_42616_)
                || st.m_150930_(Items.f_42417_) || st.m_150930_(Items.f_151049_)) v = Math.max(v, 6); // valuables
        if (st.m_150930_(Items.f_42502_) || st.m_150930_(Items.f_42687_) || st.m_150930_(Items.f_42787_)) v = Math.max(v, 7); // a luxury

        // Their own trade, their own joy.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(it);
        // The registry path and namespace let favourites match modded items by substring, such as
        // "ammo" or "seed", or by the "tacz" namespace.
        String path = id.m_135815_();
        boolean favourite = false;
        // Guards are checked before profession, so a guard is never scored by a settler trade; a
        // mob with neither scores no favourite.
        if (m instanceof GuardEntity) favourite = path.contains("ammo") || id.m_135827_().equals("tacz")
                || st.m_150930_(Items.f_42412_) || st.m_150930_(Items.f_42740_) || st.m_150930_(Items.f_42580_);
        else if (prof != null) favourite = switch (prof) {
            case FARMER -> st.m_150930_(Items.f_42499_) || st.m_150930_(Items.f_42404_)
                    || path.contains("seed") || st.m_150930_(Items.f_42387_) || st.m_150930_(Items.f_42446_);
            case MEDIC -> path.contains("bandage") || path.contains("medkit") || path.contains("splint")
                    || path.contains("pill") || st.m_150930_(Items.f_42436_) || st.m_150930_(Items.f_42787_);
            case MECHANIC -> st.m_150930_(Items.f_42451_) || st.m_150930_(Items.f_151052_)
                    || st.m_150930_(Items.f_42416_) || path.contains("wire") || path.contains("battery");
            case GUNSMITH -> st.m_150930_(Items.f_42403_) || st.m_150930_(Items.f_42416_)
                    || path.contains("ammo") || id.m_135827_().equals("tacz");
            case TRADER -> st.m_150930_(Items.f_42616_) || st.m_150930_(Items.f_42417_)
                    || st.m_150930_(Items.f_42517_) || st.m_150930_(Items.f_42516_);
            case CIVILIAN -> st.m_204117_(ItemTags.f_13167_) || st.m_150930_(Items.f_42778_) || st.m_150930_(Items.f_151065_);
        };
        // A favourite is worth at least 8, which is the threshold for the warmest thank-you lines
        // in gift().
        if (favourite) v = Math.max(v, 8);

        // An insult applies only when nothing above scored; because && binds tighter than ||, the
        // civilian exception covers just the last item in the list.
        if (v == 0 && (st.m_150930_(Items.f_42329_) || st.m_150930_(Items.f_42594_)
                || st.m_150930_(Items.f_42583_) || st.m_150930_(Items.f_41832_)
                || st.m_150930_(Items.f_42398_) || st.m_150930_(Items.f_42675_)
                || st.m_150930_(Items.f_42591_) || st.m_150930_(Items.f_42500_)
                || st.m_150930_(Items.f_42401_) && prof != Profession.CIVILIAN)) v = -2; // an insult
        return v;
    }

    /** What they say on being given it. Gifts stop counting after five a day. */
    public static String gift(ServerPlayer p, Mob m) {
        // The gift is whatever the player holds in the main hand.
        ItemStack st = p.m_21205_();
        RandomSource r = m.m_217043_();
        if (st.m_41619_()) return "Brought me what, your empty hands?";
        CompoundTag d = data(m);
        // The counter key carries the player and the day number, level time divided by 24000, so
        // each player's count starts again each day and the old keys stay in the compound.
        String k = "gifts:" + p.m_20148_() + ":" + day(m);
        int n = d.m_128451_(k);
        // The limit is checked before anything is taken, so a sixth gift in a day is refused and
        // left in the player's hand.
        if (n >= 5) return pick(r, "You've given me plenty today. Keep it.", "No, no, that's enough for one day.");
        int v = value(m, st);
        // One item is taken off the held stack even when it turns out to be an insult; its name is
        // used in the reply.
        ItemStack one = st.m_41620_(1);
        // The counter also counts insulting gifts, so they use up the day's five.
        d.m_128405_(k, n + 1);
        if (v < 0) {
            change(m, p, -2);
            return pick(r, "What am I meant to do with " + one.m_41786_().getString().toLowerCase() + "?",
                    "Is this a joke?", "...Thanks. I suppose.");
        }
        // Repeat gifts in a day are divided down: a value-8 gift is worth 8 first, 4 second and 2
        // third, and any positive gift still gives at least 1.
        int gain = Math.max(v > 0 ? 1 : 0, v / (n + 1));
        // The gain is capped so the score ends no higher than 35; at 30, an 8-point gift adds only
        // 5.
        gain = Math.min(gain, 35 - get(m, p.m_20148_())); // gifts alone don't make a friend
        // Above 35 the cap turns negative, so it is raised back to 0 and change() then does
        // nothing.
        gain = Math.max(gain, 0);
        change(m, p, gain);
        m.m_9236_().m_5594_(null, m.m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 0.8F, 1.15F);
        // The reply depends only on value, not on the gain after the daily division or the cap.
        if (v >= 8) return pick(r, "Oh, now that's just what I needed. Thank you, really.",
                "You remembered! Thank you.", "How did you know? Thank you.");
        return v >= 5 ? pick(r, "That's kind of you. Thank you.", "For me? You shouldn't have. But I'm glad you did.",
                "Well, isn't that something. Thanks.") : pick(r, "Thanks.", "That's nice of you.", "Oh. Thank you.");
    }

    // --- Favours ------------------------------------------------------------

    private record Ask(Item item, int count, String line) {}

    private static Ask ask(Mob m, RandomSource r) {
        Profession prof = m instanceof SettlerEntity s ? s.profession() : null;
        // Guards draw from their own list before profession is looked at; members who are not
        // settlers get a single fallback request.
        Ask[] a = (m instanceof GuardEntity) ? new Ask[] {
                new Ask(Items.f_42412_, 32, "We're short of arrows on the wall. Could you find me thirty-two?"),
                new Ask(Items.f_42580_, 8, "Eight steaks. A man can't stand watch on gruel."),
                new Ask(Items.f_42740_, 1, "My shield's split. A new one would mean a lot.")
        } : prof == null ? new Ask[] { new Ask(Items.f_42406_, 8, "Eight loaves would see my family through the week.") }
        : switch (prof) {
            case FARMER -> new Ask[] { new Ask(Items.f_42499_, 16, "Sixteen bone meal, for the far field. Could you?"),
                    new Ask(Items.f_42446_, 2, "Two buckets. Ours have rusted through."),
                    new Ask(Items.f_42387_, 1, "An iron hoe. This one's more splinter than tool.") };
            case MEDIC -> new Ask[] { new Ask(Items.f_42590_, 8, "Eight glass bottles. I've nothing to put the tinctures in."),
                    new Ask(Items.f_42787_, 2, "Two bottles of honey, for the burns."),
                    new Ask(Items.f_42516_, 8, "Paper. Eight sheets. I keep notes on everyone, you know.") };
            case MECHANIC -> new Ask[] { new Ask(Items.f_42451_, 16, "Sixteen redstone. The generator's wiring is a disgrace."),
                    new Ask(Items.f_151052_, 16, "Copper, sixteen ingots. Don't ask."),
                    new Ask(Items.f_42416_, 8, "Eight iron ingots and I can fix half the town.") };
            case GUNSMITH -> new Ask[] { new Ask(Items.f_42403_, 16, "Sixteen gunpowder. Powder's what keeps us alive."),
                    new Ask(Items.f_42416_, 8, "Iron, eight ingots, for barrels."),
                    new Ask(Items.f_42454_, 6, "Six leather, for slings and holsters.") };
            case TRADER -> new Ask[] { new Ask(Items.f_42517_, 3, "Three books. A trader with nothing to read goes strange."),
                    new Ask(Items.f_42417_, 4, "Four gold ingots. Don't look at me like that."),
                    new Ask(Items.f_42616_, 4, "Four emeralds. I know a buyer.") };
            case CIVILIAN -> new Ask[] { new Ask(Items.f_41870_, 8, "Eight wool. The children's blankets are thin."),
                    new Ask(Items.f_42778_, 2, "Two lanterns. It's so dark at night."),
                    new Ask(Items.f_42502_, 1, "A cake. It's my daughter's birthday and there's nothing.") };
        };
        // Each call picks uniformly from the array, so the same mob may ask for something
        // different next time.
        return a[r.m_188503_(a.length)];
    }

    /** Describes the outstanding favour, or null if there is none or it has expired. */
    @Nullable
    public static String favourText(Mob m, UUID who) {
        // Favour records sit under "fav:" plus the player UUID; a missing record reads as an empty
        // compound.
        CompoundTag f = data(m).m_128469_("fav:" + who);
        // A favour set on day 10 stays valid through day 13 and reads as expired from day 14.
        if (f.m_128456_() || f.m_128454_("day") + 3 < day(m)) return null;
        if (f.m_128461_("kind").equals("watch"))
            return "you to kill " + f.m_128451_("count") + " of the dead near town (" + f.m_128451_("got") + " so far)";
        // Item favours store the registry id as text and look it up again here.
        Item it = (Item) BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(f.m_128461_("item")));
        return f.m_128451_("count") + " " + new ItemStack(it).m_41786_().getString().toLowerCase();
    }

    public static boolean canAsk(Mob m, UUID who) {
        // Favours are offered only at FRIEND or above.
        if (!tier(m, who).atLeast(Tier.FRIEND)) return false;
        // Either an open favour exists, or the last settled one is at least two days old; with no
        // stamp, the stamp reads as 0.
        return favourText(m, who) != null || data(m).m_128454_("lastfav:" + who) + 2 <= day(m);
    }

    /** Offers, checks progress, or settles an outstanding favour. */
    public static String favour(ServerPlayer p, Mob m) {
        RandomSource r = m.m_217043_();
        CompoundTag d = data(m);
        String k = "fav:" + p.m_20148_();
        CompoundTag f = d.m_128469_(k);
        // Same expiry rule as favourText(): the record counts until three days after the day it
        // was set.
        if (!f.m_128456_() && f.m_128454_("day") + 3 >= day(m)) {
            if (f.m_128461_("kind").equals("watch")) {
                int need = f.m_128451_("count"), got = f.m_128451_("got");
                // Progress is counted by died(); here it is only compared and reported.
                if (got < need) return pick(r, got + " down, " + (need - got) + " to go. Keep at it.",
                        "Not yet: " + got + " of " + need + ". They come thickest after dark.");
                // The record is removed and the settle day stamped before payment, which starts
                // the two-day wait.
                d.m_128473_(k);
                d.m_128356_("lastfav:" + p.m_20148_(), day(m));
                // Watch pay grows with the kill count: 6 kills pay 60 and 12 kills pay 90.
                double pay = 30 + need * 5;
                Money.give(p, pay);
                change(m, p, 20);
                if (m instanceof Member mm) Reputation.change(p, mm.faction(), 8,
                        "standing watch with " + m.m_7755_().getString());
                m.m_9236_().m_5594_(null, m.m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 0.9F, 1.0F);
                return pick(r, "That's a watch well kept. I'd stand on any wall with you.",
                        "You fought like one of us. Here, you earned it.", "The wall held. Because of you.")
                        + " (+" + Money.fmt(p, pay) + ")";
            }
            Item it = (Item) BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(f.m_128461_("item")));
            int need = f.m_128451_("count");
            int have = 0;
            // Everything is counted before anything is removed, so a player who is short keeps all
            // of the items.
            for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(it)) have += s.m_41613_();
            if (have < need) return pick(r, "Still need those " + need + " " + new ItemStack(it).m_41786_().getString().toLowerCase()
                    + ", if you can. You've " + have + ".", "Any luck with the " + new ItemStack(it).m_41786_().getString().toLowerCase() + "? I need " + need + ".");
            // Removal walks the slots in order and shrinks each matching stack until the need is
            // met; with 10 and 10 against a need of 16, the second stack keeps 4.
            int left = need;
            for (ItemStack s : p.m_150109_().f_35974_) {
                if (left <= 0) break;
                if (s.m_150930_(it)) { int t = Math.min(left, s.m_41613_()); s.m_41774_(t); left -= t; }
            }
            d.m_128473_(k);
            d.m_128356_("lastfav:" + p.m_20148_(), day(m));
            // Item pay is 25 plus 2.5 per item, so 16 items pay 65.
            double pay = 25 + need * 2.5;
            Money.give(p, pay);
            change(m, p, 15);
            if (m instanceof Member mm) Reputation.change(p, mm.faction(), 5, "a favour for " + m.m_7755_().getString());
            m.m_9236_().m_5594_(null, m.m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 0.9F, 1.1F);
            return pick(r, "You did it! I won't forget this.", "You're a good friend. Here, for your trouble.",
                    "Every one of them. Thank you.") + " (+" + Money.fmt(p, pay) + ")";
        }
        // A refusal happens only when an expired record is still stored and the last settle is
        // under two days old; with no record at all a new favour is offered here whatever the
        // stamp says.
        if (d.m_128454_("lastfav:" + p.m_20148_()) + 2 > day(m) && !f.m_128456_())
            return "No, I'm alright. Thank you for asking.";
        // Guards ask for a watch half the time.
        if (m instanceof GuardEntity && r.m_188503_(2) == 0) {
            f = new CompoundTag();
            // Watch size is 6 to 12 kills; this record has no "item" entry, and its "got" counter
            // starts at zero for died() to raise.
            int n = 6 + r.m_188503_(7);
            f.m_128359_("kind", "watch");
            f.m_128405_("count", n);
            f.m_128405_("got", 0);
            f.m_128356_("day", day(m));
            d.m_128365_(k, f);
            return pick(r, "Stand a watch with me. The dead come up to the wall every night and there's too few of us. Kill " + n + " near town and I'll owe you.",
                    "Help us hold the line: " + n + " of the infected, near town, in the next three days. That's the job.",
                    "We're stretched thin. Put down " + n + " of the dead around town and I'll see you right.")
                    + " (Kill " + n + " monsters in or near town within three days, then come back.)";
        }
        // Both kinds of new favour replace any expired record under the same key.
        Ask a = ask(m, r);
        f = new CompoundTag();
        f.m_128359_("item", BuiltInRegistries.f_257033_.m_7981_(a.item).toString());
        f.m_128405_("count", a.count);
        f.m_128356_("day", day(m));
        d.m_128365_(k, f);
        return a.line + " (Bring " + a.count + " " + new ItemStack(a.item).m_41786_().getString().toLowerCase() + " within three days.)";
    }

    /** A close friend might press something on you instead of waiting for thanks. */
    @Nullable
    public static ItemStack present(ServerPlayer p, Mob m) {
        // Only CLOSE friends give presents.
        if (!tier(m, p.m_20148_()).atLeast(Tier.CLOSE)) return null;
        CompoundTag d = data(m);
        String k = "present:" + p.m_20148_();
        // The presence check lets a player who has never had a present receive one on the first
        // days, when the missing stamp of 0 plus 3 would still exceed the day.
        if (d.m_128454_(k) + 3 > day(m) && d.m_128441_(k)) return null;
        // One chance in three; a failed roll does not start the cooldown.
        if (m.m_217043_().m_188503_(3) != 0) return null; // not every time
        // The day is stamped before the item is chosen, so the next present can come no sooner
        // than three days later.
        d.m_128356_(k, day(m));
        Profession prof = m instanceof SettlerEntity s ? s.profession() : null;
        // As in ask(), guards are checked first, then profession, with a fallback for
        // non-settlers.
        ItemStack g = m instanceof GuardEntity ? new ItemStack(Items.f_42412_, 16)
                : prof == null ? new ItemStack(Items.f_42406_, 4) : switch (prof) {
            case FARMER -> new ItemStack(Items.f_42406_, 6);
            case MEDIC -> new ItemStack(Items.f_42677_, 3);
            case MECHANIC -> new ItemStack(Items.f_42416_, 3);
            case GUNSMITH -> new ItemStack(Items.f_42412_, 24);
            case TRADER -> new ItemStack(Items.f_42616_, 2);
            case CIVILIAN -> new ItemStack(Items.f_42572_, 8);
        };
        // If the copy can't all be added to the inventory, what is left of it is dropped for the player instead.
        ItemStack c = g.m_41777_();
        if (!p.m_150109_().m_36054_(c) && !c.m_41619_()) p.m_36176_(c, false);
        // The original stack is returned for the caller to describe, while the copy is what
        // reaches the player.
        return g;
    }

    // --- Noticing you -------------------------------------------------------

    /** What they say when they catch sight of you, if anything. Used sparingly. */
    @Nullable
    public static String greeting(ServerPlayer p, Mob m) {
        Tier t = tier(m, p.m_20148_());
        RandomSource r = m.m_217043_();
        String n = p.m_36316_().getName();
        // Disliked players are met with a curt line half the time and ignored the rest.
        if (t == Tier.DISLIKES) return r.m_188503_(2) == 0 ? pick(r, "Oh. You.", "What do you want now?", "Make it quick.") : null;
        // STRANGER gets nothing; KNOWS and above speak on three rolls in five, values 2 to 4.
        if (!t.atLeast(Tier.KNOWS) || r.m_188503_(5) < 2) return null;
        return switch (t) {
            case FRIEND -> pick(r, n + "! Good to see you.", "There's " + n + ". How are you keeping?",
                    n + "! Come here, sit a while.", "Well, if it isn't " + n + ".");
            case CLOSE -> pick(r, n + "! I was hoping you'd come by.", "My friend " + n + "! Tell me everything.",
                    n + "! Thank God. It's been dull as ditchwater without you.", "There you are, " + n + ". I saved you the good seat.");
            default -> pick(r, n + ", isn't it? What can I do for you?", "Ah, " + n + ". Back again.", "Hello, " + n + ".");
        };
    }

    // --- Events -------------------------------------------------------------

    /** A player's kill of a monster counts toward watch favours and earns thanks from those fighting it. */
    private static void died(LivingDeathEvent e) {
        // Only kills credited to a player count; other deaths are ignored.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer p)) return;
        // The victim must be an Enemy and not itself a Member, so members of hostile factions are
        // not counted here.
        if (e.getEntity() instanceof Enemy && !(e.getEntity() instanceof Member)) {
            LivingEntity dead = e.getEntity();
            // Every guard who set this player a watch counts monsters killed near their town.
            String fk = "fav:" + p.m_20148_();
            // Looks at live guards within 96 blocks of the victim, including guards who did not
            // see the kill.
            for (GuardEntity g : dead.m_9236_().m_6443_(GuardEntity.class, dead.m_20191_().m_82400_(96), x -> x.m_6084_())) {
                CompoundTag f = data(g).m_128469_(fk);
                // Skips guards with no watch for this player, with an expired watch, or with a
                // watch already complete, so extra kills are not counted.
                if (!f.m_128461_("kind").equals("watch") || f.m_128454_("day") + 3 < day(g)
                        || f.m_128451_("got") >= f.m_128451_("count")) continue;
                Settlement town = g.settlement();
                // With a town, nearness is judged by the settlement using a 24-block argument;
                // without one, the kill must be within 48 blocks of the guard, compared as squared
                // distance.
                if (town != null ? !town.near(dead.m_20185_(), dead.m_20189_(), 24)
                        : g.m_20280_(dead) > 48 * 48) continue;
                f.m_128405_("got", f.m_128451_("got") + 1);
                // The player is told once, on the kill that makes the count exactly equal.
                if (f.m_128451_("got") == f.m_128451_("count"))
                    p.m_5661_(Component.m_237113_("That's the watch done: go and tell " + g.m_7755_().getString() + ".")
                            .m_130940_(ChatFormatting.GREEN), true);
            }
            // Thanks come only from live settlers and guards within 10 blocks of the victim.
            for (Mob m : dead.m_9236_().m_6443_(Mob.class, dead.m_20191_().m_82400_(10),
                    x -> x instanceof Member && x.m_6084_()
                            && (x instanceof SettlerEntity || x instanceof GuardEntity))) {
                // Involved means engaged with the victim: targeting it, having it recorded as its
                // attacker, or being its target.
                boolean involved = m.m_5448_() == dead || m.m_21188_() == dead
                        || (dead instanceof Mob dm && dm.m_5448_() == m);
                // Members of hostile factions give no thanks.
                if (!involved || ((Member) m).faction().hostile()) continue;
                CompoundTag d = data(m);
                String k = "fights:" + p.m_20148_() + ":" + day(m);
                int got = d.m_128451_(k);
                // The cap counts points, not kills: five ordinary kills at 3 reach 15, but because
                // the check comes before adding, a save at 12 ends the day at 22.
                if (got >= 15) continue; // fight thanks are capped per day
                // A save needs the member below 40% of its maximum health and the victim to have
                // been targeting it, and it counts once per player per member per day.
                boolean saved = m.m_21223_() < m.m_21233_() * 0.4F && dead instanceof Mob attacker
                        && attacker.m_5448_() == m && !d.m_128471_("saved:" + p.m_20148_() + ":" + day(m));
                // The same gain is added to the daily tally and to the opinion.
                int gain = saved ? 10 : 3;
                d.m_128405_(k, got + gain);
                if (saved) {
                    d.m_128379_("saved:" + p.m_20148_() + ":" + day(m), true);
                    p.m_213846_(Component.m_237113_("<" + m.m_7755_().getString() + "> ").m_130940_(((Member) m).faction().color)
                            .m_7220_(Component.m_237113_(pick(m.m_217043_(), "You saved my life. I mean it.",
                                    "I thought that was it. Thank you.", "I owe you one. A big one.")).m_130940_(ChatFormatting.WHITE)));
                }
                change(m, p, gain);
            }
        }
    }

    /** Hurting a settler or guard sours them, and nearby kin who saw it. */
    private static void hurt(LivingHurtEvent e) {
        if (!(e.getSource().m_7639_() instanceof ServerPlayer p)) return;
        // Only non-hostile members are affected; the hostile check comes before anything is
        // written.
        if (!(e.getEntity() instanceof Mob m) || !(m instanceof Member mm) || mm.faction().hostile()) return;
        if (!(m instanceof SettlerEntity) && !(m instanceof GuardEntity)) return;
        CompoundTag d = data(m);
        String k = "hit:" + p.m_20148_();
        // The stamp is level time in ticks, so hits within 100 ticks of the last counted one are
        // ignored and a flurry of blows costs -25 once.
        if (d.m_128454_(k) + 100 > m.m_9236_().m_46467_()) return; // at most once per 100 ticks
        d.m_128356_(k, m.m_9236_().m_46467_());
        // For example, a FRIEND at 40 drops to 15 and becomes KNOWS.
        change(m, p, -25);
        // Onlookers within 12 blocks, of the same faction, and able to see the player each lose 5;
        // the victim is excluded so it is not charged twice.
        for (Mob w : m.m_9236_().m_6443_(Mob.class, m.m_20191_().m_82400_(12),
                x -> x != m && x instanceof Member xm && xm.faction() == mm.faction()
                        && (x instanceof SettlerEntity || x instanceof GuardEntity) && x.m_142582_(p)))
            change(w, p, -5);
    }

    /**
     * A fixed -8 for callers that judge the player to have given offence; the usual change()
     * rules, messages included, apply.
     */
    public static void offended(Mob m, ServerPlayer p) {
        change(m, p, -8);
    }

    /**
     * Picks one of the given lines uniformly with the mob's own random source.
     */
    private static String pick(RandomSource r, String... l) { return l[r.m_188503_(l.length)]; }
}
