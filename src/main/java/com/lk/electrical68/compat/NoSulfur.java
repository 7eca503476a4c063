/*
 * Removes Survival Instinct's sulfur: init registers a chunk-load listener that replaces sulfur
 * ore blocks and a login listener that clears sulfur items from the player's inventory. find looks
 * up the two ore blocks by registry id and caches them in static fields, using air as a marker
 * that neither was found. Chunk scanning first asks each section whether any sulfur state could be
 * present, then replaces the ore block by block and marks the chunk when something changed.
 */
package com.lk.electrical68.compat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Cuts sulfur out of the Survival Instinct mod. The ore blocks are swapped to stone or
 * deepslate when a chunk loads, and sulfur items in a player's inventory are removed at login.
 */
public final class NoSulfur {

    private NoSulfur() {
    }

    /** true for survival_instinct:sulfur and the two ore blocks */
    public static boolean isSulfur(ResourceLocation id) {
        // Null ids give false; for example survival_instinct:sulfur_ore matches, but sulfur from
        // any other namespace does not.
        return id != null && id.m_135827_().equals("survival_instinct")
                && (id.m_135815_().equals("sulfur")
                || id.m_135815_().equals("sulfur_ore")
                || id.m_135815_().equals("deepslate_sulfur_ore"));
    }

    /**
     * Null means not registered; ore holds air when neither block was found.
     */
    private static Block ore;
    private static Block deepOre;

    /**
     * No mod check here: chunk relies on find, and login matches by id only.
     */
    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(NoSulfur::chunk);
        MinecraftForge.EVENT_BUS.addListener(NoSulfur::login);
    }

    /** by id rather than holding their class, so having the mod loaded is all that matters */
    private static boolean find() {
        // An id that resolves to air is treated as unregistered.
        if (ore == null) {
            ore = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("survival_instinct", "sulfur_ore"));
            deepOre = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("survival_instinct", "deepslate_sulfur_ore"));
            if (ore == Blocks.f_50016_) ore = null;
            if (deepOre == Blocks.f_50016_) deepOre = null;
            // air marks "already looked, nothing found"
            if (ore == null && deepOre == null) ore = Blocks.f_50016_;
        }
        // True when at least one ore block is registered; the air marker makes it false without a
        // new lookup.
        return ore != Blocks.f_50016_ || deepOre != null;
    }

    private static void chunk(ChunkEvent.Load event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        if (!find()) return;

        boolean changed = false;
        for (LevelChunkSection section : chunk.m_7103_()) {
            if (section == null || section.m_188008_()) continue;
            // sections whose palette can't hold sulfur are skipped without looking inside
            if (!section.m_63002_(NoSulfur::sulfurState)) continue;
            // Visits all 16×16×16 positions of a section that passed the palette test.
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState s = section.m_62982_(x, y, z);
                        // The deep ore is checked first; ore is compared only when it is a real
                        // block and not the air marker, so air is never replaced.
                        if (deepOre != null && s.m_60713_(deepOre)) {
                            section.m_62991_(x, y, z, Blocks.f_152550_.m_49966_(), false);
                            changed = true;
                        } else if (ore != null && ore != Blocks.f_50016_ && s.m_60713_(ore)) {
                            section.m_62991_(x, y, z, Blocks.f_50069_.m_49966_(), false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Runs only when at least one block was replaced in this chunk.
        if (changed) chunk.m_8092_(true);
    }

    /**
     * Repeats the per-block checks in chunk, including skipping the air marker, so the palette
     * test and the scan agree.
     */
    private static boolean sulfurState(BlockState s) {
        return (ore != null && ore != Blocks.f_50016_ && s.m_60713_(ore))
                || (deepOre != null && s.m_60713_(deepOre));
    }

    private static void login(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        Inventory inv = player.m_150109_();
        // Every slot is checked and a matching stack is cleared whatever its count.
        for (int i = 0; i < inv.m_6643_(); i++) {
            Item item = inv.m_8020_(i).m_41720_();
            if (isSulfur(ForgeRegistries.ITEMS.getKey(item))) {
                inv.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }
}
