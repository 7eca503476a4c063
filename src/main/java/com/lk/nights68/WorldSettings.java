/*
 * Holds one world's customization settings as public fields, stores them as a Java properties file
 * in the world folder, and pushes the season length and start into Serene Seasons through
 * reflection. When a server starts, resolve picks the settings: the file if there is one, else
 * recently staged pending settings for a brand-new world, else values taken from an existing
 * world's running seasons. The result is cached per server, and onServerStarting then stores it in
 * `server`, saves the file and applies it. fromProperties clamps or snaps each numeric value onto
 * its allowed range or menu steps. onServerStopped clears the server state and restores Serene
 * Seasons' own values, and changeSeasonLength rescales the saved season cycle mid-game.
 */
package com.lk.nights68;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The server's "Extra Customization" settings (seasons, the brightness
 * cheats, and a few toggles), stored in a `68world.properties` file in each
 * world's folder and changed in game with `/68world`.
 *
 * The file lives with the world, so a fresh world starts from the defaults
 * (or the settings staged for it) instead of inheriting another world's.
 */
public final class WorldSettings {
    /** Season length limits, in in-game days. */
    public static final int MIN_DAYS = 3, MAX_DAYS = 120;

    /** The day brightness cheat, as a percentage. */
    public static final int[] BRIGHTNESS_STEPS = {25, 50, 75, 100, 125, 150};

    /** Where in the year a new world begins; 0 keeps it random. */
    public static final String[] SUB_SEASONS = {
            "Random", "Early Spring", "Mid Spring", "Late Spring",
            "Early Summer", "Mid Summer", "Late Summer",
            "Early Autumn", "Mid Autumn", "Late Autumn",
            "Early Winter", "Mid Winter", "Late Winter"};

    /**
     * Kept a multiple of 3 between MIN_DAYS and MAX_DAYS by clampDays, because applySeasons
     * divides it by 3 to get Serene Seasons' sub-season length, e.g. 9 days gives 3 days per
     * sub-season.
     */
    public int seasonDays = 9;
    /** 0 = random, 1-12 = a fixed sub-season (index into {@link #SUB_SEASONS}). */
    public int startSub = 1;
    /**
     * Read back clamped to 10..200 percent, which is wider than BRIGHTNESS_STEPS, so a hand-edited
     * 80 survives a load.
     */
    public int brightness = 100;
    /**
     * Written to the file as night.id() and read back through NightPreset.byId, with "normal" when
     * the key is absent.
     */
    public NightPreset night = NightPreset.NORMAL;
    public boolean trueDarkness = false;
    public boolean sleeping = false;
    /** Mob spawn rate, applied through SpawnRate. */
    public float mobRate = 1.0f;
    /** How heavily ores and dungeons generate - 0 none, 1 normal. */
    public float oreRate = 1.0f, dungeonRate = 1.0f;
    public boolean noCaves = false;
    /**
     * Starts false here, but fromProperties defaults it to true when the key is absent, and
     * resolve sets it true for an existing world without a file.
     */
    public boolean infected = false;
    /**
     * Only shown in the startup log as " (priority)" after the infected state.
     */
    public boolean infectedPriority = false;
    /** Proximity chat and its range in blocks. */
    public boolean chat = false;
    /**
     * Read back clamped to 4..1024 blocks rather than snapped to CHAT_RANGES.
     */
    public int chatRange = 48;
    /**
     * An absent key reads as false, with mpUnknown set so the key stays unwritten on the next
     * save.
     */
    public boolean mpCommands = false;
    /**
     * True when the world's settings predate the `multiplayerCommands` key;
     * such a world keeps whatever mp_gate.js does.
     */
    public boolean mpUnknown;
    /** How fast hunger and thirst go. */
    public float hungerRate = 1.0f, thirstRate = 1.0f;
    /**
     * Snapped to WIND_RATES on read, where 0 is a real step.
     */
    public float windRate = 1.0f;
    /**
     * Both are snapped to RARITIES on read.
     */
    public float rainRarity = 1.0f, stormRarity = 1.0f;
    public boolean tornadoes = true;
    /**
     * Snapped on read to TORNADO_RARITIES, powers of two from 1/32 up to 64.
     */
    public float tornadoRarity = 1.0f;
    public boolean randomHordes = false;
    public boolean hordeNights = false;
    /** Days between horde nights. */
    public int hordeEvery = 7;
    /**
     * Read back clamped to 0..50.
     */
    public int raiderNight = 5;
    /**
     * Snapped to HORDE_GROWTH on read, defaulting to 1.25.
     */
    public float hordeGrowth = 1.25f;
    public boolean lightBurnout = false;
    /** The random teleport's radius, in blocks. */
    public int rtpRange = 5000;
    /**
     * Snapped to LIGHT_DURATIONS on read.
     */
    public float lightDuration = 1.0f;
    /** Real minutes of an in-game day and night; 0 is automatic. */
    public int dayMinutes = 0;
    /**
     * Read the same way as dayMinutes: parsed as a float, truncated, then clamped to
     * 0..MAX_MINUTES without snapping onto MINUTES.
     */
    public int nightMinutes = 0;
    /**
     * On by default both here and when the key is absent.
     */
    public boolean dwellers = true;
    public boolean originSurface = false;
    /** The dweller population multiplier. */
    public float dwellerRate = 1.0f;
    /**
     * Pinned time of day (0 off, 1 always day, 2 always night) and pinned
     * season (0 off, 1-12 that sub-season).
     */
    public int permaTime = 0, permaSeason = 0;

    /**
     * Indexed by permaTime, which fromProperties clamps to 0..2 so every stored value has a label.
     */
    public static final String[] PERMA_LABELS = {"Off", "Always day", "Always night"};

    /**
     * Only 1..12 map onto SUB_SEASONS, so its "Random" entry at 0 is never returned; 0, negatives
     * and anything above 12 read "Off". Example: 5 gives "Mid Summer".
     */
    public static String permaSeasonLabel(int index) {
        return index > 0 && index <= 12 ? SUB_SEASONS[index] : "Off";
    }

    public boolean randomSpawns = false;
    /**
     * Index into VILLAGE_MODES, clamped to 0..2 on read; the default 1 is "Reworked".
     */
    public int villageMode = 1;
    /**
     * Index into VILLAGE_DANGERS, clamped to 0..2 on read; the default 1 is "Normal".
     */
    public int villageDanger = 1;
    /**
     * Stored under the key "factionWar", on by default.
     */
    public boolean war = true;
    public boolean npcLoot = false;
    public boolean villageTrade = false;
    public boolean townLaws = false;
    public boolean hiredHands = false;
    public boolean skillTree = false;
    /**
     * Both label arrays have three entries, matching the 0..2 clamp applied to villageMode and
     * villageDanger.
     */
    public static final String[] VILLAGE_MODES = {"Vanilla", "Reworked", "Ruins only"};
    public static final String[] VILLAGE_DANGERS = {"Low", "Normal", "High"};
    /** Command groups that are switched off. */
    public Set<String> commandsOff = new TreeSet<>(CommandToggles.GROUPS.keySet());
    /** Whether the "End It!" button is shown. */
    public boolean endIt = true;
    /**
     * On by default both here and when the key is absent.
     */
    public boolean starving = true;
    public boolean seasonalCrops = false;
    /** Land claim protection - 0 off, 1 explosives only, 2 nothing breaks it. */
    public int claimProtection = 0;
    public boolean premadeFactions = false;
    /**
     * Read back clamped to 2..10.
     */
    public int premadeCount = 4;
    /** Whether players may build their own factions. */
    public boolean playerFactions = true;
    /**
     * Both debugScreen and allowF1 default to true here and on read.
     */
    public boolean debugScreen = true;
    public boolean allowF1 = true;
    public boolean landClaims = false;
    public boolean hygiene = false;
    public boolean impairedHearing = false;
    public boolean randomNights = false;
    public boolean healthHunger = false;
    public boolean combatTag = false;
    public boolean combatPlayerDamage = true;
    public boolean combatEnemyNear = false;
    public boolean combatAnyDamage = false;
    /**
     * Read back clamped to 4..128 blocks rather than snapped onto COMBAT_RANGES.
     */
    public int combatRange = 32;
    public static final int[] COMBAT_RANGES = {8, 16, 24, 32, 48, 64, 96};

    /**
     * On by default both here and when the key is absent, as is hearingLoss below.
     */
    public boolean deathRank = true;

    public boolean hearingLoss = true;

    public boolean extraInjuries = false;
    public boolean extraExtraInjuries = false;
    /** The enabled injury ids; settings without the key get {@link InjuryTypes#legacy()}. */
    public Set<String> injuries = new TreeSet<>();
    /**
     * Stored under the key "oceanRework".
     */
    public boolean ocean = false;
    public boolean abyss = false;
    /**
     * Sea type ids; on read only ids found in SeaTypes.ALL are kept before SeaTypes.fillIfEmpty
     * runs.
     */
    public Set<String> sea = new TreeSet<>();
    public boolean deepOceans = false;
    /** An abyss world is always a deep world too. */
    public boolean deepWorld = false;
    /**
     * Reading true here forces deepWorld to true in fromProperties.
     */
    public boolean abyssWorld = false;
    /** Resource packs - 0 off, 1 modpack only, 2 any. */
    public int resourcePacks = 1;
    /**
     * Snapped onto SKY_ADDS by nearestInt when read.
     */
    public int skyAdd = 0;
    /**
     * The first entry, 0, is also the fallback for a missing or unparseable skyAdd.
     */
    public static final List<Integer> SKY_ADDS = List.of(0, 112, 208, 304, 400, 496, 592);
    public boolean bigTrees = false;
    public boolean stamina = false;
    public boolean taczCrawl = false;
    /** Combat length in seconds, clamped 5-600. */
    public int combatSeconds = 20;
    public boolean starterKit = false;
    /**
     * Stored under "gracePeriod", with its length under "gracePeriodMinutes".
     */
    public boolean graceOn = false;
    /** Grace length in minutes. */
    public int graceMinutes = 1440;
    public boolean keepHungerThirst = false;
    /** Shop entries that are switched off, by id. */
    public Set<String> shopOff = new TreeSet<>();
    public boolean industrialTools = false;
    /**
     * On by default both here and when the key is absent.
     */
    public boolean clothing = true;
    /**
     * Menu steps only; combatSeconds is clamped to 5..600 on read, so a file value of 25 stays 25.
     */
    public static final int[] COMBAT_SECONDS = {5, 10, 15, 20, 30, 45, 60, 90, 120};

    /**
     * Snapped to SKILL_XP_RATES on read.
     */
    public float skillXpRate = 1.0f;
    public static final float[] SKILL_XP_RATES = {0.25f, 0.5f, 1.0f, 1.5f, 2.0f, 3.0f, 5.0f};

    /** Grace steps in minutes - minutes up to an hour, then hours, then days up to a month. */
    public static final List<Integer> GRACE_STEPS = graceSteps();
    /**
     * Builds 59 ascending entries: 7 values from 5 to 60 minutes, 22 hour values from 120 to 1380,
     * and 30 day values from 1440 to 43200, returned as an unmodifiable list.
     */
    private static List<Integer> graceSteps() {
        List<Integer> l = new ArrayList<>(List.of(5, 10, 20, 30, 40, 50, 60));   // 5-60 min
        for (int h = 2; h <= 23; h++) l.add(h * 60);                       // out to a day
        for (int d = 1; d <= 30; d++) l.add(d * 24 * 60);                  // out to a month
        return Collections.unmodifiableList(l);
    }
    /**
     * Returns the closest step; the strict comparison keeps the earlier, smaller step on a tie, so
     * 45 gives 40 rather than 50. Below 5 gives 5, above 43200 gives 43200.
     */
    public static int clampGrace(int m) {
        int best = GRACE_STEPS.get(0);
        for (int g : GRACE_STEPS) if (Math.abs(g - m) < Math.abs(best - m)) best = g;
        return best;
    }
    /**
     * Whole hours and days come from integer division, e.g. 180 gives "3 hours" and 2880 gives "2
     * days".
     */
    public static String graceLabel(int m) {
        if (m < 60) return m + " min";
        if (m < 60 * 24) return m == 60 ? "1 hour" : (m / 60) + " hours";
        return m == 60 * 24 ? "1 day" : (m / (60 * 24)) + " days";
    }

    /**
     * Maps resourcePacks values: 0 or less "Off", 1 "Modpack only", 2 or more "Any".
     */
    @Nullable
    public static String packLabel(int v) {
        return v <= 0 ? "Off" : v == 1 ? "Modpack only" : "Any";
    }

    /** "Claim protection" dropdown labels. */
    public static final String[] CLAIM_LABELS = {"Off", "Explosives only", "Nothing breaks it"};

    /**
     * Menu steps for dwellerRate, which fromProperties snaps onto them.
     */
    public static final float[] DWELLER_RATES = {0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f};
    /**
     * The minutes menu: 0 (automatic), then every minute up to 10, every 5
     * up to 30, every 10 up to 60 and every 15 beyond.
     */
    public static final int MAX_MINUTES = 120;
    /**
     * Built at class load; MAX_MINUTES is a compile-time constant, so it is already 120 here.
     */
    public static final List<Integer> MINUTES = minutesList();

    /** A label for a minute value, "Auto" at 0. */
    public static String minutesLabel(int v) {
        return v <= 0 ? "Auto" : v + " min";
    }

    /** Clamp a minute value into 0..{@link #MAX_MINUTES}. */
    public static int clampMinutes(int v) {
        // Clamps only the range and does not snap, so 37 stays 37 though MINUTES has no 37.
        return Math.max(0, Math.min(MAX_MINUTES, v));
    }

    /**
     * Since && binds tighter than ||, a minute is kept when m is at most 10, a multiple of 5 up to
     * 30, a multiple of 10 up to 60, or any multiple of 15. That gives 0, 1-10, 15, 20, 25, 30,
     * 40, 45, 50, 60, 75, 90, 105 and 120: 23 entries.
     */
    private static List<Integer> minutesList() {
        List<Integer> l = new ArrayList<>();
        l.add(0);
        for (int m = 1; m <= MAX_MINUTES; m++) {
            if (m <= 10 || m <= 30 && m % 5 == 0 || m <= 60 && m % 10 == 0 || m % 15 == 0) l.add(m);
        }
        return l;
    }

    /** Hunger and thirst rate steps. */
    public static final float[] APPETITE_RATES = {0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f, 3.0f, 4.0f};
    /** Wind-speed steps, 0 included. */
    public static final float[] WIND_RATES = {0f, 0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.0f, 3.0f};
    /** Rain/storm rarity steps. */
    public static final float[] RARITIES = {0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f, 8.0f};
    /**
     * Powers of two from 1/32 to 64.
     */
    public static final float[] TORNADO_RARITIES = {0.03125f, 0.0625f, 0.125f, 0.25f, 0.5f, 1.0f, 2.0f, 4.0f, 8.0f, 16.0f, 32.0f, 64.0f};
    /** "Every Nth day" dropdown steps for horde nights. */
    public static final int[] HORDE_DAYS = {1, 2, 3, 4, 5, 6, 7, 10, 14, 21, 30};
    public static final float[] HORDE_GROWTH = {1.1f, 1.25f, 1.5f, 1.75f, 2.0f, 3.0f};
    /** RTP radius steps. */
    public static final int[] RTP_RANGES = {1_000, 2_500, 5_000, 10_000, 25_000, 50_000, 100_000, 250_000, 500_000, 1_000_000, 10_000_000, 100_000_000};

    /**
     * fromProperties clamps rtpRange with these same bounds written as literals.
     */
    public static final int RTP_MIN = 100, RTP_MAX = 100_000_000;

    /** "N blocks" label - whole millions read as "NM blocks". */
    public static String rtpLabel(int r) {
        // 10,000,000 gives "10M blocks"; 2,500 is formatted with the default locale's grouping,
        // e.g. "2,500 blocks" in an English locale.
        return r >= 1_000_000 && r % 1_000_000 == 0 ? (r / 1_000_000) + "M blocks" : String.format("%,d blocks", r);
    }

    /** "Light lasts" steps. */
    public static final float[] LIGHT_DURATIONS = {0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f, 6.0f, 8.0f};

    /**
     * No zero step, so clampRate can never turn mob spawning off.
     */
    public static final float[] MOB_RATES = {0.25f, 0.5f, 1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f, 10f, 11f, 12f, 13f, 14f, 15f, 16f};
    /** The generation steps - 0 means none here. */
    public static final float[] GEN_RATES = {0f, 0.25f, 0.5f, 1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f, 10f, 11f, 12f, 13f, 14f, 15f, 16f};
    public static final int[] CHAT_RANGES = {16, 32, 48, 64, 96, 128, 192, 256};

    /**
     * 0 or less reads "None", 0.25 and 0.5 are exact, and any other value is rounded to a whole
     * number, e.g. 3 gives "3x".
     */
    public static String rateLabel(float r) {
        return r <= 0f ? "None" : r == 0.25f ? "0.25x" : r == 0.5f ? "0.5x" : Math.round(r) + "x";
    }

    /**
     * Starts from 1 and replaces it only with a strictly closer step, so 0.75, which is equally
     * far from 0.5 and 1, stays 1. NaN compares false everywhere and also gives 1.
     */
    public static float clampRate(float r) {
        float best = 1f;
        for (float m : MOB_RATES) if (Math.abs(m - r) < Math.abs(best - r)) best = m;
        return best;
    }

    /** Quantize to the generation steps ("None" is real here, unlike mob spawning). */
    public static float clampGenRate(float r) {
        // Same search over GEN_RATES, where 0 can win, e.g. 0.1 gives 0 because it is closer than
        // 0.25.
        float best = 1f;
        for (float m : GEN_RATES) if (Math.abs(m - r) < Math.abs(best - r)) best = m;
        return best;
    }

    /** Snap a raw float onto the closest step. */
    public static float nearest(float[] steps, float v) {
        // Starts at steps[0], so ties go to the earlier step and NaN gives steps[0]. An empty
        // array throws. Example: nearest(APPETITE_RATES, 1.1f) gives 1.0, which is closer than
        // 1.25.
        float best = steps[0];
        for (float s : steps) if (Math.abs(s - v) < Math.abs(best - v)) best = s;
        return best;
    }

    /** The generic "3x" reading. */
    public static String times(float v) {
        // Whole values print without a decimal point, so 2.0 gives "2x" and 1.5 gives "1.5x".
        return (v == Math.rint(v) ? String.valueOf((int) v) : String.valueOf(v)) + "x";
    }

    private static float parseF(String v, float def) {
        // Null or unparseable text gives def; the text is trimmed first, and Float.parseFloat also
        // accepts "NaN" and "Infinity".
        try { return v == null ? def : Float.parseFloat(v.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static int parse(String v, int def) {
        // Unlike parseF, "1.5" fails here and gives def, which is why some keys are read with
        // parseF and cast.
        try { return v == null ? def : Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return def; }
    }

    /**
     * The three string sets get new TreeSets, so editing the copy's sets leaves this object's sets
     * unchanged; the other fields are primitives or the night reference.
     */
    public WorldSettings copy() {
        WorldSettings w = new WorldSettings();
        w.seasonDays = seasonDays; w.startSub = startSub; w.brightness = brightness;
        w.night = night; w.trueDarkness = trueDarkness; w.sleeping = sleeping; w.mobRate = mobRate; w.oreRate = oreRate; w.dungeonRate = dungeonRate;
        w.noCaves = noCaves; w.infected = infected; w.infectedPriority = infectedPriority; w.chat = chat; w.chatRange = chatRange;
        w.mpCommands = mpCommands;
        w.hungerRate = hungerRate; w.thirstRate = thirstRate; w.windRate = windRate; w.rainRarity = rainRarity; w.stormRarity = stormRarity;
        w.tornadoes = tornadoes; w.tornadoRarity = tornadoRarity;
        w.randomHordes = randomHordes; w.hordeNights = hordeNights; w.hordeEvery = hordeEvery; w.raiderNight = raiderNight; w.hordeGrowth = hordeGrowth;
        w.lightBurnout = lightBurnout; w.rtpRange = rtpRange; w.lightDuration = lightDuration; w.dayMinutes = dayMinutes;
        w.dwellers = dwellers; w.originSurface = originSurface; w.dwellerRate = dwellerRate; w.permaTime = permaTime; w.permaSeason = permaSeason;
        w.randomSpawns = randomSpawns;
        w.villageMode = villageMode; w.villageDanger = villageDanger; w.war = war; w.npcLoot = npcLoot;
        w.villageTrade = villageTrade; w.townLaws = townLaws; w.hiredHands = hiredHands;
        w.skillTree = skillTree; w.skillXpRate = skillXpRate; w.nightMinutes = nightMinutes;
        w.commandsOff = new TreeSet<>(commandsOff);
        w.endIt = endIt; w.starving = starving; w.seasonalCrops = seasonalCrops;
        w.claimProtection = claimProtection; w.premadeFactions = premadeFactions;
        w.premadeCount = premadeCount; w.playerFactions = playerFactions; w.debugScreen = debugScreen; w.allowF1 = allowF1;
        w.landClaims = landClaims; w.hygiene = hygiene; w.impairedHearing = impairedHearing;
        w.randomNights = randomNights; w.healthHunger = healthHunger; w.combatTag = combatTag; w.combatPlayerDamage = combatPlayerDamage;
        w.combatEnemyNear = combatEnemyNear; w.combatAnyDamage = combatAnyDamage; w.combatRange = combatRange; w.deathRank = deathRank;
        w.hearingLoss = hearingLoss; w.extraInjuries = extraInjuries; w.extraExtraInjuries = extraExtraInjuries;
        w.injuries = new TreeSet<>(injuries);
        w.ocean = ocean; w.abyss = abyss;
        w.sea = new TreeSet<>(sea); w.deepOceans = deepOceans;
        w.deepWorld = deepWorld; w.abyssWorld = abyssWorld;
        w.resourcePacks = resourcePacks;
        w.skyAdd = skyAdd; w.bigTrees = bigTrees; w.stamina = stamina; w.taczCrawl = taczCrawl; w.keepHungerThirst = keepHungerThirst;
        w.shopOff = new TreeSet<>(shopOff);
        w.industrialTools = industrialTools; w.clothing = clothing; w.combatSeconds = combatSeconds;
        w.starterKit = starterKit; w.graceOn = graceOn; w.graceMinutes = graceMinutes;
        return w;
    }

    /** Clamp to {@link #MIN_DAYS}..{@link #MAX_DAYS} and round to a multiple of 3. */
    public static int clampDays(int days) {
        // Both bounds are multiples of 3, so the result stays in 3..120. Example: 10 gives 3.33
        // then 3, so 9; 11 gives 3.67 then 4, so 12.
        days = Math.max(MIN_DAYS, Math.min(MAX_DAYS, days));
        return Math.round(days / 3.0f) * 3;
    }

    /** The running server's settings, null when no server is running. */
    @Nullable
    public static WorldSettings server;

    /** The client's copy of the settings. */
    public static WorldSettings client = new WorldSettings();

    /** Settings staged for a new world that has no file yet, and when they were staged. */
    @Nullable
    public static WorldSettings pending;
    /**
     * Milliseconds from System.currentTimeMillis; resolve adopts pending only within 30 minutes of
     * it.
     */
    public static long pendingAt;

    /** The settings for a level: the server's on the server side, the client's on a client level. */
    public static WorldSettings of(@Nullable Level level) {
        // With a level whose f_46443_ is false and a running server, the server settings; with
        // f_46443_ true, the client copy. With no level, the server settings if any, else the
        // client copy; with f_46443_ false but no server, the client copy.
        if (level != null && !level.f_46443_ && server != null) return server;
        return (level != null && level.f_46443_) ? client : (server != null ? server : client);
    }

    private static Path file(MinecraftServer s) {
        // 68world.properties sits directly in the folder the server resolves for
        // LevelResource.f_78182_.
        return s.m_129843_(LevelResource.f_78182_).resolve("68world.properties");
    }

    /** The server whose settings were last resolved, so a level load doesn't
     *  re-read the disk. Weak, so a closed world's server can be collected. */
    private static java.lang.ref.WeakReference<MinecraftServer> resolvedFor =
            new java.lang.ref.WeakReference<>(null);
    /**
     * Both resolvedFor and resolved must match for a cache hit; onServerStopped clears both.
     */
    private static WorldSettings resolved;

    /** Set when the last {@link #resolve} adopted the pending settings;
     *  {@link #onServerStarting} then saves them as the client defaults. */
    private static boolean fromPending;

    /** Serene Seasons' own sub-season length and start, remembered so they can be restored. */
    private static Integer fileSubDays;
    /**
     * Null until applySeasons first runs with Serene Seasons present; restoreSeasons does nothing
     * while fileSubDays is null.
     */
    private static Integer fileStart;

    /** The settings for THIS server. The file wins; a brand-new world with no
     *  file takes recently staged settings; an existing world without a file
     *  keeps the seasons it already runs with. Cached per server. */
    public static synchronized WorldSettings resolve(MinecraftServer s) {
        // A null server is not cached: it gets the running server's settings, or fresh defaults.
        if (s == null) return server != null ? server : new WorldSettings();
        // The cache test is by identity, so a second level load on the same server returns the
        // same object without touching the disk.
        if (resolvedFor.get() == s && resolved != null) return resolved;
        Path f = file(s);
        WorldSettings w = new WorldSettings();
        // A world counts as new when it has neither data/seasons.dat nor a region folder.
        boolean newWorld = !Files.exists(
                s.m_129843_(LevelResource.f_78182_).resolve("data").resolve("seasons.dat"))
                && !Files.exists(s.m_129843_(LevelResource.f_78182_).resolve("region"));
        // An existing file always wins, even for a new world with pending settings.
        if (Files.exists(f)) {
            w = read(f);
        } else if (newWorld && pending != null
                && System.currentTimeMillis() - pendingAt < 30 * 60 * 1000L
                && !s.m_6982_()) {
            // Pending settings are taken only for a new world, staged under 30 minutes ago, when
            // s.m_6982_() is false; otherwise a new world keeps plain defaults.
            w = pending.copy();
            fromPending = true;
        } else if (!newWorld) {
            /* An existing world with no file: keep the seasons it already has
             * and its current starting sub-season. */
            w.infected = true;
            w.mpUnknown = true; // this world predates the multiplayerCommands key
            // A positive configured sub-season length times 3 gives the season length, e.g. 8
            // becomes 24; otherwise the length is read from Serene Seasons.
            int perSub = NightConfig.get(NightConfig.SUB_SEASON_DAYS, 3);
            w.seasonDays = perSub > 0 ? clampDays(perSub * 3) : currentSeasonDays();
            // Read from Serene Seasons' config without clamping, or 1 when the mod or field is
            // missing.
            w.startSub = currentStartSub();
        }
        // Cached on every path except the null server, including the pending branch, whose
        // fromPending flag stays set for onServerStarting.
        resolvedFor = new java.lang.ref.WeakReference<>(s);
        resolved = w;
        return w;
    }

    /** The running server's settings, or null when there is no server. */
    public static WorldSettings current() {
        // Before onServerStarting has run, this resolves the current server, which fills the same
        // cache onServerStarting reads.
        if (server != null) return server;
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        return s == null ? null : resolve(s);
    }

    /** Resolve, save and apply the settings when a server starts. */
    public static void onServerStarting(MinecraftServer s) {
        // Resolve has to run before fromPending is read, and server has to be set before save,
        // which writes the server field and skips when it is null.
        WorldSettings w = resolve(s);
        // Only settings adopted from pending become the client's saved defaults; the flag is reset
        // right after so a later start cannot repeat it.
        if (fromPending) NightClientConfig.saveDefaults(w);
        fromPending = false;
        // Clearing pending means the next new world cannot pick up the same staged settings.
        pending = null;
        server = w;
        SpawnRate.apply(w.mobRate);
        // Write the file right away, so the world has one from its first start.
        save(s);
        // The starting sub-season is pushed only here; later season changes pass false and keep
        // it.
        applySeasons(w, true);
        Dwellers.apply(s);
        Crops.apply(w);
        // startSub is clamped to 0..12 for the array lookup.
        Nights68.LOGGER.info("68 Nights: {}-day seasons, starts {}, brightness {}%, {} nights, true darkness {}, sleeping {}, mob spawns {}, ores {}, dungeons {}, infected {}{}, chat {}, multiplayer commands {}",
                w.seasonDays, SUB_SEASONS[Math.max(0, Math.min(12, w.startSub))],
                w.brightness, w.night.label, w.trueDarkness ? "on" : "off",
                w.sleeping ? "on" : "off", rateLabel(w.mobRate), rateLabel(w.oreRate) + (w.noCaves ? ", no caves" : ""), rateLabel(w.dungeonRate),
                w.infected ? "on" : "off", w.infectedPriority ? " (priority)" : "", w.chat ? "on" : "off",
                w.mpUnknown ? "as mp_gate.js has it" : (w.mpCommands ? "on" : "off"));
    }

    /** Forget server state when one stops, so a closed world's settings
     *  don't leak into the next one. */
    public static void onServerStopped() {
        // Clearing the cache makes the next server's resolve read its own disk; spawn rate returns
        // to 1 and Serene Seasons gets its own values back.
        server = null;
        resolved = null;
        resolvedFor = new java.lang.ref.WeakReference<>(null);
        SpawnRate.apply(1f);
        restoreSeasons();
    }

    /** Write the server's current settings for this world. */
    public static void save(MinecraftServer s) {
        // Writes the server field, not a fresh resolve, so nothing is written before
        // onServerStarting has set it.
        if (server == null) return;
        Properties p = toProperties(server);
        // The file is created or overwritten; a write failure is only logged, and the in-memory
        // settings stay as they are.
        try (Writer out = Files.newBufferedWriter(file(s))) {
            p.store(out, "68: The Redo world settings (Extra Customization). Change in game with /68world.");
        } catch (IOException e) {
            Nights68.LOGGER.warn("68 Nights: couldn't save 68world.properties ({})", e.toString());
        }
    }

    /** The file contents for a settings value. `multiplayerCommands` is left
     *  out while it is unknown (see {@link #mpUnknown}). */
    public static Properties toProperties(WorldSettings w) {
        // Several keys differ from field names, e.g. startingSubSeason, mobSpawnRate,
        // infectedSpawning, chatSystem, windSpeed, hordeEveryDays, factionWar, endItButton,
        // oceanRework and gracePeriod, and fromProperties must read exactly these keys.
        Properties p = new Properties();
        p.setProperty("seasonDays", String.valueOf(w.seasonDays));
        p.setProperty("startingSubSeason", String.valueOf(w.startSub));
        p.setProperty("brightness", String.valueOf(w.brightness));
        p.setProperty("nightBrightness", w.night.id());
        p.setProperty("trueDarkness", String.valueOf(w.trueDarkness));
        p.setProperty("sleeping", String.valueOf(w.sleeping));
        p.setProperty("mobSpawnRate", String.valueOf(w.mobRate));
        p.setProperty("oreRate", String.valueOf(w.oreRate));
        p.setProperty("dungeonRate", String.valueOf(w.dungeonRate));
        p.setProperty("noCaves", String.valueOf(w.noCaves));
        p.setProperty("infectedSpawning", String.valueOf(w.infected));
        p.setProperty("infectedPriority", String.valueOf(w.infectedPriority));
        p.setProperty("chatSystem", String.valueOf(w.chat));
        p.setProperty("proximityChatRange", String.valueOf(w.chatRange));
        // Leaving the key out keeps mpUnknown true when the file is read again.
        if (!w.mpUnknown) p.setProperty("multiplayerCommands", String.valueOf(w.mpCommands));
        p.setProperty("hungerRate", String.valueOf(w.hungerRate));
        p.setProperty("thirstRate", String.valueOf(w.thirstRate));
        p.setProperty("windSpeed", String.valueOf(w.windRate));
        p.setProperty("rainRarity", String.valueOf(w.rainRarity));
        p.setProperty("stormRarity", String.valueOf(w.stormRarity));
        p.setProperty("tornadoes", String.valueOf(w.tornadoes));
        p.setProperty("tornadoRarity", String.valueOf(w.tornadoRarity));
        p.setProperty("randomHordes", String.valueOf(w.randomHordes));
        p.setProperty("hordeNights", String.valueOf(w.hordeNights));
        p.setProperty("hordeEveryDays", String.valueOf(w.hordeEvery));
        p.setProperty("raiderNight", String.valueOf(w.raiderNight));
        p.setProperty("hordeGrowth", String.valueOf(w.hordeGrowth));
        p.setProperty("lightBurnout", String.valueOf(w.lightBurnout));
        p.setProperty("rtpRange", String.valueOf(w.rtpRange));
        p.setProperty("lightDuration", String.valueOf(w.lightDuration));
        p.setProperty("dayMinutes", String.valueOf(w.dayMinutes));
        p.setProperty("dwellers", String.valueOf(w.dwellers));
        p.setProperty("originSurface", String.valueOf(w.originSurface));
        p.setProperty("dwellerRate", String.valueOf(w.dwellerRate));
        p.setProperty("permaTime", String.valueOf(w.permaTime));
        p.setProperty("permaSeason", String.valueOf(w.permaSeason));
        p.setProperty("randomSpawns", String.valueOf(w.randomSpawns));
        p.setProperty("villageMode", String.valueOf(w.villageMode));
        p.setProperty("villageDanger", String.valueOf(w.villageDanger));
        p.setProperty("factionWar", String.valueOf(w.war));
        p.setProperty("npcLoot", String.valueOf(w.npcLoot));
        p.setProperty("villageTrade", String.valueOf(w.villageTrade));
        p.setProperty("townLaws", String.valueOf(w.townLaws));
        p.setProperty("hiredHands", String.valueOf(w.hiredHands));
        p.setProperty("skillTree", String.valueOf(w.skillTree));
        p.setProperty("skillXpRate", String.valueOf(w.skillXpRate));
        p.setProperty("nightMinutes", String.valueOf(w.nightMinutes));
        // Comma-joined; an empty set writes an empty string, which reads back as an empty set.
        p.setProperty("commandsOff", String.join(",", w.commandsOff));
        p.setProperty("endItButton", String.valueOf(w.endIt));
        p.setProperty("starving", String.valueOf(w.starving));
        p.setProperty("seasonalCrops", String.valueOf(w.seasonalCrops));
        p.setProperty("claimProtection", String.valueOf(w.claimProtection));
        p.setProperty("premadeFactions", String.valueOf(w.premadeFactions));
        p.setProperty("premadeFactionCount", String.valueOf(w.premadeCount));
        p.setProperty("playerFactions", String.valueOf(w.playerFactions));
        p.setProperty("debugScreen", String.valueOf(w.debugScreen));
        p.setProperty("allowF1", String.valueOf(w.allowF1));
        p.setProperty("landClaims", String.valueOf(w.landClaims));
        p.setProperty("hygiene", String.valueOf(w.hygiene));
        p.setProperty("impairedHearing", String.valueOf(w.impairedHearing));
        p.setProperty("randomNights", String.valueOf(w.randomNights));
        p.setProperty("healthHunger", String.valueOf(w.healthHunger));
        p.setProperty("combatTag", String.valueOf(w.combatTag));
        p.setProperty("combatPlayerDamage", String.valueOf(w.combatPlayerDamage));
        p.setProperty("combatEnemyNear", String.valueOf(w.combatEnemyNear));
        p.setProperty("combatAnyDamage", String.valueOf(w.combatAnyDamage));
        p.setProperty("combatRange", String.valueOf(w.combatRange));
        p.setProperty("deathRank", String.valueOf(w.deathRank));
        p.setProperty("hearingLoss", String.valueOf(w.hearingLoss));
        p.setProperty("extraInjuries", String.valueOf(w.extraInjuries));
        p.setProperty("extraExtraInjuries", String.valueOf(w.extraExtraInjuries));
        // Written even when empty, so an empty set reads back as empty instead of falling back to
        // InjuryTypes.legacy().
        p.setProperty("injuries", String.join(",", w.injuries));
        p.setProperty("oceanRework", String.valueOf(w.ocean));
        p.setProperty("abyss", String.valueOf(w.abyss));
        p.setProperty("sea", String.join(",", w.sea));
        p.setProperty("deepOceans", String.valueOf(w.deepOceans));
        p.setProperty("deepWorld", String.valueOf(w.deepWorld));
        p.setProperty("abyssWorld", String.valueOf(w.abyssWorld));
        p.setProperty("resourcePacks", String.valueOf(w.resourcePacks));
        p.setProperty("skyAdd", String.valueOf(w.skyAdd));
        p.setProperty("bigTrees", String.valueOf(w.bigTrees));
        p.setProperty("stamina", String.valueOf(w.stamina));
        p.setProperty("taczCrawl", String.valueOf(w.taczCrawl));
        p.setProperty("keepHungerThirst", String.valueOf(w.keepHungerThirst));
        // fromProperties splits this on the escaped pipe, so a comma inside an id survives.
        p.setProperty("shopOff", String.join("|", w.shopOff)); // joined on | rather than a comma
        p.setProperty("industrialTools", String.valueOf(w.industrialTools));
        p.setProperty("clothing", String.valueOf(w.clothing));
        p.setProperty("combatSeconds", String.valueOf(w.combatSeconds));
        p.setProperty("starterKit", String.valueOf(w.starterKit));
        p.setProperty("gracePeriod", String.valueOf(w.graceOn));
        p.setProperty("gracePeriodMinutes", String.valueOf(w.graceMinutes));
        return p;
    }

    /**
     * Any read failure returns plain defaults, without logging.
     */
    private static WorldSettings read(Path f) {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(f)) {
            p.load(in);
        } catch (IOException e) {
            return new WorldSettings();
        }
        return fromProperties(p);
    }

    /**
     * Each key missing or unparseable falls back to a default, and some of these differ from the
     * field initializers, e.g. infectedSpawning defaults to true and an absent commandsOff means
     * an empty set.
     */
    public static WorldSettings fromProperties(Properties p) {
        WorldSettings w = new WorldSettings();
        // E.g. "10" becomes 9 and "500" becomes 120.
        w.seasonDays = clampDays(parse(p.getProperty("seasonDays"), 9));
        // Clamped to 0..12 so it always indexes SUB_SEASONS.
        w.startSub = Math.max(0, Math.min(12, parse(p.getProperty("startingSubSeason"), 1)));
        w.brightness = Math.max(10, Math.min(200, parse(p.getProperty("brightness"), 100)));
        w.night = NightPreset.byId(p.getProperty("nightBrightness", "normal"));
        w.trueDarkness = Boolean.parseBoolean(p.getProperty("trueDarkness", "false"));
        w.sleeping = Boolean.parseBoolean(p.getProperty("sleeping", "false"));
        // A bad number falls to 1 here, and "NaN" parses but clampRate turns it into 1.
        try { w.mobRate = clampRate(Float.parseFloat(p.getProperty("mobSpawnRate", "1").trim())); }
        catch (NumberFormatException e) { w.mobRate = 1f; }
        // oreRate/dungeonRate fall back to the old booleans `ores`/`dungeons`.
        w.oreRate = clampGenRate(parseF(p.getProperty("oreRate"), Boolean.parseBoolean(p.getProperty("ores", "true")) ? 1f : 0f));
        // With no dungeonRate key and dungeons=false, the fallback is 0, which clampGenRate keeps
        // as "None".
        w.dungeonRate = clampGenRate(parseF(p.getProperty("dungeonRate"), Boolean.parseBoolean(p.getProperty("dungeons", "true")) ? 1f : 0f));
        w.noCaves = Boolean.parseBoolean(p.getProperty("noCaves", "false"));
        w.infected = Boolean.parseBoolean(p.getProperty("infectedSpawning", "true"));
        w.infectedPriority = Boolean.parseBoolean(p.getProperty("infectedPriority", "false"));
        w.chat = Boolean.parseBoolean(p.getProperty("chatSystem", "false"));
        // Clamped, not snapped: 40 stays 40.
        w.chatRange = Math.max(4, Math.min(1024, parse(p.getProperty("proximityChatRange"), 48)));
        String mp = p.getProperty("multiplayerCommands");
        w.mpCommands = Boolean.parseBoolean(mp); // absent → false
        w.mpUnknown = (mp == null); // settings that predate the key
        // Snapped to APPETITE_RATES; a NaN value would give its first step, 0.25.
        w.hungerRate = nearest(APPETITE_RATES, parseF(p.getProperty("hungerRate"), 1f));
        w.thirstRate = nearest(APPETITE_RATES, parseF(p.getProperty("thirstRate"), 1f));
        w.windRate = nearest(WIND_RATES, parseF(p.getProperty("windSpeed"), 1f));
        w.rainRarity = nearest(RARITIES, parseF(p.getProperty("rainRarity"), 1f));
        w.stormRarity = nearest(RARITIES, parseF(p.getProperty("stormRarity"), 1f));
        w.tornadoes = Boolean.parseBoolean(p.getProperty("tornadoes", "true"));
        w.tornadoRarity = nearest(TORNADO_RARITIES, parseF(p.getProperty("tornadoRarity"), 1f));
        w.randomHordes = Boolean.parseBoolean(p.getProperty("randomHordes", "false"));
        w.hordeNights = Boolean.parseBoolean(p.getProperty("hordeNights", "false"));
        // Clamped to 1..30, the span of HORDE_DAYS.
        w.hordeEvery = Math.max(1, Math.min(30, parse(p.getProperty("hordeEveryDays"), 7)));
        w.raiderNight = Math.max(0, Math.min(50, parse(p.getProperty("raiderNight"), 5)));
        w.hordeGrowth = nearest(HORDE_GROWTH, parseF(p.getProperty("hordeGrowth"), 1.25f));
        w.lightBurnout = Boolean.parseBoolean(p.getProperty("lightBurnout", "false"));
        // Clamped to RTP_MIN..RTP_MAX but not snapped, so 7,000 stays 7,000.
        w.rtpRange = Math.max(100, Math.min(100_000_000, parse(p.getProperty("rtpRange"), 5000)));
        w.lightDuration = nearest(LIGHT_DURATIONS, parseF(p.getProperty("lightDuration"), 1f));
        // Parsed as a float and truncated, so "7.9" gives 7, then clamped to 0..120.
        w.dayMinutes = clampMinutes((int) parseF(p.getProperty("dayMinutes"), 0f));
        w.dwellers = Boolean.parseBoolean(p.getProperty("dwellers", "true"));
        w.originSurface = Boolean.parseBoolean(p.getProperty("originSurface", "false"));
        w.dwellerRate = nearest(DWELLER_RATES, parseF(p.getProperty("dwellerRate"), 1f));
        // Parsed as a float, truncated and clamped to 0..2, matching PERMA_LABELS.
        w.permaTime = Math.max(0, Math.min(2, (int) parseF(p.getProperty("permaTime"), 0f)));
        // Clamped to 0..12; 0 is off and 1..12 are the SUB_SEASONS entries.
        w.permaSeason = Math.max(0, Math.min(12, parse(p.getProperty("permaSeason"), 0)));
        w.randomSpawns = Boolean.parseBoolean(p.getProperty("randomSpawns", "false"));
        w.villageMode = Math.max(0, Math.min(2, parse(p.getProperty("villageMode"), 1)));
        w.villageDanger = Math.max(0, Math.min(2, parse(p.getProperty("villageDanger"), 1)));
        w.war = Boolean.parseBoolean(p.getProperty("factionWar", "true"));
        w.npcLoot = Boolean.parseBoolean(p.getProperty("npcLoot", "false"));
        w.villageTrade = Boolean.parseBoolean(p.getProperty("villageTrade", "false"));
        w.townLaws = Boolean.parseBoolean(p.getProperty("townLaws", "false"));
        w.hiredHands = Boolean.parseBoolean(p.getProperty("hiredHands", "false"));
        w.skillTree = Boolean.parseBoolean(p.getProperty("skillTree", "false"));
        w.skillXpRate = nearest(SKILL_XP_RATES, parseF(p.getProperty("skillXpRate"), 1f));
        w.nightMinutes = clampMinutes((int) parseF(p.getProperty("nightMinutes"), 0f));
        // An absent key leaves this empty, so every group is on, unlike a fresh WorldSettings
        // whose set starts with every group switched off.
        w.commandsOff = new TreeSet<>();
        for (String c : p.getProperty("commandsOff", "").split(",")) { if (!c.isBlank()) w.commandsOff.add(c.trim()); }
        w.endIt = Boolean.parseBoolean(p.getProperty("endItButton", "true")); // ON by default
        w.starving = Boolean.parseBoolean(p.getProperty("starving", "true")); // ON by default
        w.seasonalCrops = Boolean.parseBoolean(p.getProperty("seasonalCrops", "false"));
        // Parsed as a float, truncated and clamped to 0..2, matching CLAIM_LABELS.
        w.claimProtection = Math.max(0, Math.min(2, (int) parseF(p.getProperty("claimProtection"), 0f)));
        w.premadeFactions = Boolean.parseBoolean(p.getProperty("premadeFactions", "false"));
        // E.g. "12" gives 10 and "1" gives 2.
        w.premadeCount = Math.max(2, Math.min(10, (int) parseF(p.getProperty("premadeFactionCount"), 4f)));
        w.playerFactions = Boolean.parseBoolean(p.getProperty("playerFactions", "true"));
        w.debugScreen = Boolean.parseBoolean(p.getProperty("debugScreen", "true"));
        w.allowF1 = Boolean.parseBoolean(p.getProperty("allowF1", "true"));
        w.landClaims = Boolean.parseBoolean(p.getProperty("landClaims", "false"));
        w.hygiene = Boolean.parseBoolean(p.getProperty("hygiene", "false"));
        w.impairedHearing = Boolean.parseBoolean(p.getProperty("impairedHearing", "false"));
        w.randomNights = Boolean.parseBoolean(p.getProperty("randomNights", "false"));
        w.healthHunger = Boolean.parseBoolean(p.getProperty("healthHunger", "false"));
        w.combatTag = Boolean.parseBoolean(p.getProperty("combatTag", "false"));
        w.combatPlayerDamage = Boolean.parseBoolean(p.getProperty("combatPlayerDamage", "true"));
        w.combatEnemyNear = Boolean.parseBoolean(p.getProperty("combatEnemyNear", "false"));
        w.combatAnyDamage = Boolean.parseBoolean(p.getProperty("combatAnyDamage", "false"));
        // Clamped to 4..128 blocks.
        w.combatRange = Math.max(4, Math.min(128, parse(p.getProperty("combatRange"), 32)));
        w.deathRank = Boolean.parseBoolean(p.getProperty("deathRank", "true"));
        w.hearingLoss = Boolean.parseBoolean(p.getProperty("hearingLoss", "true"));
        w.extraInjuries = Boolean.parseBoolean(p.getProperty("extraInjuries", "false"));
        w.extraExtraInjuries = Boolean.parseBoolean(p.getProperty("extraExtraInjuries", "false"));
        // Only a missing key gives the legacy set; a present but empty key gives an empty set.
        if (p.getProperty("injuries") == null) {
            w.injuries = InjuryTypes.legacy();   // settings without the key
        } else {
            w.injuries = new TreeSet<>(); // unknown ids are ignored
            for (String c : p.getProperty("injuries", "").split(","))
                if (!c.isBlank() && InjuryTypes.ALL.containsKey(c.trim())) w.injuries.add(c.trim());
        }
        w.ocean = Boolean.parseBoolean(p.getProperty("oceanRework", "false"));
        w.abyss = Boolean.parseBoolean(p.getProperty("abyss", "false"));
        w.sea = new TreeSet<>();
        // Only ids in SeaTypes.ALL are kept, then the set goes through SeaTypes.fillIfEmpty.
        for (String c : p.getProperty("sea", "").split(",")) if (!c.isBlank() && SeaTypes.ALL.containsKey(c.trim())) w.sea.add(c.trim());
        SeaTypes.fillIfEmpty(w);
        w.deepOceans = Boolean.parseBoolean(p.getProperty("deepOceans", "false"));
        w.deepWorld = Boolean.parseBoolean(p.getProperty("deepWorld", "false"));
        w.abyssWorld = Boolean.parseBoolean(p.getProperty("abyssWorld", "false"));
        // Clamped to 0..2; an unparseable value gives 1.
        try { w.resourcePacks = Math.max(0, Math.min(2, Integer.parseInt(p.getProperty("resourcePacks", "1").trim()))); }
        catch (NumberFormatException ex) { w.resourcePacks = 1; }
        // This has to come after both deepWorld and abyssWorld are read, or reading deepWorld
        // would overwrite it.
        if (w.abyssWorld) w.deepWorld = true; // an abyss world is always a deep world
        // E.g. 150 gives 112, which is 38 away against 58 for 208.
        w.skyAdd = nearestInt(SKY_ADDS, parse(p.getProperty("skyAdd"), 0));
        w.bigTrees = Boolean.parseBoolean(p.getProperty("bigTrees", "false"));
        w.stamina = Boolean.parseBoolean(p.getProperty("stamina", "false"));
        w.taczCrawl = Boolean.parseBoolean(p.getProperty("taczCrawl", "false"));
        w.keepHungerThirst = Boolean.parseBoolean(p.getProperty("keepHungerThirst", "false"));
        // The pipe is escaped because split takes a regex, and a bare "|" would match the empty
        // string and split between every character.
        w.shopOff = new TreeSet<>(); for (String c : p.getProperty("shopOff", "").split("\\|")) { if (!c.isBlank()) w.shopOff.add(c.trim()); }
        w.industrialTools = Boolean.parseBoolean(p.getProperty("industrialTools", "false"));
        w.clothing = Boolean.parseBoolean(p.getProperty("clothing", "true"));
        // Clamped to 5..600 seconds rather than snapped onto COMBAT_SECONDS.
        w.combatSeconds = Math.max(5, Math.min(600, parse(p.getProperty("combatSeconds"), 20)));
        w.starterKit = Boolean.parseBoolean(p.getProperty("starterKit", "false"));
        w.graceOn = Boolean.parseBoolean(p.getProperty("gracePeriod", "false"));
        // Snapped onto GRACE_STEPS, e.g. 100 gives 120, which is 20 away against 40 for 60.
        w.graceMinutes = clampGrace(parse(p.getProperty("gracePeriodMinutes"), 1440));
        return w;
    }

    /** Snap an int value onto the nearest allowed menu value. */
    public static int nearestInt(java.util.List<Integer> values, int v) {
        // Ties keep the earlier entry, and an empty list throws on get(0).
        int best = values.get(0);
        for (int s : values) if (Math.abs(s - v) < Math.abs(best - v)) best = s;
        return best;
    }

    /** Serene Seasons' season config object, looked up reflectively; null without the mod. */
    @Nullable
    private static Object ssConfig() {
        // Reads the static field "seasons" of Serene Seasons' config class; any Throwable gives
        // null, so each season step does nothing without the mod.
        try { return Class.forName("sereneseasons.init.ModConfig").getField("seasons").get(null); }
        catch (Throwable t) { return null; }
    }

    /** The season length Serene Seasons currently runs, in days. */
    private static int currentSeasonDays() {
        Object c = ssConfig();
        // Three sub-seasons make a season, e.g. 8 gives 24 and 50 gives 150, clamped to 120; 24 is
        // the fallback.
        try { return c == null ? 24 : clampDays(c.getClass().getField("subSeasonDuration").getInt(c) * 3); }
        catch (Throwable t) { return 24; }
    }

    private static int currentStartSub() {
        Object c = ssConfig();
        // Returns the raw value without clamping, or 1 when unavailable.
        try { return c == null ? 1 : c.getClass().getField("startingSubSeason").getInt(c); }
        catch (Throwable t) { return 1; }
    }

    /** Push the season length (and optionally the start) into Serene Seasons'
     *  config, remembering its own values the first time. */
    public static void applySeasons(WorldSettings w, boolean includeStart) {
        // Serene Seasons' own values are recorded only on the first call, so later calls cannot
        // overwrite them with these settings' values; the config is written through set, reloaded,
        // and the fields are set after reload so they hold these values whatever load leaves.
        Object c = ssConfig();
        if (c == null) return;
        try {
            Field days = c.getClass().getField("subSeasonDuration");
            Field start = c.getClass().getField("startingSubSeason");
            if (fileSubDays == null) {
                fileSubDays = days.getInt(c);
                fileStart = start.getInt(c);
            }
            set(c, "time_settings", "sub_season_duration", Math.max(1, w.seasonDays / 3));
            if (includeStart) set(c, "time_settings", "starting_sub_season", w.startSub);
            reload(c);
            // seasonDays over 3, at least 1, e.g. 9 gives 3; includeStart false leaves the
            // starting sub-season untouched.
            days.setInt(c, Math.max(1, w.seasonDays / 3));
            if (includeStart) start.setInt(c, w.startSub);
        } catch (Throwable t) {
            // Any reflection failure is only logged; the settings object is unchanged.
            Nights68.LOGGER.warn("68 Nights: couldn't set the Serene Seasons season length ({})", t.toString());
        }
    }

    /** Put Serene Seasons' own values back. */
    private static void restoreSeasons() {
        // Failures here are ignored silently, and the recorded originals are kept.
        Object c = ssConfig();
        if (c != null && fileSubDays != null) {
            try {
                set(c, "time_settings", "sub_season_duration", fileSubDays);
                set(c, "time_settings", "starting_sub_season", fileStart);
                reload(c);
                c.getClass().getField("subSeasonDuration").setInt(c, fileSubDays);
                c.getClass().getField("startingSubSeason").setInt(c, fileStart);
            } catch (Throwable e) {}
        }
    }

    /**
     * Calls the config's public set(List, Object) with the path [section, key]; any failure is
     * ignored.
     */
    private static void set(Object c, String section, String key, int value) {
        try {
            Method m = c.getClass().getMethod("set", List.class, Object.class);
            m.invoke(c, List.of(section, key), value);
        } catch (Throwable e) {}
    }

    /**
     * Calls the config's public no-argument load; any failure is ignored.
     */
    private static void reload(Object c) {
        try { c.getClass().getMethod("load").invoke(c); } catch (Throwable e) {}
    }

    /** Change the season length mid-game, scaling Serene Seasons' saved cycle
     *  ticks so the current position in the year is kept. */
    public static void changeSeasonLength(MinecraftServer s, int newDays) {
        // Does nothing before onServerStarting has set server.
        if (server == null) return;
        int old = server.seasonDays;
        newDays = clampDays(newDays);
        try {
            Level overworld = s.m_129783_();
            Class<?> handler = Class.forName("sereneseasons.season.SeasonHandler");
            Object data = handler.getMethod("getSeasonSavedData", Level.class).invoke(null, overworld);
            Field ticks = data.getClass().getField("seasonCycleTicks");
            int t = ticks.getInt(data);
            // The product is taken in long before dividing, so large tick counts don't overflow;
            // e.g. 30,000 ticks from 9 to 18 days becomes 60,000. Math.max guards an old length of
            // 0.
            ticks.setInt(data, (int) ((long) t * newDays / Math.max(1, old)));
            ((SavedData) data).m_77762_();
            // The new length is stored before applySeasons, which reads it, and the starting
            // sub-season is left as it is.
            server.seasonDays = newDays;
            applySeasons(server, false);
            handler.getMethod("sendSeasonUpdate", Level.class).invoke(null, overworld);
        } catch (Throwable e) {
            // On any failure the saved ticks stay unscaled, but the new length is still stored and
            // pushed into Serene Seasons' config.
            server.seasonDays = newDays;
            applySeasons(server, false);
        }
    }
}
