package dev.velvito.client;

import dev.velvito.ModRegistry;
import dev.velvito.drink.BigJarItem;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only wiring, referenced via DistExecutor so a dedicated server never loads it. */
public final class ClientSetup {
    private ClientSetup() {}

    public static void init(IEventBus modBus) {
        // Screen and item-property registration are queued onto the main thread, because client
        // setup runs in parallel with other mods.
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(() -> {
            MenuScreens.m_96206_(ModRegistry.FRIDGE_MENU.get(),
                    (menu, inv, title) -> new FridgeScreen(menu, inv, title));
            // Big Jar: fill-level model override driven by how full the jar is.
            ItemProperties.m_174570_(ModRegistry.BIG_JAR.get(),
                    new ResourceLocation("velvito", "fill"),
                    (stack, level, entity, seed) -> BigJarItem.fraction(stack));
        }));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
            e.registerBlockEntityRenderer(ModRegistry.FOOD_SHELF_BE.get(), FoodShelfRenderer::new);
            e.registerBlockEntityRenderer(ModRegistry.DRYING_RACK_BE.get(), DryingRackRenderer::new);
        });
        // Big Jar: tint layer 0 with the colour of the fluid inside; other layers draw untinted.
        modBus.addListener((RegisterColorHandlersEvent.Item e) ->
                e.register((stack, layer) -> layer == 0 ? jarTint(stack) : 0xFFFFFFFF,
                        ModRegistry.BIG_JAR.get()));
    }

    /** The jar's colour for its contents: the fluid's own tint, or a fallback when it has none. */
    private static int jarTint(ItemStack stack) {
        var f = BigJarItem.contents(stack);
        // An empty jar returns white, so layer 0 keeps the texture's own colours.
        if (f.isEmpty()) return 0xFFFFFFFF;
        int c;
        // Any failure in the fluid's client extension counts as white, which then falls through to
        // the tag fallback below.
        try {
            c = IClientFluidTypeExtensions
                    .of(f.getFluid()).getTintColor(f); // 0xAARRGGBB
        } catch (Throwable t) {
            c = 0xFFFFFFFF;
        }
        // Only the RGB bits are tested, so a white tint with any alpha counts as having no tint.
        if ((c & 0x00FFFFFF) == 0x00FFFFFF) { // no tint of its own: pick a fallback by fluid tag
            c = f.getFluid().m_205067_(FluidTags.f_13132_) ? 0xE8641E : 0xD8CCB4;
        }
        // The fallback constants carry no alpha byte. OR-ing in 0xFF000000 makes every result
        // opaque, e.g. 0xE8641E becomes 0xFFE8641E.
        return c | 0xFF000000;
    }
}
