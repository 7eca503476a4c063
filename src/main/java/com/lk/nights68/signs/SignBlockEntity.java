/*
 * Holds one sign's picture, owner and lock flag, saves them to the block entity tag and sends the
 * full saved tag to clients. The picture is sized from the SignKind of the block it sits in, and
 * changed() bumps version, marks the entity changed and notifies the level so clients get the new
 * data.
 */
package com.lk.nights68.signs;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class SignBlockEntity extends BlockEntity {

    /** One int per pixel; picture() keeps the length at kind.pw() * kind.ph(). */
    public int[] pixels = new int[0];
    /** Set when a player places the sign; while null, nobody is locked out. */
    @Nullable public UUID owner;
    /**
     * Has no effect while owner is null.
     */
    public boolean locked;
    /** Bumped on every change and on every load. */
    public int version;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(Signs.SIGN_BE.get(), pos, state);
    }

    public SignKind kind() {
        // Falls back to SMALL when the current block is not a SignBlock.
        return m_58900_().m_60734_() instanceof SignBlock b ? b.kind : SignKind.SMALL;
    }

    /** Guarantee a correctly-sized array for this kit. */
    public int[] picture() {
        SignKind k = kind();
        int n = k.pw() * k.ph();
        // Resizing keeps the leading pixels as a flat prefix and zero-fills or truncates the rest;
        // an empty array loaded for HUGE becomes 4608 zeros.
        if (pixels.length != n) {
            int[] p = new int[n];
            System.arraycopy(pixels, 0, p, 0, Math.min(n, pixels.length));
            pixels = p;
        }
        return pixels;
    }

    public boolean mayEdit(Player p) {
        // Editable when unlocked, ownerless, owned by this player, or when p.m_20310_(2) holds.
        return !locked || owner == null || owner.equals(p.m_20148_()) || p.m_20310_(2);
    }

    public void changed() {
        version++;
        m_6596_();
        // The level notification is skipped while the entity has no level.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Saving through picture() always writes an array of the kit's length; Owner is written
        // only when set and read back only when present.
        tag.m_128385_("Pixels", picture());
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128379_("Locked", locked);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        pixels = tag.m_128465_("Pixels");
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        locked = tag.m_128471_("Locked");
        version++;
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        SignKind kind = kind();
        // Bounds grow by half the larger dimension plus half a block each way: HUGE (3 by 1.5)
        // gives 2.0.
        return new AABB(f_58858_).m_82400_(Math.max(kind.width, kind.height) / 2.0 + 0.5);
    }
}
