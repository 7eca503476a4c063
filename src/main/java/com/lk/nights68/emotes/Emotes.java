/*
 * Runs three player emotes: sitting, surrendering with hands up, and a stomp that can kill an
 * unconscious player nearby. Clients ask for an emote with a Key packet on a shared channel. The
 * server acts on it and sends State and StompAnim packets to the player and everyone tracking
 * them, which EmotesClient handles. While a player is surrendered, high-priority listeners cancel
 * their attacks, block breaking and placing, item use and interactions. Respawn, dimension change
 * and death end surrender, and logout drops it. Player tick listeners carry out the delayed stomp
 * strike and end surrender when the optional Cuffed mod reports restrained arms.
 */
package com.lk.nights68.emotes;

import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.emotes.client.EmotesClient;
import com.lk.thermal68.medical.PainData;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Emotes {

    /**
     * Client and server both accept only protocol version "2", so a peer whose channel reports any
     * other version fails the check.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("nights68", "emotes"), () -> "2", v -> "2".equals(v), v -> "2".equals(v));

    /**
     * Values carried in Key.which to choose the emote; they travel as one byte, so they must stay
     * within byte range.
     */
    public static final int SIT = 0, SURRENDER = 1, STOMP = 2;

    /**
     * Fixed modifier id, so surrender can check for the slowdown before adding it and remove it by
     * id later.
     */
    private static final UUID SLOW = UUID.fromString("6f8e0a52-3c1d-4f6b-9a77-2d68e5f0c133");
    /**
     * Server-side set of surrendered players' UUIDs, read by surrendered, block, tick and the
     * interact listener; surrender is the only place that adds to it.
     */
    private static final Set<UUID> UP = new HashSet<>();
    /** Client mirror of who is surrendered, keyed by entity id. */
    public static final Map<Integer, Integer> CLIENT = new HashMap<>();
    public static final Map<Integer, Integer> CLIENT_DOWN = new HashMap<>();
    public static final Map<Integer, Integer> CLIENT_STOMP = new HashMap<>();

    private Emotes() {}

    /**
     * Packet discriminators 0, 1 and 2 must match on both sides; the message types are added
     * inside queued common setup work, not at the moment this is called.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(() -> {
            CHANNEL.messageBuilder(Key.class, 0, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(Key::encode).decoder(Key::new).consumerMainThread(Key::handle).add();
            CHANNEL.messageBuilder(State.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(State::encode).decoder(State::new).consumerMainThread(State::handle).add();
            CHANNEL.messageBuilder(StompAnim.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(StompAnim::encode).decoder(StompAnim::new).consumerMainThread(StompAnim::handle).add();
        }));

        // HIGH priority cancels these actions before normal-priority listeners see them; block
        // cancels only for a surrendered player.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, (AttackEntityEvent e) -> block(e, e.getEntity()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, (PlayerInteractEvent.LeftClickBlock e) -> block(e, e.getEntity()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, (PlayerInteractEvent.RightClickBlock e) -> block(e, e.getEntity()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, (PlayerInteractEvent.RightClickItem e) -> block(e, e.getEntity()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, (PlayerInteractEvent.EntityInteract e) -> block(e, e.getEntity()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, (PlayerInteractEvent.EntityInteractSpecific e) -> block(e, e.getEntity()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, (BlockEvent.BreakEvent e) -> block(e, e.getPlayer()));
        // Placement and item-use events can come from non-players, so only player sources are
        // checked.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, (BlockEvent.EntityPlaceEvent e) -> {
            if (e.getEntity() instanceof Player p) block(e, p);
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, (LivingEntityUseItemEvent.Start e) -> {
            if (e.getEntity() instanceof Player p) block(e, p);
        });

        // Resend the surrender state of a right-clicked surrendered player to the one who clicked.
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract e) -> {
            // Sends only when both sides are server players, so it does nothing on the client, and
            // it reaches the viewer alone, not every tracker.
            if (e.getTarget() instanceof ServerPlayer t && UP.contains(t.m_20148_())
                    && e.getEntity() instanceof ServerPlayer viewer) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new State(t.m_19879_(), true));
            }
        });

        // Logout removes the UUID directly instead of calling surrender, so no State packet is
        // sent.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> UP.remove(e.getEntity().m_20148_()));
        // Respawn, dimension change and death each go through surrender(p, false), which returns
        // at once if the player was not surrendered.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) surrender(p, false);
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) surrender(p, false);
        });
        MinecraftForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) surrender(p, false);
        });

        MinecraftForge.EVENT_BUS.addListener(Emotes::tick);
        MinecraftForge.EVENT_BUS.addListener(Emotes::stompTick);
        // Drops pending stomp timing at logout; STOMPS is declared further down, but static fields
        // are set when the class loads, before register can run.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> STOMPS.remove(e.getEntity().m_20148_()));
    }

    /**
     * A flag on the player's level picks the source: the CLIENT map keyed by entity id on one
     * side, the UP set on the other, so block works wherever the event fires.
     */
    public static boolean surrendered(Player p) {
        return p.m_9236_().f_46443_ ? CLIENT.containsKey(p.m_19879_()) : UP.contains(p.m_20148_());
    }

    /**
     * Non-cancelable events are skipped because Forge throws when setCanceled is called on them.
     */
    private static void block(Event e, Player p) {
        if (p == null || !e.isCancelable()) return;
        if (surrendered(p)) e.setCanceled(true);
    }

    // ---- sit ----

    public static void sit(ServerPlayer p) {
        // While the player is on a ground seat, sit makes only this one call and returns, so a
        // second seat is never spawned.
        if (p.m_20202_() instanceof SeatEntity s && s.ground()) {
            p.m_8127_();
            return;
        }
        // If any of these player states holds, the request is dropped without a message.
        if (p.m_20159_() || p.m_5803_() || p.m_5833_() || p.m_21255_()
                || p.m_6069_() || p.m_20069_()) return;
        // Unlike the checks above, this case tells the player why nothing happened.
        if (!p.m_20096_()) {
            p.m_5661_(Component.m_237113_("You need to be standing on something to sit")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The block position is taken 0.05 below the feet and rounded down, while the seat sits
        // 0.2 below; at y 64.0 the block is at y 63 (63.95 rounded down) and the seat at y 63.8.
        BlockPos below = BlockPos.m_274561_(p.m_20185_(), p.m_20186_() - 0.05, p.m_20189_());
        SeatEntity seat = SeatEntity.ground(p.m_9236_(), new Vec3(p.m_20185_(), p.m_20186_() - 0.2, p.m_20189_()),
                below);
        seat.m_146922_(p.m_146908_());
        // The seat is added to the level before the player is put on it.
        p.m_9236_().m_7967_(seat);
        p.m_7998_(seat, true);
    }

    // ---- stomp ----

    private static final Map<UUID, long[]> STOMPS = new HashMap<>();
    /**
     * Resolved against the level's registry access at strike time, so a damage type named
     * nights68:stomp must exist in data.
     */
    private static final ResourceKey<DamageType> STOMP_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("nights68", "stomp"));

    /** Windup 5 ticks (about 0.25s), then a 19 tick cooldown (about 0.95s). */
    private static final int STOMP_WINDUP = 5, STOMP_COOLDOWN = 19;

    /**
     * Refuses the same player states as sit, plus surrendered players and those not standing on
     * something, then checks the cooldown. A request at tick 100 stores {105, 124}: the strike is
     * due at 105 and the next stomp is accepted from 124.
     */
    public static void stomp(ServerPlayer p) {
        if (p.m_20159_() || p.m_5803_() || p.m_5833_() || p.m_6069_()
                || p.m_21255_() || surrendered(p) || !p.m_20096_()) return;
        long now = p.m_9236_().m_46467_();
        long[] st = STOMPS.get(p.m_20148_());
        if (st != null && now < st[1]) return; // still cooling down

        // Commit to the stomp: animate now, strike after the windup.
        STOMPS.put(p.m_20148_(), new long[]{now + STOMP_WINDUP, now + STOMP_WINDUP + STOMP_COOLDOWN});
        // The animation goes out at once to the stomper and trackers, five ticks before the strike
        // lands.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), new StompAnim(p.m_19879_()));
    }

    /**
     * st[0] is the strike tick and becomes -1 once fired, so each stomp strikes once, while st[1]
     * still gates the cooldown.
     */
    private static void stompTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        long[] st = STOMPS.get(p.m_20148_());
        if (st == null || st[0] < 0 || p.m_9236_().m_46467_() < st[0]) return;
        st[0] = -1; // strike, once
        // The strike is spent even if the stomper died during the windup; then nothing plays.
        if (!p.m_6084_()) return;

        ServerLevel level = p.m_284548_();
        // The look direction is flattened to the horizontal; looking straight up or down leaves
        // almost no length, so +Z is used instead of normalising a near-zero vector.
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        if (look.m_82556_() < 1.0E-4) look = new Vec3(0, 0, 1);
        // The foot point is 0.75 blocks ahead along that direction; at x 0, z 0 facing +Z it is at
        // z 0.75.
        Vec3 foot = p.m_20182_().m_82549_(look.m_82541_().m_82490_(0.75));

        // Find an unconscious player close to the foot, skipping yourself.
        ServerPlayer victim = null;
        // The first matching player in the level's list is taken, not the nearest.
        for (ServerPlayer o : level.m_6907_()) {
            if (o == p || !o.m_6084_() || o.m_5833_()) continue;
            double dx = o.m_20185_() - foot.f_82479_, dz = o.m_20189_() - foot.f_82481_;
            double dy = o.m_20186_() - p.m_20186_();
            // Squared horizontal distance against 1.6 (a radius of about 1.26): dx 1, dz 0.7 gives
            // 1.49 and passes, dx 1.2, dz 0.5 gives 1.69 and fails; heights may differ by at most
            // 1.2.
            if (dx * dx + dz * dz > 1.6 || Math.abs(dy) > 1.2) continue;
            if (unconscious(o)) {
                victim = o;
                break;
            }
        }

        // Block particles and the stomp sound play whether or not anyone was hit.
        BlockPos under = BlockPos.m_274561_(foot.f_82479_, p.m_20186_() - 0.2, foot.f_82481_);
        BlockState ground = level.m_8055_(under);
        if (!ground.m_60795_()) level.m_46796_(2001, under, Block.m_49956_(ground));
        // The pitch is 0.9 plus 0.15 times a random value from the level, so repeated stomps vary.
        level.m_6263_(null, foot.f_82479_, p.m_20186_(), foot.f_82481_, ModRegistry.SND_STOMP.get(),
                SoundSource.PLAYERS, 0.9f, 0.9f + level.f_46441_.m_188501_() * 0.15f);

        if (victim == null) return;
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), ModRegistry.SND_STOMP_CRUNCH.get(),
                SoundSource.PLAYERS, 1.0f, 0.95f);
        // The stomper is passed into the source along with the stomp damage type.
        DamageSource src = new DamageSource(level.m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(STOMP_DAMAGE), p);
        victim.f_19802_ = 0; // clear the damage cooldown so the hit lands
        // Float.MAX_VALUE is the largest damage the call can take.
        victim.m_6469_(src, Float.MAX_VALUE);
        if (victim.m_6084_()) { // force the kill if the victim survived the hit
            victim.m_21153_(0);
            victim.m_6667_(src);
        }
    }

    /**
     * True if the prototype_pain mod is loaded and this player's consciousness,
     * read through {@code PainData}, is at or below 10.
     */
    public static boolean unconscious(ServerPlayer p) {
        // Without the pain mod nobody counts as unconscious, so stomps never find a victim and
        // PainData is never called; 100 is the default handed to PainData.
        if (!ModList.get().isLoaded("prototype_pain")) return false;
        return PainData.get(p, "getContiousness", 100f) <= 10;
    }

    // ---- surrender ----

    public static void surrender(ServerPlayer p, boolean up) {
        // When the requested state equals the current one, nothing happens, so repeated calls send
        // no packets and never stack the modifier.
        boolean was = UP.contains(p.m_20148_());
        if (up == was) return;

        // Cuffs block only raising the hands; lowering always goes ahead.
        if (up && armsCuffed(p)) {
            p.m_5661_(Component.m_237113_("Your hands are cuffed")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }

        AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
        if (up) {
            UP.add(p.m_20148_());
            p.m_5810_();
            // The same call tick uses to stop sprinting.
            p.m_6858_(false);
            // The id check keeps a second copy of the modifier from being added; -0.5
            // MULTIPLY_TOTAL halves the final speed, so 0.1 becomes 0.05.
            if (speed != null && speed.m_22111_(SLOW) == null) {
                speed.m_22118_(new AttributeModifier(SLOW, "68 surrender", -0.5,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        } else {
            UP.remove(p.m_20148_());
            if (speed != null) speed.m_22120_(SLOW);
        }
        // Every change, up or down, goes to the player and all trackers.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), new State(p.m_19879_(), up));
    }

    /**
     * Acts only on every 10th tick of a surrendered player (0, 10, 20...), so a cuffed player
     * drops surrender, or a sprint is stopped, within 10 ticks.
     */
    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        if (p.f_19797_ % 10 != 0 || !UP.contains(p.m_20148_())) return;

        if (armsCuffed(p)) {
            surrender(p, false);
            return;
        }
        // Surrendered players may not sprint.
        if (p.m_20142_()) p.m_6858_(false);
    }

    // Compatibility with the Cuffed mod: "hands up" is not available while your arms are
    // restrained. Reflection keeps that mod optional.
    private static boolean cuffTried;
    /**
     * Looked up once, guarded by cuffTried; if either lookup fails, getCap stays null and every
     * later call returns false at once.
     */
    private static Method getCap, arms;

    /**
     * Returns false when the mod is missing, when it gives no capability for the player, or when
     * any reflective call throws; it returns true only when armsRestrained answers true.
     */
    static boolean armsCuffed(Player p) {
        if (!cuffTried) {
            cuffTried = true;
            try {
                getCap = Class.forName("com.lazrproductions.cuffed.api.CuffedAPI$Capabilities")
                        .getMethod("getRestrainableCapability", Player.class);
                arms = Class.forName("com.lazrproductions.cuffed.cap.base.IRestrainableCapability")
                        .getMethod("armsRestrained");
            } catch (Throwable ignored) {
                getCap = null;
            }
        }
        if (getCap == null) return false;
        try {
            Object cap = getCap.invoke(null, p);
            return cap != null && (boolean) arms.invoke(cap);
        } catch (Throwable t) {
            return false;
        }
    }

    // ---- packets ----

    public static final class Key {
        final int which;

        public Key(int which) {
            this.which = which;
        }

        Key(FriendlyByteBuf b) {
            // The byte is read back sign-extended, so a value above 127 arrives negative and
            // matches no emote.
            which = b.readByte();
        }

        void encode(FriendlyByteBuf b) {
            b.writeByte(which);
        }

        /**
         * Marks the packet handled before checking the sender, then ignores a null or dead one.
         * SURRENDER toggles from the server's own set, not from anything the client sends, and
         * unknown values do nothing.
         */
        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer p = ctx.get().getSender();
            ctx.get().setPacketHandled(true);
            if (p == null || !p.m_6084_()) return;
            if (which == SIT) sit(p);
            else if (which == STOMP) stomp(p);
            else if (which == SURRENDER) surrender(p, !UP.contains(p.m_20148_()));
        }
    }

    /**
     * Tells clients one entity's surrender state; the decoding constructor reads the fields in the
     * same order encode writes them.
     */
    public static final class State {
        final int id;
        final boolean up;

        State(int id, boolean up) {
            this.id = id;
            this.up = up;
        }

        State(FriendlyByteBuf b) {
            this(b.m_130242_(), b.readBoolean());
        }

        void encode(FriendlyByteBuf b) {
            b.m_130130_(id);
            b.writeBoolean(up);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().setPacketHandled(true);
            // DistExecutor keeps EmotesClient from loading on a dedicated server, where
            // client-only classes are absent.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EmotesClient.state(id, up));
        }
    }

    /**
     * Carries only the entity id and no timing, so clients start the stomp animation when it
     * arrives.
     */
    public static final class StompAnim {
        final int id;

        StompAnim(int id) {
            this.id = id;
        }

        StompAnim(FriendlyByteBuf b) {
            this(b.m_130242_());
        }

        void encode(FriendlyByteBuf b) {
            b.m_130130_(id);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().setPacketHandled(true);
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EmotesClient.stomped(id));
        }
    }
}
