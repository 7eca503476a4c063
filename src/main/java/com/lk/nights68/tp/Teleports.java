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
    public static final int REQUEST_TICKS = 800; // 40s to accept
    /**
     * Blocks the player may drift from the start position before a countdown cancels.
     */
    private static final double MOVE_LIMIT = 0.6;
    private static final long RTP_COOLDOWN_MS = 120_000; // 2 min between /rtp uses

    private record Request(UUID from, String fromName, long expires) {
    }

    private static final class Countdown {
        final Vec3 start;
        final long startTime; // level gameTime at start
        /**
         * Overwritten by delay(p) in the constructor.
         */
        int ticks = DELAY_TICKS;
        final String what;
        final Consumer<ServerPlayer> go;
        /**
         * Compared against the current expiry to tell a new tag from one that already existed.
         */
        final long combatAtStart; // combat-tag expiry when the countdown began

        Countdown(ServerPlayer p, String what, Consumer<ServerPlayer> go) {
            this.start = p.position();
            this.startTime = p.level().getGameTime();
            this.what = what;
            this.go = go;
            this.combatAtStart = combatUntil(p);
            this.ticks = delay(p);
        }
    }

    /** combat-tag expiry game time stored on the player (0 = none) */
    private static long combatUntil(ServerPlayer p) {
        // getLong yields 0 when the key is absent.
        return p.getPersistentData().getLong("redo68_combat_until");
    }

    /** combat state as reported by CombatTag */
    private static boolean inCombat(ServerPlayer p) {
        return CombatTag.inCombat(p);
    }

    private static boolean combatBlocked(ServerPlayer p) {
        if (!inCombat(p)) return false;
        // Rounds up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2s.
        long left = (combatUntil(p) - p.level().getGameTime() + 19) / 20;
        p.sendSystemMessage(Component.literal("You're in combat: wait " + left + "s.").withStyle(ChatFormatting.RED));
        return true;
    }

    /**
     * Keyed by the target, so each player holds at most one incoming request. These maps are
     * static and in memory, so they are empty after a restart.
     */
    private static final Map<UUID, Request> REQUESTS = new HashMap<>();
    /**
     * One countdown per player. Starting a new one replaces the old one.
     */
    private static final Map<UUID, Countdown> COUNTDOWNS = new HashMap<>();
    /** /rtp cooldown: uuid -> wall-clock ms when usable again */
    private static final Map<UUID, Long> RTP_COOLDOWN = new HashMap<>();

    public static final class Homes extends SavedData {
        final Map<UUID, CompoundTag> homes = new HashMap<>();

        static Homes get(MinecraftServer s) {
            // A single save file in overworld storage holds every player's home.
            return s.overworld().getDataStorage().computeIfAbsent(Homes::load, Homes::new, "redo68_homes");
        }

        static Homes load(CompoundTag tag) {
            Homes h = new Homes();
            // Keys that are not valid UUIDs are skipped silently.
            for (String k : tag.getAllKeys()) {
                try {
                    h.homes.put(UUID.fromString(k), tag.getCompound(k));
                } catch (IllegalArgumentException ignored) {
                }
            }
            return h;
        }

        @Override
        public CompoundTag save(CompoundTag tag) {
            homes.forEach((u, c) -> tag.put(u.toString(), c));
            return tag;
        }
    }

    private Teleports() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Teleports::commands);
        MinecraftForge.EVENT_BUS.addListener(Teleports::tick);
        // Only the leaving player's countdown and incoming request are dropped. Their outgoing
        // request stays until it expires in the tick loop.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            COUNTDOWNS.remove(e.getEntity().getUUID());
            REQUESTS.remove(e.getEntity().getUUID());
        });
    }

    private static void teleport(ServerPlayer p, ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        p.teleportTo(level, x, y, z, yaw, pitch);
    }

    private static int delay(ServerPlayer p) {
        // Example: 1.5 points gives round(30) = 30, so 70 ticks (3.5s). Three or more points all
        // give 40 ticks.
        return Math.max(40, DELAY_TICKS - (int) Math.round(Skills.stat(p, SkillTree.Stat.TP_FASTER) * 20)); // each TP_FASTER point saves a second, floor 2s
    }

    private static void countdown(ServerPlayer p, String what, Consumer<ServerPlayer> go) {
        COUNTDOWNS.put(p.getUUID(), new Countdown(p, what, go));
        p.sendSystemMessage(Component.literal(what + " in " + SkillTree.trimPublic(delay(p) / 20.0) + " seconds. Don't move.").withStyle(ChatFormatting.YELLOW));
    }

    private static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        if (s == null) return;

        // Entries are removed through the iterator while walking the map. A finished entry is
        // removed before its action runs.
        if (!COUNTDOWNS.isEmpty()) {
            Iterator<Map.Entry<UUID, Countdown>> it = COUNTDOWNS.entrySet().iterator();
            while (it.hasNext()) {
                var en = it.next();
                ServerPlayer p = s.getPlayerList().getPlayer(en.getKey());
                Countdown c = en.getValue();
                if (p == null || !p.isAlive()) {
                    it.remove();
                    continue;
                }
                // Squared distance avoids a square root: 0.6 blocks becomes 0.36. Falling counts
                // as moving.
                if (p.position().distanceToSqr(c.start) > MOVE_LIMIT * MOVE_LIMIT) {
                    it.remove();
                    p.sendSystemMessage(Component.literal("Teleport cancelled: you moved.").withStyle(ChatFormatting.RED));
                    continue;
                }
                // Refreshing a tag that already existed at the start also changes the stored
                // expiry, so it cancels too; a tag that was present and unchanged since the start
                // does not.
                if (combatUntil(p) != c.combatAtStart && inCombat(p)) { // freshly tagged after the countdown started
                    it.remove();
                    p.sendSystemMessage(Component.literal("Teleport cancelled: you're in combat.").withStyle(ChatFormatting.RED));
                    continue;
                }
                // hurtTime is only checked once more than 2 game ticks have passed since the
                // start.
                if (p.hurtTime > 0 && p.level().getGameTime() - c.startTime > 2) { // got hurt: cancel, with a 2-tick grace after starting
                    it.remove();
                    p.sendSystemMessage(Component.literal("Teleport cancelled: you got hurt.").withStyle(ChatFormatting.RED));
                    continue;
                }
                if (--c.ticks <= 0) {
                    it.remove();
                    c.go.accept(p);
                } else if (c.ticks % 20 == 0) {
                    p.displayClientMessage(Component.literal(c.what + " in " + (c.ticks / 20) + "...").withStyle(ChatFormatting.GRAY), true);
                }
            }
        }

        // Scanned once a second, so a request can outlive its expiry by up to 20 ticks.
        if (!REQUESTS.isEmpty() && s.getTickCount() % 20 == 0) {
            long now = s.overworld().getGameTime();
            Iterator<Map.Entry<UUID, Request>> it = REQUESTS.entrySet().iterator();
            while (it.hasNext()) {
                var en = it.next();
                // Expiry is measured in overworld game ticks.
                if (en.getValue().expires > now) continue;
                it.remove();
                ServerPlayer from = s.getPlayerList().getPlayer(en.getValue().from);
                ServerPlayer to = s.getPlayerList().getPlayer(en.getKey());
                if (from != null)
                    from.sendSystemMessage(Component.literal("Your teleport request" + (to != null ? " to " + to.getGameProfile().getName() : "") + " expired.").withStyle(ChatFormatting.GRAY));
            }
        }
    }

    private static void commands(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        d.register(Commands.literal("tpa").then(Commands.argument("player", EntityArgument.player()).executes(Teleports::tpa)));
        d.register(Commands.literal("tpaccept").executes(Teleports::accept));
        d.register(Commands.literal("tpdeny").executes(Teleports::deny));
        d.register(Commands.literal("sethome").executes(Teleports::setHome));
        d.register(Commands.literal("home").executes(Teleports::home));
        d.register(Commands.literal("rtp").executes(Teleports::rtp));
        d.register(Commands.literal("tpauto")
                .executes(Teleports::tpAutoShow)
                .then(Commands.literal("add").then(Commands.argument("player", EntityArgument.player()).executes(c -> tpAutoSet(c, true))))
                .then(Commands.literal("remove").then(Commands.argument("player", EntityArgument.player()).executes(c -> tpAutoSet(c, false))))
                .then(Commands.literal("all").then(Commands.literal("on").executes(c -> tpAutoAll(c, true)))
                        .then(Commands.literal("off").executes(c -> tpAutoAll(c, false)))));
        d.register(Commands.literal("pm").then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("message", StringArgumentType.greedyString()).executes(Teleports::pm))));
    }

    // ---- tpa ----

    private static int tpa(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(c, "player");
        // EntityArgument yields the online player object, so identity comparison detects a
        // self-request.
        if (target == me) {
            me.sendSystemMessage(Component.literal("You can't teleport to yourself.").withStyle(ChatFormatting.RED));
            return 0;
        }
        if (combatBlocked(me)) return 0;
        // Drops any other pending request from me. The put below then overwrites whatever request
        // the target already held, and that requester is not told.
        REQUESTS.values().removeIf(r -> r.from.equals(me.getUUID())); // one outgoing request at a time
        // Expires REQUEST_TICKS game ticks after it is sent.
        REQUESTS.put(target.getUUID(), new Request(me.getUUID(), me.getGameProfile().getName(), me.level().getGameTime() + REQUEST_TICKS));
        me.sendSystemMessage(Component.literal("Request sent to " + target.getGameProfile().getName() + ". Waiting for them to accept.").withStyle(ChatFormatting.GREEN));

        MutableComponent msg = Component.literal(me.getGameProfile().getName() + " wants to teleport to you.  ").withStyle(ChatFormatting.GOLD)
                .append(button("[ Accept ]", "/tpaccept", "Let them teleport to you", ChatFormatting.GREEN))
                .append(Component.literal("  "))
                .append(button("[ Deny ]", "/tpdeny", "Say no", ChatFormatting.RED));
        target.sendSystemMessage(msg);
        // acceptFor applies the usual checks. If the target is in combat, the request simply stays
        // pending.
        if (autoAccepts(target, me)) {
            target.sendSystemMessage(Component.literal("Auto-accepted (/tpauto).").withStyle(ChatFormatting.GRAY));
            acceptFor(target);
        }
        return 1;
    }

    private static CompoundTag autoTag(ServerPlayer p) {
        // Stored under the persisted player tag so the list survives death. getCompound returns a
        // fresh empty tag when the key is missing, so both levels are written back to keep edits
        // to t.
        CompoundTag persisted = p.getPersistentData().getCompound(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG);
        CompoundTag t = persisted.getCompound("e68_tpauto");
        persisted.put("e68_tpauto", t);
        p.getPersistentData().put(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG, persisted);
        return t;
    }

    /** whether target auto-accepts teleport requests from from */
    public static boolean autoAccepts(ServerPlayer target, ServerPlayer from) {
        CompoundTag t = autoTag(target);
        // "all" wins over the per-player entries.
        return t.getBoolean("all") || t.getBoolean(from.getUUID().toString());
    }

    private static int tpAutoShow(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().getPlayerOrException();
        CompoundTag t = autoTag(me);
        StringBuilder names = new StringBuilder();
        // Keys are "all", player UUIDs with a boolean, and "name:<uuid>" strings. The name entries
        // are skipped, and the raw UUID is shown when no name was stored.
        for (String k : t.getAllKeys()) {
            if (k.equals("all") || !t.getBoolean(k)) continue;
            String n = t.getString("name:" + k);
            if (k.startsWith("name:")) continue;
            if (names.length() > 0) names.append(", ");
            names.append(n.isEmpty() ? k : n);
        }
        me.sendSystemMessage(Component.literal("Auto-accept teleport requests from: ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(t.getBoolean("all") ? "everyone" : names.length() == 0 ? "nobody" : names.toString()).withStyle(ChatFormatting.WHITE)));
        me.sendSystemMessage(Component.literal("/tpauto add <player>, /tpauto remove <player>, /tpauto all on|off").withStyle(ChatFormatting.GRAY));
        return 1;
    }

    private static int tpAutoSet(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().getPlayerOrException();
        ServerPlayer who = EntityArgument.getPlayer(c, "player");
        CompoundTag t = autoTag(me);
        String id = who.getUUID().toString();
        if (add) {
            t.putBoolean(id, true);
            // The name is recorded when the player is added and is not refreshed afterwards.
            t.putString("name:" + id, who.getGameProfile().getName());
        } else {
            t.remove(id);
            t.remove("name:" + id);
        }
        me.sendSystemMessage(Component.literal((add ? "Now auto-accepting teleport requests from " : "No longer auto-accepting requests from ") + who.getGameProfile().getName() + ".")
                .withStyle(add ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        return 1;
    }

    private static int tpAutoAll(CommandContext<CommandSourceStack> c, boolean on) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().getPlayerOrException();
        // Switching "all" off leaves the per-player list intact.
        autoTag(me).putBoolean("all", on);
        me.sendSystemMessage(Component.literal(on ? "Auto-accepting teleport requests from everyone."
                : "Only auto-accepting the players you added.").withStyle(on ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        return 1;
    }

    // ---- pm ----

    private static int pm(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().getPlayerOrException();
        ServerPlayer to = EntityArgument.getPlayer(c, "player");
        String text = StringArgumentType.getString(c, "message");
        String meName = me.getGameProfile().getName(), toName = to.getGameProfile().getName();
        // Clicking suggests a reply to the sender without sending it.
        to.sendSystemMessage(Component.literal("[PM] " + meName + " \u2192 you: ").withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(Component.literal(text).withStyle(Style.EMPTY.withColor(ChatFormatting.WHITE)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/pm " + meName + " "))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to reply"))))));
        me.sendSystemMessage(Component.literal("[PM] you \u2192 " + toName + ": ").withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(Component.literal(text).withStyle(ChatFormatting.GRAY)));
        to.playNotifySound(SoundEvents.f_12216_.value(), SoundSource.PLAYERS, 0.5f, 1.6f);
        return 1;
    }

    /**
     * RUN_COMMAND runs the command as the player who clicks.
     */
    private static MutableComponent button(String text, String cmd, String hover, ChatFormatting colour) {
        return Component.literal(text).withStyle(Style.EMPTY.withColor(colour)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(hover))));
    }

    private static int accept(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return acceptFor(c.getSource().getPlayerOrException());
    }

    private static int acceptFor(ServerPlayer me) {
        // Checked before the request is removed, so an acceptor in combat keeps the request
        // pending. Every later failure below consumes it.
        if (combatBlocked(me)) return 0;
        Request r = REQUESTS.remove(me.getUUID());
        if (r == null) {
            me.sendSystemMessage(Component.literal("No teleport request.").withStyle(ChatFormatting.RED));
            return 0;
        }
        ServerPlayer from = me.server.getPlayerList().getPlayer(r.from);
        if (from == null) {
            me.sendSystemMessage(Component.literal(r.fromName + " isn't online any more.").withStyle(ChatFormatting.RED));
            return 0;
        }
        if (inCombat(from)) {
            from.sendSystemMessage(Component.literal("You're in combat: teleport cancelled.").withStyle(ChatFormatting.RED));
            me.sendSystemMessage(Component.literal(from.getGameProfile().getName() + " is in combat; teleport cancelled.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // The UUID is kept instead of the player object so the callback looks up whoever is online
        // when it fires, and reads their position at that moment.
        UUID meId = me.getUUID();
        me.sendSystemMessage(Component.literal(from.getGameProfile().getName() + " will teleport to you in " + SkillTree.trimPublic(delay(from) / 20.0) + " seconds.").withStyle(ChatFormatting.GREEN));
        // The countdown runs on the requester, so the requester must stand still, not the player
        // who accepted.
        countdown(from, "Teleporting to " + me.getGameProfile().getName(), f -> {
            ServerPlayer to = f.server.getPlayerList().getPlayer(meId);
            if (to == null) {
                f.sendSystemMessage(Component.literal("They left: teleport cancelled.").withStyle(ChatFormatting.RED));
                return;
            }
            if (combatBlocked(f)) return; // got tagged mid-countdown, refuse to fire
            // Keeps the requester's own facing.
            teleport(f, to.serverLevel(), to.getX(), to.getY(), to.getZ(), f.getYRot(), f.getXRot());
            f.sendSystemMessage(Component.literal("Teleported to " + to.getGameProfile().getName() + ".").withStyle(ChatFormatting.GREEN));
            to.sendSystemMessage(Component.literal(f.getGameProfile().getName() + " teleported to you.").withStyle(ChatFormatting.GREEN));
        });
        return 1;
    }

    private static int deny(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().getPlayerOrException();
        Request r = REQUESTS.remove(me.getUUID());
        if (r == null) {
            me.sendSystemMessage(Component.literal("No teleport request.").withStyle(ChatFormatting.RED));
            return 0;
        }
        ServerPlayer from = me.server.getPlayerList().getPlayer(r.from);
        if (from != null) from.sendSystemMessage(Component.literal(me.getGameProfile().getName() + " denied your teleport request.").withStyle(ChatFormatting.YELLOW));
        me.sendSystemMessage(Component.literal("Denied.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    // ---- sethome / home ----

    private static int setHome(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().getPlayerOrException();
        Homes h = Homes.get(me.server);
        // Pitch is not saved. /home keeps the player's current pitch.
        CompoundTag t = new CompoundTag();
        t.putString("dim", me.level().dimension().location().toString());
        t.putDouble("x", me.getX());
        t.putDouble("y", me.getY());
        t.putDouble("z", me.getZ());
        t.putFloat("yaw", me.getYRot());
        // One home per player. A new /sethome overwrites the old one.
        h.homes.put(me.getUUID(), t);
        // Without setDirty the change is not written to disk.
        h.setDirty();
        me.sendSystemMessage(Component.literal("Home set ").withStyle(ChatFormatting.GREEN)
                .append(Component.literal("(" + Math.round(me.getX()) + ", " + Math.round(me.getY()) + ", " + Math.round(me.getZ()) + " in " + t.getString("dim") + ")").withStyle(ChatFormatting.GRAY)));
        return 1;
    }

    private static int home(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().getPlayerOrException();
        if (combatBlocked(me)) return 0;
        // The lambda below keeps this tag, so a /sethome made during the countdown does not change
        // where this teleport lands.
        CompoundTag t = Homes.get(me.server).homes.get(me.getUUID());
        if (t == null) {
            me.sendSystemMessage(Component.literal("No home set. Use /sethome first.").withStyle(ChatFormatting.RED));
            return 0;
        }
        countdown(me, "Teleporting home", p -> {
            if (combatBlocked(p)) return; // never fire into a fight
            // getLevel returns null when no level of that name is loaded.
            ServerLevel level = p.server.getLevel(ResourceKey.create(
                    Registries.DIMENSION, new ResourceLocation(t.getString("dim"))));
            if (level == null) {
                p.sendSystemMessage(Component.literal("Your home's dimension is gone.").withStyle(ChatFormatting.RED));
                return;
            }
            teleport(p, level, t.getDouble("x"), t.getDouble("y"), t.getDouble("z"), t.getFloat("yaw"), p.getXRot());
            p.sendSystemMessage(Component.literal("Teleported home.").withStyle(ChatFormatting.GREEN));
        });
        return 1;
    }

    // ---- rtp ----

    private static int rtp(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().getPlayerOrException();
        if (combatBlocked(me)) return 0;
        Long cd = RTP_COOLDOWN.get(me.getUUID());
        long now = System.currentTimeMillis();
        if (cd != null && now < cd) {
            // Rounds up: 1500 ms left gives (1500 + 999) / 1000 = 2s.
            me.sendSystemMessage(Component.literal("/rtp is on cooldown: " + ((cd - now + 999) / 1000) + "s left.").withStyle(ChatFormatting.RED));
            return 0;
        }
        countdown(me, "Random teleport", p -> {
            if (combatBlocked(p)) return;
            // Always lands in the overworld, whatever dimension the player is in.
            ServerLevel level = p.server.overworld();
            BlockPos spot = safeSpot(level, p.getRandom());
            if (spot == null) {
                p.sendSystemMessage(Component.literal("Couldn't find a safe spot: try again.").withStyle(ChatFormatting.RED));
                return;
            }
            // The cooldown starts only on a successful teleport, so a cancelled countdown or a
            // failed search costs nothing. It is wall-clock time held in memory only.
            RTP_COOLDOWN.put(p.getUUID(), System.currentTimeMillis() + RTP_COOLDOWN_MS);
            // +0.5 centres the player on the block.
            teleport(p, level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, p.getYRot(), p.getXRot());
            p.sendSystemMessage(Component.literal("Teleported randomly into the wild.").withStyle(ChatFormatting.GREEN));
        });
        return 1;
    }

    /** random spot within the configured rtp range of 0,0 and the border, on solid dry ground with two empty blocks above */
    @Nullable
    public static BlockPos safeSpot(ServerLevel level, RandomSource r) {
        WorldSettings w = WorldSettings.server;
        long range = w == null ? 5000 : w.rtpRange;
        WorldBorder border = level.getWorldBorder();
        // Keeps the range inside the border. Example: border size 2000 gives 1000 - 16 = 984, so a
        // range of 5000 becomes 984. The result is never below 16.
        range = Math.max(16, Math.min(range, (long) (border.getSize() / 2) - 16)); // never ask for a corner we can't reach
        // Twelve attempts, then null.
        for (int i = 0; i < 12; i++) {
            // The range is measured around 0,0, then clamped 8 blocks inside the border, which may
            // be centred elsewhere.
            int x = (int) Math.max(border.getMinX() + 8, Math.min(border.getMaxX() - 8, (r.nextDouble() * 2 - 1) * range));
            int z = (int) Math.max(border.getMinZ() + 8, Math.min(border.getMaxZ() - 8, (r.nextDouble() * 2 - 1) * range));
            if (!level.getWorldBorder().isWithinBounds(x, z)) continue;
            // Loads or generates the chunk so the heightmap below is filled in.
            level.getChunk(x >> 4, z >> 4);
            // MOTION_BLOCKING gives the first y above the top blocking block or fluid, so feet sit
            // at y and the ground block at y - 1.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            BlockState below = level.getBlockState(feet.below());
            // A height at the bottom of the world means the column is empty.
            if (y <= level.getMinBuildHeight() + 1 || !below.getFluidState().isEmpty() || !below.isSolid()) continue; // nothing solid and dry underfoot
            if (!level.isEmptyBlock(feet) || !level.isEmptyBlock(feet.above())) continue;
            return feet;
        }
        return null;
    }

    /**
     * Identity comparison works because ResourceKey.create returns one shared instance per name.
     */
    static boolean levelIsOverworld(Level l) {
        return l.dimension() == Level.OVERWORLD;
    }
}
