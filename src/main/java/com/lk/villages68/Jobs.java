/*
 * Keeps each player's town jobs as world saved data and runs them from offer to payout. offers()
 * builds up to three jobs for a town from its id, the day and its stocks, and act() serves board
 * requests: it copies an offer into the player's active list, turns a job in, or drops it.
 * Progress reaches an active job by four routes: take() pulls items from the inventory at turn-in,
 * delivered() and killed() add amounts reported to them, and cleared() completes clearing jobs.
 * State lives in two maps keyed by player UUID, one for active jobs and one for taken-offer keys.
 * Every change calls m_77762_ so that m_7176_ writes both maps and load() rebuilds them.
 */
package com.lk.villages68;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.sea.SeaFood;
import com.lk.villages68.block.GeneratorBlock;
import com.lk.villages68.block.StorehouseBlock;
import com.lk.villages68.money.Money;
import com.lk.villages68.net.BoardPacket;
import com.lk.villages68.net.VNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The town job board. Each settlement posts offers that depend on what it
 * needs: low food brings food jobs, low fuel fuel jobs, low medicine medical
 * jobs. Up to {@value MAX_ACTIVE} jobs at once, each lasting {@value DAYS}
 * days, turned in back at the town that posted it.
 */
public final class Jobs extends SavedData {
    /**
     * Key under which the single Jobs instance is stored in the world's saved-data storage.
     */
    private static final String NAME = "villages68_jobs";
    public static final int MAX_ACTIVE = 3;
    public static final int DAYS = 3;

    public static final class Job {
        /**
         * Offers replace this with an id derived from town, day and slot, and taking an offer
         * replaces it again with a fresh random id, so two taken copies never share an id.
         */
        public UUID id = UUID.randomUUID();
        public int settlement;
        public int target = -1;   // settlement a bounty or clearing job points at
        public String type = "food";
        /**
         * Progress is tracked as have against need. A job counts as done once have reaches need,
         * and every progress path stops adding at that point.
         */
        public int need;
        public int have;
        public int emeralds;
        public int rep;
        public long expires;

        /**
         * The four counters are packed into one int array under "n", so load must read them back
         * in the same order: need, have, emeralds, rep.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", id);
            t.m_128405_("s", settlement);
            t.m_128405_("target", target);
            t.m_128359_("type", type);
            t.m_128385_("n", new int[]{need, have, emeralds, rep});
            t.m_128356_("exp", expires);
            return t;
        }

        static Job load(CompoundTag t) {
            Job j = new Job();
            j.id = t.m_128342_("id");
            j.settlement = t.m_128451_("s");
            j.target = t.m_128451_("target");
            j.type = t.m_128461_("type");
            int[] n = t.m_128465_("n");
            // An array with fewer than four entries leaves all four counters at zero rather than
            // throwing.
            if (n.length >= 4) { j.need = n[0]; j.have = n[1]; j.emeralds = n[2]; j.rep = n[3]; }
            j.expires = t.m_128454_("exp");
            return j;
        }
    }

    /**
     * Active jobs per player UUID. The lists are changed in place by act, expire and the progress
     * methods, so every change must be followed by m_77762_ or it is lost on save.
     */
    private final Map<UUID, List<Job>> active = new HashMap<>();
    /** Jobs each player has taken, keyed by settlement + offer day + slot. */
    private final Map<UUID, Set<String>> taken = new HashMap<>();

    public static Jobs get(MinecraftServer s) {
        // Loads the instance from the server level's saved-data storage, or creates an empty one,
        // so all callers share one copy per world.
        return s.m_129783_().m_8895_().m_164861_(Jobs::load, Jobs::new, NAME);
    }

    public static void register() {
        // Every 200 ticks, drop the player's expired jobs.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.PlayerTickEvent e) -> {
            if (e.phase != TickEvent.Phase.END) return;
            // Runs on only one server tick in every 200 for each player, using that player's tick
            // counter. Client-side players are skipped.
            if (!(e.player instanceof ServerPlayer p) || p.f_19797_ % 200 != 37) return;
            expire(p);
        });
        // A sneaking player's click with an item skips the block unless allowed; the generator and
        // the storehouse take the whole stack then.
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock e) -> {
            var b = e.getLevel().m_8055_(e.getPos()).m_60734_();
            if (e.getEntity().m_6144_() && (b instanceof GeneratorBlock || b instanceof StorehouseBlock))
                e.setUseBlock(Event.Result.ALLOW);
        });
    }

    /**
     * Creates and stores an empty list for a player with none, so callers can add to the returned
     * list directly. The empty entry is then written on save.
     */
    public List<Job> of(UUID p) {
        return active.computeIfAbsent(p, k -> new ArrayList<>());
    }

    /** Fresh offers for a town, refreshed once per in-game day, seeded so
     *  they're stable through the day and don't depend on who looks. */
    public static List<Job> offers(MinecraftServer server, Settlement s) {
        // The day index is game time divided by 24000 ticks. Together with the settlement id it
        // seeds the generator, so the same town on the same day draws the same sequence.
        long day = server.m_129783_().m_46467_() / 24000L;
        RandomSource r = RandomSource.m_216335_(s.id * 7919L + day * 104729L);
        List<Job> out = new ArrayList<>();
        Settlements d = Settlements.get(server);
        boolean struggling = s.state == Settlement.State.STRUGGLING;

        List<String> kinds = new ArrayList<>();
        // Each stock check runs before its random draw, so the one-in-three draw is only made when
        // that stock is fine. Which draws happen therefore also depends on the town's current
        // stocks.
        if (s.daysOfFood() < 4f || r.m_188503_(3) == 0) kinds.add("food");
        if (s.fuel < 50f || r.m_188503_(3) == 0) kinds.add("fuel");
        if (s.medicine < 40f || r.m_188503_(3) == 0) kinds.add("medical");
        // A cull job is always a candidate, so the kinds list is never empty and every board shows
        // at least one offer.
        kinds.add("cull");
        if (r.m_188503_(3) == 0) kinds.add("materials");
        if (SeaTypes.on("fish_jobs") && r.m_188503_(2) == 0) kinds.add("fish");
        // Building supplies, for the town's project or from its usual palette.
        if (!s.project.isEmpty() || s.pendingExpand || r.m_188503_(2) == 0) kinds.add(supply(s, r));
        // A nearby reaver-held town or overrun town posts a bounty or a
        // clearing job.
        Settlement camp = d.nearest(s.center, 1500, ss -> ss.reaverHeld());
        // A reaver-held town within 1500 blocks adds a bounty or a clearing job on a coin flip
        // from the same seeded generator.
        if (camp != null) kinds.add(r.m_188499_() ? "reavers" : "clear_camp");
        Settlement fallen = d.nearest(s.center, 1500, ss -> ss.state == Settlement.State.OVERRUN);
        if (fallen != null) kinds.add("clear_town");
        // The shuffle uses a java.util.Random seeded from the town generator, so the order, and
        // with it which three kinds are kept, is the same all day.
        Collections.shuffle(kinds, new Random(r.m_188505_()));

        // Only the first MAX_ACTIVE shuffled kinds become offers. The slot index i is also the
        // index act uses for the taken key.
        for (int i = 0; i < kinds.size() && out.size() < MAX_ACTIVE; i++) {
            Job j = new Job();
            j.settlement = s.id;
            j.type = kinds.get(i);
            // A deterministic id, so the board sees the same offer ids for the whole day.
            j.id = new UUID(s.id * 1000003L + day, i);
            // Struggling towns pay and thank half again as much for essentials.
            float pay = struggling && (j.type.equals("food") || j.type.equals("fuel")
                    || j.type.equals("medical")) ? 1.5f : 1f;
            switch (j.type) {
                // Example: need 20 in a struggling town pays round((20 + 70) * 1.5) = 135 emeralds
                // and round(52.5) = 53 reputation. In a normal town it pays 90 and 35.
                case "food" -> { j.need = 16 + r.m_188503_(17); j.emeralds = Math.round((20 + j.need * 3.5f) * pay); j.rep = Math.round(35 * pay); }
                case "fuel" -> { j.need = 30 + r.m_188503_(31); j.emeralds = Math.round((15 + j.need * 1.6f) * pay); j.rep = Math.round(40 * pay); }
                // Need ranges from 4 to 8. For need 6 the pay is 30 + 84 = 114 emeralds before the
                // struggling bonus.
                case "medical" -> { j.need = 4 + r.m_188503_(5); j.emeralds = Math.round((30 + j.need * 14f) * pay); j.rep = Math.round(45 * pay); }
                case "fish" -> { j.need = 6 + r.m_188503_(11); j.emeralds = 20 + j.need * 6; j.rep = 35; }
                case "materials" -> { j.need = 12 + r.m_188503_(13); j.emeralds = 20 + j.need * 5; j.rep = 30; }
                case "supplies_logs" -> { j.need = 24 + r.m_188503_(25); j.emeralds = 20 + j.need * 3; j.rep = 35; }
                case "supplies_planks" -> { j.need = 48 + r.m_188503_(49); j.emeralds = Math.round(15 + j.need * .9f); j.rep = 30; }
                case "supplies_stone" -> { j.need = 64 + r.m_188503_(65); j.emeralds = Math.round(15 + j.need * .6f); j.rep = 30; }
                case "supplies_glass" -> { j.need = 12 + r.m_188503_(21); j.emeralds = Math.round(20 + j.need * 2.5f); j.rep = 35; }
                case "supplies_bricks" -> { j.need = 24 + r.m_188503_(25); j.emeralds = 25 + j.need * 2; j.rep = 35; }
                case "supplies_iron" -> { j.need = 16 + r.m_188503_(17); j.emeralds = 20 + j.need * 3; j.rep = 35; }
                case "cull" -> { j.need = 8 + r.m_188503_(13); j.emeralds = 20 + j.need * 4; j.rep = 40; }
                case "reavers" -> { j.need = 3 + r.m_188503_(4); j.emeralds = 40 + j.need * 25; j.rep = 70; j.target = camp == null ? -1 : camp.id; }
                case "clear_camp" -> { j.need = 1; j.emeralds = 300; j.rep = 150; j.target = camp == null ? -1 : camp.id; }
                // This default branch handles "clear_town", which points at the overrun town found
                // above.
                default -> { j.need = 1; j.emeralds = 250; j.rep = 130; j.target = fallen == null ? -1 : fallen.id; }
            }
            out.add(j);
        }
        return out;
    }

    public static String title(Job j, MinecraftServer server) {
        Settlements d = Settlements.get(server);
        // When the target cannot be found, where stays empty and the title has no location suffix.
        Settlement t = j.target > 0 ? d.byId(j.target) : null;
        String where = t == null ? "" : " (" + t.name + ", " + direction(d.byId(j.settlement), t) + ")";
        return switch (j.type) {
            case "food" -> "Bring " + j.need + " food";
            case "fuel" -> "Fuel the generator: " + j.need + " units";
            case "medical" -> "Bring " + j.need + " medical supplies";
            case "materials" -> "Bring " + j.need + " iron ingots or logs";
            case "fish" -> "Fish market: bring " + j.need + " fresh fish";
            case "supplies_logs" -> "Building supplies: " + j.need + " logs";
            case "supplies_planks" -> "Building supplies: " + j.need + " planks";
            case "supplies_stone" -> "Building supplies: " + j.need + " stone or cobblestone";
            case "supplies_glass" -> "Building supplies: " + j.need + " glass or panes";
            case "supplies_bricks" -> "Building supplies: " + j.need + " bricks or brick blocks";
            case "supplies_iron" -> "Building supplies: " + j.need + " iron bars, chains or lanterns";
            case "cull" -> "Kill " + j.need + " infected near town";
            case "reavers" -> "Bounty: kill " + j.need + " Reavers" + where;
            // A target that has an origFaction is described as a town to free, and any other
            // target as a raider camp.
            case "clear_camp" -> (t != null && t.origFaction != null ? "Free the Reaver-held town" : "Wipe out the raider camp") + where;
            default -> "Take back the overrun town" + where;
        };
    }

    /**
     * Returns a distance and one of eight compass directions. It is empty when the issuing town is
     * unknown.
     */
    private static String direction(@Nullable Settlement from, Settlement to) {
        if (from == null) return "";
        double dx = to.center.m_123341_() - from.center.m_123341_();
        double dz = to.center.m_123343_() - from.center.m_123343_();
        int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        String[] dirs = {"south", "south-west", "west", "north-west", "north", "north-east", "east", "south-east"};
        // With +z as south, atan2(-dx, dz) is 0 for due south. Example: dx = 100, dz = 0 gives -90
        // degrees, -90 / 45 = -2, and floorMod(-2, 8) = 6, which is "east". dz = -100 gives 180
        // degrees, index 4, "north".
        double ang = Math.toDegrees(Math.atan2(-dx, dz));
        int i = Math.floorMod((int) Math.round(ang / 45.0), 8);
        return dist + " blocks " + dirs[i];
    }

    public static void open(ServerPlayer p, Settlement s) {
        // Overrun, abandoned and ruined settlements refuse before any trust check. The refusal is
        // sent as an action-bar message.
        if (s.state == Settlement.State.OVERRUN || s.kind == Settlement.Kind.RUIN
                || s.state == Settlement.State.ABANDONED) {
            p.m_5661_(Component.m_237113_("Nobody's posting work here any more.").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // Only towns whose faction is at least neutral toward the player hand out work.
        Standing st = Reputation.standing(p, s.faction);
        if (!st.atLeast(Standing.NEUTRAL)) {
            p.m_5661_(Component.m_237113_(s.name + " won't give work to someone they don't trust.")
                .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Expired jobs are removed before the board packet is built, so the player never sees them
        // listed.
        expire(p);
        VNetwork.to(p, BoardPacket.of(p, s));
    }

    /** @param action 0 take an offer, 1 turn in a job, 2 drop a job, 3 growth contribution */
    public static void act(ServerPlayer p, int settlementId, int action, int index) {
        Settlements d = Settlements.get(p.f_8924_);
        Settlement s = d.byId(settlementId);
        // Requests from outside 12 blocks of the board are ignored. The distance is measured to
        // the town centre when no board position is set, compared squared against 144. Invalid or
        // unfriendly towns are also ignored.
        if (s == null || !s.friendlyTown() || p.m_20238_(s.board == null ? s.center.m_252807_() : s.board.m_252807_()) > 12 * 12) return;
        // Same trust check as opening the board, enforced on the server.
        if (!Reputation.standing(p, s.faction).atLeast(Standing.NEUTRAL)) return;
        Jobs data = get(p.f_8924_);
        List<Job> mine = data.of(p.m_20148_());
        // Same day index as offers(), so offers rebuilt here match what the board showed that day
        // as long as the town's stocks have not changed.
        long day = p.f_8924_.m_129783_().m_46467_() / 24000L;

        switch (action) {
            case 0 -> {
                List<Job> offers = offers(p.f_8924_, s);
                if (index >= 0 && index < offers.size()) {
                    Job j = offers.get(index);
                    // The key is "settlementId:day:slot", so each offer slot can be taken once per
                    // player per day.
                    String key = s.id + ":" + day + ":" + index;
                    Set<String> done = data.taken.computeIfAbsent(p.m_20148_(), k -> new HashSet<>());
                    // Keys more than 7 days older than today are pruned. For example, a key from
                    // day 10 is removed on day 18. Keys that fail to parse are dropped as well.
                    done.removeIf(k -> {
                        try { return day - Long.parseLong(k.split(":")[1]) > 7; } catch (RuntimeException e) { return true; }
                    });
                    // The duplicate check and the job limit both run before the key is recorded,
                    // so a refused take leaves the offer available.
                    if (done.contains(key)) {
                        p.m_5661_(Component.m_237113_("You've already taken that one.").m_130940_(ChatFormatting.GRAY), true);
                        break;
                    }
                    if (mine.size() >= MAX_ACTIVE) {
                        p.m_5661_(Component.m_237113_("You've got " + MAX_ACTIVE + " jobs already. Finish one first.")
                            .m_130940_(ChatFormatting.YELLOW), true);
                        break;
                    }
                    done.add(key);
                    j.id = UUID.randomUUID();
                    // The deadline is DAYS * 24000 = 72000 ticks after the current game time.
                    j.expires = p.f_8924_.m_129783_().m_46467_() + DAYS * 24000L;
                    mine.add(j);
                    data.m_77762_();
                    p.m_213846_(Component.m_237113_("New job: " + title(j, p.f_8924_)).m_130940_(ChatFormatting.GOLD));
                }
            }
            case 1 -> {
                // Index refers to the player's active list, not the offer list.
                if (index < 0 || index >= mine.size()) break;
                Job j = mine.get(index);
                if (j.settlement != s.id) {
                    Settlement home = d.byId(j.settlement);
                    p.m_5661_(Component.m_237113_("Turn that one in at "
                        + (home == null ? "the town that gave it" : home.name) + ".")
                        .m_130940_(ChatFormatting.YELLOW), true);
                    break;
                }
                // Only delivery types pull items here. Fuel, cull, bounty and clearing jobs
                // advance only through delivered(), killed() or cleared().
                if (isDelivery(j)) take(p, j);
                if (j.have < j.need) {
                    p.m_5661_(Component.m_237113_("Not done yet: " + j.have + "/" + j.need)
                        .m_130940_(ChatFormatting.YELLOW), true);
                    // Marked changed even when unfinished, because take may already have removed
                    // items and raised have.
                    data.m_77762_();
                    break;
                }
                // The job is removed and saved before reward runs, so a turn-in cannot pay twice.
                mine.remove(index);
                data.m_77762_();
                reward(p, s, j);
            }
            case 2 -> {
                if (index < 0 || index >= mine.size()) break;
                Job j = mine.remove(index);
                data.m_77762_();
                p.m_213846_(Component.m_237113_("Dropped: " + title(j, p.f_8924_)).m_130940_(ChatFormatting.GRAY));
            }
            case 3 -> Growth.contribute(p, s, index);
            default -> {}
        }
        // The board is resent after every action, including ignored ones and bad indexes, so the
        // client always shows server state.
        VNetwork.to(p, BoardPacket.of(p, s));
    }

    /**
     * Decides which jobs pull items from the inventory at turn-in. Fuel is handled only by
     * delivered().
     */
    private static boolean isDelivery(Job j) {
        return j.type.equals("food") || j.type.equals("medical") || j.type.equals("materials")
                || j.type.equals("fish") || j.type.startsWith("supplies_");
    }

    /** Picks a supply job: usually a material the town's current project
     *  still lacks, otherwise one from the town's palette. */
    private static String supply(Settlement s, RandomSource r) {
        Growth.Project p = Growth.project(s.project);
        if (p != null) {
            // material classes that still fill a need the project is short of
            List<String> want = new ArrayList<>();
            // Skips needs the project already has enough of. A need with no projectHave entry
            // counts as still open.
            for (int i = 0; i < p.needs().length; i++) {
                if (i < s.projectHave.length && s.projectHave[i] >= p.needs()[i].amount()) continue;
                for (String m : SUPPLIES) {
                    // A supply class is listed once for every open need its sample item satisfies,
                    // so classes that fit several needs are more likely to be picked.
                    if (p.needs()[i].ok().test(sample(m))) want.add(m);
                }
            }
            // Even with wanted classes, one draw in four falls through to the palette list.
            if (!want.isEmpty() && r.m_188503_(4) != 0)
                return "supplies_" + want.get(r.m_188503_(want.size()));
        }
        // Palette 2 draws from stone twice out of five and never logs or iron. Any other palette
        // uses the eight-entry list, where planks and stone each appear twice.
        String[] pick = s.palette == 2
            ? new String[]{"stone", "stone", "glass", "planks", "bricks"}
            : new String[]{"logs", "planks", "planks", "stone", "stone", "glass", "bricks", "iron"};
        return "supplies_" + pick[r.m_188503_(pick.length)];
    }

    /**
     * Supply classes checked against project needs. Each must have a matching case in sample and
     * in counts.
     */
    private static final String[] SUPPLIES = {"logs", "planks", "stone", "glass", "bricks", "iron"};

    /** The representative item a supply class stands for. */
    static ItemStack sample(String m) {
        Item item = switch (m) {
            case "logs" -> Items.f_41837_;
            case "planks" -> Items.f_42647_;
            case "stone" -> Items.f_42594_;
            case "glass" -> Items.f_41904_;
            case "bricks" -> Items.f_41995_;
            // "iron" and any unknown class both map to this item.
            default -> Items.f_42025_;
        };
        return new ItemStack(item);
    }

    private static boolean counts(Job j, ItemStack s) {
        if (s.m_41619_()) return false;
        return switch (j.type) {
            // Food must be edible, have food properties with nutrition of at least 2, and not be
            // one of three excluded items.
            case "food" -> s.m_41614_() && s.m_41720_().getFoodProperties(s, null) != null
                    && s.m_41720_().getFoodProperties(s, null).m_38744_() >= 2
                    && !s.m_150930_(Items.f_42583_) && !s.m_150930_(Items.f_42591_)
                    && !s.m_150930_(Items.f_42675_);
            case "medical" -> {
                // any item from the prototype_pain mod
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
                yield id != null && id.m_135827_().equals("prototype_pain");
            }
            // Materials accept one specific item or anything in the log item tag.
            case "materials" -> s.m_150930_(Items.f_42416_) || s.m_204117_(ItemTags.f_13182_);
            // tagged raw fish plus a few vanilla fish
            case "fish" -> s.m_204117_(SeaFood.RAW_FISH)
                || s.m_150930_(Items.f_42526_) || s.m_150930_(Items.f_42527_)
                || s.m_150930_(Items.f_42528_);
            case "supplies_logs" -> s.m_204117_(ItemTags.f_13182_);
            case "supplies_planks" -> s.m_204117_(ItemTags.f_13168_);
            case "supplies_stone" -> s.m_150930_(Items.f_42594_) || s.m_150930_(Items.f_41905_)
                || s.m_150930_(Items.f_42018_) || s.m_150930_(Items.f_151035_) || s.m_150930_(Items.f_151034_)
                || s.m_150930_(Items.f_42170_) || s.m_150930_(Items.f_42064_) || s.m_150930_(Items.f_41958_)
                || s.m_150930_(Items.f_41856_) || s.m_150930_(Items.f_41994_) || s.m_150930_(Items.f_42223_)
                || s.m_150930_(Items.f_41998_) || s.m_150930_(Items.f_151020_) || s.m_150930_(Items.f_151048_);
            case "supplies_glass" -> s.m_204117_(Tags.Items.GLASS)
                || s.m_204117_(Tags.Items.GLASS_PANES);
            case "supplies_bricks" -> s.m_150930_(Items.f_42460_) || s.m_150930_(Items.f_41995_)
                || s.m_150930_(Items.f_220186_) || s.m_150930_(Items.f_42691_) || s.m_150930_(Items.f_42095_);
            case "supplies_iron" -> s.m_150930_(Items.f_42025_) || s.m_150930_(Items.f_42026_)
                || s.m_150930_(Items.f_42778_) || s.m_150930_(Items.f_42341_) || s.m_150930_(Items.f_42128_)
                || s.m_150930_(Items.f_42416_);
            default -> false;
        };
    }

    private static void take(ServerPlayer p, Job j) {
        // Scans inventory slots in order and stops as soon as the job is full. Example: need 20,
        // have 5, a stack of 64 matching items loses 15 and the job reaches 20.
        for (int i = 0; i < p.m_150109_().m_6643_() && j.have < j.need; i++) {
            ItemStack it = p.m_150109_().m_8020_(i);
            if (counts(j, it)) {
                int n = Math.min(it.m_41613_(), j.need - j.have);
                // The stack in the inventory is shrunk in place, so nothing has to be written back
                // to the slot.
                it.m_41774_(n);
                j.have += n;
            }
        }
    }

    private static void reward(ServerPlayer p, Settlement s, Job j) {
        // Money, growth and reputation are granted for every job type before the type-specific
        // stock changes.
        Money.give(p, j.emeralds);
        Growth.jobDone(s);
        Reputation.change(p, s.faction, j.rep, "job done");
        // Deliveries also top up the town's stocks.
        switch (j.type) {
            // Food and fish add 0.8 per item up to the town's food capacity. Need 20 adds 16.
            case "food" -> s.food = Math.min(s.foodCapacity(), s.food + j.need * 0.8f);
            case "fish" -> s.food = Math.min(s.foodCapacity(), s.food + j.need * 0.8f);
            // Each medical item adds 4 medicine, clamped to 0 to 100. Need 6 adds 24.
            case "medical" -> s.medicine = Mth.m_14036_(s.medicine + j.need * 4f, 0, 100);
            default -> {
                // building supplies go straight into the town project where it can use them
                if (j.type.startsWith("supplies_")) {
                    Growth.Project prj = Growth.project(s.project);
                    // substring(9) strips the "supplies_" prefix, so "supplies_stone" becomes
                    // "stone" and its sample item is passed to Growth.stock, which returns how
                    // many were used.
                    int used = Growth.stock(p.m_284548_(), s, sample(j.type.substring(9)), j.need, p);
                    // the rest counts toward the town's development, capped at 6
                    s.dev += Math.min(6f, (j.need - used) / 16f + 1f);
                    if (used > 0)
                        p.m_213846_(Component.m_237113_(used + " of it went straight into \""
                            + (prj == null ? "the town project" : prj.title()) + "\".").m_130940_(ChatFormatting.GRAY));
                }
            }
        }
        // Stock and dev changes live on Settlement objects, so Settlements is marked changed
        // separately from Jobs.
        Settlements.get(p.f_8924_).m_77762_();
        p.m_213846_(Component.m_237113_("Job done: " + title(j, p.f_8924_)
            + " (+" + Money.fmt(p, j.emeralds)
            + ")").m_130940_(ChatFormatting.GREEN));
    }

    /** Drops the player's jobs past their deadline and tells them which. */
    private static void expire(ServerPlayer p) {
        Jobs data = get(p.f_8924_);
        // Reads the map directly instead of calling of(), so players without jobs get no empty
        // entry.
        List<Job> mine = data.active.get(p.m_20148_());
        if (mine == null || mine.isEmpty()) return;
        long now = p.f_8924_.m_129783_().m_46467_();
        boolean changed = mine.removeIf(j -> {
            // A job is kept only while its deadline is still in the future. It expires on the tick
            // the deadline is reached.
            if (j.expires > now) return false;
            // The message is sent inside removeIf, once for each job removed.
            p.m_213846_(Component.m_237113_("Job expired: " + title(j, p.f_8924_)).m_130940_(ChatFormatting.GRAY));
            return true;
        });
        if (changed) data.m_77762_();
    }

    /** Adds an amount delivered to the town to the player's open jobs of
     *  the given type from that town. */
    public static void delivered(Player player, Settlement s, String type, int amount) {
        // Only server players have job data, so calls from the client side do nothing.
        if (!(player instanceof ServerPlayer p)) return;
        Jobs data = get(p.f_8924_);
        for (Job j : data.of(p.m_20148_())) {
            // Progress goes only to jobs of the exact type, from the same town, that are not yet
            // full. Every such job gets the full amount.
            if (!j.type.equals(type) || j.settlement != s.id || j.have >= j.need) continue;
            // Capped at need, so overdelivery is not carried into later jobs.
            j.have = Math.min(j.need, j.have + amount);
            data.m_77762_();
            if (j.have >= j.need)
                p.m_213846_(Component.m_237113_("Job ready to turn in: " + title(j, p.f_8924_))
                    .m_130940_(ChatFormatting.GREEN));
        }
    }

    /** Counts a kill toward the given player's open jobs: the bounty for
     *  reavers anywhere, and cull jobs only within 160 blocks of their town. */
    public static void killed(ServerPlayer p, String what, LivingEntity dead) {
        Jobs data = get(p.f_8924_);
        List<Job> mine = data.active.get(p.m_20148_());
        if (mine == null) return;
        Settlements d = Settlements.get(p.f_8924_);
        for (Job j : mine) {
            if (j.have >= j.need) continue;
            // A "reaver" kill counts toward every open bounty wherever it happens. Any other kill
            // counts only for cull jobs whose town exists and lies within 160 blocks of the dead
            // entity, compared squared.
            boolean ok = what.equals("reaver")
                ? j.type.equals("reavers")
                : j.type.equals("cull") && d.byId(j.settlement) != null
                  && d.byId(j.settlement).center.m_123331_(dead.m_20183_()) < 160 * 160;
            if (!ok) continue;
            // Each kill adds exactly one, whatever its type.
            j.have++;
            data.m_77762_();
            if (j.have >= j.need) p.m_213846_(Component.m_237113_("Job ready to turn in: " + title(j, p.f_8924_)).m_130940_(ChatFormatting.GREEN));
        }
    }

    /** Marks the player's clearing jobs aimed at the given settlement as
     *  ready to turn in. */
    public static void cleared(ServerPlayer p, Settlement target) {
        Jobs data = get(p.f_8924_);
        List<Job> mine = data.active.get(p.m_20148_());
        if (mine == null) return;
        for (Job j : mine) {
            // Matches clearing jobs by the target settlement id, not by the town that posted them.
            if (!(j.type.equals("clear_camp") || j.type.equals("clear_town")) || j.target != target.id) continue;
            // Completes the job outright, since clearing jobs have need 1. The ready message is
            // sent again even if the job was already complete.
            j.have = j.need;
            data.m_77762_();
            p.m_213846_(Component.m_237113_("Job ready to turn in: " + title(j, p.f_8924_)).m_130940_(ChatFormatting.GREEN));
        }
    }

    private static Jobs load(CompoundTag t) {
        Jobs j = new Jobs();
        // 10 = compound tag, 8 = string tag
        for (Tag e : t.m_128437_("players", 10)) {
            CompoundTag c = (CompoundTag) e;
            List<Job> l = new ArrayList<>();
            for (Tag x : c.m_128437_("jobs", 10)) l.add(Job.load((CompoundTag) x));
            // Both maps are keyed by the same player id read from the entry, so every entry
            // restores that player's jobs and taken keys together.
            j.active.put(c.m_128342_("id"), l);
            Set<String> keys = new HashSet<>();
            for (Tag x : c.m_128437_("taken", 8)) keys.add(x.m_7916_());
            j.taken.put(c.m_128342_("id"), keys);
        }
        return j;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag t) {
        ListTag l = new ListTag();
        // Player ids come from both maps, so a player who only has taken keys still keeps them
        // across a save.
        Set<UUID> ids = new HashSet<>(active.keySet());
        ids.addAll(taken.keySet());
        for (UUID id : ids) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("id", id);
            ListTag js = new ListTag();
            // Missing entries are written as empty lists, so every player entry has both "jobs"
            // and "taken".
            for (Job j : active.getOrDefault(id, List.of())) js.add(j.save());
            c.m_128365_("jobs", js);
            ListTag keys = new ListTag();
            for (String k : taken.getOrDefault(id, Set.of())) keys.add(StringTag.m_129297_(k));
            c.m_128365_("taken", keys);
            l.add(c);
        }
        t.m_128365_("players", l);
        return t;
    }
}
