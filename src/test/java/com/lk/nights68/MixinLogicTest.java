/*
 * Checks behaviour the mod adds to other code: boomerang enchantments and a held wind-up that
 * change throw speed and return distance, logs placed by a player being exempt from tree felling
 * until they are broken, and the anvil stripping an item's repair cost. Boomerangs carry
 * enchantments written straight into their NBT and are spawned by hand, and private fields and
 * methods are reached by reflection.
 */
package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.mixin.AnvilMixin;
import com.lk.nights68.trees.PlacedLogs;
import com.lk.start.Start;
import com.lk.start.TestHost;
import com.oblivioussp.spartanweaponry.entity.projectile.BoomerangEntity;
import com.oblivioussp.spartanweaponry.item.BoomerangItem;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

class MixinLogicTest {
    /**
     * The item is made here, outside any registry, only to carry enchantment NBT into the entity.
     */
    private static final Item BOOMERANG = new BoomerangItem(new Item.Properties());

    /**
     * Writes both enchantments as raw id and level entries under the Enchantments tag, so no
     * enchanting step is needed.
     */
    private static ItemStack boomerang(int quick, int far) {
        ItemStack s = new ItemStack(BOOMERANG);
        ListTag list = new ListTag();
        for (String[] e : new String[][]{{"nights68:quick_throw", "" + quick}, {"nights68:far_flight", "" + far}}) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", e[0]);
            t.m_128405_("lvl", Integer.parseInt(e[1]));
            list.add(t);
        }
        s.m_41784_().m_128365_("Enchantments", list);
        return s;
    }

    /**
     * The boomerang is owned by the player and starts at speed 1 along x; its speed and distance
     * are read after it has been added to the level.
     */
    private static BoomerangEntity thrown(ItemStack weapon) throws Exception {
        BoomerangEntity b = new BoomerangEntity(TestHost.level(), Start.player);
        b.setWeapon(weapon);
        b.m_20256_(new Vec3(1, 0, 0));
        TestHost.level().m_7967_(b);
        return b;
    }

    /**
     * The return distance is a private field, so it is read by reflection.
     */
    private static double distance(BoomerangEntity b) throws Exception {
        var f = BoomerangEntity.class.getDeclaredField("distanceToReturn");
        f.setAccessible(true);
        return f.getDouble(b);
    }

    @Test
    void ni37_boomerangEnchantsAndAWindUpSpeedTheThrow() throws Exception {
        TestHost.boot();
        // the Quick Throw level the charge-time mixin reads
        assertEquals(2, Boomerangs.quickThrow(boomerang(2, 0)));
        assertEquals(0, Boomerangs.quickThrow(new ItemStack(Items.f_42411_)));
        BoomerangEntity quick = thrown(boomerang(2, 3));
        // Quick Throw 2 raises the starting speed of 1 to 1.2, and Far Flight 3 makes the base
        // distance of 16 go 1.75 times as far, to 28.
        assertEquals(1.2, quick.m_20184_().m_82553_(), 1e-9);
        assertEquals(16 * 1.75, distance(quick), 1e-9);
        // held 40 ticks past a full charge (the tick's use sees 40 on the 61st): +60% speed, 2.2 times as far
        assertTrue(windUp(61).contains("+60% throw speed"), "the wind-up bar fills while held");
        // The bonus from windUp goes to the next boomerang thrown, here one with no enchantments.
        BoomerangEntity wound = thrown(boomerang(0, 0));
        assertEquals(1.6, wound.m_20184_().m_82553_(), 1e-6);
        assertEquals(16 * 2.2, distance(wound), 1e-5);
        // released before the full charge: no bonus
        windUp(10);
        // Released after only 10 ticks, the throw keeps the base speed of 1.0.
        assertEquals(1.0, thrown(boomerang(0, 0)).m_20184_().m_82553_(), 1e-9);
        Start.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    /** Dev holds the use key with a boomerang for some ticks, then lets go. */
    private static String windUp(int ticks) {
        // Stops any use in progress so the hold starts from zero; the same call at the end lets go
        // of the item.
        Start.player.m_5810_();
        Start.player.m_21008_(InteractionHand.MAIN_HAND, boomerang(0, 0));
        Start.player.f_8941_.useItem(Start.player, TestHost.level(), Start.player.m_21205_(), InteractionHand.MAIN_HAND);
        // The ticks' output includes the wind-up bar's message.
        String said = TestHost.run("tick " + ticks);
        Start.player.m_5810_();
        return said;
    }

    @Test
    void ni38_blocksAPlayerPlacedAreExemptFromFellingUntilBroken() {
        TestHost.boot();
        // Two logs sit one above the other; only the lower one gets a place event with a player,
        // and the upper one's event has no entity.
        BlockPos placed = new BlockPos(500, 64, 40), wild = new BlockPos(500, 65, 40);
        TestHost.level().m_46597_(placed, Blocks.f_50182_.m_49966_());
        TestHost.level().m_46597_(wild, Blocks.f_50182_.m_49966_());
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(TestHost.level(), placed,
                Blocks.f_50182_.m_49966_(), Blocks.f_50069_.m_49966_(), Start.player));
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(TestHost.level(), wild,
                Blocks.f_50182_.m_49966_(), Blocks.f_50069_.m_49966_(), null));
        assertTrue(PlacedLogs.exempt(TestHost.level(), placed));
        assertFalse(PlacedLogs.exempt(TestHost.level(), wild));
        // anyPlaced is true as long as at least one position in the list is exempt.
        assertTrue(PlacedLogs.anyPlaced(TestHost.level(), List.of(wild, placed)));
        Start.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Breaking the placed log with an empty hand removes its exemption.
        Start.player.f_8941_.m_9280_(placed);
        assertFalse(PlacedLogs.exempt(TestHost.level(), placed));
    }

    @Test
    void ni39_theAnvilMixinStripsTheRepairCost() throws Exception {
        // strip is private and static, so it is called by reflection with a null target.
        Method strip = AnvilMixin.class.getDeclaredMethod("strip", ItemStack.class);
        strip.setAccessible(true);
        ItemStack sword = new ItemStack(Items.f_42383_);
        sword.m_41784_().m_128405_("RepairCost", 7);
        sword.m_41784_().m_128405_("Damage", 3);
        strip.invoke(null, sword);
        assertFalse(sword.m_41783_().m_128441_("RepairCost"));
        // Only the repair cost is removed, and the damage value stays.
        assertEquals(3, sword.m_41783_().m_128451_("Damage"));
        // An empty stack must go through without throwing.
        strip.invoke(null, ItemStack.f_41583_);
    }
}
