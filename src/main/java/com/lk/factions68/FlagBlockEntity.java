/*
 * Stores the owning faction id for a placed flag, saves it with the block entity and sends it to
 * clients through the update tag and block update packet.
 */
package com.lk.factions68;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Holds the id of the faction that placed this flag; empty when the placer had no faction.
 */
public class FlagBlockEntity extends BlockEntity {

    private String faction = "";

    public FlagBlockEntity(BlockPos pos, BlockState state) {
        super(Factions68.FLAG_BE.get(), pos, state);
    }

    public String faction() {
        return faction;
    }

    public void setFaction(String id) {
        faction = id;
        m_6596_();
        // Marks the entity changed so the id is saved, and sends a block update with flag 3 so
        // clients receive the new id.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("Faction", faction);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without Faction reads as the empty string, the same as no faction.
        faction = tag.m_128461_("Faction");
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag t = super.m_5995_();
        // Included in the update tag so clients get the id when the chunk loads.
        t.m_128359_("Faction", faction);
        return t;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Flag geometry reaches past the block's own bounds.
        return new AABB(f_58858_).m_82400_(2.5);
    }
}
