// Stand-in for Minecraft's IronBarsBlock: iron bars and panes: their four sides and water.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The game gets these four side flags, water flag and direction map from the parent
 * CrossCollisionBlock, which fences share; here they are new properties on this class.
 */
public class IronBarsBlock extends Block implements SimpleWaterloggedBlock {
    /** NORTH */
    public static final BooleanProperty f_52309_ = BooleanProperty.m_61465_("north");
    /** EAST */
    public static final BooleanProperty f_52310_ = BooleanProperty.m_61465_("east");
    /** SOUTH */
    public static final BooleanProperty f_52311_ = BooleanProperty.m_61465_("south");
    /** WEST */
    public static final BooleanProperty f_52312_ = BooleanProperty.m_61465_("west");
    /** PROPERTY_BY_DIRECTION */
    public static final Map<Direction, BooleanProperty> f_52314_ = Map.of(Direction.NORTH, f_52309_, Direction.EAST, f_52310_, Direction.SOUTH, f_52311_, Direction.WEST, f_52312_);

    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_52309_, false).m_61124_(f_52310_, false).m_61124_(f_52311_, false).m_61124_(f_52312_, false).m_61124_(BlockStateProperties.f_61362_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52309_, f_52310_, f_52311_, f_52312_, BlockStateProperties.f_61362_); }
}
