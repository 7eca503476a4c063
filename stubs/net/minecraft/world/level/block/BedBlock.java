// Stand-in for Minecraft's BedBlock: a bed: its facing, part and occupancy, and sleeping in it.
package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.entity.player.SleepingTimeCheckEvent;
import net.minecraftforge.eventbus.api.Event;

public class BedBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /** PART */
    public static final EnumProperty<BedPart> f_49440_ = EnumProperty.m_61587_("part", BedPart.class);
    /** OCCUPIED */
    public static final BooleanProperty f_49441_ = BooleanProperty.m_61465_("occupied");

    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_49440_, BedPart.FOOT).m_61124_(f_49441_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_, f_49440_, f_49441_); }

    /** use: on the server the player tries to sleep here: Forge's PlayerSleepInBedEvent may refuse, then Forge's SleepingTimeCheckEvent (by default the night) decides. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.CONSUME;
        // Minecraft first moves from foot to head, explodes beds where respawning is barred and
        // checks occupancy; none of that happens here.
        PlayerSleepInBedEvent bed = new PlayerSleepInBedEvent(player, Optional.of(pos));
        MinecraftForge.EVENT_BUS.post(bed);
        // A refusal shows the player no message here, unlike Minecraft.
        if (bed.getResultStatus() != null) return InteractionResult.SUCCESS;
        SleepingTimeCheckEvent time = new SleepingTimeCheckEvent(player, Optional.of(pos));
        MinecraftForge.EVENT_BUS.post(time);
        // Minecraft also refuses when the bed is far, blocked or monsters are near.
        if (time.getResult() == Event.Result.ALLOW || time.getResult() == Event.Result.DEFAULT && !level.m_46461_()) player.m_5802_(pos);
        return InteractionResult.SUCCESS;
    }

    /** newBlockEntity */
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BedBlockEntity(pos, state); }
}
