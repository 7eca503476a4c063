/*
 * Declares the mod's Forge configuration. A static initializer builds one ForgeConfigSpec with six
 * sections and stores each entry's handle in a public static field, so other code reads the
 * current value through that handle. The spec is only assembled when build() runs at the end of
 * the initializer, after each push has been matched by a pop. Code that may run before the file is
 * loaded reads values through the three fallback helpers, which return a supplied default instead
 * of letting get() throw.
 */
package com.lk.infected68;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The mod's config spec: the entries are grouped into sections and every option
 * carries a help comment.
 */
public final class InfectedConfig {
    /**
     * Assigned last in the static block, so it holds every entry only once class initialization
     * has finished.
     */
    public static final ForgeConfigSpec SPEC;

    // Section "spawning": where and whether the new zombies spawn (the light levels live under "behaviour").
    public static final ForgeConfigSpec.DoubleValue RUNNER_CHANCE;
    public static final ForgeConfigSpec.DoubleValue SPITTER_CHANCE;
    public static final ForgeConfigSpec.DoubleValue CRAWLER_CHANCE;
    public static final ForgeConfigSpec.DoubleValue DOG_CHANCE;
    /**
     * Light levels run from 0 to 15, so both thresholds are clamped to that range. With the
     * defaults 4 and 12, levels 5 to 11 count as neither dark nor bright.
     */
    public static final ForgeConfigSpec.IntValue DARK_LEVEL;
    public static final ForgeConfigSpec.IntValue BRIGHT_LEVEL;
    /**
     * Measured in seconds, not ticks. The 1 to 600 range means attempts come at most once a second
     * and at least every ten minutes.
     */
    public static final ForgeConfigSpec.IntValue SPAWN_INTERVAL;
    /**
     * A cap of 0 is allowed, which allows no infected at all inside the 96-block radius the help
     * text names.
     */
    public static final ForgeConfigSpec.IntValue SPAWN_CAP;
    public static final ForgeConfigSpec.DoubleValue SPAWN_ATTEMPT_CHANCE;

    // Section "behaviour": the new mobs' tricks and regeneration.
    public static final ForgeConfigSpec.DoubleValue SPIT_DAMAGE;
    /**
     * Default 0.3, a 30% chance. It is defined with no help text of its own.
     */
    public static final ForgeConfigSpec.DoubleValue SPIT_BLIND_CHANCE;
    /**
     * The chance applies per block run onto. Over a 20-block sprint at the default 0.01, the
     * chance of at least one trip is 1 - 0.99^20, roughly 18%.
     */
    public static final ForgeConfigSpec.DoubleValue TRIP_CHANCE;
    public static final ForgeConfigSpec.DoubleValue SPAWN_INJURY_CHANCE;
    /**
     * Crawlers get one level above this, so the default 1 gives them level 2, which heals 1 health
     * every 1.25 s.
     */
    public static final ForgeConfigSpec.IntValue REGEN_LEVEL;
    public static final ForgeConfigSpec.BooleanValue REGEN_VANILLA;

    // Section "mobHealth": the tougher-mobs setting.
    public static final ForgeConfigSpec.BooleanValue TOUGHNESS;
    public static final ForgeConfigSpec.BooleanValue TOUGHNESS_PASSIVE;
    public static final ForgeConfigSpec.DoubleValue HEALTH_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue HEALTH_PER_DAY;
    /**
     * With the per-day rate at 0.02, this default cap of 2.0 is reached on day 100, and the bonus
     * stops growing after that.
     */
    public static final ForgeConfigSpec.DoubleValue MAX_DAY_BONUS;
    /**
     * Kept as raw strings. The predicate only checks that each element is a String, so mob ids are
     * not validated here.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TOUGHNESS_BLACKLIST;
    /**
     * Each entry is an "id=health" or "id=health,damage" string kept unparsed. Only the String
     * type of each element is checked when the file is read.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TOUGHNESS_OVERRIDES;

    // Section "dismemberment": how mobs lose their limbs.
    public static final ForgeConfigSpec.BooleanValue LIMBS;
    public static final ForgeConfigSpec.BooleanValue VANILLA_LIMBS;
    /**
     * Fractions of max health. With the defaults, a 20-health mob has a head worth 10, arms worth
     * 7 and legs worth 9. Values above 1 are allowed and make a part tougher than the whole mob.
     */
    public static final ForgeConfigSpec.DoubleValue HEAD_HP;
    public static final ForgeConfigSpec.DoubleValue ARM_HP;
    public static final ForgeConfigSpec.DoubleValue LEG_HP;
    /**
     * In ticks. At 20 ticks a second, the defaults of 20 and 80 keep a zombie down for 1 to 4
     * seconds.
     */
    public static final ForgeConfigSpec.IntValue DOWN_MIN_TICKS;
    public static final ForgeConfigSpec.IntValue DOWN_MAX_TICKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SHARP_WORDS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BLUNT_WORDS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> PIERCE_WORDS;

    // Section "guns": how TACZ guns hurt people, player limb damage included.
    public static final ForgeConfigSpec.DoubleValue HEAVY_GUN_DAMAGE;
    /**
     * With the defaults, a gun doing 15 to under 30 damage per shot is at least HEAVY, and one
     * doing 30 or more is DESTRUCTIVE.
     */
    public static final ForgeConfigSpec.DoubleValue DESTRUCTIVE_GUN_DAMAGE;
    public static final ForgeConfigSpec.IntValue SHOTGUN_PELLETS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> GUN_OVERRIDES;
    public static final ForgeConfigSpec.BooleanValue GUNS_HURT_PLAYERS;
    public static final ForgeConfigSpec.BooleanValue HEADSHOTS_KILL_PLAYERS;
    /**
     * Each of the three fractions ranges from 0 to 10. At 0 bullets leave limbs untouched, and
     * above 1 a limb wears down faster than the hit's own damage.
     */
    public static final ForgeConfigSpec.DoubleValue LIGHT_LIMB_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue HEAVY_LIMB_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SHOTGUN_LIMB_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue NO_UNDERWATER;
    // Gun durability and jamming.
    public static final ForgeConfigSpec.BooleanValue DURABILITY;
    /**
     * Ranges from 0.05 to 100. At 2.0, a gun listed at 400 rounds lasts 800.
     */
    public static final ForgeConfigSpec.DoubleValue DURABILITY_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue JAM_BELOW;
    /**
     * Together with JAM_BELOW, this sets the jam chance per trigger pull: by default 3% once
     * durability falls to 25%, rising toward 25% as the gun nears worn out.
     */
    public static final ForgeConfigSpec.DoubleValue JAM_CHANCE_START;
    public static final ForgeConfigSpec.DoubleValue JAM_CHANCE_END;
    public static final ForgeConfigSpec.DoubleValue JAM_CLEAR_SECONDS;
    /**
     * With the default 0.4 and the kit's five uses, one kit can restore up to twice a gun's full
     * durability across its uses.
     */
    public static final ForgeConfigSpec.DoubleValue REPAIR_FRACTION;

    // Section "visuals": all purely cosmetic.
    public static final ForgeConfigSpec.BooleanValue GIBS;
    public static final ForgeConfigSpec.BooleanValue BLOOD;
    public static final ForgeConfigSpec.BooleanValue FANCY_ANIMS;
    public static final ForgeConfigSpec.BooleanValue GORE;
    public static final ForgeConfigSpec.BooleanValue DECALS;
    public static final ForgeConfigSpec.IntValue MAX_GIBS;
    /**
     * In seconds. The lifetimes of limb props, gore bits and blood splats each have a minimum of
     * 1, so none can be set to zero.
     */
    public static final ForgeConfigSpec.IntValue GIB_SECONDS;
    /**
     * In blocks, from 8 to 256.
     */
    public static final ForgeConfigSpec.IntValue ANIM_DISTANCE;
    public static final ForgeConfigSpec.IntValue MAX_GORE;
    public static final ForgeConfigSpec.IntValue GORE_SECONDS;
    public static final ForgeConfigSpec.IntValue MAX_DECALS;
    public static final ForgeConfigSpec.IntValue DECAL_SECONDS;

    static {
        // The builder tracks a current path: push descends into a section and pop returns from it.
        // Each push here is paired with a pop before the next section starts, and a pending
        // comment is attached to the next entry that is defined.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("spawning");
        b.comment("The infected have their own spawning, separate from vanilla's: they never take a vanilla mob's place or count toward its limit.",
                "Turn them off, or give them priority, per world (Extra Customization tab or /68world infected / infectedpriority).");
        // Keys combine with the pushed section, so this value sits at spawning.spawnAttemptSeconds
        // in the file.
        SPAWN_INTERVAL = b.comment("Seconds between spawn attempts around each player.")
                .defineInRange("spawnAttemptSeconds", 20, 1, 600);
        SPAWN_ATTEMPT_CHANCE = b.comment("Chance each attempt actually spawns a zombie (or a small group) somewhere dark 24-64 blocks away.")
                .defineInRange("spawnAttemptChance", 0.5, 0.0, 1.0);
        SPAWN_CAP = b.comment("At most this many infected within 96 blocks of a player.")
                .defineInRange("maxNearPlayer", 3, 0, 100);
        // This free-standing comment is taken by the next define, the runner entry, so the spitter
        // and crawler entries carry no help text of their own.
        b.comment("How often each zombie type actually spawns when the game picks it (0 = never, 1 = normal). They only spawn in the dark.");
        RUNNER_CHANCE = b.defineInRange("runner", 1.0, 0.0, 1.0);
        SPITTER_CHANCE = b.defineInRange("spitter", 1.0, 0.0, 1.0);
        CRAWLER_CHANCE = b.defineInRange("crawler", 1.0, 0.0, 1.0);
        DOG_CHANCE = b.comment("Zombie dogs are very rare to begin with (about 1 in 100 zombie spawns, packs of 2-3, at night).")
                .defineInRange("zombieDog", 1.0, 0.0, 1.0);
        b.pop();

        b.push("behaviour");
        DARK_LEVEL = b.comment("Light level at or below which the new zombies count as being in the dark: they notice you from further away and runners get faster.")
                .defineInRange("darkLevel", 4, 0, 15);
        BRIGHT_LEVEL = b.comment("Light level at or above which they're in bright light: slower to notice you, a little slower.")
                .defineInRange("brightLevel", 12, 0, 15);
        SPIT_DAMAGE = b.comment("Spitter acid damage on a direct hit (a zombie punch is 3).")
                .defineInRange("spitDamage", 7.0, 0.0, 100.0);
        SPIT_BLIND_CHANCE = b.defineInRange("spitBlindChance", 0.3, 0.0, 1.0);
        REGEN_LEVEL = b.comment("Permanent regeneration level of the new zombies and zombie dogs (works like the Regeneration effect: level 1 heals 1 health",
                        "every 2.5 s, level 2 twice as fast; no potion swirls). Crawlers get one level more. 0 = off. Lost or broken limbs never heal.")
                .defineInRange("regenerationLevel", 1, 0, 5);
        REGEN_VANILLA = b.comment("Vanilla zombies, husks, drowned and zombie villagers regenerate the same way.")
                .define("vanillaZombiesRegenerate", false);
        TRIP_CHANCE = b.comment("Chance a running runner trips face first over each block it runs onto (then slowly gets back up).")
                .defineInRange("runnerTripChancePerBlock", 0.01, 0.0, 1.0);
        SPAWN_INJURY_CHANCE = b.comment("Chance a zombie (vanilla or new, not crawlers) spawns already hurt: a broken limb, a missing arm, or more rarely a missing leg.")
                .defineInRange("spawnInjuryChance", 0.04, 0.0, 1.0);
        b.pop();

        b.push("mobHealth");
        // The strings passed to one comment call become separate comment lines in the file, in the
        // given order.
        b.comment("Tougher mobs. Applies to every hostile mob, vanilla and modded (the new zombies too), as a saved attribute bonus, so",
                "changing these updates mobs as they load. A mob keeps the same share of its health when the numbers change. Limbs and",
                "heads keep their old durability (worked out without this bonus): mobs take longer to kill, but breaking a leg or a",
                "headshot works as before.");
        // The key "enabled" is reused in the dismemberment section. The pushed path keeps the two
        // apart as mobHealth.enabled and dismemberment.enabled.
        TOUGHNESS = b.define("enabled", true);
        HEALTH_MULTIPLIER = b.comment("Max health multiplier (1.5 = half as much again, 2.0 = double).")
                .defineInRange("mobHealthMultiplier", 1.5, 0.1, 100.0);
        DAMAGE_MULTIPLIER = b.comment("Melee damage multiplier (1.0 = unchanged).")
                .defineInRange("damageMultiplier", 1.0, 0.1, 100.0);
        TOUGHNESS_PASSIVE = b.comment("Also animals, villagers and other passive mobs (not just hostile ones).")
                .define("passiveMobsToo", false);
        // Defaults to an empty list, so no mob is exempt unless the file lists one.
        TOUGHNESS_BLACKLIST = b.comment("Mobs left alone, e.g. \"minecraft:ender_dragon\".")
                .defineList("blacklist", List.of(), o -> o instanceof String);
        TOUGHNESS_OVERRIDES = b.comment("Per-mob multipliers instead of the ones above: \"mob id=health\" or \"mob id=health,damage\",",
                        "e.g. \"infected68:runner=1.5\", \"minecraft:warden=1.0\", \"minecraft:zombie=3,1.5\". Listed mobs are affected even if passive.")
                .defineList("perMob", List.of(), o -> o instanceof String);
        HEALTH_PER_DAY = b.comment("Optional: mobs get tougher as the world gets older. Extra health multiplier per in-game day, fixed when each mob",
                        "spawns (0.02 = +2% a day, so +100% by day 50). 0 = off.")
                .defineInRange("extraHealthPerDay", 0.0, 0.0, 10.0);
        MAX_DAY_BONUS = b.comment("Most extra multiplier the days can add.")
                .defineInRange("maxExtraFromDays", 2.0, 0.0, 100.0);
        b.pop();

        b.push("dismemberment");
        LIMBS = b.comment("Hits land where they actually hit: arms, legs and heads come off or break. Works with any weapon.")
                .define("enabled", true);
        VANILLA_LIMBS = b.comment("Also for vanilla zombies, husks, drowned, zombie villagers, skeletons, strays, wither skeletons and piglins (not just the new zombies).")
                .define("vanillaMobs", true);
        HEAD_HP = b.comment("Each body part's health as a fraction of the mob's max health.")
                .defineInRange("headHealth", 0.50, 0.01, 10.0);
        ARM_HP = b.defineInRange("armHealth", 0.35, 0.01, 10.0);
        LEG_HP = b.defineInRange("legHealth", 0.45, 0.01, 10.0);
        DOWN_MIN_TICKS = b.comment("How long a zombie that just lost or broke a leg stays down before it struggles back up (20 ticks = 1 second).")
                .defineInRange("downMinTicks", 20, 1, 400);
        DOWN_MAX_TICKS = b.defineInRange("downMaxTicks", 80, 1, 400);
        b.comment("Weapon classes: SHARP cuts limbs off, BLUNT breaks them, PIERCING cripples them (never cuts). The item tags",
                "infected68:sharp_weapons / blunt_weapons / piercing_weapons win over these words (Spartan Weaponry is already sorted in them).");
        SHARP_WORDS = b.comment("Item ids with one of these words cut limbs off (swords and axes always do).")
                .defineList("sharpWords", List.of("sword", "axe", "katana", "saber", "sabre", "glaive", "halberd",
                                "scythe", "machete", "cleaver", "sickle", "tomahawk", "blade", "longsword",
                                "claymore", "falchion", "scimitar"),
                        o -> o instanceof String);
        PIERCE_WORDS = b.comment("Item / projectile ids with one of these words are piercing: they cripple a limb but never cut it off.")
                .defineList("piercingWords", List.of("spear", "pike", "lance", "rapier", "dagger", "knife",
                                "javelin", "trident", "stiletto", "bayonet", "estoc"),
                        o -> o instanceof String);
        // The blunt list wins over the sharp list, so "pickaxe" counts as blunt even though it
        // contains the sharp word "axe".
        BLUNT_WORDS = b.comment("Item ids with one of these words always count as blunt (break, never cut), even if they also match a sharp word.")
                .defineList("bluntWords", List.of("pickaxe", "hammer", "mace", "club", "quarterstaff", "staff",
                                "cestus", "flail", "baseball_bat", "wrench",
                                "gun", "rifle", "pistol", "shovel", "boomerang", "longbow", "crossbow"),
                        o -> o instanceof String);
        b.pop();

        b.push("guns");
        b.comment("TACZ guns sort into classes by their round and damage (listed in the guide and on each gun's tooltip):",
                "LIGHT pistol / SMG rounds pierce and cripple; HEAVY magnums and rifle rounds break bones and shoot off broken limbs;",
                "DESTRUCTIVE .50 / .408 / .338 class rounds (or any gun hitting this hard) blow limbs and heads apart; SHOTGUN blows a limb",
                "apart when enough pellets of one blast hit it; EXPLOSIVE blows bodies apart. Daffa's Arsenal, Gunpowder Revolution and",
                "Suffuse GunSmoke are sorted by hand; other guns are sorted from their TACZ data.");
        HEAVY_GUN_DAMAGE = b.comment("A gun with at least this much damage per shot counts as at least HEAVY, whatever its round.")
                .defineInRange("heavyDamage", 15.0, 0.0, 1000.0);
        DESTRUCTIVE_GUN_DAMAGE = b.comment("A gun with at least this much damage per shot counts as DESTRUCTIVE.")
                .defineInRange("destructiveDamage", 30.0, 0.0, 1000.0);
        SHOTGUN_PELLETS = b.comment("Pellets of one blast on one limb that blow it apart, for shotguns not in the table (the table sets 3-4 per gun).")
                .defineInRange("shotgunPellets", 4, 1, 50);
        // Entries are kept exactly as written. The class names and the shotgun:<pellets> form are
        // interpreted by the code that reads this list, not checked here.
        GUN_OVERRIDES = b.comment("Re-sort guns: \"gun id=class\", e.g. \"suffuse:python=destructive\", \"hamster:m1897=shotgun:3\", \"tacz:glock_17=light\".",
                        "Classes: none, light, heavy, destructive, shotgun:<pellets>, explosive.")
                .defineList("gunClassOverrides", List.of(), o -> o instanceof String);
        GUNS_HURT_PLAYERS = b.comment("With Prototype Pain: players shot with a TACZ gun take the hit exactly where the bullet lands (hand, arm, head, chest,",
                        "leg or foot) and by its class: light rounds wound and lodge, heavy ones break bones, destructive ones and point-blank shotgun",
                        "blasts take the limb off (if Prototype Pain's permanent damage gamerule is on).")
                .define("locationalGunDamageForPlayers", true);
        HEADSHOTS_KILL_PLAYERS = b.comment("A destructive round (or a full shotgun blast) to a player's head kills them outright, whatever their health.",
                        "Off by default: headshots only do their own damage.")
                .define("destructiveHeadshotsKillPlayers", false);
        b.comment("How much of a bullet's damage wears down the arm or leg it hits (the mob still takes the full damage, and heads always",
                "take the full damage). Arms have 35% and legs 45% of the mob's health, so at 0.35 a 7-damage pistol needs 4 hits to break a",
                "zombie's leg and 3 for an arm; a 5.56 rifle at 0.65 needs 2.");
        // These three entries have no comment of their own. The block comment just above attaches
        // only to lightLimbDamage, and "Per pellet." only to the shotgun entry.
        LIGHT_LIMB_DAMAGE = b.defineInRange("lightLimbDamage", 0.35, 0.0, 10.0);
        HEAVY_LIMB_DAMAGE = b.defineInRange("heavyLimbDamage", 0.65, 0.0, 10.0);
        SHOTGUN_LIMB_DAMAGE = b.comment("Per pellet.").defineInRange("shotgunLimbDamage", 0.5, 0.0, 10.0);
        NO_UNDERWATER = b.comment("Guns can't be fired with your head underwater (68 Deep Arms guns are made for it and always can).")
                .define("noFiringUnderwater", true);
        DURABILITY = b.comment("Guns wear out: each one fires 400-1950 rounds (listed in the guide) before it has to be repaired with a Gun Repair Kit,",
                        "and it starts jamming when it's worn down. Creative mode doesn't wear guns.")
                .define("gunDurability", true);
        DURABILITY_MULTIPLIER = b.comment("Multiplies every gun's rounds before it's worn out.")
                .defineInRange("durabilityMultiplier", 1.0, 0.05, 100.0);
        JAM_BELOW = b.comment("Guns can jam at or below this much durability left (0.25 = 25%).")
                .defineInRange("jamBelow", 0.25, 0.0, 1.0);
        JAM_CHANCE_START = b.comment("Chance per trigger pull of jamming right at that point...")
                .defineInRange("jamChanceAtStart", 0.03, 0.0, 1.0);
        JAM_CHANCE_END = b.comment("...rising to this when it's almost worn out.")
                .defineInRange("jamChanceWorn", 0.25, 0.0, 1.0);
        JAM_CLEAR_SECONDS = b.comment("How long clearing a jam takes (the gun can't fire meanwhile).")
                .defineInRange("jamClearSeconds", 2.0, 0.0, 30.0);
        REPAIR_FRACTION = b.comment("How much of a gun's durability one use of a Gun Repair Kit restores (it has 5 uses).")
                .defineInRange("repairKitRestores", 0.4, 0.01, 1.0);
        b.pop();

        b.push("visuals");
        b.comment("These only affect the game they're set in (each player's own copy of this file).");
        GIBS = b.comment("Severed limbs drop as props that tumble and disappear.")
                .define("limbProps", true);
        // Defined with no comment, as are maxGoreBits, goreBitSeconds, maxBloodSplats and
        // bloodSplatSeconds, so these appear in the file without help text.
        MAX_GIBS = b.defineInRange("maxLimbProps", 40, 0, 500);
        GIB_SECONDS = b.comment("How long a severed limb stays on the ground.")
                .defineInRange("limbPropSeconds", 15, 1, 600);
        BLOOD = b.comment("Blood when a limb comes off, is blown apart or breaks (for breaks it's skipped when Better Blood Overlay is installed).")
                .define("blood", true);
        GORE = b.comment("Blown-apart limbs and heads burst into bloody bits of skin, flesh and bone that bounce around.")
                .define("gore", true);
        MAX_GORE = b.defineInRange("maxGoreBits", 150, 0, 2000);
        GORE_SECONDS = b.defineInRange("goreBitSeconds", 12, 1, 600);
        DECALS = b.comment("Blood splats on the ground where blood and bits land.").define("bloodSplats", true);
        MAX_DECALS = b.defineInRange("maxBloodSplats", 100, 0, 2000);
        DECAL_SECONDS = b.defineInRange("bloodSplatSeconds", 30, 1, 3600);
        FANCY_ANIMS = b.comment("Falls, get-ups, staggers and limps.").define("animations", true);
        ANIM_DISTANCE = b.comment("Mobs further away than this skip the fancy animations (missing limbs still show).")
                .defineInRange("animationDistance", 40, 8, 256);
        b.pop();

        // Must come after every define and the final pop, since the spec holds only the entries
        // already added to the builder.
        SPEC = b.build();
    }

    /**
     * Private so that the class, which holds only static members, cannot be instantiated.
     */
    private InfectedConfig() {}

    /**
     * Read a config value, falling back when reading it throws (for example
     * before the config is loaded).
     */
    public static double d(ForgeConfigSpec.DoubleValue v, double fallback) {
        // Catching Throwable rather than Exception also catches Errors, so any failure in get()
        // yields the fallback. The fallback is returned as given and is not checked against the
        // entry's range.
        try {
            return v.get();
        } catch (Throwable t) {
            return fallback;
        }
    }

    /**
     * Same pattern as d, for int entries. Passing the spec's own default, such as 20 for
     * SPAWN_INTERVAL, gives the same result before and after loading, as long as the file keeps
     * that default.
     */
    public static int i(ForgeConfigSpec.IntValue v, int fallback) {
        try {
            return v.get();
        } catch (Throwable t) {
            return fallback;
        }
    }

    /**
     * Boolean counterpart of d and i. The fallback applies only when get() throws, and a loaded
     * false is returned as it is.
     */
    public static boolean b(ForgeConfigSpec.BooleanValue v, boolean fallback) {
        try {
            return v.get();
        } catch (Throwable t) {
            return fallback;
        }
    }
}
