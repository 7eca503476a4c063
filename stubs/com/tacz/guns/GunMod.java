// Stand-in for TACZ (Timeless and Classics Zero), loaded as a mod: only its gun and ammo items, which the project looks up by id.
package com.tacz.guns;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("tacz")
public class GunMod {
    static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tacz");
    static {
        ITEMS.register("modern_kinetic_gun", () -> new Item(new Item.Properties().m_41487_(1)));
        ITEMS.register("ammo", () -> new Item(new Item.Properties()));
    }

    public GunMod() { ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus()); }
}
