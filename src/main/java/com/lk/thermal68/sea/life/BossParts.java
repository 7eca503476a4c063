/*
 * Registers the boss drop items and the boss tracker, each as a SeaItems.Tool carrying its
 * description text under a feature key. The fields stay null until the package-private init runs.
 */
package com.lk.thermal68.sea.life;

import com.lk.thermal68.sea.SeaItems;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

/** Boss loot and their tracker. */
public final class BossParts {
    /**
     * Only static handles, so it is never instantiated.
     */
    private BossParts() {}

    /**
     * Each is assigned once in init and is null before it.
     */
    public static RegistryObject<Item> MEGALODON_JAW, DRAGON_SCALE, DRAGON_FANG,
            LEVIATHAN_SCALE, LEVIATHAN_HEART, ELDER_HEART, TRACKER;

    /**
     * Package-private, so only code in this package can trigger the registration.
     */
    static void init() {
        // Jaw, scale and fang pass a rarity one tier below the leviathan items.
        MEGALODON_JAW = SeaItems.reg("megalodon_jaw", "sea_bosses", () -> new SeaItems.Tool(
                new Item.Properties().m_41487_(4).m_41497_(net.minecraft.world.item.Rarity.RARE),
                "The jaw of the ancient megalodon. Mk VI diving suits are built around one."));
        // Both dragon parts share the "sea_dragon" key, and the three leviathan items share
        // "leviathan".
        DRAGON_SCALE = SeaItems.reg("sea_dragon_scale", "sea_dragon", () -> new SeaItems.Tool(
                new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.RARE),
                "A scale off the sea dragon of the Midnight Zone, harder than steel. Mk VII suits need them."));
        DRAGON_FANG = SeaItems.reg("sea_dragon_fang", "sea_dragon", () -> new SeaItems.Tool(
                new Item.Properties().m_41487_(16).m_41497_(net.minecraft.world.item.Rarity.RARE),
                "A sea dragon's fang. The L.A.L.'s darts are tipped with them."));
        LEVIATHAN_SCALE = SeaItems.reg("leviathan_scale", "leviathan", () -> new SeaItems.Tool(
                new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC),
                "A plate of leviathan hide, still faintly glowing. Mk VIII and IX suits and the L.A.L. need them."));
        LEVIATHAN_HEART = SeaItems.reg("leviathan_heart", "leviathan", () -> new SeaItems.Tool(
                new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC),
                "The heart of a leviathan of the Hadal Trench, the size of a car engine. Mk X suits are powered by one."));
        // Adds one more property call than the other hearts; apart from that it matches
        // LEVIATHAN_HEART.
        ELDER_HEART = SeaItems.reg("elder_leviathan_heart", "leviathan", () -> new SeaItems.Tool(
                new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC).m_41486_(),
                "The heart of the elder leviathan that rules the Floor. There is nothing in the sea left to fear."));

        // The tracker sets no rarity and is the only entry using the "boss_tracker" key.
        TRACKER = SeaItems.reg("boss_tracker", "boss_tracker", () -> new SeaItems.Tool(
                new Item.Properties().m_41487_(1),
                "Hold it: every great beast of the deep in range (how hurt it is, how far, which way, how deep), and your own subs."));

    }
}
