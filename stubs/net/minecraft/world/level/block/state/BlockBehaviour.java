// Stand-in for Minecraft's BlockBehaviour: what every block does by default, its properties, and the states' side of it.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Blocks that override nothing here get a full-cube shape, are never pathfindable, never let
 * skylight through and drop themselves; Minecraft's defaults derive pathfinding and skylight from
 * the shape and the fluid, and drops from loot tables.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** getShape */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }

    /** getCollisionShape */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }

    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    /** use */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** onPlace */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {}

    /** onRemove */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {}

    /** tick */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    /** randomTick */
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    /** rotate */
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }

    /** mirror */
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    /** updateShape */
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state; }

    /** canSurvive */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** getFluidState */
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }

    /** entityInside */
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}

    /** getDrops: no loot tables here, so the block drops itself (its item, if it has one), unless it has no loot table. */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        ItemStack self = new ItemStack(state.m_60734_());
        return properties.noLootTable || self.m_41619_() ? List.of() : List.of(self);
    }

    /** getDestroyProgress: the player's dig speed's share of the block per tick, by its hardness; none when unbreakable or the dig is cancelled. */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.m_60800_(level, pos), speed = player.getDigSpeed(state, pos);
        // Minecraft divides by 100 instead of 30 when the tool is not right for the drops; this
        // stub always uses 30. Example: speed 1 on hardness 1.5 gives 1 / 1.5 / 30 ≈ 0.022 per
        // tick, about 45 ticks, where a wrong tool in Minecraft takes about 150.
        return hardness < 0 || speed < 0 ? 0 : hardness == 0 ? 1 : speed / hardness / 30f;
    }

    /** skipRendering */
    public boolean m_6104_(BlockState state, BlockState neighbor, Direction dir) { return false; }

    /** isPathfindable */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) { return false; }

    /** propagatesSkylightDown */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return false; }

    /** getShadeBrightness */
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return 1; }

    /** hasAnalogOutputSignal */
    public boolean m_7278_(BlockState state) { return false; }

    /** getAnalogOutputSignal */
    public int m_6782_(BlockState state, Level level, BlockPos pos) { return 0; }

    /** isRandomlyTicking */
    public boolean m_6724_(BlockState state) { return properties.isRandomlyTicking; }

    public PushReaction getPistonPushReaction(BlockState state) { return properties.pushReaction; }

    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) { return properties.lightEmission.applyAsInt(state); }

    public static class Properties {
        /**
         * Left null unless set; Minecraft's default gives MapColor.NONE, so getMapColor here can
         * return null.
         */
        MapColor mapColor;
        boolean hasCollision = true;
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float destroyTime, explosionResistance;
        boolean isRandomlyTicking, canOcclude = true, replaceable, noLootTable;
        PushReaction pushReaction = PushReaction.NORMAL;

        /** of */
        public static Properties m_284310_() { return new Properties(); }

        /** copy */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties p = new Properties(), o = block.properties;
            p.mapColor = o.mapColor;
            p.hasCollision = o.hasCollision;
            p.soundType = o.soundType;
            p.lightEmission = o.lightEmission;
            p.destroyTime = o.destroyTime;
            p.explosionResistance = o.explosionResistance;
            p.isRandomlyTicking = o.isRandomlyTicking;
            p.canOcclude = o.canOcclude;
            p.replaceable = o.replaceable;
            p.pushReaction = o.pushReaction;
            return p;
        }

        /** mapColor */
        public Properties m_284180_(MapColor color) {
            mapColor = color;
            return this;
        }

        /** noCollission */
        public Properties m_60910_() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        /** noOcclusion */
        public Properties m_60955_() {
            canOcclude = false;
            return this;
        }

        /** sound */
        public Properties m_60918_(SoundType sound) {
            soundType = sound;
            return this;
        }

        /** lightLevel */
        public Properties m_60953_(ToIntFunction<BlockState> light) {
            lightEmission = light;
            return this;
        }

        /** strength */
        public Properties m_60913_(float destroy, float resistance) {
            destroyTime = destroy;
            // Minecraft clamps resistance to at least 0; here strength(-1) for an unbreakable
            // block leaves it at -1.
            explosionResistance = resistance;
            return this;
        }

        /** strength */
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }

        /** instabreak */
        public Properties m_60966_() { return m_60978_(0); }

        /** requiresCorrectToolForDrops */
        public Properties m_60999_() { return this; }

        /** randomTicks */
        public Properties m_60977_() {
            isRandomlyTicking = true;
            return this;
        }

        /** replaceable */
        public Properties m_278183_() {
            replaceable = true;
            return this;
        }

        /** noLootTable */
        public Properties m_222994_() {
            noLootTable = true;
            return this;
        }

        /** a flag property; nothing reads it here */
        public Properties m_60996_() { return this; }

        /** dynamicShape */
        public Properties m_60988_() { return this; }

        /** a flag property; nothing reads it here */
        public Properties m_280170_() { return this; }

        /** offsetType */
        public Properties m_222979_(OffsetType type) { return this; }

        /** instrument */
        public Properties m_280658_(NoteBlockInstrument instrument) { return this; }

        /** isRedstoneConductor */
        public Properties m_60971_(StatePredicate test) { return this; }

        /** isSuffocating */
        public Properties m_60960_(StatePredicate test) { return this; }

        /** isViewBlocking */
        public Properties m_60924_(StatePredicate test) { return this; }

        /** isValidSpawn */
        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> test) { return this; }

        /**
         * The supplier is ignored; Minecraft would take that block's loot table, but here a block
         * still drops itself.
         */
        public Properties lootFrom(Supplier<? extends Block> block) { return this; }

        /** pushReaction */
        public Properties m_278166_(PushReaction reaction) {
            pushReaction = reaction;
            return this;
        }
    }

    public enum OffsetType { NONE, XZ, XYZ }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        /** getBlock */
        public Block m_60734_() { return owner; }

        /** is */
        public boolean m_60713_(Block block) { return owner == block; }

        /** is */
        public boolean m_204336_(TagKey<Block> tag) { return TagLoader.contains(tag, owner); }

        /** isAir */
        public boolean m_60795_() { return owner == Blocks.f_50016_; }

        /** getProperties */
        public Collection<Property<?>> m_61147_() { return values.keySet(); }

        /** hasProperty */
        public <T extends Comparable<T>> boolean m_61138_(Property<T> property) { return values.containsKey(property); }

        /** getValue */
        public <T extends Comparable<T>> T m_61143_(Property<T> property) {
            Comparable<?> v = values.get(property);
            if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            return property.m_61709_().cast(v);
        }

        /** setValue */
        public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
            if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
            if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
            Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
            next.put(property, value);
            return owner.m_49965_().state(next);
        }

        /** getFluidState */
        public FluidState m_60819_() { return owner.m_5888_((BlockState) this); }

        /** getShape */
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }

        /** getShape */
        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5940_((BlockState) this, level, pos, context); }

        /** getCollisionShape */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.m_5939_((BlockState) this, level, pos, CollisionContext.m_82749_()); }

        /** rotate */
        public BlockState m_60717_(Rotation rotation) { return owner.m_6843_((BlockState) this, rotation); }

        /** getSoundType */
        public SoundType m_60827_() { return owner.properties.soundType; }

        /** canBeReplaced */
        public boolean m_247087_() { return owner.properties.replaceable || m_60795_(); }

        /** isSolid */
        public boolean m_280555_() { return !m_60795_() && owner.properties.hasCollision; }

        /** blocksMotion */
        public boolean m_280296_() { return m_280555_(); }

        /** canOcclude */
        public boolean m_60815_() { return owner.properties.canOcclude && !m_60795_(); }

        /** isRandomlyTicking */
        public boolean m_60823_() { return owner.m_6724_((BlockState) this); }

        /** getLightEmission */
        public int m_60791_() { return owner.properties.lightEmission.applyAsInt((BlockState) this); }

        /** canBeReplaced */
        public boolean m_60629_(BlockPlaceContext context) { return m_247087_(); }

        /** isFaceSturdy */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction dir) { return m_60838_(level, pos); }

        /** isCollisionShapeFullBlock */
        public boolean m_60838_(BlockGetter level, BlockPos pos) {
            VoxelShape s = m_60812_(level, pos);
            if (s.m_83281_()) return false;
            // Minecraft requires the shape to fill the cube exactly; this checks only the bounds,
            // so a hollow box spanning 0 to 1 on every axis counts as full here but not there,
            // while a slab topping out at 0.5 is full in neither.
            AABB b = s.m_83215_();
            return b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1;
        }

        /** isSuffocating */
        public boolean m_60828_(BlockGetter level, BlockPos pos) { return m_60838_(level, pos) && m_60815_(); }

        /** isRedstoneConductor */
        public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60838_(level, pos); }

        /** canSurvive */
        public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.m_7898_((BlockState) this, level, pos); }

        public float getExplosionResistance(BlockGetter level, BlockPos pos, Explosion explosion) { return owner.properties.explosionResistance; }

        /** getDestroySpeed */
        public float m_60800_(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

        /** getDestroyProgress */
        public float m_60625_(Player player, BlockGetter level, BlockPos pos) { return owner.m_5880_((BlockState) this, player, level, pos); }

        /** getOffset */
        public Vec3 m_60824_(BlockGetter level, BlockPos pos) { return Vec3.f_82478_; }

        /** getMapColor */
        public MapColor m_284242_(BlockGetter level, BlockPos pos) { return owner.properties.mapColor; }

        /** getCollisionShape */
        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5939_((BlockState) this, level, pos, context); }

        /** use */
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.m_6227_((BlockState) this, level, hit.m_82425_(), player, hand, hit);
        }

        /** randomTick */
        public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213898_((BlockState) this, level, pos, random); }

        /** spawnAfterBreak: no experience drops here. */
        public void m_222967_(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropXp) {}

        /** updateNeighbourShapes: no neighbour shapes here. */
        public void m_60701_(LevelAccessor level, BlockPos pos, int flags) {}

        /**
         * Always false here; Forge reads the fire block's flammability table, so planks, logs or
         * wool would burn there.
         */
        public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) { return false; }

        /**
         * Forge treats blocks in the dimension's infiniburn tag, such as netherrack, as fire
         * sources; here none are.
         */
        public boolean isFireSource(LevelReader level, BlockPos pos, Direction face) { return false; }

        /** tick */
        public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213897_((BlockState) this, level, pos, random); }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder(owner.toString());
            if (!values.isEmpty()) {
                b.append('[');
                for (Property<?> p : values.keySet()) b.append(p.m_61708_()).append('=').append(name(p)).append(',');
                b.setCharAt(b.length() - 1, ']');
            }
            return b.toString();
        }

        private <T extends Comparable<T>> String name(Property<T> p) { return p.m_6940_(m_61143_(p)); }
    }
}
