/*
 * Connects the client side at startup: init subscribes handlers on the Forge event bus for runtime
 * events and on the mod event bus for registration events such as shaders and key mappings. The
 * prototype_pain moodles are registered only when that mod is loaded, deferred to client setup.
 * Within this class, render draws outlines of nearby regulator areas and the configurator's
 * selection while either item is held in the main hand. fireTooltips appends burn state and
 * relight hints to torch and lantern tooltips.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.ConfiguratorItem;
import com.lk.thermal68.Regulators;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.ThermalRegulatorBlockEntity;
import com.lk.thermal68.client.sea.BossHud;
import com.lk.thermal68.client.sea.DeepDark;
import com.lk.thermal68.client.sea.DeepRenderers;
import com.lk.thermal68.client.sea.ScaleArmorClient;
import com.lk.thermal68.client.sea.SeaRenderers;
import com.lk.thermal68.client.sea.SonarHud;
import com.lk.thermal68.fire.FireBlocks;
import com.lk.thermal68.fire.FireRegistry;
import com.lk.thermal68.fire.Lanterns;
import com.lk.thermal68.fire.Torches;
import com.lk.thermal68.sea.SeaFood;
import com.lk.thermal68.thirst.ThirstCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Client-side wiring: event listeners, moodles and the regulator area preview. */
public final class ThermalClient {

    private ThermalClient() {
    }

    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(ThermalClient::render);
        MinecraftForge.EVENT_BUS.addListener(SmokeClient::tick);
        MinecraftForge.EVENT_BUS.addListener(SmokeClient::fog);
        MinecraftForge.EVENT_BUS.addListener(SmokeClient::fogColor);
        MinecraftForge.EVENT_BUS.addListener(DrugVisuals::tick);
        MinecraftForge.EVENT_BUS.addListener(DrugVisuals::frame);
        MinecraftForge.EVENT_BUS.addListener(DrugVisuals::angles);
        MinecraftForge.EVENT_BUS.addListener(DrugVisuals::fov);
        MinecraftForge.EVENT_BUS.addListener(DrugVisuals::render);
        // Shader, key and layer registration belongs on the mod bus; the rest here are Forge bus
        // listeners.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(DrugVisuals::registerShaders);
        MinecraftForge.EVENT_BUS.addListener(HeartClient::tick);
        MinecraftForge.EVENT_BUS.addListener(DrinkKey::tick);
        MinecraftForge.EVENT_BUS.addListener(Wheel::tick);
        PackGuard.register();
        PoisonClient.register();
        MinecraftForge.EVENT_BUS.addListener(CrawlKey::tick);
        SeaClient.register();
        NameTags.register();
        BandanaLayer.init(
                FMLJavaModLoadingContext.get().getModEventBus());
        BodyClient.register();
        SeaRenderers.register(
                FMLJavaModLoadingContext.get().getModEventBus());
        DeepRenderers.register(
                FMLJavaModLoadingContext.get().getModEventBus());
        // Register seawater as a drink with the thirst compat.
        MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.AddReloadListenerEvent e)
                -> ThirstCompat.registerDrink(SeaFood.SEAWATER.get()));
        ScaleArmorClient.register(
                FMLJavaModLoadingContext.get().getModEventBus());
        SonarHud.register();
        BossHud.register();
        DeathRecap.register();
        DeepDark.register();
        NecroVision.register();
        HearingClient.register();
        BulletClient.register();
        MixerDumpButton.register();
        InjuryClient.register();
        WeedMoodles.register();
        DeathAudio.register();
        InjuryButtons.register();
        LimbLayout.register();
        VomitClient.register();
        AmputeeArmor.register();
        ColdShake.register();
        PiggybackClient.register();
        FMLJavaModLoadingContext.get().getModEventBus().addListener(DrinkKey::register);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(Wheel::register);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(CrawlKey::register);
        MinecraftForge.EVENT_BUS.addListener(DrugAudio::onSound);
        MinecraftForge.EVENT_BUS.addListener(DrugAudio::onStream);
        MinecraftForge.EVENT_BUS.addListener(DrugAudio::tick);
        MinecraftForge.EVENT_BUS.addListener(HeartClient::ownHeart);
        MinecraftForge.EVENT_BUS.addListener(ThermalClient::fireTooltips);
        EndItButton.register();
        // The moodle classes extend prototype_pain types, so they are only touched when that mod
        // is present.
        if (ModList.get().isLoaded("prototype_pain")) {
            FMLJavaModLoadingContext.get().getModEventBus().addListener(
                    (FMLClientSetupEvent e) -> e.enqueueWork(() -> {
                        WetMoodle.register();
                        SweatMoodle.register();
                        StarveMoodles.register();
                        DirtyMoodle.register();
                        PoisonMoodle.register();
                        NecroMoodle.register();
                        InjuryMoodles.register();
                        SeaMoodles.register();
                        SeaMoodles.registerBody();
                        WeedMoodles.registerMoodles();
                        ImpairedHearingMoodle.register();
                        RestingMoodle.register();
                        LodgedMoodle.register();
                    }));
        }
        FMLJavaModLoadingContext.get().getModEventBus().addListener(DrugAudio::onLoad);
    }

    private static void render(RenderLevelStageEvent e) {
        // The event fires at several stages per frame; drawing only after translucent blocks keeps
        // outlines from being covered.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        ItemStack held = mc.f_91074_.m_21205_();
        // The configurator also shows its corner selection; the regulator item shows only the
        // areas.
        boolean config = held.m_41720_() instanceof ConfiguratorItem;
        if (!config && !held.m_150930_(Thermal68.REGULATOR_ITEM.get())) return;

        PoseStack ps = e.getPoseStack();
        Vec3 cam = e.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110504_());
        ps.m_85836_();
        // Shifting by the negative camera position lets the boxes use world coordinates.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        for (ThermalRegulatorBlockEntity be : Regulators.in(mc.f_91073_)) {
            // Squared distance compared with 48², so only regulators within 48 blocks are drawn.
            if (be.m_58899_().m_123331_(mc.f_91074_.m_20183_()) > 48 * 48) continue;
            boolean on = be.isRunning();
            // Running regulators are light blue, stopped ones grey; the 0.01 growth keeps lines
            // off the block faces.
            LevelRenderer.m_109646_(ps, vc, be.area().m_82406_(0.01),
                    on ? 0.3f : 0.6f, on ? 0.8f : 0.6f, on ? 1f : 0.6f, 1f);
        }
        if (config) {
            BlockPos a = ConfiguratorItem.corner(held, "A");
            BlockPos b = ConfiguratorItem.corner(held, "B");
            if (a != null) {
                // With only corner A set, the box covers that single block.
                BlockPos bb = b != null ? b : a;
                // Adding 1 to the max corner covers the far block fully: corners (0,0,0) and
                // (2,1,3) give a box from 0,0,0 to 3,2,4.
                AABB box = new AABB(
                        Math.min(a.m_123341_(), bb.m_123341_()), Math.min(a.m_123342_(), bb.m_123342_()), Math.min(a.m_123343_(), bb.m_123343_()),
                        Math.max(a.m_123341_(), bb.m_123341_()) + 1, Math.max(a.m_123342_(), bb.m_123342_()) + 1, Math.max(a.m_123343_(), bb.m_123343_()) + 1);
                LevelRenderer.m_109646_(ps, vc, box.m_82400_(0.01), 1f, 0.75f, 0.2f, 1f);
            }
        }
        // Pops the push from before the loop, then flushes the buffered lines of that render type.
        ps.m_85849_();
        buffers.m_109912_(RenderType.m_110504_());
    }

    /** Fire tooltips: burn state of torches and lanterns, and relight hints for
     *  burnt torches and unlit lanterns. */
    private static void fireTooltips(ItemTooltipEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        ItemStack s = e.getItemStack();
        if (mc.f_91073_ == null) return;
        // Burn-state lines on torches and lanterns appear only when burnout is on in this level;
        // the relight hints always show.
        boolean burnout = FireBlocks.burnout(mc.f_91073_);
        if (s.m_150930_(Items.f_42000_)) {
            if (burnout) e.getToolTip().add(Torches.tooltip(s, mc.f_91073_.m_46467_()));
        } else if (s.m_150930_(Items.f_42778_)) {
            if (burnout) e.getToolTip().add(Lanterns.tooltip(s, mc.f_91073_));
        } else if (s.m_150930_(FireRegistry.BURNT_TORCH_ITEM.get())) {
            e.getToolTip().add(Component.m_237113_(
                    "Burnt out. Right-click the air to light them again, or place one and right-click it.")
                    .m_130940_(ChatFormatting.GRAY));
        } else if (s.m_150930_(FireRegistry.UNLIT_LANTERN_ITEM.get())) {
            e.getToolTip().add(Component.m_237113_(
                    "Out of oil. Craft it with coal or charcoal, or place it and right-click it with some.")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

}
