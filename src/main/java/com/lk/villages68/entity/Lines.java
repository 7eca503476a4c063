/*
 * Picks one line of NPC speech at random. civilian() chooses a pool by standing alone. guard()
 * checks faction first and only then standing. Both pass the chosen pool to pick() for a uniform
 * draw. No state is kept between calls, so each result depends only on the arguments and the
 * random source.
 */
package com.lk.villages68.entity;

import com.lk.villages68.NpcFaction;
import com.lk.villages68.Standing;

import net.minecraft.util.RandomSource;

/**
 * NPC dialogue — short lines that vary with faction and standing.
 */
public final class Lines {

    private Lines() {
    }

    private static String pick(RandomSource random, String... options) {
        // Every call site passes at least three options, so the draw bounded by the array length
        // always gives a valid index. An empty options array would leave no valid index.
        return options[random.m_188503_(options.length)];
    }

    /** A line for a civilian, driven by standing alone. */
    public static String civilian(RandomSource random, Standing standing) {
        if (standing == Standing.ALLIED) return pick(random,
                "Good to see you again. We owe you one.",
                "You're always welcome here, friend.",
                "Word is you kept the dead off our walls. Thank you.");
        if (standing == Standing.FRIENDLY) return pick(random,
                "Stay safe out there.",
                "Check the board if you're looking for work.",
                "The generator's what keeps the turrets going. Don't let it run dry.",
                "Heard the dead are thick out east.");
        // Any standing other than ALLIED or FRIENDLY lands in this wary pool. That includes null,
        // because the checks above use ==.
        return pick(random,
                "Don't cause trouble and there won't be any.",
                "Traders are about if you've got rubles.",
                "We don't know you. Help out a bit and that'll change.",
                "Keep your weapon down in town.");
    }

    /** A line for a guard — their faction shows through. */
    public static String guard(RandomSource random, NpcFaction faction, Standing standing) {
        // REMNANT and REAVERS guards answer from a fixed pool whatever the player's standing, so a
        // good standing never softens them.
        if (faction == NpcFaction.REMNANT) return pick(random,
                "Restricted area. You were warned.",
                "Contact! Contact!",
                "Nobody gets in. Nobody.",
                "This is a military installation. Leave.",
                "Orders are orders.");
        if (faction == NpcFaction.REAVERS) return pick(random,
                "You picked the wrong camp.",
                "Drop it all and run.",
                "Nice boots. I'll be wearing them soon.",
                "Boss says no visitors. Boss says shoot visitors.");
        // Every faction besides the two above shares the standing pools. The warden flag only
        // swaps one line in each of the ALLIED, FRIENDLY and NEUTRAL pools.
        boolean warden = faction == NpcFaction.WARDENS;
        // There are seven options here, so the faction-specific line comes up one time in seven.
        if (standing == Standing.ALLIED) return pick(random,
                "Need an extra gun? Talk to me, I'll come along. For a price.",
                "Good to have you around.",
                "Anything moves out there, we'll handle it.",
                "The lads were just talking about you. Good things, mostly.",
                warden ? "At ease, friend. You've earned it." : "Hey! Pull up a stump, you're among friends.",
                "If you're heading out, I could use the walk.",
                "Whatever you need. You've done right by us.");
        if (standing == Standing.FRIENDLY) return pick(random,
                "All quiet. For now.",
                warden ? "Gates close at dusk. Don't get caught outside." : "Stay on the paths after dark.",
                "Keep your eyes open.",
                "Saw a pack of them by the treeline this morning. Watch yourself.",
                "Long shift. Long, long shift.",
                "You did a job off the board, didn't you? Appreciated.",
                "Need something? Ask the folk at the stalls.");
        if (standing == Standing.NEUTRAL) return pick(random,
                "Move along.",
                "Keep your hands where I can see them.",
                "We're watching you, stranger.",
                "State your business.",
                warden ? "Weapons stay down inside the walls." : "No trouble, and there'll be no trouble.",
                "New in town? Check the board. Earn your keep.");
        if (standing == Standing.UNFRIENDLY) return pick(random,
                "You're not welcome here. Turn around.",
                "One more step and we start shooting.",
                "Want to make this right? Hands up, and we'll talk price. (/surrender)",
                "You've got a short memory. We don't.");
        // This pool is reached by any standing not matched above, null included, so the harshest
        // lines are the fallback.
        return pick(random, "Last warning.", "You've got some nerve coming back here.",
                "Surrender or get shot. Your choice. (/surrender)");
    }
}
