/*
 * Holds one placed lock: the box it governs, its orientation, a one-item copy of the lock stack,
 * the lock id, a pin order, its locked, found and owner fields, and client shake counters. create
 * builds the pin order by shuffling 0..length-1 with a seed mixed from the lock id and a caller
 * seed, so equal ids, lengths and seeds give the same order. The constructor and setLockedRaw keep
 * the stack's open flag in step with locked. save and load keep the full combination, while write
 * and read send only its length, so a copy built from a packet knows the pin count but not the
 * pins.
 */
package com.lk.locks68.core;

import com.lk.locks68.item.LockItem;
import com.lk.locks68.item.LockingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** One lock instance governing a cuboid. Held by {@link LocksData} (server) and {@link com.lk.locks68.client.ClientLocks} (client). */
public class Lockable {
    /**
     * Key in LocksData; separate from lockId, which is taken from the lock item.
     */
    public final int id;
    public final Cuboid box;
    public final Orientation orient;
    public final ItemStack stack;   // single-item copy of the lock
    public final int lockId;
    /**
     * Pin order: index i holds the pin expected at position i.
     */
    private final byte[] combination;
    private boolean locked;
    public boolean found;
    @Nullable
    public UUID owner;

    /** Client-side shake animation. */
    public int shakeTicks;
    /**
     * tick copies shakeTicks here before decrementing, so the two give the value at the previous
     * and the current tick.
     */
    public int prevShakeTicks;
    public int maxShakeTicks;

    /**
     * Forces the stack's open flag to match locked, so the item copy reflects the lock state from
     * construction on.
     */
    public Lockable(int id, Cuboid box, Orientation orient, ItemStack stack, int lockId, byte[] combination, boolean locked) {
        this.id = id;
        this.box = box;
        this.orient = orient;
        this.stack = stack;
        this.lockId = lockId;
        this.combination = combination;
        this.locked = locked;
        LockItem.setOpen(stack, !locked);
    }

    /**
     * Trace with length 3: combo starts [0, 1, 2], then a Fisher-Yates pass from the last slot
     * swaps each slot i with a random j in 0..i, so every permutation is equally likely. lockId
     * and length are read from the one-item copy, which is also the copy stored on the lock.
     */
    public static Lockable create(int id, Cuboid box, Orientation orient, ItemStack lockStack, long seed) {
        ItemStack stack = lockStack.m_255036_(1);
        int lockId = LockingItem.getOrSetId(stack);
        int length = LockItem.getLength(stack);
        byte[] combo = new byte[length];
        for (byte i = 0; i < length; i++) combo[i] = i;
        // The seed depends on both the lock id and the caller seed; Math.abs of Long.MIN_VALUE
        // stays negative, but any long is still a valid seed.
        Random rng = new Random(lockId ^ (Math.abs(seed) * 17317L + seed));
        for (int i = combo.length - 1; i > 0; i--) {
            int j = rng.nextInt(i + 1);
            byte tmp = combo[j];
            combo[j] = combo[i];
            combo[i] = tmp;
        }
        // The locked state comes from the stack's open flag, and the constructor writes that same
        // value back.
        return new Lockable(id, box, orient, stack, lockId, combo, !LockItem.isOpen(stack));
    }

    /**
     * False when either the player or the owner is null, so an unowned lock is owned by nobody.
     */
    public boolean ownedBy(@Nullable Player p) {
        return p != null && owner != null && owner.equals(p.m_20148_());
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Changes only this copy and its stack flag; LocksData.setLocked calls this and also
     * broadcasts the change.
     */
    void setLockedRaw(boolean v) {
        this.locked = v;
        LockItem.setOpen(stack, !v);
    }

    /** Client-side entry point for changing the lock state. */
    public void setLockedClient(boolean v) {
        setLockedRaw(v);
    }

    public int length() {
        return combination.length;
    }

    /**
     * Out-of-range indices return false, whereas pin throws for them.
     */
    public boolean checkPin(int index, int pin) {
        return index >= 0 && index < combination.length && combination[index] == pin;
    }

    public int pin(int index) {
        return combination[index];
    }

    public int enchant(Enchantment e) {
        return EnchantmentHelper.m_44843_(e, stack);
    }

    // === NBT ===

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("Id", id);
        t.m_128365_("Box", box.save());
        t.m_128405_("Orient", orient.pack());
        t.m_128365_("Stack", stack.m_41739_(new CompoundTag()));
        t.m_128405_("LockId", lockId);
        // The full combination is persisted here, unlike in write.
        t.m_128382_("Combination", combination);
        t.m_128379_("Locked", locked);
        t.m_128379_("Found", found);
        // Written only when set; load checks for the key and otherwise leaves owner null.
        if (owner != null) t.m_128362_("Owner", owner);
        return t;
    }

    public static Lockable load(CompoundTag t) {
        Lockable lk = new Lockable(t.m_128451_("Id"), Cuboid.load(t.m_128469_("Box")),
                Orientation.unpack(t.m_128451_("Orient")), ItemStack.m_41712_(t.m_128469_("Stack")),
                t.m_128451_("LockId"), t.m_128463_("Combination"), t.m_128471_("Locked"));
        lk.found = t.m_128471_("Found");
        if (t.m_128403_("Owner")) lk.owner = t.m_128342_("Owner");
        return lk;
    }

    public void write(FriendlyByteBuf b) {
        b.m_130130_(id);
        box.write(b);
        b.m_130130_(orient.pack());
        b.m_130055_(stack);
        b.writeInt(lockId);
        // Only the length of the combination crosses the network, never the pins.
        b.m_130130_(combination.length);
        b.writeBoolean(locked);
        b.writeBoolean(found);
        // A presence flag comes before the UUID so read knows whether to consume one.
        b.writeBoolean(owner != null);
        if (owner != null) b.m_130077_(owner);
    }

    public static Lockable read(FriendlyByteBuf b) {
        int id = b.m_130242_();
        Cuboid box = Cuboid.read(b);
        Orientation o = Orientation.unpack(b.m_130242_());
        ItemStack stack = b.m_130267_();
        int lockId = b.readInt();
        // The array keeps its default values, so checkPin on this copy does not test the real
        // combination.
        byte[] combo = new byte[b.m_130242_()];
        // Reads must follow write exactly; the locked flag is read inline as a constructor
        // argument, after the combination length.
        Lockable lk = new Lockable(id, box, o, stack, lockId, combo, b.readBoolean());
        lk.found = b.readBoolean();
        if (b.readBoolean()) lk.owner = b.m_130259_();
        return lk;
    }

    // === Client animation ===

    public void tick() {
        // Saves the value before decrementing, so after shake(n) and one tick, prev is n and
        // current is n - 1.
        prevShakeTicks = shakeTicks;
        if (shakeTicks > 0) shakeTicks--;
    }

    public void shake(int ticks) {
        // All three counters are set so the previous-tick value starts at the new shake instead of
        // lagging behind it.
        shakeTicks = ticks;
        maxShakeTicks = ticks;
        prevShakeTicks = ticks;
    }

    // === State: anchor + rotation for the renderer. Cached by the block states in the box. ===

    public record State(Vec3 pos, Orientation orient) {
    }

    /**
     * Keyed by the block states of the box in positions() order; lists compare element by element,
     * so any change to a block in the box gives a new key.
     */
    private final Map<List<BlockState>, State> stateCache = new HashMap<>();

    @Nullable
    public State state(Level level) {
        // Returns null as soon as any position in the box is not loaded.
        List<BlockState> states = new ArrayList<>(box.volume());
        List<BlockPos> positions = box.positions();
        for (BlockPos p : positions) {
            if (!level.m_46749_(p)) return null;
            states.add(level.m_8055_(p));
        }
        State cached = stateCache.get(states);
        if (cached != null) return cached;

        // Union-merge touching shape boxes (handles twin-block chests etc.).
        List<AABB> boxes = new ArrayList<>(4);
        // Each shape's bounds are moved to world coordinates and merged with every collected box
        // they touch, and the merged box replaces them. Full cubes at x 0 and x 1 give [0, 1] and
        // [1, 2], which share x = 1 and merge into [0, 2].
        for (int i = 0; i < positions.size(); i++) {
            VoxelShape shape = states.get(i).m_60808_(level, positions.get(i));
            if (shape.m_83281_()) continue;
            AABB union = shape.m_83215_().m_82338_(positions.get(i));
            Iterator<AABB> it = boxes.iterator();
            while (it.hasNext()) {
                AABB other = it.next();
                if (touches(union, other)) {
                    union = union.m_82367_(other);
                    it.remove();
                }
            }
            boxes.add(union);
        }
        if (boxes.isEmpty()) return null;

        // The target is the midpoint of the governed side of the whole box; the face centre of any
        // merged box nearest to it wins, and that face's direction becomes the new side. A min of
        // -1 means no candidate has been seen yet.
        Direction side = orient.cuboidFace();
        Vec3 target = box.sideCenter(side);
        Vec3 best = target;
        double min = -1;
        for (AABB b : boxes) {
            for (Direction d : Direction.values()) {
                // Each face centre is pushed 0.05 outward along the face normal, placing the
                // anchor just off the surface.
                Vec3 p = sideCenter(b, d).m_82549_(Vec3.m_82528_(d.m_122436_()).m_82490_(0.05));
                double dist = target.m_82557_(p);
                if (min == -1 || dist < min) {
                    min = dist;
                    best = p;
                    side = d;
                }
            }
        }
        // For an up or down face, fromDirection keeps the lock's own horizontal direction.
        State s = new State(best, Orientation.fromDirection(side, orient.dir()));
        // Once more than 16 entries exist the whole cache is dropped, and later calls recompute.
        if (stateCache.size() > 16) stateCache.clear();   // safety bound
        stateCache.put(states, s);
        return s;
    }

    /**
     * Comparisons are closed, so boxes that only share a face, edge or corner count as touching.
     */
    private static boolean touches(AABB a, AABB b) {
        return a.f_82288_ <= b.f_82291_ && a.f_82291_ >= b.f_82288_
                && a.f_82289_ <= b.f_82292_ && a.f_82292_ >= b.f_82289_
                && a.f_82290_ <= b.f_82293_ && a.f_82293_ >= b.f_82290_;
    }

    /**
     * Same as Cuboid.sideCenter but on the exact box bounds, so no one is added to the upper
     * faces.
     */
    private static Vec3 sideCenter(AABB b, Direction d) {
        Vec3 c = b.m_82399_();
        return switch (d) {
            case DOWN -> new Vec3(c.f_82479_, b.f_82289_, c.f_82481_);
            case UP -> new Vec3(c.f_82479_, b.f_82292_, c.f_82481_);
            case NORTH -> new Vec3(c.f_82479_, c.f_82480_, b.f_82290_);
            case SOUTH -> new Vec3(c.f_82479_, c.f_82480_, b.f_82293_);
            case WEST -> new Vec3(b.f_82288_, c.f_82480_, c.f_82481_);
            case EAST -> new Vec3(b.f_82291_, c.f_82480_, c.f_82481_);
        };
    }
}
