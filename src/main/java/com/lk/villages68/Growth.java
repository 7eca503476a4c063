/*
 * Tracks how a settlement develops: development points build up from trade, finished jobs and
 * thriving days, and once they pass an age's threshold the town asks for an age project or
 * advances outright. day is the daily driver: it fills in a missing age, adds prosperity, then
 * advances, posts a standing project through post, or switches to the next age project. Players
 * feed a project through contribute, from their inventory for pay and reputation, or through
 * stock, from one sample stack. Both keep counts in projectHave, indexed like the project's needs,
 * and call finish at full progress, which applies the project's effect; advance and grow raise age
 * and size within the kind's and age's limits.
 */
package com.lk.villages68;

import com.lk.villages68.money.Money;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * How a settlement grows: development from trade, jobs and daily prosperity,
 * ages, sizes, and the town projects players deliver materials to.
 *
 * `extra[]` on the settlement is spent here:
 *   0 = extra homes built
 *   1 = barracks            (+3 guard slots)
 *   2 = granaries
 *   3 = wells
 *   4 = market stalls
 */
public final class Growth {
    private Growth() {}

    /** { settlers, guards } carrying capacity for a kind at a size. */
    public static int[] people(Settlement.Kind kind, Settlement.Size size) {
        // Each row of a table is picked by size ordinal, so for example a GATED settlement at
        // ordinal 2 gets 7 settlers and 8 guards; CAMP rows always give zero settlers.
        int i = size.ordinal();
        return switch (kind) {
            case OPEN    -> new int[][]{{2, 1}, {3, 1}, {6, 3}, {10, 5}, {14, 8}, {18, 10}}[i];
            case GATED   -> new int[][]{{3, 2}, {4, 3}, {7, 8}, {11, 11}, {18, 16}, {26, 24}}[i];
            case CAMP    -> new int[][]{{0, 4}, {0, 5}, {0, 6}, {0, 9}, {0, 9}, {0, 9}}[i];
            // Fortresses ignore size and always get the same pair; any kind not listed gets
            // nothing.
            case FORTRESS-> new int[]{0, 22};
            default      -> new int[]{0, 0};
        };
    }

    /** The size a settlement of this kind can ever grow to. */
    public static Settlement.Size cap(Settlement.Kind kind) {
        // Only GATED settlements may reach CAPITAL; every other kind stops at CITY, and grow and
        // finish both respect this ceiling.
        return kind == Settlement.Kind.GATED ? Settlement.Size.CAPITAL
                                             : Settlement.Size.CITY;
    }

    /** Only lived-in places with a people can develop at all. Camps, forts
     *  and the wild stay as they are. */
    public static boolean ages(Settlement s) {
        // Hostile factions are excluded even when the kind is lived-in, so trading, jobs and the
        // daily tick do nothing for them.
        return (s.kind == Settlement.Kind.GATED || s.kind == Settlement.Kind.OPEN)
                && !s.faction.hostile();
    }

    /** Give a freshly generated town an age from its size, a notch of luck
     *  upward, a little development, and (for the lucky few) an armoury. */
    public static void assign(Settlement s, RandomSource r) {
        if (!ages(s)) return;
        int base = Age.forSize(s.size).ordinal();
        // The roll picks how many ages above the size's base: below 0.50 none, below 0.82 one,
        // below 0.96 two, otherwise three, then clamped so the result never passes IMPERIAL.
        float roll = r.m_188501_();
        int up = roll < 0.50f ? 0 : roll < 0.82f ? 1 : roll < 0.96f ? 2 : 3;
        s.age = Math.min(Age.IMPERIAL.ordinal(), base + up);
        s.armoury = r.m_188503_(4) == 0 ? 1 : 0;
        // Starting development is a random share of at most half the new age's threshold, so a
        // fresh town never begins ready to ask for its next age.
        s.dev = r.m_188501_() * s.age().devToNext * 0.5f;
    }

    /** A town without an age yet (age < 0) gets one from its kind and size.
     *  Ages only ever move up. */
    public static void migrate(Settlement s) {
        // A negative age marks a settlement that has not been given one; any set age is left
        // alone.
        if (s.age >= 0) return;
        if (s.kind != Settlement.Kind.GATED && s.kind != Settlement.Kind.OPEN) return;
        // GATED starts at CASTLE and OPEN at FEUDAL, unless its size already implies a later age,
        // which then wins.
        Age a = s.kind == Settlement.Kind.GATED ? Age.CASTLE : Age.FEUDAL;
        if (Age.forSize(s.size).ordinal() > a.ordinal()) a = Age.forSize(s.size);
        s.age = a.ordinal();
        s.pendingExpand = true;
    }

    /* ---- live trading feed ---------------------------------------------- */

    // Development from trade per settlement for the current day, kept in
    // memory: { day, development added that day }.
    private static final Map<Integer, float[]> TODAY = new HashMap<>();

    /** Spending at a town develops it, capped per day. */
    public static void traded(Settlement s, double rubles, long day) {
        if (!ages(s)) return;
        // Entries are keyed by settlement id and hold the day in slot 0 and the development added
        // that day in slot 1.
        float[] t = TODAY.computeIfAbsent(s.id, k -> new float[2]);
        if (t[0] != day) { t[0] = day; t[1] = 0; }   // new game day
        // At most 12 points a day come from trade, at one point per 150 rubles: a 900 ruble sale
        // adds 6, and a 1200 ruble sale later the same day adds only the remaining 6.
        float add = (float) Math.min(12f - t[1], rubles / 150.0);
        if (add <= 0) return;
        t[1] += add;
        s.dev += add;
    }

    /** A job done for the settlement builds it. */
    public static void jobDone(Settlement s) {
        // A flat 4 points per job, with no daily cap, unlike trading.
        if (ages(s)) s.dev += 4f;
    }

    /* ---- the daily tick -------------------------------------------------- */

    public static void day(ServerLevel l, Settlement s, long day, boolean thriving) {
        // Inactive settlements and ones that cannot age are skipped entirely, before migrate gets
        // a chance to give them an age.
        if (!ages(s) || !s.active()) return;

        migrate(s);

        if (thriving) s.dev += 2f;

        Age a = s.age();
        // Reaching two and a half times the threshold advances the town without any project, and
        // the return skips posting a project this day; with a threshold of 100, a town at 250
        // points advances on its own.
        if (a != Age.IMPERIAL && s.dev >= a.devToNext * 2.5f) {
            advance(l, s);
            return;
        }

        // Keep the town's standing ask current. A posted job is only
        // replaced when it is finished or unknown.
        if (s.project.isEmpty() || project(s.project) == null) {
            // post may still decline if the last project was set less than a day ago.
            post(s, day, l.f_46441_);
        }
        // A town with enough development asks for the next age, unless its
        // current project is already well under way.
        if (a != Age.IMPERIAL && s.dev >= a.devToNext && !s.project.startsWith("age_")
                && progress(s) < 0.25f) {
            // This replaces whatever everyday project was posted, and any items stored toward it
            // are dropped by setProject; the progress check keeps a job that is already a quarter
            // done.
            setProject(s, "age_" + a.next().name().toLowerCase(Locale.ROOT), day);
        }
    }

    /* ---- projects: the work itself --------------------------------------- */

    /** One ingredient. {@code value} is the price of one item. */
    public record Need(String label, String icon, Predicate<ItemStack> ok,
                       int amount, double value) {}

    /**
     * dev is added on finish for everyday jobs; the age projects carry 0 because finishing them
     * calls advance, which resets development instead.
     */
    public record Project(String id, String title, String blurb,
                          Need[] needs, float dev) {}

    /**
     * Matches a stack if it is any one of the given items.
     */
    private static Predicate<ItemStack> is(Item... items) {
        return s -> {
            for (Item i : items) if (s.m_150930_(i)) return true;
            return false;
        };
    }

    private static final Predicate<ItemStack> LOGS =
            s -> s.m_204117_(ItemTags.f_13182_);
    private static final Predicate<ItemStack> STONE =
            s -> s.m_150930_(Items.f_42594_) || s.m_150930_(Items.f_41905_) || s.m_150930_(Items.f_42018_)
              || s.m_150930_(Items.f_151035_) || s.m_150930_(Items.f_151034_) || s.m_150930_(Items.f_42170_)
              || s.m_150930_(Items.f_42064_) || s.m_150930_(Items.f_41958_);
    /**
     * Food must also be worth rations according to Needs, and three specific items are refused
     * even when they qualify.
     */
    private static final Predicate<ItemStack> FOOD = s -> s.m_41614_() && Needs.rations(s) > 0
              && !s.m_150930_(Items.f_42583_) && !s.m_150930_(Items.f_42591_) && !s.m_150930_(Items.f_42675_);

    private static final Predicate<ItemStack> IRON =
            is(Items.f_42416_);
    private static final Predicate<ItemStack> GOLD =
            is(Items.f_42417_);
    private static final Predicate<ItemStack> DIAMOND =
            is(Items.f_42415_);
    private static final Predicate<ItemStack> REDSTONE =
            is(Items.f_42451_);
    private static final Predicate<ItemStack> GLASS =
            s -> s.m_204117_(Tags.Items.GLASS) || s.m_204117_(Tags.Items.GLASS_PANES);
    private static final Predicate<ItemStack> LEATHER =
            is(Items.f_42454_);
    private static final Predicate<ItemStack> STRING =
            is(Items.f_42401_);
    private static final Predicate<ItemStack> WOOL =
            s -> s.m_204117_(ItemTags.f_13167_);
    private static final Predicate<ItemStack> HAY =
            is(Items.f_42129_);
    private static final Predicate<ItemStack> BUCKET =
            is(Items.f_42446_, Items.f_42447_);
    private static final Predicate<ItemStack> PLANKS =
            s -> s.m_204117_(ItemTags.f_13168_);

    /**
     * The last argument is the price per item used by contribute, which pays 60% of it; stone is
     * cheapest, iron dearest of these helpers.
     */
    private static Need logs(int n)   { return new Need("Logs", "minecraft:oak_log", LOGS, n, 2.5); }
    private static Need stone(int n)  { return new Need("Stone (cobblestone, stone, bricks)", "minecraft:cobblestone", STONE, n, 0.5); }
    private static Need food(int n)   { return new Need("Food (bread, meat, vegetables...)", "minecraft:bread", FOOD, n, 2.5); }
    private static Need iron(int n)   { return new Need("Iron ingots", "minecraft:iron_ingot", IRON, n, 18); }

    /** The catalogue. */
    public static final List<Project> PROJECTS = List.of(

        /* ---- ages: a chain you climb one rung at a time ---- */
        new Project("age_feudal", "Advance to the Militia Era",
            "Stone armour and old mail, copper and stone weapons, longbows and "
          + "heavy crossbows, room to grow to a town, an armory.",
            new Need[]{ logs(96), stone(128), iron(16), food(48) }, 0),
        new Project("age_castle", "Advance to the Army Era",
            "Iron weapons, recruit and Rockie kit, sentry turrets on the walls, "
          + "a few guns, room to grow to a city, a command post.",
            new Need[]{ logs(128), stone(192), iron(48),
                new Need("Gold ingots", "minecraft:gold_ingot", GOLD, 12, 16),
                food(96) }, 0),
        new Project("age_imperial", "Advance to the Elite Era",
            "Military and Juggernaut armour and rifles for the guards, the best prices "
          + "and the richest traders, room to grow as big as it gets.",
            new Need[]{ logs(160), stone(256), iron(96),
                new Need("Gold ingots", "minecraft:gold_ingot", GOLD, 32, 16),
                new Need("Diamonds", "minecraft:diamond", DIAMOND, 4, 120),
                new Need("Redstone", "minecraft:redstone", REDSTONE, 64, 2),
                food(128) }, 0),

        /* ---- the everyday jobs that make a size ---- */
        new Project("houses", "Build new homes", "Two more cabins and three more "
          + "people. A full town that builds homes grows a size, as far as its age allows.",
            new Need[]{ logs(64), stone(32),
                new Need("Glass or glass panes", "minecraft:glass_pane", GLASS, 8, 1) }, 15),
        new Project("barracks", "Raise a barracks", "Bunks for three more guards.",
            new Need[]{ logs(64), new Need("Planks", "minecraft:oak_planks", PLANKS, 32, 0.6), iron(8) }, 15),
        new Project("granary", "Build a granary", "Room for 220 more rations: "
          + "more food kept for winter.",
            new Need[]{ logs(48), stone(48),
                new Need("Hay bales", "minecraft:hay_block", HAY, 8, 8) }, 12),
        new Project("well", "Dig a well", "More water: 18 more a day.",
            new Need[]{ stone(64), new Need("Buckets", "minecraft:bucket", BUCKET, 2, 10) }, 8),
        new Project("market", "Open market stalls", "Two more stalls, and its "
          + "traders carry more money.",
            new Need[]{ logs(32), new Need("Wool", "minecraft:white_wool", WOOL, 12, 4) }, 10),
        new Project("armoury", "Requisition gear", "Better gear for its guards "
          + "(a step up within its era).",
            new Need[]{ iron(24), new Need("Leather", "minecraft:leather", LEATHER, 16, 4),
                new Need("String", "minecraft:string", STRING, 16, 1) }, 15)
    );

    @Nullable
    public static Project project(String id) {
        // Linear search over the catalogue; an empty or unknown id gives null, which callers treat
        // as no project.
        for (Project p : PROJECTS) if (p.id.equals(id)) return p;
        return null;
    }

    private static void setProject(Settlement s, String id, long day) {
        Project p = project(id);
        // An unknown id clears the project rather than storing a name nothing can match.
        s.project = p == null ? "" : id;
        s.projectHave = p == null ? new int[0] : new int[p.needs.length];
        s.projectDay = day;
    }

    /** Picks at random among what the town most needs next. */
    private static void post(Settlement s, long day, RandomSource r) {
        // A projectDay below zero means nothing has been posted yet; otherwise a new post waits at
        // least one whole day after the last one was set or finished.
        if (s.projectDay >= 0 && day - s.projectDay < 1) return;
        List<String> want = new ArrayList<>();
        // Each test adds one candidate, so several needs can compete; the pick is uniform among
        // them, not weighted by urgency.
        if (s.daysOfFood() < 6 && s.granaries() < 4) want.add("granary");
        if (s.wellCount() < 5 && s.water < s.population() * 3) want.add("well");
        if (s.settlers >= s.maxSettlers && s.extra[0] < 6) want.add("houses");
        if (s.kind == Settlement.Kind.GATED && s.guards >= s.maxGuards && s.extra[1] < 3)
            want.add("barracks");
        if (s.armoury < 2) want.add("armoury");
        if (s.extra[4] < 4 && s.size.atLeast(Settlement.Size.VILLAGE)) want.add("market");
        // houses is the fallback, so post always sets some project.
        if (want.isEmpty()) want.add("houses");
        setProject(s, want.get(r.m_188503_(want.size())), day);
    }

    /** Fraction of the whole bill stored, 0..1. */
    public static float progress(Settlement s) {
        Project p = project(s.project);
        if (p == null) return 0;
        int have = 0, need = 0;
        for (int i = 0; i < p.needs.length; i++) {
            need += p.needs[i].amount;
            // Each need counts at most its own amount, so overfilling one need cannot make up for
            // another, and missing entries count as zero. For a bill of 96, 128, 16 and 48 (288
            // total), 144 held items give 0.5.
            have += i < s.projectHave.length ? Math.min(s.projectHave[i], p.needs[i].amount) : 0;
        }
        return need == 0 ? 0 : (float) have / (float) need;
    }

    /** Hand over what the player carries for the project (index = which
     *  need, or -1 for every need). Paid at 60% of value, credited to the
     *  town's faction. */
    public static void contribute(ServerPlayer p, Settlement s, int index) {
        Project pr = project(s.project);
        if (pr == null) return;
        // Resizing pads with zeros or trims, so the counts always line up with the current
        // project's needs.
        if (s.projectHave.length != pr.needs.length)
            s.projectHave = Arrays.copyOf(s.projectHave, pr.needs.length);
        double pay = 0;
        int given = 0;
        for (int i = 0; i < pr.needs.length; i++) {
            // An index of -1 takes every need; any other index takes just that one.
            if (index >= 0 && i != index) continue;
            Need n = pr.needs[i];
            int left = n.amount - s.projectHave[i];
            // Walks every inventory slot, taking from matching stacks until the need is met, so
            // the amount stored never passes the need's amount.
            for (int slot = 0; slot < p.m_150109_().m_6643_() && left > 0; slot++) {
                ItemStack it = p.m_150109_().m_8020_(slot);
                if (it.m_41619_() || !n.ok.test(it)) continue;
                int take = Math.min(left, it.m_41613_());
                it.m_41774_(take);
                left -= take;
                s.projectHave[i] += take;
                given += take;
                // Pay is 60% of value: 16 items valued at 18 each give 172.8.
                pay += take * n.value * 0.6;
            }
        }
        if (given == 0) {
            p.m_5661_(Component.m_237113_("You've nothing it needs on you.")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return;
        }
        // Rounded to hundredths before paying.
        pay = Math.round(pay * 100) / 100.0;
        if (pay > 0) Money.give(p, pay);
        // Reputation is one point per 12 paid, never less than 1: 172.8 gives 14.
        int rep = Math.max(1, (int) Math.round(pay / 12));
        Reputation.change(p, s.faction, rep, "town project", "project", 80);
        // Development from deliveries is pay divided by 60, capped at 10 per call: 172.8 gives
        // 2.88.
        s.dev += (float) Math.min(10, pay / 60.0);   // work on the place builds it

        p.m_213846_(Component.m_237113_("Brought " + given + " for \"" + pr.title
                + "\" (" + Math.round(progress(s) * 100) + "% done): +"
                + Money.fmt(p, pay) + ".").m_130940_(ChatFormatting.GREEN));
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12572_,
                SoundSource.NEUTRAL, 0.8f, 1.0f);
        // The 0.999 threshold lets a completed bill finish despite float division.
        if (progress(s) >= 0.999f) finish((ServerLevel) p.m_9236_(), s, p);
        Settlements.get(p.f_8924_).m_77762_();
    }

    /** Adds up to n items like sample to the project. Returns how many were
     *  taken. */
    public static int stock(ServerLevel l, Settlement s, ItemStack sample, int n,
                            @Nullable ServerPlayer by) {
        Project pr = project(s.project);
        if (pr == null) return 0;
        if (s.projectHave.length != pr.needs.length)
            s.projectHave = Arrays.copyOf(s.projectHave, pr.needs.length);
        int used = 0;
        for (int i = 0; i < pr.needs.length && n > 0; i++) {
            // One sample can count toward several needs in catalogue order if more than one
            // predicate accepts it, until n runs out.
            if (!pr.needs[i].ok.test(sample)) continue;
            // Needs already full give zero or less here and are skipped.
            int take = Math.min(n, pr.needs[i].amount - s.projectHave[i]);
            if (take <= 0) continue;
            s.projectHave[i] += take;
            n -= take;
            used += take;
        }
        // Finishing only when something was taken means a call that stores nothing cannot trigger
        // finish.
        if (used > 0 && progress(s) >= 0.999f) finish(l, s, by);
        return used;
    }

    /* ---- finishing a project --------------------------------------------- */

    private static void finish(ServerLevel l, Settlement s, @Nullable ServerPlayer by) {
        Project pr = project(s.project);
        // The game day is the level's time divided by 24000; storing it as projectDay makes post
        // wait a day before offering the next job.
        long day = l.m_46467_() / 24000L;
        // The project is cleared before its effect is applied, so the id is read from pr from here
        // on.
        s.project = ""; s.projectHave = new int[0]; s.projectDay = day;
        if (pr == null) return;

        // Age projects give 60 reputation to the helper, if there is one, and skip the project's
        // own dev and the announcement below.
        if (pr.id.startsWith("age_")) {
            advance(l, s);
            if (by != null) Reputation.change(by, s.faction, 60, "helped " + s.name + " advance");
            return;
        }
        s.dev += pr.dev;
        switch (pr.id) {
            case "houses"  -> {
                s.extra[0] += 2; s.maxSettlers += 3;
                // The town grows when its settlers were already at or above the old maximum, and
                // only while the size is under both the age's maxSize and the kind's cap.
                if (s.settlers >= s.maxSettlers - 3 && s.size.ordinal() < Math.min(
                        s.age().maxSize.ordinal(), cap(s.kind).ordinal())) grow(s);
            }
            case "barracks"-> { s.extra[1]++; s.maxGuards += 3; }
            case "granary" -> s.extra[2]++;
            case "well"    -> s.extra[3]++;
            case "market"  -> s.extra[4] += 2;
            case "armoury" -> s.armoury = Math.min(2, s.armoury + 1);
        }
        // Every finished everyday project sets pendingExpand, whichever branch ran.
        s.pendingExpand = true;
        announce(l, s, Component.m_237113_(s.name + " finished a project: "
                + pr.title.toLowerCase(Locale.ROOT) + ".").m_130940_(ChatFormatting.GOLD), false);
    }

    /* ---- ages and size ---------------------------------------------------- */

    public static void advance(ServerLevel l, Settlement s) {
        Age a = s.age();
        if (a == Age.IMPERIAL) return;
        s.age = a.next().ordinal();
        // Development starts again from zero at each new age, and any project in hand is dropped
        // with its stored items.
        s.dev = 0;
        s.project = ""; s.projectHave = new int[0];
        // Advancing grows the town one size only when the new age and the kind both allow a larger
        // one.
        if (s.size.ordinal() < Math.min(s.age().maxSize.ordinal(), cap(s.kind).ordinal()))
            grow(s);
        s.pendingExpand = true;
        announce(l, s, Component.m_237113_(s.name + " has advanced to the "
                + s.age().title + "!").m_130944_(s.age().color, ChatFormatting.BOLD), true);
        Settlements.get(l.m_7654_()).m_77762_();
    }

    public static void grow(Settlement s) {
        Settlement.Size to = s.size.bigger();
        // Growth past the kind's cap is refused and leaves the size unchanged.
        if (to.ordinal() > cap(s.kind).ordinal()) return;
        s.size = to;
        int[] p = people(s.kind, to);
        // Limits only ever rise here, so extra homes or barracks added earlier are kept when the
        // new size's table value is lower.
        s.maxSettlers = Math.max(s.maxSettlers, p[0]);
        s.maxGuards   = Math.max(s.maxGuards,   p[1]);
        s.pendingExpand = true;
    }

    private static void announce(ServerLevel l, Settlement s, Component msg, boolean big) {
        for (ServerPlayer p : l.m_6907_()) {
            // Players whose measure against the settlement centre exceeds 400 * 400 = 160000 are
            // skipped and hear nothing.
            if (p.m_20183_().m_123331_(s.center) > 400 * 400) continue;
            p.m_213846_(msg);
            if (big) {
                Life.title(p, Component.m_237113_(s.name).m_130940_(s.faction.color),
                        Component.m_237113_(s.age().title).m_130940_(s.age().color));
                p.m_6330_(SoundEvents.f_12496_,
                        SoundSource.MASTER, 0.6f, 1.0f);
            }
        }
    }

    /* ---- display ------------------------------------------------------------ */

    public static ItemStack icon(Need n) {
        Item it = ForgeRegistries.ITEMS
                .getValue(new ResourceLocation(n.icon));
        // An icon id the registry does not know gives the fallback stack rather than null.
        return it == null ? ItemStack.f_41583_ : new ItemStack(it);
    }

    /** Development toward the next age as a 0..1 bar. */
    public static float devFraction(Settlement s) {
        Age a = s.age();
        // IMPERIAL always shows a full bar; otherwise the bar is points over the threshold,
        // clamped, so 50 of 200 shows 0.25 and the bar sits full from the point the age project is
        // asked for until day advances at 2.5 times.
        return a == Age.IMPERIAL ? 1 : Mth.m_14036_(s.dev / a.devToNext, 0, 1);
    }
}
