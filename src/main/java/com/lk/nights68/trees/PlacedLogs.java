package com.lk.nights68.trees;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Marks tracked blocks that a PLAYER placed, per level.
 *
 * Mechanics: a player placing a tracked block flags its position. Breaking a
 * flagged block unflags it. Other code asks this data (see {@link #exempt}) and
 * leaves flagged blocks alone.
 */
public final class PlacedLogs extends SavedData {
    /**
     * Save key for this data; flags saved under it are only found again while it stays the same.
     */
    private static final String NAME = "redo68_placed_logs";

    /**
     * Positions as packed longs from m_121878_; one set per level, since get reads each
     * ServerLevel's own storage.
     */
    private final LongOpenHashSet placed = new LongOpenHashSet();

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(PlacedLogs::onPlace);
        // LOWEST: unflag only after every other listener has seen the break
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, PlacedLogs::onBreak);
    }

    /** The only block set we care about. */
    public static boolean tracked(BlockState s) {
        return s.m_204336_(BlockTags.f_13106_)
                || s.m_60713_(Blocks.f_50182_) || s.m_60713_(Blocks.f_50180_)
                || s.m_60713_(Blocks.f_50181_) || s.m_204336_(BlockTags.f_13113_)
                || s.m_204336_(BlockTags.f_13027_);
    }

    static PlacedLogs get(ServerLevel level) {
        // Loads from the tag stored under NAME, or starts with an empty set.
        return level.m_8895_().m_164861_(PlacedLogs::load, PlacedLogs::new, NAME);
    }

    private static void onPlace(BlockEvent.EntityPlaceEvent e) {
        // Non-player placements and client levels never flag anything.
        if (!(e.getEntity() instanceof Player) || !(e.getLevel() instanceof ServerLevel level)) return;
        if (!tracked(e.getPlacedBlock())) return;
        PlacedLogs d = get(level);
        // m_77762_ runs only when the position is new, so re-placing at a flagged spot changes
        // nothing.
        if (d.placed.add(e.getPos().m_121878_())) d.m_77762_();
    }

    private static void onBreak(BlockEvent.BreakEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        PlacedLogs d = get(level);
        // Unflags whatever block breaks and whoever breaks it; m_77762_ runs only if the position
        // was flagged.
        if (d.placed.remove(e.getPos().m_121878_())) d.m_77762_();
    }

    /** Was this position flagged as player-placed in this level. */
    public static boolean isPlaced(Level level, BlockPos pos) {
        // Client levels always answer false.
        return level instanceof ServerLevel sl && get(sl).placed.contains(pos.m_121878_());
    }

    /** Exempt from decay: the block is player-placed, or is the one always-exempt block. */
    public static boolean exempt(Level level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // The fixed block is checked first and counts on either side; the flag check only on the
        // server.
        return s.m_60713_(Blocks.f_50571_)
                || isPlaced(level, pos);
    }

    /** True if any of the given blocks is player-placed in this level. */
    public static boolean anyPlaced(Level level, List<BlockPos> blocks) {
        if (!(level instanceof ServerLevel sl) || blocks == null) return false;
        LongOpenHashSet set = get(sl).placed;
        // An empty set answers false without walking the list.
        if (set.isEmpty()) return false;
        for (BlockPos p : blocks) if (set.contains(p.m_121878_())) return true;
        return false;
    }

    static PlacedLogs load(CompoundTag tag) {
        PlacedLogs d = new PlacedLogs();
        for (long l : tag.m_128467_("Placed")) d.placed.add(l);
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writes the whole set under "Placed", the same key load reads.
        tag.m_128388_("Placed", placed.toLongArray());
        return tag;
    }
}
