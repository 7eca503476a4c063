package com.lk.villages68;

import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

/**
 * In recipes of the {@code wood_and_stone_armor} namespace, replaces every ingredient that
 * accepts stone but not cobblestone with one that accepts cobblestone.
 */
public final class CobbleArmour {
    private CobbleArmour() {}

    public static void register() {
        // Runs once the server has started, when the recipe manager has loaded all recipes.
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent e) -> fix(e.getServer()));
        // Applied again on datapack sync, so the change is redone after a reload.
        MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.OnDatapackSyncEvent e) ->
                fix(e.getPlayerList().m_7873_()));
    }

    static void fix(MinecraftServer server) {
        // Does nothing when no server is available, for example if the player list yields none
        // during a sync.
        if (server == null) return;
        ItemStack stone = new ItemStack(Items.f_41905_);
        ItemStack cobble = new ItemStack(Items.f_42594_);
        for (Recipe<?> r : server.m_129894_().m_44051_()) {
            if (!r.m_6423_().m_135827_().equals("wood_and_stone_armor")) continue;
            NonNullList<Ingredient> ins = r.m_7527_();
            for (int i = 0; i < ins.size(); i++) {
                Ingredient in = ins.get(i);
                // Skips empty ingredients, ingredients that reject stone, and ingredients that
                // already take cobblestone. After a replacement the ingredient accepts
                // cobblestone, so running this again on the same recipes changes nothing.
                if (in.m_43947_() || !in.test(stone) || in.test(cobble)) continue;
                try {
                    // The replacement accepts exactly the two listed items, and it replaces
                    // whatever else the old ingredient accepted.
                    ins.set(i, Ingredient.m_43929_(Items.f_42594_, Items.f_151035_));
                } catch (UnsupportedOperationException ignored) {
                    // The ingredient list may be immutable; leave it as it is.
                }
            }
        }
    }
}
