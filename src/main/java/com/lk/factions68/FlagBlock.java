/*
 * Defines the flag block in two forms chosen by the large field: a thin pole, and a large flag
 * hung from a bracket. The horizontal FACING property set on placement picks which edge the large
 * flag's bracket outline uses. On the server, the placing player's faction id is written into the
 * block entity that each flag creates.
 */
package com.lk.factions68;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class FlagBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public final boolean large;

    /**
     * A 2-pixel-wide column through the block center, full height.
     */
    private static final VoxelShape POLE = Block.m_49796_(7, 0, 7, 9, 16, 9);

    // Large flag: a bracket along one top edge of the block, on the side opposite FACING.
    private static final VoxelShape[] BRACKET = {
            Block.m_49796_(0, 12, 14, 16, 16, 16), // south edge
            Block.m_49796_(0, 12, 0, 16, 16, 2),   // north edge
            Block.m_49796_(0, 12, 0, 2, 16, 16),   // west edge
            Block.m_49796_(14, 12, 0, 16, 16, 16), // east edge
    };

    public FlagBlock(boolean large, BlockBehaviour.Properties props) {
        super(props);
        this.large = large;
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        if (large) {
            // Against a wall the flag faces out of it; otherwise it faces the player.
            Direction face = ctx.m_43719_();
            // A horizontal clicked face is used as is; clicking a top or bottom face falls back to
            // the opposite of the player's horizontal facing, so the flag points toward the
            // player.
            Direction f = face.m_122434_().m_122479_() ? face : ctx.m_8125_().m_122424_();
            return m_49966_().m_61124_(FACING, f);
        }
        // Small flags always face the player.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        if (!large) return POLE;
        // Maps FACING to the opposite edge: facing north uses the south edge bracket, east uses
        // the west edge, and west falls to the default east edge.
        return switch (s.m_61143_(FACING)) {
            case NORTH -> BRACKET[0];
            case SOUTH -> BRACKET[1];
            case EAST -> BRACKET[2];
            default -> BRACKET[3];
        };
    }

    @Override
    public VoxelShape m_5939_(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Large flags collide as a full block; small ones only with the pole.
        return large ? Shapes.m_83040_() : POLE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders nothing by default, so the model has to be requested here.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FlagBlockEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Only the server assigns the faction, and only for a player placer; the id reaches
        // clients through the block entity update.
        if (level.f_46443_ || !(placer instanceof Player p)) return;
        if (level.m_7702_(pos) instanceof FlagBlockEntity be) {
            Faction f = FactionsData.get(level.m_7654_()).of(p.m_20148_());
            // A factionless placer stores the empty string.
            be.setFaction(f == null ? "" : f.id);
        }
    }
}
