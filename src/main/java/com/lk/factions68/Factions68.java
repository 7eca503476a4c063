/*
 * Sets up the mod: it registers two flag blocks, their items and one block entity type the blocks
 * share, then adds listeners on the mod bus and the game event bus. From the constructor it hooks
 * in network setup, commands, kill counting, Claims.register and Premade.apply on server start. On
 * login it refreshes the player's stored name and sends the client a flag saying whether to offer
 * premade factions. Its name-format listeners put a coloured faction tag before display names and
 * tab list names.
 */
package com.lk.factions68;

import com.lk.factions68.client.FactionsClient;
import com.lk.nights68.WorldSettings;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Forge builds this class once at mod load, and MODID is the namespace for every registry entry
 * below.
 */
@Mod(Factions68.MODID)
public class Factions68 {

    public static final String MODID = "factions68";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The deferred registers only collect entries; nothing is registered until they are attached
     * to the mod bus in the constructor.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.<Block>create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.<Item>create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);

    /**
     * FLAG and BANNER are both FlagBlock. They differ in the boolean passed in, in their sound
     * type and in one extra property call on BANNER.
     */
    public static final RegistryObject<Block> FLAG = BLOCKS.register("faction_flag",
            () -> new FlagBlock(false,
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283825_)
                            .m_60978_(1.0F).m_60918_(SoundType.f_56736_).m_60955_()));
    public static final RegistryObject<Block> BANNER = BLOCKS.register("faction_banner",
            () -> new FlagBlock(true,
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283825_)
                            .m_60978_(1.0F).m_60918_(SoundType.f_56745_).m_60955_().m_60910_()));

    /**
     * The item suppliers call FLAG.get() and BANNER.get() lazily, which works because Forge
     * registers blocks before items.
     */
    public static final RegistryObject<Item> FLAG_ITEM = ITEMS.register("faction_flag",
            () -> new BlockItem(FLAG.get(), new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> BANNER_ITEM = ITEMS.register("faction_banner",
            () -> new BlockItem(BANNER.get(), new Item.Properties().m_41487_(16)));

    /**
     * One block entity type lists both blocks as valid holders of a FlagBlockEntity.
     */
    public static final RegistryObject<BlockEntityType<FlagBlockEntity>> FLAG_BE =
            BLOCK_ENTITIES.register("flag",
                    () -> BlockEntityType.Builder.m_155273_(
                            FlagBlockEntity::new, FLAG.get(), BANNER.get()).m_58966_(null));

    public Factions68() {
        // All three deferred registers must be attached to this mod bus, or their entries never
        // appear.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);

        // Network registration is queued through enqueueWork instead of running directly in the
        // setup event.
        bus.addListener((FMLCommonSetupEvent e) ->
                e.enqueueWork(FactionsNetwork::register));
        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Both items are added to one creative tab only; other tabs are left alone.
            if (e.getTabKey() == CreativeModeTabs.f_256791_) {
                e.m_246326_(FLAG_ITEM.get());
                e.m_246326_(BANNER_ITEM.get());
            }
        });
        // Command registration, kill counting, premade setup on server start, login and the two
        // name prefixes all listen on the game event bus, unlike the registries above.
        MinecraftForge.EVENT_BUS.addListener(FactionCommands::register);
        FactionBoards.register();
        MinecraftForge.EVENT_BUS.addListener(
                (ServerStartedEvent e) -> Premade.apply(e.getServer()));
        MinecraftForge.EVENT_BUS.addListener(Factions68::login);
        MinecraftForge.EVENT_BUS.addListener(Factions68::nameTag);
        MinecraftForge.EVENT_BUS.addListener(Factions68::tabName);
        Claims.register();

        // The nested supplier keeps FactionsClient from loading on a dedicated server, so init
        // runs only on the client side.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> FactionsClient.init(bus));
    }

    private static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        FactionsData d = FactionsData.get(p.f_8924_);
        Faction f = d.of(p.m_20148_());
        if (f != null) f.names.put(p.m_20148_(), p.m_36316_().getName()); // keep the stored name current
        // Players without a faction who haven't picked yet get offered the premade factions.
        WorldSettings w = WorldSettings.server;
        // choose is true only when the player has no faction, world settings exist, premade
        // factions are on and the player has not chosen yet. A null WorldSettings.server counts as
        // off.
        boolean choose = f == null && w != null && w.premadeFactions
                && !FactionActions.hasChosen(p);
        // The flag is sent to the joining player on every login, even when it is false, and
        // FactionsNetwork.all is called after it.
        FactionsNetwork.send(p, choose);
        FactionsNetwork.all(p.f_8924_);
    }

    /** The coloured faction tag shown before a player's name, or null outside a faction. */
    private static Component prefix(ServerPlayer p) {
        Faction f = FactionsData.get(p.f_8924_).of(p.m_20148_());
        if (f == null) return null;
        return Component.m_237113_("[" + f.tag + "] ").m_130938_(s -> s.m_178520_(f.color));
    }

    private static void nameTag(PlayerEvent.NameFormat e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        Component pre = prefix(p);
        // Only faction members are changed. The tag is put before the display name the event
        // already holds, on an empty base component.
        if (pre != null) e.setDisplayname(Component.m_237119_().m_7220_(pre).m_7220_(e.getDisplayname()));
    }

    private static void tabName(PlayerEvent.TabListNameFormat e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        Component pre = prefix(p);
        // Unlike nameTag, the tab list name is built from p.m_7755_() rather than from the event's
        // current display name.
        if (pre != null) e.setDisplayName(Component.m_237119_().m_7220_(pre).m_7220_(p.m_7755_()));
    }
}
