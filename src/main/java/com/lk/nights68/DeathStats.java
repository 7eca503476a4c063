/*
 * Tracks a score for each server player's current life. A record in the player's persistent data
 * holds the starting values of vanilla stats and clocks, plus counters that the place, break, kill
 * and hurt listeners raise. Login creates the record if it is absent, and a respawn replaces it.
 * compute subtracts those starting values from the current stats, forms a weighted score and can
 * also fill display rows. /rank shows the score, and send ships the rows, score and rank to a
 * player when they die; rankFor and nextAt read the RANKS threshold table.
 */
package com.lk.nights68;

import com.lk.nights68.net.DeathStatsPacket;
import com.lk.nights68.net.NightsNetwork;

import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Per-life stats, score and rank. Each life's starting points and counters are kept in
 * the player's persistent data; the breakdown is sent on death and the rank is shown
 * by /rank.
 */
public final class DeathStats {
    /**
     * Key in the player's persistent data under which the current life's compound tag is stored.
     */
    private static final String KEY = "e68_life";

    private DeathStats() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(DeathStats::onLogin);
        MinecraftForge.EVENT_BUS.addListener(DeathStats::onRespawn);
        // The kill, place, break and hurt listeners run at lowest priority so they see
        // cancellations made by other listeners, and each one checks isCanceled before counting.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, DeathStats::onDeath);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, DeathStats::onPlace);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, DeathStats::onBreak);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, DeathStats::onHurt);
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(
                Commands.m_82127_("rank")
                        .executes(c -> {
                            var p = c.getSource().m_81375_();
                            // nextAt returns -1 at the top rank, which picks the "highest there
                            // is" wording; for example, score 1200 gives rank B and "next rank at
                            // 1,800".
                            int sc = score(p), next = nextAt(sc);
                            c.getSource().m_288197_(() -> net.minecraft.network.chat.Component
                                    .m_237113_("This life: rank " + rankFor(sc) + " (score "
                                            + java.lang.String.format("%,d", sc) + ")"
                                            + (next < 0 ? ", the highest there is"
                                                    : ", next rank at " + java.lang.String.format("%,d", next)))
                                    .m_130940_(net.minecraft.ChatFormatting.GOLD), false);
                            return 1;
                        })));
    }

    /**
     * These are running totals over all of the player's lives, so callers subtract the value
     * stored when the life started.
     */
    private static int stat(ServerPlayer p, ResourceLocation custom) {
        var s = net.minecraft.stats.Stats.f_12988_.m_12902_(custom);
        return p.m_8951_().m_13015_(s);
    }

    /** This life's record, started on first access. */
    private static CompoundTag life(ServerPlayer p) {
        // When the key is missing, the fetched tag is a new empty one. It is filled by start and
        // only then stored, so an existing record is returned untouched.
        CompoundTag t = p.getPersistentData().m_128469_(KEY);
        if (!p.getPersistentData().m_128441_(KEY)) {
            start(p, t);
            p.getPersistentData().m_128365_(KEY, t);
        }
        return t;
    }

    /**
     * Movement stats summed into one travel total; compute divides the life's increase by 100 to
     * get blocks, so a rise of 250,000 is 2,500 blocks.
     */
    private static final ResourceLocation[] TRAVEL = { net.minecraft.stats.Stats.f_12994_,
            net.minecraft.stats.Stats.f_12996_, net.minecraft.stats.Stats.f_12995_,
            net.minecraft.stats.Stats.f_12924_, net.minecraft.stats.Stats.f_12997_,
            net.minecraft.stats.Stats.f_13001_, net.minecraft.stats.Stats.f_12999_,
            net.minecraft.stats.Stats.f_13003_, net.minecraft.stats.Stats.f_13005_,
            net.minecraft.stats.Stats.f_13004_, net.minecraft.stats.Stats.f_13002_,
            net.minecraft.stats.Stats.f_13000_, net.minecraft.stats.Stats.f_12923_ };

    /** The life's own zero points - days, gameplay time and every running total read against. */
    private static void start(ServerPlayer p, CompoundTag t) {
        // Both clocks are stored: compute turns the first into whole days (24000 ticks each) and
        // the second into minutes (1200 ticks each).
        t.m_128356_("start", p.m_9236_().m_46468_());
        t.m_128356_("startGame", p.m_9236_().m_46467_());
        int travel = 0;
        for (var r : TRAVEL) travel += stat(p, r);
        t.m_128405_("travel0", travel);
        t.m_128405_("dealt0", stat(p, net.minecraft.stats.Stats.f_12928_));
        t.m_128405_("taken0", stat(p, net.minecraft.stats.Stats.f_12931_));
        t.m_128405_("jumps0", stat(p, net.minecraft.stats.Stats.f_12926_));
        // counters with no matching stat start at zero
        t.m_128405_("players", 0);
        t.m_128405_("hostiles", 0);
        t.m_128405_("passives", 0);
        // damage dealt is counted live from here; records without this key fall back to the stat
        t.m_128350_("dealtHp", 0f);
        t.m_128405_("xp0", p.f_36079_);
        t.m_128405_("placed", 0);
        t.m_128405_("broken", 0);
    }

    private static void onLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) life(p);
    }

    /** A respawn starts a new life, except when returning from the End. */
    private static void onRespawn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || e.isEndConquered()) return;
        // A fresh tag replaces the old record outright, so every counter and starting point resets
        // for the new life.
        CompoundTag t = new CompoundTag();
        start(p, t);
        p.getPersistentData().m_128365_(KEY, t);
    }

    /**
     * Only server players are counted. life creates a missing record first, and a missing key
     * reads as 0, so the first bump stores 1.
     */
    private static void bump(Entity who, String key) {
        if (who instanceof ServerPlayer p) {
            CompoundTag t = life(p);
            t.m_128405_(key, t.m_128451_(key) + 1);
        }
    }

    private static void onPlace(net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent e) {
        if (!e.isCanceled()) bump(e.getEntity(), "placed");
    }
    private static void onBreak(net.minecraftforge.event.level.BlockEvent.BreakEvent e) {
        if (!e.isCanceled()) bump(e.getPlayer(), "broken");
    }

    private static void onDeath(LivingDeathEvent e) {
        if (e.isCanceled()) return;
        LivingEntity dead = e.getEntity();
        // Only kills credited to a player other than the victim are counted. A player victim goes
        // under players before the mob rules are tried.
        if (e.getSource().m_7639_() instanceof ServerPlayer k && k != dead) {
            var id = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(dead.m_6095_());
            String path = id == null ? "" : id.m_135815_();
            // players, then hostiles (monsters, zombies, the infected68 mobs), then everything else but armor stands
            if (dead instanceof Player) bump(k, "players");
            else if (dead instanceof Enemy || path.contains("zombie")
                    || (id != null && id.m_135827_().equals("infected68"))) bump(k, "hostiles");
            else if (!(dead instanceof net.minecraft.world.entity.decoration.ArmorStand)) bump(k, "passives");
        }
        // Each dying server player gets their breakdown, whoever or whatever killed them.
        if (dead instanceof ServerPlayer p) send(p);
    }

    /** Counts damage players deal to other entities. */
    private static void onHurt(LivingHurtEvent e) {
        if (e.isCanceled()) return;
        if (!(e.getSource().m_7639_() instanceof ServerPlayer p) || e.getEntity() == p) return;
        float a = e.getAmount();
        // ignore zero, infinite and absurdly large hits
        if (!(a > 0) || a > 10000f || Float.isInfinite(a)) return;
        CompoundTag t = life(p);
        t.m_128350_("dealtHp", t.m_128457_("dealtHp") + a);
    }

    /** The current life's score. */
    public static int score(ServerPlayer p) {
        return compute(p, null);
    }

    private static void send(ServerPlayer p) {
        java.util.List<String[]> rows = new java.util.ArrayList<>();
        // Passing a list makes compute fill the breakdown rows as well; the skill row is appended
        // after them when deathXp returns text.
        int sc = compute(p, rows);
        String skill = com.lk.nights68.skills.Skills.deathXp(p, sc);
        if (skill != null) rows.add(new String[] { "Skill XP", skill });
        NightsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new DeathStatsPacket(rows, sc, rankFor(sc)));
    }

    private static int compute(ServerPlayer p, @Nullable List<String[]> rows) {
        CompoundTag t = life(p);
        // Differences are floored at zero, so a clock or stat that reads lower than its start
        // gives 0. For example, 60,000 ticks of day time gives 2 days.
        long days = Math.max(0, (p.m_9236_().m_46468_() - t.m_128454_("start")) / 24000L);
        long minutes = Math.max(0, (p.m_9236_().m_46467_() - t.m_128454_("startGame")) / 1200L);
        int travel = 0;
        for (var r : TRAVEL) travel += stat(p, r);
        int blocks = Math.max(0, (travel - t.m_128451_("travel0")) / 100);
        // The live float total is rounded. Only records without a dealtHp key fall back to the
        // stat's increase divided by 10, so a rise of 455 gives 45.
        int dealt = Math.round(t.m_128457_("dealtHp"))
                + (t.m_128441_("dealtHp") ? 0 : Math.max(0, (stat(p, net.minecraft.stats.Stats.f_12928_) - t.m_128451_("dealt0")) / 10));
        int taken = Math.max(0, (stat(p, net.minecraft.stats.Stats.f_12931_) - t.m_128451_("taken0")) / 10);
        int jumps = Math.max(0, stat(p, net.minecraft.stats.Stats.f_12926_) - t.m_128451_("jumps0"));
        int players = t.m_128451_("players");
        // keys no longer written are still counted
        int hostiles = t.m_128451_("hostiles") + t.m_128451_("zombies") + t.m_128451_("monsters");
        int passives = t.m_128451_("passives") + t.m_128451_("animals");
        int xpLevel = p.f_36078_;
        int placed = t.m_128451_("placed"), broken = t.m_128451_("broken");
        // weighted sum of this life's stats, divided by three
        double score = (days * 120 + minutes * 2 + players * 200 + hostiles * 7 + passives * 2
                + placed * 0.5 + broken * 0.4 + blocks * 0.05 + dealt * 0.5) / 3.0;
        // The rounded double is clamped to Integer.MAX_VALUE before the cast, so a huge score
        // cannot wrap around to a negative int.
        int sc = (int) Math.min(Integer.MAX_VALUE, Math.round(score));
        if (rows == null) return sc;
        rows.add(new String[] { "Days survived", String.valueOf(days) });
        // For example, 135 minutes shows as "2h 15m" and 45 minutes shows as "45m".
        rows.add(new String[] { "Time alive", minutes >= 60 ? (minutes / 60) + "h " + (minutes % 60) + "m" : minutes + "m" });
        rows.add(new String[] { "Players killed", String.valueOf(players) });
        rows.add(new String[] { "Hostile mobs killed", String.valueOf(hostiles) });
        rows.add(new String[] { "Passive mobs killed", String.valueOf(passives) });
        rows.add(new String[] { "Blocks placed", String.valueOf(placed) });
        rows.add(new String[] { "Blocks broken", String.valueOf(broken) });
        // For example, 2,500 blocks shows as "2.5 km" and 800 blocks shows as "800 m".
        rows.add(new String[] { "Distance travelled", blocks >= 1000 ? String.format("%.1f km", blocks / 1000.0) : blocks + " m" });
        rows.add(new String[] { "Damage dealt", String.valueOf(dealt) });
        rows.add(new String[] { "Damage taken", String.valueOf(taken) });
        rows.add(new String[] { "Jumps", String.valueOf(jumps) });
        rows.add(new String[] { "Experience", "Level " + xpLevel });
        // A final note row with an empty value; its text, including the leading tilde, goes into
        // the packet as it is.
        rows.add(new String[] { "~(doesn't count towards ranking)", "" });
        return sc;
    }

    /** Score thresholds and their rank names, lowest first. */
    private static final String[][] RANKS = {
            {"0","F"},{"100","E"},{"250","D"},{"500","C"},{"1000","B"},{"1800","A"},
            {"3000","S"},{"5000","S+"},{"8000","S++"},{"12000","S+++"},{"20000","S++++"}};

    /** Position of a rank in the table, or 0 if it isn't there. */
    public static int grade(String rank) {
        // An unknown rank returns 0, the same result as F.
        for (int i = 0; i < RANKS.length; i++) if (RANKS[i][1].equals(rank)) return i;
        return 0;
    }

    public static String rankFor(int score) {
        String r = RANKS[0][1];
        // Thresholds are walked in ascending order and the last one reached wins, so 1800 gives A
        // and any negative score stays F.
        for (String[] k : RANKS) if (score >= Integer.parseInt(k[0])) r = k[1];
        return r;
    }

    /** Score at which the next rank starts, or -1 if they're already at the top. */
    public static int nextAt(int score) {
        // Returns the first threshold strictly above the score, so a score of 20000 or more
        // returns -1.
        for (String[] k : RANKS) if (Integer.parseInt(k[0]) > score) return Integer.parseInt(k[0]);
        return -1;
    }
}
