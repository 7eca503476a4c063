/*
 * Holds a fixed skill tree: an XP-to-level curve, a point budget per level, stat rows with caps
 * and display text, eight branches, and the node table built once in the static initializer into
 * NODES and BY_BRANCH. Callers pass a player's rank map (node id to ranks held) into spent,
 * blocked and stats. blocked decides whether one more point may go into a node, checking max
 * ranks, the branch's tier gate, the parent node and unspent points in that order. stats sums
 * every node's per-rank values into one array indexed by Stat ordinal, then holds each total under
 * that stat's cap.
 */
package com.lk.nights68.skills;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The skill tree: branches, the nodes in them, and the stats they give.
 */
public final class SkillTree {
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private SkillTree() {}

    /** The level cap. */
    public static final int MAX_LEVEL = 500;

    /** XP total needed to be level [level]. */
    public static long xpFor(int level) {
        // Level 0 and below need no XP, which also keeps negative levels out of the power curve
        // below.
        if (level <= 0) {
            return 0;
        }
        // 250 times level to the power 1.5, rounded to the nearest whole number: level 1 needs
        // 250, level 4 needs 250 * 8 = 2000, level 500 needs about 2,795,085.
        return Math.round(250.0 * Math.pow(level, 1.5));
    }

    /** The level for a given XP total. */
    public static int level(long xp) {
        // Binary search for the highest level from 0 to MAX_LEVEL whose xpFor is at most xp; it
        // relies on xpFor rising with level, so no table is needed.
        int lo = 0;
        int hi = MAX_LEVEL;
        while (lo < hi) {
            // Rounds the midpoint up; with lo = 3 and hi = 4 it picks 4, whereas rounding down
            // would pick 3, leave lo unchanged and loop forever.
            int mid = (lo + hi + 1) >>> 1;
            if (xpFor(mid) <= xp) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        // For xp = 2000 this gives 4 (xpFor(4) is exactly 2000); for 1999 it gives 3. Negative xp
        // gives 0, and anything past the cap gives MAX_LEVEL.
        return lo;
    }

    /** Total skill points a level is worth so far. */
    public static int points(int level) {
        // One point per level plus one more per full ten levels: level 25 is worth 25 + 2 = 27,
        // level 500 is worth 550.
        return level + level / 10;
    }

    /** Points you must spend in a branch before its tier 1/2/3/4/5 rows unlock. */
    public static final int[] TIER_NEEDS = {0, 3, 8, 15, 24, 35};

    // ---- What a stat level is actually worth ----

    public enum Kind { PCT, FLAT, HEARTS, PER_MIN, SECONDS, RUBLES, BLOCKS, ONOFF, LEVEL }

    /**
     * Each row has a display title, a Kind that picks the format in fmt, and a cap that stats()
     * clamps the summed total to. PCT values are fractions (0.60 shows as 60%); the other kinds
     * are plain amounts. The ordinal is the index into the arrays returned by stats(), so
     * inserting or reordering constants shifts what every index means.
     */
    public enum Stat {
        // --- Vitality ---
        MAX_HEALTH("Max health", Kind.HEARTS, 40),
        /**
         * In health a minute, summed from rank values; the Vitality nodes shown reach 5 + 5 + 2 =
         * 12 against the cap of 20.
         */
        REGEN("Health regeneration", Kind.PER_MIN, 20),
        HEAL_BONUS("Healing received", Kind.PCT, 1.0),
        /**
         * Vitality gives 0.03 * 5 + 0.03 * 5 + 0.10 = 0.40 here, below the 0.60 cap.
         */
        HUNGER("Less hunger", Kind.PCT, 0.60),
        FOOD_BONUS("More from food", Kind.PCT, 1.0),
        /**
         * A rank, not an amount: vit_secondwind gives 1 per rank with 3 ranks at most, which is
         * exactly this cap.
         */
        SECOND_WIND("Second Wind", Kind.LEVEL, 3),
        // --- Brawler ---
        MELEE("Melee damage", Kind.PCT, 2.0),
        ATTACK_SPEED("Attack speed", Kind.PCT, 1.0),
        CRIT_CHANCE("Extra critical chance", Kind.PCT, 0.60),
        CRIT_DAMAGE("Critical damage", Kind.PCT, 2.0),
        LIFESTEAL("Lifesteal (melee)", Kind.PCT, 0.30),
        EXECUTE("Damage to the badly hurt", Kind.PCT, 1.0),
        UNARMED("Unarmed damage", Kind.FLAT, 10),
        // --- Marksman ---
        RANGED("Ranged and gun damage", Kind.PCT, 2.0),
        RANGED_STILL("Ranged, standing still or crouched", Kind.PCT, 1.0),
        /**
         * Fed from two branches, Brawler (mel_slayer) and Marksman (rng_pest, rng_exterminator,
         * rng_hordebreaker); stats() adds them into the same slot.
         */
        VS_INFECTED("Damage to the infected", Kind.PCT, 2.0),
        VS_PLAYERS("Damage to players", Kind.PCT, 1.0),
        VS_NPC("Damage to settlers, guards, raiders", Kind.PCT, 1.0),
        // --- Defence ---
        ARMOR("Armour", Kind.FLAT, 20),
        TOUGHNESS("Armour toughness", Kind.FLAT, 20),
        KNOCKBACK_RES("Knockback resistance", Kind.PCT, 1.0),
        MELEE_DEF("Less melee damage taken", Kind.PCT, 0.60),
        PROJECTILE_DEF("Less projectile damage taken", Kind.PCT, 0.60),
        FIRE("Less fire damage taken", Kind.PCT, 0.80),
        BLAST("Less explosion damage taken", Kind.PCT, 0.80),
        LAST_STAND("Less damage under 30% health", Kind.PCT, 0.60),
        THORNS("Melee damage reflected", Kind.PCT, 1.0),
        // --- Scout ---
        SPEED("Movement speed", Kind.PCT, 0.50),
        FALL("Less fall damage", Kind.PCT, 0.90),
        SWIM("Swim speed", Kind.PCT, 1.0),
        BREATH("Longer breath", Kind.PCT, 0.80),
        STEALTH("Harder for mobs to notice", Kind.PCT, 0.70),
        SPRINT_HUNGER("Less hunger sprinting", Kind.PCT, 0.60),
        /**
         * Block counts; sct_arms gives 0.25 for each of 4 ranks, so 1 block, against a cap of 3.
         */
        REACH("Block reach", Kind.BLOCKS, 3),
        STEP("Step height", Kind.BLOCKS, 1),
        // --- Gatherer ---
        MINING("Pickaxe speed", Kind.PCT, 3.0),
        CHOP("Axe speed", Kind.PCT, 3.0),
        DIG("Shovel speed", Kind.PCT, 3.0),
        ORE_DOUBLE("Double ore drops", Kind.PCT, 1.0),
        LOG_EXTRA("Extra logs", Kind.PCT, 1.0),
        CROP_EXTRA("Extra crops", Kind.PCT, 1.0),
        TWINS("Twins when breeding", Kind.PCT, 1.0),
        FISH_EXTRA("Double catch", Kind.PCT, 1.0),
        VANILLA_XP("More experience", Kind.PCT, 3.0),
        // --- Trader ---
        BUY_DISCOUNT("Shop discount", Kind.PCT, 0.40),
        SELL_BONUS("Shop sell prices", Kind.PCT, 0.60),
        /**
         * Rubles per hour; trd_allowance gives 1 and trd_investor 2 per rank, 5 + 10 = 15 in all.
         */
        PENSION("Allowance", Kind.RUBLES, 1000),
        REP_GAIN("Reputation gains", Kind.PCT, 3.0),
        VILLAGE_PRICES("Better village prices", Kind.PCT, 0.40),
        HIRE_DISCOUNT("Cheaper hired guards", Kind.PCT, 0.60),
        LUCK("Luck", Kind.FLAT, 10),
        // --- Rebirth ---
        RESPAWN_KIT("Respawn kit", Kind.LEVEL, 8),
        RESPAWN_FED("Respawn fed", Kind.LEVEL, 2),
        /**
         * Seconds; reb_angel's 10 per rank over 5 ranks comes to 50.
         */
        RESPAWN_SHIELD("Resistance II on respawn", Kind.SECONDS, 600),
        RESPAWN_REGEN("Regeneration on respawn", Kind.SECONDS, 600),
        KEEP_XP("Experience levels kept on death", Kind.PCT, 1.0),
        /**
         * A 0-or-1 flag shown as yes or no; only the one-rank heirloom capstone sets it.
         */
        KEEP_ITEM("Keep your held item on death", Kind.ONOFF, 1),
        /**
         * Seconds; reb_getaway at 4 ranks and reb_homing at 2, each 0.5 per rank, total 3, exactly
         * the cap.
         */
        TP_FASTER("Faster /home, /tpa, /rtp", Kind.SECONDS, 3),
        SKILL_XP("More skill XP", Kind.PCT, 5.0),
        SURGERY("Surgery success", Kind.PCT, 0.30),
        BONESETTING("Bones set straight, clean stitches", Kind.PCT, 1.0),
        MEDICINE("Medicine lasts longer", Kind.PCT, 1.0);

        public final String title;
        public final Kind kind;
        /** The most this row is ever worth, whatever you do. */
        public final double cap;

        Stat(String title, Kind kind, double cap) {
            this.title = title;
            this.kind = kind;
            this.cap = cap;
        }

        /**
         * Turns a summed value into display text for this row's Kind, using trim so float noise
         * does not show. PCT multiplies by 100 first, so 0.15 becomes "15%". ONOFF and LEVEL treat
         * anything at or below 0 as "no" or "none".
         */
        public String fmt(double v) {
            return switch (kind) {
                case PCT -> trim(v * 100) + "%";
                case FLAT -> "+" + trim(v);
                // HEARTS values are counted in half-hearts and halved for display: 3 shows "+1.5
                // hearts". Only a value of exactly 2 takes the singular "heart".
                case HEARTS -> "+" + trim(v / 2) + (v == 2 ? " heart" : " hearts");
                case PER_MIN -> "+" + trim(v) + " health a minute";
                case SECONDS -> trim(v) + "s";
                case RUBLES -> "+" + trim(v) + " ₽ an hour";
                case BLOCKS -> "+" + trim(v) + " blocks";
                case ONOFF -> v > 0 ? "yes" : "no";
                case LEVEL -> v > 0 ? "rank " + trim(v) : "none";
            };
        }
    }

    /**
     * Prints a number with at most two decimals and no trailing zeros. Values within 1e-6 of a
     * whole number print as that integer, which absorbs float error such as 0.07 * 100 =
     * 7.000000000000001 giving "7".
     */
    static String trim(double v) {
        if (Math.abs(v - Math.round(v)) < 1e-6) {
            return String.valueOf(Math.round(v));
        }
        // Locale.ROOT keeps the decimal separator a point whatever the default locale is, which
        // the zero and point stripping below depends on.
        String s = String.format(Locale.ROOT, "%.2f", v);
        // "%.2f" always writes a point, so stripping zeros stops there at the latest: 1.5 gives
        // "1.50", which becomes "1.5".
        while (s.endsWith("0")) {
            s = s.substring(0, s.length() - 1);
        }
        // A value like 1.004 passes the integer test but formats to "1.00"; stripping leaves "1.",
        // and this drops the lone point to give "1".
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    /** Public form of the number formatter. */
    public static String trimPublic(double v) {
        // Exposes the package-private trim to callers outside this package.
        return trim(v);
    }

    // ---- The branches ----

    public enum Branch {
        /**
         * The icon is an item id string, color is a 0xRRGGBB value and blurb is a one-line
         * description. Constants are given as title, icon, color, blurb, matching the
         * constructor's parameter order rather than the order the fields are declared in.
         */
        VITALITY("Vitality", "minecraft:golden_apple", 0xE0525A, "Health, healing and hunger."),
        BRAWLER("Brawler", "minecraft:iron_sword", 0xE8913A, "Hitting things up close."),
        MARKSMAN("Marksman", "minecraft:crossbow", 0xE8D24A, "Guns, bows and anything else at range."),
        DEFENCE("Defence", "minecraft:iron_chestplate", 0x5B8DEF, "Taking hits and staying up."),
        SCOUT("Scout", "minecraft:leather_boots", 0x58C26A, "Moving fast, quietly and safely."),
        GATHERER("Gatherer", "minecraft:iron_pickaxe", 0xB0855A, "Mining, chopping, farming, fishing."),
        TRADER("Trader", "minecraft:emerald", 0x3FD1A6, "Money, prices and the people of the towns."),
        REBORN("Reborn", "minecraft:totem_of_undying", 0xB070E8, "Dying, and coming back better.");

        public final String title;
        public final String icon;
        public final String blurb;
        public final int color;

        /**
         * Parameters arrive as title, icon, color, blurb; color comes before blurb here even
         * though it is declared after it.
         */
        Branch(String title, String icon, int color, String blurb) {
            this.title = title;
            this.icon = icon;
            this.color = color;
            this.blurb = blurb;
        }
    }

    // ---- The nodes ----

    public static final class Node {
        /**
         * One purchasable node. Its place in the grid is tier and col, its gate in the tree is
         * parent plus the tier's TIER_NEEDS value, and its effect is a parallel pair of arrays,
         * stats and per, each entry of per being the amount one rank adds to the matching Stat.
         */
        public final Branch branch;
        /** 0-5; tier 5 is the capstone. */
        public final int tier;
        /** Column within the tier. */
        public final int col;
        public final String id;
        public final String name;
        public final String icon;
        /** Most ranks you can put into this. */
        public final int max;
        /** Skill points per rank. */
        public final int cost;
        /** The node directly above this one in the branch. Branch roots have none. */
        public final String parent;
        /** Extra description. The stat lines are added automatically. Empty for most. */
        public final String extra;
        public final Stat[] stats;
        /** What each rank adds, indexed like {@link #stats}. */
        public final double[] per;

        /**
         * statPer holds alternating Stat and Number pairs, read two at a time; integer literals
         * are accepted through Number.doubleValue. For (MAX_HEALTH, 4, HUNGER, 0.10), stats
         * becomes [MAX_HEALTH, HUNGER] and per becomes [4.0, 0.10]. The array size is
         * statPer.length / 2 rounded down, so an unpaired last element is ignored; a value of the
         * wrong type throws ClassCastException while the class is being initialized.
         */
        Node(Branch b, int tier, int col, String id, String name, String icon, int max, int cost, String parent,
                String extra, Object... statPer) {
            this.branch = b;
            this.tier = tier;
            this.col = col;
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.max = max;
            this.cost = cost;
            this.parent = parent;
            this.extra = extra;
            this.stats = new Stat[statPer.length / 2];
            this.per = new double[statPer.length / 2];
            for (int i = 0; i < stats.length; i++) {
                stats[i] = (Stat) statPer[i * 2];
                per[i] = ((Number) statPer[i * 2 + 1]).doubleValue();
            }
        }

        /**
         * Tier 5 is the bottom row and, through TIER_NEEDS, the most heavily gated.
         */
        public boolean capstone() {
            return tier == 5;
        }

        /** The lines shown after a description: what this node gives at the given ranks. */
        public List<String> effect(int ranks) {
            // Multiplies each per-rank amount by ranks with no clamping to max or to the stat cap,
            // so it can preview any rank count. Undying at 1 gives "Max health: +2 hearts", "Less
            // hunger: 10%" and "Health regeneration: +2 health a minute". The extra text is not
            // included here.
            List<String> out = new ArrayList<>();
            for (int i = 0; i < stats.length; i++) {
                out.add(stats[i].title + ": " + stats[i].fmt(per[i] * ranks));
            }
            return out;
        }
    }

    /**
     * Node lookup by id, in the order nodes were added. A repeated id would replace the earlier
     * entry here while BY_BRANCH kept both.
     */
    public static final Map<String, Node> NODES = new LinkedHashMap<>();
    /**
     * Each branch's nodes in the order they were added. Once the static initializer has run, every
     * Branch has an unmodifiable list here, empty if it has no nodes.
     */
    public static final Map<Branch, List<Node>> BY_BRANCH = new LinkedHashMap<>();

    /**
     * Adds a node that has no extra description; extra is stored as an empty string rather than
     * null.
     */
    private static void n(Branch b, int tier, int col, String id, String name, String icon, int max, int cost,
            String parent, Object... statPer) {
        add(new Node(b, tier, col, id, name, icon, max, cost, parent, "", statPer));
    }

    /** A node with something hand-written to add after the generated stat lines. */
    private static void nx(Branch b, int tier, int col, String id, String name, String icon, int max, int cost,
            String parent, String extra, Object... statPer) {
        // Same as n but with a hand-written extra line; the stat pairs still follow as varargs.
        add(new Node(b, tier, col, id, name, icon, max, cost, parent, extra, statPer));
    }

    private static void add(Node node) {
        NODES.put(node.id, node);
        BY_BRANCH.computeIfAbsent(node.branch, k -> new ArrayList<>()).add(node);
    }

    static {
        // ==== VITALITY: health, healing, hunger. ====
        Branch b = Branch.VITALITY;
        // Arguments run branch, tier, col, id, name, icon, max ranks, cost per rank, parent id,
        // then Stat and amount pairs. Root nodes take null as their parent.
        n(b, 0, 0, "vit_tough", "Tough", "minecraft:apple", 5, 1, null, Stat.MAX_HEALTH, 1);
        n(b, 0, 2, "vit_appetite", "Slow Metabolism", "minecraft:bread", 5, 1, null, Stat.HUNGER, 0.03);
        n(b, 1, 0, "vit_mend", "Quick Mending", "minecraft:glistering_melon_slice", 5, 1, "vit_tough", Stat.HEAL_BONUS, 0.05);
        // A tier-1 node with a null parent: blocked gates it only on branch points (3) and unspent
        // points, not on any node above it.
        nx(b, 1, 1, "vit_regen", "Regeneration", "minecraft:ghast_tear", 5, 1, null,
                "Only while you've food to spare (3 shanks or more) and haven't been hurt for 5 seconds.", Stat.REGEN, 1);
        n(b, 1, 2, "vit_gourmet", "Gourmet", "minecraft:cooked_beef", 5, 1, "vit_appetite", Stat.FOOD_BONUS, 0.05);
        n(b, 2, 0, "vit_hardy", "Hardy", "minecraft:golden_carrot", 5, 1, "vit_mend", Stat.MAX_HEALTH, 1);
        n(b, 2, 2, "vit_stomach", "Iron Stomach", "minecraft:rotten_flesh", 5, 1, "vit_gourmet", Stat.HUNGER, 0.03);
        n(b, 3, 0, "vit_medic", "Field Medic", "minecraft:honey_bottle", 5, 1, "vit_hardy", Stat.HEAL_BONUS, 0.05);
        nx(b, 3, 1, "vit_secondwind", "Second Wind", "minecraft:golden_apple", 3, 2, "vit_regen",
                "A blow that would kill you leaves you on your feet instead, with Regeneration II and Absorption. Then it needs time: 30 minutes at rank 1, 20 at rank 2, 10 at rank 3. Never against /kill or giving up.",
                Stat.SECOND_WIND, 1);
        n(b, 3, 2, "vit_breath", "Second Breath", "minecraft:sweet_berries", 5, 1, "vit_stomach", Stat.REGEN, 1);
        n(b, 4, 0, "vit_giant", "Giant", "minecraft:enchanted_golden_apple", 3, 2, "vit_medic", Stat.MAX_HEALTH, 2);
        n(b, 4, 2, "vit_feast", "Feast", "minecraft:pumpkin_pie", 3, 2, "vit_breath", Stat.FOOD_BONUS, 0.10);
        // The capstone costs 5 for its single rank. It needs vit_secondwind and 35 points spent in
        // Vitality, out of the 63 the branch's other nodes can take (68 with the capstone).
        n(b, 5, 1, "vit_undying", "Undying", "minecraft:heart_of_the_sea", 1, 5, "vit_secondwind",
                Stat.MAX_HEALTH, 4, Stat.HUNGER, 0.10, Stat.REGEN, 2);

        // ==== BRAWLER: hitting things up close. ====
        b = Branch.BRAWLER;
        n(b, 0, 0, "mel_strength", "Strength", "minecraft:stone_sword", 5, 1, null, Stat.MELEE, 0.03);
        // 0.5 unarmed damage per rank over 4 ranks, 2 in all, shown through FLAT as "+2".
        n(b, 0, 2, "mel_fists", "Iron Fists", "minecraft:leather", 4, 1, null, Stat.UNARMED, 0.5);
        n(b, 1, 0, "mel_swift", "Swift Strikes", "minecraft:golden_sword", 5, 1, "mel_strength", Stat.ATTACK_SPEED, 0.03);
        nx(b, 1, 1, "mel_crit", "Keen Eye", "minecraft:flint", 5, 1, null,
                "A chance for any melee hit to land as a critical, jumping or not.", Stat.CRIT_CHANCE, 0.02);
        n(b, 1, 2, "mel_slayer", "Zombie Slayer", "minecraft:zombie_head", 5, 1, "mel_fists", Stat.VS_INFECTED, 0.03);
        n(b, 2, 0, "mel_power", "Power", "minecraft:iron_sword", 5, 1, "mel_swift", Stat.MELEE, 0.04);
        n(b, 2, 2, "mel_precision", "Precision", "minecraft:prismarine_shard", 5, 1, "mel_crit", Stat.CRIT_DAMAGE, 0.10);
        n(b, 3, 0, "mel_leech", "Bloodthirst", "minecraft:nether_wart", 5, 1, "mel_power", Stat.LIFESTEAL, 0.02);
        nx(b, 3, 1, "mel_execute", "Executioner", "minecraft:iron_axe", 5, 1, "mel_precision",
                "Against anything under 35% of its health.", Stat.EXECUTE, 0.08);
        // Shares parent mel_precision with mel_execute, so one Precision rank opens both tier-3
        // nodes.
        n(b, 3, 2, "mel_duelist", "Duelist", "minecraft:shield", 5, 1, "mel_precision", Stat.VS_PLAYERS, 0.03);
        n(b, 4, 0, "mel_frenzy", "Frenzy", "minecraft:blaze_powder", 3, 2, "mel_leech", Stat.ATTACK_SPEED, 0.05);
        n(b, 4, 2, "mel_deadly", "Deadly", "minecraft:diamond_sword", 3, 2, "mel_duelist", Stat.CRIT_CHANCE, 0.03);
        // Reached through mel_crit, mel_precision and mel_execute; mel_crit has no parent, so that
        // chain starts from the tier gate alone.
        n(b, 5, 1, "mel_warlord", "Warlord", "minecraft:netherite_sword", 1, 5, "mel_execute",
                Stat.MELEE, 0.15, Stat.LIFESTEAL, 0.05);

        // ==== MARKSMAN: bows, crossbows and anything else that flies. ====
        b = Branch.MARKSMAN;
        n(b, 0, 0, "rng_aim", "Steady Aim", "minecraft:bow", 5, 1, null, Stat.RANGED, 0.02);
        n(b, 0, 2, "rng_pest", "Pest Control", "minecraft:rotten_flesh", 5, 1, null, Stat.VS_INFECTED, 0.03);
        n(b, 1, 0, "rng_gunslinger", "Gunslinger", "minecraft:crossbow", 5, 1, "rng_aim", Stat.RANGED, 0.02);
        nx(b, 1, 1, "rng_calm", "Calm Breath", "minecraft:spyglass", 5, 1, null,
                "Your shots hit harder while you're standing still or crouched.", Stat.RANGED_STILL, 0.03);
        n(b, 1, 2, "rng_bounty", "Bounty Hunter", "minecraft:iron_helmet", 5, 1, "rng_pest", Stat.VS_NPC, 0.04);
        n(b, 2, 0, "rng_hollow", "Hollow Point", "minecraft:iron_nugget", 5, 1, "rng_gunslinger", Stat.RANGED, 0.03);
        n(b, 2, 2, "rng_exterminator", "Exterminator", "minecraft:bone", 5, 1, "rng_bounty", Stat.VS_INFECTED, 0.04);
        n(b, 3, 0, "rng_sharpshooter", "Sharpshooter", "minecraft:arrow", 5, 1, "rng_hollow", Stat.VS_PLAYERS, 0.03);
        n(b, 3, 1, "rng_patience", "Sniper's Patience", "minecraft:target", 5, 1, "rng_calm", Stat.RANGED_STILL, 0.04);
        n(b, 3, 2, "rng_manhunter", "Manhunter", "minecraft:chainmail_helmet", 5, 1, "rng_exterminator", Stat.VS_NPC, 0.04);
        n(b, 4, 0, "rng_marksman", "Marksman", "minecraft:spectral_arrow", 3, 2, "rng_sharpshooter", Stat.RANGED, 0.04);
        n(b, 4, 2, "rng_hordebreaker", "Horde Breaker", "minecraft:tnt", 3, 2, "rng_manhunter", Stat.VS_INFECTED, 0.06);
        // Hangs off rng_patience, the middle chain that began at the parentless rng_calm.
        n(b, 5, 1, "rng_deadeye", "Deadeye", "minecraft:ender_eye", 1, 5, "rng_patience",
                Stat.RANGED, 0.10, Stat.RANGED_STILL, 0.05);

        // ==== DEFENSE: hardening your body into armor. ====
        b = Branch.DEFENCE;
        n(b, 0, 0, "def_skin", "Thick Skin", "minecraft:leather_chestplate", 4, 1, null, Stat.ARMOR, 0.5);
        n(b, 0, 2, "def_sturdy", "Sturdy", "minecraft:anvil", 5, 1, null, Stat.KNOCKBACK_RES, 0.04);
        n(b, 1, 0, "def_parry", "Parry", "minecraft:wooden_sword", 5, 1, "def_skin", Stat.MELEE_DEF, 0.03);
        nx(b, 1, 1, "def_bulletproof", "Bulletproof", "minecraft:turtle_helmet", 5, 1, null,
                "Arrows, bullets and anything else that flies.", Stat.PROJECTILE_DEF, 0.03);
        n(b, 1, 2, "def_fireproof", "Fireproof", "minecraft:magma_cream", 5, 1, "def_sturdy", Stat.FIRE, 0.06);
        n(b, 2, 0, "def_hardened", "Hardened", "minecraft:iron_chestplate", 4, 1, "def_parry", Stat.TOUGHNESS, 0.5);
        n(b, 2, 2, "def_blast", "Blast Shield", "minecraft:gunpowder", 5, 1, "def_fireproof", Stat.BLAST, 0.06);
        n(b, 3, 0, "def_spiked", "Spiked", "minecraft:cactus", 5, 1, "def_hardened", Stat.THORNS, 0.05);
        // Its parent def_bulletproof has no parent of its own, so the middle column depends only
        // on tier points up to this node.
        n(b, 3, 1, "def_laststand", "Last Stand", "minecraft:redstone", 5, 1, "def_bulletproof",
                Stat.LAST_STAND, 0.06);
        n(b, 3, 2, "def_kevlar", "Kevlar", "minecraft:chainmail_chestplate", 5, 1, "def_blast", Stat.PROJECTILE_DEF, 0.03);
        n(b, 4, 0, "def_plated", "Plated", "minecraft:diamond_chestplate", 3, 2, "def_spiked", Stat.ARMOR, 1);
        n(b, 4, 2, "def_immovable", "Immovable", "minecraft:obsidian", 3, 2, "def_kevlar", Stat.KNOCKBACK_RES, 0.10);
        // Three stats from one rank; each is added into stats() on top of the same stats from
        // other nodes, for example ARMOR reaching 2 + 3 + 3 = 8.
        n(b, 5, 1, "def_juggernaut", "Juggernaut", "minecraft:netherite_chestplate", 1, 5, "def_laststand",
                Stat.ARMOR, 3, Stat.TOUGHNESS, 2, Stat.LAST_STAND, 0.10);

        // ==== SCOUT: getting around, and getting away with it. ====
        b = Branch.SCOUT;
        n(b, 0, 0, "sct_light", "Light Feet", "minecraft:leather_boots", 5, 1, null, Stat.SPEED, 0.01);
        n(b, 0, 2, "sct_tumbler", "Tumbler", "minecraft:feather", 5, 1, null, Stat.FALL, 0.06);
        n(b, 1, 0, "sct_swimmer", "Swimmer", "minecraft:cod", 5, 1, "sct_light", Stat.SWIM, 0.08);
        nx(b, 1, 1, "sct_shadow", "Shadow", "minecraft:ink_sac", 5, 1, null,
                "Mobs have to be closer before they notice you.", Stat.STEALTH, 0.06);
        n(b, 1, 2, "sct_lungs", "Deep Lungs", "minecraft:kelp", 5, 1, "sct_tumbler", Stat.BREATH, 0.10);
        n(b, 2, 0, "sct_runner", "Runner", "minecraft:golden_boots", 5, 1, "sct_swimmer", Stat.SPEED, 0.01);
        n(b, 2, 2, "sct_para", "Paratrooper", "minecraft:phantom_membrane", 5, 1, "sct_lungs", Stat.FALL, 0.06);
        n(b, 3, 0, "sct_marathon", "Marathon", "minecraft:sugar", 5, 1, "sct_runner", Stat.SPRINT_HUNGER, 0.08);
        n(b, 3, 1, "sct_ghost", "Ghost", "minecraft:glass", 5, 1, "sct_shadow", Stat.STEALTH, 0.06);
        n(b, 3, 2, "sct_arms", "Long Arms", "minecraft:stick", 4, 1, "sct_para", Stat.REACH, 0.25);
        n(b, 4, 0, "sct_sprinter", "Sprinter", "minecraft:diamond_boots", 3, 2, "sct_marathon", Stat.SPEED, 0.02);
        // One rank at cost 3 gives 0.5 step height; the BLOCKS format shows "+0.5 blocks".
        nx(b, 4, 2, "sct_mountaineer", "Mountaineer", "minecraft:ladder", 1, 3, "sct_arms",
                "Walk straight up full blocks, like stairs.", Stat.STEP, 0.5);
        n(b, 5, 1, "sct_windrunner", "Windrunner", "minecraft:elytra", 1, 5, "sct_ghost",
                Stat.SPEED, 0.04, Stat.FALL, 0.20, Stat.STEALTH, 0.10);

        // ==== GATHERER: the tools, and the world's bounty out of them. ====
        b = Branch.GATHERER;
        n(b, 0, 0, "gat_miner", "Miner", "minecraft:stone_pickaxe", 5, 1, null, Stat.MINING, 0.05);
        // Gatherer has three roots, one in each column, where most branches have two.
        n(b, 0, 1, "gat_lumberjack", "Lumberjack", "minecraft:stone_axe", 5, 1, null, Stat.CHOP, 0.05);
        n(b, 0, 2, "gat_digger", "Digger", "minecraft:stone_shovel", 5, 1, null, Stat.DIG, 0.05);
        n(b, 1, 0, "gat_prospector", "Prospector", "minecraft:raw_iron", 5, 1, "gat_miner", Stat.ORE_DOUBLE, 0.02);
        n(b, 1, 1, "gat_woodsman", "Woodsman", "minecraft:oak_log", 5, 1, "gat_lumberjack", Stat.LOG_EXTRA, 0.04);
        nx(b, 1, 2, "gat_thumb", "Green Thumb", "minecraft:wheat", 5, 1, null,
                "When you harvest a fully grown crop.", Stat.CROP_EXTRA, 0.05);
        n(b, 2, 0, "gat_deep", "Deep Miner", "minecraft:iron_pickaxe", 5, 1, "gat_prospector", Stat.MINING, 0.05);
        n(b, 2, 2, "gat_rancher", "Rancher", "minecraft:egg", 5, 1, "gat_thumb", Stat.TWINS, 0.05);
        n(b, 3, 0, "gat_motherlode", "Motherlode", "minecraft:raw_gold", 5, 1, "gat_deep", Stat.ORE_DOUBLE, 0.02);
        n(b, 3, 1, "gat_angler", "Angler", "minecraft:fishing_rod", 5, 1, "gat_woodsman", Stat.FISH_EXTRA, 0.06);
        n(b, 3, 2, "gat_harvester", "Harvester", "minecraft:carrot", 5, 1, "gat_rancher", Stat.CROP_EXTRA, 0.05);
        n(b, 4, 0, "gat_excavator", "Excavator", "minecraft:diamond_pickaxe", 3, 2, "gat_motherlode",
                Stat.MINING, 0.08, Stat.DIG, 0.08);
        n(b, 4, 2, "gat_studious", "Studious", "minecraft:experience_bottle", 3, 2, "gat_harvester", Stat.VANILLA_XP, 0.10);
        n(b, 5, 1, "gat_midas", "Midas Touch", "minecraft:gold_block", 1, 5, "gat_angler",
                Stat.ORE_DOUBLE, 0.05, Stat.CROP_EXTRA, 0.10, Stat.LOG_EXTRA, 0.10);

        // ==== TRADER: money, and the people of the towns. ====
        b = Branch.TRADER;
        n(b, 0, 0, "trd_haggler", "Haggler", "minecraft:emerald", 5, 1, null, Stat.BUY_DISCOUNT, 0.01);
        n(b, 0, 2, "trd_salesman", "Salesman", "minecraft:gold_nugget", 5, 1, null, Stat.SELL_BONUS, 0.02);
        // A PENSION of 1 per rank, in rubles an hour, so 5 ranks show "+5 ₽ an hour".
        n(b, 1, 0, "trd_allowance", "Allowance", "minecraft:paper", 5, 1, "trd_haggler", Stat.PENSION, 1);
        nx(b, 1, 1, "trd_diplomat", "Diplomat", "minecraft:writable_book", 5, 1, null,
                "With the Wardens, the Drifters and anyone else you win over.", Stat.REP_GAIN, 0.08);
        n(b, 1, 2, "trd_merchant", "Merchant", "minecraft:gold_ingot", 5, 1, "trd_salesman", Stat.SELL_BONUS, 0.02);
        n(b, 2, 0, "trd_bargainer", "Bargainer", "minecraft:chest", 5, 1, "trd_allowance", Stat.BUY_DISCOUNT, 0.01);
        nx(b, 2, 1, "trd_regular", "Regular", "minecraft:bell", 5, 1, "trd_diplomat",
                "Settlers' stalls charge you less and pay you more.", Stat.VILLAGE_PRICES, 0.02);
        // LUCK is FLAT: 0.5 per rank over 4 ranks, 2 in all.
        n(b, 2, 2, "trd_lucky", "Lucky", "minecraft:rabbit_foot", 4, 1, "trd_merchant", Stat.LUCK, 0.5);
        n(b, 3, 0, "trd_investor", "Investor", "minecraft:map", 5, 1, "trd_bargainer", Stat.PENSION, 2);
        n(b, 3, 1, "trd_commander", "Commander", "minecraft:white_banner", 5, 1, "trd_regular", Stat.HIRE_DISCOUNT, 0.06);
        n(b, 3, 2, "trd_envoy", "Envoy", "minecraft:name_tag", 5, 1, "trd_lucky", Stat.REP_GAIN, 0.08);
        n(b, 4, 0, "trd_tycoon", "Tycoon", "minecraft:emerald_block", 3, 2, "trd_investor", Stat.BUY_DISCOUNT, 0.02);
        n(b, 4, 2, "trd_fence", "Fence", "minecraft:diamond", 3, 2, "trd_envoy", Stat.SELL_BONUS, 0.04);
        n(b, 5, 1, "trd_baron", "Trade Baron", "minecraft:beacon", 1, 5, "trd_commander",
                Stat.BUY_DISCOUNT, 0.05, Stat.SELL_BONUS, 0.10, Stat.VILLAGE_PRICES, 0.05);

        // ==== REBIRTH: dying, and coming back better. ====
        b = Branch.REBORN;
        // Each rank adds one kit tier; the RESPAWN_KIT cap of 8 equals these 5 ranks plus
        // reb_drop's 3.
        nx(b, 0, 0, "reb_package", "Care Package", "minecraft:barrel", 5, 1, null,
                "Respawn with supplies: bread, then torches, a stone sword, a leather cap and tunic, cooked beef and a stone pickaxe.",
                Stat.RESPAWN_KIT, 1);
        n(b, 0, 2, "reb_soul", "Soul Memory", "minecraft:soul_lantern", 5, 1, null, Stat.SKILL_XP, 0.04);
        // Two ranks at most, matching RESPAWN_FED's cap of 2 and the rank 1/2 wording of its extra
        // text.
        nx(b, 1, 0, "reb_fed", "Well Fed", "minecraft:cake", 2, 1, "reb_package",
                "Rank 1: respawn with a full stomach. Rank 2: full saturation too.", Stat.RESPAWN_FED, 1);
        // Parentless middle node; 10 seconds of the respawn shield per rank.
        n(b, 1, 1, "reb_angel", "Guardian Angel", "minecraft:glowstone_dust", 5, 1, null, Stat.RESPAWN_SHIELD, 10);
        nx(b, 1, 2, "reb_remember", "Remember", "minecraft:lapis_lazuli", 5, 1, "reb_soul",
                "Of your experience levels (the green bar).", Stat.KEEP_XP, 0.10);
        nx(b, 2, 0, "reb_drop", "Supply Drop", "minecraft:chest_minecart", 3, 1, "reb_fed",
                "More in the respawn kit: an iron sword, leather legs and boots, an iron pickaxe and a shield.", Stat.RESPAWN_KIT, 1);
        n(b, 2, 2, "reb_oldsoul", "Old Soul", "minecraft:soul_campfire", 5, 1, "reb_remember", Stat.SKILL_XP, 0.04);
        n(b, 3, 0, "reb_getaway", "Quick Getaway", "minecraft:ender_pearl", 4, 1, "reb_drop", Stat.TP_FASTER, 0.5);
        n(b, 3, 1, "reb_phoenix", "Phoenix", "minecraft:blaze_rod", 5, 1, "reb_angel", Stat.RESPAWN_REGEN, 10);
        n(b, 3, 2, "reb_recollect", "Recollection", "minecraft:amethyst_shard", 5, 1, "reb_oldsoul", Stat.KEEP_XP, 0.06);
        n(b, 4, 0, "reb_homing", "Homing", "minecraft:compass", 2, 2, "reb_getaway", Stat.TP_FASTER, 0.5);
        n(b, 4, 2, "reb_ancient", "Ancient Soul", "minecraft:echo_shard", 3, 2, "reb_recollect", Stat.SKILL_XP, 0.08);
        // The only node costing 6; its single rank sets the KEEP_ITEM flag to 1.
        nx(b, 5, 1, "reb_heirloom", "Heirloom", "minecraft:totem_of_undying", 1, 6, "reb_phoenix",
                "Whatever's in your hand when you die comes back with you.", Stat.KEEP_ITEM, 1);

        // Freeze each branch's node list; a branch with no nodes gets an empty one.
        for (Branch br : Branch.values()) {
            // getOrDefault supplies List.of() for a branch that add() never reached, so
            // BY_BRANCH.get(branch) is never null after this loop.
            BY_BRANCH.put(br, Collections.unmodifiableList(BY_BRANCH.getOrDefault(br, List.of())));
        }
    }

    // ---- Totals, and whether a point can go here ----

    public static int totalRanks() {
        // Sum of max over every node, the rank count of a fully filled tree.
        int n = 0;
        for (Node node : NODES.values()) {
            n += node.max;
        }
        return n;
    }

    /**
     * Points needed to fill every node: max times cost summed, so Undying adds 1 * 5 and Giant
     * adds 3 * 2.
     */
    public static int totalCost() {
        int n = 0;
        for (Node node : NODES.values()) {
            n += node.max * node.cost;
        }
        return n;
    }

    /**
     * Points spent in one branch: ranks times cost per node, with missing ids counting as 0. Ranks
     * of 3 in vit_tough and 2 in vit_giant give 3 * 1 + 2 * 2 = 7. Ranks are taken as given, not
     * clamped to max.
     */
    public static int spent(Map<String, Integer> ranks, Branch b) {
        int n = 0;
        for (Node node : BY_BRANCH.get(b)) {
            n += ranks.getOrDefault(node.id, 0) * node.cost;
        }
        return n;
    }

    /**
     * Points spent across all branches. Map entries whose id is not a known node are skipped
     * rather than failing.
     */
    public static int spent(Map<String, Integer> ranks) {
        int n = 0;
        for (var e : ranks.entrySet()) {
            Node node = NODES.get(e.getKey());
            if (node != null) {
                n += e.getValue() * node.cost;
            }
        }
        return n;
    }

    /**
     * Why a node can't take another point, or null if it can.
     */
    public static String blocked(Node node, Map<String, Integer> ranks, int unspent) {
        // Checks run in a fixed order, so the message names the first unmet rule: max ranks, then
        // the tier gate, then the parent, then affordability.
        int have = ranks.getOrDefault(node.id, 0);
        if (have >= node.max) {
            return "Maxed out";
        }
        // The tier gate counts points (ranks times cost) in this node's branch only. For vit_giant
        // at tier 4 with 20 spent it returns "Needs 24 points spent in Vitality (you have 20)".
        int need = TIER_NEEDS[node.tier];
        int in = spent(ranks, node.branch);
        if (in < need) {
            return "Needs " + need + " points spent in " + node.branch.title + " (you have " + in + ")";
        }
        // The parent needs only one rank, not to be maxed; nodes with a null parent skip this
        // check.
        if (node.parent != null && ranks.getOrDefault(node.parent, 0) < 1) {
            // Looks the parent up by id to show its display name; this assumes every parent id
            // names a node in NODES.
            return "Needs " + NODES.get(node.parent).name + " first";
        }
        if (unspent < node.cost) {
            // Compares against the node's per-rank cost, with singular and plural wording: cost 1
            // gives "point", cost 2 gives "points".
            return "Needs " + node.cost + " skill point" + (node.cost == 1 ? "" : "s");
        }
        return null;
    }

    /** What a player's tree gives, per {@link Stat}. */
    public static double[] stats(Map<String, Integer> ranks) {
        // One slot per Stat, indexed by ordinal and starting at 0; ids not in NODES add nothing.
        double[] out = new double[Stat.values().length];
        for (var e : ranks.entrySet()) {
            Node node = NODES.get(e.getKey());
            if (node == null) {
                continue;
            }
            // Clamps the held ranks to 0 through max, so a negative or too-large value in the map
            // cannot push a stat below zero or past what the node allows.
            int r = Math.min(node.max, Math.max(0, e.getValue()));
            for (int i = 0; i < node.stats.length; i++) {
                // Several nodes, even from different branches, can feed the same Stat; their
                // amounts simply add.
                out[node.stats[i].ordinal()] += node.per[i] * r;
            }
        }
        // Hold each stat's total under its cap.
        for (Stat s : Stat.values()) {
            // Only an upper bound is applied: a summed 0.7 against a cap of 0.6 becomes 0.6, while
            // smaller totals pass unchanged.
            out[s.ordinal()] = Math.min(s.cap, out[s.ordinal()]);
        }
        return out;
    }

    // ---- Client mirror for the screen's tooltips ----

    /** Last synced per-stat values on the client. */
    public static volatile double[] clientStats = new double[Stat.values().length];
    /**
     * Starts false. Being volatile, a new value of this flag, or a new array assigned to
     * clientStats, is seen at once by reads on other threads; writes into elements of an array
     * already stored in clientStats get no such guarantee from the modifier.
     */
    public static volatile boolean clientOn;
}
