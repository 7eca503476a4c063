/*
 * Turns optional furniture and lighting block ids into block states, using a supplied vanilla
 * state when a lookup fails. block() resolves ids through the Forge block registry and keeps hits
 * in a shared static map. get() turns a hit into its default state. facing() and hanging() set a
 * property only when the state has it. The piece helpers build an id from a wood name and a suffix
 * and supply their own fallback state.
 */
package com.lk.villages68.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** Resolves optional MCW block ids by registry lookup; missing mods degrade to plain blocks. */
final class Furnish {

    private Furnish() {}

    /**
     * Keyed by the full id string; only ids that resolved to a block are kept here.
     */
    private static final Map<String, Block> CACHE = new HashMap<>();

    @Nullable
    private static Block block(String id) {
        // When the mapping function returns null, computeIfAbsent stores nothing, so an id that
        // failed to resolve is looked up in the registry again on every call.
        return CACHE.computeIfAbsent(id, k -> {
            ResourceLocation rl = ResourceLocation.m_135820_(k);
            Block b = rl == null ? null : ForgeRegistries.BLOCKS.getValue(rl);
            // A failed lookup or Blocks.f_50016_ both count as a miss.
            return b == null || b == Blocks.f_50016_ ? null : b;
        });
    }

    /** state of {@code id} if the mod is present, else {@code fallback}. */
    static BlockState get(String id, @Nullable BlockState fallback) {
        Block b = block(id);
        return b == null ? fallback : b.m_49966_();
    }

    /**
     * The first of the two direction properties the state has gets d. A state with neither comes
     * back unchanged, and a null state passes through as null.
     */
    static BlockState facing(BlockState st, Direction d) {
        if (st == null) return null;
        if (st.m_61138_(BlockStateProperties.f_61374_))
            return st.m_61124_(BlockStateProperties.f_61374_, d);
        if (st.m_61138_(BlockStateProperties.f_61372_))
            return st.m_61124_(BlockStateProperties.f_61372_, d);
        return st;
    }

    static BlockState hanging(BlockState st, boolean hanging) {
        return st.m_61138_(BlockStateProperties.f_61435_)
                ? st.m_61124_(BlockStateProperties.f_61435_, hanging) : st;
    }

    /** Resolve a "&lt;wood&gt;_&lt;piece&gt;" MCW Furniture, falling back to {@code fallback}. */
    static BlockState wood(String wood, String piece, Direction d, BlockState fallback) {
        // The id is built as "mcwfurnitures:" + wood + "_" + piece, so wood "oak" and piece
        // "chair" look up "mcwfurnitures:oak_chair". Both the hit and the fallback then go through
        // facing(), so a fallback with a direction property is turned to d as well.
        BlockState st = get("mcwfurnitures:" + wood + "_" + piece, null);
        return st == null ? facing(fallback, d) : facing(st, d);
    }

    static BlockState sink(String wood, Direction d) {
        return wood(wood, "kitchen_sink", d, Blocks.f_50256_.m_49966_());
    }

    static BlockState counter(String wood, Direction d) {
        return wood(wood, "drawer_counter", d,
                Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));
    }

    static BlockState cupboard(String wood, Direction d) {
        return wood(wood, "cupboard_counter", d,
                Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));
    }

    static BlockState chair(String wood, Direction d) {
        return wood(wood, "chair", d, Blocks.f_50086_.m_49966_());
    }

    static BlockState table(String wood) {
        // Tables take no direction, so neither the resolved state nor the fallback goes through
        // facing().
        BlockState st = get("mcwfurnitures:" + wood + "_table", null);
        return st != null ? st : Blocks.f_50132_.m_49966_();
    }

    static BlockState endTable(String wood) {
        BlockState st = get("mcwfurnitures:" + wood + "_end_table", null);
        return st != null ? st
                : Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP);
    }

    static BlockState wardrobe(String wood, Direction d) {
        return wood(wood, "wardrobe", d,
                Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));
    }

    static BlockState bookshelf(String wood, Direction d) {
        return wood(wood, "bookshelf", d, Blocks.f_50078_.m_49966_());
    }

    static BlockState desk(String wood, Direction d) {
        return wood(wood, "desk", d, Blocks.f_50091_.m_49966_());
    }

    static BlockState candles() {
        return get("mcwlights:iron_candle_holder",
                Blocks.f_152482_.m_49966_().m_61124_(BlockStateProperties.f_61443_, true));
    }

    static BlockState wallCandles(Direction d) {
        BlockState st = get("mcwlights:iron_wall_candle_holder", null);
        // The fallback sets f_61374_ to d directly, while a resolved holder goes through facing().
        return st == null
                ? Blocks.f_50082_.m_49966_().m_61124_(BlockStateProperties.f_61374_, d)
                : facing(st, d);
    }

    static BlockState ceilingLight(boolean grand) {
        BlockState st = grand ? get("mcwlights:iron_small_chandelier", null)
                              : get("mcwlights:tavern_lantern", null);
        if (st == null) st = Blocks.f_50681_.m_49966_();
        // Both the resolved light and the fallback get hanging set to true, but only if the state
        // has that property.
        return hanging(st, true);
    }

    /** true for any MCW Furniture block. */
    static boolean connects(BlockState st) {
        // Matches on the registry key's namespace. A block without a key counts as not connecting.
        var id = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
        return id != null && id.m_135827_().equals("mcwfurnitures");
    }
}
