package com.lk.infected68.hordes;

import com.lk.electrical68.grid.SpawnGuard;
import com.lk.infected68.Infected68;
import com.lk.infected68.InfectedEntities;
import com.lk.nights68.WorldSettings;
import com.lk.villages68.Life;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Horde nights: on a schedule a warning counts down, then a horde spawns around
 * each player and hunts them until dawn. Optionally, small roaming groups spawn
 * at random during the night.
 */
@SuppressWarnings({"removal", "deprecation"})
public final class Hordes {

    /** Tag set on every horde mob's persistent data. */
    public static final String TAG = "infected68_horde";

    // Each bonus has a fixed UUID, so add() skips an attribute that already holds it and the bonus
    // never stacks on one mob.
    private static final UUID HP = UUID.fromString("9c1e7d42-2b6a-4f1e-8b3a-5d1c0f6e7a01");
    private static final UUID DMG = UUID.fromString("9c1e7d42-2b6a-4f1e-8b3a-5d1c0f6e7a02");
    private static final UUID SPD = UUID.fromString("9c1e7d42-2b6a-4f1e-8b3a-5d1c0f6e7a03");
    private static final UUID RANGE = UUID.fromString("9c1e7d42-2b6a-4f1e-8b3a-5d1c0f6e7a04");

    /** 80 s at 20 tps — one minute and twenty seconds to get ready. */
    public static final int WARNING_TICKS = 80 * 20;
    /** Start of night, in time of day. */
    private static final long DUSK = 13000L;
    /** End of night, in time of day. */
    private static final long DAWN = 23000L;

    // Kept in memory only. Hunters loaded from disk come back through onJoin, but roamers and
    // their headings do not survive a restart.
    private static final List<Mob> MEMBERS = new ArrayList<>();
    /** Roamers' fixed headings, by mob UUID. */
    private static final Map<UUID, Vec3> ROAM = new HashMap<>();
    private static ServerBossEvent bar;
    // -1 means no warning is running; otherwise this is the number of ticks left.
    private static int countdown = -1;

    private Hordes() {}

    /** Number of hordes so far and the day the last one was warned of, saved with the world. */
    public static final class Data extends SavedData {
        public int count;
        public long lastDay = -1;

        static Data load(CompoundTag t) {
            Data d = new Data();
            d.count = t.m_128451_("Count");
            // A missing LastDay reads as -1, which matches no real day, so the first eligible
            // night can still warn.
            d.lastDay = t.m_128441_("LastDay") ? t.m_128454_("LastDay") : -1;
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag t) {
            t.m_128405_("Count", count);
            t.m_128356_("LastDay", lastDay);
            return t;
        }

        public static Data get(MinecraftServer s) {
            return s.m_129783_().m_8895_().m_164861_(Data::load, Data::new, "infected68_hordes");
        }
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Hordes::tick);
        MinecraftForge.EVENT_BUS.addListener(Hordes::onJoin);
        // These fields are static and outlive one server in the same JVM, so stopping clears them
        // and the next world starts with no members, bar or countdown.
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> reset());
    }

    private static void reset() {
        MEMBERS.clear();
        ROAM.clear();
        if (bar != null) bar.m_7706_();
        bar = null;
        countdown = -1;
        hordeTotal = 0;
    }

    private static void tick(TickEvent.LevelTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END) return;
        // Only this one level drives hordes, so the static countdown drops once per server tick
        // rather than once per level.
        if (!(ev.level instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_) return;
        WorldSettings w = WorldSettings.current();
        if (w == null) return;
        boolean allowed = level.m_46791_() != Difficulty.PEACEFUL
                && level.m_46469_().m_46207_(GameRules.f_46134_);
        // Game time 50,500 gives day 2 and time of day 2,500.
        long tod = level.m_46468_() % 24000L;
        long day = level.m_46468_() / 24000L;

        if (countdown >= 0) {
            countdown--;
            // The bar text changes once a second. Countdown 1,580 gives s = 79, shown as "1:19".
            if (bar != null && countdown % 20 == 0) {
                int s = countdown / 20;
                bar.m_6456_(Component.m_237113_("The horde is coming: " + s / 60 + ":" + String.format("%02d", s % 60))
                        .m_130940_(ChatFormatting.RED));
                bar.m_142711_(Mth.m_14036_(countdown / (float) WARNING_TICKS, 0f, 1f));
                for (ServerPlayer p : level.m_6907_()) bar.m_6543_(p);
            }
            // If hordes are not allowed when the count ends, the warning is spent and the count
            // stays raised, but nothing spawns.
            if (countdown <= 0) {
                countdown = -1;
                if (allowed) arrive(level, Data.get(level.m_7654_()).count, w.hordeGrowth);
            }
        }

        // Everything below runs once a second.
        if (level.m_46467_() % 20 != 0) return;
        tidy(level, tod);

        // Warnings start only in the first 2,000 ticks after dusk. lastDay stops a second warning
        // in the same window.
        if (w.hordeNights && allowed && countdown < 0 && tod >= DUSK && tod < DUSK + 2000) {
            Data d = Data.get(level.m_7654_());
            // Clamped to 1 so the modulo never divides by zero.
            int every = Math.max(1, w.hordeEvery);
            // With every = 3 this fires on days 2, 5, 8 and so on, because day + 1 must divide by
            // 3.
            if (d.lastDay != day && (day + 1) % every == 0) {
                d.lastDay = day;
                d.count += 1;
                d.m_77762_();
                warn(level, d.count);
            }
        }

        // Every 30 seconds of night, a chance of a roaming group per player.
        if (w.randomHordes && allowed && tod >= DUSK && tod < DAWN && level.m_46467_() % 600 == 0) {
            randomHordes(level);
        }
    }

    /**
     * Starts the warning countdown: a boss bar, a title and the horn for every
     * player in the level.
     */
    public static void warn(ServerLevel level, int number) {
        // Calling warn while a countdown runs restarts it and replaces the old bar.
        countdown = WARNING_TICKS;
        if (bar != null) bar.m_7706_();
        bar = new ServerBossEvent(Component.m_237113_("The horde is coming: 1:20").m_130940_(ChatFormatting.RED),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
        for (ServerPlayer p : level.m_6907_()) {
            bar.m_6543_(p);
            p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
            p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component
                    .m_237113_("HORDE #" + number).m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD)));
            p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                    Component.m_237113_("1 minute 20 seconds to get ready").m_130940_(ChatFormatting.RED)));
            horn(p, 0.6f);
        }
    }

    /** Starts the next horde's warning right away. */
    public static void now(MinecraftServer s) {
        Data d = Data.get(s);
        d.count += 1;
        // Marks today as used, so the scheduled check does not warn a second time tonight.
        d.lastDay = s.m_129783_().m_46468_() / 24000L;
        d.m_77762_();
        warn(s.m_129783_(), d.count);
    }

    /** Plays vanilla's raid horn at the player. */
    private static void horn(ServerPlayer p, float pitch) {
        SoundEvent horn = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft", "event.raid.horn"));
        if (horn != null) p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), horn, SoundSource.HOSTILE, 8f, pitch);
    }

    /** A mob kind in the horde mix and its pick weight. */
    private record Kind(Supplier<? extends EntityType<? extends Mob>> type, int weight) {}

    /** Kinds join the mix in list order as hordes grow stronger. */
    private static final List<Kind> KINDS = List.of(
            new Kind(() -> EntityType.f_20501_, 30),
            new Kind(InfectedEntities.RUNNER, 25),
            new Kind(InfectedEntities.CRAWLER, 14),
            new Kind(InfectedEntities.SPITTER, 9),
            new Kind(() -> EntityType.f_20458_, 12),
            new Kind(InfectedEntities.ZOMBIE_DOG, 5));

    /**
     * How "bad" this horde is, 1.0 on night one and {@code growth}× every night
     * after, capped at 20×.
     */
    public static double strength(int n, double growth) {
        // Growth below 1 counts as 1, and n of 1 or less gives 1.0. With growth 1.2 and n = 5:
        // 1.2^4 ≈ 2.07.
        return Math.min(20.0, Math.pow(Math.max(1.0, growth), Math.max(0, n - 1)));
    }

    /** How many kinds are in the mix tonight: plain zombies, then runners, then the rest. */
    private static int kindsFor(double s) {
        // One more kind for each factor of 1.3 in strength. At s = 1 there are 2 kinds, at s =
        // 2.07 there are 4, and from about 2.86 on all 6.
        return Mth.m_14045_(2 + (int) Math.floor(Math.log(s) / Math.log(1.3)), 2, KINDS.size());
    }

    // Weighted pick among the first kinds entries only. With kinds = 2 the total is 55: rolls 0–29
    // give the first kind, rolls 30–54 the second.
    private static EntityType<? extends Mob> pick(int kinds, RandomSource r) {
        int total = 0;
        for (int i = 0; i < kinds; i++) total += KINDS.get(i).weight;
        int n = r.m_188503_(total);
        for (int i = 0; i < kinds; i++) {
            n -= KINDS.get(i).weight;
            if (n < 0) return KINDS.get(i).type.get();
        }
        return EntityType.f_20501_;
    }

    private static void arrive(ServerLevel level, int number, double growth) {
        double s = strength(number, growth);
        int kinds = kindsFor(s);
        RandomSource r = level.m_213780_();
        List<ServerPlayer> done = new ArrayList<>();
        // Reset here so the bar compares against tonight's spawns only.
        hordeTotal = 0;
        // tidy treats daylight as morning only after it has seen night, so this records whether
        // the horde arrived at night.
        sawNight = night(level.m_46468_() % 24000L);
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_() || p.m_7500_() || !p.m_6084_()) continue;
            // A player within 48 blocks of one already handled shares that group.
            if (done.stream().anyMatch(q -> q.m_20280_(p) < 48 * 48)) continue;
            int near = 0;
            for (ServerPlayer q : level.m_6907_()) {
                if (!q.m_5833_() && q.m_20280_(p) < 48 * 48) near++;
            }
            done.add(p);
            // Each extra non-spectator within 48 blocks adds 60%. With s = 2 and near = 3: 16 ×
            // 2.2 = 35.2, rounded to 35.
            int size = (int) Math.round(Math.min(60, 8 * s) * (1 + 0.6 * (near - 1)));
            hordeTotal += spawnGroup(level, p.m_20182_(), size, 32, 56, kinds, s, p, r);
            hordeTotal += raiders(level, number, p, s, r);
            horn(p, 0.5f);
            p.m_213846_(
                    Component.m_237113_("The horde is here.").m_130940_(ChatFormatting.DARK_RED));
        }
        // Let the settlements run their own horde night.
        try {
            // Any failure in the settlements is caught, so the horde and its bar still go ahead.
            Life.onHordeNight(level, number, s);
        } catch (Throwable t) {
            Infected68.LOGGER.warn("68 Infected: settlements' horde night failed ({})", t.toString());
        }
        if (bar != null) {
            bar.m_6456_(Component.m_237113_("Horde #" + number).m_130940_(ChatFormatting.DARK_RED));
            // From here on the bar drains as the hunters are killed.
            bar.m_142711_(1f);
            bar.m_5648_(BossEvent.BossBarOverlay.PROGRESS);
        }
    }

    /** Spawn {@code size} mobs of the night's mix in bunches around {@code centre}. */
    private static int spawnGroup(ServerLevel level, Vec3 centre, int size, int min, int max,
                                  int kinds, double s, ServerPlayer target, RandomSource r) {
        // 2 to 4 bunches. A bunch that finds no spot in 12 tries is skipped, so fewer than size
        // mobs may spawn.
        int bunches = 2 + r.m_188503_(3);
        int spawned = 0;
        for (int b = 0; b < bunches && spawned < size; b++) {
            BlockPos at = null;
            for (int tries = 0; tries < 12 && at == null; tries++) {
                double a = r.m_188500_() * Math.PI * 2;
                double d = min + r.m_188500_() * (max - min);
                at = ground(level, Mth.m_14107_(centre.f_82479_ + Math.cos(a) * d),
                        Mth.m_14107_(centre.f_82481_ + Math.sin(a) * d));
            }
            if (at == null) continue;
            // The last bunch takes whatever is still owed. With size 10 and 3 bunches: 3, 3, then
            // 4.
            int want = b == bunches - 1 ? size - spawned : Math.max(1, size / bunches);
            // Attempts stop at three times the number first wanted, or once all wanted have
            // spawned.
            int limit = want * 3;
            for (int i = 0; i < limit && want > 0; i++) {
                BlockPos p = ground(level,
                        at.m_123341_() + r.m_188503_(9) - 4, at.m_123343_() + r.m_188503_(9) - 4);
                if (p != null && spawnOne(level, pick(kinds, r), p, s, target, r)) {
                    spawned++;
                    want--;
                }
            }
        }
        return spawned;
    }

    /**
     * From night {@code raiderNight} on, a few named and armed zombies ("Raiders")
     * join the horde around the target. They are tagged {@code e68_raider}.
     */
    private static int raiders(ServerLevel level, int number, ServerPlayer target, double s, RandomSource r) {
        WorldSettings w = WorldSettings.server;
        if (w == null || w.raiderNight <= 0 || number < w.raiderNight) return 0;
        // One more every second horde, never more than 6.
        int n = Math.min(6, 1 + (number - w.raiderNight) / 2);
        int made = 0;
        for (int tries = 0; tries < n * 6 && made < n; tries++) {
            double a = r.m_188500_() * Math.PI * 2;
            double d = 32 + r.m_188500_() * 20;
            BlockPos at = ground(level, Mth.m_14107_(target.m_20185_() + Math.cos(a) * d),
                    Mth.m_14107_(target.m_20189_() + Math.sin(a) * d));
            if (at == null || !spawnOne(level, EntityType.f_20501_, at, s, target, r)) continue;
            // spawnOne appends to MEMBERS only on success, so the new raider is the last entry.
            Mob m = MEMBERS.get(MEMBERS.size() - 1);
            m.getPersistentData().m_128379_("e68_raider", true);
            m.m_6593_(Component.m_237113_("Raider").m_130940_(ChatFormatting.DARK_RED));
            m.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
            m.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42385_));
            m.m_21409_(EquipmentSlot.HEAD, 0f);
            m.m_21409_(EquipmentSlot.MAINHAND, 0.05f);
            made++;
        }
        return made;
    }

    /** A spot something can stand on: real y of the surface, solid under, air at feet and head. */
    private static BlockPos ground(ServerLevel level, int x, int z) {
        // Used only for the loaded and world-border checks. The real y comes from the heightmap.
        BlockPos probe = new BlockPos(x, 0, z);
        // Only loaded positions inside the world border.
        if (!level.m_143340_(probe) || !level.m_6857_().m_61937_(probe)) return null;
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos at = new BlockPos(x, y, z);
        if (!level.m_6425_(at.m_7495_()).m_76178_() || !level.m_6425_(at).m_76178_()) return null;
        if (!level.m_8055_(at.m_7495_()).m_60783_(level, at.m_7495_(), Direction.UP)) return null;
        if (!level.m_46859_(at) || !level.m_46859_(at.m_7494_())) return null;
        // Never within 20 blocks of a player.
        if (level.m_45924_(x + 0.5, y, z + 0.5, 20.0, false) != null) return null;
        if (SpawnGuard.hostileBlocked(level, x + 0.5, y, z + 0.5)) return null;
        return at;
    }

    private static boolean spawnOne(ServerLevel level, EntityType<? extends Mob> type, BlockPos pos,
                                    double s, ServerPlayer target, RandomSource r) {
        // Returns false, and adds nothing to MEMBERS, if creating, placing or adding the mob
        // fails.
        Mob mob = type.m_20615_(level);
        if (mob == null) return false;
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, r.m_188501_() * 360f, 0);
        if (!level.m_45786_(mob)) return false;

        mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        if (mob instanceof Zombie z) z.m_6863_(false);
        if (mob.m_20159_()) mob.m_8127_();

        // Bonuses are multiples of the base value. At s = 3 health gets +70%, damage +30% and
        // speed +10%. At s = 1 all three are 0 and add() skips them, so roamers get only the range
        // bonus.
        add(mob.m_21051_(Attributes.f_22276_), HP, "horde health", Math.min(2.0, 0.35 * (s - 1)));
        add(mob.m_21051_(Attributes.f_22281_), DMG, "horde damage", Math.min(1.0, 0.15 * (s - 1)));
        add(mob.m_21051_(Attributes.f_22279_), SPD, "horde speed", Math.min(0.25, 0.05 * (s - 1)));
        add(mob.m_21051_(Attributes.f_22277_), RANGE, "horde range", 0.8);

        CompoundTag tag = mob.getPersistentData();
        tag.m_128379_(TAG, true);
        // Roamers have no target, so they are not hunters and may despawn.
        if (target != null) {
            tag.m_128379_("infected68_horde_hunt", true);
            // Hunters must not despawn before dawn.
            mob.m_21530_();
        }
        if (!level.m_7967_(mob)) return false;
        mob.m_21153_(mob.m_21233_());
        if (target != null) mob.m_6710_(target);
        MEMBERS.add(mob);
        return true;
    }

    private static void add(AttributeInstance inst, UUID id, String name, double amount) {
        if (inst == null || amount <= 0
                || inst.m_22111_(id) != null) return;
        inst.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_BASE));
    }

    /**
     * Random spawning: now and then a small roaming group spawns near a player who
     * has no horde mobs within 128 blocks, and walks off on one fixed heading.
     */
    private static void randomHordes(ServerLevel level) {
        RandomSource r = level.m_213780_();
        long day = level.m_46468_() / 24000L;
        for (ServerPlayer p : level.m_6907_()) {
            // Each player has a 1-in-40 chance per 30-second check.
            if (p.m_5833_() || !p.m_6084_() || r.m_188503_(40) != 0) continue;
            boolean already = MEMBERS.stream().anyMatch(m ->
                    m.m_6084_() && m.m_20280_(p) < 128 * 128);
            if (already) continue;
            // On day 20 this gives 10 to 14 mobs, never more than 20.
            int size = Math.min(20, 6 + r.m_188503_(5) + (int) (day / 5));
            // A snapshot taken before spawning, so the mobs added by this group can be told apart
            // from the rest.
            List<Mob> before = new ArrayList<>(MEMBERS);
            int n = spawnGroup(level, p.m_20182_(), size, 48, 96, 3 + r.m_188503_(2), 1, null, r);
            if (n == 0) continue;
            double a = r.m_188500_() * Math.PI * 2;
            Vec3 heading = new Vec3(Math.cos(a), 0, Math.sin(a));
            // The whole group shares one heading, so it moves as a body.
            for (Mob m : MEMBERS) if (!before.contains(m)) ROAM.put(m.m_20148_(), heading);
        }
    }

    /** Whether night has been seen since the last dawn cleanup. */
    private static boolean sawNight;

    private static boolean night(long tod) {
        return tod >= DUSK && tod < DAWN;
    }

    /**
     * Drops dead horde mobs, keeps hunters on a target and roamers on their heading.
     * At the first check after night ends, hunters stop hunting: those with no player
     * within 48 blocks are removed, the rest may despawn normally again.
     */
    private static void tidy(ServerLevel level, long tod) {
        // morning is true at only one check per dawn.
        boolean morning = false;
        if (night(tod)) {
            sawNight = true;
        } else if (sawNight) {
            sawNight = false;
            morning = true;
        }
        Iterator<Mob> it = MEMBERS.iterator();
        int huntersLeft = 0;
        while (it.hasNext()) {
            Mob m = it.next();
            if (m.m_213877_() || !m.m_6084_()) {
                it.remove();
                ROAM.remove(m.m_20148_());
                continue;
            }
            boolean hunter = m.getPersistentData().m_128471_("infected68_horde_hunt");
            if (hunter) {
                if (morning) {
                    m.getPersistentData().m_128473_("infected68_horde_hunt");
                    // Hunters far from every player are removed; the others go back to normal
                    // despawn rules.
                    if (level.m_45930_(m, 48) == null) m.m_146870_();
                    else unpersist(m);
                    it.remove();
                    continue;
                }
                huntersLeft++;
                // A hunter with no live target takes the nearest player within 96 blocks, unless
                // that player is in creative or spectating.
                if (m.m_5448_() == null || !m.m_5448_().m_6084_()) {
                    Player p = level.m_45930_(m, 96);
                    if (p != null && !p.m_7500_() && !p.m_5833_()) m.m_6710_(p);
                }
            } else if (m.m_5448_() == null && m.m_21573_().m_26571_() && m.f_19797_ % 200 < 20) {
                Vec3 h = ROAM.get(m.m_20148_());
                if (h != null) m.m_21573_().m_26519_(m.m_20185_() + h.f_82479_ * 24, m.m_20186_(), m.m_20189_() + h.f_82481_ * 24, 0.9);
            }
        }
        // After arrival the bar counts the hunters left against those spawned; it goes
        // away when none are left or at dawn.
        if (bar != null && countdown < 0) {
            if (huntersLeft == 0 || morning) {
                bar.m_7706_();
                bar = null;
            } else {
                bar.m_6456_(Component.m_237113_(huntersLeft + " left").m_130940_(ChatFormatting.DARK_RED));
                // 12 left of 40 gives 0.3. The max(1) guards against dividing by zero.
                bar.m_142711_(Mth.m_14036_(huntersLeft / (float) Math.max(1, hordeTotal), 0f, 1f));
                for (ServerPlayer p : level.m_6907_()) bar.m_6543_(p);
            }
        }
    }

    private static int hordeTotal;

    private static Field persist;
    private static boolean persistTried;

    /**
     * Clears the mob's persistence flag so normal despawn rules apply. The field is
     * found once by reflection and reused.
     */
    private static void unpersist(Mob m) {
        try {
            // persistTried is set before the search, so a failed search is never repeated and
            // later calls do nothing.
            if (!persistTried && m.m_21532_()) {
                persistTried = true;
                // Clears each true, non-static boolean field in turn and keeps the first one that
                // flips the persistence check. Any other field is set back to true.
                for (Field f : Mob.class.getDeclaredFields()) {
                    if (f.getType() != boolean.class || Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    if (!f.getBoolean(m)) continue;
                    f.setBoolean(m, false);
                    if (!m.m_21532_()) {
                        persist = f;
                        break;
                    }
                    f.setBoolean(m, true);
                }
            }
            if (persist != null) persist.setBoolean(m, false);
        } catch (Throwable ignored) {
        }
    }

    /** Re-adopts hunting horde mobs that are loaded from disk, e.g. after a restart. */
    private static void onJoin(EntityJoinLevelEvent e) {
        // Client levels are skipped.
        if (e.getLevel().f_46443_ || !(e.getEntity() instanceof Mob m)) return;
        // Fresh spawns are already added by spawnOne; this adopts only mobs read from disk.
        if (!e.loadedFromDisk()) return;
        if (!m.getPersistentData().m_128471_("infected68_horde_hunt") || MEMBERS.contains(m)) return;
        MEMBERS.add(m);
        // Ensures the next daytime check releases these hunters, even after a restart during the
        // day.
        sawNight = true;
    }

    /** Countdown remaining, in ticks, or -1 if no horde is coming. */
    public static int countdown() {
        return countdown;
    }
}
