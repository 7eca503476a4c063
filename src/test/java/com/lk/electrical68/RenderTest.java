/*
 * Runs client drawing code against world state built by the Act helpers and passes as long as
 * nothing throws. The tests cover the wire overlay posted as a RenderLevelStageEvent, three
 * block-entity renderers, the HUD overlay while a wire draft is pending, and two entity renderers.
 * Each draw goes through assertDoesNotThrow with a fresh PoseStack and, for the renderers, the
 * client's buffer source. Where a test puts an item in a player's hand, it empties that hand again
 * before returning.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.client.BlastingMachineRenderer;
import com.lk.electrical68.client.CanoeRenderer;
import com.lk.electrical68.client.CarvedRenderer;
import com.lk.electrical68.client.ClientAccess;
import com.lk.electrical68.client.DeviceRenderer;
import com.lk.electrical68.client.FuelBarrelRenderer;
import com.lk.electrical68.client.HudOverlay;
import com.lk.electrical68.device.CarvedReinforcedBlockEntity;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.entity.FuelBarrelEntity;
import com.lk.electrical68.raid.BlastingMachineBlockEntity;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.electrical68.vehicle.Canoe;
import com.lk.start.TestHost;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * elB-7 to elB-10: the client's drawing. The stand-in draws nothing, so these run each drawing
 * job through the stand-in client on real world state and check that it gets through.
 */
class RenderTest {
    /**
     * Set in boot only after TestHost.boot(), so every test reads the client instance the host
     * created.
     */
    static Minecraft mc;

    @BeforeAll
    static void boot() {
        TestHost.boot();
        mc = Minecraft.m_91087_();
    }

    /**
     * A new stack on every call, so no draw inherits transforms pushed by another.
     */
    private static PoseStack pose() { return new PoseStack(); }

    @Test
    void elB7_theWireOverlayDrawsTheMirroredWires() {
        // Generator and lamp are four blocks apart and wired port 0 to port 0. The assertFalse
        // checks that the wire reached ClientAccess before anything is drawn.
        BlockPos g = new BlockPos(1300, 64, 1300), l = new BlockPos(1304, 64, 1300);
        device(DeviceType.TEST_GENERATOR, g);
        device(DeviceType.CAGE_LAMP, l);
        wire(g, 0, l, 0);
        assertFalse(ClientAccess.wires().isEmpty());
        // The client player stands between the two devices with the wire stripper in the main hand
        // when AFTER_ENTITIES is posted on the event bus.
        mc.f_91074_.m_6034_(1302, 64, 1302);
        mc.f_91074_.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, stack(ModRegistry.WIRE_STRIPPER.get()));
        assertDoesNotThrow(() -> MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                mc.f_91060_, pose(), new Matrix4f(), 0, 0f, mc.f_91063_.m_109153_(), null)));
        // Clears the hand so the stripper does not carry over into later tests.
        mc.f_91074_.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void elB8_machineRenderersDrawTheirBlockEntities() {
        BlockPos m = new BlockPos(1310, 64, 1300), c = new BlockPos(1312, 64, 1300), d = new BlockPos(1314, 64, 1300);
        set(m, ModRegistry.BLASTING_MACHINE.get());
        BlastingMachineBlockEntity machine = (BlastingMachineBlockEntity) level().m_7702_(m);
        // A link is added to the list directly, six and three blocks off, so the renderer has one
        // to draw without any cord being laid.
        machine.links.add(m.m_7918_(6, 0, 3));
        set(c, ModRegistry.CARVED_REINFORCED.get());
        DeviceBlockEntity lamp = device(DeviceType.CAGE_LAMP, d);
        var buffers = mc.m_91269_().m_110104_();
        assertDoesNotThrow(() -> {
            new BlastingMachineRenderer(new BlockEntityRendererProvider.Context()).m_6922_(machine, 0f, pose(), buffers, 0xF000F0, 0);
            new CarvedRenderer(new BlockEntityRendererProvider.Context()).m_6922_((CarvedReinforcedBlockEntity) level().m_7702_(c), 0f, pose(), buffers, 0xF000F0, 0);
            new DeviceRenderer(new BlockEntityRendererProvider.Context()).m_6922_(lamp, 0f, pose(), buffers, 0xF000F0, 0);
        });
    }

    @Test
    void elB9_theHudOverlayDrawsWhileLayingAWire() {
        BlockPos g = new BlockPos(1320, 64, 1300);
        device(DeviceType.TEST_GENERATOR, g);
        hold(g.m_7918_(0, 0, 2), new ItemStack(ModRegistry.wire(net.minecraft.world.item.DyeColor.GRAY.m_41060_(), false), 4));
        // clickPort starts the draft through the server player dev(). The client player then gets
        // a copy of that held stack, and the assert checks that the pending draft reached
        // ClientAccess.
        clickPort(g, 0);
        mc.f_91074_.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, dev().m_21205_().m_41777_());
        assertFalse(ClientAccess.pending.m_128456_(), "the draft reached the client");
        // 854 and 480 are passed as the screen width and height.
        assertDoesNotThrow(() -> HudOverlay.INSTANCE.render(new ForgeGui(mc), new GuiGraphics(), 0f, 854, 480));
        sneak(true);
        use();
        sneak(false);
        // Both the client hand and the server player's held item are emptied before returning.
        mc.f_91074_.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        hold(g, ItemStack.f_41583_);
    }

    @Test
    void elB10_entityRenderersDrawBarrelsAndCanoes() {
        // Both entities below are constructed but never added to the level; each renderer receives
        // them directly.
        var ctx = new EntityRendererProvider.Context(mc.m_91290_(), mc.m_91291_(), null, null, mc.m_91098_(), mc.m_167973_(), mc.f_91062_);
        FuelBarrelEntity barrel = new FuelBarrelEntity(level(), new Vec3(1330, 64, 1300), 100, null, 0);
        Canoe canoe = new Canoe(ModRegistry.CANOE.get(), level());
        var buffers = mc.m_91269_().m_110104_();
        assertDoesNotThrow(() -> {
            new FuelBarrelRenderer(ctx).m_7392_(barrel, 0f, 0f, pose(), buffers, 0xF000F0);
            new CanoeRenderer(ctx).m_7392_(canoe, 0f, 0f, pose(), buffers, 0xF000F0);
        });
    }
}
