/*
 * Stores the block state a carved block stands in for, plus the owner's UUID and name. It persists
 * them in NBT under Original, Owner and OwnerName, and sends the same tag to clients. setup writes
 * all three at once, marks the entity changed and notifies the level so clients re-read the data.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.registry.ModRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 雕花强化钢块的方块实体：存一份「原方块」是什么，以及主人是谁。
 */
public class CarvedReinforcedBlockEntity extends BlockEntity {

    /**
     * Holds Blocks.f_50069_'s default state until setup or a loaded tag replaces it.
     */
    private BlockState original = Blocks.f_50069_.m_49966_();
    @Nullable private UUID owner;
    /**
     * setup maps a null name to an empty string.
     */
    private String ownerName = "";

    public CarvedReinforcedBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) ModRegistry.CARVED_BE.get(), pos, state);
    }

    /** 登记原方块与主人 */
    public void setup(BlockState original, UUID owner, String ownerName) {
        this.original = original;
        this.owner = owner;
        this.ownerName = ownerName == null ? "" : ownerName;
        // The dirty mark makes the change get saved; the level notification passes the unchanged
        // state as both old and new so only the entity data refreshes, and it is skipped while the
        // entity has no level.
        m_6596_();
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    public BlockState getOriginal() { return original; }
    @Nullable public UUID getOwner() { return owner; }
    public String getOwnerName() { return ownerName; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Original", NbtUtils.m_129202_(original));
        // Owner is written only when set; loading mirrors this by reading null when the key is
        // absent.
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128359_("OwnerName", ownerName);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without Original keeps the current value instead of resetting it.
        if (tag.m_128441_("Original")) {
            this.original = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(),
                    tag.m_128469_("Original"));
        }
        this.owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        this.ownerName = tag.m_128461_("OwnerName");
    }

    // 把原方块与主人同步到客户端
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // Reuses the save routine, so clients receive exactly the fields that are persisted.
        m_183515_(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet's contents come from m_5995_ above.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
