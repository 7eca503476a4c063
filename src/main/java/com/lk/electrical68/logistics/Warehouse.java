/*
 * Defines and registers a multiblock storage shelf: a block filling a 3-wide, 4-tall grid of
 * tiles, a block entity on the master tile holding 324 stacks, and a menu showing six of its 36
 * rows at a time. Placement writes the eleven non-master tiles around the clicked position, and
 * removing any tile clears the rest of the grid; only the master's removal drops the stored items.
 * Every tile finds the master from its PART, COL and FACING properties and opens a ShelfMenu over
 * the master's ShelfEntity. The menu reaches the inventory through a View whose row offset is set
 * by scrollTo on the server and copied from a synced data slot on the client.
 */
package com.lk.electrical68.logistics;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/** Warehouse shelf: a 3-wide × 4-tall tiled multiblock storing 36 rows of 9 stacks. */
public final class Warehouse {
    private Warehouse() {}

    /** 36 rows of 9 slots. */
    public static final int ROWS = 36;
    /**
     * 36 × 9 = 324 slots; the ShelfEntity and the client-side SimpleContainer use this same size,
     * so shelf slot indices line up on both sides.
     */
    public static final int SIZE = ROWS * 9;
    /**
     * The menu makes VISIBLE × 9 = 54 shelf slots, and maxRow is ROWS − VISIBLE = 30, so the
     * window's last row never passes row 35.
     */
    public static final int VISIBLE = 6;

    /**
     * These four registers create nothing until register(bus) attaches them to an event bus.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "electrical68");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "electrical68");
    public static final DeferredRegister<BlockEntityType<?>> BES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "electrical68");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "electrical68");

    public static final RegistryObject<Block> SHELF =
            BLOCKS.register("warehouse_shelf", () -> new ShelfBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60913_(4.0f, 8.0f).m_60918_(SoundType.f_56743_).m_60955_().m_60999_()));
    public static final RegistryObject<Item> SHELF_ITEM =
            ITEMS.register("warehouse_shelf", () -> new BlockItem(SHELF.get(), new Item.Properties()) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
                    tip.add(Component.m_237115_("tooltip.electrical68.warehouse_shelf").m_130940_(ChatFormatting.GRAY));
                }
            });
    public static final RegistryObject<BlockEntityType<ShelfEntity>> SHELF_BE =
            BES.register("warehouse_shelf", () -> BlockEntityType.Builder.m_155273_(ShelfEntity::new, SHELF.get()).m_58966_(null));
    /**
     * The client side ignores the buffer and backs its menu with an empty SimpleContainer; the
     * real contents reach it only through the server's slot sync.
     */
    public static final RegistryObject<MenuType<ShelfMenu>> MENU =
            MENUS.register("warehouse_shelf", () -> IForgeMenuType.create((id, inv, buf) ->
                    new ShelfMenu(id, inv, new SimpleContainer(SIZE))));

    /**
     * Must be called with the mod's event bus, or none of the RegistryObjects above ever resolve.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BES.register(bus);
        MENUS.register(bus);
    }

    // ── Block ────────────────────────────────────────────────────────────

    /** One tile of the shelf — only the master tile (bottom middle) carries the block entity; all others point back to it. */
    public static class ShelfBlock extends BaseEntityBlock {
        /**
         * PART is a tile's row, 0 at the bottom to 3 at the top, and COL is 0 to 2 with 1 in the
         * middle; with FACING they let any tile work out where the master is.
         */
        public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 3);
        public static final IntegerProperty COL = IntegerProperty.m_61631_("col", 0, 2);
        public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

        public ShelfBlock(Properties properties) {
            super(properties);
            // The default state describes the master, and m_5573_ changes only FACING, so the
            // block placed at the clicked position is always the master.
            m_49959_(f_49792_.m_61090_().m_61124_(PART, 0).m_61124_(COL, 1).m_61124_(FACING, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(PART, COL, FACING);
        }

        /** Position of part/col slot relative to master (master = part 0, col 1). */
        static BlockPos at(BlockPos master, Direction facing, int part, int col) {
            // Steps col − 1 along the direction derived from facing, then part blocks up; for
            // example part 2, col 0 is one step the other way along that direction and two blocks
            // up from the master.
            return master.m_5484_(facing.m_122427_(), col - 1).m_6630_(part);
        }

        public static BlockPos master(BlockPos pos, BlockState state) {
            // Undoes at(): down by PART, then 1 − COL steps along the same direction, so a tile
            // with part 3, col 0 goes down 3 and one step forward, back onto the master.
            return pos.m_6625_(state.m_61143_(PART))
                    .m_5484_(state.m_61143_(FACING).m_122427_(), 1 - state.m_61143_(COL));
        }

        static boolean isMaster(BlockState state) {
            return state.m_61143_(PART) == 0 && state.m_61143_(COL) == 1;
        }

        /** The clicked block becomes the master; the other 11 tiles of the 3×4 area must be replaceable. */
        @Nullable
        @Override
        public BlockState m_5573_(BlockPlaceContext ctx) {
            BlockPos pos = ctx.m_8083_();
            Level level = ctx.m_43725_();
            // FACING stores the opposite of the context's direction, and the same value feeds at()
            // here and in m_6402_, so both walk the same grid.
            Direction facing = ctx.m_8125_().m_122424_();
            // The top row sits three blocks above the clicked position; placement is refused when
            // that row would reach the level's bound.
            if (pos.m_123342_() + 3 >= level.m_151558_()) return null;
            for (int part = 0; part <= 3; part++) {
                for (int col = 0; col <= 2; col++) {
                    // The master's own position is skipped because the placement context is
                    // already replacing it.
                    if (part == 0 && col == 1) continue;
                    if (!level.m_8055_(at(pos, facing, part, col)).m_60629_(ctx)) {
                        // The room message goes only to a player and only on the server; a
                        // placement with no player simply fails.
                        if (ctx.m_43723_() != null && !level.f_46443_) {
                            ctx.m_43723_().m_5661_(Component.m_237113_(
                                    "A warehouse shelf needs room: 3 wide and 4 tall").m_130940_(ChatFormatting.RED), true);
                        }
                        return null;
                    }
                }
            }
            return m_49966_().m_61124_(FACING, facing);
        }

        @Override
        public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
            // Runs once the master is in place; every other tile gets the master's state with its
            // own PART and COL, so all tiles share FACING and can find the master.
            Direction facing = state.m_61143_(FACING);
            for (int part = 0; part <= 3; part++) {
                for (int col = 0; col <= 2; col++) {
                    if (part == 0 && col == 1) continue; // the master itself is `pos`, set by the level
                    level.m_7731_(at(pos, facing, part, col),
                            state.m_61124_(PART, part).m_61124_(COL, col), 3);
                }
            }
        }

        /** In creative, breaking a side tile clears the master first so nothing drops. */
        @Override
        public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
            // Only on the server, for a creative player breaking a non-master tile: clearing the
            // master here runs its removal path, which clears the other tiles, before the clicked
            // tile goes through the normal path.
            if (!level.f_46443_ && player.m_7500_() && !isMaster(state)) {
                BlockPos m = master(pos, state);
                if (level.m_8055_(m).m_60713_(this)) level.m_7731_(m, Blocks.f_50016_.m_49966_(), 35);
            }
            super.m_5707_(level, pos, state, player);
        }

        /** Drops the master's contents and removes every other tile of the shelf. */
        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
            // A state change that keeps this block, such as a property update, passes straight
            // through, so rewriting PART, COL or FACING never tears the shelf down.
            if (state.m_60713_(newState.m_60734_())) {
                super.m_6810_(state, level, pos, newState, moving);
                return;
            }
            BlockPos m = master(pos, state);
            if (isMaster(state)) {
                // Only the master holds items, so only its removal hands them to Containers.
                if (level.m_7702_(pos) instanceof ShelfEntity be) {
                    Containers.m_19010_(level, pos, be.items);
                    level.m_46717_(pos, this);
                }
            } else if (!level.f_46443_ && level.m_8055_(m).m_60713_(this)) {
                level.m_46961_(m, true); // drives the rest via the master's own removal
            }
            Direction facing = state.m_61143_(FACING);
            // Every branch then sweeps the full grid around the master, skipping pos and clearing
            // only positions that still hold this block, so tiles already cleared are skipped and
            // other blocks in the area are left alone.
            for (int part = 0; part <= 3; part++) {
                for (int col = 0; col <= 2; col++) {
                    BlockPos p = at(m, facing, part, col);
                    if (!p.equals(pos) && level.m_8055_(p).m_60713_(this)) {
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 35);
                    }
                }
            }
            super.m_6810_(state, level, pos, newState, moving);
        }

        @Override
        public BlockState m_6843_(BlockState state, Rotation rotation) {
            // Only FACING turns; PART and COL stay, so at() and master() still agree for the
            // rotated state.
            return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
        }

        @Override
        public RenderShape m_7514_(BlockState state) {
            return RenderShape.MODEL;
        }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Only the master gets a ShelfEntity; the other tiles have none, so every lookup from
            // a tile has to go through master().
            return isMaster(state) ? new ShelfEntity(pos, state) : null;
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // The client only reports success; the screen is opened from the server.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            // If the master no longer holds a ShelfEntity, no screen opens, but the click is still
            // consumed.
            if (level.m_7702_(master(pos, state)) instanceof ShelfEntity be && player instanceof ServerPlayer sp) {
                // The menu wraps the entity itself, so shelf slots read and write the master's
                // items directly; the sound plays at the clicked tile, not at the master.
                NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                        (id, inv, p) -> new ShelfMenu(id, inv, be),
                        Component.m_237115_("block.electrical68.warehouse_shelf")));
                level.m_5594_(null, pos, SoundEvents.f_11745_, SoundSource.BLOCKS, 0.5f, 0.8f);
            }
            return InteractionResult.CONSUME;
        }

        @Override
        public boolean m_7278_(BlockState state) {
            // True only for the master, the one tile where m_6782_ finds a ShelfEntity; every
            // other tile would give 0 there.
            return isMaster(state);
        }

        @Override
        public int m_6782_(BlockState state, Level level, BlockPos pos) {
            // The value is computed over all 324 slots, not just the visible window.
            return level.m_7702_(pos) instanceof ShelfEntity be ? AbstractContainerMenu.m_38938_(be) : 0;
        }
    }

    // ── Block entity: the real inventory ──────────────────────────────────

    /** Master tile's block entity; owns the single 324-slot inventory backing the whole multiblock. */
    public static class ShelfEntity extends BlockEntity implements Container {
        /**
         * Fixed at SIZE entries that start as empty stacks, so slot lookups never see null.
         */
        final NonNullList<ItemStack> items = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
        /**
         * One handler serves every side; it is invalidated in invalidateCaps and rebuilt in
         * reviveCaps, so holders of the old one see it become invalid.
         */
        private LazyOptional<InvWrapper> handler = LazyOptional.of(() -> new InvWrapper(this));

        public ShelfEntity(BlockPos pos, BlockState state) {
            super(SHELF_BE.get(), pos, state);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            ContainerHelper.m_18973_(tag, items);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Every slot is emptied before loading, because slots that have no entry in the tag
            // would otherwise keep whatever stack they held before.
            for (int i = 0; i < SIZE; i++) items.set(i, ItemStack.f_41583_);
            ContainerHelper.m_18980_(tag, items);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
            // The same handler is returned for every side, so Tubes.sources accepts the master
            // from any face; the other tiles have no block entity and are never listed as sources.
            return cap == ForgeCapabilities.ITEM_HANDLER ? handler.cast() : super.getCapability(cap, side);
        }

        @Override
        public void invalidateCaps() {
            super.invalidateCaps();
            handler.invalidate();
        }

        @Override
        public void reviveCaps() {
            super.reviveCaps();
            handler = LazyOptional.of(() -> new InvWrapper(this));
        }

        @Override public int m_6643_() { return SIZE; }
        @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
        @Override public ItemStack m_8020_(int i) { return items.get(i); }
        @Override public ItemStack m_7407_(int i, int n) {
            // Marks the entity changed only when something was actually removed.
            ItemStack s = ContainerHelper.m_18969_(items, i, n);
            if (!s.m_41619_()) m_6596_();
            return s;
        }
        @Override public ItemStack m_8016_(int i) { return ContainerHelper.m_18966_(items, i); }
        @Override public void m_6836_(int i, ItemStack stack) {
            items.set(i, stack);
            // The stack is stored first and then trimmed in place, so the stored instance never
            // exceeds the container's stack limit.
            if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
            m_6596_();
        }
        @Override public boolean m_6542_(Player player) {
            // Valid only while this entity is still the one at its own position and the player is
            // within the 144 threshold of a point two blocks above the master's base, near the
            // middle of the 4-tall shelf.
            return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                    && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 2, f_58858_.m_123343_() + 0.5) < 144;
        }
        @Override public void m_6211_() { items.clear(); }
    }

    // ── Scrollable view ──────────────────────────────────────────────────

    /**
     * A 6x9 window onto the shelf's 36 rows. The menu's shelf slots all point at
     * slots of this view, which maps them to the rows starting at {@code offset}.
     */
    static final class View implements Container {
        final Container all;
        int offset;
        View(Container all) { this.all = all; }
        /**
         * Example: at offset 30, view slot 53 maps to 30 × 9 + 53 = 323, the shelf's last slot.
         */
        int at(int i) { return offset * 9 + i; }

        @Override public int m_6643_() { return VISIBLE * 9; }
        /**
         * Always reports not empty, whatever the shelf holds.
         */
        @Override public boolean m_7983_() { return false; }
        @Override public ItemStack m_8020_(int i) { return all.m_8020_(at(i)); }
        @Override public ItemStack m_7407_(int i, int n) { return all.m_7407_(at(i), n); }
        @Override public ItemStack m_8016_(int i) { return all.m_8016_(at(i)); }
        @Override public void m_6836_(int i, ItemStack s) { all.m_6836_(at(i), s); }
        @Override public void m_6596_() { all.m_6596_(); }
        @Override public boolean m_6542_(Player player) { return all.m_6542_(player); }
        /**
         * Does nothing, so clearing through the view can never wipe the backing shelf.
         */
        @Override public void m_6211_() {}
    }

    // ── Menu ─────────────────────────────────────────────────────────────

    /** 6-row, row-offset-scroll container menu backing the warehouse shelf GUI. */
    public static class ShelfMenu extends AbstractContainerMenu {
        final Container all;
        final View view;
        /**
         * Registered with m_38895_ below, so the server's row value is sent to the client.
         */
        private final DataSlot row = DataSlot.m_39401_();

        public ShelfMenu(int id, Inventory inv, Container all) {
            super(MENU.get(), id);
            this.all = all;
            view = new View(all);
            // Paired with m_5785_, which m_6877_ calls when the menu closes.
            all.m_5856_(inv.f_35978_);
            // The 54 shelf slots come first in the slot list, at indices 0 to 53, and m_7648_
            // relies on that when it compares index with VISIBLE × 9.
            for (int r = 0; r < VISIBLE; r++)
                for (int c = 0; c < 9; c++)
                    m_38897_(new Slot(view, r * 9 + c, 8 + c * 18, 18 + r * 18));
            // The three player inventory rows start 13 pixels below the last shelf row, with the
            // hotbar 58 pixels below the first of them.
            int y = 18 + VISIBLE * 18 + 13;
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 9; c++)
                    m_38897_(new Slot(inv, 9 + r * 9 + c, 8 + c * 18, y + r * 18));
            for (int c = 0; c < 9; c++)
                m_38897_(new Slot(inv, c, 8 + c * 18, y + 58));
            m_38895_(row);
        }

        public int row() { return row.m_6501_(); }
        public static int maxRow() { return ROWS - VISIBLE; }

        /** Scrolling only moves the window; slot positions never change. */
        public void scrollTo(int r) {
            // Clamps into 0..30: a request for 40 becomes 30, and one for −2 becomes 0.
            r = Math.max(0, Math.min(maxRow(), r));
            // The data slot and the view are set together, so the server's window and the value
            // sent to the client agree.
            row.m_6422_(r);
            view.offset = r;
        }

        /** Server side of the scrollbar: the button id is the row to scroll to. */
        @Override
        public boolean m_6366_(Player player, int id) {
            // Any button id is taken as a row and clamped by scrollTo, so the method accepts every
            // id and returns true.
            scrollTo(id);
            m_150429_();
            return true;
        }

        /** Keeps the client's view in step with the synced row. */
        @Override
        public void m_7511_(int id, int value) {
            super.m_7511_(id, value);
            // Reads the row after super has applied the new value, so the client's window moves to
            // the row the server chose.
            view.offset = row.m_6501_();
        }

        /** Shelf slots move to the player inventory; player slots fill matching shelf stacks first, then empty shelf slots. */
        @Override
        public ItemStack m_7648_(Player player, int index) {
            Slot slot = f_38839_.get(index);
            if (!slot.m_6657_()) return ItemStack.f_41583_;
            ItemStack stack = slot.m_7993_();
            // The copy is what gets returned, and the shelf branch compares counts with it to tell
            // whether anything moved.
            ItemStack copy = stack.m_41777_();
            int shelf = VISIBLE * 9;
            if (index < shelf) {
                // Shelf stacks go into the player slots, from index 54 to the end, with the last
                // flag set to true.
                if (!m_38903_(stack, shelf, f_38839_.size(), true)) return ItemStack.f_41583_;
            } else {
                // Fill across the whole shelf, not just the visible rows.
                for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++)
                    for (int i = 0; i < SIZE && !stack.m_41619_(); i++) {
                        ItemStack existing = all.m_8020_(i);
                        // Example: an existing stack at 60 of 64 and an incoming stack of 10 move
                        // 4, leaving 64 on the shelf and 6 in hand.
                        if (pass == 0 && !existing.m_41619_() && ItemStack.m_150942_(existing, stack)
                                && existing.m_41613_() < existing.m_41741_()) {
                            int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                            existing.m_41769_(moved);
                            stack.m_41774_(moved);
                            all.m_6596_();
                        } else if (pass == 1 && existing.m_41619_()) {
                            // The whole remainder goes into one empty slot, which empties the
                            // stack and ends both loops.
                            all.m_6836_(i, stack.m_41620_(stack.m_41613_()));
                        }
                    }
                // If no item moved, the empty result tells the caller nothing was transferred.
                if (stack.m_41613_() == copy.m_41613_()) return ItemStack.f_41583_;
            }
            // An emptied source slot is set to empty; a partly moved one is only marked changed.
            if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
            else slot.m_6654_();
            return copy;
        }

        /**
         * The menu stays valid only as long as the backing container accepts the player.
         */
        @Override public boolean m_6875_(Player player) { return all.m_6542_(player); }
        /**
         * Closes the backing container for this player after the base class's own close handling.
         */
        @Override public void m_6877_(Player player) { super.m_6877_(player); all.m_5785_(player); }
    }
}
