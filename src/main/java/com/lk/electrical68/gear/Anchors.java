/*
 * Keeps anchored boats in place on both sides of the game. register wires the State packet and
 * Forge listeners; toggle writes or clears an anchor in SERVER, the boat's persistent data and
 * every tracking client; the server level tick and clientTick call hold on each anchored entity.
 * SERVER is keyed by entity and rebuilt from persistent data as boats join a level. CLIENT is
 * keyed by entity id, filled only by State packets and emptied on leave or by clientClear. Only X
 * and Z are kept: the middle coordinate is always 0 and hold never reads it.
 */
package com.lk.electrical68.gear;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.jetbrains.annotations.Nullable;

/**
 * Boat anchors: an anchored boat is held at its anchor point with its
 * horizontal motion stopped.
 *
 * State lives on both sides: the server holds the map that does the actual
 * holding, each client holds a copy keyed by entity id. Synced on toggle and
 * to players when they start tracking an anchored boat.
 */
public final class Anchors {
    /**
     * Key in the boat's persistent data for a compound holding X and Z doubles; while present, the
     * boat is re-anchored each time it joins a level.
     */
    public static final String TAG = "e68_anchor";

    /** State packet channel. */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("electrical68", "anchor"),
            () -> "1", v -> "1".equals(v), v -> "1".equals(v));

    /** Server side: anchored boats and where they lie. */
    private static final Map<Entity, Vec3> SERVER = new HashMap<>();
    /** Client side: entity id to anchor point. */
    private static final Map<Integer, Vec3> CLIENT = new HashMap<>();

    private Anchors() {}

    /**
     * Takes the mod bus for the setup listener; the other listeners go on the Forge bus, so both
     * buses must be live before anchors work.
     */
    static void register(IEventBus modBus) {
        // Adds the State message as index 0 during common setup; consumerMainThread runs handle on
        // the client main thread, so CLIENT is only touched there.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(() -> CHANNEL.messageBuilder(
                        State.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(State::encode).decoder(State::new).consumerMainThread(State::handle).add()));

        // Server: anchors persist on the boat's own data, so they come back
        // when the boat is loaded again.
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            // Skips the side where f_46443_ is set and every non-boat entity, so only the server
            // map is rebuilt from saved data.
            if (e.getLevel().f_46443_ || !(e.getEntity() instanceof Boat boat)) return;
            CompoundTag t = boat.getPersistentData();
            if (t.m_128441_(TAG)) {
                CompoundTag a = t.m_128469_(TAG);
                // The saved point comes back exactly as toggle stored it, so a reloaded boat is
                // held at its original spot.
                SERVER.put(boat, new Vec3(a.m_128459_("X"), 0, a.m_128459_("Z")));
            }
        });
        MinecraftForge.EVENT_BUS.addListener((EntityLeaveLevelEvent e) -> {
            // Clears the entry on whichever side fires the event; the persistent tag is untouched,
            // so an unloaded anchored boat returns anchored.
            if (e.getLevel().f_46443_) CLIENT.remove(e.getEntity().m_19879_());
            else SERVER.remove(e.getEntity());
        });
        // Late trackers get the current anchor.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.StartTracking e) -> {
            // A non-null result means the newly tracked entity is anchored on the server.
            Vec3 at = SERVER.get(e.getTarget());
            if (at != null && e.getEntity() instanceof ServerPlayer p) {
                // Sent only to that player with down true, so their CLIENT map gains the entry
                // without toggling the anchor.
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                        new State(e.getTarget().m_19879_(), true, at.f_82479_, at.f_82481_));
            }
        });
        MinecraftForge.EVENT_BUS.addListener((TickEvent.LevelTickEvent e) -> {
            // Acts once per server level per tick, at END; the level check below keeps each entry
            // held only during its own level's tick.
            if (e.phase != TickEvent.Phase.END
                    || !(e.level instanceof ServerLevel level)) return;
            Iterator<Map.Entry<Entity, Vec3>> it = SERVER.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Entity, Vec3> en = it.next();
                Entity e2 = en.getKey();
                // Entries whose entity answers true to m_213877_ are dropped through the iterator,
                // which avoids a ConcurrentModificationException.
                if (e2.m_213877_()) {
                    it.remove(); // the anchor stays on the boat's data
                    continue;
                }
                if (e2.m_9236_() == level) hold(e2, en.getValue());
            }
        });
    }

    /** Client tick: keep anchored boats put. */
    public static void clientTick(@Nullable Level level) {
        // A null level or empty map returns at once, so calling this every tick costs little.
        if (level == null || CLIENT.isEmpty()) return;
        for (Map.Entry<Integer, Vec3> en : CLIENT.entrySet()) {
            // Ids not found in this level give null and are skipped; the entry stays until a leave
            // event or packet removes it.
            Entity e = level.m_6815_(en.getKey());
            if (e != null) hold(e, en.getValue());
        }
    }

    public static void clientClear() { CLIENT.clear(); }

    /**
     * Zeroes horizontal velocity and caps upward velocity at 0.1: a vertical speed of 0.3 becomes
     * 0.1, while -0.2 stays -0.2.
     */
    private static void hold(Entity e, Vec3 at) {
        Vec3 v = e.m_20184_();
        // Stop horizontal motion and cap upward drift.
        e.m_20334_(0, Math.min(v.f_82480_, 0.1), 0);
        // Drift of 0.01 or less on both axes is left alone; beyond that X and Z snap back while
        // the current height is kept.
        if (Math.abs(e.m_20185_() - at.f_82479_) > 0.01
                || Math.abs(e.m_20189_() - at.f_82481_) > 0.01) {
            e.m_6034_(at.f_82479_, e.m_20186_(), at.f_82481_);
        }
    }

    /** Does this boat have an anchor out (per-side map holds the truth). */
    public static boolean anchored(Entity e) {
        // Client lookups go by entity id because CLIENT is keyed that way; server lookups use the
        // entity itself.
        return e.m_9236_().f_46443_ ? CLIENT.containsKey(e.m_19879_()) : SERVER.containsKey(e);
    }

    /**
     * Meant for the server side only, as the item checks before calling; SERVER membership alone
     * decides the flip, so each call reverses the state.
     */
    static void toggle(Boat boat, Player by) {
        boolean down = !SERVER.containsKey(boat);
        if (down) {
            // Tag and map get the same X and Z, so a reload restores the point being held now.
            CompoundTag t = new CompoundTag();
            t.m_128347_("X", boat.m_20185_());
            t.m_128347_("Z", boat.m_20189_());
            boat.getPersistentData().m_128365_(TAG, t);
            SERVER.put(boat, new Vec3(boat.m_20185_(), 0, boat.m_20189_()));
            boat.m_9236_().m_6263_(null, boat.m_20185_(), boat.m_20186_(), boat.m_20189_(),
                    Gear.SND_ANCHOR_DROP.get(), SoundSource.NEUTRAL, 1f, 1f);
            boat.m_9236_().m_6263_(null, boat.m_20185_(), boat.m_20186_(), boat.m_20189_(),
                    SoundEvents.f_11917_, SoundSource.NEUTRAL, 0.6f, 0.8f);
            by.m_5661_(Component.m_237113_(
                    "Anchor down: the boat holds still")
                    .m_130940_(ChatFormatting.AQUA), true);
        } else {
            // Removing the tag stops the join listener from re-anchoring the boat after a reload.
            boat.getPersistentData().m_128473_(TAG);
            SERVER.remove(boat);
            boat.m_9236_().m_6263_(null, boat.m_20185_(), boat.m_20186_(), boat.m_20189_(),
                    Gear.SND_ANCHOR_RAISE.get(), SoundSource.NEUTRAL, 1f, 1f);
            by.m_5661_(Component.m_237113_("Anchor up")
                    .m_130940_(ChatFormatting.AQUA), true);
        }
        // Sent after either branch to clients tracking the boat; with down false the coordinates
        // ride along but handle ignores them.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> boat),
                new State(boat.m_19879_(), down, boat.m_20185_(), boat.m_20189_()));
    }

    /**
     * Wire form is id, down, x, z; the decoding constructor and encode must keep the same order or
     * fields shift.
     */
    public static final class State {
        final int id;
        final boolean down;
        final double x;
        final double z;

        State(int id, boolean down, double x, double z) {
            this.id = id; this.down = down; this.x = x; this.z = z;
        }

        State(FriendlyByteBuf buf) {
            this(buf.m_130242_(), buf.readBoolean(), buf.readDouble(), buf.readDouble());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(id);
            buf.writeBoolean(down);
            buf.writeDouble(x);
            buf.writeDouble(z);
        }

        /**
         * down true stores the point under the id; false removes it, and an unknown id is a no-op.
         */
        void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().setPacketHandled(true);
            if (down) CLIENT.put(id, new Vec3(x, 0, z));
            else CLIENT.remove(id);
        }
    }
}
