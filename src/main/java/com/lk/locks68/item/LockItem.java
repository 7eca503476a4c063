/*
 * Places Lockables: using the lock on a block that config allows and that holds no lock builds a
 * Cuboid and stores a new Lockable through LocksData, consuming one lock. Two paths pick the box:
 * easyLock derives it from the clicked door or storage block, and freeLock takes two clicks that
 * store and then read a per-player corner in Selection. Both end in place, which also records the
 * clicking player as owner. The stack's tag carries an optional Length override and an Open flag
 * that using the lock in the air clears.
 */
package com.lk.locks68.item;

import com.lk.locks68.LocksConfig;
import com.lk.locks68.LocksSounds;
import com.lk.locks68.core.Cuboid;
import com.lk.locks68.core.Lockable;
import com.lk.locks68.core.Locks;
import com.lk.locks68.core.LocksData;
import com.lk.locks68.core.Orientation;
import com.lk.locks68.core.StorageCompat;
import com.lk.locks68.event.Selection;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.Nullable;

/**
 * A lock. Used on a block it places a Lockable there. In easy-lock mode doors
 * and double chests are detected as a whole; otherwise two clicked corners
 * select the box to lock.
 */
public class LockItem extends LockingItem {
    public static final String KEY_LENGTH = "Length";
    public static final String KEY_OPEN   = "Open";

    /**
     * Item-level defaults: length backs getLength when the tag has no Length, and resistance backs
     * getResistance and picks the tooltip tier.
     */
    public final int length;
    public final int enchantmentValue;
    public final float resistance;
    public final String material;

    public LockItem(String material, int length, int enchantmentValue, float resistance, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.length = length;
        this.enchantmentValue = enchantmentValue;
        this.resistance = resistance;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public int m_6473_() {
        return enchantmentValue;
    }

    /** true while the lock item is marked open */
    public static boolean isOpen(ItemStack stack) {
        // Reads without creating a tag, so a fresh stack counts as closed.
        return stack.m_41782_() && stack.m_41783_().m_128471_(KEY_OPEN);
    }

    public static void setOpen(ItemStack stack, boolean open) {
        stack.m_41784_().m_128379_(KEY_OPEN, open);
    }

    public static int getLength(ItemStack stack) {
        // A stored Length is clamped to at least 1, so a tag value of 0 or -3 reads as 1; without
        // one the item's length is used, and 5 for a stack that is not a lock.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(KEY_LENGTH))
            return Math.max(1, stack.m_41783_().m_128445_(KEY_LENGTH));
        return stack.m_41720_() instanceof LockItem lock ? lock.length : 5;
    }

    public static float getResistance(ItemStack stack) {
        return stack.m_41720_() instanceof LockItem lock ? lock.resistance : 0f;
    }

    // using an open lock marks it closed again
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (isOpen(stack)) {
            setOpen(stack, false);
            LocksSounds.PIN_MATCH.play(level, player, player.m_20185_(), player.m_20186_(), player.m_20189_(), 1F);
        }
        // The open flag is cleared before falling through to the inherited behaviour, so the click
        // result stays whatever Item returns.
        return super.m_7203_(level, player, hand);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        if (!LocksConfig.canLock(level, pos) || Locks.hasLock(level, pos)) {
            return InteractionResult.PASS;
        }
        // easyLock runs when the config lookup with EASY_LOCK yields true, freeLock otherwise.
        return LocksConfig.b(LocksConfig.EASY_LOCK, true) ? easyLock(ctx) : freeLock(ctx);
    }

    // disabled easy-lock: any two-corner block box
    private InteractionResult freeLock(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        BlockPos pos = ctx.m_8083_();
        // A corner is remembered per player, so a click without a player cannot select anything.
        if (player == null) return InteractionResult.PASS;

        BlockPos first = Selection.get(player);
        if (first == null) {
            Selection.set(player, pos);
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // The stored corner is cleared before the checks, so a rejected box starts a new selection
        // on the next click.
        Selection.set(player, null);
        Cuboid box = Cuboid.of(first, pos);
        // The box fails if its volume exceeds the configured maximum or if any of its positions
        // already has a lock, so this path never builds a box over an existing lock.
        if (box.volume() > LocksConfig.i(LocksConfig.MAX_VOLUME, 6)
            || box.positions().stream().anyMatch(p -> Locks.hasLock(level, p))) {
            return InteractionResult.FAIL;
        }
        // Orientation comes from the clicked face and the opposite of the player's horizontal
        // facing.
        Orientation orient = Orientation.fromDirection(ctx.m_43719_(), player.m_6350_().m_122424_());
        return place(ctx, box, orient);
    }

    // default easy-lock: doors and double chests auto-detect their whole body
    private InteractionResult easyLock(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        BlockState state = level.m_8055_(pos);
        Player player = ctx.m_43723_();
        // Without a player the default orientation assumes NORTH in place of the player's reversed
        // facing.
        Direction facing = player == null ? Direction.NORTH : player.m_6350_().m_122424_();
        Orientation orient = Orientation.fromDirection(ctx.m_43719_(), facing);
        boolean autoOrient = LocksConfig.b(LocksConfig.AUTO_ORIENT, false);

        // pos1 is the far corner of the box; if it stays equal to pos, the lock covers a single
        // block.
        BlockPos pos1 = pos;
        Direction otherSide = StorageCompat.otherHalf(state); // direction to the other half of a double storage block, if any
        // A plain single chest reaches here with otherSide null, keeping a one-block box; a double
        // storage block moves pos1 onto its other half.
        if (state.m_60734_() instanceof ChestBlock || otherSide != null) {
            if (otherSide != null) {
                pos1 = pos.m_121945_(otherSide);
            }
            Direction storageFacing = StorageCompat.facing(state); // facing of the storage block, if known
            if (autoOrient && storageFacing != null) {
                orient = Orientation.fromDirection(storageFacing, Direction.NORTH);
            }
        } else if (state.m_60734_() instanceof DoorBlock) {
            DoubleBlockHalf half = state.m_61143_(DoorBlock.f_52730_);
            DoorHingeSide hinge = state.m_61143_(DoorBlock.f_52728_);
            Direction doorFacing = state.m_61143_(DoorBlock.f_52726_);
            boolean open = state.m_61143_(DoorBlock.f_52727_);
            // The door's other half is directly above a lower half and directly below an upper
            // half.
            pos1 = half == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
            BlockState other = level.m_8055_(pos1);
            boolean otherDoor = other.m_60734_() instanceof DoorBlock;

            // other half can have potentially different states
            if (half == DoubleBlockHalf.UPPER && otherDoor) { // check open/facing in the bottom part
                open = other.m_61143_(DoorBlock.f_52727_);
                doorFacing = other.m_61143_(DoorBlock.f_52726_);
            }
            if (half == DoubleBlockHalf.LOWER && otherDoor) { // check hinge in the upper part
                hinge = other.m_61143_(DoorBlock.f_52728_);
            }

            // A missing partner, or a partner reporting the same half, leaves only the clicked
            // block in the box.
            if (!otherDoor || other.m_61143_(DoorBlock.f_52730_) == half) {  // no other half door, do single door lock
                pos1 = pos;
            } else if (!open) { // closed doors -> two doors lock
                // The offset is picked from facing and hinge; for example, a door facing NORTH
                // with a RIGHT hinge gives dx = -1, one block toward negative x.
                int dx = 0, dz = 0;
                boolean right = hinge == DoorHingeSide.RIGHT;
                switch (doorFacing) {
                    case NORTH -> dx = right ? -1 : 1;
                    case SOUTH -> dx = right ? 1 : -1;
                    case WEST  -> dz = right ? 1 : -1;
                    default    -> dz = right ? -1 : 1;
                }
                BlockPos top = (half == DoubleBlockHalf.LOWER ? pos1 : pos).m_7918_(dx, 0, dz);
                BlockPos bottom = (half == DoubleBlockHalf.LOWER ? pos : pos1).m_7918_(dx, 0, dz);
                BlockState oTop = level.m_8055_(top);
                BlockState oBottom = level.m_8055_(bottom);
                // A neighbouring double door joins only if its lower half is closed, its upper
                // hinge is mirrored, its lower half faces the same way, its halves sit in place,
                // and neither block is locked.
                if (oTop.m_60734_() instanceof DoorBlock && oBottom.m_60734_() instanceof DoorBlock
                    && !oBottom.m_61143_(DoorBlock.f_52727_)
                    && oTop.m_61143_(DoorBlock.f_52728_) == (right ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT)
                    && oBottom.m_61143_(DoorBlock.f_52726_) == doorFacing
                    && oTop.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER
                    && oBottom.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER
                    && !Locks.hasLock(level, top) && !Locks.hasLock(level, bottom)) {
                    // pos1 already sits on the other half of the clicked door, so shifting it
                    // sideways makes the box two doors wide and two blocks tall.
                    pos1 = pos1.m_7918_(dx, 0, dz); // extend the lock over the neighbouring door
                }
            }

            if (autoOrient) {
                Direction dir = doorFacing;
                // An open door is treated as turned onto the other axis, so a Z-axis facing
                // becomes WEST and an X-axis one SOUTH before reversing; a closed door facing
                // NORTH ends up oriented from SOUTH.
                if (open) {
                    dir = dir.m_122434_() == Direction.Axis.Z ? Direction.WEST : Direction.SOUTH;
                }
                orient = Orientation.fromDirection(dir.m_122424_(), Direction.NORTH);
            }
        }

        // Falls back to the clicked block alone when the far corner already carries a lock, for
        // example the other half of a double chest.
        if (!pos1.equals(pos) && Locks.hasLock(level, pos1)) { // try single block if other block already has lock
            pos1 = pos;
        }

        return place(ctx, Cuboid.of(pos1, pos), orient);
    }

    private InteractionResult place(UseOnContext ctx, Cuboid box, Orientation orient) {
        Level level = ctx.m_43725_();
        LocksSounds.LOCK_CLOSE.play(level, ctx.m_43723_(), ctx.m_8083_(), 1f);
        // The client only plays the sound and reports success; the Lockable is created on the
        // server alone.
        if (!(level instanceof ServerLevel sl)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = ctx.m_43722_();
        LocksData data = LocksData.get(sl);
        Lockable made = Lockable.create(data.nextId(), box, orient, stack, sl.m_7328_());
        if (ctx.m_43723_() != null) made.owner = ctx.m_43723_().m_20148_();
        // When LocksData rejects the Lockable, the stack is left untouched and the click passes.
        if (!data.add(made)) {
            return InteractionResult.PASS;
        }
        // A click without a player still consumes one lock; with a player, the ability flag
        // checked here decides whether to skip it.
        if (ctx.m_43723_() == null || !ctx.m_43723_().m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // The inherited tooltip adds the id line when the stack has one.
        super.m_7373_(stack, level, lines, flag);
        lines.add(Component.m_237110_("locks68.tooltip.length", getLength(stack)).m_130940_(ChatFormatting.DARK_GREEN));
        // Tiers: 40 and above is supreme, 10 up to 40 is strong, and below 10 is weak, so 25 reads
        // as strong.
        String resistanceName = this.resistance >= 40 ? "supreme" : this.resistance >= 10 ? "strong" : "weak";
        lines.add(Component.m_237115_("locks68.tooltip.resistance." + resistanceName).m_130940_(ChatFormatting.DARK_GREEN));
        if (isOpen(stack)) {
            lines.add(Component.m_237115_("locks68.tooltip.open").m_130940_(ChatFormatting.GRAY));
        }
    }
}
