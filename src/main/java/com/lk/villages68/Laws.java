package com.lk.villages68;

import com.lk.nights68.WorldSettings;
import com.lk.villages68.money.Money;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/** Every town comes with its own rules, and broken ones cost reputation.
 *  <p>
 *  Laws are a seeded subset of a pool, so every town differs. The laws don't apply
 *  on plots you own. Breaking a law is a reputation hit; if that leaves you hostile
 *  with the town, its guards come for you. */
public final class Laws {
    /**
     * Single-bit flags. Their bit position indexes TEXT and ALL, so the three must stay in the
     * same order.
     */
    public static final int BREAK = 1;      // may not break anything that isn't yours
    public static final int BUILD = 2;      // may not build outside a plot
    public static final int BEDS = 4;       // may not sleep outside a plot
    public static final int STORAGE = 8;    // may not touch town containers
    public static final int ANIMALS = 16;   // may not hurt/harvest livestock
    public static final int CROPS = 32;     // may not harvest others' fields
    public static final int CURFEW = 64;    // strangers out by dark

    private static final int[] ALL = {BREAK, BUILD, BEDS, STORAGE, ANIMALS, CROPS, CURFEW};
    private static final String[] TEXT = {
            "No breaking anything that isn't yours",
            "No building without a plot",
            "Beds are for paying guests",
            "Hands off the stores",
            "Leave the animals alone",
            "Don't touch the fields",
            "Strangers out by dark"};

    /**
     * Last tick at which any law break was charged, per player, across all laws and towns.
     */
    private static final Map<UUID, Long> LAST = new HashMap<>();
    private static final Map<UUID, Integer> CURFEW_WARNED = new HashMap<>();

    private Laws() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Laws::death);
        MinecraftForge.EVENT_BUS.addListener(Laws::tick);
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> LAST.clear());
    }

    public static boolean on() {
        WorldSettings w = WorldSettings.server;
        return w != null && w.townLaws;
    }

    public static int of(Settlement s, ServerLevel l) {
        // A negative value means the laws are not decided yet.
        if (s.laws >= 0) return s.laws;
        // The seed is built only from the town's start chunk and id, so a town always draws the
        // same laws.
        RandomSource r = RandomSource.m_216335_(s.startChunk * 31L + s.id);
        // One town in three gets both base laws. The rest get one of the two.
        int laws = r.m_188503_(3) == 0 ? BREAK | BUILD : (r.m_188499_() ? BREAK : BUILD);
        // extra rules beside the base
        int want = 3 + r.m_188503_(3);  // 3, 4 or 5 laws
        // Repeat draws add no bit, so after 40 tries a town can end with fewer than want laws.
        for (int tries = 0; Integer.bitCount(laws) < want && tries < 40; tries++)
            laws |= ALL[r.m_188503_(ALL.length)];
        // This runs after filling, so removing CROPS can leave one law fewer than want.
        if ((laws & BREAK) != 0) laws &= ~CROPS;  // the harsh base already says it all
        s.laws = laws;                // stable: decided once, then saved
        // Marks settlement data dirty so the chosen laws are saved.
        Settlements.get(l.m_7654_()).m_77762_();
        return laws;
    }

    public static List<String> describe(int laws) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ALL.length; i++) if ((laws & ALL[i]) != 0) out.add(TEXT[i]);
        return out;
    }

    public static boolean has(Settlement s, ServerLevel l, int law) {
        return (of(s, l) & law) != 0;
    }

    public static boolean onPlot(Settlement s, Player p, BlockPos pos) {
        return p instanceof ServerPlayer sp && Plots.free(s, sp, pos);
    }

    /** Record a law break: reputation hit and an action-bar warning; hostile standing sets the guards on. */
    public static void broke(ServerPlayer p, Settlement s, int law, int rep) {
        long now = p.m_9236_().m_46467_();
        Long last = LAST.get(p.m_20148_());
        // A break within 4 ticks of the last is dropped whole: no reputation loss and no message.
        if (last != null && now - last < 4) return;  // throttle repeated breaks
        LAST.put(p.m_20148_(), now);
        // law must be a single flag. CURFEW (64) has 6 trailing zeros and maps to TEXT[6].
        String what = TEXT[Integer.numberOfTrailingZeros(law)];
        Reputation.change(p, s.faction, -rep, "broke the law in " + s.name + " (" + what.toLowerCase(Locale.ROOT) + ")");
        p.m_5661_(Component.m_237113_("Law broken: " + what + " (-" + rep + " with " + s.faction.title + ")")
                .m_130940_(ChatFormatting.RED), true);
        // Guards only come if this hit leaves the player HOSTILE.
        if (Reputation.standing(p, s.faction) == Standing.HOSTILE) {
            Hostility.aggro(s, p, 120);
            Hostility.alertGuards(s, p);
        }
    }

    /** Wrecking a town's defences: a big reputation hit, and the guards come. */
    public static void vandal(ServerPlayer p, Settlement s) {
        Reputation.change(p, s.faction, -150, "wrecked " + s.name + "'s defences");
        Hostility.aggro(s, p, 180);
        Hostility.alertGuards(s, p);
    }

    public static double plotPrice(Settlement s) { return Plots.price(s); }

    public static void buyPlot(ServerPlayer p) { Plots.buy(p); }

    // ---- event watchers ----

    private static void death(LivingDeathEvent e) {
        if (!on()) return;
        // killing town livestock off your own plot
        if (!(e.getEntity() instanceof Animal a)) return;
        if (!(e.getSource().m_7639_() instanceof ServerPlayer p) || p.m_7500_()) return;
        if (!(a.m_9236_() instanceof ServerLevel l) || l.m_46472_() != Level.f_46428_) return;
        Settlement s = Settlements.get(l.m_7654_()).at(a.m_20183_());
        if (s == null || !s.friendlyTown()) return;
        // Killing livestock on a plot the player owns is exempt.
        if (onPlot(s, p, a.m_20183_())) return;
        if (has(s, l, ANIMALS)) broke(p, s, ANIMALS, 80);
    }

    private static final Map<UUID, Integer> IN = new HashMap<>();

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || p.f_19797_ % 20 != 0) return;
        if (!on()) return;
        if (!(p.m_9236_() instanceof ServerLevel l) || l.m_46472_() != Level.f_46428_) return;
        Settlement s = Settlements.get(l.m_7654_()).at(p.m_20183_());
        if (s != null && !s.friendlyTown()) s = null;
        // -1 marks "no friendly town". Leaving and re-entering the same town therefore shows the
        // welcome again.
        int id = s == null ? -1 : s.id;
        Integer was = IN.put(p.m_20148_(), id);
        if (s != null && (was == null || was != id)) welcome(p, s, l);
        // curfew: checked every 20 seconds, warns once before it costs
        if (p.f_19797_ % 400 == 0 && !p.m_7500_()) {
            long t = l.m_46468_() % 24000;
            // Night is day time 13000 to 22999 of each 24000-tick day.
            boolean night = t >= 13000 && t < 23000;
            // Any exemption, including daybreak or leaving, resets the warning.
            if (!night || s == null || !has(s, l, CURFEW) || Reputation.standing(p, s.faction).atLeast(Standing.FRIENDLY)
                    || onPlot(s, p, p.m_20183_())) {
                CURFEW_WARNED.remove(p.m_20148_());
                return;
            }
            // The first night check only warns. Each later check costs 25, subject to the 4-tick
            // throttle in broke().
            int n = CURFEW_WARNED.merge(p.m_20148_(), 1, Integer::sum);
            if (n == 1) p.m_213846_(Component.m_237113_(s.name + ": strangers out by dark. Leave, or it'll cost you.")
                    .m_130940_(ChatFormatting.GOLD));
            else broke(p, s, CURFEW, 25);
        }
    }

    private static void welcome(ServerPlayer p, Settlement s, ServerLevel l) {
        MutableComponent m = Component.m_237113_("Laws of " + s.name + ":")
                .m_130944_(s.faction.color, ChatFormatting.BOLD);
        for (String law : describe(of(s, l)))
            m.m_7220_(Component.m_237113_("\n  - " + law).m_130940_(ChatFormatting.GRAY));
        int mine = 0;
        // Counts plots in this town owned by p.
        for (UUID u : s.plots.values()) if (u.equals(p.m_20148_())) mine++;
        m.m_7220_(Component.m_237113_(mine > 0 ? "\n  You own " + mine + " plot" + (mine == 1 ? "" : "s") + " here: the laws don't apply on it."
                : "\n  Buy a plot to build and dig freely: /settlement plot buy (" + Money.fmt(plotPrice(s)) + ", Friendly or better).")
                .m_130940_(ChatFormatting.DARK_GRAY));
        p.m_213846_(m);
    }

}
