/*
 * Holds a blasting machine's wired charge positions in a public list. DetonatorCordItem and
 * BlastingMachineBlock change the list directly, each calling sync afterwards. The list is saved
 * and loaded under "Links" through Detonators. The full saved data also forms the update tag and
 * packet, so clients get the links.
 */
package com.lk.electrical68.raid;

import com.lk.electrical68.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The charges wired to a blasting machine, saved and sent to clients so the cords are drawn. */
public class BlastingMachineBlockEntity extends BlockEntity {

    public final List<BlockPos> links = new ArrayList<>();

    public BlastingMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.BLASTING_MACHINE_BE.get(), pos, state);
    }

    /** Marks the links for saving and sends them to the clients watching. */
    public void sync() {
        m_6596_();
        // A block update with flag 3 and an unchanged state makes the server resend this entity's
        // update packet to watching clients.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        Detonators.write(tag, "Links", links);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Clearing first stops a reload from appending to links already held.
        links.clear();
        links.addAll(Detonators.read(tag, "Links"));
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
