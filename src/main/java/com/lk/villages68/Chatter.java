/*
 * Builds what townsfolk say to a player: a greeting, a remark in passing, an answer about their
 * work, a piece of their story, and a rumour. Each public method gathers candidate lines into an
 * array or list and returns one entry chosen by pick. The candidates are filtered by the speaker's
 * type (guard or settler), faction and profession. Passing remarks also weigh the world's hour,
 * weather and season, their settlement's shortages and projects, and the player's reputation.
 * greeting and passing use the speaker's own random source, while job, story and rumour take one
 * from the caller; no state is kept between calls beyond the two constant pools.
 */
package com.lk.villages68;

import com.lk.thermal68.Seasons;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Profession;
import com.lk.villages68.entity.SettlerEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

/**
 * Small-talk lines. The greeting depends on the speaker's mood; the passing lines depend
 * on the world around them.
 */
public final class Chatter {

    /**
     * Holds only static helpers; the private constructor keeps the class from being instantiated.
     */
    private Chatter() {}

    /**
     * Returns one of the given lines, using the random source to draw an index below the count.
     * Callers must pass at least one line, since an empty array offers no index to draw.
     */
    private static String pick(RandomSource r, String... lines) {
        return lines[r.m_188503_(lines.length)];
    }

    /**
     * List form of pick for pools gathered at run time. Every caller in this class adds at least
     * one entry before calling it, so the list is never empty here.
     */
    private static String pick(RandomSource r, List<String> lines) {
        return lines.get(r.m_188503_(lines.size()));
    }

    /**
     * Home settlement of a settler or guard. Any other mob has none, so callers must handle null.
     */
    @Nullable
    private static Settlement town(net.minecraft.world.entity.Mob who) {
        if (who instanceof SettlerEntity s) return s.settlement();
        if (who instanceof GuardEntity g) return g.settlement();
        return null;
    }

    /**
     * Faction whose reputation applies to the speaker. Mobs that are neither settler nor guard
     * count as DRIFTERS, so passing then checks the player's DRIFTERS standing.
     */
    private static NpcFaction faction(net.minecraft.world.entity.Mob who) {
        if (who instanceof SettlerEntity s) return s.faction();
        if (who instanceof GuardEntity g) return g.faction();
        return NpcFaction.DRIFTERS;
    }

    /**
     * Converts the world's time value into an hour from 0 to 23 for non-negative times, shifting
     * by 6000 ticks so that tick 0 reads as hour 6. Example: 13000 gives (13000 + 6000) % 24000 /
     * 1000 = 19, and 18000 gives 24000 % 24000 = 0, midnight. The inner modulo keeps only the
     * position within the current 24000-tick day, so later days repeat the same hours.
     */
    private static long hour(net.minecraft.world.entity.Mob who) {
        return (who.m_9236_().m_46468_() % 24_000L + 6_000L) % 24_000L / 1000L;
    }

    // ---- Greeting ----------------------------------------------------- //

    public static String greeting(ServerPlayer player, net.minecraft.world.entity.Mob who, int mood) {
        RandomSource r = who.m_217043_();
        // The player's profile name is spliced into several friendly and cordial lines.
        String n = player.m_36316_().getName();
        long hour = hour(who);
        List<String> lines = new ArrayList<>();
        // Time-of-day word used in greetings: hours 0-4 night, 5-11 morning, 12-17 afternoon,
        // 18-23 evening. Hour 19 from the example above gives evening.
        String tod = hour < 5 ? "night" : hour < 12 ? "morning" : hour < 18 ? "afternoon" : "evening";

        // Mood selects exactly one pool: 2 or more is friendly, then 1, 0 and -1 each get their
        // own. Anything below -1 falls to the hostile branch, so a mood outside the expected range
        // still gets a line.
        if (mood >= 2) { // friendly
            lines.add("Well, look who it is! Good to see you, " + n + ".");
            lines.add("Ah, " + n + "! What can I do for you?");
            lines.add("Always glad to see a friendly face. What'll it be?");
            lines.add(n + "! Come in, come in. You hungry? You look hungry.");
            lines.add("There's our hero. Don't let it go to your head.");
            lines.add("Good " + tod + ", " + n + ". The kids still talk about you.");
            lines.add("If it isn't " + n + ". What brings you by?");
            lines.add("You again! Good. Things are always livelier when you're around.");
            lines.add("Pull up a crate and sit a minute. What's on your mind?");
        } else if (mood == 1) { // cordial
            lines.add("Good " + tod + ". What do you need?");
            lines.add("Hello there. Looking for something?");
            lines.add("Stay a while, if you like.");
            lines.add("Afternoon. Or is it? I lose track."
                    .replace("Afternoon", tod.substring(0, 1).toUpperCase() + tod.substring(1)));
            lines.add("Ah, " + n + ". Need something?");
            lines.add("Hey. Watch the mud, it's ankle deep by the well.");
            lines.add("You look like you've been walking a while. What can I do?");
            lines.add("Hm? Oh, it's you. Go on.");
            lines.add("Don't mind the mess. What's up?");
        } else if (mood == 0) { // cool
            lines.add("Yes?");
            lines.add("What can I do for you?");
            lines.add("Something you need?");
            lines.add("Make it quick, I've work to do.");
            lines.add("Hm. Go on.");
            lines.add("I'm listening.");
            lines.add("You're not from round here, are you?");
            lines.add("Help you?");
            lines.add("If you're selling something, we're not buying. If you're buying, that's different.");
        } else if (mood == -1) { // wary
            lines.add("What do you want?");
            lines.add("I'm busy. What is it?");
            lines.add("Hm. You again.");
            lines.add("Keep your voice down, people are sleeping.");
            lines.add("Say what you came to say.");
            lines.add("I don't have long.");
            lines.add("Don't touch anything.");
            lines.add("We've had enough trouble this week. What is it?");
        } else { // hostile
            lines.add("I've nothing to say to you.");
            lines.add("You've got a nerve.");
            lines.add("Say your piece and go.");
            lines.add("I'd walk away if I were you.");
            lines.add("The guards are watching you. So am I.");
            lines.add("Whatever it is, the answer's no.");
        }
        // Every branch above added at least six lines, so pick always has something to return.
        return pick(r, lines);
    }

    // ---- Something to say just walking past --------------------------- //

    /**
     * Those who dislike the player always speak. Otherwise null is returned one time in
     * five, so they don't speak every time.
     */
    @Nullable
    public static String passing(ServerPlayer player, net.minecraft.world.entity.Mob who) {
        // The speaker's own random source drives both the silence roll and the choice of line.
        RandomSource r = who.m_217043_();
        Standing s = Reputation.standing(player, faction(who));
        // Relies on Standing's declaration order running from worst to best, so any constant
        // declared before NEUTRAL counts as dislike. This return comes before the silence roll at
        // the end, which is why such speakers are never quiet.
        if (s.ordinal() < Standing.NEUTRAL.ordinal()) {
            return pick(r, "Keep walking.", "Don't stop here.", "Move along.", "Nobody wants you here.");
        }
        // May be null for speakers without a home settlement; the settlement section below is then
        // skipped entirely.
        Settlement st = town(who);
        long hour = hour(who);
        // Hour bands for passing remarks are 5-8, 9-16, 17-19, and everything else (20-23 and 0-4)
        // as night. Because the last band is a plain else, every hour adds lines and the pool is
        // never empty.
        List<String> lines = new ArrayList<>();

        // Time of day
        if (hour >= 5 && hour < 9) {
            lines.add("Morning.");
            lines.add("Early, isn't it?");
            lines.add("First light. Best part of the day, if you ask me.");
            lines.add("Mornin'. Kettle's on somewhere, I'd bet.");
        } else if (hour >= 9 && hour < 17) {
            lines.add("Afternoon.");
            lines.add("Busy day.");
            lines.add("Hot one today.");
            lines.add("Mind yourself, I'm carrying.");
            lines.add("Can't stop, can't stop.");
        } else if (hour >= 17 && hour < 20) {
            lines.add("Evening.");
            lines.add("Nearly dark. Don't stay out.");
            lines.add("Long day. Long, long day.");
            lines.add("Supper soon, if there's any.");
        } else {
            lines.add("You should be indoors.");
            lines.add("Can't sleep either?");
            lines.add("Quiet. Listen. Hear them out there?");
            lines.add("Shh. Folk are sleeping.");
        }

        // Weather
        if (who.m_9236_().m_46470_()) {
            // The two weather checks exclude each other. When this first one holds, the rain lines
            // are skipped, and weather matching neither check adds nothing.
            lines.add("Hell of a storm.");
            lines.add("Thunder keeps the dead away. Or brings them. Nobody agrees.");
        } else if (who.m_9236_().m_46471_()) {
            lines.add("Wet enough for you?");
            lines.add("Rain's good for the fields, at least.");
            lines.add("My boots haven't been dry in a week.");
        }

        // Season
        try {
            // The catch takes any Throwable, including errors raised while loading or linking
            // Seasons. When that source fails, the remaining lines are still offered.
            int sub = Seasons.subSeason(who.m_9236_());
            // Sub-season bands are 9 and up for winter lines, 6-8 for harvest, 3-5 for mild
            // weather, and below 3 for spring. For example, 7 adds only the two harvest lines.
            if (sub >= 9) {
                lines.add("Cold. Bitter cold.");
                lines.add("Winter's the real killer. Not the dead.");
                lines.add("Keep moving or you'll freeze where you stand.");
            } else if (sub >= 6) {
                lines.add("Harvest time. Everyone's in the fields.");
                lines.add("Get your stores in. Winter's coming.");
            } else if (sub >= 3) {
                lines.add("Lovely weather. Makes you forget, almost.");
            } else {
                lines.add("Spring. Everything's growing again.");
            }
        } catch (Throwable ignored) { /* seasons unavailable; skip the season lines */ }

        // What's been going on
        if (st != null) {
            // Each condition below adds lines on its own, so a town that is both hungry and short
            // of fuel offers all of them. The more problems it has, the larger their share of the
            // pool.
            if (st.hungerDays > 0) {
                lines.add("Got any food on you? Anything?");
                lines.add("Haven't eaten since yesterday.");
            }
            if (st.thirstDays > 0) lines.add("Well's running low. Ration it, they say.");
            if (st.fuel < 15f) lines.add("Generator's sputtering. Somebody find some coal.");
            // Thriving alone is not enough; any recorded hunger day suppresses the contented
            // lines.
            if (st.state == Settlement.State.THRIVING && st.hungerDays == 0) {
                lines.add("Good to be home.");
                lines.add("We're doing alright, all things considered.");
            }
            // A non-null result from Growth.project means the settlement has a current project.
            // These lines steer the player toward the board for supplies.
            if (Growth.project(st.project) != null) {
                lines.add("Have you seen the board? We're building again.");
                lines.add("They're after timber and stone at the town hall. Building supplies, it says on the board.");
                lines.add("Bring the builders some planks and they'll pay. Board's in the town hall.");
            }
            // A negative boardFacing is treated as no board. Settlements smaller than HAMLET skip
            // these work hints even when a facing is set.
            if (st.boardFacing >= 0 && st.size.atLeast(Settlement.Size.HAMLET)) {
                lines.add("Work's posted in the town hall. Big board, back wall, can't miss it.");
                lines.add("If you're looking for work, the hall's the place.");
            }
            // Only mentioned when at least one plot exists.
            if (!st.plots.isEmpty()) {
                lines.add("Some of the land here's been sold off in plots. Mind whose you're digging on.");
            }
        }

        // How they feel about you
        if (s == Standing.ALLIED) {
            lines.add("Hey, it's you! Good to see you.");
            lines.add("Our friend's back!");
            lines.add("Thanks again. For everything.");
            lines.add("Need anything, just ask.");
        } else if (s == Standing.FRIENDLY) {
            lines.add("Hello again.");
            lines.add("Oh, hi.");
            lines.add("You're the one doing jobs off the board, aren't you?");
            lines.add("Thinking of settling? The town sells plots to friends.");
        } else {
            // Reached for any standing other than ALLIED or FRIENDLY that passed the early return,
            // such as NEUTRAL.
            lines.add("Hm.");
            lines.add("Help you?");
            lines.add("New face.");
        }

        // Their own line
        if (who instanceof GuardEntity g) {
            // The guard check comes first. A settler's own lines depend only on profession, not
            // faction.
            lines.addAll(guardPassing(g, r));
        } else if (who instanceof SettlerEntity se) {
            lines.addAll(tradePassing(se.profession()));
        }

        // The roll happens after the whole pool is built, so pool size has no effect on how often
        // they stay silent. A five-way draw lands on zero about one time in five.
        if (r.m_188503_(5) == 0) return null; // they do not always speak
        return pick(r, lines);
    }

    /**
     * Guard remarks split by faction: WARDENS get the drilled, formal lines and every other
     * faction gets the looser ones. The caller copies the returned list into its own pool.
     */
    private static List<String> guardPassing(GuardEntity g, RandomSource r) {
        List<String> l = new ArrayList<>();
        if (g.faction() == NpcFaction.WARDENS) {
            l.add("Citizen.");
            l.add("Keep it moving.");
            l.add("All quiet on my watch.");
            l.add("Report anything you see out there.");
            l.add("Weapon down inside the walls, please.");
            l.add("Sergeant's in a mood. Don't ask.");
            l.add("Eyes open. Always.");
            l.add("Shift change in an hour. Can't come soon enough.");
        } else {
            l.add("Hey.");
            l.add("Quiet day. Let's keep it that way.");
            l.add("Seen anything out on the road?");
            l.add("Don't make me chase you. I hate running.");
            l.add("Watch yourself.");
            l.add("Could do with a drink. And a week off.");
        }
        return l;
    }

    /**
     * Returns lists made by List.of, which cannot be changed; passing copies them with addAll
     * rather than altering them. The default arm covers every profession without its own case.
     */
    private static List<String> tradePassing(Profession p) {
        return switch (p) {
            case FARMER -> List.of("Mind the crops.", "Rain's late. Or early. Never on time.",
                    "Carrots won't pull themselves.", "Smell that? Good soil.",
                    "Pests in the potatoes again.", "The cows are restless. They know things.");
            case MEDIC -> List.of("Anyone hurt? No? Good.", "Wash your hands.",
                    "That cut looks nasty. Come see me.", "Running low on bandages again.",
                    "Don't eat anything that smells sweet.", "Stay out of the rain, you'll catch your death.");
            case MECHANIC -> List.of("Hear that hum? That's the generator. Lovely.",
                    "Don't touch the wiring.", "If it's broke, bring it to me.",
                    "Coal, coal, always more coal.", "Grease on my hands for a week now.",
                    "Turret on the north tower's sticking again.");
            case GUNSMITH -> List.of("Keep your powder dry.", "That blade could use a whetstone.",
                    "New shipment of iron came in.", "Every guard here carries something I made.",
                    "Clean your weapon. I mean it.", "Sharp is safe. Dull gets you killed.");
            case TRADER -> List.of("Fresh stock! Well, fresh-ish.", "Got rubles? Got deals.",
                    "Prices are fair, I swear it.", "Caravan's due any day now.",
                    "Buying junk, selling treasure.", "Best prices this side of the river.");
            default -> List.of("Carrying water, as usual.", "Don't trip over the bucket.",
                    "Fence needs mending. Again.", "Just passing through. Like you.",
                    "Have you met my neighbour? Don't.", "Somebody stole my good shovel.",
                    "Cold hands, warm heart, that's me.");
        };
    }

    // ---- "What's your job?" ------------------------------------------- //

    public static String job(net.minecraft.world.entity.Mob who, RandomSource r) {
        // Guards are tested before settlers. One of the six guard answers depends on faction, so
        // WARDENS and other guards get the same number of choices.
        if (who instanceof GuardEntity g) {
            return pick(r,
                    "Keeping the peace.",
                    "Watching the walls, walking the streets. Same as yesterday.",
                    "Anything that comes over the wall, I put back over it.",
                    "I stand here so the farmers don't have to.",
                    g.faction() == NpcFaction.WARDENS
                            ? "Four on, eight off. Drills at dawn. It's a living."
                            : "Somebody's got to keep the raiders honest.",
                    "I hold the line. Somebody has to.");
        }
        // Each profession supplies its own array, and professions without a case share the default
        // pool of odd jobs.
        if (who instanceof SettlerEntity se) {
            String[] pool = switch (se.profession()) {
                case FARMER -> new String[]{
                        "I work the fields. Wheat, carrots, potatoes. Everything we eat comes from the dirt or the woods.",
                        "Farming. Harvest's in autumn, and we put it all by for winter. Winter's what kills towns.",
                        "Fields and animals. If you've food to spare, the storehouse'll take it, and the board pays for it.",
                        "I was a teacher, before. Now I grow beans. Beans don't talk back.",
                        "Up before dawn, in after dark. The soil doesn't care if you're tired.",
                        "I keep the town fed. When it works. When it doesn't, we all go hungry together.",
                        "My dad farmed this land. His dad too. The dead aren't driving me off it."};
                case MEDIC -> new String[]{
                        "I patch people up. Bandages, splints, the odd bullet. Bring medical supplies if you can.",
                        "I'm the medic. If you're bleeding, don't bleed on my floor.",
                        "Keeping folk alive. Medicine's the first thing to run short.",
                        "Bites, burns, broken bones, fevers. If it hurts, it's mine.",
                        "I was a vet, before. People aren't so different. Louder, mostly.",
                        "Clinic's open day and night. Mostly night, these days.",
                        "I've stitched up half the guards here. The other half are too stubborn to come in."};
                case MECHANIC -> new String[]{
                        "I keep the generator running. No fuel, no turrets, no lights.",
                        "Generator, turrets, anything with gears. Coal's what I need most.",
                        "Fixing what breaks. Which is everything, eventually.",
                        "Wires, pipes, engines. If it hums, I keep it humming.",
                        "I built half the turrets on these walls out of scrap. The other half I stole.",
                        "Workshop's out back. Don't touch the red lever.",
                        "Before all this I fixed cars. Now I fix everything else."};
                case GUNSMITH -> new String[]{
                        "Weapons. Making them, mending them, handing them out to the guards.",
                        "I arm the guards. Better iron, better weapons. Help us requisition gear and you'll see.",
                        "Smithing. Spears, bows, and when we can get them, guns.",
                        "The armory's mine. Every blade, every bolt, every bullet goes through my hands.",
                        "I sharpen, I straighten, I rivet. Bring me iron and I'll make you something.",
                        "My hammer's older than this town."};
                case TRADER -> new String[]{
                        "Buying and selling. Caravans, mostly. Everything has a price.",
                        "I trade. Rubles talk, and I listen.",
                        "Bit of everything. Rare stuff, if you've the money.",
                        "I run the store. Fair prices, honest weights. Mostly.",
                        "I know every road between here and the coast, and which ones get you killed.",
                        "Supply and demand. You supply, I demand a reasonable markup."};
                default -> new String[]{
                        "Whatever needs doing. Hauling water, mostly.",
                        "Fetching, carrying, fixing fences. It's honest work.",
                        "I help out where I'm needed. Water from the well, mostly.",
                        "Little bit of everything. Cooking, cleaning, carrying, complaining.",
                        "I look after the young ones while their folks work.",
                        "I mend clothes. You'd be surprised how fast the dead go through trousers."};
            };
            return pick(r, pool);
        }
        // Mobs that are neither guard nor settler get this fixed answer, and no random draw is
        // made.
        return "Keeping busy.";
    }

    // ---- A bit of their story ----------------------------------------- //

    /** Stories any inhabitant can tell, on top of the ones for guards and trades. */
    private static final String[] COMMON_STORIES = {
            "I came here with my sister, three winters back. She didn't make it through the second. I stayed.",
            "Before all this? I sold insurance. Funny, isn't it.",
            "I was on the road for a year before I found this place. Ate things I won't tell you about.",
            "I used to be scared of the dark. Now I'm scared of what's in it. Progress, I suppose.",
            "My boy wants to be a guard when he's older. I tell him to be a farmer. Guards die young.",
            "I keep a list of everyone we've lost. It's a long list. I read it every Sunday.",
            "I had a dog. Best dog in the world. Don't ask what happened.",
            "I can't sing, but I sing anyway. Keeps the spirits up. Mine, at least.",
            "I walked here from the city, you know. Took forty days. Lost two toes to the cold.",
            "Some nights I dream it's all how it was. Then I wake up and it isn't. That's the worst bit.",
            "I'm saving up for a proper pair of boots. Seven years I've been saving.",
            "I was born in the year it all started. I don't remember anything else.",
            "My grandmother ran a bakery. I can still make her bread, if I can get the flour.",
            "I've got a little garden behind my place. Tomatoes. Don't tell anyone, they'll want some.",
            "I don't trust traders, guards, or weather. Everything else is fine.",
            "I fought at the bridge, when the Reavers came. We held. Barely.",
            "Someone carved my name into the wall by the gate. Said I'd earned it. I don't feel like I have.",
            "I keep meaning to leave. Go somewhere warmer. I never do.",
            "I collect old books. Most are ruined, but I read what I can.",
            "There's a girl in the next town I write to. The letters take a month. Worth it.",
    };

    /**
     * Builds the pool from the 20 common stories plus the speaker's own. A guard adds 4, one of
     * which depends on faction, and a settler adds 1 by profession. Every entry has the same
     * chance, so a guard tells one of their own stories about 4 times in 24.
     */
    public static String story(net.minecraft.world.entity.Mob who, RandomSource r) {
        // Copied into an ArrayList because List.of returns a list that cannot be added to.
        List<String> lines = new ArrayList<>(java.util.List.of(COMMON_STORIES));
        if (who instanceof GuardEntity g) {
            lines.add("Joined the guard at fifteen. Lied about my age. Nobody checked.");
            lines.add("I've walked these walls ten thousand times. Still find new cracks.");
            lines.add("My first night on watch I shot a scarecrow. They still won't let me forget it.");
            lines.add(g.faction() == NpcFaction.WARDENS
                    ? "The Wardens took me in when nobody else would. I owe them everything."
                    : "I'm not a soldier. I'm a farmer with a bow. That's enough out here.");
        }
        if (who instanceof SettlerEntity s) {
            // Exactly one trade story is added for every settler; professions without their own
            // case get the modest default line.
            switch (s.profession()) {
                case FARMER -> lines.add("I can tell you when it'll rain by the ache in my knee. Never wrong.");
                case MEDIC -> lines.add("I've delivered eleven babies in this town. Eleven! Best part of the job.");
                case MECHANIC -> lines.add("I once got a truck running on cooking oil and spite. Got us forty miles.");
                case GUNSMITH -> lines.add("The first blade I ever made broke on the first swing. Learned a lot from that one.");
                case TRADER -> lines.add("I've traded with all of them. Wardens, Drifters, even Reavers once. Never again.");
                default -> lines.add("Me? Nothing to tell. I just try to be useful.");
            }
        }
        return pick(r, lines);
    }

    // ---- News from elsewhere ------------------------------------------ //

    private static final String[] RUMOURS = {
            "Quiet, for once. Don't jinx it.",
            "Nothing much. The dead are restless at night, but they always are.",
            "Heard a trader say the roads east are clear. Don't believe traders.",
            "They say some of the infected are getting faster. Smarter, too. I don't want to believe it.",
            "A caravan came through with salt and bad news. Kept the salt.",
            "Somebody saw lights out in the hills last night. Nobody went to look.",
            "There's a dog out by the old mill that won't let anyone near. Guards it like it's waiting for someone.",
            "Word is a Warden patrol found a cache of tinned food in a collapsed mall. Lucky beggars.",
            "Old Bram swears he saw a zombie wearing a crown. Old Bram also swears at his chickens.",
            "Two Reavers came to the gate asking to trade. Guards ran them off. Strange times.",
            "The river's high this year. Something about the snow up north.",
            "There's a radio tower to the south that still blinks at night. Nobody knows who's keeping it running.",
            "Someone's been leaving flowers at the well. Every morning. Nobody's owned up.",
            "They say the Remnant were soldiers once. Real ones. Before. Never gave up their orders.",
            "A kid in the next town tamed a wolf. Now everyone wants one.",
            "Heard the Drifters down the valley had a wedding. Whole town danced till dawn. Must be nice.",
            "Don't drink from the stream past the dead oak. Don't ask why.",
            "Bandits on the north road, apparently. Or a bear. Stories differ.",
            "The bell rang by itself last week. Wind, probably. Probably.",
            "A trader swore she saw a city with its lights on, far to the west. Nobody believes her. I want to.",
    };

    /**
     * Rumours ignore the speaker entirely; each of the 20 entries is equally likely, using the
     * caller's random source.
     */
    public static String rumour(RandomSource r) {
        return pick(r, RUMOURS);
    }
}
