/*
 * Checks that the mod's items, effect, block entity and loot entry are registered under the
 * thermal68 namespace. It also checks that the creative tab leaves out items TaCZ replaces and
 * that a removed item id is set to be ignored. It then handles drink and end-it packets the way
 * the server would receive them and reads the thirst and health results, and finally checks the
 * temperature offset from the season cycle.
 */
package com.lk.thermal68;

import static com.lk.thermal68.Play.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.deeparms68.DeepArms68;
import com.lk.deeparms68.TaczBridge;
import com.lk.start.TestHost;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.DrinkPacket;
import com.lk.thermal68.net.EndItPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.sea.SeaItems;

import dev.ghen.thirst.foundation.common.capability.IThirst;
import dev.ghen.thirst.foundation.common.capability.ModCapabilities;

import java.util.List;
import java.util.Map;

import net.adinvas.prototype_pain.limbs.Limb;
import net.adinvas.prototype_pain.limbs.PlayerHealthData;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Registration (thA-2) and the bridges to other mods and parts (thA-40). */
class BridgeTest {
    @BeforeAll
    static void boot() { TestHost.boot(); }

    @Test
    void thA02_contentIsRegisteredTheTabListsItAndTheRemovedMushroomIdIsIgnored() {
        assertEquals(new ResourceLocation("thermal68", "thermal_regulator"), ForgeRegistries.ITEMS.getKey(Thermal68.REGULATOR_ITEM.get()));
        assertEquals(new ResourceLocation("thermal68", "necro_decay"), ForgeRegistries.MOB_EFFECTS.getKey(Thermal68.NECRO_DECAY.get()));
        // Both registry objects are present once registration has run.
        assertTrue(Thermal68.CLIPPINGS_LOOT.isPresent() && Thermal68.REGULATOR_BE.isPresent());
        // The tab's display list, reduced to items, serves both the presence and the absence
        // checks.
        List<Item> tab = Thermal68.TAB.get().displayItems().stream().map(ItemStack::m_41720_).toList();
        assertTrue(tab.contains(Thermal68.REGULATOR_ITEM.get()) && tab.contains(Thermal68.NEOSPORIN.get()));
        // With TaCZ, the sea items it replaces are left out of the tab.
        for (RegistryObject<? extends Item> r : SeaItems.ALL)
            if (TaczBridge.legacyIds().contains(r.getId().m_135815_()))
                assertEquals(!DeepArms68.taczLoaded(), tab.contains(r.get()), r.getId().toString());
        // magic_mushroom is the removed id; old_thing is an unknown one used as a control.
        ResourceLocation gone = new ResourceLocation("thermal68", "magic_mushroom"), other = new ResourceLocation("thermal68", "old_thing");
        MissingMappingsEvent missing = new MissingMappingsEvent(Map.of(ForgeRegistries.Keys.ITEMS, List.of(gone, other)));
        MinecraftForge.EVENT_BUS.post(missing);
        var mappings = missing.getMappings(ForgeRegistries.Keys.ITEMS, "thermal68");
        // The removed mushroom id is marked as ignore.
        assertEquals("ignore", mappings.get(0).action);
        // The other id gets no action, so it falls back to the default.
        assertEquals(null, mappings.get(1).action, "anything else keeps the default handling");
    }

    @Test
    void thA40_theDrinkKeySipsWaterEndItEndsAPlayerAndSeasonsWarmTheSummer() {
        IThirst thirst = p().getCapability(ModCapabilities.PLAYER_THIRST).orElse(null);
        BlockPos water = new BlockPos(62700, 69, 60001);
        Play.at(new BlockPos(62700, 70, 60000));
        // Water goes at the target, and stone two blocks along for the negative case.
        Play.set(water, Blocks.f_49990_.m_49966_());
        Play.set(water.m_7918_(2, 0, 0), Blocks.f_50069_.m_49966_());
        thirst.setThirst(10);
        // Drinking from stone leaves thirst at 10.
        ThermalNetwork.CHANNEL.sendToServer(new DrinkPacket(water.m_7918_(2, 0, 0)));
        assertEquals(10, thirst.getThirst(), "stone isn't water");
        // Three ticks pass so the sip cooldown has ended before the real drink.
        Play.tick(3);
        ThermalNetwork.CHANNEL.sendToServer(new DrinkPacket(water));
        // One sip restores 3, taking thirst from 10 to 13.
        assertEquals(13, thirst.getThirst());
        ThermalNetwork.CHANNEL.sendToServer(new DrinkPacket(water));
        // A second sip in the same tick is refused by the 3-tick cooldown.
        assertEquals(13, thirst.getThirst(), "one sip every 3 ticks");
        thirst.setThirst(20);

        ServerPlayer done = Play.other("Done", new BlockPos(62700, 70, 60005));
        // A server-bound context that carries the second player lets the packet be handled as if
        // that player had sent it.
        var context = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, done);
        new EndItPacket().handle(() -> context);
        assertFalse(done.m_6084_());
        // Ending it kills the player and marks the head as amputated in the pain data.
        PainData.with(done, d -> assertTrue(((PlayerHealthData) d).isAmputated(Limb.HEAD)));

        // Serene Seasons' mid summer warms a temperate place by 10 degrees.
        var seasons = sereneseasons.season.SeasonHandler.getSeasonSavedData(Play.level());
        int before = seasons.seasonCycleTicks;
        try {
            // Four sub-season lengths into the cycle gives sub-season index 4, which the next
            // assertion expects.
            seasons.seasonCycleTicks = 4 * sereneseasons.season.SeasonTime.ZERO.getSubSeasonDuration();
            assertEquals(4, Seasons.subSeason(Play.level()));
            // A temperate spot at the origin is warmed by exactly 10.
            assertEquals(10f, Seasons.offset(Play.level(), BlockPos.f_121853_), 1e-4f);
        } finally {
            seasons.seasonCycleTicks = before;
        }
    }
}
