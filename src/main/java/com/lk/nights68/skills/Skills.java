/*
 * Keeps each player's skill profile in a concurrent cache, loaded lazily from one NBT file per
 * UUID and written back through a temp file, and turns deaths, purchases, resets and admin
 * commands into profile changes. Most changing paths follow one order: edit the profile, recompute
 * its stats, save it, push vanilla attribute modifiers, then send the player a sync packet. The
 * world setting read by on() gates nearly everything. A server tick watches that setting for flips
 * and re-applies attributes every 20 ticks. register wires the login, logout, tick, command and
 * stop listeners that drive all of this.
 */
package com.lk.nights68.skills;

import com.lk.nights68.Nights68;
import com.lk.nights68.WorldSettings;
import com.lk.nights68.net.NightsNetwork;
import com.lk.nights68.net.SkillSyncPacket;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

/**
 * The skill tree's brain: per-player profiles (68combined/skills/), XP gains on
 * death, the buy / reset rules, online and ID-keyed stat lookups the effect engine reads,
 * and the vanilla-attribute bridge (MAX HEALTH etc. -> real AttributeModifiers).
 * Commands: /skills [info|reset], /skills admin (givexp / refund / wipe / show).
 */
public final class Skills {

    private Skills() {}

    /**
     * A profile stays here from its first lookup until that player logs out or the server stops;
     * computeIfAbsent makes concurrent first lookups of one UUID load it only once.
     */
    private static final Map<UUID, SkillProfile> CACHE = new ConcurrentHashMap<>();
    /** Tick of each player's last awarded death, so a death can never pay out twice. */
    private static final Map<UUID, Long> LAST_AWARD = new ConcurrentHashMap<>();
    /**
     * Last result of on() seen by the tick handler. It starts false and is set back to false on
     * stop, so a world with the tree on gets a full refresh on its first tick.
     */
    private static boolean wasOn;

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Skills::login);
        MinecraftForge.EVENT_BUS.addListener(Skills::logout);
        MinecraftForge.EVENT_BUS.addListener(Skills::tick);
        MinecraftForge.EVENT_BUS.addListener(Skills::commands);
        // Forget the cached profiles once the server stops.
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> { CACHE.clear(); LAST_AWARD.clear(); wasOn = false; });
        // SkillEffects registers its own listeners after these four handlers and the stop cleanup
        // are attached.
        SkillEffects.register();
    }

    /** True only in the world whose settings chose the skill tree (server-authoritative). */
    public static boolean on() {
        WorldSettings w = WorldSettings.server;
        // A null WorldSettings.server counts as off, so every gated path does nothing until
        // settings exist.
        return w != null && w.skillTree;
    }

    // ---- persistence (one file per player) ----

    static Path dir() { return FMLPaths.GAMEDIR.get().resolve("68combined").resolve("skills"); }

    /**
     * The first call for a UUID reads its file; later calls return the same object, so edits by
     * any caller are seen by every reader until the entry is removed.
     */
    public static SkillProfile profile(UUID id) { return CACHE.computeIfAbsent(id, Skills::load); }

    public static SkillProfile profile(ServerPlayer p) {
        SkillProfile pr = profile(p.m_20148_());
        pr.name = p.m_36316_().getName();     // keep the stored name current
        return pr;
    }

    /**
     * A missing file gives a blank profile. A file that fails to parse is copied aside and the
     * player also starts blank.
     */
    private static SkillProfile load(UUID id) {
        File f = dir().resolve(id + ".dat").toFile();
        if (f.isFile()) {
            try { return SkillProfile.load(id, NbtIo.m_128937_(f)); }
            catch (Exception ex) {
                Nights68.LOGGER.warn("68 skills: couldn't read {} ({}); starting that player fresh", f, ex.toString());
                // The copy replaces any earlier .broken file, and the unreadable .dat stays in
                // place until the next save overwrites it; a failed copy is ignored.
                try { Files.copy(f.toPath(), f.toPath().resolveSibling(id + ".dat.broken"), StandardCopyOption.REPLACE_EXISTING); } catch (Exception ignored) {}
            }
        }
        return new SkillProfile(id);
    }

    /**
     * Writes id.dat.tmp first and then moves it over id.dat, so an interrupted write leaves the
     * previous file whole. Errors are logged, never thrown, so callers keep the in-memory profile
     * either way.
     */
    static void save(SkillProfile p) {
        boolean written = false;
        try {
            Path d = dir(); Files.createDirectories(d);
            File tmp = d.resolve(p.id + ".dat.tmp").toFile();
            NbtIo.m_128944_(p.save(), tmp);
            written = true;
            Files.move(tmp.toPath(), d.resolve(p.id + ".dat"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception ex) {
            // Fall back to a plain (non-atomic) move of the temp file, once it is fully written.
            try {
                // written is false only if the directory or the temp write failed; rethrowing
                // sends that error to the log below instead of moving a half-written temp file.
                if (!written) throw ex;
                Path d = dir();
                // Reached when the atomic move itself failed; the temp file is complete, so a
                // plain replacing move still installs it.
                Files.move(d.resolve(p.id + ".dat.tmp"), d.resolve(p.id + ".dat"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ex2) {
                Nights68.LOGGER.warn("68 skills: couldn't save {} ({})", p.id, ex2.toString());
            }
        }
    }

    // ---- stats ----

    /** Online stat read: the server reads the profile, the client reads the synced cache. */
    public static double stat(Player p, SkillTree.Stat s) {
        if (p == null) return 0;
        // When this check holds, the values come from the client-side copy filled by sync, or 0
        // when the synced state says the tree is off.
        if (p.m_9236_().f_46443_) return SkillTree.clientOn ? SkillTree.clientStats[s.ordinal()] : 0;
        // Zero whenever the tree is off, the entity is not a ServerPlayer, or m_5833_ is true.
        if (!on() || !(p instanceof ServerPlayer sp) || sp.m_5833_()) return 0;
        return profile(sp.m_20148_()).stat(s);
    }

    /** By-UUID stat read for mechanics that know the id but not (or only later) the entity. */
    public static double stat(UUID id, SkillTree.Stat s) {
        // Any UUID is loaded and cached, even one with no online player; only logout for that UUID
        // or server stop removes the entry.
        return on() ? profile(id).stat(s) : 0;
    }

    // ---- XP on death ----

    /**
     * Pays out skill XP for one of {@code p}'s deaths. Returns a chat suffix showing the
     * gain, or null when the tree is off or the death was already paid.
     */
    public static String deathXp(ServerPlayer p, int score) {
        if (!on()) return null;
        // A tick count, so the 40 below is measured in ticks.
        long now = p.m_9236_().m_46467_();
        // put stores the new tick even when the call is refused, so each refused call restarts the
        // 40-tick window from itself.
        Long last = LAST_AWARD.put(p.m_20148_(), now);
        if (last != null && now - last < 40) return null;   // never double-pay one demise

        SkillProfile pr = profile(p);
        WorldSettings w = WorldSettings.server;
        // Example: a world rate of 1.0 and a SKILL_XP stat of 0.25 give 1.25, so a score of 1,000
        // pays 1,250 XP.
        double rate = (w == null ? 1f : w.skillXpRate)
                * (1 + pr.stat(SkillTree.Stat.SKILL_XP));   // the tree compounds with itself
        // Negative scores count as 0, and the outer max keeps the gain from going negative.
        long gain = Math.max(0, Math.round(Math.max(0, score) * rate));

        int before = pr.level();
        // XP is capped at the amount for level 500, the top level info reports.
        pr.xp = Math.min(SkillTree.xpFor(500), pr.xp + gain);
        pr.deaths++;
        // Only the ranks feed stats, so an XP change needs no recompute or attribute update here.
        pr.bestScore = Math.max(pr.bestScore, score);
        pr.lastGain = gain;
        // Saved on every death, not just at logout, so a crash loses at most the current change.
        save(pr);
        int after = pr.level();
        if (after > before) {
            p.m_213846_(Component.m_237113_("Skill level " + after + "! " + pr.unspent()
                            + " skill point" + (pr.unspent() == 1 ? "" : "s") + " to spend: /skills")
                    .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        }
        // Sent even without a level-up, so the client's XP, deaths and last gain stay current.
        sync(p, false);
        return "+" + String.format("%,d", gain)
                + (after > before ? "  (level " + after + "!)" : "  (level " + after + ")");
    }

    /** Raw skill-XP grant (admin); all ranks are cleared if they no longer fit the level. */
    public static void addXp(ServerPlayer p, long amount) {
        SkillProfile pr = profile(p);
        // Clamped to the range from 0 to the level-500 amount; negative amounts are allowed and
        // lower the level.
        pr.xp = Math.max(0, Math.min(SkillTree.xpFor(500), pr.xp + amount));
        // If a lower level leaves fewer points than the ranks cost, every rank is dropped, not
        // just enough to fit. Example: 10 points held, 12 spent, so all ranks clear.
        if (pr.unspent() < 0) pr.ranks.clear();
        // Recompute runs even when nothing was cleared. Attributes are not pushed here; the
        // every-20-ticks pass in tick picks up any change.
        pr.recompute();
        save(pr);
        sync(p, false);
    }

    // ---- buying ----

    /** Buys one rank of a node (button click from the screen). */
    public static void buy(ServerPlayer p, String id) {
        if (!on()) return;
        SkillTree.Node node = SkillTree.NODES.get(id);
        if (node == null) return;
        SkillProfile pr = profile(p);
        // A non-null string is the reason the purchase is refused; null means the rank may be
        // bought with the points left.
        String why = SkillTree.blocked(node, pr.ranks, pr.unspent());
        if (why != null) {
            p.m_5661_(Component.m_237113_(why).m_130940_(ChatFormatting.RED), true);
            // Syncing on refusal resets the client screen to the server's state.
            sync(p, false);
            return;
        }
        // merge starts an absent node at 1 and otherwise adds one rank.
        pr.ranks.merge(id, 1, Integer::sum);
        pr.recompute();
        save(pr);
        applyAttributes(p);
        sync(p, false);
    }

    /** Refunds all skill points. /skills reset works once every 24 hours; admins can
     *  refund for anyone with no timer. */
    public static void reset(ServerPlayer p, boolean free) {
        if (!on()) return;
        SkillProfile pr = profile(p);
        long now = System.currentTimeMillis();
        // free skips the timer check, and further down it also skips starting a new one.
        if (!free && now < pr.resetAt) {
            // Example: 5,400,000 ms left gives h = 1 and m = 90 % 60 = 30, printed as "1h 30m".
            long h = (pr.resetAt - now) / 3_600_000L, m = (pr.resetAt - now) / 60_000L % 60;
            p.m_213846_(Component.m_237113_("You can reset your skills again in " + h + "h " + m + "m.")
                    .m_130940_(ChatFormatting.RED));
            sync(p, false);
            return;
        }
        // Returns before the cooldown is touched, so a reset with nothing to refund costs no
        // timer; no sync is sent on this path.
        if (pr.ranks.isEmpty()) {
            p.m_213846_(Component.m_237113_("Nothing to reset.").m_130940_(ChatFormatting.GRAY));
            return;
        }
        // The refund is counted before clearing, since spent needs the ranks.
        int back = SkillTree.spent(pr.ranks);
        pr.ranks.clear();
        pr.recompute();
        if (!free) pr.resetAt = now + RESET_COOLDOWN_MS;
        save(pr);
        // Removes the modifiers for stats that dropped to zero right away.
        applyAttributes(p);
        p.m_213846_(Component.m_237113_("Skills reset: " + back + " point" + (back == 1 ? "" : "s") + " back to spend.")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        sync(p, false);
    }

    /**
     * One day in milliseconds, added to the wall clock, so the timer keeps running while the
     * player is offline and across restarts.
     */
    public static final long RESET_COOLDOWN_MS = 86_400_000L; // a day

    // ---- network / lifecycle ----

    public static void sync(ServerPlayer p, boolean open) {
        SkillSyncPacket pkt;
        // With the tree off, the client gets the off packet, so it stops showing stats.
        if (!on()) pkt = SkillSyncPacket.off();
        else {
            SkillProfile pr = profile(p);
            // The ranks map is copied, so later purchases don't change a packet that is already
            // built.
            pkt = new SkillSyncPacket(true, open, pr.xp, new HashMap<>(pr.ranks),
                    Math.max(0, pr.resetAt - System.currentTimeMillis()),
                    pr.deaths, pr.bestScore, pr.lastGain);
        }
        NightsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }

    private static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (on()) profile(p);   // touch so every seen player gets a profile
        // Runs even when the tree is off; with no profile it removes every skill modifier left on
        // the player.
        applyAttributes(p);
        sync(p, false);
    }

    private static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // The entry is removed whether or not it is saved, so the next lookup rereads the file.
        SkillProfile pr = CACHE.remove(p.m_20148_());
        if (pr != null && on()) save(pr);
        // Drops SkillEffects' per-player state for this UUID as well.
        SkillEffects.forget(p.m_20148_());
    }

    private static void tick(TickEvent.ServerTickEvent e) {
        // Handles only the END phase, so each tick is processed once.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer s = e.getServer();
        boolean on = on();
        // Fires on the first tick after a flip, including the first tick after start when the tree
        // is on.
        if (on != wasOn) {
            wasOn = on;
            // The setting flipped: refresh every attribute and every HUD/screen.
            for (ServerPlayer p : s.m_6846_().m_11314_()) {
                applyAttributes(p);
                sync(p, false);
                s.m_129892_().m_82095_(p);   // /skills appears/hides instantly
            }
        }
        // Runs every 20 ticks (ticks 7, 27, 47 and so on) to catch attribute or stat changes made
        // outside buy and reset.
        if (s.m_129921_() % 20 == 7)
            for (ServerPlayer p : s.m_6846_().m_11314_()) applyAttributes(p);
    }

    // ---- stat -> vanilla attribute bridge ----
    // Modifiers are only replaced when their amount changes; health above a lowered
    // maximum is clamped at the end of applyAttributes.

    private record Attr(SkillTree.Stat stat, Supplier<Attribute> attr, AttributeModifier.Operation op) {
        /**
         * A name-based UUID from the stat name is the same on every call and every run, so a
         * modifier added earlier can be found and replaced; renaming a Stat constant would leave
         * its old modifier unmatched.
         */
        UUID uuid() { return UUID.nameUUIDFromBytes(("e68skill:" + stat.name()).getBytes(StandardCharsets.UTF_8)); }
    }

    /**
     * Suppliers delay each attribute lookup until applyAttributes runs; a lookup that throws or
     * finds no instance just skips that entry.
     */
    private static final List<Attr> ATTRS = List.of(
            new Attr(SkillTree.Stat.MAX_HEALTH,   () -> Attributes.f_22276_,            AttributeModifier.Operation.ADDITION),
            new Attr(SkillTree.Stat.SPEED,        () -> Attributes.f_22279_,            AttributeModifier.Operation.MULTIPLY_BASE),
            new Attr(SkillTree.Stat.ATTACK_SPEED, () -> Attributes.f_22283_,            AttributeModifier.Operation.MULTIPLY_BASE),
            new Attr(SkillTree.Stat.ARMOR,        () -> Attributes.f_22284_,            AttributeModifier.Operation.ADDITION),
            new Attr(SkillTree.Stat.TOUGHNESS,    () -> Attributes.f_22285_,            AttributeModifier.Operation.ADDITION),
            new Attr(SkillTree.Stat.KNOCKBACK_RES,() -> Attributes.f_22278_,            AttributeModifier.Operation.ADDITION),
            new Attr(SkillTree.Stat.LUCK,         () -> Attributes.f_22286_,            AttributeModifier.Operation.ADDITION),
            new Attr(SkillTree.Stat.SWIM,         () -> ForgeMod.SWIM_SPEED.get(),      AttributeModifier.Operation.MULTIPLY_BASE),
            new Attr(SkillTree.Stat.REACH,        () -> ForgeMod.BLOCK_REACH.get(),     AttributeModifier.Operation.ADDITION),
            new Attr(SkillTree.Stat.STEP,         () -> ForgeMod.STEP_HEIGHT_ADDITION.get(), AttributeModifier.Operation.ADDITION));

    /** Writes the skill stats onto the player's vanilla attributes (idempotent, change-only). */
    public static void applyAttributes(ServerPlayer p) {
        // Off, or m_5833_ true, means a null profile and a target of 0 for every stat, which
        // removes every skill modifier.
        boolean on = on() && !p.m_5833_();
        SkillProfile pr = on ? profile(p.m_20148_()) : null;
        for (Attr a : ATTRS) {
            AttributeInstance inst;
            try { inst = p.m_21051_(a.attr.get()); } catch (Exception ex) { continue; }
            if (inst == null) continue;
            UUID id = a.uuid();
            double want = pr == null ? 0 : pr.stat(a.stat);
            AttributeModifier cur = inst.m_22111_(id);
            // A zero stat removes any existing modifier rather than keeping one with amount 0.
            if (want == 0) {
                if (cur != null) inst.m_22120_(id);
                continue;
            }
            // The 1e-9 tolerance avoids replacing a modifier over floating-point noise in a
            // recomputed stat.
            if (cur != null && Math.abs(cur.m_22218_() - want) <= 1e-9) continue;
            // The old modifier is removed first so only one modifier with this UUID is ever
            // attached.
            inst.m_22120_(id);
            inst.m_22125_(new AttributeModifier(id, "68 skill: " + a.stat.title, want, a.op));
        }
        // Runs after the loop so a lowered max-health modifier cannot leave health above the new
        // maximum.
        if (p.m_21223_() > p.m_21233_()) p.m_21153_(p.m_21233_());
    }

    // ---- commands ----

    private static void commands(RegisterCommandsEvent e) {
        // Bare /skills sends a sync with open set to true, telling the client to open the tree
        // screen.
        e.getDispatcher().register(Commands.m_82127_("skills")
                // Invisible outside the skill-tree world.
                .requires(s -> on())
                .executes(c -> { sync(c.getSource().m_81375_(), true); return 1; })
                .then(Commands.m_82127_("info").executes(c -> {
                    info(c.getSource().m_81375_(), c.getSource().m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("reset").executes(c -> {
                    reset(c.getSource().m_81375_(), false);
                    return 1;
                }))
                .then(Commands.m_82127_("admin").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("givexp")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-100_000_000, 100_000_000))
                                                .executes(c -> {
                                                    // The amount is limited to ±100,000,000 per command
                                                    // and widened to long in addXp.
                                                    ServerPlayer p = EntityArgument.m_91474_(c, "player");
                                                    int amount = IntegerArgumentType.getInteger(c, "amount");
                                                    addXp(p, amount);
                                                    // The level is read after addXp, so it reflects the
                                                    // clamp and any rank clearing.
                                                    c.getSource().m_288197_(() -> Component.m_237113_(p.m_36316_().getName()
                                                            + ": " + String.format("%,d", amount) + " skill XP, now level "
                                                            + profile(p).level()), true);
                                                    return 1;
                                                }))))
                        .then(Commands.m_82127_("refund")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                                    ServerPlayer p = EntityArgument.m_91474_(c, "player");
                                    // Uses the free path, so the player's own cooldown is neither
                                    // checked nor started.
                                    reset(p, true);
                                    // The source gets this confirmation even when reset found no
                                    // ranks to refund.
                                    c.getSource().m_288197_(() -> Component.m_237113_("Refunded " + p.m_36316_().getName() + "'s skill points."), true);
                                    return 1;
                                })))
                        .then(Commands.m_82127_("wipe")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                                    ServerPlayer p = EntityArgument.m_91474_(c, "player");
                                    SkillProfile pr = profile(p);
                                    // Resets only XP and ranks; deaths, best score, last gain and
                                    // the reset timer are kept.
                                    pr.xp = 0;
                                    pr.ranks.clear();
                                    pr.recompute();
                                    save(pr);
                                    applyAttributes(p);
                                    sync(p, false);
                                    c.getSource().m_288197_(() -> Component.m_237113_("Wiped " + p.m_36316_().getName() + "'s skills and skill XP."), true);
                                    return 1;
                                })))
                        .then(Commands.m_82127_("show")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                                    // The report goes to the command source, not to the player
                                    // being shown.
                                    info(c.getSource().m_81375_(), EntityArgument.m_91474_(c, "player"));
                                    return 1;
                                }))))
        );
    }

    private static void info(ServerPlayer to, ServerPlayer who) {
        SkillProfile pr = profile(who);
        int lvl = pr.level();
        // The XP target for the next level, so next minus the current XP is what remains.
        long next = SkillTree.xpFor(lvl + 1);
        to.m_213846_(Component.m_237113_((to == who ? "Your skills" : who.m_36316_().getName() + "'s skills") + ": level " + lvl)
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        to.m_213846_(Component.m_237113_(String.format(
                        "  %,d skill XP (%s), %d point%s unspent, %d of %d ranks bought",
                        pr.xp, lvl >= 500 ? "max level" : String.format("%,d to the next level", next - pr.xp),
                        pr.unspent(), pr.unspent() == 1 ? "" : "s", ranks(pr), SkillTree.totalRanks()))
                .m_130940_(ChatFormatting.GRAY));
        to.m_213846_(Component.m_237113_(String.format("  %d deaths counted, best life %,d, last death +%,d XP",
                        pr.deaths, pr.bestScore, pr.lastGain))
                .m_130940_(ChatFormatting.DARK_GRAY));
        List<MutableComponent> lines = new ArrayList<>();
        // Only stats with a non-zero value are listed; all zero means no ranks have an effect.
        for (SkillTree.Stat s : SkillTree.Stat.values()) {
            double v = pr.stat(s);
            if (v != 0) lines.add(Component.m_237113_("  " + s.title + ": " + s.fmt(v)).m_130940_(ChatFormatting.WHITE));
        }
        if (lines.isEmpty()) to.m_213846_(Component.m_237113_("  No skills bought yet. /skills opens the tree.")
                .m_130940_(ChatFormatting.GRAY));
        else lines.forEach(to::m_213846_);
    }

    /**
     * Counts ranks, not points: {a:2, b:1} gives 3 whatever each rank costs, unlike
     * SkillTree.spent.
     */
    static int ranks(SkillProfile pr) {
        int n = 0; for (int v : pr.ranks.values()) n += v; return n;
    }

    /** This mod's corner of the player's persistent data, kept under PlayerPersisted. */
    static CompoundTag data(ServerPlayer p) {
        // Creates the PlayerPersisted and e68_skills tags on demand and returns the live tag, so
        // writes to it land in the player's persistent data.
        CompoundTag root = p.getPersistentData();
        if (!root.m_128441_("PlayerPersisted")) root.m_128365_("PlayerPersisted", new CompoundTag());
        CompoundTag kept = root.m_128469_("PlayerPersisted");
        if (!kept.m_128441_("e68_skills")) kept.m_128365_("e68_skills", new CompoundTag());
        return kept.m_128469_("e68_skills");
    }
}
