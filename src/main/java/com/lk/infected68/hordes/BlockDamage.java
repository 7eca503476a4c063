package com.lk.infected68.hordes;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.fml.ModList;

/**
 * Cumulative block damage dealt by mobs.
 *
 * <p>When Multimine is loaded, progress is read from and reported to its shared partial-mining state, so mob
 * damage and player mining add up. Otherwise this class keeps its own ledger, shows the crack overlay itself, and
 * heals cracks that have been left alone.</p>
 */
public final class BlockDamage {
    private BlockDamage() {
    }

    /**
     * Multimine is probed only once. After that the flag only ever drops to false.
     */
    private static boolean tried;
    private static boolean multimine;
    private static Object server;
    private static Method send;
    private static Method list;

    /** Our own crack per block, one ledger per dimension: {progress, game time of the last hit}. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, float[]>> LEDGERS = new HashMap<>();

    private static Map<BlockPos, float[]> own(ServerLevel level) {
        return LEDGERS.computeIfAbsent(level.m_46472_(), k -> new HashMap<>());
    }

    private static boolean multimine() {
        if (tried) return multimine;
        tried = true;
        if (!ModList.get().isLoaded("multimine")) return false;
        try {
            Class<?> cls = Class.forName("atomicstryker.multimine.common.MultiMineServer");
            server = cls.getMethod("instance").invoke(null);
            send = cls.getMethod("onClientSentPartialBlockPacket", ServerPlayer.class, int.class, int.class, int.class, float.class);
            // This method is looked up as declared and forced accessible, unlike the public ones.
            list = cls.getDeclaredMethod("getPartiallyMinedBlocksForDimension", ResourceKey.class);
            list.setAccessible(true);
            // A null instance counts as Multimine being absent.
            return multimine = server != null;
        } catch (Throwable t) {
            return multimine = false;
        }
    }

    /** Where a block stands: its share of a full break. */
    public static float progress(ServerLevel level, BlockPos at) {
        if (multimine()) {
            try {
                Object got = list.invoke(server, level.m_46472_());
                if (got instanceof List<?> live) {
                    for (Object entry : live) {
                        Object where = entry.getClass().getMethod("getPos").invoke(entry);
                        if (at.equals(where)) {
                            // A block missing from Multimine's list has no progress.
                            return (Float) entry.getClass().getMethod("getProgress").invoke(entry);
                        }
                    }
                }
                return 0f;
            } catch (Throwable t) {
                // After any failure the ledger is used for good, starting from its own value.
                multimine = false;
            }
        }
        float[] ours = own(level).get(at);
        return ours == null ? 0f : ours[0];
    }

    /** Advance a block's crack by {@code share}; at a full break the block is destroyed with drops and true returned. */
    public static boolean hit(ServerLevel level, BlockPos at, float share) {
        float next = progress(level, at) + share;
        if (next >= 1f) {
            // The ledger entry goes before the break, so a later block at this spot starts from
            // zero.
            own(level).remove(at);
            level.m_46961_(at, true);
            return true;
        }

        if (multimine()) {
            try {
                // Progress is reported under a fake player.
                FakePlayer who = FakePlayerFactory.getMinecraft(level);
                send.invoke(server, who, at.m_123341_(), at.m_123342_(), at.m_123343_(), next);
                return false;
            } catch (Throwable t) {
                multimine = false; // then the ledger below
            }
        }

        // The game time of this hit drives the healing grace period.
        own(level).put(at.m_7949_(), new float[]{next, level.m_46467_()});
        // The overlay stage is progress × 10 − 1. A share of 0.05 gives −1, so no crack shows,
        // while 0.35 gives stage 2. The position's hash keeps one overlay per block, which tick
        // updates.
        level.m_6801_(at.hashCode(), at, (int) (next * 10f) - 1);
        return false;
    }

    /** Every 10 s, heal idle cracks in our own ledger; no other mining progress is touched. */
    public static void tick(ServerLevel level) {
        // This runs once every 200 ticks, which is 10 s.
        if (own(level).isEmpty() || level.m_46467_() % 200 != 0) return;
        Iterator<Map.Entry<BlockPos, float[]>> it = own(level).entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            float[] s = e.getValue();
            if (level.m_46467_() - s[1] < 200) continue; // grace: untouched for 10 s
            // Each pass heals 0.1. A crack at 0.5 left alone is gone after the grace period plus
            // five passes.
            s[0] -= 0.1f;
            // A block that has become air drops its entry and overlay too.
            if (s[0] <= 0 || level.m_8055_(e.getKey()).m_60795_()) {
                level.m_6801_(e.getKey().hashCode(), e.getKey(), -1);
                it.remove();
            } else {
                level.m_6801_(e.getKey().hashCode(), e.getKey(), (int) (s[0] * 10f) - 1);
            }
        }
    }
}
