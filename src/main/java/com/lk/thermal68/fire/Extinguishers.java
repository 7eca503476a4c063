/*
 * Registers a powder fire extinguisher, a refill item, a spray sound and a wall cabinet that holds
 * one extinguisher. Holding use on the extinguisher sprays every tick on the server, spending one
 * durability point per tick and walking six sample points along the look ray to douse blocks and
 * burning entities. With a refill in the other hand, the same use action becomes a 16-tick use
 * instead, and finishing it restores durability. A "Refilling" flag in the stack's tag is the
 * shared state that the use, duration, tick, finish and release handlers read to tell the two
 * modes apart. The cabinet keeps its FULL block-state property matched to its block entity's
 * stored stack.
 */
package com.lk.thermal68.fire;

import com.lk.thermal68.Thermal68;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Fire extinguishers: a powder spray that puts out fire, campfires and candles along the
 * look ray and extinguishes burning entities it reaches.
 *
 *  - Fire Extinguisher: hold use to spray; its durability is the powder left.
 *  - Extinguisher Refill: held in the other hand while holding use, adds a minute of spray.
 *  - Extinguisher Cabinet: a wall cabinet storing one extinguisher — right-click with an
 *    extinguisher to stash it, right-click with an empty hand to take it back.
 */
public final class Extinguishers {

    /**
     * Only attached to a bus through init, so the spray sound exists only if init is called.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "thermal68");

    /**
     * Played from the per-tick spray handler, at most once every five ticks.
     */
    public static final RegistryObject<SoundEvent> SND_SPRAY = SOUNDS.register("extinguisher_spray",
        () -> SoundEvent.m_262824_(new ResourceLocation("thermal68", "extinguisher_spray")));

    /** Four minutes of spray: one point of durability is used per tick of spraying. */
    public static final int CAPACITY  = 1200 * 4;
    /** A refill adds one minute of spray. */
    public static final int PER_REFILL = 1200;

    /**
     * A plain item whose only behaviour is its tooltip; the extinguisher looks for it in the other
     * hand and uses one up per completed refill.
     */
    public static final RegistryObject<Item> REFILL = Thermal68.ITEMS.register("extinguisher_refill",
        () -> new Item(new Item.Properties().m_41487_(16)) {
            @Override
            public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
                lines.add(Component.m_237113_("Fire extinguisher powder: a minute of spray").m_130940_(ChatFormatting.GRAY));
                lines.add(Component.m_237113_("Hold it in your other hand and hold use with the extinguisher").m_130940_(ChatFormatting.DARK_GRAY));
            }
        });

    /**
     * Durability is the powder gauge: 4800 points, spent one per tick of spraying, which is 240
     * seconds at 20 ticks per second.
     */
    public static final RegistryObject<Item> EXTINGUISHER = Thermal68.ITEMS.register("fire_extinguisher",
        () -> new ExtinguisherItem(new Item.Properties().m_41503_(CAPACITY)));

    public static class ExtinguisherItem extends Item {
        public ExtinguisherItem(Properties p) { super(p); }

        /** Out of powder once only the last point of durability remains. */
        public static boolean empty(ItemStack s) { return s.m_41773_() >= s.m_41776_() - 1; }

        /**
         * Looks at whichever hand is not the one holding the extinguisher, so the refill works
         * from either hand.
         */
        private static boolean refillInOtherHand(Player player, InteractionHand hand) {
            ItemStack other = player.m_21120_(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            return other.m_150930_(REFILL.get());
        }

        // Holding use with a refill in the other hand refills instead of spraying; the
        // "Refilling" tag marks that use and is cleared when it ends.
        private static boolean refilling(ItemStack s) { return s.m_41782_() && s.m_41783_().m_128471_("Refilling"); }

        /**
         * The refill check comes first and needs at least one point already used, so a full
         * canister with a refill beside it sprays instead. An empty canister with a refill still
         * refills, because that branch returns before the empty check.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (refillInOtherHand(player, hand) && stack.m_41773_() > 0) {
                // Topping up: hold use to feed the canister a refill.
                stack.m_41784_().m_128379_("Refilling", true);
                player.m_6672_(hand);
                return InteractionResultHolder.m_19096_(stack);
            }
            // Clears a flag left behind by a refill that never finished, so this use counts as
            // spraying.
            if (stack.m_41782_()) stack.m_41783_().m_128473_("Refilling");
            if (empty(stack)) {
                // The message and click sound run on the server only; the fail result means no use
                // is started on either side.
                if (!level.f_46443_) {
                    player.m_5661_(Component.m_237113_("Empty: refill it with an Extinguisher Refill in your other hand").m_130940_(ChatFormatting.RED), true);
                    level.m_6263_(null, player.m_20185_(), player.m_20188_(), player.m_20189_(), SoundEvents.f_11797_, SoundSource.PLAYERS, 0.5f, 1.4f);
                }
                return InteractionResultHolder.m_19100_(stack);
            }
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }

        /**
         * A refill completes after 16 ticks of holding use. The 72000-tick spray duration is in
         * practice ended by letting go or by the tick handler stopping use when the canister runs
         * dry.
         */
        @Override
        public int m_8105_(ItemStack stack) { return refilling(stack) ? 16 : 72000; }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
            // The other hand is checked again here because the player may have swapped items
            // during the 16 ticks.
            if (!level.f_46443_ && refilling(stack) && user instanceof Player player) {
                InteractionHand hand = player.m_7655_();
                ItemStack can = player.m_21120_(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
                if (can.m_150930_(REFILL.get()) && stack.m_41773_() > 0) {
                    if (!player.m_150110_().f_35937_) can.m_41774_(1);
                    // Clamped at zero, so topping up a canister that has used 500 points leaves it
                    // full and the other 700 points of the refill are lost.
                    stack.m_41721_(Math.max(0, stack.m_41773_() - PER_REFILL));
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_144089_, SoundSource.PLAYERS, 0.8f, 1.2f);
                    // The last point is left out, as in empty(). Example: 3000 used becomes 1800,
                    // and (4800 - 1 - 1800) / 20 = 149 seconds, shown as "2:29".
                    int secs = (stack.m_41776_() - 1 - stack.m_41773_()) / 20;
                    player.m_5661_(Component.m_237113_("Refilled: " + (secs / 60) + ":" + String.format("%02d", secs % 60) + " of spray").m_130940_(ChatFormatting.AQUA), true);
                }
            }
            // Cleared whether or not a refill happened, so the next use starts in spray mode.
            if (stack.m_41782_()) stack.m_41783_().m_128473_("Refilling");
            return stack;
        }

        /**
         * Releasing use early clears the flag, so a cancelled refill does not leave the stack in
         * refill mode.
         */
        @Override
        public void m_5551_(ItemStack stack, Level level, LivingEntity user, int left) {
            if (stack.m_41782_()) stack.m_41783_().m_128473_("Refilling");
        }

        @Override public boolean m_142522_(ItemStack stack) { return true; }
        @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }
        @Override public boolean m_8120_(ItemStack stack) { return false; }
        /**
         * Durability changes every tick while spraying, so the re-equip animation plays only when
         * the slot actually changes.
         */
        @Override public boolean shouldCauseReequipAnimation(ItemStack o, ItemStack n, boolean slotChanged) { return slotChanged; }

        /**
         * The order matters: refill mode returns before the dry check, so a dry canister being
         * refilled is not stopped. The dry check runs on both sides, so the client stops using as
         * well.
         */
        @Override
        public void m_5929_(Level level, LivingEntity user, ItemStack stack, int left) {
            if (refilling(stack)) return; // filling, not spraying
            if (empty(stack)) { user.m_5810_(); return; } // dry: stop using
            if (level.f_46443_) return; // durability + particles are server-side; the sound comes back by packet
            // Starting from 4798 used, this reaches 4799, and the next tick finds the canister
            // empty and stops use. The last point is therefore never spent.
            stack.m_41721_(stack.m_41773_() + 1);
            spray((ServerLevel) level, user);
            // Play the spray sound every 5 ticks only.
            if (left % 5 == 0) {
                // The pitch is randomised between 0.95 and 1.05 so that repeated puffs do not
                // sound identical.
                level.m_6263_(null, user.m_20185_(), user.m_20188_(), user.m_20189_(), SND_SPRAY.get(), SoundSource.PLAYERS, 0.8f, 0.95f + level.f_46441_.m_188501_() * 0.1f);
            }
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
            // Minutes come from ticks divided by 1200, and seconds from ticks divided by 20,
            // modulo 60. Example: 2400 used leaves 2399 ticks, shown as "1:59".
            int left = Math.max(0, stack.m_41776_() - 1 - stack.m_41773_());
            lines.add(Component.m_237113_("Hold use to spray: puts out fire, campfires and burning people up to 6 blocks ahead").m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237113_((left / 1200) + ":" + String.format("%02d", (left / 20) % 60) + " of spray left (4:00 full)").m_130940_(ChatFormatting.AQUA));
            lines.add(Component.m_237113_("Refill: an Extinguisher Refill in your other hand, hold use").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /** One puff along the look ray: douse fire at each block out to 6, push + dowse people. */
    static void spray(ServerLevel level, LivingEntity user) {
        // Samples points one block apart from the eye out to six blocks along the view direction,
        // then emits the visible puff.
        Vec3 eye = user.m_146892_();
        Vec3 look = user.m_20154_();

        // Dowsing stops at the first solid surface past the first block: you can knock fire
        // off a wall you're facing but not around the corner. The block the spray lands on
        // itself always counts.
        for (int d = 1; d <= 6; d++) {
            Vec3 p = eye.m_82549_(look.m_82490_(d));
            // A solid block at d=1 does not end the loop; it is doused alone and the spray carries
            // on. A solid block at d=3 gets a radius-1 douse, and the loop ends without pushing
            // entities there.
            if (!level.m_8055_(BlockPos.m_274446_(p)).m_60812_(level, BlockPos.m_274446_(p)).m_83281_() && d > 1) {
                douse(level, BlockPos.m_274446_(p), 1);
                break;
            }
            // The first two samples douse a single block; later ones douse the 3×3×3 cube around
            // the point.
            douse(level, BlockPos.m_274446_(p), d <= 2 ? 0 : 1);
            // The entity box widens with distance: half-size 0.7 at d=1, up to 1.7 at d=6.
            // Neighbouring boxes overlap, so an entity caught in several of them is pushed several
            // times per tick.
            AABB cloud = new AABB(p, p).m_82400_(0.5 + d * 0.2);
            // The user is excluded, so spraying never pushes or douses yourself.
            for (Entity e : level.m_45933_(user, cloud)) {
                if (e.m_6060_()) e.m_20095_();
                e.m_20256_(e.m_20184_().m_82549_(look.m_82490_(0.04)));
            }
        }

        // Four particles per tick start 0.8 blocks ahead and 0.15 below the eye. With a count of
        // zero, the three offsets act as a direction scaled by the final argument: speed 0.45 to
        // 0.70 along the look vector, with up to ±0.06 jitter on each axis.
        for (int i = 0; i < 4; i++) {
            Vec3 from = eye.m_82549_(look.m_82490_(0.8)).m_82520_(0, -0.15, 0);
            double speed = 0.45 + level.f_46441_.m_188500_() * 0.25;
            level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_, from.f_82481_,
                0, look.f_82479_ * speed + (level.f_46441_.m_188500_() - 0.5) * 0.12,
                look.f_82480_ * speed + (level.f_46441_.m_188500_() - 0.5) * 0.12,
                look.f_82481_ * speed + (level.f_46441_.m_188500_() - 0.5) * 0.12, 1);
        }
    }

    /**
     * Covers a cube of side 2×radius+1: one block for radius 0, 27 blocks for radius 1.
     */
    private static void douse(ServerLevel level, BlockPos center, int radius) {
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius, radius, radius))) {
            BlockState st = level.m_8055_(pos);
            if (st.m_60734_() instanceof BaseFireBlock) {
                // Fire blocks are cleared with a hiss.
                level.m_7471_(pos, false);
                level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5f, 1.6f);
            } else if (st.m_60734_() instanceof CampfireBlock && st.m_61143_(CampfireBlock.f_51227_)) {
                // A campfire whose checked property is true has the static campfire handler run on
                // it, is set to false, and plays a sound.
                CampfireBlock.m_152749_(null, level, pos, st);
                level.m_7731_(pos, st.m_61124_(CampfireBlock.f_51227_, false), 11);
                level.m_5594_(null, pos, SoundEvents.f_11914_, SoundSource.BLOCKS, 0.6f, 1.0f);
            } else if (st.m_60734_() instanceof AbstractCandleBlock && st.m_61138_(BlockStateProperties.f_61443_) && st.m_61143_(BlockStateProperties.f_61443_)) {
                AbstractCandleBlock.m_151899_(null, st, level, pos);
            }
        }
    }

    // ---- Cabinet ----

    public static final RegistryObject<Block> CABINET = Thermal68.BLOCKS.register("fire_extinguisher_cabinet",
        () -> new CabinetBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283913_).m_60913_(2.0f, 6.0f).m_60918_(SoundType.f_56743_).m_60955_()));

    public static final RegistryObject<Item> CABINET_ITEM = Thermal68.ITEMS.register("fire_extinguisher_cabinet",
        () -> new BlockItem(CABINET.get(), new Item.Properties()));

    /**
     * The block entity type is bound to the cabinet block only.
     */
    public static final RegistryObject<BlockEntityType<CabinetBlockEntity>> CABINET_BE = Thermal68.BLOCK_ENTITIES.register("fire_extinguisher_cabinet",
        () -> BlockEntityType.Builder.m_155273_(CabinetBlockEntity::new, CABINET.get()).m_58966_(null));

    public static class CabinetBlock extends BaseEntityBlock {
        /**
         * Mirrors whether the block entity holds a stack; changed() keeps the two in step.
         */
        public static final BooleanProperty FULL = BooleanProperty.m_61465_("full");

        // Wall-mounted, 4 pixels deep, against the side opposite its facing.
        private static final VoxelShape N = m_49796_(2, 1, 12, 14, 15, 16);
        private static final VoxelShape S = m_49796_(2, 1, 0, 14, 15, 4);
        private static final VoxelShape E = m_49796_(0, 1, 2, 4, 15, 14);
        private static final VoxelShape W = m_49796_(12, 1, 2, 16, 15, 14);

        public CabinetBlock(Properties p) {
            super(p);
            // Default state faces north and is empty.
            m_49959_(this.f_49792_.m_61090_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH).m_61124_(FULL, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(HorizontalDirectionalBlock.f_54117_, FULL);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext ctx) {
            // Clicked a wall: face out from it. Otherwise face the player.
            // Wall-mounted either way: never face up or down.
            Direction face = ctx.m_43719_();
            // Clicking a wall faces the cabinet out from it. Clicking a floor or ceiling uses the
            // opposite of the player's horizontal facing. For example, a player facing north who
            // clicks the floor places a cabinet that faces south, toward them.
            Direction mount = face.m_122434_().m_122479_() ? face : ctx.m_8125_().m_122424_();
            return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, mount);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            // NORTH and any other value fall to the default shape.
            return switch (state.m_61143_(HorizontalDirectionalBlock.f_54117_)) {
                case SOUTH -> S;
                case EAST -> E;
                case WEST -> W;
                default -> N;
            };
        }

        @Override
        public BlockState m_6843_(BlockState state, Rotation rot) {
            return state.m_61124_(HorizontalDirectionalBlock.f_54117_, rot.m_55954_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
        }

        @Override
        public BlockState m_6943_(BlockState state, Mirror mirror) {
            return state.m_60717_(mirror.m_54846_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
        }

        @Override
        public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new CabinetBlockEntity(pos, state); }

        @Nullable
        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // The ticker exists only on the server, and tick() does nothing.
            return level.f_46443_ ? null : m_152132_(type, CABINET_BE.get(), (l, p, s, be) -> be.tick());
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // There are three outcomes: stash an extinguisher, take it with an empty hand, or read
            // out its status. The first two return success on the client without changing
            // anything, so the hand swings while the server does the work.
            if (!(level.m_7702_(pos) instanceof CabinetBlockEntity be)) return InteractionResult.PASS;
            ItemStack held = player.m_21120_(hand);
            if (be.stored.m_41619_() && !state.m_61143_(FULL) && held.m_41720_() instanceof ExtinguisherItem) {
                if (!level.f_46443_) {
                    // Splits one item off the held stack, so only a single extinguisher is ever
                    // stored.
                    be.stored = held.m_41620_(1);
                    be.changed();
                    level.m_5594_(null, pos, SoundEvents.f_12055_, SoundSource.BLOCKS, 0.5f, 1.5f);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
            if ((!be.stored.m_41619_() || state.m_61143_(FULL)) && held.m_41619_()) {
                if (!level.f_46443_) {
                    // If FULL is set while nothing is stored, the hand receives an empty stack and
                    // changed() clears FULL, which brings the block back in line.
                    player.m_21008_(hand, be.stored);
                    be.stored = ItemStack.f_41583_;
                    be.changed();
                    level.m_5594_(null, pos, SoundEvents.f_12056_, SoundSource.BLOCKS, 0.5f, 1.5f);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
            // Otherwise: a quick status readout.
            if (!level.f_46443_ && !be.stored.m_41619_()) {
                // Uses the same last-point rule as empty(). Example: 2400 used of 4800 gives
                // 240000 / 4799 = 50, so 50% full. The max(1, …) keeps the division from being by
                // zero.
                int full = 100 - be.stored.m_41773_() * 100 / Math.max(1, be.stored.m_41776_() - 1);
                player.m_5661_(Component.m_237113_("Extinguisher: " + Math.max(0, Math.min(100, full)) + "% full").m_130940_(ChatFormatting.AQUA), true);
            }
            return InteractionResult.PASS;
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
            // Don't silently eat a stored extinguisher when the cabinet is broken.
            if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof CabinetBlockEntity be && !be.stored.m_41619_()) {
                Block.m_49840_(level, pos, be.stored);
            }
            super.m_6810_(state, level, pos, newState, moving);
        }
    }

    public static class CabinetBlockEntity extends BlockEntity {
        /**
         * Set directly by CabinetBlock. Every change must be followed by changed(), so the block
         * is marked for saving and FULL is updated.
         */
        ItemStack stored = ItemStack.f_41583_;

        public CabinetBlockEntity(BlockPos pos, BlockState state) {
            super(CABINET_BE.get(), pos, state);
        }

        void changed() {
            m_6596_();
            // The level is absent before the entity is placed, so only the save mark applies then.
            // The state is rewritten only when FULL really differs, which avoids redundant block
            // updates.
            if (f_58857_ != null) {
                BlockState st = m_58900_();
                boolean full = !stored.m_41619_();
                if (st.m_61143_(CabinetBlock.FULL) != full) f_58857_.m_7731_(f_58858_, st.m_61124_(CabinetBlock.FULL, full), 3);
            }
        }

        void tick() {}

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // An empty cabinet writes no key, and loading treats a missing key as empty, so the
            // two stay symmetric.
            if (!stored.m_41619_()) tag.m_128365_("Extinguisher", stored.m_41739_(new CompoundTag()));
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            stored = tag.m_128441_("Extinguisher") ? ItemStack.m_41712_(tag.m_128469_("Extinguisher")) : ItemStack.f_41583_;
        }
    }

    /**
     * Only the sound register is attached here; items, blocks and block entities go through
     * Thermal68's registers.
     */
    public static void init(IEventBus bus) {
        SOUNDS.register(bus);
    }

    private Extinguishers() { }
}
