/*
 * Provides player teleport commands on Forge's event bus: consensual /tpa requests with optional
 * auto-accept, one saved home per player, and random wilderness teleports, plus private messages.
 * Each teleporting command schedules a Countdown keyed by the player's UUID. The server-tick
 * handler advances every countdown, cancels it on movement, a fresh combat tag, damage, death or
 * logout, and runs its stored action at zero. Pending /tpa requests sit in a static map keyed by
 * the target, and the same handler expires them about once a second. Nothing is wired up until
 * register() adds the command, tick and logout listeners.
 */
package com.lk.nights68.tp;

import com.lk.infected68.combat.CombatTag;
import com.lk.nights68.WorldSettings;
import com.lk.nights68.skills.SkillTree;
import com.lk.nights68.skills.Skills;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * /tpa to a player (consensual, delayed), /tpauto, /sethome + /home,
 * /rtp (random safe spot), /pm.
 * Every teleport waits a countdown and cancels if you move.
 */
public final class Teleports {

    public static final int DELAY_TICKS = 100; // 5 seconds
    /**
     * Added to the sender's current game time to form Request.expires, so a request lives 800 game
     * ticks.
     */
    public static final int REQUEST_TICKS = 800; // 40s to accept
    /**
     * Maximum drift from the countdown's start position, compared squared (0.36) against the
     * squared distance so no square root is needed.
     */
    private static final double MOVE_LIMIT = 0.6;
    /**
     * Measured in wall-clock milliseconds, not game ticks, so the cooldown keeps running while the
     * server is paused or lagging.
     */
    private static final long RTP_COOLDOWN_MS = 120_000; // 2 min between /rtp uses

    /**
     * Pending /tpa request as seen by its target: the sender's UUID, the sender's name kept for
     * messages if they go offline, and the game time at which it lapses.
     */
    private record Request(UUID from, String fromName, long expires) {
    }

    /**
     * One pending teleport for one player; tick() decrements ticks each server tick and calls go
     * with the re-fetched player when it reaches zero.
     */
    private static final class Countdown {
        final Vec3 start;
        final long startTime; // level gameTime at start
        int ticks = DELAY_TICKS;
        final String what;
        final Consumer<ServerPlayer> go;
        /**
         * Snapshot compared in tick(): a different stored expiry while in combat means a new tag
         * landed after the countdown began.
         */
        final long combatAtStart; // combat-tag expiry when the countdown began

        Countdown(ServerPlayer p, String what, Consumer<ServerPlayer> go) {
            this.start = p.m_20182_();
            this.startTime = p.m_9236_().m_46467_();
            this.what = what;
            this.go = go;
            this.combatAtStart = combatUntil(p);
            // The delay is recomputed from the player's skill at construction, so skill changes
            // during the countdown do not affect it.
            this.ticks = delay(p);
        }
    }

    /** combat-tag expiry game time stored on the player (0 = none) */
    private static long combatUntil(ServerPlayer p) {
        // Reads a long from the player's persistent data; an absent key reads as 0.
        return p.getPersistentData().m_128454_("redo68_combat_until");
    }

    /** combat state as reported by CombatTag */
    private static boolean inCombat(ServerPlayer p) {
        return CombatTag.inCombat(p);
    }

    private static boolean combatBlocked(ServerPlayer p) {
        if (!inCombat(p)) return false;
        // Rounds up to whole seconds; with 41 ticks of tag left, (41 + 19) / 20 = 3, so the player
        // is never told "0s" while still tagged.
        long left = (combatUntil(p) - p.m_9236_().m_46467_() + 19) / 20;
        p.m_213846_(Component.m_237113_("You're in combat: wait " + left + "s.").m_130940_(ChatFormatting.RED));
        return true;
    }

    /**
     * Pending requests keyed by the target's UUID, so a target holds at most one incoming request
     * and a newer /tpa to them replaces the older one.
     */
    private static final Map<UUID, Request> REQUESTS = new HashMap<>();
    /**
     * At most one countdown per player; starting a new one replaces any running one.
     */
    private static final Map<UUID, Countdown> COUNTDOWNS = new HashMap<>();
    /** /rtp cooldown: uuid -> wall-clock ms when usable again */
    private static final Map<UUID, Long> RTP_COOLDOWN = new HashMap<>();

    /**
     * Per-player home positions kept in the world's saved data so they survive restarts; each
     * value holds dim, x, y, z and yaw.
     */
    public static final class Homes extends SavedData {
        final Map<UUID, CompoundTag> homes = new HashMap<>();

        /**
         * Loads the data stored under "redo68_homes" from the server's level data storage, or
         * creates an empty Homes if none exists yet.
         */
        static Homes get(MinecraftServer s) {
            return s.m_129783_().m_8895_().m_164861_(Homes::load, Homes::new, "redo68_homes");
        }

        static Homes load(CompoundTag tag) {
            Homes h = new Homes();
            for (String k : tag.m_128431_()) {
                try {
                    // Keys that are not valid UUID strings are skipped instead of aborting the
                    // whole load.
                    h.homes.put(UUID.fromString(k), tag.m_128469_(k));
                } catch (IllegalArgumentException ignored) {
                }
            }
            return h;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Writes each home back under its UUID string, mirroring load().
            homes.forEach((u, c) -> tag.m_128365_(u.toString(), c));
            return tag;
        }
    }

    private Teleports() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Teleports::commands);
        MinecraftForge.EVENT_BUS.addListener(Teleports::tick);
        // Logging out drops the player's own countdown and their incoming request; requests they
        // sent stay until they expire or the target answers, and acceptFor then reports the sender
        // offline.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            COUNTDOWNS.remove(e.getEntity().m_20148_());
            REQUESTS.remove(e.getEntity().m_20148_());
        });
    }

    private static void teleport(ServerPlayer p, ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        p.m_8999_(level, x, y, z, yaw, pitch);
    }

    private static int delay(ServerPlayer p) {
        // Example: a TP_FASTER stat of 1.5 gives 100 - 30 = 70 ticks (3.5s); a stat of 4 would
        // give 20, which is raised to 40.
        return Math.max(40, DELAY_TICKS - (int) Math.round(Skills.stat(p, SkillTree.Stat.TP_FASTER) * 20)); // each TP_FASTER point saves a second, floor 2s
    }

    private static void countdown(ServerPlayer p, String what, Consumer<ServerPlayer> go) {
        COUNTDOWNS.put(p.m_20148_(), new Countdown(p, what, go));
        // The announced time comes from delay(p), the same value the Countdown constructor stores.
        p.m_213846_(Component.m_237113_(what + " in " + SkillTree.trimPublic(delay(p) / 20.0) + " seconds. Don't move.").m_130940_(ChatFormatting.YELLOW));
    }

    private static void tick(TickEvent.ServerTickEvent e) {
        // Handles only the end phase, so each countdown advances once per server tick, not twice.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        if (s == null) return;

        if (!COUNTDOWNS.isEmpty()) {
            Iterator<Map.Entry<UUID, Countdown>> it = COUNTDOWNS.entrySet().iterator();
            while (it.hasNext()) {
                var en = it.next();
                // Re-fetches the player by UUID each tick instead of holding the player object, so
                // a relogged or removed player is not reused.
                ServerPlayer p = s.m_6846_().m_11259_(en.getKey());
                Countdown c = en.getValue();
                // Drops the countdown silently if the player is offline or no longer alive.
                if (p == null || !p.m_6084_()) {
                    it.remove();
                    continue;
                }
                if (p.m_20182_().m_82557_(c.start) > MOVE_LIMIT * MOVE_LIMIT) {
                    it.remove();
                    p.m_213846_(Component.m_237113_("Teleport cancelled: you moved.").m_130940_(ChatFormatting.RED));
                    continue;
                }
                if (combatUntil(p) != c.combatAtStart && inCombat(p)) { // freshly tagged after the countdown started
                    it.remove();
                    p.m_213846_(Component.m_237113_("Teleport cancelled: you're in combat.").m_130940_(ChatFormatting.RED));
                    continue;
                }
                // The 2-tick grace keeps hurt time still running from a hit just before the
                // command from cancelling the countdown at once.
                if (p.f_20916_ > 0 && p.m_9236_().m_46467_() - c.startTime > 2) { // got hurt: cancel, with a 2-tick grace after starting
                    it.remove();
                    p.m_213846_(Component.m_237113_("Teleport cancelled: you got hurt.").m_130940_(ChatFormatting.RED));
                    continue;
                }
                // The decrement happens after every cancel check, so a countdown that would fire
                // on this tick can still be cancelled.
                if (--c.ticks <= 0) {
                    it.remove();
                    c.go.accept(p);
                } else if (c.ticks % 20 == 0) {
                    p.m_5661_(Component.m_237113_(c.what + " in " + (c.ticks / 20) + "...").m_130940_(ChatFormatting.GRAY), true);
                }
            }
        }

        // Checks expiry only every 20 server ticks, so a request can outlive its deadline by up to
        // a second.
        if (!REQUESTS.isEmpty() && s.m_129921_() % 20 == 0) {
            long now = s.m_129783_().m_46467_();
            Iterator<Map.Entry<UUID, Request>> it = REQUESTS.entrySet().iterator();
            while (it.hasNext()) {
                var en = it.next();
                if (en.getValue().expires > now) continue;
                it.remove();
                // The sender is looked up by UUID and the target by the map key; both may be
                // offline, and only an online sender is told.
                ServerPlayer from = s.m_6846_().m_11259_(en.getValue().from);
                ServerPlayer to = s.m_6846_().m_11259_(en.getKey());
                if (from != null)
                    from.m_213846_(Component.m_237113_("Your teleport request" + (to != null ? " to " + to.m_36316_().getName() : "") + " expired.").m_130940_(ChatFormatting.GRAY));
            }
        }
    }

    private static void commands(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        // Each player argument accepts exactly one player, and each handler reads it back with the
        // same "player" name.
        d.register(Commands.m_82127_("tpa").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(Teleports::tpa)));
        d.register(Commands.m_82127_("tpaccept").executes(Teleports::accept));
        d.register(Commands.m_82127_("tpdeny").executes(Teleports::deny));
        d.register(Commands.m_82127_("sethome").executes(Teleports::setHome));
        d.register(Commands.m_82127_("home").executes(Teleports::home));
        d.register(Commands.m_82127_("rtp").executes(Teleports::rtp));
        // Bare /tpauto prints the current list; add/remove edit one player; all on|off toggles the
        // blanket flag.
        d.register(Commands.m_82127_("tpauto")
                .executes(Teleports::tpAutoShow)
                .then(Commands.m_82127_("add").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> tpAutoSet(c, true))))
                .then(Commands.m_82127_("remove").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> tpAutoSet(c, false))))
                .then(Commands.m_82127_("all").then(Commands.m_82127_("on").executes(c -> tpAutoAll(c, true)))
                        .then(Commands.m_82127_("off").executes(c -> tpAutoAll(c, false)))));
        // The greedy string takes the rest of the line, spaces included, as the message.
        d.register(Commands.m_82127_("pm").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .then(Commands.m_82129_("message", StringArgumentType.greedyString()).executes(Teleports::pm))));
    }

    // ---- tpa ----

    private static int tpa(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        ServerPlayer target = EntityArgument.m_91474_(c, "player");
        // Identity check works because the argument resolves to the same online player object as
        // the command source.
        if (target == me) {
            me.m_213846_(Component.m_237113_("You can't teleport to yourself.").m_130940_(ChatFormatting.RED));
            return 0;
        }
        // A sender in combat cannot even queue a request.
        if (combatBlocked(me)) return 0;
        // Clears any request this sender left with another target, so only the newest outgoing
        // request stays pending.
        REQUESTS.values().removeIf(r -> r.from.equals(me.m_20148_())); // one outgoing request at a time
        REQUESTS.put(target.m_20148_(), new Request(me.m_20148_(), me.m_36316_().getName(), me.m_9236_().m_46467_() + REQUEST_TICKS));
        me.m_213846_(Component.m_237113_("Request sent to " + target.m_36316_().getName() + ". Waiting for them to accept.").m_130940_(ChatFormatting.GREEN));

        MutableComponent msg = Component.m_237113_(me.m_36316_().getName() + " wants to teleport to you.  ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(button("[ Accept ]", "/tpaccept", "Let them teleport to you", ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("  "))
                .m_7220_(button("[ Deny ]", "/tpdeny", "Say no", ChatFormatting.RED));
        target.m_213846_(msg);
        // Auto-accept runs immediately after the buttons are sent, going through the same
        // acceptFor path as a manual /tpaccept.
        if (autoAccepts(target, me)) {
            target.m_213846_(Component.m_237113_("Auto-accepted (/tpauto).").m_130940_(ChatFormatting.GRAY));
            acceptFor(target);
        }
        return 1;
    }

    private static CompoundTag autoTag(ServerPlayer p) {
        // Auto-accept settings live inside the persisted player tag, which Forge keeps across
        // deaths and respawns.
        CompoundTag persisted = p.getPersistentData().m_128469_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG);
        CompoundTag t = persisted.m_128469_("e68_tpauto");
        // Puts both compounds back so a newly created empty tag is attached; edits to the returned
        // tag are then stored on the player.
        persisted.m_128365_("e68_tpauto", t);
        p.getPersistentData().m_128365_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG, persisted);
        return t;
    }

    /** whether target auto-accepts teleport requests from from */
    public static boolean autoAccepts(ServerPlayer target, ServerPlayer from) {
        CompoundTag t = autoTag(target);
        // Either the blanket "all" flag or a true entry under the sender's UUID string counts as
        // consent.
        return t.m_128471_("all") || t.m_128471_(from.m_20148_().toString());
    }

    private static int tpAutoShow(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        CompoundTag t = autoTag(me);
        StringBuilder names = new StringBuilder();
        // The tag mixes the "all" flag, UUID keys set to true, and "name:<uuid>" string entries
        // holding display names.
        for (String k : t.m_128431_()) {
            if (k.equals("all") || !t.m_128471_(k)) continue;
            String n = t.m_128461_("name:" + k);
            if (k.startsWith("name:")) continue;
            if (names.length() > 0) names.append(", ");
            // Shows the saved display name, or falls back to the raw UUID if none was recorded.
            names.append(n.isEmpty() ? k : n);
        }
        me.m_213846_(Component.m_237113_("Auto-accept teleport requests from: ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(t.m_128471_("all") ? "everyone" : names.length() == 0 ? "nobody" : names.toString()).m_130940_(ChatFormatting.WHITE)));
        me.m_213846_(Component.m_237113_("/tpauto add <player>, /tpauto remove <player>, /tpauto all on|off").m_130940_(ChatFormatting.GRAY));
        return 1;
    }

    private static int tpAutoSet(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        ServerPlayer who = EntityArgument.m_91474_(c, "player");
        CompoundTag t = autoTag(me);
        String id = who.m_20148_().toString();
        // Adding stores both a true flag under the UUID and the player's current name for display
        // by tpAutoShow.
        if (add) {
            t.m_128379_(id, true);
            t.m_128359_("name:" + id, who.m_36316_().getName());
        } else {
            // Removing deletes both entries, so the name does not linger in the tag.
            t.m_128473_(id);
            t.m_128473_("name:" + id);
        }
        me.m_213846_(Component.m_237113_((add ? "Now auto-accepting teleport requests from " : "No longer auto-accepting requests from ") + who.m_36316_().getName() + ".")
                .m_130940_(add ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        return 1;
    }

    private static int tpAutoAll(CommandContext<CommandSourceStack> c, boolean on) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        // Only touches the "all" flag; individually added players stay listed and still
        // auto-accept after "off".
        autoTag(me).m_128379_("all", on);
        me.m_213846_(Component.m_237113_(on ? "Auto-accepting teleport requests from everyone."
                : "Only auto-accepting the players you added.").m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        return 1;
    }

    // ---- pm ----

    private static int pm(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        ServerPlayer to = EntityArgument.m_91474_(c, "player");
        String text = StringArgumentType.getString(c, "message");
        String meName = me.m_36316_().getName(), toName = to.m_36316_().getName();
        // The message body carries a click action that pre-fills "/pm <sender> " in the
        // recipient's chat box for a quick reply.
        to.m_213846_(Component.m_237113_("[PM] " + meName + " \u2192 you: ").m_130940_(ChatFormatting.LIGHT_PURPLE)
                .m_7220_(Component.m_237113_(text).m_130948_(Style.f_131099_.m_131140_(ChatFormatting.WHITE)
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/pm " + meName + " "))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Click to reply"))))));
        me.m_213846_(Component.m_237113_("[PM] you \u2192 " + toName + ": ").m_130940_(ChatFormatting.LIGHT_PURPLE)
                .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)));
        // Plays a short high-pitched cue only for the recipient.
        to.m_6330_(SoundEvents.f_12216_.m_203334_(), SoundSource.PLAYERS, 0.5f, 1.6f);
        return 1;
    }

    /**
     * Builds a clickable chat label that runs cmd as the clicking player, with hover text
     * explaining it.
     */
    private static MutableComponent button(String text, String cmd, String hover, ChatFormatting colour) {
        return Component.m_237113_(text).m_130948_(Style.f_131099_.m_131140_(colour)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hover))));
    }

    private static int accept(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return acceptFor(c.getSource().m_81375_());
    }

    private static int acceptFor(ServerPlayer me) {
        // Checked before removing the request, so an accepter in combat keeps the request for
        // later.
        if (combatBlocked(me)) return 0;
        // Removing first makes each request single-use, including when the sender turns out to be
        // offline.
        Request r = REQUESTS.remove(me.m_20148_());
        if (r == null) {
            me.m_213846_(Component.m_237113_("No teleport request.").m_130940_(ChatFormatting.RED));
            return 0;
        }
        ServerPlayer from = me.f_8924_.m_6846_().m_11259_(r.from);
        if (from == null) {
            me.m_213846_(Component.m_237113_(r.fromName + " isn't online any more.").m_130940_(ChatFormatting.RED));
            return 0;
        }
        // Cancels outright rather than waiting, and the request is already gone, so the sender
        // must send /tpa again.
        if (inCombat(from)) {
            from.m_213846_(Component.m_237113_("You're in combat: teleport cancelled.").m_130940_(ChatFormatting.RED));
            me.m_213846_(Component.m_237113_(from.m_36316_().getName() + " is in combat; teleport cancelled.").m_130940_(ChatFormatting.RED));
            return 0;
        }
        // Only the UUID is captured, so the lambda re-finds the accepter when the countdown fires.
        UUID meId = me.m_20148_();
        me.m_213846_(Component.m_237113_(from.m_36316_().getName() + " will teleport to you in " + SkillTree.trimPublic(delay(from) / 20.0) + " seconds.").m_130940_(ChatFormatting.GREEN));
        // The countdown runs on the sender, not the accepter; the sender's movement, damage or new
        // combat tag cancels it.
        countdown(from, "Teleporting to " + me.m_36316_().getName(), f -> {
            ServerPlayer to = f.f_8924_.m_6846_().m_11259_(meId);
            if (to == null) {
                f.m_213846_(Component.m_237113_("They left: teleport cancelled.").m_130940_(ChatFormatting.RED));
                return;
            }
            if (combatBlocked(f)) return; // got tagged mid-countdown, refuse to fire
            // Moves the sender to the accepter's position at the moment of firing, possibly in
            // another dimension, keeping the sender's own facing.
            teleport(f, to.m_284548_(), to.m_20185_(), to.m_20186_(), to.m_20189_(), f.m_146908_(), f.m_146909_());
            f.m_213846_(Component.m_237113_("Teleported to " + to.m_36316_().getName() + ".").m_130940_(ChatFormatting.GREEN));
            to.m_213846_(Component.m_237113_(f.m_36316_().getName() + " teleported to you.").m_130940_(ChatFormatting.GREEN));
        });
        return 1;
    }

    private static int deny(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        // Denying consumes the request just as accepting does, and notifies the sender only if
        // they are online.
        Request r = REQUESTS.remove(me.m_20148_());
        if (r == null) {
            me.m_213846_(Component.m_237113_("No teleport request.").m_130940_(ChatFormatting.RED));
            return 0;
        }
        ServerPlayer from = me.f_8924_.m_6846_().m_11259_(r.from);
        if (from != null) from.m_213846_(Component.m_237113_(me.m_36316_().getName() + " denied your teleport request.").m_130940_(ChatFormatting.YELLOW));
        me.m_213846_(Component.m_237113_("Denied.").m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

    // ---- sethome / home ----

    private static int setHome(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        Homes h = Homes.get(me.f_8924_);
        CompoundTag t = new CompoundTag();
        // The dimension is stored as its resource-location string so home() can rebuild the level
        // key later.
        t.m_128359_("dim", me.m_9236_().m_46472_().m_135782_().toString());
        t.m_128347_("x", me.m_20185_());
        t.m_128347_("y", me.m_20186_());
        t.m_128347_("z", me.m_20189_());
        t.m_128350_("yaw", me.m_146908_());
        // Replaces any earlier home; each player has exactly one.
        h.homes.put(me.m_20148_(), t);
        // Marks the saved data dirty so the new home is written on the next world save.
        h.m_77762_();
        me.m_213846_(Component.m_237113_("Home set ").m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_("(" + Math.round(me.m_20185_()) + ", " + Math.round(me.m_20186_()) + ", " + Math.round(me.m_20189_()) + " in " + t.m_128461_("dim") + ")").m_130940_(ChatFormatting.GRAY)));
        return 1;
    }

    private static int home(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        // Combat is checked both here and again when the countdown fires.
        if (combatBlocked(me)) return 0;
        CompoundTag t = Homes.get(me.f_8924_).homes.get(me.m_20148_());
        if (t == null) {
            me.m_213846_(Component.m_237113_("No home set. Use /sethome first.").m_130940_(ChatFormatting.RED));
            return 0;
        }
        countdown(me, "Teleporting home", p -> {
            if (combatBlocked(p)) return; // never fire into a fight
            // Rebuilds the dimension key from the stored string; the server returns null if no
            // level with that key is loaded.
            ServerLevel level = p.f_8924_.m_129880_(ResourceKey.m_135785_(
                    Registries.f_256858_, new ResourceLocation(t.m_128461_("dim"))));
            if (level == null) {
                p.m_213846_(Component.m_237113_("Your home's dimension is gone.").m_130940_(ChatFormatting.RED));
                return;
            }
            // Restores the saved yaw but keeps the player's current pitch.
            teleport(p, level, t.m_128459_("x"), t.m_128459_("y"), t.m_128459_("z"), t.m_128457_("yaw"), p.m_146909_());
            p.m_213846_(Component.m_237113_("Teleported home.").m_130940_(ChatFormatting.GREEN));
        });
        return 1;
    }

    // ---- rtp ----

    private static int rtp(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        if (combatBlocked(me)) return 0;
        // Cooldown entries live only in this static map and reset when the server restarts.
        Long cd = RTP_COOLDOWN.get(me.m_20148_());
        long now = System.currentTimeMillis();
        if (cd != null && now < cd) {
            // Rounds up to whole seconds: 1,500 ms left shows as 2s.
            me.m_213846_(Component.m_237113_("/rtp is on cooldown: " + ((cd - now + 999) / 1000) + "s left.").m_130940_(ChatFormatting.RED));
            return 0;
        }
        // Cooldown is checked only here, when the command is typed, and set only when a teleport
        // succeeds.
        countdown(me, "Random teleport", p -> {
            if (combatBlocked(p)) return;
            ServerLevel level = p.f_8924_.m_129783_();
            // The destination is chosen only when the countdown fires, and always in the server's
            // main level regardless of where the player stands.
            BlockPos spot = safeSpot(level, p.m_217043_());
            if (spot == null) {
                p.m_213846_(Component.m_237113_("Couldn't find a safe spot: try again.").m_130940_(ChatFormatting.RED));
                return;
            }
            // A failed spot search sets no cooldown, so the player can retry at once.
            RTP_COOLDOWN.put(p.m_20148_(), System.currentTimeMillis() + RTP_COOLDOWN_MS);
            // Adding 0.5 centres the player on the block so they do not clip into neighbouring
            // blocks.
            teleport(p, level, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, p.m_146908_(), p.m_146909_());
            p.m_213846_(Component.m_237113_("Teleported randomly into the wild.").m_130940_(ChatFormatting.GREEN));
        });
        return 1;
    }

    /** random spot within the configured rtp range of 0,0 and the border, on solid dry ground with two empty blocks above */
    @Nullable
    public static BlockPos safeSpot(ServerLevel level, RandomSource r) {
        WorldSettings w = WorldSettings.server;
        // Falls back to a 5000-block range when no WorldSettings are loaded on the server.
        long range = w == null ? 5000 : w.rtpRange;
        WorldBorder border = level.m_6857_();
        // Keeps the range inside half the border width minus 16, with a floor of 16; a 2000-wide
        // border caps a 5000 range at 984.
        range = Math.max(16, Math.min(range, (long) (border.m_61959_() / 2) - 16)); // never ask for a corner we can't reach
        // Up to 12 random tries; if all fail, the caller gets null and tells the player to try
        // again.
        for (int i = 0; i < 12; i++) {
            // Picks an offset in [-range, range) from 0,0, then clamps it to 8 blocks inside the
            // border on each side.
            int x = (int) Math.max(border.m_61955_() + 8, Math.min(border.m_61957_() - 8, (r.m_188500_() * 2 - 1) * range));
            int z = (int) Math.max(border.m_61956_() + 8, Math.min(border.m_61958_() - 8, (r.m_188500_() * 2 - 1) * range));
            if (!level.m_6857_().m_156093_(x, z)) continue;
            // Loads the chunk holding the column (block coordinate shifted right by 4, i.e.
            // divided by 16) so the heightmap and block reads see real terrain.
            level.m_6325_(x >> 4, z >> 4);
            // Takes the height just above the topmost motion-blocking block, so feet land on the
            // surface rather than under trees or water.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            BlockState below = level.m_8055_(feet.m_7495_());
            // Rejects columns near the world's bottom, a block below holding fluid, or one that
            // fails the solidity check.
            if (y <= level.m_141937_() + 1 || !below.m_60819_().m_76178_() || !below.m_280296_()) continue; // nothing solid and dry underfoot
            // Both the feet block and the block above it must be empty so the player fits.
            if (!level.m_46859_(feet) || !level.m_46859_(feet.m_7494_())) continue;
            return feet;
        }
        return null;
    }

    /**
     * Compares dimension keys by reference against the overworld key constant.
     */
    static boolean levelIsOverworld(Level l) {
        return l.m_46472_() == Level.f_46428_;
    }
}
