/*
 * Runs a PvP-free countdown for the current save and mirrors it to clients. register wires the
 * packet channel at common setup and adds four Forge listeners: tick advances Data.elapsed at the
 * end of each server tick and broadcasts a State every 20 ticks, attack cancels player-on-player
 * hits while active() holds, login sends one State, and server stop clears the static tick state.
 * State packets copy into the static c* fields on the client. The statics last, seen, lastOn,
 * wasActive and TOLD are shared across ticks and attacks and live for one server run.
 */
package com.lk.nights68.pvp;

import com.lk.nights68.WorldSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The grace period without PvP. Elapsed time only advances while the setting is
 * on and 2+ players are online, it is stored per save, and it is synced to
 * clients for an on-screen countdown. The server cancels player-on-player
 * attacks while it is active.
 */
public final class Grace {

    /**
     * Both sides report protocol "1" and accept only "1", so a peer that reports any other version
     * string is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("nights68", "grace"), () -> "1", v -> "1".equals(v), v -> "1".equals(v));

    private Grace() {}

    public static void register(IEventBus modBus) {
        // The State message is registered as id 0, server-to-client only, and decoded through the
        // State(FriendlyByteBuf) constructor.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(() ->
            CHANNEL.messageBuilder(State.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(State::encode).decoder(State::new).consumerMainThread(State::handle).add()));

        MinecraftForge.EVENT_BUS.addListener(Grace::tick);
        // HIGHEST priority cancels the attack before listeners of lower priority run.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, Grace::attack);
        // A joining player gets the current state at once instead of waiting up to 20 ticks for
        // the next broadcast.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) send(p.f_8924_, p);
        });
        // Clearing seen makes the next server in the same process re-seed in tick; otherwise a
        // toggle that was off in the previous world would look freshly switched on and zero the
        // new world's clock.
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> {
            seen = false;
            TOLD.clear();
        });
    }

    /** Elapsed countdown in ms, persisted to the world. */
    public static final class Data extends SavedData {
        /**
         * Milliseconds counted so far; compared against limit() and only advanced by tick.
         */
        long elapsed;

        /**
         * Reads the same "ElapsedMs" key that the save override writes.
         */
        static Data load(CompoundTag t) {
            Data d = new Data();
            d.elapsed = t.m_128454_("ElapsedMs");
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag t) {
            t.m_128356_("ElapsedMs", elapsed);
            return t;
        }
    }

    /**
     * One Data per save, stored under "nights68_grace"; Data::load is used for a stored copy and
     * Data::new when none exists.
     */
    private static Data data(MinecraftServer s) {
        return s.m_129783_().m_8895_().m_164861_(Data::load, Data::new, "nights68_grace");
    }

    /**
     * Pushes the zeroed state to every client straight away rather than at the next 20-tick
     * broadcast.
     */
    public static void reset(MinecraftServer s) {
        Data d = data(s);
        d.elapsed = 0;
        d.m_77762_();
        sendAll(s);
    }

    /**
     * The product is computed in long; 30 minutes gives 1,800,000 ms, and 0 minutes gives a limit
     * that is never active.
     */
    private static long limit(WorldSettings w) {
        return (long) w.graceMinutes * 60_000L;
    }

    /** True while PvP between players is blocked. */
    public static boolean active(MinecraftServer s) {
        WorldSettings w = WorldSettings.server;
        // Checks the same condition tick uses, so PvP blocking and the countdown agree; a null
        // server or settings always means PvP is allowed.
        return s != null && w != null && w.graceOn && data(s).elapsed < limit(w);
    }

    /**
     * last is the wall-clock time of the previous tick, lastOn and wasActive the toggle and active
     * values it saw, and seen whether these were seeded.
     */
    private static long last;
    private static boolean seen, lastOn;
    private static boolean wasActive;
    /**
     * Attacker UUID to the time of their last warning; entries are removed only when the server
     * stops.
     */
    private static final Map<UUID, Long> TOLD = new HashMap<>();

    private static void tick(TickEvent.ServerTickEvent e) {
        // Only the END phase counts, so the work runs once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer s = e.getServer();
        WorldSettings w = WorldSettings.server;
        if (s == null || w == null) return;
        long now = System.currentTimeMillis();
        Data d = data(s);

        // Seeding from current values keeps the first tick from counting the gap since last = 0,
        // treating the toggle as newly switched on, or announcing an end that had already
        // happened.
        if (!seen) {
            seen = true;
            lastOn = w.graceOn;
            wasActive = w.graceOn && d.elapsed < limit(w);
            last = now;
        }
        // turning the toggle on always starts a fresh window
        if (w.graceOn && !lastOn) {
            d.elapsed = 0;
            d.m_77762_();
        }
        lastOn = w.graceOn;

        boolean active = w.graceOn && d.elapsed < limit(w);
        // the clock only runs while at least two players are online
        if (active && s.m_7416_() >= 2) {
            // The step is clamped to 0..5000 ms: a backwards clock adds nothing and a 12 s stall
            // adds only 5 s, while a normal 50 ms tick adds about 50.
            d.elapsed += Math.max(0, Math.min(5_000L, now - last));
            d.m_77762_();
            // Recomputed so the end is detected in the same tick it is reached.
            active = d.elapsed < limit(w);
        }
        // Updated even while paused, so time spent with one player online is not counted later.
        last = now;

        // Fires only on the active-to-inactive edge while the toggle stays on; switching the
        // toggle off ends the period silently.
        if (wasActive && !active && w.graceOn) {
            s.m_6846_().m_240416_(
                Component.m_237113_("The grace period is over: PvP is on. Watch your back.")
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), false);
            // The sound is played once for each player in the list, at that player's own
            // coordinates.
            for (ServerPlayer p : s.m_6846_().m_11314_()) {
                p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_12355_.m_203334_(), SoundSource.MASTER, 0.6F, 1.2F);
            }
        }
        wasActive = active;
        // Broadcasts when the server tick count is a multiple of 20, not on every tick.
        if (s.m_129921_() % 20 == 0) sendAll(s);
    }

    /**
     * Remaining time is limit minus elapsed, clamped at 0: limit 600000 with elapsed 599000 gives
     * active, 1000 ms left; paused is true with fewer than two players.
     */
    private static State state(MinecraftServer s) {
        WorldSettings w = WorldSettings.server;
        if (w == null || !w.graceOn) return new State(false, 0, false);
        long left = limit(w) - data(s).elapsed;
        return new State(left > 0, Math.max(0, left), s.m_7416_() < 2);
    }

    private static void sendAll(MinecraftServer s) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), state(s));
    }

    private static void send(MinecraftServer s, ServerPlayer p) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), state(s));
    }

    /**
     * Only hits where both sides are players and the attacker is not the target are cancelled;
     * nothing happens when level.f_46443_ is true for the target.
     */
    private static void attack(LivingAttackEvent e) {
        if (!(e.getEntity() instanceof Player target) || target.m_9236_().f_46443_) return;
        Entity src = e.getSource().m_7639_();
        if (!(src instanceof Player attacker) || attacker == target) return;
        MinecraftServer s = target.m_20194_();
        if (!active(s)) return;
        e.setCanceled(true);
        long now = System.currentTimeMillis();
        Long t = TOLD.get(attacker.m_20148_());
        // Throttles the warning to one per attacker every 3 s: after a warning at t, hits up to
        // t+3000 are cancelled silently.
        if (t == null || now - t > 3_000L) {
            TOLD.put(attacker.m_20148_(), now);
            attacker.m_5661_(Component.m_237113_("Grace period: no PvP for another "
                + left(limit(WorldSettings.server) - data(s).elapsed)).m_130940_(ChatFormatting.GREEN), true);
        }
    }

    /**
     * Shows the two largest units: 3,725,000 ms gives "1h 2m", 65,000 gives "1m 05s", 90,000,000
     * gives "1d 1h"; negative input shows "0m 00s".
     */
    public static String left(long ms) {
        long sec = Math.max(0, ms / 1000);
        long d = sec / 86400, h = (sec % 86400) / 3600, m = (sec % 3600) / 60, s = sec % 60;
        if (d > 0) return d + "d " + h + "h";
        if (h > 0) return h + "h " + m + "m";
        return m + "m " + String.format("%02d", s) + "s";
    }

    // ==== client-side state mirror ====

    public static boolean cActive, cPaused;
    public static long cLeft, cAt;

    /**
     * encode and the buffer constructor must keep the same field order: active, left, paused.
     */
    public static final class State {
        final boolean active;
        final long left;
        final boolean paused;

        State(boolean active, long left, boolean paused) {
            this.active = active;
            this.left = left;
            this.paused = paused;
        }

        State(FriendlyByteBuf b) {
            this(b.readBoolean(), b.m_130258_(), b.readBoolean());
        }

        void encode(FriendlyByteBuf b) {
            b.writeBoolean(active);
            b.m_130103_(left);
            b.writeBoolean(paused);
        }

        /**
         * Runs on the main thread through consumerMainThread and only copies the values into the
         * static client fields.
         */
        void handle(Supplier<NetworkEvent.Context> ctx) {
            cActive = active;
            cPaused = paused;
            cLeft = left;
            cAt = System.currentTimeMillis();
            ctx.get().setPacketHandled(true);
        }
    }
}
