/*
 * Runs the conversation between a server player and a settler or guard. open sends a greeting with
 * the menu of options, and the client's choice comes back as a string to act. act checks distance
 * and standing again, then answers through send, which attaches a fresh option list to every
 * reply. Haggling keeps per-player state in the settler's stock tag, under keys built from the
 * player's UUID: "fails:" and "offended:" are read by mood, options, chance and haggle, and
 * "deal:" is written by haggle. The remaining helpers build their answers from the settlement's
 * state, nearby settlements, war news and the job board.
 */
package com.lk.villages68;

import com.lk.nights68.skills.SkillTree;
import com.lk.nights68.skills.Skills;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Lines;
import com.lk.villages68.entity.Profession;
import com.lk.villages68.entity.SettlerEntity;
import com.lk.villages68.money.Market;
import com.lk.villages68.money.Money;
import com.lk.villages68.net.DialogPacket;
import com.lk.villages68.net.VNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Talking to settlers and guards: the greeting, the dialogue options and
 * the answers to them, including haggling with traders.
 */
public final class Talk {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private Talk() {
	}

	/**
	 * Returns one of the given lines, chosen uniformly by index; at least one line must be passed,
	 * or the index lookup fails.
	 */
	private static String pick(RandomSource r, String... l) {
		return l[r.m_188503_(l.length)];
	}

	/**
	 * Entry point for starting a conversation: the greeting is computed first, then sent with the
	 * normal, non-haggling options.
	 */
	public static void open(ServerPlayer p, Mob who) {
		send(p, who, greeting(p, who));
	}

	/**
	 * Every ordinary reply goes through here, so the player always sees the top-level menu again
	 * after an answer.
	 */
	private static void send(ServerPlayer p, Mob who, String line) {
		VNetwork.to(p, DialogPacket.of(p, who, line, options(p, who, false)));
	}

	// --- who we are talking to ----------------------------------------------------

	private static Standing standing(ServerPlayer p, Mob who) {
		// Only settlers and guards carry a faction; any other mob counts as NEUTRAL.
		return who instanceof SettlerEntity s
				? Reputation.standing(p, s.faction())
				: who instanceof GuardEntity g ? Reputation.standing(p, g.faction()) : Standing.NEUTRAL;
	}

	/**
	 * Nullable because a settler or guard may have no settlement, and other mobs never have one;
	 * callers must handle null.
	 */
	private static @org.jetbrains.annotations.Nullable Settlement town(Mob who) {
		return who instanceof SettlerEntity s ? s.settlement()
				: who instanceof GuardEntity g ? g.settlement() : null;
	}

	/**
	 * How well-disposed this person is, -2..+2.
	 */
	public static int mood(ServerPlayer p, Mob who) {
		// Starts at 0 and adds or subtracts one point per factor, then clamps. Example: allied, a
		// thriving town with no hunger, daytime gives 0+1+1 = 2; offended, at night, struggling
		// and hungry gives -1-1-1-1-2 = -6, clamped to -2.
		int m = 0;
		Standing st = standing(p, who);
		if (st == Standing.ALLIED) {
			m++;
		}
		// Lowers mood for every standing that is ordered before NEUTRAL in the enum, so it relies
		// on that declaration order.
		if (st.ordinal() <= Standing.NEUTRAL.ordinal() && st != Standing.NEUTRAL) {
			m--;
		}
		var s = town(who);
		if (s != null) {
			if (s.state == Settlement.State.THRIVING && s.hungerDays == 0) {
				m++;
			}
			if (s.state == Settlement.State.STRUGGLING) {
				m--;
			}
			if (s.hungerDays > 0 || s.thirstDays > 0) {
				m--;
			}
		}
		// Time of day is taken modulo a 24000-tick day, and 13000 to 23000 (both exclusive) counts
		// as night.
		long t = who.m_9236_().m_46468_() % 24000L;
		if (t > 13000 && t < 23000) {
			m--; // night
		}
		// And they remember how you treat them.
		if (who instanceof SettlerEntity se && se.stock().m_128471_("offended:" + p.m_20148_())) {
			m -= 2;
		}
		// Keeps the result in -2..2, the range that moodTitle and chance expect.
		return Math.max(-2, Math.min(2, m));
	}

	/**
	 * Any value outside -1..2, including -2, falls to "Sullen".
	 */
	public static String moodTitle(int m) {
		return switch (m) {
			case -1 -> "Wary";
			case 0 -> "Calm";
			case 1 -> "Friendly";
			case 2 -> "Cheerful";
			default -> "Sullen";
		};
	}

	// --- what they say on approach ------------------------------------------------

	private static String greeting(ServerPlayer p, Mob who) {
		// Precedence: a present, with any personal line in front of it, comes first, then a
		// personal line alone, then a guard's faction line two times in three, then general
		// chatter chosen by mood.
		RandomSource r = who.m_217043_();
		int mood = mood(p, who);
		p.m_36316_().getName();

		// A personal greeting, if they have one for you.
		String personal = Opinion.greeting(p, who);

		// Somebody who likes you may have something for you.
		ItemStack present = Opinion.present(p, who);
		// The item count and the lower-cased item name are added in brackets, so the player can
		// see what was handed over.
		if (present != null) {
			String lead = personal != null ? personal + " " : "";
			return lead + pick(r, "Here, I put this aside for you.", "Oh, before I forget: this is for you.",
					"Take this. No, I insist.") + " ("
					+ present.m_41613_() + " " + present.m_41786_().getString().toLowerCase(Locale.ROOT) + ")";
		}

		if (personal != null) {
			return personal;
		}

		if (who instanceof GuardEntity g && r.m_188503_(3) > 0) {
			return Lines.guard(r, g.faction(), standing(p, who));
		}
		return Chatter.greeting(p, who, mood);
	}

	// --- options ------------------------------------------------------------------

	public static List<DialogPacket.Option> optionsFor(ServerPlayer p, Mob who) {
		return options(p, who, false);
	}

	/**
	 * With haggling true, only the price round for settlers is built and returned early; otherwise
	 * the full menu is built, and Hands.options may still change it at the end.
	 */
	private static List<DialogPacket.Option> options(ServerPlayer p, Mob who, boolean haggling) {
		List<DialogPacket.Option> o = new ArrayList<>();

		// A second round: asking for better terms.
		if (haggling && who instanceof SettlerEntity s) {
			int deal = Market.deal(s, p); // percentage off they already gave you
			// Offers only asks above the current discount. Example: with a deal of 5 already
			// granted, only 10 and 15 are listed.
			for (int ask : new int[] { 5, 10, 15 }) {
				if (ask > deal) {
					int c = chance(p, s, ask); // mood and reputation already considered
					o.add(new DialogPacket.Option("haggle:" + ask, "\"Knock " + ask + "% off and we've a deal.\"",
							c + "% chance", true));
				}
			}
			o.add(new DialogPacket.Option("back", "Never mind.", "", true));
			return o;
		}

		if (who instanceof SettlerEntity s) {
			// Trading and haggling need both a trading profession and at least one current offer.
			boolean trades = s.profession().trades() && !s.offers().isEmpty();
			if (trades) {
				o.add(new DialogPacket.Option("trade", "\"Let's see what you've got.\"", "Open their stall", true));
			}

			// Haggling, unless they are offended or you have failed too often today.
			if (trades) {
				CompoundTag st = s.stock();
				boolean off = st.m_128471_("offended:" + p.m_20148_());
				int deal = Market.deal(s, p);
				// The haggle option is always listed so the hint can explain why it is greyed out.
				// It is enabled only when the settler is not offended, the deal is below 15, and
				// the player has failed fewer than 3 times.
				String hagHint = off ? "They won't haggle with you today"
						: deal >= 15 ? "You've already got their best price"
						: deal > 0 ? "Today: " + deal + "% off. Try for more?" : "Haggle for a discount";
				o.add(new DialogPacket.Option("haggle", "\"Surely we can do better on price.\"", hagHint,
						!off && deal < 15 && st.m_128451_("fails:" + p.m_20148_()) < 3));
			}
			o.add(new DialogPacket.Option("job", "\"What do you do around here?\"", "", true));
		} else if (who instanceof GuardEntity g) {
			var s = g.settlement();
			// Only a guard of a friendly town with no station, no hirer and no war can be offered
			// a hire. The price shown is 150 less the skill discount; a 0.2 discount, for example,
			// shows 120.
			if (s != null && s.friendlyTown() && g.station() == null && g.hirer() == null && !g.atWar()) {
				o.add(new DialogPacket.Option("hire", "\"I could use someone to watch my back.\"",
						standing(p, who) == Standing.ALLIED
								? "Hire them: "
										+ Money.fmt(p,
												150.0
														* (1.0 - Skills.stat(p, SkillTree.Stat.HIRE_DISCOUNT)))
										+ " for 3 days"
								: "Only for Allied players",
						standing(p, who) == Standing.ALLIED));
			}
			o.add(new DialogPacket.Option("defences", "\"How are the defences?\"", "", true));
			o.add(new DialogPacket.Option("job", "\"What's your job here?\"", "", true));
		}

		o.add(new DialogPacket.Option("chat", "\"Tell me about yourself.\"", "", true));
		// Offer the thing you are holding. Orders are letters, not gifts.
		if (!p.m_21205_().m_41619_() && !Hands.isOrders(p.m_21205_())) {
			o.add(new DialogPacket.Option("gift", "\"I brought you something.\"",
					"Give them one " + p.m_21205_().m_41786_().getString(), true));
		}
		// The wording depends on whether a favour is already pending: fav is its text, or null
		// when none has been asked.
		if (Opinion.canAsk(who, p.m_20148_())) {
			String fav = Opinion.favourText(who, p.m_20148_());
			o.add(new DialogPacket.Option("favour", fav != null ? "\"I've got what you asked for.\"" : "\"Need anything? Just ask.\"",
					fav != null ? "They asked for " + fav : "A favour for a friend", true));
		}
		o.add(new DialogPacket.Option("town", "\"How's the town doing?\"", "", true));
		o.add(new DialogPacket.Option("news", "\"Heard any news?\"", "Rumours", true));
		o.add(new DialogPacket.Option("work", "\"Any work going?\"", "", true));
		o.add(new DialogPacket.Option("bye", "\"Goodbye.\"", "", true));
		// Options for hired hands: the hire offer goes before the goodbye, and a hand's owner gets
		// the hand's own menu in place of all of the above.
		Hands.options(p, who, o);
		return o;
	}

	// --- answers ------------------------------------------------------------------

	public static void act(ServerPlayer p, int entityId, String option) {
		// Rejects stale or forged requests: the id must resolve to a living Mob that is not too
		// far from the player.
		if (!(p.m_9236_().m_6815_(entityId) instanceof Mob who) || !who.m_6084_() || who.m_20280_(p) > 64) {
			return;
		}
		// Only settlers and guards talk.
		if (!(who instanceof SettlerEntity) && !(who instanceof GuardEntity)) {
			return;
		}
		Standing st = standing(p, who);
		// Guards refuse only HOSTILE players, while settlers refuse anyone below NEUTRAL.
		if (st == Standing.HOSTILE || who instanceof SettlerEntity && !st.atLeast(Standing.NEUTRAL)) {
			return;
		}
		RandomSource r = who.m_217043_();
		Settlement s = town(who);
		// Runs before any reply, so the speaker faces the player even for options that close the
		// dialogue.
		who.m_21563_().m_148051_(p); // turn to meet them

		switch (option) {
			case "trade" -> {
				if (who instanceof SettlerEntity se) {
					Market.open(p, se);
				}
			}
			// Sends a haggling prompt with the haggle-round options rather than using send, which
			// would attach the normal menu.
			case "haggle" -> VNetwork
					.to(p,
							DialogPacket.of(p, who,
									pick(r, "Better? Ha. Go on then, what are you asking?",
											"Everyone wants a bargain. Name it.",
											"These prices are fair, you know. But I'm listening."),
									options(p, who, true)));
			case "back" -> send(p, who, pick(r, "Anything else?", "Right. What else?"));
			case "bye" -> VNetwork.to(p, DialogPacket.close(who.m_19879_()));

			case "job" -> send(p, who, Chatter.job(who, r));
			case "chat" -> send(p, who, Chatter.story(who, r));
			case "gift" -> send(p, who, Opinion.gift(p, who));
			case "favour" -> send(p, who, Opinion.favour(p, who));
			case "town" -> send(p, who, town(p, s, r));
			case "news" -> send(p, who, news(p, who, s, r));
			case "work" -> send(p, who, work(p, s, r));
			case "defences" -> send(p, who, defences(s, r));
			default -> {
				// "hand..." options go to Hands.act first, and if it returns false the string can
				// still be tried as a haggle ask.
				if (option.startsWith("hand") && Hands.act(p, who, option)) {
					// That line was the answer.
				} else if (option.startsWith("haggle:") && who instanceof SettlerEntity se) {
					int ask;
					try {
						ask = Integer.parseInt(option.substring("haggle:".length()));
					} catch (NumberFormatException e) {
						return;
					}
					// The client string is not trusted: only the three amounts that options ever
					// offers are accepted.
					if (ask != 5 && ask != 10 && ask != 15) {
						return; // only offered amounts
					}
					haggle(p, se, ask, r);
				}
			}

			case "hire" -> {
				if (who instanceof GuardEntity g) {
					VNetwork.to(p, DialogPacket.close(who.m_19879_()));
					g.hireFrom(p);
				}
			}
		}
	}

	// --- bartering ----------------------------------------------------------------

	/**
	 * @return the chance, in percent, of landing this price.
	 */
	public static int chance(ServerPlayer p, SettlerEntity s, int ask) {
		// Base chances are 70, 45 and 25 for 5, 10 and 15 percent, so any other ask is treated
		// like 15. Example: ask 10 with a friendly standing, mood 1, a non-trader, no skills, no
		// fails and a neutral opinion gives 45+5+7 = 57.
		int c = ask == 5 ? 70 : ask == 10 ? 45 : 25;
		c += switch (Reputation.standing(p, s.faction())) {
			case ALLIED -> 15;
			case FRIENDLY -> 5;
			default -> -10;
		};
		// Each mood point is worth 7, so the full mood range moves the chance by up to 28. The
		// next two skill terms turn a fraction into points, with the buying discount capped at 15,
		// so a 0.2 stat adds 15 rather than 20.
		c += mood(p, s) * 7;
		if (s.profession() == Profession.TRADER) {
			c -= 10;
		}
		// Buying discount skill, capped at 15.
		c += (int) Math.round(Math.min(15.0, Skills.stat(p, SkillTree.Stat.BUY_DISCOUNT) * 100.0));
		// Village prices skill.
		c += (int) Math.round(Skills.stat(p, SkillTree.Stat.VILLAGE_PRICES) * 100);
		// Pressing your luck wears them down.
		c -= 15 * s.stock().m_128451_("fails:" + p.m_20148_());
		// Friendship helps; dislike hurts.
		c += switch (Opinion.tier(s, p.m_20148_())) {
			case CLOSE -> 15;
			case FRIEND -> 10;
			case KNOWS -> 5;
			case DISLIKES -> -10;
			default -> 0;
		};
		// Clamped to 5..90, so every ask keeps some chance of success and some of failure.
		// Example: a trader asked for 15 by a neutral player at mood -2 gives 25-10-14-10 = -9,
		// which becomes 5.
		return Math.max(5, Math.min(90, c));
	}

	private static void haggle(ServerPlayer p, SettlerEntity s, int ask, RandomSource r) {
		CompoundTag st = s.stock();
		String u = p.m_20148_().toString();
		int have = Market.deal(s, p);
		// Repeats the checks from options, because act can be reached with an ask the current menu
		// no longer offers.
		if (st.m_128471_("offended:" + u) || st.m_128451_("fails:" + u) >= 3 || ask <= have) {
			send(p, s, "We're done talking prices today.");
			return;
		}

		int c = chance(p, s, ask);
		// The roll is 0..99, so success happens in exactly c of the 100 outcomes.
		int roll = r.m_188503_(100);
		if (roll < c) {
			// Success replaces the day's deal for this player with the asked percentage.
			st.m_128405_("deal:" + u, ask);
			p.m_9236_().m_5594_(null, s.m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 0.8F, 1.1F);
			String line = switch (ask) {
				case 5 -> pick(r, "Fine, five off. Don't tell the others.", "Alright, alright. Five percent.",
						"You drive a hard bargain. Five it is.");
				case 10 -> pick(r, "Ten percent... you're lucky I like you.",
						"Ten off. And I'll pay you a touch more for what you bring me.", "Ten. Done. Shake on it.");
				default -> pick(r, "Fifteen?! ...Oh, go on then. Only today.",
						"You'd talk the boots off a dead man. Fifteen.", "Fifteen. My wife'll kill me.");
			};
			send(p, s, line + " (" + ask + "% off today)");
			return;
		}

		// The fail count is stored before the offence check, so the third failure both counts and
		// offends.
		int fails = st.m_128451_("fails:" + u) + 1;
		st.m_128405_("fails:" + u, fails);
		p.m_9236_().m_5594_(null, s.m_20183_(), SoundEvents.f_12507_, SoundSource.NEUTRAL, 0.8F, 1.0F);

		// Offence comes on a third failure, or on a 15 percent ask missed badly. Example: with c =
		// 25, any roll of 55 or more offends at once.
		if (ask >= 15 && roll >= c + 30 || fails >= 3) {
			st.m_128379_("offended:" + u, true); // no more haggling
			// A negative deal marks the price as dearer; the reply text calls it 5% dearer.
			st.m_128405_("deal:" + u, -5); // and now you pay MORE
			Reputation.change(p, s.faction(), -10, "haggled too hard");
			Opinion.offended(s, p);
			send(p, s, pick(r, "You think I'm a fool? Prices just went up. For you.",
					"That's an insult. You'll pay full price and then some.",
					"Get out of my sight before I double it.") + " (5% dearer today)");
			return;
		}
		// An ordinary failure costs 2 reputation. The tries left after it are 3 minus fails, so
		// the second failure reports "1 try".
		Reputation.change(p, s.faction(), -2, "haggling");
		send(p, s, pick(r, "No. Not a chance.", "I've mouths to feed. No.", "Hah! Nice try.",
				"Those prices are what they are.") + " (" + (3 - fails) + " tr" + (3 - fails == 1 ? "y" : "ies")
				+ " left today)");
	}

	// --- the things you ask about -------------------------------------------------

	private static String town(ServerPlayer p, @Nullable Settlement s, RandomSource r) {
		if (s == null) {
			return "Town? I've been out here a while.";
		}
		StringBuilder b = new StringBuilder();
		if (Growth.ages(s)) {
			b.append(pick(r, "We're in the ", "We're in the ", "Still in the ")).append(s.age().title).append(", a ")
					.append(s.size.title.toLowerCase(Locale.ROOT)).append(". ");
		}
		// Hunger overrides the stock count; otherwise fewer than 4 rounded days warns and more
		// than 20 reassures.
		int days = Math.round(s.daysOfFood());
		if (s.hungerDays > 0) {
			b.append("We're going hungry. Anything you can bring, bring it. ");
		} else if (days < 4) {
			b.append("Food's tight: ").append(days).append(" days left. ");
		} else if (days > 20) {
			b.append(pick(r, "The granary's full, thank God. ", "We've food enough for a while. "));
		}
		if (s.fuel < 20) {
			b.append("The generator's nearly dry. ");
		}
		if (s.medicine < 25) {
			b.append("We're short on medicine. ");
		}
		// Project ids starting with "age_" are phrased as the whole town moving up an age; other
		// projects as an ordinary goal with percent progress.
		var pr = Growth.project(s.project);
		if (pr != null) {
			b.append(pr.id().startsWith("age_")
					? "Everyone's gathering to " + pr.title().toLowerCase(Locale.ROOT).replace("advance", "move up")
					: "We're trying to " + pr.title().toLowerCase(Locale.ROOT))
					.append(": it's ").append(Math.round(Growth.progress(s) * 100)).append("% there. The board says what's needed.");
		} else if (s.state == Settlement.State.THRIVING) {
			b.append(pick(r, "All in all, we're doing alright.", "Can't complain. Well, I can, but I won't."));
		}
		return b.toString().trim();
	}

	/**
	 * A compass direction between two places, coarse enough for a
	 * stranger to walk: "about 400 blocks north-east".
	 */
	private static String direction(Settlement from, Settlement to) {
		double dx = to.center.m_123341_() - from.center.m_123341_();
		double dz = to.center.m_123343_() - from.center.m_123343_();
		// The distance is rounded to the nearest 50 blocks and never reported below 50. Example:
		// dx 300 and dz -400 give 500.
		int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz) / 50.0) * 50;
		String[] dirs = { "south", "south-west", "west", "north-west", "north", "north-east", "east", "south-east" };
		// Minecraft compass: south-positive z, east-positive x.
		int i = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(-dx, dz)) / 45.0), 8);
		// The bearing atan2(-dx, dz) is 0 for due south and is snapped to eighths of a circle.
		// Example: dx 300 and dz -400 give about -143 degrees, which rounds to -3 and then to
		// index 5, "north-east".
		return "about " + Math.max(50, dist) + " blocks " + dirs[i];
	}

	/**
	 * The rumour mill. Names what is near, and where.
	 */
	private static String news(ServerPlayer p, Mob who, @Nullable Settlement s, RandomSource r) {
		List<String> said = new ArrayList<>();
		var settlements = Settlements.get(p.f_8924_);
		if (s != null) {
			// Reaver-held places and overrun towns nearby.
			var camp = settlements.nearest(s.center, 1500, x -> x.reaverHeld() && x.id != s.id);
			// Uses different wording for a place that had a faction before the Reavers held it and
			// for a plain camp.
			if (camp != null) {
				said.add((camp.origFaction != null ? "The Reavers took " + camp.name + ", "
						: "Reavers have a camp ") + direction(s, camp) + ". Stay clear, or bring friends.");
			}
			var fallen = settlements.nearest(s.center, 1500, x -> x.state == Settlement.State.OVERRUN);
			if (fallen != null) {
				said.add(fallen.name + " fell to the dead. It's " + direction(s, fallen) + ". Somebody ought to take it back.");
			}
			// Another friendly town, and how far along it is.
			var other = settlements.nearest(s.center, 2000,
					x -> x.friendlyTown() && x.id != s.id && Growth.ages(x));
			if (other != null) {
				said.add(other.name + ", " + direction(s, other) + ", "
						+ (other.age >= s.age
								? "is in the " + other.age().title + " now. Well armed, they say."
								: "is still in the " + other.age().title + ". Poor souls."));
			}

			// A fortress further off, only sometimes mentioned.
			var fort = settlements.nearest(s.center, 4000,
					x -> x.kind == Settlement.Kind.FORTRESS && x.active());
			// A fortress within 4000 blocks is mentioned only one time in three, and only by
			// compass word, taken from the last word of the direction text.
			if (fort != null && r.m_188503_(3) == 0) {
				String dir = direction(s, fort);
				said.add("There's talk of soldiers in a concrete fortress, far off to the "
						+ dir.substring(dir.lastIndexOf(' ') + 1)
						+ ". Walls you can't climb, and something big guarding the vault. Nobody who went looking came back.");
			}
		}

		// Only the first war news entry is used, with any leading "Day N: " prefix removed.
		if (War.enabled()) {
			List<String> news = War.get(p.f_8924_).news();
			if (!news.isEmpty()) {
				said.add("Word from the road: " + news.get(0).replaceFirst("^Day \\d+: ", ""));
			}
		}

		// And the ordinary rumours.
		long t = who.m_9236_().m_46468_() % 24000L;
		// A general rumour is added when nothing local was found, and otherwise one time in three,
		// so the list is never empty.
		if (said.isEmpty() || r.m_188503_(3) == 0) {
			said.add(Chatter.rumour(r));
		}
		// Uses the day's tick modulo 24000; after 12000 the night warning is always added.
		if (t > 12000) {
			said.add("Get indoors before it's properly dark. The infected see better than you'd think.");
		}

		// For friends, a Reaver line is pulled out before the shuffle and put back first; it can
		// only be first if the Reaver entry was added first.
		boolean friend = Opinion.tier(who, p.m_20148_()).atLeast(Opinion.Tier.FRIEND);
		// With a friend, news of Reavers leads.
		String first = friend && s != null && !said.isEmpty() && said.get(0).contains("Reavers") ? said.remove(0) : null;
		// Shuffles with a seed drawn from the mob's random source, so the order follows the same
		// randomness as the rest of the answer.
		Collections.shuffle(said, new Random(r.m_188505_()));
		if (first != null) {
			said.add(0, "Between you and me: " + first);
		}
		// Friends hear up to three items and others up to two; shorter lists are joined whole.
		int n = friend ? 3 : 2;
		return String.join(" ", said.subList(0, Math.min(n, said.size())));
	}

	private static String work(ServerPlayer p, @Nullable Settlement s, RandomSource r) {
		if (s == null || !s.friendlyTown()) {
			return "No work here.";
		}
		var jobs = Jobs.offers(p.f_8924_, s);
		if (jobs.isEmpty()) {
			return "Nothing on the board today. Try tomorrow.";
		}
		// Names the town hall board only when the board has a facing and the town is at least a
		// hamlet.
		StringBuilder b = new StringBuilder(
				s.boardFacing >= 0 && s.size.atLeast(Settlement.Size.HAMLET) ? "The board in the town hall has " : "The board has ");
		// Joins the titles with commas and "and" before the last one. Example: three jobs read "a,
		// b and c".
		for (int i = 0; i < jobs.size(); i++) {
			if (i > 0) {
				b.append(i == jobs.size() - 1 ? " and " : ", ");
			}
			b.append(Jobs.title(jobs.get(i), p.f_8924_).toLowerCase(Locale.ROOT));
		}
		b.append(".");
		var pr = Growth.project(s.project);
		if (pr != null) {
			b.append(" And we could use help with \"").append(pr.title()).append("\": it pays for every load.");
		}
		return b.toString();
	}

	private static String defences(@Nullable Settlement s, RandomSource r) {
		if (s == null) {
			return "I go where I'm told.";
		}
		StringBuilder b = new StringBuilder();
		// The guard count is always reported, while towers and turrets are added only when there
		// are any, with a plural "s" for counts other than one.
		b.append(s.guards).append(" of us on watch");
		if (!s.towers.isEmpty()) {
			b.append(", ").append(s.towers.size()).append(" tower").append(s.towers.size() == 1 ? "" : "s");
		}
		if (!s.turrets.isEmpty()) {
			b.append(", ").append(s.turrets.size()).append(" turret").append(s.turrets.size() == 1 ? "" : "s")
					.append(s.fuel > 5 ? " with power" : ", but the generator's dry, so they're dead weight");
		}
		b.append(". ");
		if (Growth.ages(s)) {
			b.append(switch (s.age()) {
				case DARK -> "Wooden spears and hunting bows. It's not much, but we stand together.";
				case FEUDAL -> "Stone and copper, a few crossbows. We hold the line.";
				case CASTLE -> "Iron and mail, crossbows on the walls, and a few rifles.";
				case IMPERIAL -> "Plate and rifles. Let them come.";
			});
		}
		// Any positive armoury value adds the same single sentence, whatever its size.
		if (s.armoury > 0) {
			b.append(" The quartermaster's well stocked, too.");
		}
		return b.toString();
	}
}
