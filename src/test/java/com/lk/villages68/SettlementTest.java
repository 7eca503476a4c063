/*
 * Exercises how villages become settlements and how those settlements are built, peopled, greeted
 * and queried through the /settlement and /war commands, all driven through the V helper. The
 * village() helper generates a plains structure, puts Dev at its centre and ticks until
 * Settlements can look it up. V.town sets up finished towns at spread-out coordinates. Tests set
 * Settlement fields such as built, buildings, settlers, guards and kind directly to reach a state.
 * They then check the chat text V.run returns, packets in Dev's connection's sent list and blocks
 * in the level. takeDown clears the four spots near spawn once every test has run.
 */
package com.lk.villages68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.villages68.block.GeneratorBlock;
import com.lk.villages68.block.JobBoardBlock;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Member;
import com.lk.villages68.entity.Profession;
import com.lk.villages68.entity.SettlerEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Settlements found, built, peopled and entered, and the /settlement and /war commands. */
class SettlementTest {
    /** The host's villager: its type isn't among those the project names. */
    private static final EntityType<Villager> VILLAGER = EntityType.Builder.<Villager>m_20704_(Villager::new, MobCategory.MISC).m_20712_("villager");

    /** A plains village generates at x, z on flat stone and Dev walks up to it. */
    private static Settlement village(int x, int z) {
        V.floor(x, z, 90);
        Structure st = V.level().m_9598_().m_175515_(Registries.f_256944_).m_7745_(new ResourceLocation("minecraft", "village_plains"));
        // The single anonymous piece spans 30 blocks each side of the centre and y 64 to 72, a 61
        // by 61 footprint that the settlement is discovered from.
        V.level().addStructure(st, new ChunkPos(new BlockPos(x, 64, z)), new StructureStart(List.of(
                new StructurePiece(new BoundingBox(x - 30, 64, z - 30, x + 30, 72, z + 30)) {})));
        V.at(x, 64, z);
        // village() depends on the settlement being registered within these 41 ticks; callers such
        // as vi02 assert the result isn't null.
        V.run("tick 41");
        return Settlements.get(V.level().m_7654_()).at(new BlockPos(x, 64, z));
    }

    /** The places near spawn are taken down again, ground and buildings. */
    @AfterAll
    static void takeDown() {
        // The four centres are those used by village() in vi02 and vi03, the fortress in vi03 and
        // village() in vi04; towns made with V.town aren't cleared here.
        for (int[] p : new int[][]{{400, -400}, {-400, 400}, {-400, 1000}, {-400, -400}}) V.clear(p[0], p[1], 120);
    }

    /**
     * Only living mobs inside s.box(24) whose Member settlementId equals s.id count, so tests can
     * compare the people actually present with the settler and guard numbers on the books.
     */
    private static List<Mob> members(Settlement s) {
        return V.level().m_6443_(Mob.class, s.box(24), e -> e instanceof Member m && m.settlementId() == s.id && e.m_6084_());
    }

    @Test
    void vi02_villageNearPlayerBecomesSettlement() {
        Settlement s = village(400, -400);
        assertNotNull(s, "the village near Dev is on the books");
        // Near spawn a place is always a living town of the Wardens or the Drifters, fully staffed.
        assertTrue(s.friendlyTown());
        assertFalse(s.name.isEmpty());
        // Fully staffed means both counts already equal their maxima at the moment of discovery.
        assertEquals(s.maxSettlers, s.settlers);
        assertEquals(s.maxGuards, s.guards);
        // The chunk holding the village centre is recorded as seen, keyed by its m_45588_ value.
        assertTrue(Settlements.get(V.level().m_7654_()).seen(new ChunkPos(new BlockPos(400, 64, -400)).m_45588_()));

        // A second village running into the first is left as its countryside.
        int before = Settlements.get(V.level().m_7654_()).all().size();
        Structure st = V.level().m_9598_().m_175515_(Registries.f_256944_).m_7745_(new ResourceLocation("minecraft", "village_plains"));
        // The second village's centre is 70 blocks east of the first's at 400, -400, close enough
        // to be treated as part of its countryside.
        BlockPos next = new BlockPos(470, 64, -400);
        V.level().addStructure(st, new ChunkPos(next), new StructureStart(List.of(
                new StructurePiece(new BoundingBox(450, 64, -420, 490, 70, -380)) {})));
        V.run("tick 40");
        // An unchanged count means no second settlement was created, while the next assert shows
        // its chunk was still marked seen.
        assertEquals(before, Settlements.get(V.level().m_7654_()).all().size());
        assertTrue(Settlements.get(V.level().m_7654_()).seen(new ChunkPos(next).m_45588_()));
    }

    @Test
    void vi03_discoveredTownIsBuilt() {
        Settlement s = village(-400, 400);
        // The loop stops as soon as built reaches 2, the value the asserts below treat as
        // finished, or after 20 rounds of 20 ticks (400 ticks).
        for (int i = 0; i < 20 && s.built < 2; i++) V.run("tick 20");
        assertEquals(2, s.built);
        assertNotNull(s.generator);
        // The generator position must hold a GeneratorBlock, not just be set, and the job board is
        // checked the same way below.
        assertInstanceOf(GeneratorBlock.class, V.level().m_8055_(s.generator).m_60734_());
        assertNotNull(s.board);
        assertInstanceOf(JobBoardBlock.class, V.level().m_8055_(s.board).m_60734_());
        assertFalse(s.buildings.isEmpty());

        // A place made a fortress before anyone comes near is built of reinforced concrete, with its vault.
        V.floor(-400, 1000, 120);
        Structure st = V.level().m_9598_().m_175515_(Registries.f_256944_).m_7745_(new ResourceLocation("minecraft", "village_plains"));
        V.level().addStructure(st, new ChunkPos(new BlockPos(-400, 64, 1000)), new StructureStart(List.of(
                new StructurePiece(new BoundingBox(-430, 64, 970, -370, 72, 1030)) {})));
        V.at(-400, 64, 1000);
        Settlement fort = null;
        // Ticking one at a time catches the fort as soon as it is registered, before building
        // starts, because makefortress only takes an unbuilt settlement.
        for (int i = 0; i < 40 && fort == null; i++) {
            V.run("tick 1");
            fort = Settlements.get(V.level().m_7654_()).at(new BlockPos(-400, 64, 1000));
        }
        assertNotNull(fort);
        // Dev steps 400 blocks away, inside the 1500-block range makefortress searches, as the
        // refusal message in the next test shows.
        V.at(-400, 64, 1400);
        V.run("/settlement makefortress");
        assertEquals(Settlement.Kind.FORTRESS, fort.kind);
        V.at(-400, 64, 1000);
        // Fortress building gets a longer budget of up to 100 rounds of 20 ticks (2000 ticks).
        for (int i = 0; i < 100 && fort.built < 2; i++) V.run("tick 20");
        assertEquals(2, fort.built);
        assertNotNull(fort.vault);
        assertFalse(fort.turrets.isEmpty());
        BlockPos tower = fort.turrets.get(0);
        assertSame(VRegistry.TURRET.get(), V.level().m_8055_(tower).m_60734_());
        // The turret and the block at tower.m_7495_() are compared by identity with the registry
        // entries, not by type.
        assertSame(VRegistry.REINFORCED.get(), V.level().m_8055_(tower.m_7495_()).m_60734_());
    }

    @Test
    void vi04_townIsPeopledAndKept() {
        // A villager already living where the town is planned becomes one of its settlers.
        V.floor(-400, -400, 90);
        // A vanilla villager is placed before the village exists, so it is already living inside
        // the planned town when discovery runs.
        Villager old = VILLAGER.m_20615_(V.level());
        old.m_6034_(-395, 64, -395);
        // This add succeeds, unlike the stray's later add into the built town.
        assertTrue(V.level().m_7967_(old));
        Settlement s = village(-400, -400);
        for (int i = 0; i < 20 && s.built < 2; i++) V.run("tick 20");
        // After building, 120 more ticks give the town time to replace the villager and fill its
        // population.
        V.run("tick 120");
        assertTrue(old.m_213877_(), "the villager is gone");
        List<Mob> people = members(s);
        // The replacement is a CIVILIAN settler standing exactly on the villager's old block,
        // -395, 64, -395.
        assertTrue(people.stream().anyMatch(m -> m instanceof SettlerEntity e && e.profession() == Profession.CIVILIAN
                && e.m_20183_().equals(new BlockPos(-395, 64, -395))), "a settler took its place");
        // The town's people walk the streets as many as its books say, of its faction.
        assertEquals(s.settlers + s.guards, people.size());
        assertEquals(s.guards, people.stream().filter(m -> m instanceof GuardEntity).count());
        for (Mob m : people) assertEquals(s.faction, ((Member) m).faction());
        // Every settler of the town must carry a non-empty name.
        assertTrue(people.stream().filter(m -> m instanceof SettlerEntity).allMatch(m -> !m.m_7755_().getString().isEmpty()));

        // A settler dies: the books follow, and the next villager to wander in fills the gap.
        SettlerEntity dead = (SettlerEntity) people.stream().filter(m -> m instanceof SettlerEntity).findFirst().orElseThrow();
        int settlers = s.settlers;
        dead.m_6074_();
        // The settler count drops with no tick in between, so the books follow the death at once.
        assertEquals(settlers - 1, s.settlers);
        Villager stray = VILLAGER.m_20615_(V.level());
        stray.m_6034_(-380, 64, -380);
        // Adding the villager is refused, yet after one tick a settler of this town stands at its
        // spot and the count is back to full.
        assertFalse(V.level().m_7967_(stray), "vanilla villagers don't join a built town");
        V.run("tick 1");
        assertEquals(settlers, s.settlers);
        // Exactly one settler of this settlement is in the one-block box at the stray's position.
        assertEquals(1, V.level().m_6443_(SettlerEntity.class, new net.minecraft.world.phys.AABB(new BlockPos(-380, 64, -380)), e -> e.settlementId() == s.id).size());
    }

    @Test
    void vi09_enteringBuiltTownShowsTitle() {
        // V.town gives a finished Drifter town, offset in z by V.Z like the other V.town calls.
        Settlement s = V.town(2000, V.Z + 2000, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        // Dev starts 100 blocks short of the centre and ticks there, so the next move counts as
        // entering.
        V.at(2000, 64, V.Z + 1900);
        V.run("tick 20");
        // Clearing the sent list leaves only packets caused by the entry.
        V.dev().f_8906_.sent.clear();
        V.at(2000, 64, V.Z + 2000);
        V.run("tick 20");
        var title = V.dev().f_8906_.sent.stream().filter(p -> p instanceof ClientboundSetTitleTextPacket).findFirst();
        assertTrue(title.isPresent());
        assertEquals(s.name, ((ClientboundSetTitleTextPacket) title.get()).f_179392_().getString());
        String sub = V.dev().f_8906_.sent.stream().filter(p -> p instanceof ClientboundSetSubtitleTextPacket)
                .map(p -> ((ClientboundSetSubtitleTextPacket) p).f_179385_().getString()).findFirst().orElse("");
        // The subtitle reads faction, then age, then further parts separated by middle dots,
        // ending with the town's standing.
        assertTrue(sub.startsWith("Drifters · Militia Era · "), sub);
        assertTrue(sub.endsWith("Thriving"), sub);

        // A town still being built greets nobody.
        Settlement raw = V.town(2000, V.Z + 2200, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        // Setting built to 1 and emptying buildings makes the town look unfinished without waiting
        // for construction.
        raw.built = 1;
        raw.buildings.clear();
        V.dev().f_8906_.sent.clear();
        V.at(2000, 64, V.Z + 2200);
        V.run("tick 20");
        assertTrue(V.dev().f_8906_.sent.stream().noneMatch(p -> p instanceof ClientboundSetTitleTextPacket));
    }

    @Test
    void vi16_settlementCommands() {
        Settlement s = V.town(3000, V.Z + 3000, NpcFaction.WARDENS, Settlement.Kind.GATED);
        // Fixed counts make the expected "5 settlers, 3 guards." text predictable.
        s.settlers = 5;
        s.guards = 3;
        V.at(3000, 64, V.Z + 3000);
        String here = V.run("/settlement");
        assertTrue(here.startsWith(s.name + " (you're here)"), here);
        assertTrue(here.contains("5 settlers, 3 guards."), here);
        assertTrue(V.run("/settlement list").contains(s.describe()));
        // Moving 100 blocks north gives the "100 blocks away" that the locate line expects.
        V.at(3000, 64, V.Z + 3100);
        String found = V.run("/settlement locate wardens");
        // The locate line carries name, age, faction, size, distance and the town's x, z.
        assertTrue(found.startsWith(s.name + ", Militia Era The Wardens village, 100 blocks away at 3000, " + (V.Z + 3000)), found);
        // The GATED town is expected first under the walled filter.
        assertTrue(V.run("/locate settlement walled").startsWith(s.name));
        V.run("/settlement tp 3010 " + (V.Z + 3020));
        // The teleport lands Dev at y -63 on this ground, not at 64.
        assertEquals(new BlockPos(3010, -63, V.Z + 3020), V.dev().m_20183_());
        // The name is matched ignoring case, so the upper-cased name still finds the town.
        V.run("/settlement to " + s.name.toUpperCase());
        assertEquals(3000, V.dev().m_20183_().m_123341_());
        assertEquals(V.Z + 3000, V.dev().m_20183_().m_123343_());

        // Growing and ageing the nearest town, op only.
        V.at(3000, 64, V.Z + 3000);
        // grow acts on the nearest Warden or Drifter town and reports the size change in its
        // reply.
        assertTrue(V.run("/settlement grow").contains(s.name + ": Village -> Town"));
        assertEquals(Settlement.Size.TOWN, s.size);
        // The age moves from the Militia Era shown above to CASTLE.
        V.run("/settlement ageup");
        assertEquals(Age.CASTLE, s.age());

        // An unbuilt place becomes a Remnant fortress, and is found as one.
        Settlement plain = V.town(3000, V.Z + 3300, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        // Setting built to 0 and clearing buildings makes this town the unbuilt one makefortress
        // looks for.
        plain.built = 0;
        plain.buildings.clear();
        // Dev is 1200 blocks from the plain town, within makefortress's 1500-block search.
        V.at(3000, 64, V.Z + 4500);
        assertTrue(V.run("/settlement makefortress").contains("is now a Remnant fortress"));
        assertEquals(Settlement.Kind.FORTRESS, plain.kind);
        assertEquals(NpcFaction.REMNANT, plain.faction);
        // Besides kind and faction, makefortress also sets the juggernaut flag.
        assertTrue(plain.juggernaut);
        assertTrue(V.run("/settlement locatefortress").startsWith(plain.name + ": 3000, " + (V.Z + 3300)));
        plain.built = 2;
        plain.state = Settlement.State.ABANDONED;
    }

    @Test
    void vi16_settlementCommandsRefuseWhatTheyCantFind() {
        // Dev stands far from every town placed by these tests.
        V.at(-9000, 64, V.Z - 9000);
        // The refusals name their search radii: 400 blocks here, 300 for grow and 1500 for
        // makefortress.
        assertTrue(V.run("/settlement").endsWith("No settlement within 400 blocks.\n"));
        // An unknown locate type is refused with a list of valid types, starting with any and
        // wardens.
        assertTrue(V.run("/settlement locate castles").startsWith("Unknown type. Try: any, wardens"));
        assertEquals("No settlement called that (yet).\n", V.run("/settlement to Nowhere At All"));
        assertEquals("No Warden or Drifter town within 300 blocks.\n", V.run("/settlement grow"));
        assertTrue(V.run("/settlement makefortress").startsWith("No unbuilt settlement within 1500 blocks."));
        // A player without an operator's rank can't list or locate.
        V.dev().permissionLevel = 0;
        try {
            // Without op, the list shows no entry with parentheses and locate gives no distance.
            assertFalse(V.run("/settlement list").contains("("));
            assertFalse(V.run("/settlement locate").contains("blocks away"));
        } finally {
            V.dev().permissionLevel = 4;
        }
    }

    @Test
    void vi17_warShowsSidesAndNews() {
        String before = V.run("/war");
        // Reading the current counts first lets the test ignore Warden towns other tests already
        // made.
        int towns = count(before, "Wardens: ", " towns"), guards = count(before, "Wardens: " + towns + " towns, ", " guards");
        Settlement s = V.town(3000, V.Z - 3000, NpcFaction.WARDENS, Settlement.Kind.GATED);
        s.guards = 7;
        String after = V.run("/war");
        assertTrue(after.startsWith("The war\n"), after);
        // One new town with 7 guards should raise the totals by exactly 1 and 7.
        assertTrue(after.contains("Wardens: " + (towns + 1) + " towns, " + (guards + 7) + " guards"), after);
        assertTrue(after.contains("So far: "), after);
    }

    /**
     * Returns the integer between before and the next after; for "Wardens: 3 towns, 12 guards",
     * before "Wardens: " and after " towns" it yields 3. Assumes before occurs in text.
     */
    private static int count(String text, String before, String after) {
        int i = text.indexOf(before) + before.length();
        return Integer.parseInt(text.substring(i, text.indexOf(after, i)));
    }
}
