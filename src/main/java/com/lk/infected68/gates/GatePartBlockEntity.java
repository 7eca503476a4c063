/*
 * Stores one part's link to its gate's master position. The link is saved under "Master" when
 * present, and is synced to clients through the update tag and the block entity packet.
 */
package com.lk.infected68.gates;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Stores the position of its gate's master block. */
public class GatePartBlockEntity extends BlockEntity {
    /**
     * Null until GateBlock calls setMaster or a saved tag is loaded; while null, the part ignores
     * clicks and breaking.
     */
    @Nullable private BlockPos master;

    public GatePartBlockEntity(BlockPos pos, BlockState state) {
        super(Gates.PART_BE.get(), pos, state);
    }

    @Nullable public BlockPos master() { return master; }

    public void setMaster(BlockPos m) {
        // Copy in case a mutable position is passed.
        master = m.m_7949_();
        m_6596_();
        // Marks the data as changed and sends a block update with flag 3, so the client copy
        // learns the link too.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // No "Master" entry is written for an unlinked part.
        if (master != null) tag.m_128365_("Master", NbtUtils.m_129224_(master));
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing entry resets the link to null.
        master = tag.m_128441_("Master") ? NbtUtils.m_129239_(tag.m_128469_("Master")) : null;
    }

    /**
     * The update tag and packet reuse the saved data, so clients get the master position for
     * clicks and pick-block.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    @Nullable @Override public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
