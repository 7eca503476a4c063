// Stand-in for Minecraft's Block: one kind of block, its state definition and default state.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    /** stateDefinition */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.create(BlockState::new);
        defaultState = f_49792_.m_61090_();
    }

    /** createBlockStateDefinition */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

    /** getStateForPlacement */
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }

    /** setPlacedBy */
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    /** playerWillDestroy */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}

    /** appendHoverText */
    public void m_5871_(ItemStack stack, BlockGetter level, List<Component> lines, TooltipFlag flag) {}

    /** animateTick: nothing is drawn. */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {}

    /** getCloneItemStack */
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    /** getDescriptionId */
    public String m_7705_() {
        // An unregistered block gives block.unregistered here, but block.unregistered_sadface in
        // Minecraft, which also caches the result.
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** getName */
    public MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); }

    /** isSignalSource */
    public boolean m_7899_(BlockState state) { return false; }

    /** getSignal */
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 0; }

    public BlockPathTypes getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, Mob mob) { return null; }

    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) { return m_7397_(level, pos, state); }

    public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) { return true; }

    /**
     * Always true here; Forge's default refuses the ender dragon on dragon-immune blocks and the
     * wither on blocks it cannot break.
     */
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) { return true; }

    /**
     * Always true here; Forge's default requires the correct tool when the block needs one.
     */
    public boolean canHarvestBlock(BlockState state, BlockGetter level, BlockPos pos, Player player) { return true; }

    /** stepOn */
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {}

    /** registerDefaultState */
    protected final void m_49959_(BlockState state) { defaultState = state; }

    /** defaultBlockState */
    public final BlockState m_49966_() { return defaultState; }

    /** getStateDefinition */
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }

    /** box: a shape in sixteenths of a block. */
    public static VoxelShape m_49796_(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.m_83048_(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16);
    }

    /** getId */
    public static synchronized int m_49956_(BlockState state) {
        // Ids follow the order in which states are first asked for, and an unseen state takes the
        // next one; Minecraft numbers all states at startup and gives unknown ones 0.
        int id = STATE_IDS.indexOf(state);
        if (id < 0) {
            id = STATE_IDS.size();
            STATE_IDS.add(state);
        }
        return id;
    }

    /** stateById */
    public static synchronized BlockState m_49803_(int id) { return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.f_50016_.m_49966_(); }

    /** getDrops: what the block drops (itself, unless it says otherwise). */
    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity be) { return m_49874_(state, level, pos, be, null, ItemStack.f_41583_); }

    /** getDrops: what the block drops (itself, unless it says otherwise); the breaker and tool change nothing here. */
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity be, Entity breaker, ItemStack tool) {
        return new ArrayList<>(state.m_60734_().m_49635_(state, new LootParams.Builder(level).with(LootContextParams.f_81462_, be)));
    }

    /** popResourceFromFace */
    public static void m_152435_(Level level, BlockPos pos, Direction face, ItemStack stack) {
        if (!level.f_46443_ && !stack.m_41619_())
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5 + face.m_122429_() * 0.5, pos.m_123342_() + 0.5 + face.m_122430_() * 0.5,
                    pos.m_123343_() + 0.5 + face.m_122431_() * 0.5, stack));
    }

    /** canSupportCenter */
    public static boolean m_49863_(LevelReader level, BlockPos pos, Direction dir) { return level.m_8055_(pos).m_60783_(level, pos, dir); }

    /** updateFromNeighbourShapes: no neighbour shapes here. */
    public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) { return state; }

    /** popResource */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Drops at the centre, without Minecraft's random offset, pickup delay or doTileDrops
        // game-rule check.
        if (!level.f_46443_ && !stack.m_41619_())
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
    }

    @Override
    public Item m_5456_() {
        // Takes the item sharing the block's registry name; Minecraft takes the block's registered
        // block item, so wheat gives wheat seeds there but the wheat item here.
        Item item = BuiltInRegistries.f_257033_.m_7745_(BuiltInRegistries.f_256975_.m_7981_(this));
        return item != null ? item : Items.f_41852_;
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}"; }
}
