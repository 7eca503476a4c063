/*
 * Defines one network channel and its three messages: client actions, server full-state snapshots
 * and server one-line status replies. An action is handed to FactionActions.run on the main thread
 * along with the sending player. build assembles one player's view of all factions from
 * FactionsData and WorldSettings, and send or all push that view out. register must run before any
 * message is sent.
 */
package com.lk.factions68;

import com.lk.factions68.client.ClientFactions;
import com.lk.nights68.WorldSettings;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Clients send named actions with their arguments in a compound; the server answers with a
 * full-state snapshot for that player and short status messages.
 */
public final class FactionsNetwork {

    private static final String VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("factions68", "main"), () -> VERSION,
            v -> VERSION.equals(v), v -> VERSION.equals(v));

    private FactionsNetwork() {}

    public static void register() {
        // Message ids follow registration order (Action 0, Sync 1, Status 2); reordering these
        // calls changes the ids, so both sides must register in the same order.
        int id = 0;
        CHANNEL.messageBuilder(Action.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Action::encode).decoder(Action::new).consumerMainThread(Action::handle).add();
        CHANNEL.messageBuilder(Sync.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Sync::encode).decoder(Sync::new).consumerMainThread(Sync::handle).add();
        CHANNEL.messageBuilder(Status.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Status::encode).decoder(Status::new).consumerMainThread(Status::handle).add();
    }

    /** Client→server: do something. */
    public static final class Action {
        public final String action;
        public final CompoundTag args;

        public Action(String action, CompoundTag args) {
            this.action = action;
            this.args = args;
        }

        public Action(FriendlyByteBuf b) {
            // Reads the action name capped at 64 characters, matching encode, then the argument
            // compound, which may be null.
            this(b.m_130136_(64), b.m_130260_());
        }

        public void encode(FriendlyByteBuf b) {
            b.m_130072_(action, 64);
            b.m_130079_(args);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer p = ctx.get().getSender();
            // Marked handled even when there is no sender; such packets are then dropped.
            ctx.get().setPacketHandled(true);
            // A null argument compound is replaced by an empty one so actions can read arguments
            // without null checks.
            if (p != null) FactionActions.run(p, action, args == null ? new CompoundTag() : args);
        }
    }

    /** Server→client: the faction state as seen by that player. */
    public static final class Sync {
        public final CompoundTag data;

        public Sync(CompoundTag data) {
            this.data = data;
        }

        public Sync(FriendlyByteBuf b) {
            this(b.m_130260_());
        }

        public void encode(FriendlyByteBuf b) {
            b.m_130079_(data);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().setPacketHandled(true);
            // Wrapped so the client-only call runs only on the physical client and its class is
            // not loaded on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientFactions.receive(data));
        }
    }

    /** Server→client: a one-line result for an action. */
    public static final class Status {
        public final String msg;
        public final boolean good;

        public Status(String msg, boolean good) {
            this.msg = msg;
            this.good = good;
        }

        public Status(FriendlyByteBuf b) {
            this(b.m_130136_(256), b.readBoolean());
        }

        public void encode(FriendlyByteBuf b) {
            // Cuts the message to 256 characters because the write here and the matching read both
            // limit it to 256.
            b.m_130072_(msg.length() > 256 ? msg.substring(0, 256) : msg, 256);
            b.writeBoolean(good);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().setPacketHandled(true);
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientFactions.status(msg, good));
        }
    }

    public static void status(ServerPlayer p, String msg, boolean good) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Status(msg, good));
    }

    public static CompoundTag build(ServerPlayer p, boolean open) {
        MinecraftServer server = p.f_8924_;
        FactionsData d = FactionsData.get(server);
        WorldSettings w = WorldSettings.server;
        Faction mine = d.of(p.m_20148_());

        CompoundTag t = new CompoundTag();
        t.m_128362_("self", p.m_20148_());
        // Permission level 2 decides whether the client is told it is an operator.
        t.m_128379_("op", p.m_20310_(2));
        // With no world settings loaded, claim mode falls back to 0, premade factions to off and
        // player factions to on.
        t.m_128405_("claimMode", w == null ? 0 : w.claimProtection);
        t.m_128379_("premadeOn", w != null && w.premadeFactions);
        t.m_128379_("playerFactions", w == null || w.playerFactions);
        t.m_128379_("open", open);
        // The chooser is flagged only when the screen is being opened, the player has no faction
        // and premade factions are on.
        t.m_128379_("choose", open && mine == null && w != null && w.premadeFactions);

        ListTag list = new ListTag();
        for (Faction f : d.all()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("id", f.id);
            c.m_128359_("name", f.name);
            c.m_128359_("tag", f.tag);
            c.m_128359_("desc", f.description);
            c.m_128405_("color", f.color);
            c.m_128379_("open", f.open);
            c.m_128379_("premade", f.premade);
            c.m_128405_("members", f.members.size());
            c.m_128405_("claims", f.claimCount());
            // Empty when there is no leader, "?" when the leader's name is not recorded.
            c.m_128359_("leader", f.leader == null ? "" : f.names.getOrDefault(f.leader, "?"));
            c.m_128365_("flag", new IntArrayTag(f.flag));
            c.m_128379_("invited", f.invites.contains(p.m_20148_()));
            // Relation fields are sent only when the viewer belongs to a faction; between gives
            // the combined relation, the other two each side's own setting.
            if (mine != null) {
                c.m_128405_("relation", d.between(mine, f).ordinal());
                c.m_128405_("myRelation", mine.relationTo(f.id).ordinal());
                c.m_128405_("theirRelation", f.relationTo(mine.id).ordinal());
            }
            list.add(c);
        }
        t.m_128365_("factions", list);

        if (mine != null) {
            CompoundTag m = mine.save();
            m.m_128473_("claims"); // the full claim set is left out; only the count is sent
            m.m_128405_("claimCount", mine.claimCount());
            m.m_128405_("claimLimit", FactionActions.claimLimit(mine));
            m.m_128405_("inviteCount", mine.invites.size());
            t.m_128365_("mine", m);
            // Empty string if the player is missing from the members map.
            t.m_128359_("myRole", mine.members.getOrDefault(p.m_20148_(), ""));
        }
        return t;
    }

    public static void send(ServerPlayer p, boolean open) {
        // Builds a fresh snapshot on every call, so each send reflects current data.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Sync(build(p, open)));
    }

    /** Push fresh state to every online player (and refresh their names). */
    public static void all(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // Sends with open false so client state is refreshed without opening the screen.
            send(p, false);
            p.refreshDisplayName();
            p.refreshTabListName();
        }
    }
}
