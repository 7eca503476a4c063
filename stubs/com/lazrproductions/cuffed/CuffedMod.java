// Stand-in for Cuffed, loaded as a mod: only the items and entities of the "cuffed" namespace the project names by id.
package com.lazrproductions.cuffed;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers two plain items and two entity types with no behaviour under the cuffed namespace,
 * only so these ids resolve.
 */
@Mod("cuffed")
public class CuffedMod {
    static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "cuffed");
    static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "cuffed");
    static {
        ITEMS.register("handcuffs", () -> new Item(new Item.Properties()));
        ITEMS.register("padlock", () -> new Item(new Item.Properties()));
        for (String id : new String[] {"padlock", "weighted_anchor"})
            ENTITIES.register(id, () -> EntityType.Builder.<Entity>m_20704_((t, l) -> new Entity(t, l) {}, MobCategory.MISC).m_20712_(id));
    }

    public CuffedMod() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
