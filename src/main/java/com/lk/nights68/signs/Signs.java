package com.lk.nights68.signs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The sign kits: a block and an item per {@link SignKind}, one block entity type for all of them,
 * and the channel that carries a painted picture from the editor to the server.
 */
public final class Signs {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "nights68");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "nights68");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "nights68");

    /** Each kit's block, in SignKind order; the block entity type lists them all. */
    private static final List<RegistryObject<Block>> KITS = new ArrayList<>();

    static {
        for (SignKind k : SignKind.values()) {
            RegistryObject<Block> block = BLOCKS.register(k.id, () -> new SignBlock(k,
                    BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                            .m_60978_(1.0f).m_60918_(SoundType.f_56736_).m_60955_().m_278183_()));
            KITS.add(block);
            ITEMS.register(k.id, () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }

    public static final RegistryObject<BlockEntityType<SignBlockEntity>> SIGN_BE =
            BLOCK_ENTITIES.register("sign", () -> BlockEntityType.Builder.m_155273_(SignBlockEntity::new,
                    KITS.stream().map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));

    /** Both ends must report exactly "1". */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("nights68", "signs"), () -> "1", v -> "1".equals(v), v -> "1".equals(v));

    private Signs() {}

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(() ->
                CHANNEL.messageBuilder(Paint.class, 0, NetworkDirection.PLAY_TO_SERVER)
                        .encoder(Paint::encode).decoder(Paint::new).consumerMainThread(Paint::handle).add()));
    }

    /** Client to server: a sign's picture (ARGB, row by row from the top left) and its lock. */
    public static final class Paint {
        /** The largest kit's pixel count; a longer picture is refused. */
        private static final int MAX = SignKind.HUGE.pw() * SignKind.HUGE.ph();

        final BlockPos pos;
        final int[] pixels;
        final boolean locked;

        public Paint(BlockPos pos, int[] pixels, boolean locked) {
            this.pos = pos;
            this.pixels = pixels;
            this.locked = locked;
        }

        Paint(FriendlyByteBuf b) {
            pos = b.m_130135_();
            int n = b.m_130242_();
            if (n < 0 || n > MAX) throw new IllegalArgumentException("sign picture of " + n + " pixels");
            pixels = new int[n];
            for (int i = 0; i < n; i++) pixels[i] = b.readInt();
            locked = b.readBoolean();
        }

        void encode(FriendlyByteBuf b) {
            b.m_130064_(pos);
            b.m_130130_(pixels.length);
            for (int px : pixels) b.writeInt(px);
            b.writeBoolean(locked);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer p = ctx.get().getSender();
            // Marked handled before the checks, so refused pictures are not reported unhandled.
            ctx.get().setPacketHandled(true);
            if (p == null) return;
            Level level = p.m_9236_();
            // Only a loaded sign within 8 blocks, that this player may edit.
            if (!level.m_46749_(pos) || p.m_20238_(pos.m_252807_()) > 8 * 8) return;
            if (!(level.m_7702_(pos) instanceof SignBlockEntity be) || !be.mayEdit(p)) return;
            // Sized to the kit: missing pixels stay clear, extra ones are dropped.
            int[] px = new int[be.picture().length];
            System.arraycopy(pixels, 0, px, 0, Math.min(px.length, pixels.length));
            be.pixels = px;
            // Only the owner or an operator may change the lock, as the editor shows it.
            if (be.owner == null || be.owner.equals(p.m_20148_()) || p.m_20310_(2)) be.locked = locked;
            be.changed();
        }
    }
}
