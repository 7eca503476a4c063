package com.lk.villages68;

import com.lk.villages68.money.Money;
import com.lk.villages68.world.Buildings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Plots sold by the towns: a chunk of a Warden or Drifter town's land owned by
 * one player, who may let others use it by trusting them.
 *
 * Which chunk belongs to whom is kept on the {@link Settlement}; the trust
 * (owner -> the players they trust on all their plots) is this class's own
 * saved data. Plot borders are shown as dust for a while after
 * {@code /settlement plot show} or a purchase.
 */
public final class Plots extends SavedData {

    private static final String NAME = "villages68_plots";

    /** owner -> the people trusted across all of their plots. */
    private final Map<UUID, Set<UUID>> trust = new HashMap<>();

    public static Plots get(MinecraftServer s) {
        // The data is kept in the overworld's storage whatever dimension the caller is in. It is
        // created empty when no file exists.
        return s.m_129783_().m_8895_().m_164861_(Plots::load, Plots::new, NAME);
    }

    private static Plots load(CompoundTag t) {
        Plots p = new Plots();
        // Type 10 is a compound list entry, and 11 is the int-array form NbtUtils uses for UUIDs.
        for (Tag e : t.m_128437_("trust", 10)) {
            CompoundTag c = (CompoundTag) e;
            Set<UUID> who = new HashSet<>();
            for (Tag u : c.m_128437_("who", 11)) who.add(NbtUtils.m_129233_(u));
            p.trust.put(c.m_128342_("owner"), who);
        }
        return p;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag t) {
        ListTag l = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> e : trust.entrySet()) {
            // Owners whose trust set is empty are not written. The empty sets that trust() leaves
            // behind after a removal therefore vanish on the next load.
            if (e.getValue().isEmpty()) continue;
            CompoundTag c = new CompoundTag();
            c.m_128362_("owner", e.getKey());
            ListTag who = new ListTag();
            for (UUID u : e.getValue()) who.add(NbtUtils.m_129226_(u));
            c.m_128365_("who", who);
            l.add(c);
        }
        t.m_128365_("trust", l);
        return t;
    }

    /** Subscribes the plot tick (border display and plot names on crossing). */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Plots::tick);
    }

    /** Owner of the plot covering this block, if one is sold. */
    @Nullable
    public static UUID owner(Settlement s, BlockPos pos) {
        // floorDiv rounds toward negative infinity, so block x = -1 falls in chunk -1, not chunk 0
        // as plain division would give. Keep it for negative coordinates.
        return s.plots.get(ChunkPos.m_45589_(Math.floorDiv(pos.m_123341_(), 16), Math.floorDiv(pos.m_123343_(), 16)));
    }

    /** True if this player may build/dig/open here: theirs, or trusted by the owner. */
    public static boolean allowed(ServerPlayer p, UUID owner) {
        if (owner.equals(p.m_20148_())) return true;
        // Trust is per owner, not per plot or town. Trusting someone opens every plot that owner
        // holds anywhere.
        Set<UUID> t = get(p.f_8924_).trust.get(owner);
        return t != null && t.contains(p.m_20148_());
    }

    /** Per-block gate: is this block on a plot this player may use? */
    public static boolean free(Settlement s, ServerPlayer p, BlockPos pos) {
        UUID o = owner(s, pos);
        // Unsold land returns false. Only a plot the player owns or is trusted on passes.
        return o != null && allowed(p, o);
    }

    /** A display name for whoever owns this, online or not; never blank. */
    public static String name(MinecraftServer server, UUID u) {
        ServerPlayer on = server.m_6846_().m_11259_(u);
        if (on != null) return on.m_36316_().getName();
        try {
            // The profile cache can be absent, and a failed lookup falls back to "someone", so the
            // name is never blank.
            return server.m_129927_() == null ? "someone" : server.m_129927_().m_11002_(u)
                    .map(g -> g.getName()).orElse("someone");
        } catch (RuntimeException e) {
            return "someone";
        }
    }

    /** What one plot costs in this town. */
    public static double price(Settlement s) {
        return switch (s.size) {
            case HOMESTEAD -> 200; case HAMLET -> 300; case VILLAGE -> 500;
            case TOWN -> 800; case CITY -> 1200; case CAPITAL -> 1800;
        };
    }

    /** How many plots this town will sell one person, by its size and their rank with it. */
    public static int limit(Settlement s, Standing st) {
        int n = switch (s.size) {
            case HOMESTEAD -> 1; case HAMLET, VILLAGE -> 2; case TOWN -> 3; case CITY -> 4; case CAPITAL -> 5;
        };
        // Allied standing adds one plot, e.g. CITY gives 4, or 5 when Allied.
        return st == Standing.ALLIED ? n + 1 : n;
    }

    /** Plots of this town sold to this person. */
    public static int owned(Settlement s, UUID who) {
        int n = 0;
        for (UUID u : s.plots.values()) if (u.equals(who)) n++;
        return n;
    }

    /** Null if this chunk may be sold, else why not (the town's own ground). */
    @Nullable
    public static String notForSale(Settlement s, ChunkPos c) {
        // x1/z1 are the chunk's last block (x0 + 15), so the whole chunk must lie within the town
        // bounds.
        int x0 = c.m_45604_(), z0 = c.m_45605_(), x1 = c.m_45608_(), z1 = c.m_45609_();
        if (x0 < s.minX || z0 < s.minZ || x1 > s.maxX || z1 > s.maxZ)
            return "That chunk runs past the edge of town.";
        // b[0..3] are compared as minX, minZ, maxX, maxZ against the chunk, so any overlap blocks
        // the sale. Arrays of four or fewer and negative b[4] are skipped, and b[4] is handed to
        // Buildings.title.
        for (int[] b : s.buildings)
            if (b.length > 4 && b[4] >= 0 && b[0] <= x1 && b[2] >= x0 && b[1] <= z1 && b[3] >= z0)
                return "There's a " + Buildings.title(b[4]).toLowerCase(java.util.Locale.ROOT) + " of the town's on that chunk.";
        List<BlockPos> works = new ArrayList<>(s.turrets);
        works.addAll(s.wells);
        works.addAll(s.towers);
        if (s.board != null) works.add(s.board);
        if (s.generator != null) works.add(s.generator);
        if (s.storehouse != null) works.add(s.storehouse);
        // >> 4 is floor division by 16, so it matches ChunkPos for negative coordinates too.
        for (BlockPos w : works)
            if ((w.m_123341_() >> 4) == c.f_45578_ && (w.m_123343_() >> 4) == c.f_45579_)
                return "That chunk has the town's own works in it.";
        // The wall array is read in groups of four, and only the first two of each group (x, z)
        // are tested. A trailing incomplete group is ignored.
        for (int i = 0; i + 3 < s.wall.length; i += 4)
            if ((s.wall[i] >> 4) == c.f_45578_ && (s.wall[i + 1] >> 4) == c.f_45579_)
                return "The town wall runs through that chunk.";
        return null;
    }

    @Nullable
    private static Settlement here(ServerPlayer p) {
        // Plots are sold only in the overworld, and only in towns that pass friendlyTown().
        if (p.m_9236_().m_46472_() != Level.f_46428_) return null;
        Settlement s = Settlements.get(p.f_8924_).at(p.m_20183_());
        return s != null && s.friendlyTown() ? s : null;
    }

    private static void say(ServerPlayer p, String text, ChatFormatting c) {
        p.m_213846_(Component.m_237113_(text).m_130940_(c));
    }

    // ---------------------------------------------------------------------
    // buy / sell / look

    /** Buys the chunk you stand in. */
    public static void buy(ServerPlayer p) {
        Settlement s = here(p);
        if (s == null) {
            say(p, "Stand where you want the plot, inside a Warden or Drifter town.", ChatFormatting.RED);
            return;
        }
        Standing st = Reputation.standing(p, s.faction);
        if (!st.atLeast(Standing.FRIENDLY)) {
            say(p, s.name + " only sells land to friends (Friendly or better).", ChatFormatting.RED);
            return;
        }
        ChunkPos c = new ChunkPos(p.m_20183_());
        UUID o = s.plots.get(c.m_45588_());
        if (o != null) {
            say(p, o.equals(p.m_20148_()) ? "This plot's already yours."
                    : "This plot belongs to " + name(p.f_8924_, o) + ".", ChatFormatting.RED);
            return;
        }
        int lim = limit(s, st);
        // The limit counts only this town's plots. Plots held in other towns don't count.
        if (owned(s, p.m_20148_()) >= lim) {
            say(p, s.name + " won't sell you more than " + lim + " plot" + (lim == 1 ? "" : "s")
                    + (st == Standing.ALLIED ? "." : " (one more once you're Allied)."), ChatFormatting.RED);
            return;
        }
        String why = notForSale(s, c);
        if (why != null) {
            say(p, why + " Pick another spot (/settlement plot show marks what's taken).", ChatFormatting.RED);
            return;
        }
        double price = price(s);
        // Money is taken only after every other check has passed, so a refused purchase never
        // needs a refund.
        if (!Money.take(p, price)) {
            say(p, "A plot in " + s.name + " costs " + Money.fmt(p, price) + ".", ChatFormatting.RED);
            return;
        }
        // Plot ownership lives on the Settlement, so the Settlements data is marked dirty below,
        // not this class.
        s.plots.put(c.m_45588_(), p.m_20148_());
        Settlements.get(p.f_8924_).m_77762_();
        Reputation.change(p, s.faction, 10, "bought land in " + s.name);
        say(p, "Bought the plot at " + c.m_45604_() + ", " + c.m_45605_() + " to "
                + c.m_45608_() + ", " + c.m_45609_() + " in " + s.name + " for " + Money.fmt(p, price)
                + ". It's yours: build, dig, open and sleep as you like. Nobody else can unless you trust them.",
                ChatFormatting.GREEN);
        startShow(p, s);
    }

    /** Sells this chunk of yours back to the town, at 60% of the price. */
    public static void sell(ServerPlayer p) {
        Settlement s = here(p);
        ChunkPos c = new ChunkPos(p.m_20183_());
        if (s == null || !p.m_20148_().equals(s.plots.get(c.m_45588_()))) {
            say(p, "Stand on a plot of yours to sell it.", ChatFormatting.RED);
            return;
        }
        // The refund uses the town's current price, not what was paid. It is rounded to cents,
        // e.g. 500 * 0.60 = 300.00, and a HOMESTEAD plot sold after the town grows to TOWN returns
        // 480.
        double back = Math.round(price(s) * 0.60 * 100) / 100.0;
        s.plots.remove(c.m_45588_());
        Settlements.get(p.f_8924_).m_77762_();
        Money.give(p, back);
        say(p, "Sold your plot in " + s.name + " back to the town for " + Money.fmt(p, back)
                + ". What you built stays, but it's theirs now.", ChatFormatting.YELLOW);
    }

    /** Says what's on this chunk and offers the buy. */
    public static void info(ServerPlayer p) {
        Settlement s = here(p);
        if (s == null) {
            say(p, "You're not in a Warden or Drifter town.", ChatFormatting.GRAY);
            return;
        }
        ChunkPos c = new ChunkPos(p.m_20183_());
        UUID o = s.plots.get(c.m_45588_());
        Standing st = Reputation.standing(p, s.faction);
        if (o != null) {
            say(p, (o.equals(p.m_20148_()) ? "Your plot" : name(p.f_8924_, o) + "'s plot"
                            + (allowed(p, o) ? " (they trust you)" : ""))
                    + " in " + s.name + ", " + c.m_45604_() + ", " + c.m_45605_() + " to "
                    + c.m_45608_() + ", " + c.m_45609_() + ".", ChatFormatting.GOLD);
            return;
        }
        String why = notForSale(s, c);
        if (why != null) {
            say(p, "Not for sale. " + why, ChatFormatting.GRAY);
            return;
        }
        // For sale: the price, and a buy button if the town would sell to this player.
        MutableComponent m = Component.m_237113_("For sale: this chunk of " + s.name + " ("
                + c.m_45604_() + ", " + c.m_45605_() + " to " + c.m_45608_() + ", "
                + c.m_45609_() + "), " + Money.fmt(p, price(s)) + ". You own " + owned(s, p.m_20148_())
                + " of the " + limit(s, st) + " they'd sell you. ").m_130940_(ChatFormatting.GOLD);
        if (st.atLeast(Standing.FRIENDLY)) {
            m.m_7220_(Component.m_237113_("[Buy]").m_130948_(Style.f_131099_.m_131140_(ChatFormatting.GREEN)
                    .m_131162_(true).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                    "/settlement plot buy")).m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                    Component.m_237113_("Buy this plot")))));
        } else {
            m.m_7220_(Component.m_237113_("(Friendly or better to buy)").m_130940_(ChatFormatting.GRAY));
        }
        p.m_213846_(m);
    }

    /** Lists your plots across every town, with where they are. */
    public static void list(ServerPlayer p) {
        List<Component> lines = new ArrayList<>();
        for (Settlement s : Settlements.get(p.f_8924_).all()) {
            for (Map.Entry<Long, UUID> e : s.plots.entrySet()) {
                if (!e.getValue().equals(p.m_20148_())) continue;
                ChunkPos c = new ChunkPos(e.getKey());
                // The chunk point is taken at the player's own height, so the distance is
                // horizontal only.
                int dist = (int) Math.sqrt(p.m_20183_().m_123331_(
                        new BlockPos(c.m_151390_(), p.m_146904_(), c.m_151393_())));
                lines.add(Component.m_237113_("  " + s.name + ": " + c.m_45604_() + ", " + c.m_45605_()
                        + " to " + c.m_45608_() + ", " + c.m_45609_()
                        + " (" + dist + " blocks away)" + (s.friendlyTown() ? "" : ", the town's "
                        + s.state.title.toLowerCase(java.util.Locale.ROOT))).m_130940_(ChatFormatting.GRAY));
            }
        }
        if (lines.isEmpty()) {
            say(p, "You don't own any plots. Stand in a Warden or Drifter town and try /settlement plot info.",
                    ChatFormatting.GRAY);
            return;
        }
        say(p, "Your plots (" + lines.size() + "):", ChatFormatting.GOLD);
        lines.forEach(p::m_213846_);
        Set<UUID> t = get(p.f_8924_).trust.get(p.m_20148_());
        if (t != null && !t.isEmpty()) {
            List<String> n = new ArrayList<>();
            for (UUID u : t) n.add(name(p.f_8924_, u));
            say(p, "  Trusted on them: " + String.join(", ", n), ChatFormatting.DARK_GRAY);
        }
    }

    /** Lets a player into (or out of) every plot of yours. */
    public static void trust(ServerPlayer p, ServerPlayer who, boolean add) {
        // This compares the same online entity. The command can't pass two objects for one player.
        if (who == p) {
            say(p, "You trust yourself already.", ChatFormatting.GRAY);
            return;
        }
        Plots d = get(p.f_8924_);
        // computeIfAbsent also creates a set when removing. Empty sets are dropped on save.
        Set<UUID> t = d.trust.computeIfAbsent(p.m_20148_(), k -> new HashSet<>());
        boolean changed = add ? t.add(who.m_20148_()) : t.remove(who.m_20148_());
        d.m_77762_();
        if (!changed) {
            say(p, who.m_36316_().getName() + (add ? " is already trusted on your plots."
                    : " wasn't trusted on your plots."), ChatFormatting.GRAY);
            return;
        }
        say(p, add ? who.m_36316_().getName() + " can now build, dig and open things on all your plots."
                : who.m_36316_().getName() + " can't touch your plots any more.",
                add ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
        say(who, p.m_36316_().getName() + (add ? " trusts you on their plots now."
                : " doesn't trust you on their plots any more."), ChatFormatting.GRAY);
    }

    public static void trusted(ServerPlayer p) {
        Set<UUID> t = get(p.f_8924_).trust.get(p.m_20148_());
        if (t == null || t.isEmpty()) {
            say(p, "Nobody's trusted on your plots. /settlement plot trust <player> to let someone build there.",
                    ChatFormatting.GRAY);
            return;
        }
        List<String> n = new ArrayList<>();
        for (UUID u : t) n.add(name(p.f_8924_, u));
        say(p, "Trusted on your plots: " + String.join(", ", n), ChatFormatting.GOLD);
    }

    // ---------------------------------------------------------------------
    // the border: a town's plots drawn in dust around the player for a while
    // after a show or a purchase, and the plot's name on the action bar when
    // stepping onto or off a plot.

    private static final Map<UUID, int[]> SHOW = new HashMap<>(); // uuid -> {settlement id, ticks left}
    /** Last key each player stood on ("settlement:chunk", or empty), so the note changes only at crossings. */
    private static final Map<UUID, String> ON = new HashMap<>();

    /** Marks the town's plots with dust for a while and sums up who owns what. */
    public static void show(ServerPlayer p) {
        Settlement s = here(p);
        if (s == null) {
            say(p, "Stand in a Warden or Drifter town to see its plots.", ChatFormatting.GRAY);
            return;
        }
        startShow(p, s);
        int mine = owned(s, p.m_20148_());
        say(p, s.name + ": " + s.plots.size() + " plot" + (s.plots.size() == 1 ? "" : "s") + " sold"
                + (mine > 0 ? ", " + mine + " yours" : "") + ". Green is yours, blue a friend's, red"
                + " someone else's; yellow is the chunk you're in, if it's for sale ("
                + Money.fmt(p, price(s)) + ").", ChatFormatting.GOLD);
    }

    /** Starts (or restarts) a player's border display over a town. */
    private static void startShow(ServerPlayer p, Settlement s) {
        // The display is per player and replaces any earlier one, so showing another town switches
        // to it.
        SHOW.put(p.m_20148_(), new int[]{s.id, 400});   // 20 seconds
    }

    private static final net.minecraft.core.particles.DustParticleOptions MINE =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(0.3f, 1.0f, 0.3f), 1.4f);
    private static final net.minecraft.core.particles.DustParticleOptions FRIEND =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(0.3f, 0.6f, 1.0f), 1.4f);
    private static final net.minecraft.core.particles.DustParticleOptions THEIRS =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(1.0f, 0.25f, 0.2f), 1.4f);
    private static final net.minecraft.core.particles.DustParticleOptions SALE =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(1.0f, 0.9f, 0.2f), 1.2f);

    private static void tick(TickEvent.PlayerTickEvent e) {
        // This only handles the END phase, only server players, and only every tenth tick to keep
        // the per-player cost down. The countdown below depends on that step of 10.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || p.f_19797_ % 10 != 0) return;
        // Outside the overworld the player's last key is dropped. On coming back, the plot under
        // them is announced again.
        if (!(p.m_9236_() instanceof ServerLevel l) || l.m_46472_() != Level.f_46428_) { ON.remove(p.m_20148_()); return; }
        Settlements d = Settlements.get(p.f_8924_);
        Settlement s = d.at(p.m_20183_());
        UUID o = s == null ? null : owner(s, p.m_20183_());
        // The key is empty unless the player stands on a sold plot. It includes the settlement id,
        // so two towns' chunks never share a key.
        String key = o == null ? "" : s.id + ":" + new ChunkPos(p.m_20183_()).m_45588_();
        // On a player's first tick this returns null, which is treated like "" so nothing shows
        // until a crossing.
        String was = ON.put(p.m_20148_(), key);
        // An action bar line, not a chat message: it fades by itself, so walking
        // across plots doesn't scroll the chat.
        if (!key.equals(was == null ? "" : was)) {
            if (o != null) p.m_5661_(Component.m_237113_(o.equals(p.m_20148_()) ? "Your plot · " + s.name
                            : name(p.f_8924_, o) + "'s plot"
                            + (allowed(p, o) ? " (you're trusted)" : ""))
                    .m_130940_(o.equals(p.m_20148_()) ? ChatFormatting.GREEN
                            : allowed(p, o) ? ChatFormatting.AQUA : ChatFormatting.GOLD), true);
            else if (was != null && !was.isEmpty() && s != null && s.friendlyTown())
                p.m_5661_(Component.m_237113_(s.name).m_130940_(ChatFormatting.GRAY), true);
        }
        // The border display: only while shown.
        int[] sh = SHOW.get(p.m_20148_());
        if (sh == null) return;
        // This tick runs once every 10 ticks, so it counts down by 10. The 400 set in startShow
        // lasts 40 runs.
        sh[1] -= 10;
        Settlement town = d.byId(sh[0]);
        // The display ends when the timer runs out, when the town is gone, or when the player is
        // over 200 blocks from its centre. distanceToSqr is squared, hence 200 * 200.
        if (sh[1] <= 0 || town == null || p.m_20238_(town.center.m_252807_()) > 200 * 200) {
            SHOW.remove(p.m_20148_());
            return;
        }
        for (Map.Entry<Long, UUID> en : town.plots.entrySet()) {
            ChunkPos c = new ChunkPos(en.getKey());
            // Plots more than 96 blocks away on either axis are not drawn, which caps the
            // particles sent.
            if (Math.abs(c.m_151390_() - p.m_20185_()) > 96 || Math.abs(c.m_151393_() - p.m_20189_()) > 96) continue;
            border(l, p, c, en.getValue().equals(p.m_20148_()) ? MINE
                    : allowed(p, en.getValue()) ? FRIEND : THEIRS);
        }
        ChunkPos at = new ChunkPos(p.m_20183_());
        // Yellow marks only the chunk the player stands in, and only if it is inside the town,
        // unsold and sellable.
        if (town.contains(p.m_20185_(), p.m_20189_()) && !town.plots.containsKey(at.m_45588_())
                && notForSale(town, at) == null) border(l, p, at, SALE);
    }

    /** Dust every two blocks along the chunk's edges at ground height, sent to this player only. */
    private static void border(ServerLevel l, ServerPlayer p, ChunkPos c,
                               net.minecraft.core.particles.DustParticleOptions dust) {
        int x0 = c.m_45604_(), z0 = c.m_45605_();
        // Nine points per edge, from 0 to 16 in steps of 2, on four edges gives 36 particles per
        // chunk, with corners drawn twice. x0 + 16 is the chunk's far edge.
        for (int i = 0; i <= 16; i += 2) {
            for (int[] q : new int[][]{{x0 + i, z0}, {x0 + i, z0 + 16}, {x0, z0 + i}, {x0 + 16, z0 + i}}) {
                int y = l.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, q[0], q[1]);
                // When the ground is over 24 blocks above or below the player, the player's own
                // height is used so the dust stays near them.
                if (Math.abs(y - p.m_20186_()) > 24) y = (int) p.m_20186_();
                // One particle per point, sent to this player only.
                l.m_8624_(p, dust, true, q[0], y + 0.6, q[1], 1, 0, 0.25, 0, 0);
            }
        }
    }
}
