/*
 * Wires up the client side of the mod: init attaches handlers for mod-bus lifecycle and
 * registration events and for Forge-bus game events, registers the client config and its screen,
 * and hands the mod bus to the night-vision, goggle and lying-down helpers. The registration
 * handlers then bind menus to screens, entities to renderers, extra models to baking, and tint and
 * decoration handlers to items and blocks. The charge bar and the tooltip both read foreign
 * batteries through Chargeables, and loggedOut resets shared client caches when leaving a world.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.logistics.Warehouse;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.electrical68.screen.SlotDeviceScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;

/** Client-only wiring: screen registrations, custom renderers, overlays, tooltips. */
public final class ClientSetup {
    private ClientSetup() {}

    /**
     * Must run before the mod bus fires its registration events, since each handler is attached
     * here; modBus listeners receive lifecycle and registry events, while MinecraftForge.EVENT_BUS
     * listeners receive in-game events such as tooltips, ticks and screen init.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(ClientSetup::clientSetup);
        modBus.addListener(ClientSetup::renderers);
        modBus.addListener(ArmorPlatesLayer::addTo);
        modBus.addListener(ClientSetup::extraModels);
        modBus.addListener(ClientSetup::colors);
        modBus.addListener(ClientSetup::blockColors);
        modBus.addListener(ClientSetup::overlays);
        modBus.addListener(ClientSetup::decorations);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(ClientSetup::tooltips);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(ScaledSound::onPlay);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(MachineSounds::tick);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(BoatBoost::tick);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(JeiHider::tick);
        net.minecraftforge.fml.ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.CLIENT, E68ClientConfig.SPEC);
        // The same ElectricsScreen also opens from the Options-screen button added by
        // optionsButton, in both cases with the current screen passed as its parent.
        net.minecraftforge.fml.ModLoadingContext.get().registerExtensionPoint(net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new com.lk.electrical68.screen.ElectricsScreen(parent)));
        // Settings button on the vanilla Options page.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(ClientSetup::optionsButton);
        // Passing the class rather than an instance subscribes its static annotated handler
        // methods.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.register(WireRenderer.class);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(ClientSetup::loggedOut);
        NightVisionClient.init(modBus);
        GoggleLayer.init(modBus);
        LyingDown.init();
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers each menu-to-screen binding onto the main thread, one queued task per
        // menu type.
        event.enqueueWork(() -> MenuScreens.m_96206_(ModRegistry.SLOT_MENU.get(),
                (menu, inv, title) -> new SlotDeviceScreen(menu, inv, title)));
        event.enqueueWork(() -> MenuScreens.m_96206_(Warehouse.MENU.get(),
                (menu, inv, title) -> new WarehouseScreen(menu, inv, title)));
        event.enqueueWork(() -> MenuScreens.m_96206_(ModRegistry.AUTO_SELLER_MENU.get(),
                (menu, inv, title) -> new AutoSellerScreen(menu, inv, title)));
    }

    /** Registers block models that no blockstate references, so they get baked. */
    private static void extraModels(net.minecraftforge.client.event.ModelEvent.RegisterAdditional event) {
        // Only the off variant of pump jack sizes 3 to 5 is registered, so "pump_jack_3" becomes
        // electrical68:block/pump_jack_3_off; the second list is registered under the names
        // exactly as given.
        for (String n : new String[]{"pump_jack_3", "pump_jack_4", "pump_jack_5"})
            event.register(new net.minecraft.resources.ResourceLocation("electrical68", "block/" + n + "_off"));
        for (String n : new String[]{"large_generator_off", "large_generator_on",
                "large_oil_generator_off", "large_oil_generator_on",
                "large_gas_generator_off", "large_gas_generator_on",
                "large_solar_panel"})
            event.register(new net.minecraft.resources.ResourceLocation("electrical68", "block/" + n));
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // DEVICE_BE, SLOT_BE and TERMINAL_BE all share DeviceRenderer.
        event.registerBlockEntityRenderer(ModRegistry.DEVICE_BE.get(), DeviceRenderer::new);
        event.registerBlockEntityRenderer(com.lk.thermal68.fire.FireRegistry.BURNT_MACAW_BE.get(),
                com.lk.thermal68.client.BurntMacawRenderer::new);
        event.registerBlockEntityRenderer(ModRegistry.BLASTING_MACHINE_BE.get(), BlastingMachineRenderer::new);
        event.registerBlockEntityRenderer(com.lk.electrical68.registry.ModRegistry.SLOT_BE.get(),
                DeviceRenderer::new);
        event.registerBlockEntityRenderer(com.lk.electrical68.registry.ModRegistry.TERMINAL_BE.get(),
                DeviceRenderer::new);
        event.registerBlockEntityRenderer(ModRegistry.CARVED_BE.get(), CarvedRenderer::new);
        // Seats get NoopRenderer, so they draw nothing; the two boat types share BigBoatRenderer
        // with different constructor arguments.
        event.registerEntityRenderer(ModRegistry.SEAT.get(), net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.FUEL_BARREL.get(), FuelBarrelRenderer::new);
        event.registerEntityRenderer(ModRegistry.LARGE_BOAT.get(), c -> new BigBoatRenderer(c, 1.45f));
        event.registerEntityRenderer(ModRegistry.MOTOR_BOAT.get(), c -> new BigBoatRenderer(c, 1.0f, true));
        event.registerEntityRenderer(ModRegistry.CANOE.get(), CanoeRenderer::new);
        event.registerEntityRenderer(ModRegistry.LARGE_CANOE.get(), CanoeRenderer::new);
    }

    /** Packs an RGB float triple into an opaque ARGB int. */
    private static int pack(float[] c) {
        // Each component is scaled by 255 and truncated, so {1.0, 0.5, 0.0} gives 255, 127 and 0,
        // packed as 0xffff7f00 with alpha forced to 0xff.
        return 0xff000000 | ((int) (c[0] * 255) << 16) | ((int) (c[1] * 255) << 8) | (int) (c[2] * 255);
    }

    private static void colors(RegisterColorHandlersEvent.Item event) {
        // Visible and invisible wire items go into one array so a single colour handler serves
        // both sets.
        List<Item> wires = new ArrayList<>();
        for (RegistryObject<Item> r : com.lk.electrical68.registry.ModRegistry.WIRES.values())
            wires.add(r.get());
        for (RegistryObject<Item> r : com.lk.electrical68.registry.ModRegistry.INVIS_WIRES.values())
            wires.add(r.get());
        // Only tint index 1 takes the wire's stored colour; every other index returns opaque
        // white, which leaves that layer's texture unchanged.
        event.register((stack, tint) -> tint == 1
                ? pack(RenderUtil.rgb(com.lk.electrical68.item.WireItem.getColor(stack))) : 0xffffffff,
                wires.toArray(new Item[0]));
    }

    /** Tint lights by the light colour stored in their block entity. */
    private static void blockColors(RegisterColorHandlersEvent.Block event) {
        List<Block> lights = new ArrayList<>();
        for (com.lk.electrical68.device.DeviceType t : com.lk.electrical68.device.DeviceType.values())
            if (t.isLight()) lights.add(com.lk.electrical68.registry.ModRegistry.block(t));
        event.register((state, world, pos, tint) -> {
            // Without a world or position there is no block entity to read, so only tint index 0
            // on a placed block can be coloured.
            if (tint != 0 || world == null || pos == null) return 0xffffffff;
            net.minecraft.world.level.block.entity.BlockEntity be = world.m_7702_(pos);
            // A negative getLightRgb() means no stored colour and gives white; otherwise the
            // 24-bit RGB is made opaque by OR-ing in 0xff000000.
            return be instanceof com.lk.electrical68.device.DeviceBlockEntity dbe && dbe.getLightRgb() >= 0
                    ? 0xff000000 | dbe.getLightRgb() : 0xffffffff;
        }, lights.toArray(new Block[0]));
    }

    /** The charge bar painted onto every foreign battery item. */
    private static void decorations(net.minecraftforge.client.event.RegisterItemDecorationsEvent event) {
        IItemDecorator deco = (g, font, stack, x, y) -> {
            // Charge is a percentage scaled to 0-1, so 50 gives c = 0.5 and a bar width of
            // round(6.5) = 7 of 13 pixels; max(0, c) keeps the colour input from going negative.
            float c = com.lk.electrical68.item.Chargeables.getCharge(stack) / 100f;
            int w = Math.round(13f * c);
            int col = net.minecraft.util.Mth.m_14169_(Math.max(0f, c) / 3f, 1f, 1f);
            g.m_280168_().m_85836_();
            // The z offset of 200 sits between the paired pose-stack calls on g, so it applies
            // only to the two rectangles drawn here.
            g.m_280168_().m_252880_(0, 0, 200);
            // The black track spans x+2 to x+15 over rows y+13 to y+15; the coloured fill then
            // covers x+2 to x+2+w on row y+13.
            g.m_280509_(x + 2, y + 13, x + 15, y + 15, 0xff000000);
            g.m_280509_(x + 2, y + 13, x + 2 + w, y + 14, 0xff000000 | col);
            g.m_280168_().m_85849_();
            return false;
        };
        for (String id : com.lk.electrical68.item.Chargeables.foreignIds()) {
            Item it = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
                    new net.minecraft.resources.ResourceLocation(id));
            // Ids that resolve to null or to Items.f_41852_ register nothing; every remaining item
            // shares the one decorator instance.
            if (it != null && it != net.minecraft.world.item.Items.f_41852_) event.register(it, deco);
        }
    }

    /** Show the charge left in foreign batteries; our own chargeable items are skipped. */
    private static void tooltips(ItemTooltipEvent event) {
        ItemStack s = event.getItemStack();
        // Own ChargeableItem stacks return early, as does any stack whose id isn't in
        // foreignIds().
        if (s.m_41720_() instanceof com.lk.electrical68.item.ChargeableItem) return;
        if (!com.lk.electrical68.item.Chargeables.foreignIds()
                .contains(com.lk.electrical68.item.Chargeables.idOf(s))) return;
        // Charge is rounded to a whole percent and only values above 20 show in aqua, so 21 is
        // aqua while 20 is red.
        int c = Math.round(com.lk.electrical68.item.Chargeables.getCharge(s));
        event.getToolTip().add(Component.m_237110_("tooltip.electrical68.battery", c + "%")
                .m_130940_(c > 20 ? ChatFormatting.AQUA : ChatFormatting.RED));
        event.getToolTip().add(Component.m_237115_("tooltip.electrical68.recharge_hint")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /** The "Electrics" config button in the bottom-left corner of the vanilla Options screen. */
    private static void optionsButton(net.minecraftforge.client.event.ScreenEvent.Init.Post event) {
        // Any other screen returns at once; the 80 by 20 button sits at x = 4, y = opts.f_96544_ -
        // 24 and opens ElectricsScreen with the Options screen as parent.
        if (!(event.getScreen() instanceof net.minecraft.client.gui.screens.OptionsScreen opts)) return;
        event.addListener(net.minecraft.client.gui.components.Button
                .m_253074_(Component.m_237113_("⚡ Electrics"), b -> Minecraft.m_91087_()
                        .m_91152_(new com.lk.electrical68.screen.ElectricsScreen(opts)))
                .m_252987_(4, opts.f_96544_ - 24, 80, 20).m_253136_());
    }

    private static void overlays(net.minecraftforge.client.event.RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("electrical68_hud", HudOverlay.INSTANCE);
    }

    /** Drop the client caches of the world we are leaving. */
    private static void loggedOut(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        // pending gets a fresh empty tag and PowerGate.CLIENT is cleared too, so nothing from the
        // old world carries into the next one.
        ClientAccess.WIRES.clear();
        ClientAccess.pending = new net.minecraft.nbt.CompoundTag();
        com.lk.electrical68.grid.PowerGate.CLIENT.clear();
    }
}
