package com.lk.villages68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.WorldSettings;
import com.lk.nights68.economy.Wallet;
import com.lk.villages68.block.GeneratorBlock;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.SettlerEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What a day's turn brings: the towns' upkeep and growth, their projects, healing grudges, and the war. */
class DailyTest {
    private static Settlement thriving, thirsty, target;
    private static int settledBefore;
    private static final List<String> SAID = new ArrayList<>();

    /** Two towns by Dev, a weak town among raider camps far off, then the world turns one day. */
    @BeforeAll
    static void aDayPasses() {
        WorldSettings w = V.settings();
        int danger = w.villageDanger;
        // The world's first tick turns its first day: past that, only the day ahead counts.
        V.run("tick 1");
        thriving = V.town(30000, V.Z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        thriving.settlers = 5;
        thriving.maxSettlers = 6;
        thriving.guards = thriving.maxGuards = 1;
        thriving.water = 30;
        thriving.dev = 400;
        thirsty = V.town(30100, V.Z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        thirsty.size = Settlement.Size.HAMLET;
        thirsty.settlers = 2;
        thirsty.maxSettlers = 4;
        thirsty.guards = thirsty.maxGuards = 0;
        thirsty.armoury = 2;
        thirsty.water = 0;
        thirsty.fuel = 0.3f;
        thirsty.generator = new BlockPos(30100, 64, V.Z + 5);
        thirsty.board = new BlockPos(30100, 64, V.Z);
        V.level().m_7731_(thirsty.generator, VRegistry.GENERATOR.get().m_49966_(), 3);
        V.level().m_7731_(thirsty.board, VRegistry.JOB_BOARD.get().m_49966_(), 3);
        V.floor(30050, V.Z, 80);

        target = V.town(40000, V.Z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        target.settlers = 1;
        for (int i = 0; i < 20; i++) {
            double a = i * Math.PI / 10;
            Settlement camp = V.town(40000 + (int) (320 * Math.cos(a)), V.Z + (int) (320 * Math.sin(a)), NpcFaction.REAVERS, Settlement.Kind.CAMP);
            camp.variant = Settlement.Variant.WARBAND;
            camp.guards = camp.maxGuards = 5;
        }

        V.at(30050, 64, V.Z);
        V.rep(NpcFaction.WARDENS, 100);
        w.villageDanger = 2;
        try {
            V.run("tick 200");
            settledBefore = V.in(SettlerEntity.class, thriving).size();
            int m = V.mark();
            V.run("tick " + (24000 - V.level().m_46467_() % 24000 + 1));
            SAID.add(V.since(m));
        } finally {
            w.villageDanger = danger;
        }
    }

    @Test
    void vi05_townsKeepTheirDailyUpkeep() {
        // A well-kept town thrives and grows a settler, who turns up to live there.
        assertEquals(Settlement.State.THRIVING, thriving.state);
        assertEquals(6, thriving.settlers);
        assertEquals(5, settledBefore);
        V.at(30050, 64, V.Z);
        V.run("tick 120");
        assertEquals(6, V.in(SettlerEntity.class, thriving).stream().filter(e -> e.settlementId() == thriving.id).count());
        // A town without water goes thirsty and struggles; its people feel it, and its generator goes dark.
        assertEquals(1, thirsty.thirstDays);
        assertEquals(Settlement.State.STRUGGLING, thirsty.state);
        assertFalse(V.level().m_8055_(thirsty.generator).m_61143_(GeneratorBlock.LIT));
        V.run("tick 400");
        for (SettlerEntity e : V.in(SettlerEntity.class, thirsty))
            if (e.settlementId() == thirsty.id) assertTrue(e.m_21023_(MobEffects.f_19597_), "slowed by thirst");
    }

    @Test
    void vi19_projectsAndAges() {
        // Far past its development, a town moves up an age.
        assertEquals(Age.CASTLE, thriving.age());
        assertTrue(SAID.get(0).contains(thriving.name + " has advanced to the Army Era!"), SAID.get(0));
        // A thirsty town asks for a well, and the board takes what Dev brings for it.
        assertEquals("well", thirsty.project);
        V.at(30100, 64, V.Z + 3);
        V.dev().m_150109_().m_6211_();
        V.dev().m_150109_().m_6836_(1, new ItemStack(Items.f_42594_, 64));
        V.dev().m_150109_().m_6836_(2, new ItemStack(Items.f_42446_, 2));
        V.money(0);
        V.use(thirsty.board, ItemStack.f_41583_);
        click("Town");
        int m = V.mark();
        click("Bring everything I can");
        click("Work");
        Minecraft.m_91087_().m_91152_(null);
        assertTrue(V.since(m).contains("Brought 66 for \"Dig a well\" (100% done): +31.20"), V.since(m));
        assertTrue(V.since(m).contains(thirsty.name + " finished a project: dig a well."));
        assertEquals(1, thirsty.extra[3]);
        assertEquals("", thirsty.project);
        assertEquals(31.2, Wallet.get(V.dev()), 0.001);
        // Nothing left to bring.
        assertTrue(V.dev().m_150109_().m_8020_(1).m_41619_());
    }

    private static void click(String label) {
        for (var c : Minecraft.m_91087_().f_91080_.m_6702_())
            if (c instanceof Button b && b.m_6035_().getString().equals(label)) {
                Minecraft.m_91087_().click(b.m_252754_() + 2, b.m_252907_() + 2, 0);
                return;
            }
        throw new AssertionError("no button " + label);
    }

    @Test
    void vi13_grudgesHealByTheDay() {
        assertEquals(112, Reputation.of(V.dev(), NpcFaction.WARDENS));
        V.run("/rep reset Dev");
    }

    @Test
    void vi08_raidersMarchOnAWeakTownAndFightForIt() {
        War war = War.get(V.level().m_7654_());
        War.Op raid = war.ops().stream().filter(o -> o.target == target.id).findFirst().orElse(null);
        assertNotNull(raid, "a war party set out");
        assertTrue(raid.reavers);
        assertTrue(V.run("/war").contains("On the march: Reavers from "));
        // Dev waits in the town, so the fight is fought where Dev can see it.
        V.floor(40000, V.Z, 65);
        V.at(40000, 64, V.Z);
        int m = V.mark();
        for (int i = 0; i < 140 && !raid.live && war.ops().contains(raid); i++) V.run("tick 100");
        assertTrue(raid.live, "it arrived and fights in the world");
        assertTrue(V.since(m).contains("The Reavers are attacking " + target.name + "!"));
        List<GuardEntity> fighters = V.level().m_6443_(GuardEntity.class, target.box(70), GuardEntity::atWar);
        assertEquals(raid.fighters.size(), fighters.size());
        assertTrue(fighters.stream().allMatch(g -> g.faction() == NpcFaction.REAVERS));
        // Nobody defends it: it falls, and the war reports it.
        V.run("tick 200");
        assertFalse(war.ops().contains(raid));
        assertEquals(NpcFaction.REAVERS, target.faction);
        assertTrue(V.since(m).contains("[War] " + target.name + " has fallen to the Reavers"), V.since(m));
    }
}
