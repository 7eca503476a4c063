/*
 * Builds the client's option widgets, each bound to one field or set inside a single WorldSettings
 * instance, and groups them into titled sections for the settings tabs. The list fields turn
 * WorldSettings' value arrays into the option lists that PickButton steps through. all() creates
 * one widget per string key: it reads the current value from w and writes every change straight
 * back into w through a lambda. The section tables are ordered rows of a title followed by widget
 * keys, and left(), right(), survivalLeft() and survivalRight() each build a fresh map with all()
 * and return the widgets named in a slice of those rows.
 */
package com.lk.nights68.client;

import com.lk.nights68.CommandToggles;
import com.lk.nights68.InjuryTypes;
import com.lk.nights68.NightPreset;
import com.lk.nights68.SeaTypes;
import com.lk.nights68.WorldSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Client option widgets over the shared WorldSettings. */
public final class SeasonWidgets {
    /**
     * Filled by the static block below with 3 to 120 in steps of 3, which gives 40 entries (3, 6,
     * ..., 120).
     */
    public static final List<Integer> DAYS = new ArrayList<>();
    /**
     * Holds 0 to 12 (13 entries), used both as indexes into WorldSettings.SUB_SEASONS for the
     * start season and as the perma-season values.
     */
    public static final List<Integer> STARTS = new ArrayList<>();
    /**
     * This list and the next four are boxed copies of the WorldSettings arrays, made in the static
     * block so PickButton can take a List.
     */
    public static final List<Integer> BRIGHTNESS = new ArrayList<>();
    public static final List<Float> RATES = new ArrayList<>();
    public static final List<Float> GEN_RATES = new ArrayList<>();
    public static final List<Integer> RANGES = new ArrayList<>();
    /**
     * Shared by the hunger and the thirst pickers, so both offer the same multipliers.
     */
    public static final List<Float> APPETITE = floats(WorldSettings.APPETITE_RATES);
    public static final List<Float> WIND = floats(WorldSettings.WIND_RATES);
    public static final List<Float> RARITY = floats(WorldSettings.RARITIES);
    /**
     * Tornado rarity has its own array, separate from the RARITY list that rain and storms use.
     */
    public static final List<Float> TORNADO_RARITY = floats(WorldSettings.TORNADO_RARITIES);
    public static final List<Float> GROWTH = floats(WorldSettings.HORDE_GROWTH);
    /**
     * Copied from WorldSettings.HORDE_DAYS in the static block, so its values stay in the same
     * order as that array.
     */
    public static final List<Integer> HORDE_DAYS = new ArrayList<>();
    /**
     * A fixed, immutable list of 14 horde-night numbers; 0 is labelled "never" by the raider
     * picker.
     */
    public static final List<Integer> RAIDER_NIGHTS = List.of(0, 1, 2, 3, 4, 5, 6, 8, 10, 12, 15, 20, 25, 30);
    /**
     * Filled from WorldSettings.RTP_RANGES in the static block; the RTP picker snaps the stored
     * range to one of these values with nearestRange().
     */
    public static final List<Integer> RTP_RANGES = new ArrayList<>();
    static {
        // Java runs static initialisers in textual order, so the empty lists declared above
        // already exist when this block fills them, and the floats() fields declared after the
        // block are set later still.
        for (int d = 3; d <= 120; d += 3) DAYS.add(d);
        for (int i = 0; i <= 12; i++) STARTS.add(i);
        for (int b : WorldSettings.BRIGHTNESS_STEPS) BRIGHTNESS.add(b);
        for (float r : WorldSettings.MOB_RATES) RATES.add(r);
        for (float r : WorldSettings.GEN_RATES) GEN_RATES.add(r);
        for (int r : WorldSettings.CHAT_RANGES) RANGES.add(r);
        for (int d : WorldSettings.HORDE_DAYS) HORDE_DAYS.add(d);
        for (int r : WorldSettings.RTP_RANGES) RTP_RANGES.add(r);
    }
    /**
     * These three are declared after the static block but do not depend on it, because each is
     * built directly by floats().
     */
    public static final List<Float> LIGHT_DURATIONS = floats(WorldSettings.LIGHT_DURATIONS);
    public static final List<Float> DWELLER_RATES = floats(WorldSettings.DWELLER_RATES);
    public static final List<Float> SKILL_XP_RATES = floats(WorldSettings.SKILL_XP_RATES);

    /**
     * Boxes each float into a new mutable list in array order; an empty array gives an empty list.
     */
    private static List<Float> floats(float[] values) {
        List<Float> list = new ArrayList<>();
        for (float f : values) list.add(f);
        return list;
    }

    /** 1 is "Normal"; above 1 reads as that many times rarer, below 1 as that many times more. */
    private static String rarity(float r) {
        // The comparison is exact, so only a value stored as exactly 1.0F reads "Normal". For r =
        // 2 the result is times(2) + " rarer", and for r = 0.5 it is times(1 / 0.5) = times(2) + "
        // more".
        if (r == 1.0F) return "Normal";
        return r > 1.0F ? WorldSettings.times(r) + " rarer" : WorldSettings.times(1.0F / r) + " more";
    }

    /**
     * There are no instances; every member is static.
     */
    private SeasonWidgets() {}

    /**
     * Returns the same widget it was given, with a Tooltip built from the text attached, so a
     * constructor call can be wrapped inline inside widgets.put().
     */
    private static <T extends AbstractWidget> T tip(T widget, String text) {
        widget.m_257544_(Tooltip.m_257550_(Component.m_237113_(text)));
        return widget;
    }

    /**
     * Builds a Boolean CycleButton that starts at value, sits at 0,0 with height 20 and labels
     * itself with name. The change callback ignores the button and passes only the new value to
     * set; the screen that lays the widgets out gives them their positions.
     */
    private static CycleButton<Boolean> toggle(int width, String name, boolean value, Consumer<Boolean> set) {
        return CycleButton.m_168916_(value).m_168936_(0, 0, width, 20, Component.m_237113_(name),
                (button, v) -> set.accept(v));
    }

    /** Snap a raw combat range to the closest of the fixed combat range options. */
    private static int nearestRange68(int r) {
        // Assumes COMBAT_RANGES has at least one entry. The strict < keeps the earlier option on a
        // tie: with options 16 and 32, r = 24 is 8 from both and stays at 16.
        int best = WorldSettings.COMBAT_RANGES[0];
        for (int c : WorldSettings.COMBAT_RANGES) if (Math.abs(c - r) < Math.abs(best - r)) best = c;
        return best;
    }

    /**
     * Same snapping as nearestRange68() but over COMBAT_SECONDS, and ties keep the earlier option
     * in the same way; the int subtraction fits because stored tag lengths are seconds.
     */
    private static int nearestCombat(int s) {
        int best = WorldSettings.COMBAT_SECONDS[0];
        for (int c : WorldSettings.COMBAT_SECONDS) if (Math.abs(c - s) < Math.abs(best - s)) best = c;
        return best;
    }

    private static int nearestRange(int r) {
        int best = WorldSettings.RTP_RANGES[0];
        // The subtraction is done in long so that c - r cannot wrap around for any int r, for
        // example r = Integer.MIN_VALUE against a range in the millions.
        for (int c : WorldSettings.RTP_RANGES) if (Math.abs((long) c - r) < Math.abs((long) best - r)) best = c;
        return best;
    }

    /** The "Presets..." button; beforeOpen (if any) runs before the preset screen opens. */
    public static AbstractWidget presetsButton(int width, Runnable beforeOpen) {
        return tip(Button.m_253074_(Component.m_237113_("Presets..."), b -> {
            Minecraft mc = Minecraft.m_91087_();
            // The parent is read before beforeOpen runs, so PresetScreen is always given the
            // screen that was showing when the button was clicked, whatever beforeOpen does.
            Screen parent = mc.f_91080_;
            // beforeOpen may be null; when it is set, it runs before the screen switch.
            if (beforeOpen != null) beforeOpen.run();
            mc.m_91152_(new PresetScreen(parent));
        }).m_252987_(0, 0, width, 20).m_253136_(),
                "Save these settings (both tabs) as a preset, or load or delete one.");
    }

    /**
     * Builds a new widget for every key on each call, and the LinkedHashMap keeps them in
     * insertion order. Each PickButton gets its option list, a label function, an initial value, a
     * setter that writes into w, and beforeOpen. Where an initial value is clamped or snapped,
     * that keeps it among the listed options and keeps any label array index in range.
     */
    public static Map<String, AbstractWidget> all(WorldSettings w, int width, Runnable beforeOpen) {
        Map<String, AbstractWidget> widgets = new LinkedHashMap<>();
        // The label is the day count plus " days", so 30 shows as "30 days".
        widgets.put("seasons", tip(new PickButton<>(width, "Seasons", DAYS, d -> d + " days",
                w.seasonDays, v -> w.seasonDays = v, beforeOpen),
                "How long each season lasts (a year is four of them). Click for the list or scroll over it."));
        // The label indexes SUB_SEASONS with the option value itself, so every entry of STARTS (0
        // to 12) has to be a valid index into that array.
        widgets.put("start", tip(new PickButton<>(width, "Start", STARTS,
                i -> WorldSettings.SUB_SEASONS[i], w.startSub, v -> w.startSub = v, beforeOpen),
                "The season the world starts in."));
        // The options are every NightPreset constant in declaration order, each shown by its label
        // field.
        widgets.put("nights", tip(new PickButton<>(width, "Nights", Arrays.asList(NightPreset.values()),
                p -> p.label, w.night, v -> w.night = v, beforeOpen),
                "How dark nights get. Pitch Black: no moonlight. Abyss: no moonlight and no faint glow, unlit places are pure black. Void and Oblivion: that, and torches and lamps only reach 3/4 or 1/2 as far at night."));
        widgets.put("brightness", tip(new PickButton<>(width, "Brightness", BRIGHTNESS,
                level -> level + "%", w.brightness, v -> w.brightness = v, beforeOpen),
                "How bright shade, indoors, caves and nights are, like a camera's exposure. Sunlight and torchlight stay as bright as they are, and light keeps its colour. At anything but 100%, shaders are switched off in this world."));
        widgets.put("trueDarkness", tip(toggle(width, "True darkness", w.trueDarkness,
                v -> w.trueDarkness = v),
                "No light at all is pitch black (caves, moonless nights). On: shaders are switched off in this world."));
        // Clamped to 0..2 to match both the option list and the PERMA_LABELS index; a stored 5
        // shows as 2, and a stored -1 shows as 0.
        widgets.put("permaTime", tip(new PickButton<>(width, "Perma",
                List.of(0, 1, 2), v -> WorldSettings.PERMA_LABELS[v], Math.max(0, Math.min(2, w.permaTime)),
                v -> w.permaTime = v, beforeOpen),
                "Time stands still: always day (noon) or always night (midnight). Off: days and nights pass as normal. Days and seasons still go by (the calendar keeps counting)."));
        // Clamped to 0..12, the range of STARTS, before permaSeasonLabel formats it.
        widgets.put("permaSeason", tip(new PickButton<>(width, "Perma season", STARTS,
                WorldSettings::permaSeasonLabel, Math.max(0, Math.min(12, w.permaSeason)),
                v -> w.permaSeason = v, beforeOpen),
                "The season stands still: pick one (early, mid or late spring, summer, autumn or winter) and the world stays in it for good: weather, temperature, crops and colours. Off: the seasons come and go as normal."));
        widgets.put("randomSpawns", tip(toggle(width, "Random spawns", w.randomSpawns,
                v -> w.randomSpawns = v),
                "New players start somewhere random, and so does anyone who dies without a bed to respawn at, anywhere within the /rtp range. Off: everyone starts at the world spawn."));
        // The same clamp to 0..2 keeps VILLAGE_MODES[v] inside its three labels.
        widgets.put("villageMode", tip(new PickButton<>(width, "Villages", List.of(0, 1, 2),
                v -> WorldSettings.VILLAGE_MODES[v], Math.max(0, Math.min(2, w.villageMode)),
                v -> w.villageMode = v, beforeOpen),
                "Reworked: villages become settlements of survivors: walled Warden towns with armed guards and turrets, open Drifter villages, Reaver raider camps, overrun towns and ruins, with reputation, trading, jobs and beds to rent. Vanilla: villages stay as they are. Ruins only: every village is abandoned (some overrun)."));
        // Clamped to 0..2 like the village mode, so VILLAGE_DANGERS[v] stays in range.
        widgets.put("villageDanger", tip(new PickButton<>(width, "Village danger", List.of(0, 1, 2),
                v -> WorldSettings.VILLAGE_DANGERS[v], Math.max(0, Math.min(2, w.villageDanger)),
                v -> w.villageDanger = v, beforeOpen),
                "How many of the settlements are Reaver camps (who shoot on sight) and overrun towns full of the infected, and how hard the hordes hit the towns. Near the world spawn they're always friendly or neutral."));
        widgets.put("factionWar", tip(toggle(width, "Faction war", w.war, v -> w.war = v),
                "The settlements fight each other, whether you're there or not: Reaver war parties raid towns (stealing food and people, sometimes taking the town), strong Warden towns strike back at the camps and take captured towns back. If you're nearby, it's a real battle. /war shows how it stands."));
        widgets.put("npcLoot", tip(toggle(width, "NPC loot", w.npcLoot, v -> w.npcLoot = v),
                "On: settlers, guards and raiders drop their gun, some armour, ammo and what they carry (a farmer's food, a medic's bandages...) when they die. Off (default): they drop nothing. The fortress's minigun always drops."));
        widgets.put("villageTrade", tip(toggle(width, "Village-only trading", w.villageTrade,
                v -> w.villageTrade = v),
                "On: buying and selling with /shop and /sell only work while you're inside a Warden or Drifter town that'll trade with you (Neutral or better; with vanilla villages, inside any village), and the Auto Seller stops. Settlers' own stalls work as always. Off (default): the shop works anywhere."));
        widgets.put("skillTree", tip(toggle(width, "Skill tree", w.skillTree, v -> w.skillTree = v),
                "On: every time you die, that life's score (the number on your death screen) becomes skill XP. Levels give points to spend on a huge tree of perks: 8 branches, over 100 skills, hundreds of ranks. Your skills are yours for good: kept across every world on this computer (or on this server). Open it with /skills or the button in your inventory. Off (default): no XP, no tree, no perks, nothing of it shows."));
        // The stored rate goes through WorldSettings.nearest over the same array SKILL_XP_RATES
        // was built from, so the initial value is matched against the listed options.
        widgets.put("skillXpRate", tip(new PickButton<>(width, "Skill XP", SKILL_XP_RATES,
                WorldSettings::times, WorldSettings.nearest(WorldSettings.SKILL_XP_RATES, w.skillXpRate),
                v -> w.skillXpRate = v, beforeOpen),
                "How much skill XP a death gives, times its score."));
        widgets.put("townLaws", tip(toggle(width, "Town laws", w.townLaws, v -> w.townLaws = v),
                "On: towns don't stop you breaking or placing blocks, sleeping in their beds or opening their chests. Each town has its own laws (picked at random: /settlement shows them), and breaking one costs a lot of reputation, unless you're on a plot you've bought there (/settlement plot buy). Off (default): towns simply stop you."));
        widgets.put("hiredHands", tip(toggle(width, "Hired hands", w.hiredHands,
                v -> w.hiredHands = v),
                "On: hire settlers and guards from a friendly town for good (talk to them: \"Come and work for me\"). They follow you home; with the Work Orders they come with, give them a bed, a chest or fridge of food, and a post to guard or a path to patrol. They're paid a daily wage from your balance and eat from their food store; unpaid or unfed for three days, they quit. Off (default): guards can only be hired for a few days, as before. Hands you've already got stay."));
        // The option list here is WorldSettings.MINUTES itself, and the stored minutes pass
        // through clampMinutes first.
        widgets.put("dayLength", tip(new PickButton<>(width, "Day lasts", WorldSettings.MINUTES,
                WorldSettings::minutesLabel, WorldSettings.clampMinutes(w.dayMinutes),
                v -> w.dayMinutes = v, beforeOpen),
                "How long the day lasts in real minutes (1-120). Auto: 10 minutes, longer in summer and shorter in winter."));
        // The night uses the same MINUTES list and clampMinutes as the day picker, but reads and
        // writes nightMinutes.
        widgets.put("nightLength", tip(new PickButton<>(width, "Night lasts", WorldSettings.MINUTES,
                WorldSettings::minutesLabel, WorldSettings.clampMinutes(w.nightMinutes),
                v -> w.nightMinutes = v, beforeOpen),
                "How long the night lasts in real minutes (1-120). Auto: 10 minutes, longer in winter and shorter in summer."));
        widgets.put("sleeping", tip(toggle(width, "Sleeping", w.sleeping, v -> w.sleeping = v),
                "On: sleeping in a bed skips the night. Off: the night never skips, but you can still lie in a bed to rest (resting heals fractures twice as fast)."));
        widgets.put("lightBurnout", tip(toggle(width, "Light burnout", w.lightBurnout,
                v -> w.lightBurnout = v),
                "On: torches burn down (18 minutes) and lanterns run out of oil (2 hours), times the light duration. Off: they stay lit (rain still puts torches out)."));
        widgets.put("lightDuration", tip(new PickButton<>(width, "Light lasts", LIGHT_DURATIONS,
                WorldSettings::times, WorldSettings.nearest(WorldSettings.LIGHT_DURATIONS, w.lightDuration),
                v -> w.lightDuration = v, beforeOpen),
                "With light burnout on: torches and lanterns last this many times longer than normal (2x: torches 36 minutes, lanterns 4 hours)."));
        widgets.put("mpCommands", tip(toggle(width, "Multiplayer commands", w.mpCommands,
                v -> w.mpCommands = v),
                "/casino, /ah and /bounty (the economy scripts) for everyone. Off: nobody can use them, operators included. Same as /mpcommands on|off."));
        // Mob rates start from clampRate, while ores and dungeons below use GEN_RATES and
        // clampGenRate.
        widgets.put("mobs", tip(new PickButton<>(width, "Mob spawns", RATES,
                WorldSettings::rateLabel, WorldSettings.clampRate(w.mobRate),
                v -> w.mobRate = v, beforeOpen),
                "How many hostile mobs there are, times vanilla (0.25x to 16x). Vanilla mobs only: the infected have their own spawning."));
        // Ores and dungeons share GEN_RATES and clampGenRate; only the field they write differs.
        widgets.put("ores", tip(new PickButton<>(width, "Ores", GEN_RATES,
                WorldSettings::rateLabel, WorldSettings.clampGenRate(w.oreRate),
                v -> w.oreRate = v, beforeOpen),
                "How many ores generate, times vanilla (None, 0.25x to 16x)."));
        widgets.put("dungeons", tip(new PickButton<>(width, "Dungeons", GEN_RATES,
                WorldSettings::rateLabel, WorldSettings.clampGenRate(w.dungeonRate),
                v -> w.dungeonRate = v, beforeOpen),
                "How many dungeons generate (monster rooms, Dungeon Crawl), times vanilla (None, 0.25x to 16x)."));
        widgets.put("noCaves", tip(toggle(width, "No caves", w.noCaves, v -> w.noCaves = v),
                "No caves or ravines underground: solid stone all the way down (ores, mineshafts and dungeons still generate)."));
        widgets.put("infected", tip(toggle(width, "Infected", w.infected, v -> w.infected = v),
                "The infected zombies (runners, spitters, crawlers, dogs) spawn. They spawn on their own, rarely, and never instead of vanilla mobs."));
        widgets.put("infectedPriority", tip(toggle(width, "Infected priority", w.infectedPriority,
                v -> w.infectedPriority = v),
                "On: the infected spawn however many other monsters are around. Off: only where there's still room under the normal monster limit. Vanilla spawning is the same either way."));
        widgets.put("chat", tip(toggle(width, "Chat system", w.chat, v -> w.chat = v),
                "Proximity text chat, walkie-talkie and HAM radio channels (text and voice), no voice chat groups."));
        widgets.put("resourcePacks", tip(new PickButton<>(width, "Resource packs", List.of(0, 1, 2),
                WorldSettings::packLabel, w.resourcePacks, v -> w.resourcePacks = v, beforeOpen),
                "Off: nobody can use resource packs in this world. Modpack only: only the packs that come with 68: The Redo; anything a player adds is switched off. Any: no limit."));
        widgets.put("chatRange", tip(new PickButton<>(width, "Chat range", RANGES, r -> r + " blocks",
                w.chatRange, v -> w.chatRange = v, beforeOpen),
                "With the chat system on: how far normal text chat carries."));
        // Hunger and thirst share the APPETITE list and snap through APPETITE_RATES; only the
        // field they write differs.
        widgets.put("hunger", tip(new PickButton<>(width, "Hunger", APPETITE, WorldSettings::times,
                WorldSettings.nearest(WorldSettings.APPETITE_RATES, w.hungerRate),
                v -> w.hungerRate = v, beforeOpen),
                "How fast your food bar goes down, times normal."));
        widgets.put("thirst", tip(new PickButton<>(width, "Thirst", APPETITE, WorldSettings::times,
                WorldSettings.nearest(WorldSettings.APPETITE_RATES, w.thirstRate),
                v -> w.thirstRate = v, beforeOpen),
                "How fast your thirst bar goes down, times normal (Thirst Was Taken)."));
        // A rate of 0 is labelled "None"; every other rate is formatted by WorldSettings.times.
        widgets.put("wind", tip(new PickButton<>(width, "Wind", WIND,
                v -> v == 0 ? "None" : WorldSettings.times(v), WorldSettings.nearest(WorldSettings.WIND_RATES, w.windRate),
                v -> w.windRate = v, beforeOpen),
                "Wind speed, times normal (Weather2). Wind turbines follow it too."));
        // Rain and storms share the RARITY list and the rarity() labels, and each snaps its own
        // stored value through RARITIES.
        widgets.put("rain", tip(new PickButton<>(width, "Rain", RARITY, SeasonWidgets::rarity,
                WorldSettings.nearest(WorldSettings.RARITIES, w.rainRarity), v -> w.rainRarity = v, beforeOpen),
                "How rare rain is (Weather2): 2x rarer is half as often, 2x more is twice as often."));
        widgets.put("storms", tip(new PickButton<>(width, "Storms", RARITY, SeasonWidgets::rarity,
                WorldSettings.nearest(WorldSettings.RARITIES, w.stormRarity), v -> w.stormRarity = v, beforeOpen),
                "How rare thunderstorms, high wind and deadly storms are (Weather2)."));
        // Snaps through TORNADO_RARITIES, the same array TORNADO_RARITY was built from, rather
        // than RARITIES.
        widgets.put("tornadoRarity", tip(new PickButton<>(width, "Tornado rarity", TORNADO_RARITY,
                SeasonWidgets::rarity, WorldSettings.nearest(WorldSettings.TORNADO_RARITIES, w.tornadoRarity),
                v -> w.tornadoRarity = v, beforeOpen),
                "How often storms grow into tornadoes (and cyclones at sea), from 32 times as common to 64 times rarer (Weather2). Only used while Tornadoes is on."));
        widgets.put("tornadoes", tip(toggle(width, "Tornadoes", w.tornadoes, v -> w.tornadoes = v),
                "Weather2 tornadoes and ocean cyclones. Off: none at all, and any already out there are removed."));
        widgets.put("randomHordes", tip(toggle(width, "Random hordes", w.randomHordes,
                v -> w.randomHordes = v),
                "Now and then at night a wandering pack of 6-20 infected turns up somewhere around you and roams the map."));
        widgets.put("hordeNights", tip(toggle(width, "Horde nights", w.hordeNights,
                v -> w.hordeNights = v),
                "Every few days at dusk you get 1 minute 20 seconds to get ready, then a horde comes for you. Each one is stronger than the last."));
        // A value of 1 is labelled "night"; any other value reads as days, so 3 shows as "3 days".
        widgets.put("hordeEvery", tip(new PickButton<>(width, "Horde every", HORDE_DAYS,
                d -> d == 1 ? "night" : d + " days", w.hordeEvery, v -> w.hordeEvery = v, beforeOpen),
                "How many days between horde nights."));
        // 0 is labelled "never"; any other value n reads "horde night n", so 8 shows as "horde
        // night 8".
        widgets.put("raiderNight", tip(new PickButton<>(width, "Raiders from", RAIDER_NIGHTS,
                n -> n == 0 ? "never" : "horde night " + n, w.raiderNight, v -> w.raiderNight = v, beforeOpen),
                "Special horde zombies: from this horde night on, raiders come with the horde. They break anything in their way, reinforced blocks too."));
        widgets.put("hordeGrowth", tip(new PickButton<>(width, "Horde growth", GROWTH, WorldSettings::times,
                WorldSettings.nearest(WorldSettings.HORDE_GROWTH, w.hordeGrowth), v -> w.hordeGrowth = v, beforeOpen),
                "Each horde is this many times stronger than the last: more of them, tougher, faster, and more kinds (runners, crawlers, spitters, husks, dogs)."));
        widgets.put("dwellers", tip(toggle(width, "Dwellers", w.dwellers, v -> w.dwellers = v),
                "The dwellers spawn: The Origin, the Goatman and the Spineclaw. Off: none of them ever turn up."));
        widgets.put("dwellerRate", tip(new PickButton<>(width, "Dwellers", DWELLER_RATES,
                WorldSettings::times, WorldSettings.nearest(WorldSettings.DWELLER_RATES, w.dwellerRate),
                v -> w.dwellerRate = v, beforeOpen),
                "How often the dwellers turn up, times normal: their spawn timers are that much shorter (or longer)."));
        widgets.put("originSurface", tip(toggle(width, "Origin on surface", w.originSurface,
                v -> w.originSurface = v),
                "The Origin can come up on the surface too. Off: it only turns up deep underground."));
        // One toggle per injury type, keyed "inj_" plus its id. It starts on when w.injuries holds
        // the id, and switching it adds or removes that id.
        for (InjuryTypes.Type t : InjuryTypes.ALL.values())
            widgets.put("inj_" + t.id(), tip(toggle(width, t.title(), w.injuries.contains(t.id()), v -> {
                // The toggle edits the w.injuries set in place rather than replacing it.
                if (v) w.injuries.add(t.id()); else w.injuries.remove(t.id());
            }), t.tip() + " (needs Extra injuries on.)"));
        // Ocean Rework / Abyss: every mechanic is on or off like an injury; turning a master switch on
        // switches on all of them (unless you'd already picked some).
        boolean inGame = Minecraft.m_91087_().f_91073_ != null;
        // Filled by the sea loop further down. The fillSea lambda only captures the map, so it
        // sees every button added later, and a click can only happen after all() has returned.
        java.util.Map<String, CycleButton<Boolean>> seaButtons = new java.util.HashMap<>();
        // Run when a master switch is turned on: it fills w.sea through SeaTypes.fillIfEmpty and,
        // when that fills anything, brings the sea buttons up to date with the new contents.
        Runnable fillSea = () -> {
            // A false result means w.sea was left unchanged, so the buttons already show the right
            // state.
            if (!SeaTypes.fillIfEmpty(w)) return;
            // Needed because every sea button was created from w.sea before the fill; without this
            // they would keep showing off until the widgets are rebuilt.
            seaButtons.forEach((id, button) -> button.m_168892_(w.sea.contains(id)));
        };
        // Only turning the switch on calls fillSea; turning it off leaves the chosen mechanics in
        // w.sea.
        widgets.put("oceanRework", tip(toggle(width, "Ocean Rework", w.ocean, v -> { w.ocean = v; if (v) fillSea.run(); }),
                "The master switch for the whole Ocean Rework (diving, navigation, the sea, and the Abyss below). Turning it on turns on every mechanic under it (unless you'd already picked some); each can still be switched off on its own. With it off, none of its items can be made and they're hidden from JEI."));
        // Uses the same fill as Ocean Rework, so switching on either master switch first fills an
        // empty set.
        widgets.put("abyss", tip(toggle(width, "Abyss (unfinished)", w.abyss, v -> { w.abyss = v; if (v) fillSea.run(); }),
                "The master switch for the Abyss mechanics (needs Ocean Rework on). Each one has its own switch."));
        // One toggle per sea type: its initial state is membership of the id in w.sea, and
        // switching it adds or removes that id.
        for (SeaTypes.Type t : SeaTypes.ALL.values()) {
            CycleButton<Boolean> b = toggle(width, t.title(), w.sea.contains(t.id()), v -> {
                if (v) w.sea.add(t.id()); else w.sea.remove(t.id());
            });
            // Registered so fillSea can reach this button later.
            seaButtons.put(t.id(), b);
            // Types marked as abyss get a tooltip suffix that names both master switches; all
            // others name only Ocean Rework.
            widgets.put("sea_" + t.id(), tip(b, t.tip() + (t.abyss() ? " (needs Ocean Rework and Abyss on.)" : " (needs Ocean Rework on.)")));
        }
        // World-shape buttons can only be set before the world exists: in game they're shown but inactive.
        String once = inGame ? " Set when the world was made: it can't be changed now."
                                    : " Only when the world is made: it can't be changed afterwards.";
        AbstractWidget deepOceans = tip(toggle(width, "Deeper oceans", w.deepOceans, v -> w.deepOceans = v),
                "Shallow water near the shore, oceans 10-20 blocks deeper than normal, and deep oceans 20-30 blocks deeper." + once);
        AbstractWidget deepWorld = tip(toggle(width, "Deeper world", w.deepWorld, v -> w.deepWorld = v),
                "The world goes about 300 blocks further down (bedrock at y -368), with caves, ores and deepslate all the way." + once);
        // The options come straight from SKY_ADDS, and the stored value is snapped with
        // nearestInt. 0 is labelled "normal", any other value v reads "+v blocks".
        AbstractWidget sky = tip(new PickButton<>(width, "Taller sky", WorldSettings.SKY_ADDS,
                        v -> v == 0 ? "normal" : "+" + v + " blocks", WorldSettings.nearestInt(WorldSettings.SKY_ADDS, w.skyAdd),
                        v -> w.skyAdd = v, beforeOpen),
                "More room to build above y 320. With Thin air on, the air thins as you go up." + once);
        // Turning this on also sets w.deepWorld and moves the deepWorld button to match. The cast
        // holds because tip() returns the object toggle() built. Turning it off leaves the deeper
        // world on.
        AbstractWidget abyssWorld = tip(toggle(width, "Abyss below (unfinished)", w.abyssWorld, v -> { w.abyssWorld = v; if (v) { w.deepWorld = true; ((CycleButton<Boolean>) deepWorld).m_168892_(true); } }),
                "Under the deeper world's bedrock, the Abyss: four levels of black, freezing water down to y -2032 (Midnight Zone, the Abyss, the Hadal Trench, the Floor), joined by pits, with ore caves, brine pools, vents and seeps. Its way in: wide shafts down from deep oceans. Turns on the deeper world too." + once);
        // These four are built as normal and then switched inactive only while a world is loaded,
        // so they can still be changed before the world exists.
        if (inGame) { abyssWorld.f_93623_ = false; deepOceans.f_93623_ = false; deepWorld.f_93623_ = false; sky.f_93623_ = false; }
        // The world-shape widgets are held in locals so abyssWorld's callback and the line above
        // can reach them; they enter the map only here.
        widgets.put("deepOceans", deepOceans);
        widgets.put("deepWorld", deepWorld);
        widgets.put("skyAdd", sky);
        widgets.put("abyssWorld", abyssWorld);
        // Each plain on/off setting from here down is one toggle() over one boolean field of w.
        widgets.put("industrialTools", tip(toggle(width, "Industrial tools", w.industrialTools,
                v -> w.industrialTools = v),
                "Drills, wood to netherite: dig anything a pickaxe or shovel does, faster, and last four times as long. Wood, stone and iron ones burn coal; gold, diamond and netherite run on 68 Electrical's gasoline. Off (default): they can't be made."));
        widgets.put("taczCrawl", tip(toggle(width, "TACZ crawling", w.taczCrawl, v -> w.taczCrawl = v),
                "TACZ's crawl key lets you lie down and crawl. Off (default): nobody can crawl, and anyone crawling stands back up."));
        widgets.put("keepHungerThirst", tip(toggle(width, "Keep hunger & thirst on death", w.keepHungerThirst,
                v -> w.keepHungerThirst = v),
                "You come back as hungry and thirsty as you were when you died. Off (default): you come back with full food and water."));
        widgets.put("stamina", tip(toggle(width, "Stamina", w.stamina, v -> w.stamina = v),
                "Sprinting, swimming, jumping, climbing, fighting and digging wear you out; resting brings it back. Shown only as a moodle (Winded, Tired, Exhausted, Spent), each stage slower and weaker, like Project Zomboid. Off (default): no stamina."));
        widgets.put("bigTrees", tip(toggle(width, "Big trees", w.bigTrees, v -> w.bigTrees = v),
                "Every tree also grows from 2x2 saplings, and as a giant from 3x3 (4 times slower, and 4 times the bone meal) or 6x6 (12 times slower, 12 times the bone meal). They also grow wild, like normal trees: now and then a forest has a big one or a giant (in an existing world, in land nobody has explored yet). Off: only the trees Minecraft already has."));
        // Command access: one toggle per group; off blocks everyone but operators.
        for (String g : CommandToggles.GROUPS.keySet()) {
            // In each group's array, entry 0 is the button label and the remaining entries are
            // command names.
            String[] cmds = CommandToggles.GROUPS.get(g);
            // Joins the command names after the label with "/" prefixes: a hypothetical
            // {"Teleport", "tpa", "tpaccept"} gives "/tpa, /tpaccept".
            String list = "/" + String.join(", /", java.util.Arrays.copyOfRange(cmds, 1, cmds.length));
            // The button is inverted against w.commandsOff: it shows on when the group is absent,
            // and switching it off adds the group to the set.
            widgets.put("cmd_" + g, tip(toggle(width, cmds[0], !w.commandsOff.contains(g),
                    v -> { if (v) w.commandsOff.remove(g); else w.commandsOff.add(g); }),
                    "Players can use " + list + ". Off: nobody but operators can. (Restrained players can't use any command.)"));
        }
        widgets.put("seasonalCrops", tip(toggle(width, "Seasonal crops", w.seasonalCrops,
                v -> w.seasonalCrops = v),
                "On: crops only grow, and only take bone meal, in their own seasons (Serene Seasons). Off (default): crops grow and take bone meal all year round."));
        widgets.put("hygiene", tip(toggle(width, "Dirty mechanics", w.hygiene, v -> w.hygiene = v),
                "On: mining and digging get you dirty, and dirt in an open wound can infect it (wash in water, a Shower or purified water; Neosporin protects a limb). Needs Prototype Pain. Off (default): no dirt."));
        widgets.put("extraInjuries", tip(toggle(width, "Extra injuries", w.extraInjuries,
                v -> w.extraInjuries = v),
                "On: more ways to get hurt, with Prototype Pain. Burns (1st-3rd degree), frostbite, concussions (dizzy, colours go strange), arrows that stay in you, real cardiac arrest (blood alone won't restart a heart: CPR or a defibrillator), your heartbeat as you lose blood, limping, and big falls (you flail, crash, lie there and get up slowly). Off (default): none of it."));
        widgets.put("extraExtraInjuries", tip(toggle(width, "Extra extra injuries", w.extraExtraInjuries,
                v -> w.extraExtraInjuries = v),
                "On: the extra extra injury groups below can be switched on. Off (default): none of them."));
        widgets.put("hearingLoss", tip(toggle(width, "Hearing loss", w.hearingLoss,
                v -> w.hearingLoss = v),
                "On (default): gunfire and explosions damage your hearing (by caliber; ear protection helps). As Prototype Pain's Hearing Loss moodle gets worse your ears ring and the whole game gets quieter (0.7x, 0.55x, 0.4x your volume). Off: no hearing damage."));
        widgets.put("impairedHearing", tip(toggle(width, "Item impaired hearing", w.impairedHearing,
                v -> w.impairedHearing = v),
                "On: earplugs and earmuffs muffle what you hear while you wear them (the Item Impaired Hearing moodle), as well as protecting your ears. Off (default): they just protect your ears."));
        widgets.put("healthHunger", tip(toggle(width, "Health screen hunger", w.healthHunger,
                v -> w.healthHunger = v),
                "On: no hunger or thirst bars. Your food and water show as a % on your own Prototype Pain health screen (with how hungry or thirsty you are and the starving countdowns), and AppleSkin is switched off. Off (default): the normal bars."));
        widgets.put("deathRank", tip(toggle(width, "Death rank", w.deathRank,
                v -> w.deathRank = v),
                "On (default): when you die, the death screen shows the life you just lost: your rank (F to S++++), score and stats. Off: just the death screen."));
        widgets.put("combatTag", tip(toggle(width, "Combat tag", w.combatTag, v -> w.combatTag = v),
                "On: while you're in combat you can't /home, /tpa, /tpaccept or /rtp, crossed swords show by the hotbar, and logging out kills you (your things drop where you were). What puts you in combat is the three settings below. Off (default): no combat tag at all."));
        widgets.put("combatPlayerDamage", tip(toggle(width, "  Player damage", w.combatPlayerDamage,
                v -> w.combatPlayerDamage = v),
                "On (default): a player doing any damage to you in any form (hits, guns, arrows, explosions, thrown things, their dogs) puts you both in combat. Only while Combat tag is on."));
        widgets.put("combatEnemyNear", tip(toggle(width, "  Enemies nearby", w.combatEnemyNear,
                v -> w.combatEnemyNear = v),
                "On: a player from another faction (neutral, unfriendly or at war with yours) or with no faction, within the range below, puts you both in combat for as long as they're near. Your own faction, allies and friends don't. Off (default). Only while Combat tag is on."));
        // The int array is boxed into a list, and the stored range is snapped to one of its values
        // with nearestRange68() so the initial value matches a listed option.
        widgets.put("combatRange", tip(new PickButton<>(width, "  Enemy range",
                java.util.Arrays.stream(WorldSettings.COMBAT_RANGES).boxed().toList(),
                v -> v + " blocks", nearestRange68(w.combatRange), v -> w.combatRange = v, beforeOpen),
                "How close another player has to be for Enemies nearby."));
        widgets.put("combatAnyDamage", tip(toggle(width, "  Any damage", w.combatAnyDamage,
                v -> w.combatAnyDamage = v),
                "On: taking any damage at all (mobs, guns, falls, fire...) puts you in combat. Off (default). Only while Combat tag is on."));
        // Built the same way from COMBAT_SECONDS, with the stored length snapped by
        // nearestCombat().
        widgets.put("combatSeconds", tip(new PickButton<>(width, "Combat lasts",
                java.util.Arrays.stream(WorldSettings.COMBAT_SECONDS).boxed().toList(), v -> v + " s",
                nearestCombat(w.combatSeconds), v -> w.combatSeconds = v, beforeOpen),
                "How long the combat tag lasts after the last hit (every hit starts it again)."));
        widgets.put("randomNights", tip(toggle(width, "Randomized nights", w.randomNights,
                v -> w.randomNights = v),
                "On: most nights are normal, but now and then one comes up brighter or darker (anything from bright moonlight to pitch black), on top of the world's own night brightness. Off (default): every night as set."));
        widgets.put("starving", tip(toggle(width, "Starving & thirst", w.starving, v -> w.starving = v),
                "With Prototype Pain: an empty food or thirst bar makes you slow and weak over a minute, then you start starving to death (muscles waste away, then the brain) or dying of thirst (the heat hits harder, then the brain). No vanilla starvation damage. Off: vanilla starving."));
        widgets.put("endIt", tip(toggle(width, "End It button", w.endIt, v -> w.endIt = v),
                "A player who's down and can't get up gets the End It button. Off: there's no End It button."));
        // Clamped to 0..2 so CLAIM_LABELS[v] stays in range.
        widgets.put("claimProtection", tip(new PickButton<>(width, "Claimed land", List.of(0, 1, 2),
                v -> WorldSettings.CLAIM_LABELS[v], Math.max(0, Math.min(2, w.claimProtection)),
                v -> w.claimProtection = v, beforeOpen),
                "Land a faction claims (/f claim): Off: anyone can build and break there. Explosives only: outsiders can't break or place blocks, but explosions still blow it up. Nothing breaks it: not even explosions."));
        widgets.put("allowF1", tip(toggle(width, "F1 (hide HUD)", w.allowF1, v -> w.allowF1 = v),
                "On (default): F1 hides the HUD as usual. Off: the F1 key does nothing at all, so nobody can hide their HUD."));
        widgets.put("landClaims", tip(toggle(width, "Land claiming", w.landClaims,
                v -> w.landClaims = v),
                "On: factions can claim chunks. Off (default): no claiming at all, and land already claimed isn't protected."));
        widgets.put("debugScreen", tip(toggle(width, "F3 debug screen", w.debugScreen,
                v -> w.debugScreen = v),
                "Players can open the F3 debug screen (coordinates, facing and so on). Off: F3 shows nothing."));
        widgets.put("starterKit", tip(toggle(width, "Starter kits", w.starterKit, v -> w.starterKit = v),
                "Every player gets a Starter Kit once, a couple of seconds after they join (players who were here before too)."));
        widgets.put("grace", tip(toggle(width, "Grace period", w.graceOn, v -> w.graceOn = v),
                "PvE only at the start: players can't hurt each other until the grace period runs out. It counts real time, but only while the server is up and at least 2 players are on."));
        // GRACE_STEPS is used directly as the list, and the stored minutes pass through
        // clampGrace.
        widgets.put("graceLength", tip(new PickButton<>(width, "Grace lasts", WorldSettings.GRACE_STEPS,
                WorldSettings::graceLabel, WorldSettings.clampGrace(w.graceMinutes),
                v -> w.graceMinutes = v, beforeOpen),
                "How long the grace period lasts: 5 minutes to an hour, then hours, then 1 to 30 days (real time, with 2 or more players on)."));
        widgets.put("playerFactions", tip(toggle(width, "Players' own factions", w.playerFactions,
                v -> w.playerFactions = v),
                "Players can start factions of their own. Off: only the premade factions (or ones an operator makes)."));
        widgets.put("premadeFactions", tip(toggle(width, "Premade factions", w.premadeFactions,
                v -> w.premadeFactions = v),
                "A set of ready-made factions (names, colours, flags and ranks from factions68_premade.json in the world folder) that new players pick from when they first join, Fallout style."));
        // Clamped to 2..10, the same bounds as the option list: a stored 1 shows as 2, and 15
        // shows as 10.
        widgets.put("premadeCount", tip(new PickButton<>(width, "Premade",
                java.util.List.of(2, 3, 4, 5, 6, 7, 8, 9, 10), v -> v + " factions",
                Math.max(2, Math.min(10, w.premadeCount)), v -> w.premadeCount = v, beforeOpen),
                "How many of the premade factions there are (the first ones in factions68_premade.json)."));
        // The stored range is snapped with the overflow-proof nearestRange() before it is shown.
        widgets.put("rtp", tip(new PickButton<>(width, "RTP range", RTP_RANGES, WorldSettings::rtpLabel,
                nearestRange(w.rtpRange), v -> w.rtpRange = v, beforeOpen),
                "How far /rtp can send you: anywhere from 0,0 out to this many blocks (kept inside the world border, which Minecraft caps at about 30 million)."));
        // The shop widgets go into the same map; the section tables refer to them through the shop
        // section that withShop() inserts.
        ShopToggles.add(widgets, w, width, beforeOpen);
        return widgets;
    }

    /** Insert the shop section after the Commands section, or at the end if there is none. */
    private static String[][] withShop(String[][] base) {
        // Treated as a title followed by widget keys, the same shape as every other section row.
        String[] shop = ShopToggles.section();
        // A section with a title and no keys (length 1), or an empty array, is left out, and base
        // is returned as it is.
        if (shop.length < 2) return base;
        java.util.List<String[]> out = new java.util.ArrayList<>();
        boolean added = false;
        for (String[] s : base) {
            out.add(s);
            // The shop row goes right after any row titled "Commands", so a base that ends with
            // Commands gets it as its new last row.
            if (s[0].equals("Commands")) { out.add(shop); added = true; }
        }
        // With no Commands row, the shop row goes at the end instead.
        if (!added) out.add(shop);
        return out.toArray(new String[0][]);
    }

    /**
     * Append the Ocean Rework section, then one group per sea category, titled by whether it
     * belongs to the Abyss or the Ocean Rework.
     */
    private static String[][] withSea(String[][] base) {
        // Copies base and appends to the copy, so base itself is not changed.
        java.util.List<String[]> out = new java.util.ArrayList<>(java.util.Arrays.asList(base));
        // The six keys here must match the master-switch and world-shape keys that all()
        // registers.
        out.add(new String[]{"Ocean Rework", "oceanRework", "abyss", "deepOceans", "deepWorld", "abyssWorld", "skyAdd"});
        // Each category row c holds its name at c[0] and its kind at c[1]; only the kind "abyss"
        // gives the "Abyss: " prefix, and anything else is filed under "Ocean Rework: ".
        for (String[] c : SeaTypes.CATEGORIES) {
            java.util.List<String> keys = new java.util.ArrayList<>();
            keys.add((c[1].equals("abyss") ? "Abyss: " : "Ocean Rework: ") + c[0]);
            // A category with no types still adds a row, holding only its title.
            for (SeaTypes.Type t : SeaTypes.in(c[0])) keys.add("sea_" + t.id());
            out.add(keys.toArray(new String[0]));
        }
        return out.toArray(new String[0][]);
    }

    /**
     * Insert the injury groups right after "Survival & Hordes", one per category. The "extra"
     * group carries the extraInjuries toggle; the first of the others carries extraExtraInjuries.
     */
    private static String[][] withInjuries(String[][] base) {
        // Rows are copied across in order, and the injury rows are inserted right after the
        // "Survival & Hordes" row. With withSea and withShop run over the result, the final order
        // is: the base rows up to Survival & Hordes, the injury rows, Misc, Commands, the shop
        // row, Ocean Rework, then the sea categories.
        java.util.List<String[]> out = new java.util.ArrayList<>();
        for (String[] s : base) {
            out.add(s);
            if (s[0].equals("Survival & Hordes")) {
                // Only a non-extra category clears this flag, so an "extra" category that comes
                // first does not use up the extraExtraInjuries slot.
                boolean first = true;
                for (String[] c : InjuryTypes.CATEGORIES) {
                    java.util.List<String> keys = new java.util.ArrayList<>();
                    boolean extra = c[1].equals("extra");
                    // An "extra" category is always titled "Extra injuries"; every other category
                    // is titled "Extra extra: " plus its name.
                    keys.add(extra ? "Extra injuries" : "Extra extra: " + c[0]);
                    if (extra) keys.add("extraInjuries");
                    else if (first) { keys.add("extraExtraInjuries"); first = false; }
                    // The injury keys follow the optional master toggle in the order
                    // InjuryTypes.in() returns them.
                    for (InjuryTypes.Type t : InjuryTypes.in(c[0])) keys.add("inj_" + t.id());
                    out.add(keys.toArray(new String[0]));
                }
            }
        }
        return out.toArray(new String[0][]);
    }

    /**
     * The extra settings sections, in order: each starts with its title, then its widget keys.
     * left() shows the first two sections, right() the rest.
     */
    public static final String[][] EXTRA_SECTIONS = withShop(withSea(withInjuries(new String[][]{
            {"Seasons & Sky", "seasons", "start", "permaSeason", "dayLength", "nightLength", "permaTime",
                    "nights", "brightness", "trueDarkness", "sleeping"},
            {"Torches & Lanterns", "lightBurnout", "lightDuration"},
            {"World & Spawning", "mobs", "ores", "dungeons", "noCaves", "infected",
                    "infectedPriority", "randomSpawns", "debugScreen", "allowF1", "starterKit",
                    "bigTrees"},
            {"Dwellers", "dwellers", "dwellerRate", "originSurface"},
            {"Villages", "villageMode", "villageDanger", "factionWar", "npcLoot", "villageTrade", "townLaws", "hiredHands"},
            {"Chat & Multiplayer", "chat", "chatRange", "mpCommands", "resourcePacks"},
            {"Industrial Tools", "industrialTools"},
            {"Factions", "landClaims", "claimProtection", "playerFactions",
                    "premadeFactions", "premadeCount"},
            {"Grace Period (PvE)", "grace", "graceLength"},
            {"Skill Tree", "skillTree", "skillXpRate"},
            {"Combat", "combatTag", "combatPlayerDamage", "combatEnemyNear", "combatRange", "combatAnyDamage", "combatSeconds"},
            {"Survival & Hordes", "hunger", "thirst", "starving", "keepHungerThirst", "stamina", "hygiene",
                    "hearingLoss", "impairedHearing", "healthHunger",
                    "randomNights", "seasonalCrops", "endIt", "deathRank", "wind", "rain", "storms",
                    "tornadoes", "tornadoRarity", "randomHordes", "hordeNights", "hordeEvery", "hordeGrowth",
                    "raiderNight", "rtp"},
            {"Misc", "taczCrawl"},
            {"Commands", "cmd_tpa", "cmd_home", "cmd_rtp", "cmd_pm", "cmd_shop", "cmd_money",
                    "cmd_casino", "cmd_ah", "cmd_bounty", "cmd_factions"},
    })));

    /** The Survival tab: the first two sections on the left, the other two on the right. */
    public static final String[][] SURVIVAL_SECTIONS = {
            {"Survival", "hunger", "thirst", "starving", "endIt"},
            {"Weather", "wind", "rain", "storms", "tornadoes", "tornadoRarity"},
            {"Hordes", "randomHordes", "hordeNights", "hordeEvery", "hordeGrowth"},
            {"Travel", "rtp"},
    };

    /**
     * Goes through rows from up to to - 1, skips index 0 (the title) and adds the widget for each
     * key. The result is flat, with no titles, and a key the map does not hold adds null. Rows 0
     * and 1 of EXTRA_SECTIONS give 10 + 2 = 12 widgets.
     */
    private static List<AbstractWidget> pick(Map<String, AbstractWidget> widgets,
                                             String[][] sections, int from, int to) {
        List<AbstractWidget> out = new ArrayList<>();
        for (int i = from; i < to; i++)
            for (int j = 1; j < sections[i].length; j++) out.add(widgets.get(sections[i][j]));
        return out;
    }

    /**
     * Every call builds a whole new map with all(), so the lists from left() and right() are
     * separate widget sets that write to the same w. A master switch's fillSea refreshes only the
     * sea buttons of its own map.
     */
    public static List<AbstractWidget> left(WorldSettings w, int width, Runnable beforeOpen) {
        return pick(all(w, width, beforeOpen), EXTRA_SECTIONS, 0, 2);
    }

    /**
     * Covers rows 2 to the last, including the injury, shop and sea rows added at class load.
     */
    public static List<AbstractWidget> right(WorldSettings w, int width, Runnable beforeOpen) {
        return pick(all(w, width, beforeOpen), EXTRA_SECTIONS, 2, EXTRA_SECTIONS.length);
    }

    /**
     * Survival (4 keys) plus Weather (5 keys) gives 9 widgets.
     */
    public static List<AbstractWidget> survivalLeft(WorldSettings w, int width, Runnable beforeOpen) {
        return pick(all(w, width, beforeOpen), SURVIVAL_SECTIONS, 0, 2);
    }

    /**
     * Hordes (4) plus Travel (1) gives 5 widgets; the upper bound 4 is the row count of
     * SURVIVAL_SECTIONS.
     */
    public static List<AbstractWidget> survivalRight(WorldSettings w, int width, Runnable beforeOpen) {
        return pick(all(w, width, beforeOpen), SURVIVAL_SECTIONS, 2, 4);
    }
}
