/*
 * Places at most one dig spot per chunk, using the level seed and the chunk coordinates, and
 * handles players through two event listeners. spot caches each chunk's answer per level and
 * computes it only for loaded chunks. The tick listener measures the horizontal distance from a
 * player holding the detector to spots in the 3x3 chunks around them, then beeps and shows a bar.
 * The break listener matches a broken block against the spot in its chunk. Found is saved level
 * data holding dug columns, so both listeners skip taken spots and each spot drops loot once.
 */
package com.lk.thermal68.sea;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;

/** Metal detector finds: about a third of ocean chunks hide one dig spot a few blocks under the sea floor. Holding the
 *  detector beeps as you near one; digging it up drops loot once. */
public final class SeaFinds
{
    private SeaFinds() {}

    /**
     * Nothing in this class reacts to the game until this adds the tick and break listeners.
     */
    static void register()
    {
        MinecraftForge.EVENT_BUS.addListener(SeaFinds::tick);
        MinecraftForge.EVENT_BUS.addListener(SeaFinds::dug);
    }

    /** Deterministic, not saved: a chunk either has a spot (from the world seed) or it does not. Only found spots are
     *  saved, in the Found data, so dug sites stay dug. */
    private static final java.util.Map<net.minecraft.server.level.ServerLevel, java.util.Map<Long, java.util.Optional<net.minecraft.core.BlockPos>>> CACHE = new java.util.WeakHashMap<>();

    /**
     * An empty Optional marks a chunk known to have no spot, while a missing key means the chunk
     * was never asked. Keys are packed chunk coordinates.
     */
    @Nullable
    static BlockPos spot(net.minecraft.server.level.ServerLevel l, int cx, int cz)
    {
        var m = CACHE.computeIfAbsent(l, k -> new java.util.HashMap<>());
        long key = net.minecraft.world.level.ChunkPos.m_45589_(cx, cz);
        var cached = m.get(key);

        if (cached != null)
        {
            return cached.orElse(null);
        }

        /* only answer for loaded chunks; others are not cached and get asked again later */
        if (!l.m_7232_(cx, cz))
        {
            return null;
        }

        BlockPos found = compute(l, cx, cz);

        // Past 8192 entries the whole map is dropped at once. compute is deterministic, so cleared
        // chunks come back to the same spot when asked again.
        if (m.size() > 8192)
        {
            m.clear();
        }

        m.put(key, java.util.Optional.ofNullable(found));
        return found;
    }

    @Nullable
    private static BlockPos compute(net.minecraft.server.level.ServerLevel l, int cx, int cz)
    {
        // Mixing the chunk coordinates into the level seed gives each chunk its own repeatable
        // random stream. The draws below must keep their order (chance, x, z, depth), or every
        // spot would move away from the columns already saved in Found.
        long seed = l.m_7328_() ^ (cx * 341873128712L + cz * 132897987541L) ^ 0x5eaf1d5L;
        RandomSource r = RandomSource.m_216335_(seed);

        if (r.m_188501_() > 0.33F)
        {
            return null;
        }

        // x and z land 2 to 13 blocks into the chunk, away from its edges, and depth is 1 to 3.
        // For example, cx=3 gives a base of 48, so x falls in 50..61.
        int x = (cx << 4) + 2 + r.m_188503_(12), z = (cz << 4) + 2 + r.m_188503_(12), depth = 1 + r.m_188503_(3);

        if (!l.m_204166_(new BlockPos(x, l.m_5736_(), z)).m_203656_(BiomeTags.f_207604_))
        {
            return null;
        }

        ServerChunkCache src = l.m_7726_();
        // The height comes from the generator's ocean-floor heightmap, not from the blocks now in
        // the world, so digging or building does not shift the spot.
        int h = src.m_8481_().m_214096_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, l, src.m_214994_());
        // A floor more than 4 below or 8 above sea level gives no spot. With sea level 63, h=50 is
        // rejected. h=60 with depth 2 puts the spot at y=57.
        return h < l.m_5736_() - 4 || h > l.m_5736_() + 8 ? null : new BlockPos(x, h - 1 - depth, z);
    }

    private static void tick(TickEvent.PlayerTickEvent e)
    {
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p
            && (p.m_21205_().m_150930_(SeaItems.METAL_DETECTOR.get()) || p.m_21206_().m_150930_(SeaItems.METAL_DETECTOR.get()))
            && com.lk.nights68.SeaTypes.on("metal_detector"))
        {
            net.minecraft.server.level.ServerLevel l = p.m_284548_();
            Found found = Found.get(l);
            // 99 stands for nothing found, and any distance over 12 is treated as out of range.
            // Distances are horizontal only, to the centre of the spot's block.
            double best = 99;
            int pcx = p.m_146903_() >> 4, pcz = p.m_146907_() >> 4;

            // Spots sit at least 2 blocks inside their chunk, so any spot within 12 blocks
            // horizontally lies in this 3x3 ring. A chunk two away is at least 19 blocks off.
            for (int dx = -1; dx <= 1; dx++)
            {
                for (int dz = -1; dz <= 1; dz++)
                {
                    BlockPos s = spot(l, pcx + dx, pcz + dz);

                    if (s != null && !found.has(s))
                    {
                        best = Math.min(best, Math.sqrt(Math.pow(s.m_123341_() + 0.5 - p.m_20185_(), 2) + Math.pow(s.m_123343_() + 0.5 - p.m_20189_(), 2)));
                    }
                }
            }

            if (best > 12)
            {
                // Out of range, the grey idle text is shown again every 40 ticks.
                if (p.f_19797_ % 40 == 0)
                {
                    p.m_5661_(Component.m_237113_("Metal detector: ...").m_130940_(net.minecraft.ChatFormatting.DARK_GRAY), true);
                }

                return;
            }

            /* beeps faster and higher the closer the spot */
            int every = best < 1.5 ? 3 : best < 3 ? 5 : best < 6 ? 9 : 16;

            // every is 3, 5, 9 or 16 ticks by distance band, so the detector beeps only on ticks
            // that are multiples of it.
            if (p.f_19797_ % every != 0)
            {
                return;
            }

            // Pitch falls from 2.0 at the spot to about 0.67 at 12 blocks. At 4.5 blocks it is 2.0
            // - 0.5 = 1.5, so the 1.4 cap is never reached inside the range.
            float pitch = (float) (2.0 - Math.min(1.4, best / 9));
            l.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), net.minecraft.sounds.SoundEvents.f_12170_.m_203334_(), net.minecraft.sounds.SoundSource.PLAYERS, 0.5F, pitch);

            String bar = best < 1.5 ? "||||||||  right here: dig" : best < 3 ? "||||||  very close" : best < 6 ? "||||  close" : "||  something nearby";
            p.m_5661_(Component.m_237113_("Metal detector: " + bar).m_130940_(best < 1.5 ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.YELLOW), true);
        }
    }

    private static void dug(BlockEvent.BreakEvent e)
    {
        // Only server levels and server players count. The block must match the tag or one of the
        // two listed blocks before the seed is consulted.
        if (!(e.getLevel() instanceof net.minecraft.server.level.ServerLevel l) || !(e.getPlayer() instanceof ServerPlayer p))
        {
            return;
        }

        net.minecraft.world.level.block.state.BlockState st = e.getState();

        if (!st.m_204336_(BlockTags.f_13029_) && !st.m_60713_(net.minecraft.world.level.block.Blocks.f_49994_) && !st.m_60713_(net.minecraft.world.level.block.Blocks.f_50062_))
        {
            return;
        }

        if (!com.lk.nights68.SeaTypes.on("metal_detector"))
        {
            return;
        }

        /* the broken block must be in the spot's column, within one block of its height */
        BlockPos pos = e.getPos();
        BlockPos s = spot(l, pos.m_123341_() >> 4, pos.m_123343_() >> 4);

        // The column must match exactly and the height may be off by one, so for a spot at y=57,
        // breaking at y 56, 57 or 58 all count.
        if (s == null || s.m_123341_() != pos.m_123341_() || s.m_123343_() != pos.m_123343_() || pos.m_123342_() > s.m_123342_() + 1 || pos.m_123342_() < s.m_123342_() - 1)
        {
            return;
        }

        Found found = Found.get(l);

        if (found.has(s))
        {
            return;
        }

        // The spot is marked before the loot spawns. A second break in the same column then stops
        // at the has check above.
        found.add(s);
        // Loot rolls on the level's random source, unlike the seeded spot, so what comes up varies
        // from dig to dig.
        ItemStack loot = loot(l.m_213780_());
        l.m_7967_(new net.minecraft.world.entity.item.ItemEntity(l, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, loot));
        l.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_144243_, net.minecraft.sounds.SoundSource.BLOCKS, 1, 1.2F);
        p.m_5661_(Component.m_237113_("You dig up " + loot.m_41613_() + " x " + loot.m_41786_().getString() + ".").m_130940_(net.minecraft.ChatFormatting.GOLD), true);
    }

    private static ItemStack loot(RandomSource r)
    {
        // The thresholds are cumulative on a single roll. The bands give chances of 25, 20, 10,
        // 10, 8, 7, 5, 5, 4, 3, 2 and 1 percent, which sum to 100.
        float f = r.m_188501_();

        /* mostly common finds in stacks; single rarer items toward the top of the roll */
        if (f < 0.25F)
        {
            return new ItemStack(net.minecraft.world.item.Items.f_42749_, 4 + r.m_188503_(12));
        }
        else if (f < 0.45F)
        {
            return new ItemStack(net.minecraft.world.item.Items.f_42587_, 3 + r.m_188503_(10));
        }
        else if (f < 0.55F)
        {
            return new ItemStack(net.minecraft.world.item.Items.f_151052_, 2 + r.m_188503_(5));
        }
        else if (f < 0.65F)
        {
            return new ItemStack(net.minecraft.world.item.Items.f_42416_, 1 + r.m_188503_(3));
        }
        else if (f < 0.73F)
        {
            return new ItemStack(net.minecraft.world.item.Items.f_42417_, 1 + r.m_188503_(2));
        }
        else if (f < 0.80F)
        {
            return new ItemStack(net.minecraft.world.item.Items.f_42616_, 1 + r.m_188503_(3));
        }
        else if (f < 0.85F)
        {
            return new ItemStack(net.minecraft.world.item.Items.f_42522_);
        }
        else if (f < 0.9F)
        {
            return new ItemStack(net.minecraft.world.item.Items.f_42524_);
        }
        else if (f < 0.94F)
        {
            return new ItemStack(net.minecraft.world.item.Items.f_42715_);
        }
        else if (f < 0.97F)
        {
            return new ItemStack(net.minecraft.world.item.Items.f_42415_);
        }
        else if (f < 0.99F)
        {
            return new ItemStack(net.minecraft.world.item.Items.f_42716_);
        }
        else
        {
            return new ItemStack(net.minecraft.world.item.Items.f_42713_);
        }
    }

    /**
     * Keeps dug spots as packed positions with y set to 0, so a spot is identified by its column
     * alone.
     */
    public static final class Found extends net.minecraft.world.level.saveddata.SavedData
    {
        private final java.util.Set<Long> done = new java.util.HashSet<>();

        static Found get(net.minecraft.server.level.ServerLevel l)
        {
            return l.m_8895_().m_164861_(Found::load, Found::new, "thermal68_sea_finds");
        }

        static Found load(net.minecraft.nbt.CompoundTag t)
        {
            Found f = new Found();

            // 4 is the NBT type id for long tags, so only long entries are read back from "d".
            for (net.minecraft.nbt.Tag x : t.m_128437_("d", 4))
            {
                f.done.add(((net.minecraft.nbt.LongTag) x).m_7046_());
            }

            return f;
        }

        @Override
        public net.minecraft.nbt.CompoundTag m_7176_(net.minecraft.nbt.CompoundTag t)
        {
            ListTag l = new ListTag();

            for (long v : done)
            {
                l.add(net.minecraft.nbt.LongTag.m_128882_(v));
            }

            // This uses the same "d" key that load reads.
            t.m_128365_("d", l);
            return t;
        }

        boolean has(BlockPos p)
        {
            return done.contains(BlockPos.m_121882_(p.m_123341_(), 0, p.m_123343_()));
        }

        void add(BlockPos p)
        {
            // The key is built the same way as in has, with y set to 0, so the two always agree.
            done.add(BlockPos.m_121882_(p.m_123341_(), 0, p.m_123343_()));
            m_77762_();
        }
    }
}
