/*
 * Holds the position of a part's master device, saves it as a packed long, and sends it to clients
 * in both the update tag and the update packet. Fluid and item capability queries are answered by
 * the master's DeviceBlockEntity while its chunk is loaded, so a neighbour querying any part
 * reaches the master's handlers. Other capabilities, or a master that cannot be resolved, fall
 * back to the default.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/** Points at the master device block. Fluid and item capability queries are forwarded there. */
public class MachinePartBlockEntity extends BlockEntity {

    @Nullable
    private BlockPos master;

    public MachinePartBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.PART_BE.get(), pos, state);
    }

    @Nullable
    public BlockPos getMaster() {
        return master;
    }

    public void setMaster(BlockPos m) {
        // Stores an immutable copy, so a mutable position passed in cannot change the link later.
        master = m.m_7949_();
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (master != null) {
            // An unlinked part writes no key, and loading a tag without the key resets the master
            // to null.
            tag.m_128356_("Master", master.m_121878_());
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        master = tag.m_128441_("Master") ? BlockPos.m_122022_(tag.m_128454_("Master")) : null;
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag t = super.m_5995_();
        // The update tag carries the saved data, so clients learn the master too.
        m_183515_(t);
        return t;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Forwarding needs a stored master, a level, one of the two capabilities and a loaded
        // master position; a master that is not a DeviceBlockEntity also falls through to the
        // default.
        if (master != null && f_58857_ != null
                && (cap == ForgeCapabilities.FLUID_HANDLER || cap == ForgeCapabilities.ITEM_HANDLER)
                && f_58857_.m_46749_(master)) {
            BlockEntity m = f_58857_.m_7702_(master);
            if (m instanceof DeviceBlockEntity d) {
                return d.getCapability(cap, side);
            }
        }
        return super.getCapability(cap, side);
    }
}
