package com.lk.electrical68.chat;

import com.lk.electrical68.Electrical68;
import com.lk.electrical68.chat.voice.ChatVoice;
import com.lk.electrical68.item.Chargeables;
import com.lk.nights68.WorldSettings;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The in-world chat and radio system, gated behind {@link WorldSettings#chat}.
 * <p>
 * <b>Local chat</b> (normal chat): a message is delivered to the players within
 * {@link WorldSettings#chatRange} of the sender in the same dimension, and logged to the console.
 * <p>
 * <b>Radio</b> (a message starting with !, or the /radio command): reaches every player tuned to the
 * same channel - on a switched-on walkie-talkie within range, or within earshot of a powered HAM
 * radio. Channels are walkie-talkie canals (Public is canal 1).
 * <p>
 * <b>Commands</b>: {@code /channel} lists/creates/joins/leaves/deletes channels (a channel may have a
 * password - see {@link Channels}), and {@code /radio <message>} sends one message over the radio
 * without typing !. Walkie ranges and voice-chat groups follow the {@link WorldSettings#chat} toggle,
 * and joining a channel tunes your walkie-talkie to it.
 */
public final class ChatSystem {

    /** How far a message sent over a walkie-talkie carries. */
    public static final int WALKIE_TEXT = 70_000;
    /** The range given to the walkie-talkie mod's items while the chat system is on. */
    public static final int WALKIE_VOICE = 15_000;
    /** Voice range over a powered radio. */
    public static final int RADIO_VOICE = 60_000;
    /** How close to a powered radio a player must stand to speak over it. */
    public static final double RADIO_REACH = 4.0;
    /** How close to a powered radio a player must stand to HEAR what is said on the radio. */
    public static final double RADIO_HEAR = 10.0;

    /** "This is just local range" hints go to a player at most once every two minutes. */
    private static final Map<UUID, Long> HINTED = new HashMap<>();
    /** The walkie ranges and channel count are rewritten on the transitions the toggle makes, not every message. */
    private static Boolean walkieRangesSet;
    /** The ORIGINAL per-item ranges, remembered so switching off restores the server's own config. */
    private static final Map<Item, Integer> ORIGINAL_RANGES = new HashMap<>();
    private static Integer originalMaxCanal;

    private ChatSystem() {}

    /**
     * HIGH priority lets this listener see and cancel a chat message before normal-priority
     * listeners get it.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, ChatSystem::onChat);
        MinecraftForge.EVENT_BUS.addListener(ChatSystem::commands);
        MinecraftForge.EVENT_BUS.addListener(ChatSystem::tick);
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent e) -> apply(e.getServer()));
        // Static state outlives a server, so radio reports are dropped and walkie ranges restored
        // before the next server in the same process starts.
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> { Radios.clear(); setWalkies(false); });
    }

    // ------------------------------------------------------------------ switch and walkies

    public static boolean enabled() {
        WorldSettings w = WorldSettings.server;
        return w != null && w.chat;
    }

    public static int proximity() {
        WorldSettings w = WorldSettings.server;
        // With no world settings loaded, the local range falls back to 48 blocks.
        return w == null ? 48 : w.chatRange;
    }

    /** Apply the toggle: the walkie ranges and the voice-chat groups. Also run when each server starts. */
    public static void apply(@Nullable MinecraftServer s) {
        boolean on = enabled();
        setWalkies(on);
        if (ModList.get().isLoaded("voicechat")) {
            // Voice groups get the inverse of the toggle. Any Throwable from the voice chat mod
            // only logs a warning, so the chat toggle still applies.
            try { ChatVoice.groups(!on); }
            catch (Throwable t) { Electrical68.LOGGER.warn("68 chat: couldn't change voice chat groups ({})", t.toString()); }
        }
    }

    public static boolean isWalkie(ItemStack s) {
        return !s.m_41619_() && Chargeables.isWalkieTalkie(s);
    }

    /** Switched on and charged - talking and listening only work on one of these. */
    public static boolean active(ItemStack s) {
        // A missing tag, a missing "activate" flag or zero charge all count as not active.
        return isWalkie(s) && s.m_41782_() && s.m_41783_().m_128471_("walkietalkie.activate")
                && Chargeables.getCharge(s) > 0f;
    }

    /** The walkie-talkie's canal. Canals are 1-based, 1 being public, so the unset default is public too. */
    public static int canal(ItemStack s) {
        // An unset, zero or negative canal reads as Public: stored 0 gives 1, stored -3 gives 1.
        return s.m_41782_() ? Math.max(1, s.m_41783_().m_128451_("walkietalkie.canal")) : 1;
    }

    /** The walkie-talkie a player is receiving with: off-hand first, then the hotbar. */
    public static ItemStack listening(Player p) {
        ItemStack off = p.m_21206_();
        if (active(off)) return off;
        // Only hotbar slots 0-8 are searched. When both hold an active walkie, the off hand wins.
        for (int i = 0; i < 9; i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (active(s)) return s;
        }
        return ItemStack.f_41583_;
    }

    /** A walkie-talkie in either hand - for tuning a channel, which has to be done to the radio you are holding. */
    public static ItemStack held(Player p) {
        // Main hand is tried before off hand. Unlike listening, the walkie need not be switched on
        // or charged.
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack s = p.m_21120_(h);
            if (isWalkie(s)) return s;
        }
        return ItemStack.f_41583_;
    }

    // ------------------------------------------------------------------ ranges, by reflection on the walkietalkie mod
    //
    // The walkietalkie mod's channel count and item ranges are changed by reflection. Both are
    // remembered AS THEY WERE FIRST SEEN and put back when the toggle is switched off.

    private static void setWalkies(boolean on) {
        if (!ModList.get().isLoaded("walkietalkie")) return;
        // walkieRangesSet starts null, so the first call always applies. Later calls in the same
        // state leave the fields alone.
        if (walkieRangesSet != null && walkieRangesSet == on) return;   // already in this state
        // The state is recorded before the reflection, so a failed attempt is not retried until
        // the toggle flips.
        walkieRangesSet = on;
        try {
            Class<?> cfg = Class.forName("fr.flaton.walkietalkie.config.ModConfig");
            java.lang.reflect.Field max = cfg.getField("maxCanal");
            // Read only the first time, so an on/off/on cycle never mistakes the raised value for
            // the mod's own.
            if (originalMaxCanal == null) originalMaxCanal = max.getInt(null);
            // While on, there are at least 100 channels: 16 becomes 100, 200 stays 200. Off puts
            // back the first-seen value.
            max.setInt(null, on ? Math.max(originalMaxCanal, 100) : originalMaxCanal);
        } catch (Throwable t) {
            Electrical68.LOGGER.warn("68 chat: couldn't change the walkie-talkie channel count ({})", t.toString());
        }
        for (Item it : ForgeRegistries.ITEMS.getValues()) {
            // An exact class-name match, so subclasses of the walkie item are left untouched.
            if (!it.getClass().getName().equals("fr.flaton.walkietalkie.item.WalkieTalkieItem")) continue;
            try {
                java.lang.reflect.Field f = it.getClass().getDeclaredField("RANGE");
                f.setAccessible(true);
                // putIfAbsent keeps each item's first-seen range across every later switch.
                ORIGINAL_RANGES.putIfAbsent(it, f.getInt(it));
                f.setInt(it, on ? WALKIE_VOICE : ORIGINAL_RANGES.get(it));
            } catch (Throwable t) {
                Electrical68.LOGGER.warn("68 chat: couldn't change a walkie-talkie's range ({})", t.toString());
            }
        }
    }

    // ------------------------------------------------------------------ local chat

    private static void onChat(ServerChatEvent e) {
        if (!enabled()) return;
        ServerPlayer p = e.getPlayer();
        String text = e.getRawText();
        // Cancelled before either branch, so while the system is on, chat never goes out through
        // the normal broadcast.
        e.setCanceled(true);
        // A leading ! sends the message over the radio; anything else is local.
        if (text.startsWith("!")) radio(p, text.substring(1).trim());
        else local(p, text);
    }

    private static void local(ServerPlayer from, String text) {
        int range = proximity();
        MutableComponent msg = Component.m_237113_("<").m_7220_(from.m_5446_())
                .m_130946_("> ").m_7220_(Component.m_237113_(text));
        int heard = 0;
        for (ServerPlayer p : from.f_8924_.m_6846_().m_11314_()) {
            // Local chat never crosses dimensions.
            if (p.m_9236_() != from.m_9236_()) continue;
            // Squared distances skip the square root: range 48 compares against 2304. The double
            // cast keeps a large range from overflowing int.
            if (p.m_20280_(from) > (double) range * range) continue;   // a circle around the TALKER
            p.m_213846_(msg);
            // The sender always sees their own line but does not count as a listener.
            if (p != from) heard++;
        }
        from.f_8924_.m_213846_(Component.m_237113_("[local] ").m_7220_(msg));   // the console log keeps it
        // Nobody heard it: point the player at the radio, at most once every two minutes.
        if (heard == 0) {
            long now = System.currentTimeMillis();
            Long last = HINTED.get(from.m_20148_());
            // The hint is rate-limited per player UUID to one per 120 000 ms, i.e. two minutes.
            if (last == null || now - last > 120_000L) {
                HINTED.put(from.m_20148_(), now);
                from.m_213846_(Component.m_237113_("Nobody's within " + range
                        + " blocks to hear you. Start a message with ! to send it over your walkie-talkie.")
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
        }
    }

    // ------------------------------------------------------------------ radio

    /** The radio world: everyone tuned to the speaker's channel, over the walkie range or a powered radio. @return whether the message was sent. */
    public static boolean radio(ServerPlayer from, String text) {
        // A lone "!" trims to empty and is dropped silently with false.
        if (text.isEmpty()) return false;
        String dim = Radios.dim(from.m_9236_());
        // Which radio the SPEAKER is using: a powered HAM radio right next to them reaches without
        // limit; otherwise their walkie-talkie's canal, over the walkie text range.
        Radios.Radio station = Radios.near(dim, from.m_20182_(), RADIO_REACH);
        // The walkie is looked up even when a station is found, but a nearby powered radio takes
        // precedence.
        ItemStack walkie = listening(from);
        int canal;
        double range;
        // Speaking at a radio has no distance limit within the dimension.
        if (station != null) { canal = station.canal(); range = Double.MAX_VALUE; }
        else if (!walkie.m_41619_()) { canal = canal(walkie); range = WALKIE_TEXT; }
        else {
            from.m_213846_(Component.m_237113_("You need a switched-on walkie-talkie (in your hotbar"
                    + " or off hand) or a powered HAM radio right next to you.").m_130940_(ChatFormatting.RED));
            return false;
        }
        Channels chans = Channels.get(from.f_8924_);
        // A locked channel the speaker never joined blocks the message, whether it goes through a
        // walkie or a radio.
        if (!chans.allowed(from, canal)) {
            from.m_213846_(Component.m_237113_("That channel is locked: /channel join "
                    + chans.name(canal) + " <password>").m_130940_(ChatFormatting.RED));
            return false;
        }
        MutableComponent msg = Component.m_237113_("[\uD83D\uDCFB " + chans.name(canal) + "] ")
                .m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_("<").m_130940_(ChatFormatting.WHITE))
                .m_7220_(from.m_5446_())
                .m_7220_(Component.m_237113_("> " + text).m_130940_(ChatFormatting.WHITE));
        // Only live radios on this canal in this dimension relay to nearby listeners.
        List<Radios.Radio> radios = Radios.on(dim, canal);
        for (ServerPlayer p : from.f_8924_.m_6846_().m_11314_()) {
            // The speaker always gets their own message, even when nobody else hears it.
            if (p == from) { p.m_213846_(msg); continue; }
            // Radio never crosses dimensions, even at unlimited range.
            if (p.m_9236_() != from.m_9236_()) continue;
            boolean hears = false;
            ItemStack w = listening(p);
            // A walkie listener on the same canal hears within 70 000 blocks of a walkie speaker.
            // For a speaker at a radio, range is unlimited.
            if (!w.m_41619_() && canal(w) == canal && p.m_20270_(from) <= Math.max(range, WALKIE_TEXT)) hears = true;
            // Otherwise, standing within RADIO_HEAR (10 blocks, 100 squared) of any matching radio
            // is enough.
            if (!hears) for (Radios.Radio r : radios) if (r.centre().m_82557_(p.m_20182_()) <= RADIO_HEAR * RADIO_HEAR) { hears = true; break; }
            if (hears) p.m_213846_(msg);
        }
        // The console log keeps the channel number as well as its name.
        from.f_8924_.m_213846_(Component.m_237113_("[radio ch " + canal + "] ").m_7220_(msg));
        return true;
    }

    // ------------------------------------------------------------------ the wall clock

    private static void tick(TickEvent.ServerTickEvent e) {
        // Runs once per tick at END, and only while the system is on.
        if (e.phase != TickEvent.Phase.END || !enabled()) return;
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        // Every 20 ticks: once a second at the normal tick rate.
        if (s == null || s.m_129921_() % 20 != 0) return;   // once a second
        Channels chans = Channels.get(s);
        for (ServerPlayer p : s.m_6846_().m_11314_()) {
            // The whole inventory is checked, so a walkie stored outside the hotbar is reset too.
            for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
                ItemStack st = p.m_150109_().m_8020_(i);
                // Untagged walkies read as canal 1 and are skipped.
                if (!isWalkie(st) || !st.m_41782_()) continue;
                // Hard cap for channels past 100 AND for locked channels a player never joined -
                // their walkie must not quietly become the key to talking there.
                int c = canal(st);
                // Canal 150 is reset to Public even if open. So is any canal this player may not
                // use.
                if (c > 100 || !chans.allowed(p, c)) {
                    st.m_41783_().m_128405_("walkietalkie.canal", 1);
                    p.m_5661_(Component.m_237113_("\"" + chans.name(c) + "\" is locked: /channel join "
                            + chans.name(c) + " <password>. Back to Public.").m_130940_(ChatFormatting.RED), false);
                }
            }
        }
    }

    // ------------------------------------------------------------------ commands

    private static void commands(RegisterCommandsEvent e) {
        // greedyString takes the rest of the line, spaces included.
        e.getDispatcher().register(Commands.m_82127_("radio")
                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                        .executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            // A console source fails at getPlayerOrException before the toggle is
                            // checked.
                            if (!enabled()) return off(c);
                            return radio(p, StringArgumentType.getString(c, "message")) ? 1 : 0;
                        })));

        // Names and passwords use word(), so neither can contain spaces.
        e.getDispatcher().register(Commands.m_82127_("channel")
                .executes(ChatSystem::list)
                .then(Commands.m_82127_("list").executes(ChatSystem::list))
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(c -> create(c, null))
                                .then(Commands.m_82129_("password", StringArgumentType.word())
                                        .executes(c -> create(c, StringArgumentType.getString(c, "password"))))))
                .then(Commands.m_82127_("join")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(names(c.getSource()), b))
                                .executes(c -> join(c, null))
                                .then(Commands.m_82129_("password", StringArgumentType.word())
                                        .executes(c -> join(c, StringArgumentType.getString(c, "password"))))))
                .then(Commands.m_82127_("leave").executes(ChatSystem::leave))
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(names(c.getSource()), b))
                                .executes(ChatSystem::delete))));
    }

    private static List<String> names(CommandSourceStack src) {
        List<String> out = new ArrayList<>();
        // Public is listed by hand for suggestions; it is not among the stored channels.
        out.add("Public");
        for (Channels.Channel ch : Channels.get(src.m_81377_()).all()) out.add(ch.name);
        return out;
    }

    private static int off(CommandContext<CommandSourceStack> c) {
        c.getSource().m_81352_(Component.m_237113_(
                "The 68 chat system is off in this world (an op can turn it on: /68world chat true)."));
        return 0;
    }

    private static void tell(CommandContext<CommandSourceStack> c, String text, ChatFormatting f) {
        // false keeps the reply from being broadcast to other operators.
        c.getSource().m_288197_(() -> Component.m_237113_(text).m_130940_(f), false);
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        if (!enabled()) return off(c);
        Channels chans = Channels.get(c.getSource().m_81377_());
        tell(c, "Channels (walkie-talkie number in brackets):", ChatFormatting.GOLD);
        tell(c, "  Public [1] - open to everyone", ChatFormatting.GRAY);
        for (Channels.Channel ch : chans.all())
            tell(c, "  " + ch.name + " [" + ch.canal + "]" + (ch.locked() ? " \uD83D\uDD12" : " - open")
                    + ", " + ch.memberCount() + " joined", ChatFormatting.GRAY);
        tell(c, "/channel join <name> [password], /channel create <name> [password], /channel leave",
                ChatFormatting.DARK_GRAY);
        return 1;
    }

    private static int create(CommandContext<CommandSourceStack> c, @Nullable String password) throws CommandSyntaxException {
        if (!enabled()) return off(c);
        ServerPlayer p = c.getSource().m_81375_();
        String name = StringArgumentType.getString(c, "name");
        // Only length is checked here. A duplicate name or no free canal shows up as null from
        // create.
        if (name.length() > 24) {
            c.getSource().m_81352_(Component.m_237113_("Channel names can be 24 letters at most."));
            return 0;
        }
        Channels.Channel ch = Channels.get(p.f_8924_).create(name, password, p.m_20148_());
        if (ch == null) {
            c.getSource().m_81352_(Component.m_237113_(
                    "There's already a channel called that (or every channel number is taken)."));
            return 0;
        }
        // Creating tunes the creator's walkie to the new canal.
        tune(p, ch.canal);   // creating jumps you in
        tell(c, "Made channel " + ch.name + " (walkie-talkie channel " + ch.canal + ")"
                + (ch.locked() ? ", locked with your password." : ", open to anyone."), ChatFormatting.GREEN);
        return 1;
    }

    private static int join(CommandContext<CommandSourceStack> c, @Nullable String password) throws CommandSyntaxException {
        if (!enabled()) return off(c);
        ServerPlayer p = c.getSource().m_81375_();
        String name = StringArgumentType.getString(c, "name");
        Channels chans = Channels.get(p.f_8924_);
        int canal;
        // "public" in any letter case maps to canal 1 without a password.
        if (name.equalsIgnoreCase("public")) canal = 1;
        else {
            Channels.Channel ch = chans.byName(name);
            if (ch == null) {
                c.getSource().m_81352_(Component.m_237113_("No channel called " + name + " (/channel list)."));
                return 0;
            }
            // false means the channel is locked and the password is missing or wrong.
            if (!chans.join(ch, p, password)) {
                c.getSource().m_81352_(Component.m_237113_(password == null
                        ? "That channel is locked: /channel join " + ch.name + " <password>" : "Wrong password."));
                return 0;
            }
            canal = ch.canal;
        }
        String what = tune(p, canal);
        tell(c, "Joined " + chans.name(canal) + " (walkie-talkie channel " + canal + ")" + what, ChatFormatting.GREEN);
        return 1;
    }

    private static int leave(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        if (!enabled()) return off(c);
        ServerPlayer p = c.getSource().m_81375_();
        String what = tune(p, 1);
        tell(c, "Back on Public" + what, ChatFormatting.GREEN);
        return 1;
    }

    private static int delete(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        if (!enabled()) return off(c);
        ServerPlayer p = c.getSource().m_81375_();
        Channels chans = Channels.get(p.f_8924_);
        Channels.Channel ch = chans.byName(StringArgumentType.getString(c, "name"));
        // The owner or a level-2 operator may delete. An unknown name gets the same reply as a
        // channel owned by someone else.
        if (ch == null || (!ch.owner.equals(p.m_20148_()) && !p.m_20310_(2))) {
            c.getSource().m_81352_(Component.m_237113_("You can only delete channels you made."));
            return 0;
        }
        chans.delete(ch);
        tell(c, "Deleted " + ch.name + ".", ChatFormatting.YELLOW);
        return 1;
    }

    /** Tunes the held (or else the listening) walkie-talkie to a canal; returns the end of the reply. */
    private static String tune(ServerPlayer p, int canal) {
        // A held walkie is tuned even if switched off; otherwise an active one from the off hand
        // or hotbar.
        ItemStack w = held(p);
        if (w.m_41619_()) w = listening(p);
        if (w.m_41619_()) return ". Hold your walkie-talkie and run it again to tune it (or right-click a HAM radio with it).";
        // getOrCreateTag lets a walkie with no tag yet be tuned.
        w.m_41784_().m_128405_("walkietalkie.canal", canal);
        return ": your walkie-talkie is tuned to it.";
    }
}
