/*
 * Defines a horizontally facing barrel block with a FERMENTING state flag, backed by a
 * FermentationBarrelBlockEntity that holds the liquid and the mash. The ticker runs only on the
 * server and passes each tick to FermentationBarrelBlockEntity.serverTick. Clicks are routed by
 * what is held: fluid containers go to Forge's bucket exchange, which is blocked while fermenting;
 * fermentable-tagged items go to addMash; an empty main hand shows status, or takes the mash back
 * when sneaking. Breaking drops the mash, the comparator reads the entity, and the client shows
 * bubbles and sound only while FERMENTING is true.
 */
package dev.velvito.drink;

import dev.velvito.ModRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidUtil;

import org.jetbrains.annotations.Nullable;

/**
 * The fermentation barrel: water plus a fermentable mash turns into alcohol. Liquid goes in and out with
 * bottles or buckets, like a tank.
 */
public class FermentationBarrelBlock extends BaseEntityBlock {
    /**
     * Reuses the vanilla horizontal facing property, so rotation and mirroring work as for vanilla
     * blocks.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Read by the client display tick to decide whether the barrel bubbles.
     */
    public static final BooleanProperty FERMENTING = BooleanProperty.m_61465_("fermenting");

    public FermentationBarrelBlock(BlockBehaviour.Properties props) {
        super(props);
        // A new barrel faces north and is not fermenting.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(FERMENTING, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, FERMENTING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Faces opposite the placer's horizontal direction, so the front looks back at the player.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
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
    public RenderShape m_7514_(BlockState state) {
        // Without MODEL the block-entity base class would draw nothing.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FermentationBarrelBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker; the helper returns one only when the type is the registered
        // barrel entity type.
        return level.f_46443_ ? null : m_152132_(type, ModRegistry.FERMENTATION_BARREL_BE.get(),
                (l, p, s, be) -> FermentationBarrelBlockEntity.serverTick(l, p, s, be));
    }

    /**
     * Fluid containers exchange liquid, fermentables go in as mash, and an empty main hand shows the status
     * (sneak to take the mash back out).
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Without the expected block entity, the click is left to other handlers.
        if (!(level.m_7702_(pos) instanceof FermentationBarrelBlockEntity be)) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        // Like the jar, the capability is checked on a one-item copy, so stacked containers also
        // count.
        if (!held.m_41619_() && held.m_255036_(1).getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).isPresent()) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            // While fermenting no liquid goes in or out; otherwise the usual bucket exchange.
            if (be.fermenting()) be.status(player);
            else if (FluidUtil.interactWithFluidHandler(player, hand, level, pos, hit.m_82434_()))
                be.status(player);
            else player.m_5661_(Component.m_237113_(
                    "It only takes water, and gives back what's fermented in it").m_130940_(ChatFormatting.GRAY), true);
            // Consumes the click even after a failed exchange, so the held container is not used
            // on anything else.
            return InteractionResult.CONSUME;
        }
        // Fermentables go in from your hand as mash
        if (held.m_204117_(FermentationBarrelBlockEntity.FERMENTABLE)) {
            // The held stack is passed in whole; addMash decides how much to take.
            if (!level.f_46443_) be.addMash(player, held);
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Main hand only, because the click handler runs once per hand and an empty off-hand would
        // otherwise show the status a second time.
        if (held.m_41619_() && hand == InteractionHand.MAIN_HAND) {
            if (!level.f_46443_) {
                if (player.m_6144_()) be.takeMash(player);
                else be.status(player);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Drops the mash only when the block itself changes, not when just its FERMENTING or
        // FACING state changes; it drops a copy because the entity is discarded right after.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof FermentationBarrelBlockEntity be
                && !be.mash().m_41619_()) {
            Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, be.mash().m_41777_());
        }
        // The base class then removes the block entity.
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Any other block entity here reads as 0.
        return level.m_7702_(pos) instanceof FermentationBarrelBlockEntity be ? be.comparator() : 0;
    }

    /** Bubbling, slow. A barrel that isn't fermenting stays quiet. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.m_61143_(FERMENTING)) return;
        // A one-in-three chance each display tick puts a bubble within the middle 0.3–0.7 of the
        // top face.
        if (random.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123772_,
                    pos.m_123341_() + 0.3 + random.m_188500_() * 0.4, pos.m_123342_() + 1.02,
                    pos.m_123343_() + 0.3 + random.m_188500_() * 0.4, 0, 0.01, 0);
        }
        // A sound plays rarely, on a one-in-forty chance, pitched between 0.7 and 0.9.
        if (random.m_188503_(40) == 0) {
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5,
                    SoundEvents.f_11773_, SoundSource.BLOCKS, 0.3f, 0.7f + random.m_188501_() * 0.2f, false);
        }
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237113_("5000 mB water + 20 of one fermentable → 5000 mB alcohol in 15 minutes")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_("Fermentables: apples, potatoes, mushrooms, sweet or glow berries")
                .m_130940_(ChatFormatting.GRAY));
    }
}
