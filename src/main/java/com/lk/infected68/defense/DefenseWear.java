/*
 * Saved per-level hit counts for defense blocks, keyed by packed block position; a block breaks
 * once its count reaches the cap given by max. wear adds hits and either breaks or cracks the
 * block, while repair and clear remove a record together with its crack overlay, whose id comes
 * from the position. register adds a tick listener that re-sends overlays and drops stale records,
 * and a break listener that clears a broken defense block's record. Records are saved as a Wear
 * list and read back by load.
 */
package com.lk.infected68.defense;

import com.lk.infected68.InfectedEntities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;

/** Counts hits per defense block and breaks it once worn out. */
public final class DefenseWear extends SavedData {

    private static final String NAME = "infected68_defense_wear";
    /**
     * Maps a packed BlockPos long to the hits taken there. A missing key means unworn; records are
     * removed rather than set to 0.
     */
    private final Map<Long, Integer> hits = new HashMap<>();

    private DefenseWear() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((TickEvent.LevelTickEvent event) -> {
            if (event.phase != TickEvent.Phase.END) return;
            // Runs at the end of a tick, once every 200 ticks of level time, when the time mod 200
            // is 37.
            if (event.level instanceof ServerLevel level && level.m_46467_() % 200L == 37L) {
                get(level).refresh(level); // periodically re-sends the crack overlays
            }
        });
        MinecraftForge.EVENT_BUS.addListener((BlockEvent.BreakEvent event) -> {
            if (event.getLevel() instanceof ServerLevel level && InfectedEntities.isDefense(event.getState())) {
                get(level).clear(level, event.getPos());
            }
        });
    }

    /**
     * Hits each block type can take. 0 marks an untracked block, which wear skips and refresh
     * drops.
     */
    public static int max(BlockState state) {
        Block b = state.m_60734_();
        if (b == InfectedEntities.WOODEN_SPIKES.get()) return 12;
        if (b == InfectedEntities.COPPER_SPIKES.get()) return 32;
        if (b == InfectedEntities.IRON_SPIKES.get()) return 90;
        if (b instanceof BarbedWireBlock) return 50;
        return 0;
    }

    public static DefenseWear get(ServerLevel level) {
        return level.m_8895_().m_164861_(DefenseWear::load, DefenseWear::new, NAME);
    }

    public int hitsAt(BlockPos pos) {
        return hits.getOrDefault(pos.m_121878_(), 0);
    }

    /** Hostile mobs hurt by a defense wear it down by one hit. */
    public static void cut(ServerLevel level, BlockPos pos, LivingEntity who) {
        // Only Enemy mobs wear defenses; players and other entities hurt by them do not.
        if (who instanceof Enemy) wear(level, pos, 1);
    }

    /** @return true if this hit broke the block. */
    public static boolean wear(ServerLevel level, BlockPos pos, int amount) {
        BlockState state = level.m_8055_(pos);
        int max = max(state);
        if (max <= 0) return false;
        DefenseWear wear = get(level);
        // Example: wooden spikes (max 12) with 11 hits plus 1 reach 12, so the block breaks
        // instead of storing 12.
        int now = wear.hitsAt(pos) + amount;
        if (now >= max) {
            wear.clear(level, pos);
            SoundType s = state.m_60827_();
            level.m_5594_(null, pos, s.m_56775_(), SoundSource.BLOCKS, 1f, 0.7f);
            level.m_5594_(null, pos, SoundEvents.f_12018_, SoundSource.BLOCKS, 0.6f, 0.8f);
            level.m_46961_(pos, false);
            return true;
        }
        wear.hits.put(pos.m_121878_(), now);
        wear.m_77762_();
        crack(level, pos, now, max);
        return false;
    }

    /** Fully repairs one defense block. @return true if it was worn. */
    public static boolean repair(ServerLevel level, BlockPos pos) {
        DefenseWear wear = get(level);
        if (wear.hitsAt(pos) <= 0) return false;
        wear.clear(level, pos);
        return true;
    }

    private void clear(ServerLevel level, BlockPos pos) {
        if (hits.remove(pos.m_121878_()) != null) {
            m_77762_();
            // The overlay is reset with -1 only when a record actually existed.
            level.m_6801_(crackId(pos), pos, -1);
        }
    }

    private static int crackId(BlockPos pos) {
        return 0x6E000000 ^ pos.hashCode();
    }

    private static void crack(ServerLevel level, BlockPos pos, int hits, int max) {
        // Stage is the worn fraction in tenths, capped at 9: 6 of 12 hits gives 5, and 11 of 12
        // gives 9.
        int stage = Math.min(9, (int) (hits * 10f / max));
        level.m_6801_(crackId(pos), pos, stage <= 0 ? 0 : stage);
    }

    /** Re-sends the crack stage of every loaded record; drops records of blocks that no longer have a max. */
    private void refresh(ServerLevel level) {
        Iterator<Map.Entry<Long, Integer>> it = hits.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            BlockPos pos = BlockPos.m_122022_(entry.getKey());
            // Unloaded positions are skipped and keep their record, so their overlay is re-sent
            // once they load.
            if (!level.m_46749_(pos)) continue;
            int max = max(level.m_8055_(pos));
            // A position that no longer holds a defense block loses its record and overlay here,
            // covering removals that never went through clear.
            if (max <= 0) {
                it.remove();
                m_77762_();
                level.m_6801_(crackId(pos), pos, -1);
            } else {
                crack(level, pos, entry.getValue(), max);
            }
        }
    }

    public static Component describe(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        int max = max(state);
        int hit = get(level).hitsAt(pos);
        // Green when unworn, yellow below half worn, red at half or more: with max 50, 24 hits is
        // yellow and 25 is red.
        ChatFormatting color = hit == 0 ? ChatFormatting.GREEN
                : hit * 2 < max ? ChatFormatting.YELLOW : ChatFormatting.RED;
        return Component.m_237113_(state.m_60734_().m_49954_().getString()
                + ": " + (max - hit) + " / " + max + " hits left").m_130940_(color);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (var entry : hits.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("P", entry.getKey());
            t.m_128405_("H", entry.getValue());
            list.add(t);
        }
        tag.m_128365_("Wear", list);
        return tag;
    }

    private static DefenseWear load(CompoundTag tag) {
        DefenseWear wear = new DefenseWear();
        // 10 is the compound tag type, so only compound entries of the Wear list are read.
        for (Tag t : tag.m_128437_("Wear", 10)) {
            CompoundTag c = (CompoundTag) t;
            wear.hits.put(c.m_128454_("P"), c.m_128451_("H"));
        }
        return wear;
    }
}
