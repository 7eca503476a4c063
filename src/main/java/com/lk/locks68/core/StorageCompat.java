package com.lk.locks68.core;

import java.util.regex.Pattern;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Lock-awareness for storage-mod blocks, decided from the block id and block state alone.
 */
public final class StorageCompat {
    private StorageCompat() {
    }

    /**
     * @return {@code true} lock-aware, {@code false} opaque, {@code null} if not decided here.
     */
    public static Boolean decide(ResourceLocation id) {
        // The whole namespace is opaque. This check runs first, so it wins over the pattern.
        if (id.m_135827_().equals("securitycraft")) return false;
        if (SOPHISTICATED.matcher(id.toString()).matches()) return true;
        return null;
    }

    /**
     * Must match the whole id. Examples are chest, iron_barrel and limited_gold_barrel_3. The tier
     * prefix is optional, and limited barrels need a suffix of 1 to 4.
     */
    private static final Pattern SOPHISTICATED = Pattern.compile(
            "sophisticatedstorage:((copper_|iron_|gold_|diamond_|netherite_)?(chest|barrel|shulker_box)"
                    + "|limited_(copper_|iron_|gold_|diamond_|netherite_)?barrel_[1-4])");

    /**
     * Direction of the other half of a double chest-like block, from its {@code type} and
     * horizontal {@code facing} states. {@code null} if single or not chest-like.
     */
    public static Direction otherHalf(BlockState s) {
        ChestType type = null;
        Direction facing = null;
        // Matches properties by name and value type, so any block with a ChestType "type" and a
        // horizontal "facing" works. A vertical facing is ignored.
        for (Property<?> p : s.m_61147_()) {
            Object v = s.m_61143_(p);
            if (p.m_61708_().equals("type") && v instanceof ChestType t) type = t;
            else if (p.m_61708_().equals("facing") && v instanceof Direction d && d.m_122434_().m_122479_()) facing = d;
        }
        if (type == null || facing == null || type == ChestType.SINGLE) return null;
        return type == ChestType.LEFT ? facing.m_122427_() : facing.m_122428_();
    }

    /** The horizontal {@code facing} state, or null. */
    public static Direction facing(BlockState s) {
        for (Property<?> p : s.m_61147_()) {
            if (p.m_61708_().equals("facing") && s.m_61143_(p) instanceof Direction d && d.m_122434_().m_122479_()) return d;
        }
        return null;
    }
}
