/*
 * Registers the tobacco crop block, its seed item, two raw materials, paper, filter and three
 * smoke items, and lists all eight items for a creative tab. The registry objects are deferred, so
 * each get() here resolves only after registration has run. A block-break listener occasionally
 * drops tobacco seeds from grass, but only after init() has attached it.
 */
package com.lk.thermal68.drugs;

import com.lk.thermal68.Thermal68;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.RegistryObject;

/** Tobacco: the crop, its items and the smokes rolled from it. */
public final class Tobacco {
    private Tobacco() {}

    /** Wild grass sometimes sheds a seed. */
    public static void init() {
        // Without this call no grass break ever yields a seed.
        MinecraftForge.EVENT_BUS.addListener(Tobacco::grass);
    }

    /**
     * Properties start as a copy of an existing vanilla block and are then adjusted;
     * PushReaction.DESTROY makes a piston break the crop instead of moving it.
     */
    public static final RegistryObject<Block> CROP = Thermal68.BLOCKS.register("tobacco",
            () -> new TobaccoCropBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50092_)
                    .m_284180_(MapColor.f_283915_).m_60910_().m_60977_().m_60966_()
                    .m_60918_(SoundType.f_56758_).m_278166_(PushReaction.DESTROY)));

    /**
     * Placing the seed places CROP; CROP.get() runs inside the supplier, when Forge builds items
     * after blocks.
     */
    public static final RegistryObject<Item> SEEDS =
            Thermal68.ITEMS.register("tobacco_seeds", () -> new ItemNameBlockItem(CROP.get(), new Item.Properties()));
    public static final RegistryObject<Item> LEAF =
            Thermal68.ITEMS.register("tobacco_leaf", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> CURED =
            Thermal68.ITEMS.register("cured_tobacco", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> PAPER =
            Thermal68.ITEMS.register("rolling_paper", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> FILTER =
            Thermal68.ITEMS.register("cigarette_filter", () -> new Item(new Item.Properties()));

    /**
     * Each smoke item carries the Smoking.Kind that picks its regeneration and delayed harm
     * values.
     */
    public static final RegistryObject<Item> HAND_ROLLED = Thermal68.ITEMS.register("hand_rolled_cigarette",
            () -> new SmokeItem(Smoking.Kind.HAND_ROLLED, new Item.Properties().m_41487_(20)));
    public static final RegistryObject<Item> CIGARETTE = Thermal68.ITEMS.register("cigarette",
            () -> new SmokeItem(Smoking.Kind.CIGARETTE, new Item.Properties().m_41487_(20)));
    public static final RegistryObject<Item> CIGAR = Thermal68.ITEMS.register("cigar",
            () -> new SmokeItem(Smoking.Kind.CIGAR, new Item.Properties().m_41487_(8)));

    /** Breaking grass outside creative sometimes drops a tobacco seed. */
    private static void grass(BlockEvent.BreakEvent e) {
        // Breaks with no player, or by a creative-mode player, drop nothing.
        if (e.getPlayer() == null || e.getPlayer().m_7500_()) return;
        // Only a server level passes, so the roll and any drop happen once, server-side.
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        BlockState s = e.getState();
        // Any block outside these four states returns early.
        if (!(s.m_60713_(Blocks.f_50034_) || s.m_60713_(Blocks.f_50359_)
                || s.m_60713_(Blocks.f_50035_) || s.m_60713_(Blocks.f_50360_))) return;
        // A 1.5% roll: roughly one seed per 67 qualifying breaks.
        if (level.f_46441_.m_188501_() < 0.015f) {
            // Spawns the seed stack at the broken block's position.
            Block.m_49840_(level, e.getPos(), new ItemStack(SEEDS.get()));
        }
    }

    /**
     * Adds all eight items in this fixed order.
     */
    public static void tab(CreativeModeTab.Output out) {
        out.m_246326_(SEEDS.get());
        out.m_246326_(LEAF.get());
        out.m_246326_(CURED.get());
        out.m_246326_(PAPER.get());
        out.m_246326_(FILTER.get());
        out.m_246326_(HAND_ROLLED.get());
        out.m_246326_(CIGARETTE.get());
        out.m_246326_(CIGAR.get());
    }
}
