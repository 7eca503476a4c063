/*
 * Holds one connection between a port on one block and a port on another, with its owner, color,
 * invisible and hose flags and the points of its path. The constructor copies the point list, so
 * later changes to the caller's list don't reach the wire. The save/load pair stores a wire as a
 * tag and the write/read pair sends it over the network; each pair must keep the same fields in
 * the same order. On removal, a wire gives back one item for each segment of its path.
 */
package com.lk.electrical68.grid;

import com.lk.electrical68.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * One wire between two ports, with the points of its path.
 */
public final class Wire {
    public final long id;
    public final UUID owner;
    public final int color;
    public final BlockPos fromPos;
    public final int fromPort;
    public final BlockPos toPos;
    public final int toPort;
    /**
     * Unmodifiable copy made by List.copyOf in the constructor; a null element in the given list
     * makes construction throw.
     */
    public final List<Vec3> points;
    public final boolean invis;
    public final boolean hose;

    /**
     * Leaves the wire visible and not a hose; the next constructor does the same for the hose
     * flag.
     */
    public Wire(long id, UUID owner, int color, BlockPos fromPos, int fromPort, BlockPos toPos, int toPort, List<Vec3> points) {
        this(id, owner, color, fromPos, fromPort, toPos, toPort, points, false);
    }

    public Wire(long id, UUID owner, int color, BlockPos fromPos, int fromPort, BlockPos toPos, int toPort, List<Vec3> points, boolean invis) {
        this(id, owner, color, fromPos, fromPort, toPos, toPort, points, invis, false);
    }

    public Wire(long id, UUID owner, int color, BlockPos fromPos, int fromPort, BlockPos toPos, int toPort, List<Vec3> points, boolean invis, boolean hose) {
        this.invis = invis;
        this.hose = hose;
        this.id = id;
        this.owner = owner;
        this.color = color;
        this.fromPos = fromPos.m_7949_();
        this.fromPort = fromPort;
        this.toPos = toPos.m_7949_();
        this.toPort = toPort;
        this.points = List.copyOf(points);
    }

    /** Number of segments in the saved path, at least one. */
    public int segments() {
        // The floor of one covers paths saved with zero or one points. Five points give four
        // segments and two points give one.
        return Math.max(1, points.size() - 1);
    }

    public boolean touches(BlockPos pos) {
        return fromPos.equals(pos) || toPos.equals(pos);
    }

    /** The item returned on removal, one per segment. */
    public ItemStack toStack() {
        // The stack size comes from segments(), so a five-point wire returns four items; color,
        // invis and hose pick the item through ModRegistry.
        return new ItemStack(ModRegistry.wire(color, invis, hose), segments());
    }

    /**
     * Keeps the id, ends, path and flags, so the result is the same wire with only its color
     * changed.
     */
    public Wire withColor(int newColor) {
        return new Wire(id, owner, newColor, fromPos, fromPort, toPos, toPort, points, invis, hose);
    }

    // ── persistence ──────────────────────────────────────────────────────

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128356_("Id", id);
        t.m_128362_("Owner", owner);
        t.m_128405_("Color", color);
        t.m_128356_("From", fromPos.m_121878_());
        t.m_128405_("FromPort", fromPort);
        t.m_128356_("To", toPos.m_121878_());
        t.m_128405_("ToPort", toPort);
        // Points go into one flat list as x, y, z in turn; load reads them back three at a time.
        ListTag pts = new ListTag();
        for (Vec3 v : points) {
            pts.add(DoubleTag.m_128500_(v.f_82479_));
            pts.add(DoubleTag.m_128500_(v.f_82480_));
            pts.add(DoubleTag.m_128500_(v.f_82481_));
        }
        t.m_128365_("Points", pts);
        t.m_128379_("Invis", invis);
        t.m_128379_("Hose", hose);
        return t;
    }

    public static Wire load(CompoundTag t) {
        ListTag pts = t.m_128437_("Points", 6);
        List<Vec3> list = new ArrayList<>();
        // The loop stops when fewer than three values remain, so a trailing partial point is
        // dropped: seven doubles load as two points.
        for (int i = 0; i + 2 < pts.size(); i += 3) {
            list.add(new Vec3(pts.m_128772_(i), pts.m_128772_(i + 1), pts.m_128772_(i + 2)));
        }
        java.util.UUID owner = t.m_128403_("Owner") ? t.m_128342_("Owner") : new java.util.UUID(0, 0);
        return new Wire(t.m_128454_("Id"), owner, t.m_128451_("Color"),
            BlockPos.m_122022_(t.m_128454_("From")), t.m_128451_("FromPort"),
            BlockPos.m_122022_(t.m_128454_("To")), t.m_128451_("ToPort"), list, t.m_128471_("Invis"), t.m_128471_("Hose"));
    }

    /**
     * read must consume the fields in exactly this order. Here the flags come before the point
     * count, and the count comes before the coordinates.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeLong(id);
        buf.m_130077_(owner);
        buf.m_130130_(color);
        buf.m_130064_(fromPos);
        buf.m_130130_(fromPort);
        buf.m_130064_(toPos);
        buf.m_130130_(toPort);
        buf.writeBoolean(invis);
        buf.writeBoolean(hose);
        buf.m_130130_(points.size());
        for (Vec3 v : points) {
            buf.writeDouble(v.f_82479_);
            buf.writeDouble(v.f_82480_);
            buf.writeDouble(v.f_82481_);
        }
    }

    public static Wire read(FriendlyByteBuf buf) {
        long id = buf.readLong();
        java.util.UUID owner = buf.m_130259_();
        int color = buf.m_130242_();
        BlockPos from = buf.m_130135_();
        int fromPort = buf.m_130242_();
        BlockPos to = buf.m_130135_();
        int toPort = buf.m_130242_();
        boolean invis = buf.readBoolean();
        boolean hose = buf.readBoolean();
        int n = buf.m_130242_();
        // Each point takes three doubles, so the remaining bytes bound the real count.
        List<Vec3> pts = new ArrayList<>(Math.min(n, buf.readableBytes() / (3 * Double.BYTES)));
        for (int i = 0; i < n; i++) {
            pts.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        }
        return new Wire(id, owner, color, from, fromPort, to, toPort, pts, invis, hose);
    }
}
