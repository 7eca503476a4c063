/*
 * Registers a camera block, a reinforced stone block with its item, a camera monitor and an
 * electrified fence under the securitycraft namespace. The tests then drive them through the E68
 * helpers. A security computer mounts a linked camera only while the camera's generator gives
 * power. The fence hurts a zombie only once it is wired. The reinforced chisel turns reinforced
 * stone into a carved block that only its owner can break, and that drops the stone when broken.
 * An AfterEach closes any screen a test opened, so no menu is left open for the next test.
 */
package com.lk.electrical68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.device.CarvedReinforcedBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.network.ActionPacket;
import com.lk.electrical68.network.E68Network;
import com.lk.electrical68.registry.ModRegistry;

import net.geforcemods.securitycraft.api.IReinforcedBlock;
import net.geforcemods.securitycraft.blocks.ElectrifiedIronFenceBlock;
import net.geforcemods.securitycraft.blocks.SecurityCameraBlock;
import net.geforcemods.securitycraft.entity.camera.SecurityCamera;
import net.geforcemods.securitycraft.items.CameraMonitorItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SecurityCraft's content, registered under its ids as the mod would (its API is in the stand-in). */
class SecurityCraftTest {
    /**
     * Marked with IReinforcedBlock so the chisel treats it as reinforced stone; the chisel test
     * places it with m_46597_.
     */
    static class ReinforcedStone extends Block implements IReinforcedBlock {
        ReinforcedStone() { super(BlockBehaviour.Properties.m_284310_()); }
    }

    /**
     * Hold the registered instances so the tests can place and compare them.
     */
    static Block camera, stone, fence;
    static Item monitor;

    @BeforeAll
    static void register() {
        com.lk.start.TestHost.boot();
        // A second run of register() returns here instead of registering the same ids again.
        if (camera != null) return;
        camera = BuiltInRegistries.f_256975_.register(new ResourceLocation("securitycraft", "security_camera"), new SecurityCameraBlock(BlockBehaviour.Properties.m_284310_()));
        stone = BuiltInRegistries.f_256975_.register(new ResourceLocation("securitycraft", "reinforced_stone"), new ReinforcedStone());
        // Gives stone an item form, which both the clone-item check and the drop check compare
        // against.
        BuiltInRegistries.f_257033_.register(new ResourceLocation("securitycraft", "reinforced_stone"), new BlockItem(stone, new Item.Properties()));
        monitor = BuiltInRegistries.f_257033_.register(new ResourceLocation("securitycraft", "camera_monitor"), new CameraMonitorItem(new Item.Properties()));
        fence = BuiltInRegistries.f_256975_.register(new ResourceLocation("securitycraft", "electrified_iron_fence"), new ElectrifiedIronFenceBlock(BlockBehaviour.Properties.m_284310_()));
    }

    /** A screen a test opened closes before the next test. */
    @org.junit.jupiter.api.AfterEach
    void closeScreen() { net.minecraft.client.Minecraft.m_91087_().m_91152_(null); }

    @Test
    void elA22_computerViewsLinkedCamerasOnlyWhilePowered() {
        // g powers the camera and g2 powers the computer, so cutting g alone unpowers the camera
        // while the computer stays on.
        BlockPos g = new BlockPos(8000, 64, 0), cam = new BlockPos(8003, 64, 0), g2 = new BlockPos(8000, 64, 4), pc = new BlockPos(8003, 64, 4);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.level().m_46597_(cam, camera.m_49966_());
        E68.place(DeviceType.TEST_GENERATOR, g2);
        E68.place(DeviceType.SECURITY_COMPUTER, pc);
        E68.link(g, 0, cam, 0);
        E68.link(g2, 0, pc, 0);
        E68.tick(21);

        // The monitor's tag is built by hand with one 'Cameras' entry: dimension, the camera's
        // packed position and the name Gate. Using it on the computer must report one camera
        // linked.
        ItemStack mon = new ItemStack(monitor);
        CompoundTag c = new CompoundTag();
        c.m_128359_("Dim", "minecraft:overworld");
        c.m_128356_("Pos", cam.m_121878_());
        c.m_128359_("Name", "Gate");
        ListTag list = new ListTag();
        list.add(c);
        mon.m_41784_().m_128365_("Cameras", list);
        E68.stand(E68.dev(), pc.m_7918_(1, 0, 2));
        // Counting messages first lets told() look only at messages that arrive afterwards.
        int seen = E68.dev().messages.size();
        E68.use(mon, pc, Direction.UP, Vec3.m_82512_(pc), false);
        assertTrue(E68.told(E68.dev(), seen).contains("cameras_linked 1"));

        CompoundTag args = new CompoundTag();
        args.m_128405_("index", 0);
        // Requests camera index 0. Success shows as m_8954_() on the server player becoming a
        // SecurityCamera.
        E68Network.sendToServer(new ActionPacket(pc, "term:camera", args));
        assertTrue(E68.dev().m_8954_() instanceof SecurityCamera);
        // Output 0 on g unpowers the camera. After 21 ticks the player's m_8954_() is the player
        // again, and camera_unpowered is reported.
        E68.act(g, "set:output", "value", 0);
        seen = E68.dev().messages.size();
        E68.tick(21);
        assertSame(E68.dev(), E68.dev().m_8954_());
        assertTrue(E68.told(E68.dev(), seen).contains("camera_unpowered"));
        // An unpowered camera can't be mounted.
        E68.stand(E68.dev(), pc.m_7918_(1, 0, 2));
        // The same request now leaves m_8954_() on the player.
        E68Network.sendToServer(new ActionPacket(pc, "term:camera", args));
        assertSame(E68.dev(), E68.dev().m_8954_());
    }

    @Test
    void elA22_electrifiedFenceShocksOnlyWhilePowered() {
        BlockPos g = new BlockPos(8000, 64, 40), f = new BlockPos(8003, 64, 40);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.level().m_46597_(f, fence.m_49966_());
        net.minecraft.world.entity.monster.Zombie z = new net.minecraft.world.entity.monster.Zombie(net.minecraft.world.entity.EntityType.f_20501_, E68.level());
        z.m_6034_(f.m_123341_() + 0.5, f.m_123342_(), f.m_123343_() + 0.5);
        E68.level().m_7967_(z);
        // Health is taken before any tick, so both later checks compare against the zombie's
        // starting value.
        float full = z.m_21223_();
        E68.tick(2);
        // Two unpowered ticks with the zombie standing on the fence must leave its health
        // unchanged.
        assertEquals(full, z.m_21223_(), "an unpowered fence's shock is cancelled");
        E68.link(g, 0, f, 0);
        E68.tick(21);
        assertTrue(z.m_21223_() < full);
        z.m_146870_();
    }

    @Test
    void elA32_carvedReinforcedBlockYieldsOnlyToItsOwner() {
        BlockPos p = new BlockPos(8000, 64, 20);
        E68.level().m_46597_(p, stone.m_49966_());
        // A second player using the chisel on this stone is refused with chisel_not_owner, and the
        // block is left as stone.
        E68.asRival(r -> {
            r.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.REINFORCED_CHISEL.get()));
            int seen = r.messages.size();
            r.f_8941_.useItemOn(r, E68.level(), r.m_21205_(), net.minecraft.world.InteractionHand.MAIN_HAND,
                    new net.minecraft.world.phys.BlockHitResult(Vec3.m_82512_(p), Direction.UP, p, false));
            assertTrue(E68.told(r, seen).contains("chisel_not_owner"));
        });
        // dev() is switched to creative with f_35937_ set for the chisel use. The finally block
        // restores survival and clears the flag even if the use throws.
        E68.dev().f_8941_.changeGameModeForPlayer(GameType.CREATIVE);
        E68.dev().m_150110_().f_35937_ = true;
        try {
            E68.use(new ItemStack(ModRegistry.REINFORCED_CHISEL.get()), p, Direction.UP, Vec3.m_82512_(p), false);
        } finally {
            E68.dev().f_8941_.changeGameModeForPlayer(GameType.SURVIVAL);
            E68.dev().m_150110_().f_35937_ = false;
        }
        // The carved block entity records dev()'s m_20148_() as owner.
        assertTrue(E68.level().m_7702_(p) instanceof CarvedReinforcedBlockEntity cr && cr.getOwner().equals(E68.dev().m_20148_()));
        var state = E68.level().m_8055_(p);
        // The clone item of the carved block is stone's item, not a carved one.
        assertSame(stone.m_5456_(), state.m_60734_().getCloneItemStack(state, null, E68.level(), p, E68.dev()).m_41720_());
        E68.asRival(r -> {
            // For the rival, m_60625_ is 0, and breaking leaves the carved block in place.
            assertEquals(0f, state.m_60625_(r, E68.level(), p));
            r.f_8941_.m_9280_(p);
        });
        assertSame(ModRegistry.CARVED_REINFORCED.get(), E68.level().m_8055_(p).m_60734_());
        assertTrue(state.m_60625_(E68.dev(), E68.level(), p) > 0);
        // The owner, holding Items.f_42385_, breaks it: the position reads m_60795_() and a stone
        // item entity appears within one block.
        E68.dev().m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.item.Items.f_42385_));
        E68.dev().f_8941_.m_9280_(p);
        assertTrue(E68.level().m_8055_(p).m_60795_());
        assertTrue(E68.level().m_45976_(ItemEntity.class, new AABB(p).m_82400_(1)).stream().anyMatch(e -> e.m_32055_().m_150930_(stone.m_5456_())));
    }
}
