/*
 * Swaps a burnt-out torch or lantern for this block, whose block entity stores the state it
 * replaced, and reads that one stored state through original() for shapes, relighting and drops.
 * burnOut sets the block first and then fills the new entity, so the entity exists before the
 * state is written. The use handler puts the stored state back when the player holds a matching
 * item. The stored state is written to saved data and to the client update tag, so both sides see
 * the same shape.
 */
package com.lk.thermal68.fire;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Burnt-out torch or lantern. Remembers the source's full blockstate
 * so relighting restores exact facing/type.
 */
public class BurntMacawBlock extends BaseEntityBlock {

    public BurntMacawBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    /**
     * Drawn through the block entity, since the look depends on the stored state rather than on
     * this block's own state.
     */
    @Override
    public RenderShape m_7514_(BlockState s) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState s) {
        return new BE(pos, s);
    }

    /**
     * Returns the default state of Blocks.f_50016_ when there is no BE here; callers catch that
     * case with the m_60795_ check and treat it as nothing remembered.
     */
    static BlockState original(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof BE be ? be.original : Blocks.f_50016_.m_49966_();
    }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        BlockState o = original(level, pos);
        // With nothing remembered the shape is a centred box 0.4 wide (0.30 to 0.70) and 0.6 tall;
        // otherwise it is the remembered block's own shape at this position.
        return o.m_60795_() ? Shapes.m_83048_(0.30, 0.0, 0.30, 0.70, 0.6, 0.70)
                : o.m_60651_(level, pos, ctx);
    }

    @Override
    public VoxelShape m_5939_(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        BlockState o = original(level, pos);
        // Same lookup for collision, but with nothing remembered it falls back to m_83040_()
        // instead of the small box.
        return o.m_60795_() ? Shapes.m_83040_() : o.m_60742_(level, pos, ctx);
    }

    /** Put the burnt-out block into the world, remembering the original block state. */
    public static void burnOut(ServerLevel level, BlockPos pos, BlockState original) {
        // Setting the block creates a fresh BE whose original still holds the default, so it can
        // only be filled after this call.
        level.m_7731_(pos, FireRegistry.BURNT_MACAW.get().m_49966_(), 3);
        if (level.m_7702_(pos) instanceof BE be) {
            be.original = original;
            // Marks the entity for saving, then sends a block update so clients get the stored
            // state that was filled in after the block was set.
            be.m_6596_();
            level.m_7260_(pos, original, be.m_58900_(), 3);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState s, Level level, BlockPos pos, Player p,
                                 InteractionHand hand, BlockHitResult hit) {
        BlockState o = original(level, pos);
        // Nothing remembered means nothing to relight, so the click passes to other handlers.
        if (o.m_60795_()) {
            return InteractionResult.PASS;
        }
        MacawFire.Kind k = MacawFire.kind(o);
        ItemStack held = p.m_21120_(hand);
        // Four items count as a flame (two vanilla items plus the mod's LIGHTER and FIRE_STARTER),
        // and two other vanilla items count as lantern fuel.
        boolean fire = held.m_150930_(Items.f_42409_) || held.m_150930_(Items.f_42613_)
                || held.m_150930_(FireRegistry.LIGHTER.get()) || held.m_150930_(FireRegistry.FIRE_STARTER.get());
        boolean fuel = held.m_150930_(Items.f_42413_) || held.m_150930_(Items.f_42414_);
        // Torches relight with a flame; lanterns need fuel.
        if (k == MacawFire.Kind.LANTERN ? !fuel : !fire) {
            return InteractionResult.PASS;
        }
        // The client only reports success; the server restores the block, plays the sound and uses
        // up the item.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // Putting the remembered state back restores the exact block and replaces this block and
        // its entity.
        level.m_7731_(pos, o, 3);
        MacawFire.relit((ServerLevel) level, pos);
        level.m_5594_(null, pos, k == MacawFire.Kind.LANTERN ? SoundEvents.f_11874_
                : SoundEvents.f_11942_, SoundSource.BLOCKS, 0.7F, 1.1F);
        // When the f_35937_ ability flag is unset, fuel and the second flame item are used up one
        // per click. The other flame items lose one point of durability instead, and the callback
        // runs for the hand if that breaks them.
        if (!p.m_150110_().f_35937_) {
            if (fuel || held.m_150930_(Items.f_42613_)) {
                held.m_41774_(1);
            } else {
                held.m_41622_(1, p, pl -> pl.m_21190_(hand));
            }
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public List<ItemStack> m_49635_(BlockState s, LootParams.Builder b) {
        BlockEntity be = b.m_287159_(LootContextParams.f_81462_);
        // The state comes from the loot builder's block entity parameter; without a BE it falls
        // back to the default state, which gives a burnt torch.
        BlockState o = be instanceof BE m ? m.original : Blocks.f_50016_.m_49966_();
        MacawFire.Kind k = o.m_60795_() ? null : MacawFire.kind(o);
        // Any kind other than LANTERN, including null for nothing remembered, drops the burnt
        // torch item.
        return List.of(new ItemStack(k == MacawFire.Kind.LANTERN
                ? FireRegistry.UNLIT_LANTERN_ITEM.get() : FireRegistry.BURNT_TORCH_ITEM.get()));
    }

    public static class BE extends BlockEntity {
        /**
         * Keeps the default state until burnOut or a load sets it.
         */
        public BlockState original = Blocks.f_50016_.m_49966_();

        public BE(BlockPos pos, BlockState s) {
            super(FireRegistry.BURNT_MACAW_BE.get(), pos, s);
        }

        @Override
        protected void m_183515_(CompoundTag t) {
            super.m_183515_(t);
            // Stored under "Original"; m_142466_ reads the same key back.
            t.m_128365_("Original", NbtUtils.m_129202_(original));
        }

        @Override
        public void m_142466_(CompoundTag t) {
            super.m_142466_(t);
            // Uses the level's block lookup when the level field is set, and the built-in block
            // registry otherwise, so loading works before the entity has a level.
            original = f_58857_ != null
                    ? NbtUtils.m_247651_(f_58857_.m_246945_(Registries.f_256747_), t.m_128469_("Original"))
                    : NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), t.m_128469_("Original"));
        }

        @Override
        public CompoundTag m_5995_() {
            CompoundTag t = super.m_5995_();
            // The update tag carries the stored state too, so the client gets it along with the
            // rest of this entity's update data.
            t.m_128365_("Original", NbtUtils.m_129202_(original));
            return t;
        }

        @Override
        public Packet<ClientGamePacketListener> m_58483_() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }
    }
}
