/*
 * Checks the client side against the test server: packets sent to the server player P are asserted
 * on the client right after sending, the state kept by client handlers is read by reflection
 * through get, and Forge events are posted by hand to see how those handlers change fog, movement,
 * name tags, jumping and screens. Helpers build stone rooms, find widgets by label and read the
 * hud overlay text. Each test undoes the blocks, game rules, settings and screens it changes so
 * later tests see a plain world.
 */
package com.lk.thermal68.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.lk.start.TestHost;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.client.sea.SeaModels;
import com.lk.thermal68.fire.FireRegistry;
import com.lk.thermal68.flora.Flora;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.medical.Poison;
import com.lk.thermal68.net.*;
import com.lk.thermal68.sea.life.SeaLife;

import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

public class ClientTest {
    static final ServerPlayer P = TestHost.player();
    static final Minecraft MC = Minecraft.m_91087_();

    /** A hollow stone box, inside x0..x0+4, y0..y0+3, z0..z0+4. */
    static void room(int x0, int y0, int z0) {
        // Loops run one block past each side, -1..5 and -1..4, so walls, floor and roof are stone
        // and the 5 x 4 x 5 inside is cleared to air, wiping anything left there before.
        var l = TestHost.level();
        for (int x = -1; x <= 5; x++) for (int y = -1; y <= 4; y++) for (int z = -1; z <= 5; z++) {
            boolean wall = x < 0 || x > 4 || y < 0 || y > 3 || z < 0 || z > 4;
            l.m_46597_(new BlockPos(x0 + x, y0 + y, z0 + z), wall ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_());
        }
    }

    /** A private field of a client class or object: the state its handlers keep. */
    public static Object get(Object of, String name) {
        try {
            // A Class argument reads a static field, any other object an instance field of its own
            // class; fields declared only in a superclass are not found.
            Class<?> c = of instanceof Class<?> k ? k : of.getClass();
            var f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of instanceof Class ? null : of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The open screen's widget with this label. */
    static AbstractWidget widget(String label) {
        // First widget of the open screen whose message text matches exactly, or null, so callers
        // can assert a button is absent.
        return MC.f_91080_.m_6702_().stream().filter(w -> w instanceof AbstractWidget a && a.m_6035_().getString().equals(label))
                .map(w -> (AbstractWidget) w).findFirst().orElse(null);
    }

    static String overlay() {
        // The hud keeps the overlay message in a private field; null means nothing is shown and
        // comes back as empty text.
        Component c = (Component) get(MC.f_91065_, "overlayMessage");
        return c == null ? "" : c.getString();
    }

    @Test
    void smokyRoomSendsSmokeToThePlayerInIt() {
        room(2000, 100, 2000);
        TestHost.level().m_46597_(new BlockPos(2002, 100, 2002), Blocks.f_50083_.m_49966_());
        P.m_6021_(2000.5, 100, 2000.5);
        // 200 ticks give the closed room time to fill before the sent packets are searched.
        TestHost.run("tick 200");
        assertTrue(P.f_8906_.sent.stream().anyMatch(m -> m instanceof SmokePacket s && s.pos.length > 0), "smoke sent");
        // total is static on SmokeClient, so get reads it from the class.
        assertTrue((float) get(SmokeClient.class, "total") > 0, "smoke reached the client");
        TestHost.level().m_46597_(new BlockPos(2002, 100, 2002), Blocks.f_50016_.m_49966_());
        P.m_6021_(0.5, 100, 0.5);
    }

    @Test
    void thB03_smokeAtTheEyesThickensTheFog() {
        room(2020, 100, 2020);
        TestHost.level().m_46597_(new BlockPos(2022, 100, 2022), Blocks.f_50083_.m_49966_());
        P.m_6021_(2020.5, 100, 2020.5);
        // The client player is moved on its own, into the room's middle two blocks up, apart from
        // the server player P.
        MC.f_91074_.m_6034_(2022.5, 102, 2022.5);
        TestHost.run("tick 300");
        // A fog event with far plane 192 is posted by hand; the smoke handling must pull it below
        // 192.
        var fog = new net.minecraftforge.client.event.ViewportEvent.RenderFog(new net.minecraft.client.Camera(), 0, 0.1f, 192);
        MinecraftForge.EVENT_BUS.post(fog);
        assertTrue(fog.getFarPlaneDistance() < 192, "fog closes in: " + fog.getFarPlaneDistance());
        MC.f_91074_.m_6034_(0.5, 100, 0.5);
        TestHost.level().m_46597_(new BlockPos(2022, 100, 2022), Blocks.f_50016_.m_49966_());
        P.m_6021_(0.5, 100, 0.5);
    }

    @Test
    void thB17_poisonReachesTheClientAndVomitingLocksTheView() {
        // Using the mushroom and ticking 40 lets it be eaten; the client then shows poison level
        // 2.
        P.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Flora.ITEMS.get("fly_agaric").get()));
        P.f_8941_.useItem(P, TestHost.level(), P.m_21205_(), InteractionHand.MAIN_HAND);
        TestHost.run("tick 40"); // eaten: poisoned
        assertEquals(2, PoisonClient.level());
        assertFalse(VomitClient.active());
        TestHost.run("tick 60"); // the grace runs out
        assertTrue(VomitClient.active(), "vomiting reached the client");
        var input = new net.minecraft.client.player.Input();
        // Forward input of 1 goes through the movement event; while vomiting the handler sets it
        // to 0.
        input.f_108567_ = 1;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(MC.f_91074_, input));
        assertEquals(0, input.f_108567_, "no walking while sick");
        // Clearing poison drops the client level to 0 at once; the stage's effects are removed by
        // hand.
        Poison.clear(P);
        assertEquals(0, PoisonClient.level());
        P.m_21195_(net.minecraft.world.effect.MobEffects.f_19597_); // the stage's slowness and weakness go with it
        P.m_21195_(net.minecraft.world.effect.MobEffects.f_19613_);
    }

    @Test
    void thB22_theSeaRenderersRegisterALayerAndRendererPerSpecies() {
        // A renderer context built from the client's own managers, used to construct each
        // registered renderer.
        var ctx = new EntityRendererProvider.Context(MC.m_91290_(), MC.m_91291_(), MC.m_91289_(), null, MC.m_91098_(), MC.m_167973_(), MC.f_91062_);
        // Every species needs a model layer named after its id with a body part, and a renderer
        // provider that builds a non-null renderer.
        for (SeaLife.Species s : SeaLife.Species.values()) {
            var layer = new ModelLayerLocation(new ResourceLocation("thermal68", s.id), "main");
            assertTrue(EntityRenderersEvent.RegisterLayerDefinitions.LAYERS.containsKey(layer), s.id);
            assertTrue(MC.m_167973_().m_171103_(layer).m_233562_("body"), s.id);
            assertNotNull(EntityRenderersEvent.RegisterRenderers.ENTITIES.get(s.type.get()).m_174009_(ctx), s.id);
        }
        assertTrue(SeaModels.GLOWING.contains("anglerfish"));
        for (String sub : new String[]{"scout_sub", "cruiser_sub"})
            assertTrue(MC.m_167973_().m_171103_(new ModelLayerLocation(new ResourceLocation("thermal68", sub), "main"))
                    .m_171324_("body").m_233562_("prop_l"), sub);
    }

    @Test
    void thB02_fireTooltipsTellHowToRelight() {
        // Tooltip lines of a burnt torch, built for the client player.
        var lines = new ItemStack(FireRegistry.BURNT_TORCH_ITEM.get()).m_41651_(MC.f_91074_, TooltipFlag.f_256752_);
        assertTrue(lines.stream().anyMatch(c -> c.getString().startsWith("Burnt out.")));
    }

    @Test
    void thB04_intoxicationRaisesTheHighOverTicks() {
        // The fourth value, 0.3, arrives as the lungs level; the final all-zero packet resets the
        // client after the test.
        ThermalNetwork.to(P, new IntoxPacket(1f, 0f, 0f, 0.3f, false, true));
        assertEquals(0.3f, WeedMoodles.lungs, 0.001);
        float before = DrugVisuals.high();
        TestHost.run("tick 20");
        assertTrue(DrugVisuals.high() > before, "higher");
        ThermalNetwork.to(P, new IntoxPacket(0f, 0f, 0f, 0f, false, false));
    }

    @Test
    void thB05_aStethoscopeInTheAirListensToYourOwnHeart() {
        ItemStack st = new ItemStack(Thermal68.STETHOSCOPE.get());
        P.m_21008_(InteractionHand.MAIN_HAND, st);
        // Used in the air rather than on another player, so the stethoscope listens to the user's
        // own heart.
        P.f_8941_.useItem(P, TestHost.level(), st, InteractionHand.MAIN_HAND);
        TestHost.run("tick 10");
        assertTrue(HeartClient.listening());
        // The overlay must read as a symbol, a whole number, bpm and text in parentheses.
        assertTrue(overlay().matches("\u2764 \\d+ bpm \\(.+\\)"), overlay());
        P.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        TestHost.run("tick 20");
        assertFalse(HeartClient.listening(), "put away: stops");
    }

    @Test
    void thB09_theWheelFiresTheChosenSlotsKey() {
        // Pressing key 96 and ticking once opens the wheel screen.
        MC.pressKey(96);
        TestHost.run("tick");
        assertTrue(MC.f_91080_ instanceof Wheel.WheelScreen);
        Screen s = MC.f_91080_;
        double a = Math.toRadians(5 * 45); // slot 6: the crawl key by default
        // Angles run clockwise from straight up: at 225 degrees sin and cos are both about -0.707,
        // so the click lands about 49.5 pixels left of and below the centre, 70 pixels out.
        MC.click(s.f_96543_ / 2.0 + Math.sin(a) * 70, s.f_96544_ / 2.0 - Math.cos(a) * 70, 0);
        // Releasing the key closes the screen; the picked slot's key fires within the next 3
        // ticks, and a second crawl click stops crawling.
        MC.releaseKey(96);
        assertNull(MC.f_91080_, "closed on the pick");
        TestHost.run("tick 3");
        assertTrue(com.lk.thermal68.medical.Crawl.crawling(P), "the crawl key fired");
        CrawlKey.KEY.click();
        TestHost.run("tick 3");
        assertFalse(com.lk.thermal68.medical.Crawl.crawling(P));
    }

    @Test
    void thB10_packFilesOutsideTheWorldsListAreTakenOutAndTheMenuBlocked() {
        var repo = MC.m_91099_();
        // Three packs selected; after 40 ticks the file pack outside the world's list is taken out
        // and the other stays.
        repo.m_10509_(List.of("vanilla", "file/Faithful 32x - 1.20.1.zip", "file/mine.zip"));
        TestHost.run("tick 40");
        assertEquals(List.of("vanilla", "file/Faithful 32x - 1.20.1.zip"), List.copyOf(repo.m_10523_()));
        MC.m_91152_(new net.minecraft.client.gui.screens.packs.PackSelectionScreen(Component.m_237113_("Packs")));
        assertNull(MC.f_91080_, "the pack menu refused");
        // With resourcePacks 2 both packs stay; setting 1 is put back and the selection emptied
        // afterwards.
        TestHost.run("/68world resourcePacks 2");
        repo.m_10509_(List.of("vanilla", "file/mine.zip"));
        TestHost.run("tick 40");
        assertEquals(2, repo.m_10523_().size(), "no limits");
        TestHost.run("/68world resourcePacks 1");
        repo.m_10509_(List.of());
    }

    @Test
    void thB11_aBandanaOverTheFaceHidesTheNameTag() {
        var me = MC.f_91074_;
        // Without anything on the face the name tag event is not denied.
        RenderNameTagEvent e = new RenderNameTagEvent(me, me.m_7755_(), null, null, null, 0, 0);
        MinecraftForge.EVENT_BUS.post(e);
        assertNotEquals(Event.Result.DENY, e.getResult());
        // Any bandana in the face slot denies the event; the slot is emptied afterwards.
        CuriosApi.equip(me, "face", new ItemStack(Thermal68.BANDANAS.values().iterator().next().get()));
        e = new RenderNameTagEvent(me, me.m_7755_(), null, null, null, 0, 0);
        MinecraftForge.EVENT_BUS.post(e);
        assertEquals(Event.Result.DENY, e.getResult());
        CuriosApi.equip(me, "face", ItemStack.f_41583_);
    }

    @Test
    @SuppressWarnings("unchecked")
    void thB12_moodlesAreRegisteredAndReadTheSyncedState() {
        var moodles = (List<net.adinvas.prototype_pain.client.moodles.AbstractMoodleVisual>)
                get(net.adinvas.prototype_pain.client.moodles.MoodleController.class, "MOODLES");
        WetMoodle wet = (WetMoodle) moodles.stream().filter(m -> m instanceof WetMoodle).findFirst().orElseThrow();
        assertTrue(moodles.stream().anyMatch(m -> m instanceof PoisonMoodle));
        // Wetness 600 shows the wet moodle as heavy, 0 as none.
        ThermalNetwork.to(P, new WetPacket(600, false, 0));
        assertEquals(net.adinvas.prototype_pain.client.moodles.MoodleStatus.HEAVY, wet.calculateStatus(MC.f_91074_));
        ThermalNetwork.to(P, new WetPacket(0, false, 0));
        assertEquals(net.adinvas.prototype_pain.client.moodles.MoodleStatus.NONE, wet.calculateStatus(MC.f_91074_));
    }

    @Test
    void thB13_theHealthScreenOffersEndItOnYourOwnBodyOnly() {
        // End it appears on a health screen of the player's own body, and clicking it asks with a
        // confirm screen first.
        var own = new net.adinvas.prototype_pain.client.gui.HealthScreen(MC.f_91074_);
        MC.m_91152_(own);
        AbstractWidget end = widget("End it");
        assertNotNull(end);
        end.m_5716_(0, 0);
        assertTrue(MC.f_91080_ instanceof net.minecraft.client.gui.screens.ConfirmScreen, "asks first");
        MC.m_91152_(new net.adinvas.prototype_pain.client.gui.HealthScreen(null));
        assertNull(widget("End it"), "no body of yours");
        // With endItButton false the own screen lacks it too; the rule is switched back on and the
        // screen closed.
        TestHost.run("/68world endItButton false");
        MC.m_91152_(own);
        assertNull(widget("End it"), "switched off");
        TestHost.run("/68world endItButton true");
        MC.m_91152_(null);
    }

    @Test
    void thB14_surgeryScreensOpenFromTheServer() {
        // A sync with 2 lodged in the chest gives a client total of 2; the later empty tag brings
        // it back to 0.
        CompoundTag lodged = new CompoundTag();
        lodged.m_128405_("A_CHEST", 2);
        ThermalNetwork.to(P, new BulletPacket(BulletPacket.SYNC, P.m_19879_(), "", 0, false, 0, lodged));
        assertEquals(2, BulletClient.total());
        // OPEN packets open the bullet and saw screens; a STROKE packet leaves the saw screen as
        // it is.
        ThermalNetwork.to(P, new BulletPacket(BulletPacket.OPEN, P.m_19879_(), "CHEST", 0, false, 0, null));
        assertTrue(MC.f_91080_ instanceof BulletScreen);
        ThermalNetwork.to(P, new SawPacket(SawPacket.OPEN, P.m_19879_(), "LEFT_ARM", false));
        assertTrue(MC.f_91080_ instanceof SawScreen);
        ThermalNetwork.to(P, new SawPacket(SawPacket.STROKE, P.m_19879_(), "LEFT_ARM", false));
        assertTrue(MC.f_91080_ instanceof SawScreen, "only OPEN opens");
        MC.m_91152_(null);
        ThermalNetwork.to(P, new BulletPacket(BulletPacket.SYNC, P.m_19879_(), "", 0, false, 0, new CompoundTag()));
        assertEquals(0, BulletClient.total());
    }

    @Test
    void thB15_hearingLossReachesTheClient() {
        // The packet's level lands in over and its flag in deaf; the zero packet clears deaf.
        ThermalNetwork.to(P, new HearPacket(0.7f, true));
        assertEquals(0.7f, HearingClient.over, 0.001);
        assertTrue(HearingClient.deaf);
        ThermalNetwork.to(P, new HearPacket(0f, false));
        assertFalse(HearingClient.deaf);
    }

    @Test
    void thB16_aFallenPlayerIsHeldDownAndCantJump() {
        // extraInjuries is on for the fall; one tick after the animation packet the client player
        // is forced into the swimming pose.
        TestHost.run("/68world extraInjuries true");
        ThermalNetwork.to(P, InjuryPacket.anim(P.m_19879_(), new int[]{7, 0, 0, 0, 0, 0}, 2, 40));
        TestHost.run("tick");
        assertEquals(net.minecraft.world.entity.Pose.SWIMMING, MC.f_91074_.getForcedPose());
        // Upward speed 0.4 is set and the jump event posted; while down the handler zeroes
        // vertical speed.
        MC.f_91074_.m_20256_(new Vec3(0.1, 0.4, 0));
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEvent.LivingJumpEvent(MC.f_91074_));
        assertEquals(0, MC.f_91074_.m_20184_().f_82480_, 0.0001, "no jump when down");
        ThermalNetwork.to(P, InjuryPacket.anim(P.m_19879_(), new int[6], 0, 0));
        TestHost.run("tick");
        assertNull(MC.f_91074_.getForcedPose());
        MC.f_91074_.m_20256_(Vec3.f_82478_);
        TestHost.run("/68world extraInjuries false");
    }

    @Test
    @SuppressWarnings("unchecked")
    void thB18_theDeathRecapReachesTheDeathScreen() {
        // keepInventory stays on for both deaths here and is turned off at the very end.
        var keepInventory = TestHost.level().m_46469_().m_46170_(net.minecraft.world.level.GameRules.f_46133_);
        keepInventory.m_46246_(true, null);
        Runnable forget = () -> { // what the deaths leave behind; with it gone, the next is the first of the day
            var keep = P.getPersistentData().m_128469_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG);
            for (String k : new String[]{"d68Recent", "d68Last", "d68Scars", "d68ScarSince", "d68Wounds"}) keep.m_128473_(k);
        };
        // Run before and after each death so death records from one part cannot change the next
        // part or later tests.
        forget.run();
        TestHost.run("/deathrules scars true");
        TestHost.run("/deathrules woundsFollow true");
        try {
            // A left leg fracture of 60 with scars and woundsFollow on gives three recap lines:
            // the scar, the kept fracture and low blood.
            PainData.setLimb(P, "setLimbFracture", Limb.LEFT_LEG, 60f);
            P.m_6074_();
            var lines = (List<Component>) get(DeathRecap.class, "lines");
            assertEquals(List.of("1 scar takes max health until it heals.", "Your left leg keeps its fracture (60).",
                    "You'll come back short on blood."), lines.stream().map(Component::getString).toList());
        } finally {
            TestHost.run("/deathrules scars false");
            TestHost.run("/deathrules woundsFollow false");
            // Respawns only if still dead, then clears the fracture and the death records even
            // when the assertion fails.
            if (!P.m_6084_()) P.respawn();
            PainData.setLimb(P, "setLimbFracture", Limb.LEFT_LEG, 0f);
            forget.run();
        }
        try {
            P.m_6074_();
            assertTrue(((List<Component>) get(DeathRecap.class, "lines")).isEmpty(), "the rules off: nothing to tell");
        } finally {
            if (!P.m_6084_()) P.respawn();
            forget.run();
            keepInventory.m_46246_(false, null);
        }
    }

    @Test
    void thB19_theDumpButtonEmptiesTheOpenMixer() {
        // A mixer made directly, not placed in a world, holding 1000 and 250 mB of water in two
        // tanks, 1250 in all.
        var be = new net.adinvas.prototype_pain.blocks.medical_mixer.MedicalMixerBlockEntity(new BlockPos(2100, 64, 2100));
        be.pour(0, new net.minecraftforge.fluids.FluidStack(net.minecraft.world.level.material.Fluids.f_76193_, 1000));
        be.pour(2, new net.minecraftforge.fluids.FluidStack(net.minecraft.world.level.material.Fluids.f_76193_, 250));
        var menu = new net.adinvas.prototype_pain.blocks.medical_mixer.MedicalMixerMenu(1, be);
        // The server player's open menu is this mixer's for the dump, and set back to the
        // inventory menu afterwards.
        P.f_36096_ = menu;
        MC.m_91152_(new net.adinvas.prototype_pain.blocks.medical_mixer.MedicalMixerScreen(menu, MC.f_91074_.m_150109_()));
        AbstractWidget dump = widget("Dump");
        // The first click dumps all 1250 mB; the second finds it empty.
        dump.m_5716_(0, 0);
        assertTrue(TestHost.run("").contains("Dumped 1250 mB of liquid"));
        dump.m_5716_(0, 0);
        assertTrue(TestHost.run("").contains("The mixer's already empty"));
        P.f_36096_ = P.f_36095_;
        MC.m_91152_(null);
    }

    @Test
    void thB20_theSeaSnapshotPushesASwimmerAndShakesATremor() {
        var me = MC.f_91074_;
        BlockPos at = me.m_20183_();
        // Water goes only into the client's level at the client player's feet, and speed is zeroed
        // so any push comes from the packet.
        MC.f_91073_.m_46597_(at, Blocks.f_49990_.m_49966_());
        me.m_20256_(Vec3.f_82478_);
        float yaw = me.m_146908_();
        ThermalNetwork.to(P, new SeaPacket(600, 24000, List.of(new TraumaPacket.M("tremor", 3, "Tremor", List.of())),
                new float[]{0.05f, 0, 0, 0, 0, 0, 0}));
        // After one tick the client player moves along x faster than 0.04 and its yaw has changed.
        TestHost.run("tick");
        assertTrue(me.m_20184_().f_82479_ > 0.04, "pushed by the current");
        assertNotEquals(yaw, me.m_146908_(), "the view shook");
        // An empty snapshot removes the tremor moodle; water, speed and yaw are then put back.
        ThermalNetwork.to(P, new SeaPacket(0, 0, List.of(), null));
        assertNull(SeaClient.moodle("tremor"));
        MC.f_91073_.m_46597_(at, Blocks.f_50016_.m_49966_());
        me.m_20256_(Vec3.f_82478_);
        me.m_146922_(yaw);
    }
}
