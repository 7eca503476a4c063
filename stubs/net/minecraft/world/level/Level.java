// Stand-in for Minecraft's Level: the block states, block entities, entities and structures put into it, its time, weather, random and block ticks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** END */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final GameRules gameRules = new GameRules();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final List<ScheduledTick> blockTicks = new ArrayList<>();
    private final Map<Long, Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart>> structureStarts = new HashMap<>();
    private final Map<Long, Map<net.minecraft.world.level.levelgen.structure.Structure, it.unimi.dsi.fastutil.longs.LongSet>> structureRefs = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining, thundering;
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources(RegistryAccess.HOST);

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }

    /** getServer */
    public MinecraftServer m_7654_() { return null; }

    /** getGameRules */
    public GameRules m_46469_() { return gameRules; }

    /** getRandom */
    public RandomSource m_213780_() { return f_46441_; }

    /** getDifficulty */
    public net.minecraft.world.Difficulty m_46791_() { return net.minecraft.world.Difficulty.NORMAL; }

    /** getCurrentDifficultyAt */
    public net.minecraft.world.DifficultyInstance m_6436_(BlockPos pos) { return new net.minecraft.world.DifficultyInstance(); }

    /** hasChunkAt: every chunk of the stand-in is loaded */
    public boolean m_46805_(BlockPos pos) { return true; }

    /** hasChunk */
    public boolean m_7232_(int x, int z) { return true; }

    /** getChunk */
    public net.minecraft.world.level.chunk.ChunkAccess m_46819_(int x, int z, net.minecraft.world.level.chunk.ChunkStatus status) { return m_6325_(x, z); }

    /** isEmptyBlock */
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    /** noCollision: nothing collides here */
    public boolean m_45786_(Entity entity) { return true; }

    /** blockEvent */
    public void m_7696_(BlockPos pos, Block block, int type, int data) {}

    /** destroyBlock */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) { return m_46961_(pos, drop); }

    /** getRawBrightness */
    public int m_45524_(BlockPos pos, int darkening) { return Math.max(0, m_46803_(pos) - darkening); }

    /** getNearestPlayer: within distance (any when negative); true leaves out creative and spectator players */
    public Player m_45924_(double x, double y, double z, double distance, boolean noCreative) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : m_6907_()) {
            if (p.m_5833_() || (noCreative && p.m_7500_())) continue;
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z, d = dx * dx + dy * dy + dz * dz;
            if (d < bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    /** getGameTime */
    public long m_46467_() { return gameTime; }

    /** getDayTime */
    public long m_46468_() { return dayTime; }

    /** getTimeOfDay */
    public float m_46942_(float partialTick) {
        double t = Math.floorMod(dayTime, 24000L) / 24000.0 - 0.25;
        if (t < 0) t++;
        return (float) (t + (1 - (Math.cos(t * Math.PI) + 1) / 2 - t) / 3);
    }

    /** isDay */
    public boolean m_46461_() { return Math.floorMod(dayTime, 24000L) < 13000L; }

    /** getSunAngle */
    public float m_46490_(float partialTick) { return (float) (m_46942_(partialTick) * Math.PI * 2); }

    /** isRaining */
    public boolean m_46471_() { return raining; }

    /** isThundering */
    public boolean m_46470_() { return thundering; }

    /** isRainingAt */
    public boolean m_46758_(BlockPos pos) { return raining && m_45527_(pos); }

    /** getWorldBorder */
    public WorldBorder m_6857_() { return worldBorder; }

    /** damageSources */
    public DamageSources m_269111_() { return damageSources; }

    /** dimensionType: the current value of its registry entry (the overworld's unless swapped there). */
    public DimensionType m_6042_() { return dimensionType.m_203334_(); }

    private final Holder.Reference<DimensionType> dimensionType = new Holder.Reference<>(ResourceKey.m_135785_(
            ResourceKey.m_135788_(new ResourceLocation("dimension_type")), new ResourceLocation("overworld")), DimensionType.OVERWORLD);

    /** The registry entry of its dimension type, which the host's LevelStem holds. */
    public Holder.Reference<DimensionType> dimensionTypeHolder() { return dimensionType; }

    /** getRecipeManager */
    public RecipeManager m_7465_() { return m_7654_() == null ? null : m_7654_().m_129894_(); }

    /** getLightEngine: no light is computed here. */
    public LevelLightEngine m_5518_() { return LevelLightEngine.EMPTY; }

    /** getMaxLocalRawBrightness */
    public int m_46803_(BlockPos pos) { return m_45527_(pos) && m_46461_() ? 15 : 0; }

    /** isClientSide */
    @Override
    public boolean m_5776_() { return f_46443_; }

    /** registryAccess */
    @Override
    public RegistryAccess m_9598_() { return RegistryAccess.HOST; }

    /** holderLookup */
    public <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> r = m_9598_().m_175515_(key);
        return r.m_255303_();
    }

    /** getBiome: plains, unless the host's world generation made the chunk another biome. */
    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        Registry<Biome> r = m_9598_().m_175515_(Registries.f_256952_);
        ResourceKey<Biome> biome = biomes.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        return r.m_246971_(biome != null ? biome : ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains")));
    }

    private final Map<Long, ResourceKey<Biome>> biomes = new HashMap<>();

    /** The host's world generation: the biome of this chunk. */
    public void setBiome(ChunkPos chunk, ResourceKey<Biome> biome) { biomes.put(chunk.m_45588_(), biome); }

    @Override
    public int m_151558_() { return m_141937_() + m_6042_().f_156653_(); }

    @Override
    public int m_141937_() { return m_6042_().f_156652_(); }

    @Override
    public int m_5736_() { return 63; }

    /** isInWorldBounds */
    public boolean m_46739_(BlockPos pos) { return m_46749_(pos) && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000; }

    /** levelEvent: no effects here. */
    public void m_46796_(int type, BlockPos pos, int data) {}

    /** gameEvent: no vibrations here. */
    public void m_220400_(Entity source, GameEvent event, Vec3 pos) {}

    /** gameEvent: no vibrations here. */
    public void m_142346_(Entity source, GameEvent event, BlockPos pos) {}

    @Override
    public boolean m_46749_(BlockPos pos) { return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_(); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Any position where nothing was put reads as air here, even outside the build height,
        // where Minecraft gives void air.
        BlockState s = blocks.get(pos.m_121878_());
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    @Override
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos.m_121878_()); }

    /** clip: the ray goes block by block and stops on the first outline (or collision) shape, or fluid as asked, it crosses. */
    @Override
    public BlockHitResult m_45547_(ClipContext c) {
        Vec3 step = c.to.m_82546_(c.from);
        // Minecraft walks each block the ray enters, but here points 1/16 of a block apart are
        // sampled, so a 2-block ray checks 33 points, and repeats of the last block are skipped.
        int n = (int) Math.ceil(step.m_82553_() * 16);
        BlockPos last = null;
        for (int i = 0; i <= n; i++) {
            BlockPos p = BlockPos.m_274446_(n == 0 ? c.from : c.from.m_82549_(step.m_82490_(i / (double) n)));
            if (p.equals(last)) continue;
            last = p;
            BlockState s = m_8055_(p);
            BlockHitResult hit = s.m_60795_() ? null : (c.block == ClipContext.Block.COLLIDER ? s.m_60812_(this, p) : s.m_60808_(this, p)).m_83220_(c.from, c.to, p);
            if (hit != null) return hit;
            FluidState f = m_6425_(p);
            if (c.fluid == ClipContext.Fluid.ANY && !f.m_76178_() || c.fluid == ClipContext.Fluid.SOURCE_ONLY && f.m_76170_()
                    || c.fluid == ClipContext.Fluid.WATER && f.m_205070_(net.minecraft.tags.FluidTags.f_13131_)) {
                hit = net.minecraft.world.phys.shapes.Shapes.m_83144_().m_83220_(c.from, c.to, p);
                if (hit != null) return hit;
            }
        }
        // A miss faces UP here, while Minecraft faces it by the direction nearest to start minus
        // end.
        return BlockHitResult.m_82426_(c.to, net.minecraft.core.Direction.UP, BlockPos.m_274446_(c.to));
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // Every heightmap type is treated alike here: one above the top non-air block, or the
        // minimum build height in an empty column. Minecraft's types differ, as MOTION_BLOCKING
        // passes over blocks that neither block motion nor hold fluid.
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        return m_141937_();
    }

    @Override
    public boolean m_45527_(BlockPos pos) { return m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) <= pos.m_123342_(); }

    /** canSeeSkyFromBelowWater */
    public boolean m_46861_(BlockPos pos) { return m_45527_(pos); }

    /** setBlock: keeps the state and the block entity its block makes (loaded at once); on the server the old block hears of its removal and the new one of its placing. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here: no neighbour or shape updates and no client sync, all of
        // which Minecraft's setBlock does as the flags ask.
        if (!m_46749_(pos)) return false;
        long key = pos.m_121878_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(key);
        else blocks.put(key, state);
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, false);
        if (old.m_60734_() != state.m_60734_()) {
            BlockEntity be = blockEntities.remove(key);
            if (be != null) be.m_7651_();
            if (state.m_60734_() instanceof EntityBlock eb) {
                be = eb.m_142194_(pos.m_7949_(), state);
                if (be != null) {
                    be.m_142339_(this);
                    blockEntities.put(key, be);
                    be.onLoad();
                }
            }
        } else {
            BlockEntity be = blockEntities.get(key);
            if (be != null) be.m_155250_(state);
        }
        if (!f_46443_) state.m_60734_().m_6807_(state, this, pos, old, false);
        return true;
    }

    /** sendBlockUpdated: no other machines here. */
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {}

    /** blockUpdated: no neighbour updates here. */
    public void m_6289_(BlockPos pos, Block block) {}

    /** levelEvent: no effects here. */
    public void m_5898_(Player player, int type, BlockPos pos, int data) {}

    /** getChunk */
    @Override
    public LevelChunk m_6325_(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }

    /** The world generator's part: a structure starts in this chunk, and each chunk its box covers refers to that start. */
    public void addStructure(net.minecraft.world.level.levelgen.structure.Structure structure, ChunkPos start, net.minecraft.world.level.levelgen.structure.StructureStart ss) {
        structureStarts.computeIfAbsent(start.m_45588_(), k -> new HashMap<>()).put(structure, ss);
        BoundingBox b = ss.m_73601_();
        for (int x = b.m_162395_() >> 4; x <= b.m_162399_() >> 4; x++)
            for (int z = b.m_162398_() >> 4; z <= b.m_162401_() >> 4; z++)
                structureRefs.computeIfAbsent(ChunkPos.m_45589_(x, z), k -> new HashMap<>())
                        .computeIfAbsent(structure, k -> new it.unimi.dsi.fastutil.longs.LongOpenHashSet()).add(start.m_45588_());
    }

    /** The structures starting in a chunk: the chunk's part. */
    public Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart> structureStartsIn(ChunkPos chunk) {
        return structureStarts.getOrDefault(chunk.m_45588_(), Map.of());
    }

    /** The structure starts a chunk refers to: the chunk's part. */
    public Map<net.minecraft.world.level.levelgen.structure.Structure, it.unimi.dsi.fastutil.longs.LongSet> structureRefsIn(ChunkPos chunk) {
        return structureRefs.getOrDefault(chunk.m_45588_(), Map.of());
    }

    /** The block entities in a chunk: the chunk's part. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> out = new HashMap<>();
        for (BlockEntity be : blockEntities.values()) if (new ChunkPos(be.m_58899_()).equals(chunk)) out.put(be.m_58899_(), be);
        return out;
    }

    /** The block entities kept: the host's part. */
    public java.util.Collection<BlockEntity> blockEntities() { return blockEntities.values(); }

    /** Whether a block of a chunk section passes the test: the section's part. */
    public boolean anyBlockIn(ChunkPos chunk, int sectionY, Predicate<BlockState> test) {
        for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
            long p = e.getKey();
            if (BlockPos.m_121983_(p) >> 4 == chunk.f_45578_ && BlockPos.m_122015_(p) >> 4 == chunk.f_45579_
                    && BlockPos.m_122008_(p) >> 4 == sectionY && test.test(e.getValue())) return true;
        }
        return test.test(Blocks.f_50016_.m_49966_());
    }

    /** getBlockTicks */
    public LevelTickAccess<Block> m_183326_() {
        return new LevelTickAccess<>() {
            @Override
            public boolean m_183582_(BlockPos pos, Block block) {
                for (ScheduledTick t : blockTicks) if (t.pos.equals(pos) && t.block == block) return true;
                return false;
            }

            @Override
            public void m_193234_(BoundingBox area) { blockTicks.removeIf(t -> area.m_71051_(t.pos)); }
        };
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /**
     * Removing leaves air even where the block held a fluid, and moved is not passed on, while
     * Minecraft puts the fluid's own block there and adds moved as a flag.
     */
    @Override
    public boolean m_7471_(BlockPos pos, boolean moved) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    /** destroyBlock: the block's drops fall where it stood, when asked. */
    @Override
    public boolean m_46961_(BlockPos pos, boolean drop) {
        BlockState s = m_8055_(pos);
        if (s.m_60795_()) return false;
        // The breaker given to the three-argument destroyBlock is dropped before this point, so
        // drops are rolled without it, unlike Minecraft, which passes it on.
        if (drop && this instanceof ServerLevel sl) for (ItemStack stack : Block.m_49869_(s, sl, pos, m_7702_(pos))) Block.m_49840_(this, pos, stack);
        return m_7471_(pos, false);
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.m_121878_());
        if (be != null) be.m_7651_();
    }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) { blockTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay)); }

    /** scheduleTick: fluids do not flow here. */
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {}

    /** Runs the block ticks that are due and ticks the block entities whose blocks have a ticker: the server's part. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlocks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = blockTicks.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.due <= gameTime) {
                due.add(t);
                it.remove();
            }
        }
        for (ScheduledTick t : due) {
            BlockState s = m_8055_(t.pos);
            if (s.m_60734_() == t.block && this instanceof ServerLevel sl) s.m_222963_(sl, t.pos, f_46441_);
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_() || !(be.m_58900_().m_60734_() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.m_142354_(this, be.m_58900_(), be.m_58903_());
            if (ticker != null) ticker.m_155252_(this, be.m_58899_(), be.m_58900_(), be);
        }
    }

    /** addFreshEntity: the entity joins unless a listener of EntityJoinLevelEvent cancels it. */
    @Override
    public boolean m_7967_(Entity entity) {
        entity.m_284535_(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) return false;
        entities.add(entity);
        return true;
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getEntities */
    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    /** noCollision: no physics here. */
    public boolean m_45756_(Entity entity, AABB box) { return true; }

    /** noCollision: no physics here. */
    public boolean m_45772_(AABB box) { return true; }

    /** getBlockCollisions: the collision shapes, in place, of the blocks the box reaches into. */
    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            BlockState s = m_8055_(p);
            if (s.m_60795_()) continue;
            VoxelShape shape = s.m_60742_(this, p, net.minecraft.world.phys.shapes.CollisionContext.m_82749_()).m_83216_(p.m_123341_(), p.m_123342_(), p.m_123343_());
            if (shape.m_83299_().stream().anyMatch(b -> b.m_82381_(box))) out.add(shape);
        }
        return out;
    }

    /** getEntity */
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    /** getEntities */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /** getNearestPlayer */
    public Player m_45930_(Entity from, double range) {
        Player best = null;
        double bestD = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player p : m_6907_()) {
            double d = p.m_20182_().m_82557_(from.m_20182_());
            // Spectators count here and the given entity is skipped, while Minecraft leaves
            // spectators out and can return the entity itself.
            if (p != from && d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    /** mayInteract */
    public boolean m_7966_(Player player, BlockPos pos) { return true; }

    /** updateNeighbourForOutputSignal: no redstone here. */
    public void m_46717_(BlockPos pos, Block block) {}

    /** playSound: no sound plays here. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** playLocalSound: no sound plays here. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    /** explode */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }

    /** explode: the blast lists the blocks in its sphere, nearest first (none when it meets no blocks; blast-proof ones left out), and
     *  the entities in it; Detonate may strike some off; then the blocks still listed are removed and the entities hurt, less further out. */
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // The fire argument is ignored here and nothing is set alight, whereas Minecraft places
        // fire when it is true.
        Explosion e = new Explosion(this, source, x, y, z, radius);
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, e))) return e;
        Vec3 c = e.getPosition();
        List<BlockPos> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos at = BlockPos.m_274446_(c);
        if (interaction != ExplosionInteraction.NONE)
            for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-r, -r, -r), at.m_7918_(r, r, r))) {
                BlockState s = m_8055_(p);
                // Blocks are taken here by distance and a fixed resistance cut alone, while
                // Minecraft casts rays of random strength that resistance wears down, so cover
                // shields blocks behind it.
                if (!s.m_60795_() && p.m_203193_(c) <= radius * radius && s.getExplosionResistance(this, p, e) < BLAST_PROOF) blocks.add(p.m_7949_());
            }
        blocks.sort(java.util.Comparator.comparingDouble(p -> p.m_203193_(c)));
        // Only entities within the radius are caught here, while Minecraft reaches out to twice
        // the radius.
        List<Entity> hit = m_6249_(null, new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius), en -> en.m_20182_().m_82554_(c) <= radius);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, e, blocks, hit));
        // Blocks go without drops here, while Minecraft drops their loot.
        for (BlockPos p : blocks) m_7471_(p, false);
        DamageSource damage = damageSources.explosion(source, e.m_252906_());
        // Damage falls off in a straight line with distance and ignores cover: radius 4 at 1 block
        // away gives 2 × 3 = 6, while Minecraft weighs exposure in its own formula.
        for (Entity en : hit) en.m_6469_(damage, (float) (2 * (radius - en.m_20182_().m_82554_(c))));
        return e;
    }

    /** The explosion resistance from which a block withstands every blast, as the project gives its blast-proof blocks. */
    private static final float BLAST_PROOF = 1200;

    /** addAlwaysVisibleParticle: nothing is drawn. */
    public void m_6485_(ParticleOptions options, boolean force, double x, double y, double z, double dx, double dy, double dz) {}

    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {}
}
