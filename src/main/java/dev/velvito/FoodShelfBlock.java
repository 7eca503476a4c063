/*
 * A six-slot food shelf block with a horizontal facing that placement, rotation and mirroring keep
 * up to date. Its outline is built once, when the class loads: a set of NORTH-oriented boxes is
 * rotated into one joined shape for each horizontal facing, and the shapes are stored in a map. On
 * the server, a right-click opens the shelf entity's menu and writes the position and slot count
 * into the opening buffer. Replacing the shelf with a different block spills its contents and
 * notifies neighbours. The server alone gets a ticker, which drives the contents' freshness.
 */
package dev.velvito;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/** Open-front food shelf: 6 slots, opened with FridgeMenu. The outline is a NORTH-oriented set of boxes rotated per facing. */
public class FoodShelfBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /** NORTH-oriented pieces in block pixels (x0,y0,z0,x1,y1,z1): back wall, two side walls, bottom, middle shelf, top. */
    private static final double[][] PIECES = {
            {0, 0, 14, 16, 16, 16},
            {0, 0, 5, 1, 16, 14}, {15, 0, 5, 16, 16, 14},
            {1, 0, 5, 15, 1, 14}, {1, 7, 5, 15, 8, 14}, {1, 15, 5, 15, 16, 14}};

    /**
     * Filled for the four horizontal facings only.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        for (Direction d : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            // Starts from an empty shape and joins each rotated piece in turn. The joined shape is
            // simplified once, after every piece is in.
            VoxelShape shape = Shapes.m_83040_();
            for (double[] p : PIECES) {
                shape = Shapes.m_83110_(shape, rotated(p, d));
            }
            SHAPES.put(d, shape.m_83296_());
        }
    }

    /**
     * Turns a NORTH box by quarter turns around the block centre. Example: the back wall
     * {0,0,14,16,16,16} becomes x 0..2, z 0..16 for EAST, which puts the back on the west side.
     * For SOUTH it becomes x 0..16, z 0..2, and for WEST x 14..16, z 0..16.
     */
    private static VoxelShape rotated(double[] p, Direction facing) {
        double x0 = p[0], y0 = p[1], z0 = p[2], x1 = p[3], y1 = p[4], z1 = p[5];
        return switch (facing) {
            case EAST -> m_49796_(16 - z1, y0, x0, 16 - z0, y1, x1);
            case SOUTH -> m_49796_(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
            case WEST -> m_49796_(z0, y0, 16 - x1, z1, y1, 16 - x0);
            // NORTH needs no change; no other value reaches here, because only horizontal facings
            // are passed in.
            default -> m_49796_(x0, y0, z0, x1, y1, z1);
        };
    }

    public FoodShelfBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A facing missing from the map falls back to a full block, though placement only yields
        // the four mapped ones.
        return SHAPES.getOrDefault(state.m_61143_(FACING), Shapes.m_83144_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FoodShelfBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // The client changes nothing; the server opens the menu.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (level.m_7702_(pos) instanceof FoodShelfBlockEntity shelf && player instanceof ServerPlayer sp) {
            // The buffer carries the position first and then the slot count, and whatever reads it
            // has to read them in that same order.
            NetworkHooks.openScreen(sp, shelf, buf -> {
                buf.m_130064_(pos);
                buf.m_130130_(shelf.m_6643_());
            });
        }
        // Returns CONSUME even when no shelf entity or server player was found.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!state.m_60713_(newState.m_60734_())) {
            if (level.m_7702_(pos) instanceof FoodShelfBlockEntity shelf) {
                // Contents are spilled only when the block becomes a different block. Neighbours
                // are then told about the output change.
                Containers.m_19002_(level, pos, shelf);
                level.m_46717_(pos, this);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.f_46443_ ? null : m_152132_(type, ModRegistry.FOOD_SHELF_BE.get(),
                (lvl, pos, st, be) -> FoodShelfBlockEntity.serverTick(lvl, pos, st, be));
    }
}
