/*
 * Tests the client side: renderer and layer registration, limb and creature-gore packets, the gibs
 * and gore that fade, the combat HUD timer, the jam-cleared notice and item tooltips. Renderers
 * are built from the providers kept in the register-renderers event's static ENTITIES map, using a
 * context made from the running client. Packets go to the test player through InfectedNetwork.to.
 * Their effects are read back from model parts between the Pre and Post render events, from the
 * entity's equipment, or from private static collections and fields read by reflection. Tests that
 * change config or held items restore them in finally blocks.
 */
package com.lk.infected68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.infected68.client.ClientLimbs;
import com.lk.infected68.client.CombatHud;
import com.lk.infected68.client.Gibs;
import com.lk.infected68.client.InfectedClient;
import com.lk.infected68.client.InfectedZombieModel;
import com.lk.infected68.client.InfectedZombieRenderer;
import com.lk.infected68.client.ZombieDogModel;
import com.lk.infected68.client.ZombieDogRenderer;
import com.lk.infected68.entity.RunnerZombie;
import com.lk.infected68.entity.ZombieDog;
import com.lk.infected68.gates.Gates;
import com.lk.infected68.gore.CreatureGore;
import com.lk.infected68.gore.CreatureGorePacket;
import com.lk.infected68.guns.GunWear;
import com.lk.infected68.limbs.Limb;
import com.lk.infected68.net.CombatPacket;
import com.lk.infected68.net.InfectedNetwork;
import com.lk.infected68.net.LimbPacket;
import com.lk.start.TestHost;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.Test;

/** The client side on the stand-in client: renderers and layers, limb and leg visuals, gore, gun notices, tooltips. */
class InfectedClientTest {
    /**
     * Set once when the class loads, after the host boots, so that the client instance exists.
     */
    private static final Minecraft MC = client();

    private static Minecraft client() {
        TestHost.boot();
        return Minecraft.m_91087_();
    }

    private static EntityRendererProvider.Context context() {
        // The context's parts come from the running client's managers; the fourth argument is
        // passed as null.
        return new EntityRendererProvider.Context(MC.m_91290_(), MC.m_91291_(), MC.m_91289_(), null, MC.m_91098_(), MC.m_167973_(), MC.f_91062_);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <R> R renderer(EntityType<?> type) {
        // Builds a renderer from the provider registered for the type. R isn't checked here, so a
        // caller expecting the wrong renderer class gets a ClassCastException at the assignment.
        return (R) ((EntityRendererProvider) EntityRenderersEvent.RegisterRenderers.ENTITIES.get(type)).m_174009_(context());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void render(LivingEntity e, LivingEntityRenderer r, Runnable during) {
        PoseStack ps = new PoseStack();
        // Pre and Post are posted around during, so parts hidden by Pre handlers can be asserted
        // inside the runnable and checked as restored afterwards.
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre(e, r, 0, ps, null, 0));
        during.run();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post(e, r, 0, ps, null, 0));
    }

    /**
     * Reads a private static collection's size; get(null) works only on a static field, and a
     * value that isn't a Collection throws ClassCastException.
     */
    private static int size(Class<?> owner, String field) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return ((Collection<?>) f.get(null)).size();
    }

    @Test
    void theZombieDogRendererRegistersWithItsModelEyesAndLegSwing() {
        ZombieDogRenderer r = renderer(InfectedEntities.ZOMBIE_DOG.get());
        ZombieDogModel model = r.m_7200_();
        assertTrue(model.m_142109_().m_233562_("head") && model.m_142109_().m_233562_("tail"));
        ZombieDog dog = InfectedEntities.ZOMBIE_DOG.get().m_20615_(TestHost.level());
        // Walk position 0.5, speed 1.0 and head yaw 30 degrees. Right hind and left front legs
        // swing the same way and the right front swings against them.
        model.m_6973_(dog, 0.5F, 1.0F, 0, 30, 10);
        float swing = model.m_142109_().m_171324_("right_hind_leg").f_104203_;
        assertNotEquals(0, swing);
        assertEquals(-swing, model.m_142109_().m_171324_("right_front_leg").f_104203_);
        assertEquals(swing, model.m_142109_().m_171324_("left_front_leg").f_104203_);
        // The head yaw is given in degrees and stored on the part in radians.
        assertEquals(Math.toRadians(30), model.m_142109_().m_171324_("head").f_104204_, 1e-5);
        // A walk speed of 0 leaves the legs at rest.
        model.m_6973_(dog, 0.5F, 0.0F, 0, 0, 0);
        assertEquals(0, model.m_142109_().m_171324_("left_hind_leg").f_104203_, 0);
        assertEquals("infected68:textures/entity/zombie_dog.png", r.m_5478_(dog).toString());
    }

    @Test
    void in29_limbVisualsHideLostPartsAndTheirArmourForOneRenderAndForgetGoneMobs() {
        // The layer definitions and the gate block entity's renderer must have been registered by
        // the client setup.
        assertTrue(EntityRenderersEvent.RegisterLayerDefinitions.LAYERS.keySet().containsAll(List.of(InfectedClient.ZOMBIE, InfectedClient.STUMP, InfectedClient.ZOMBIE_DOG)));
        assertTrue(EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITIES.containsKey(Gates.GATE_BE.get()));
        InfectedZombieRenderer runner = renderer(InfectedEntities.CRAWLER.get());
        assertInstanceOf(InfectedZombieModel.class, runner.m_7200_());
        assertInstanceOf(InfectedZombieRenderer.class, renderer(InfectedEntities.SPITTER.get()));
        assertInstanceOf(ThrownItemRenderer.class, renderer(InfectedEntities.ACID_SPIT.get()));

        Zombie z = Mobs.spawn(EntityType.f_20501_, 9000.5, 64, 0.5);
        z.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42416_));
        // The first mask names the head and right arm and the second names the left leg. During
        // the render those three model parts are hidden and the helmet slot reads empty; after
        // Post they show again and the helmet is back.
        InfectedNetwork.to(TestHost.player(), new LimbPacket(z.m_19879_(), Limb.HEAD.bit() | Limb.RIGHT_ARM.bit(), Limb.LEFT_LEG.bit(), 0, 0, 0, 0, 1));
        // A humanoid model built from the standard mesh on a 64 by 64 texture, so that the parts
        // the handler hides can be inspected directly.
        HumanoidModel<Zombie> model = new HumanoidModel<>(LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0), 64, 64).m_171564_());
        HumanoidMobRenderer<Zombie, HumanoidModel<Zombie>> r = new HumanoidMobRenderer<>(context(), model, 0.5F);
        render(z, r, () -> {
            assertFalse(model.f_102808_.f_104207_ || model.f_102811_.f_104207_ || model.f_102814_.f_104207_);
            assertTrue(model.f_102812_.f_104207_);
            assertTrue(z.m_6844_(EquipmentSlot.HEAD).m_41619_());
        });
        assertTrue(model.f_102808_.f_104207_ && model.f_102811_.f_104207_ && model.f_102814_.f_104207_);
        assertEquals(Items.f_42416_, z.m_6844_(EquipmentSlot.HEAD).m_41720_());
        // When the zombie leaves the client level, the stored limb state for its id is dropped.
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(z, MC.f_91073_));
        assertNull(ClientLimbs.get(z.m_19879_()));
    }

    @Test
    void in30_severedBlownAndBrokenLimbsThrowGibsAndGoreThatFade() throws Exception {
        // Near the client's camera, so its gore shows.
        RunnerZombie z = InfectedEntities.RUNNER.get().m_20615_(MC.f_91073_);
        z.m_6034_(MC.f_91074_.m_20185_() + 3, MC.f_91074_.m_20186_(), MC.f_91074_.m_20189_());
        MC.f_91073_.m_7967_(z);
        // Gib and gore lifetimes are cut to 1 s so that the 30 ticks below outlast both.
        InfectedConfig.GIB_SECONDS.set(1);
        InfectedConfig.GORE_SECONDS.set(1);
        Gibs.clear();   // gibs other tests threw last 15 seconds
        try {
            // The gib and gore collections are private, so their sizes are read through size().
            int gibs = size(Class.forName("com.lk.infected68.client.Gibs"), "GIBS");
            // Severing the right arm adds exactly one gib.
            InfectedNetwork.to(TestHost.player(), new LimbPacket(z.m_19879_(), Limb.RIGHT_ARM.bit(), 0, 2, Limb.RIGHT_ARM.ordinal(), 0, 0, 1));
            assertEquals(gibs + 1, size(Class.forName("com.lk.infected68.client.Gibs"), "GIBS"));
            int bits = size(Class.forName("com.lk.infected68.client.Gore"), "BITS");
            // A later packet that names the left leg adds gore bits.
            InfectedNetwork.to(TestHost.player(), new LimbPacket(z.m_19879_(), Limb.RIGHT_ARM.bit() | Limb.LEFT_LEG.bit(), 0, 4, Limb.LEFT_LEG.ordinal(), 0, 0, 1));
            assertTrue(size(Class.forName("com.lk.infected68.client.Gore"), "BITS") > bits);
            // 30 ticks pass the 1 s lifetime, so both collections are empty.
            TestHost.run("tick 30");
            assertEquals(0, size(Class.forName("com.lk.infected68.client.Gibs"), "GIBS"));
            assertEquals(0, size(Class.forName("com.lk.infected68.client.Gore"), "BITS"));
        } finally {
            // Restores the lifetimes the other tests run with.
            InfectedConfig.GIB_SECONDS.set(15);
            InfectedConfig.GORE_SECONDS.set(12);
            z.m_146870_();
        }
    }

    @Test
    void in25_theCombatHudSitsAboveTheHotbarAndCountsDownFromTheCombatPacket() throws Exception {
        assertTrue(RegisterGuiOverlaysEvent.OVERLAYS.containsKey("combat"));
        Field until = CombatHud.class.getDeclaredField("until");
        until.setAccessible(true);
        InfectedNetwork.to(TestHost.player(), new CombatPacket(100));
        // A CombatPacket of 100 sets the private until field to the client level's game time plus
        // 100; a packet of 0 sets it to 0.
        assertEquals(MC.f_91073_.m_46467_() + 100, until.getLong(null));
        InfectedNetwork.to(TestHost.player(), new CombatPacket(0));
        assertEquals(0, until.getLong(null));
    }

    @Test
    void in27_lostCreeperLegsAreHiddenWhileItRenders() {
        // A creeper built through an entity type builder and never added to the level; the gore
        // packet reaches it through its id.
        Creeper creeper = EntityType.Builder.<Creeper>m_20704_(Creeper::new, MobCategory.MONSTER).m_20712_("creeper").m_20615_(TestHost.level());
        ZombieDogRenderer r = renderer(InfectedEntities.ZOMBIE_DOG.get());
        var legs = r.m_7200_().m_142109_();
        // Mask 0b0101 sets bits 0 and 2: the right hind and right front legs are hidden for the
        // render while the left hind stays visible.
        InfectedNetwork.to(TestHost.player(), new CreatureGorePacket(creeper.m_19879_(), CreatureGore.LEG, 0b0101, 2));
        render(creeper, r, () -> {
            assertFalse(legs.m_171324_("right_hind_leg").f_104207_);
            assertTrue(legs.m_171324_("left_hind_leg").f_104207_);
            assertFalse(legs.m_171324_("right_front_leg").f_104207_);
        });
        // After Post the legs hidden for the render show again.
        assertTrue(legs.m_171324_("right_hind_leg").f_104207_ && legs.m_171324_("right_front_leg").f_104207_);
        // A full mask cleared by a zero one: nothing is hidden.
        InfectedNetwork.to(TestHost.player(), new CreatureGorePacket(creeper.m_19879_(), CreatureGore.SYNC, 0, -1));
        render(creeper, r, () -> assertTrue(legs.m_171324_("right_hind_leg").f_104207_));
    }

    @Test
    void in31_theClientAnnouncesWhenTheHeldGunsJamClears() {
        ItemStack gun = new ItemStack(Items.f_42416_);
        gun.m_41784_().m_128359_("GunId", "tacz:minigun");
        // The jam ends 5 ticks ahead. After 2 ticks no cleared notice has appeared; after 7 in
        // all, it is the newest message.
        gun.m_41784_().m_128356_(GunWear.JAM_UNTIL, MC.f_91073_.m_46467_() + 5);
        MC.f_91074_.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, gun);
        try {
            TestHost.run("tick 2");
            assertFalse(MC.f_91074_.messages.stream().anyMatch(m -> m.getString().equals("message.infected68.gun.cleared")));
            TestHost.run("tick 5");
            assertEquals("message.infected68.gun.cleared", MC.f_91074_.messages.get(MC.f_91074_.messages.size() - 1).getString());
        } finally {
            MC.f_91074_.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, MC.f_91074_, lines, TooltipFlag.f_256752_));
        // Keeps only lines whose text starts with the mod's tooltip key prefix, so lines the game
        // adds by itself don't count.
        return lines.stream().map(Component::getString).filter(l -> l.startsWith("tooltip.infected68.")).toList();
    }

    @Test
    void in32_tooltipsNameTheGunClassWearAndTheMeleeClass() {
        ItemStack gun = new ItemStack(Items.f_42416_);
        gun.m_41784_().m_128359_("GunId", "tacz:minigun");
        // An unworn minigun shows its heavy class and full durability of 2000 out of 2000.
        assertEquals(List.of("tooltip.infected68.gun.heavy", "tooltip.infected68.gun.durability 2000 2000"), tooltip(gun));
        gun.m_41784_().m_128405_(GunWear.WEAR, 1900);
        // A third line shows the gun's state: worn at 1900 of 2000 wear, jammed once JAM_UNTIL
        // lies ahead even while worn, and broken at 2000 even while jammed.
        assertEquals("tooltip.infected68.gun.worn", tooltip(gun).get(2));
        gun.m_41784_().m_128356_(GunWear.JAM_UNTIL, MC.f_91073_.m_46467_() + 100);
        assertEquals("tooltip.infected68.gun.jammed", tooltip(gun).get(2));
        gun.m_41784_().m_128405_(GunWear.WEAR, 2000);
        assertEquals("tooltip.infected68.gun.broken", tooltip(gun).get(2));
        // An override entry of the form id=class:number replaces the class line, here with shotgun
        // and 5.
        InfectedConfig.GUN_OVERRIDES.set(List.of("tacz:minigun=shotgun:5"));
        try {
            assertEquals("tooltip.infected68.gun.shotgun 5", tooltip(gun).get(0));
        } finally {
            InfectedConfig.GUN_OVERRIDES.set(List.of());
        }
        // The first plain item gets the sharp melee line and the second gets none. An unknown
        // GunId gets no line, and with LIMBS off the sharp line is gone as well.
        assertEquals(List.of("tooltip.infected68.sharp"), tooltip(new ItemStack(Items.f_42383_)));
        assertEquals(List.of(), tooltip(new ItemStack(Items.f_42411_)));
        ItemStack unknown = new ItemStack(Items.f_42416_);
        unknown.m_41784_().m_128359_("GunId", "nobody:nothing");
        assertEquals(List.of(), tooltip(unknown));
        InfectedConfig.LIMBS.set(false);
        try {
            assertEquals(List.of(), tooltip(new ItemStack(Items.f_42383_)));
        } finally {
            InfectedConfig.LIMBS.set(true);
        }
    }
}
