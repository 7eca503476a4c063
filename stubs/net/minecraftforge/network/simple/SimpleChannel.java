// Stand-in for Forge's SimpleChannel: messages registered by id; sending one encodes it, decodes it and runs its handler on the other side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Unlike Forge's channel, this one opens no connection: each send encodes and decodes in the same
 * process and calls the handler directly, so handlers run on the sending thread and at once.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) { return new MessageBuilder<>(type, id, null); }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) { return new MessageBuilder<>(type, id, direction); }

    /** From the client to the server: handled there with the server's player as the sender. */
    public <M> void sendToServer(M message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Forge sends over the client's own connection; here the message is dropped when no server
        // runs or it has no players, and the first listed player becomes the sender.
        if (server == null || server.m_6846_().m_11314_().isEmpty()) return;
        Object decoded = transfer(message, NetworkDirection.PLAY_TO_SERVER);
        if (decoded != null) handle(decoded, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, server.m_6846_().m_11314_().get(0)));
    }

    /** From the server to each target player: the decoded message joins the player's connection; on a client run, the local player's client handles it too. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            Object decoded = transfer(message, NetworkDirection.PLAY_TO_CLIENT);
            if (decoded == null) continue;
            player.f_8906_.sent.add(decoded);
            if (FMLEnvironment.dist == Dist.CLIENT && isLocal(player)) handle(decoded, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
        }
    }

    /**
     * The first listed player counts as the local one; Forge has no such rule, as each client
     * handles what its own connection receives.
     */
    private static boolean isLocal(ServerPlayer player) {
        List<ServerPlayer> players = player.f_8924_.m_6846_().m_11314_();
        return !players.isEmpty() && players.get(0) == player;
    }

    /** Writes the id and the message to bytes and reads a new message back; null when it may not travel this way. */
    private Object transfer(Object message, NetworkDirection direction) {
        Message<?> sending = byType.get(message.getClass());
        if (sending == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(sending.id);
        sending.encodeRaw(message, buf);
        Message<?> receiving = byId.get(buf.m_130242_());
        if (receiving.direction != null && receiving.direction != direction) return null;
        return receiving.decoder.apply(buf);
    }

    @SuppressWarnings("unchecked")
    private void handle(Object message, NetworkEvent.Context context) {
        ((Message<Object>) byType.get(message.getClass())).consumer.accept(message, () -> context);
    }

    private record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
        @SuppressWarnings("unchecked")
        void encodeRaw(Object message, FriendlyByteBuf buf) { if (encoder != null) encoder.accept((M) message, buf); }
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the game thread, and the packet counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        public void add() {
            if (byId.containsKey(id)) throw new IllegalArgumentException("Duplicate message id " + id + " on channel " + name);
            Message<M> m = new Message<>(id, direction, encoder, decoder, consumer);
            byId.put(id, m);
            byType.put(type, m);
        }
    }
}
