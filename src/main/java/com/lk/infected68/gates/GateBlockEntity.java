/*
 * Holds the master's style index, saves it under "Style" and sends it to clients in both the
 * update tag and the block entity packet.
 */
package com.lk.infected68.gates;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/** Master block entity: holds the gate style and animation state. */
public class GateBlockEntity extends BlockEntity {
    private int style = -1; // -1 = use the default style for the gate's size
    /** Animation state. */
    public float swing, swingO;
    public long lastFrame;

    public GateBlockEntity(BlockPos pos, BlockState state) {
        super(Gates.GATE_BE.get(), pos, state);
    }

    public int style() {
        // A stored -1 resolves to the default for the block's width and height. If the block is
        // not a GateBlock, a negative value becomes 0.
        if (style < 0 && m_58900_().m_60734_() instanceof GateBlock g)
            return Gates.defaultStyle(g.width, g.height);
        return Math.max(0, style);
    }

    public void setStyle(int s) {
        style = s;
        // Marks the data as changed and sends a block update with flag 3, so clients receive the
        // new style through the update packet.
        m_6596_();
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // -1 is written as well, so a gate that never had a style set loads back to the size
        // default.
        tag.m_128405_("Style", style);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing tag means the default style (-1).
        style = tag.m_128441_("Style") ? tag.m_128451_("Style") : -1;
    }

    @Override
    public CompoundTag m_5995_() { return m_187482_(); }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

    /** Enlarged render box: the gate model extends well beyond this block. */
    @Override
    public AABB getRenderBoundingBox() {
        // Widened by 8 along x and z and stretched by 6 along y around this cell, so the renderer
        // still draws the gate when only its far parts are in view.
        return new AABB(f_58858_).m_82377_(8, 0, 8).m_82363_(0, 6, 0);
    }
}
