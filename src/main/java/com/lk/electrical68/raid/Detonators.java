package com.lk.electrical68.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/** Lists of charge positions kept in an item or block-entity tag, as packed longs. */
public final class Detonators {
    private Detonators() {}

    /** The positions stored under key: a new list the caller may change, empty without a tag. */
    public static List<BlockPos> read(@Nullable CompoundTag tag, String key) {
        List<BlockPos> out = new ArrayList<>();
        if (tag != null) for (long l : tag.m_128467_(key)) out.add(BlockPos.m_122022_(l));
        return out;
    }

    public static void write(CompoundTag tag, String key, List<BlockPos> positions) {
        List<Long> packed = new ArrayList<>();
        for (BlockPos p : positions) packed.add(p.m_121878_());
        tag.m_128428_(key, packed);
    }
}
