/*
 * Checks what villages68 adds once the test host is booted: registry entries and creative-tab
 * contents, a rewrite of one armour pack's recipes so they take cobblestone, and the texture paths
 * the people renderer picks. The tab and renderer events are built by hand and go through
 * postToMod, which finds the villages68 container and posts on that mod's own bus. The datapack
 * sync event goes to MinecraftForge.EVENT_BUS instead. The recipe test swaps the server's recipe
 * list and puts the earlier list back in finally.
 */
package com.lk.villages68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.start.TestHost;
import com.lk.villages68.client.PeopleRenderer;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Profession;
import com.lk.villages68.entity.SettlerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** What villages68 registers, the cobblestone armour recipes, and how its people are drawn. */
class ContentTest {

    /**
     * Every id checked in this class lives in the villages68 namespace.
     */
    private static ResourceLocation id(String path) { return new ResourceLocation("villages68", path); }

    private static void postToMod(Event e) {
        TestHost.boot();
        // The host is booted before ModList is read; orElseThrow fails the test if no container
        // has the id villages68.
        ModContainer mod = ModList.get().getMods().stream().filter(m -> m.getModId().equals("villages68")).findFirst().orElseThrow();
        // Posted on the mod's own event bus rather than MinecraftForge.EVENT_BUS.
        mod.getEventBus().post(e);
    }

    @Test
    void vi01_contentIsRegistered() {
        TestHost.boot();
        for (String b : List.of("turret", "generator", "job_board", "storehouse", "reinforced_concrete", "breaching_charge"))
            assertTrue(ForgeRegistries.BLOCKS.getValue(id(b)) != Blocks.f_50016_ && ForgeRegistries.BLOCKS.getValue(id(b)) != null, b);
        for (String i : List.of("turret", "generator", "job_board", "storehouse", "reinforced_concrete", "breaching_charge",
                "work_orders", "settler_spawn_egg", "guard_spawn_egg"))
            assertTrue(ForgeRegistries.ITEMS.getValue(id(i)) != null && ForgeRegistries.ITEMS.getValue(id(i)) != Items.f_41852_, i);
        assertSame(VRegistry.SETTLER.get(), ForgeRegistries.ENTITY_TYPES.getValue(id("settler")));
        assertSame(VRegistry.GUARD.get(), ForgeRegistries.ENTITY_TYPES.getValue(id("guard")));
        assertSame(VRegistry.TURRET_BE.get(), ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("turret")));
        assertSame(VRegistry.TURRET_FIRE.get(), ForgeRegistries.SOUND_EVENTS.getValue(id("turret_fire")));
        // Their attributes are in place: a settler has 24 health.
        assertEquals(24, VRegistry.SETTLER.get().m_20615_(V.level()).m_21233_(), 0.001);
        // And the creative tabs carry them.
        BuildCreativeModeTabContentsEvent tab = new BuildCreativeModeTabContentsEvent(null, CreativeModeTabs.f_256791_);
        // Entries are read back as items after the mod's listener has filled the event.
        postToMod(tab);
        List<Object> items = new ArrayList<>();
        for (var e : tab.getEntries()) items.add(e.getKey().m_41720_());
        // containsAll lets the tab hold other entries besides these six.
        assertTrue(items.containsAll(List.of(VRegistry.TURRET_ITEM.get(), VRegistry.WORK_ORDERS.get(), VRegistry.GENERATOR_ITEM.get(),
                VRegistry.JOB_BOARD_ITEM.get(), VRegistry.STOREHOUSE_ITEM.get(), VRegistry.REINFORCED_ITEM.get())), items.toString());
        BuildCreativeModeTabContentsEvent eggs = new BuildCreativeModeTabContentsEvent(null, CreativeModeTabs.f_256731_);
        postToMod(eggs);
        List<Object> laid = new ArrayList<>();
        for (var e : eggs.getEntries()) laid.add(e.getKey().m_41720_());
        // An exact list: the egg tab gets only the two spawn eggs from the mod, settler before
        // guard.
        assertEquals(List.of(VRegistry.SETTLER_EGG.get(), VRegistry.GUARD_EGG.get()), laid);
    }

    /** A recipe of the wood_and_stone_armor pack: one ingredient, plain stone. */
    private record ArmourRecipe(ResourceLocation id, NonNullList<Ingredient> ins) implements Recipe<Container> {
        /**
         * Only the id and the ingredient list carry test data; matching and results are inert.
         */
        public boolean m_5818_(Container c, Level l) { return false; }
        public ItemStack m_5874_(Container c, RegistryAccess a) { return ItemStack.f_41583_; }
        public boolean m_8004_(int w, int h) { return true; }
        public ItemStack m_8043_(RegistryAccess a) { return ItemStack.f_41583_; }
        public NonNullList<Ingredient> m_7527_() { return ins; }
        public ResourceLocation m_6423_() { return id; }
        public RecipeSerializer<?> m_7707_() { return null; }
        public RecipeType<?> m_6671_() { return null; }
    }

    @Test
    void vi33_stoneArmourRecipesTakeCobblestone() {
        RecipeManager rm = V.level().m_7654_().m_129894_();
        // A copy of the current recipes, put back in finally so the server keeps its own recipes.
        List<Recipe<?>> before = new ArrayList<>(rm.m_44051_());
        // Two separate lists with the same single ingredient, so a change to one can be told from
        // the other.
        NonNullList<Ingredient> armour = NonNullList.m_122779_(), other = NonNullList.m_122779_();
        armour.add(Ingredient.m_43929_(Items.f_41905_));
        other.add(Ingredient.m_43929_(Items.f_41905_));
        List<Recipe<?>> with = new ArrayList<>(before);
        // The same ingredient under two namespaces; only the wood_and_stone_armor recipe should
        // change.
        with.add(new ArmourRecipe(new ResourceLocation("wood_and_stone_armor", "stone_chestplate"), armour));
        with.add(new ArmourRecipe(new ResourceLocation("minecraft", "stone_thing"), other));
        // The manager now holds the earlier recipes plus the two test recipes.
        rm.m_44024_(with);
        try {
            // The datapacks are reloaded and sent out.
            MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(V.level().m_7654_().m_6846_(), null));
            // The ingredient is read from the very list handed to the recipe, so the sync handler
            // must write its replacement into that list.
            assertTrue(armour.get(0).test(new ItemStack(Items.f_42594_)), "the pack's recipe takes cobblestone");
            // The minecraft recipe still takes stone and still refuses cobblestone.
            assertTrue(other.get(0).test(new ItemStack(Items.f_41905_)) && !other.get(0).test(new ItemStack(Items.f_42594_)),
                    "other recipes are left alone");
        } finally {
            rm.m_44024_(before);
        }
    }

    @Test
    void vi35_peopleAreDrawnByTradeAndFaction() {
        Map<EntityType<?>, EntityRendererProvider<?>> given = new HashMap<>();
        // An anonymous subclass records each renderer provider by entity type instead of
        // registering it.
        postToMod(new EntityRenderersEvent.RegisterRenderers() {
            @Override
            public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
                given.put(type, provider);
            }
        });
        assertNotNull(given.get(VRegistry.SETTLER.get()));
        assertNotNull(given.get(VRegistry.GUARD.get()));
        // Only the model set is non-null in this context.
        EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(null, null, null, null, null, new EntityModelSet(), null);
        @SuppressWarnings("unchecked")
        PeopleRenderer<SettlerEntity> settlers = (PeopleRenderer<SettlerEntity>) given.get(VRegistry.SETTLER.get()).m_174009_(ctx);
        @SuppressWarnings("unchecked")
        PeopleRenderer<GuardEntity> guards = (PeopleRenderer<GuardEntity>) given.get(VRegistry.GUARD.get()).m_174009_(ctx);
        SettlerEntity s = VRegistry.SETTLER.get().m_20615_(V.level());
        s.setProfession(Profession.MEDIC);
        s.setVariant(2);
        // A medic with variant 2 maps to medic_2.png under textures/entity/settler.
        assertEquals(id("textures/entity/settler/medic_2.png"), settlers.m_5478_(s));
        GuardEntity g = VRegistry.GUARD.get().m_20615_(V.level());
        g.setFaction(NpcFaction.REAVERS);
        // A negative variant still yields a texture: -1 maps to reavers_2.png.
        g.setVariant(-1);
        assertEquals(id("textures/entity/guard/reavers_2.png"), guards.m_5478_(g));
    }
}
