package com.lk.electrical68.entity;

import com.lk.electrical68.device.ComputerDeskBlock;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.HasDeviceType;
import com.lk.electrical68.device.MedicalBedBlock;
import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** An invisible seat tied to a block (computer desk, searchlight, bicycle
 *  generator, or any block it was placed on). It removes itself when the
 *  rider leaves or the block is gone. */
public class SeatEntity extends Entity {
    private BlockPos desk = BlockPos.f_121853_;
    // Registry id of the block the seat was placed on; the seat ends when it no longer matches.
    private String onBlock = "";
    // Ground seat: the rider sits lower.
    private boolean ground;

    public SeatEntity(EntityType<? extends SeatEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }
    public SeatEntity(Level level, double x, double y, double z, BlockPos desk) {
        this(ModRegistry.SEAT.get(), level);
        this.m_6034_(x, y, z);
        this.desk = desk.m_7949_();
    }

    /** A seat pinned to the id of the block at {@code pos}. */
    public static SeatEntity onBlock(Level level, Vec3 at, BlockPos pos) {
        SeatEntity seat = new SeatEntity(level, at.f_82479_, at.f_82480_, at.f_82481_, pos);
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
        // A block without a registry id is stored as "minecraft:air". The field is then never
        // empty, so the seat always takes the pinned-block path.
        seat.onBlock = id == null ? "minecraft:air" : id.toString();
        return seat;
    }

    /** A ground seat pinned to the block below it. */
    public static SeatEntity ground(Level level, Vec3 at, BlockPos below) {
        // A ground seat is pinned to the block below it and ends when that block changes.
        SeatEntity seat = onBlock(level, at, below);
        seat.ground = true;
        return seat;
    }

    public boolean ground() { return this.ground; }

    /** Whether a ridden seat already belongs to the block at {@code pos}. */
    public static boolean occupied(Level level, BlockPos pos) {
        // Only seats whose desk is exactly pos and that carry a rider count. An empty seat never
        // marks a block occupied.
        return !level.m_6443_(SeatEntity.class, new AABB(pos).m_82400_(1.5),
                s -> s.desk.equals(pos) && !s.m_20197_().isEmpty()).isEmpty();
    }

    public BlockPos getDesk() { return this.desk; }

    /** Facing of a (medical) bed at or below the seat, or null if there is none. */
    @Nullable
    public Direction lyingToward() {
        BlockPos at = this.m_20183_();
        // The seat's own block is checked before the one below, and a medical bed before a vanilla
        // bed.
        for (BlockPos p : new BlockPos[]{at, at.m_7495_()}) {
            BlockState s = this.m_9236_().m_8055_(p);
            if (s.m_60734_() instanceof MedicalBedBlock)
                return s.m_61143_(MedicalBedBlock.f_54117_);
            if (s.m_60734_() instanceof BedBlock)
                return s.m_61143_(BedBlock.f_54117_);
        }
        return null;
    }

    /** Riders on a bed lie down instead of sitting. */
    public boolean shouldRiderSit() { return this.lyingToward() == null; }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {
        this.desk = BlockPos.m_122022_(tag.m_128454_("Desk"));
        this.onBlock = tag.m_128461_("OnBlock");
        this.ground = tag.m_128471_("Ground");
    }
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128356_("Desk", this.desk.m_121878_());
        // An empty id and a false ground flag are not written. They load back as empty and false,
        // which keeps the desk checks in force.
        if (!this.onBlock.isEmpty()) tag.m_128359_("OnBlock", this.onBlock);
        if (this.ground) tag.m_128379_("Ground", true);
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // Removal and steering are decided on the server only.
        if (this.m_9236_().f_46443_) return;
        Block b = this.m_9236_().m_8055_(this.desk).m_60734_();
        // A seat pinned to a block id ends when the rider leaves or the block changes.
        if (!this.onBlock.isEmpty()) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
            // A seat with no rider removes itself, so seats never linger after dismounting.
            if (this.m_20197_().isEmpty() || id == null || !id.toString().equals(this.onBlock)) {
                // eject the rider before removing the seat
                this.m_20153_(); this.m_146870_();
            }
            // Pinned seats skip the desk-type checks and never steer a searchlight.
            return;
        }
        // Otherwise the block must still be a desk, searchlight or bicycle generator.
        boolean searchlight = b instanceof HasDeviceType sh
                && sh.deviceType() == DeviceType.SEARCHLIGHT;
        boolean deskGone = !(b instanceof ComputerDeskBlock)
                && !searchlight
                && !(b instanceof HasDeviceType h
                    && h.deviceType() == DeviceType.BICYCLE_GENERATOR);
        // The desk position must still hold a computer desk, a searchlight or a bicycle generator,
        // and a rider must be present.
        if (this.m_20197_().isEmpty() || deskGone) {
            this.m_20153_(); this.m_146870_();
        } else if (searchlight && this.m_146895_() instanceof Player p
                && this.m_9236_().m_7702_(this.desk)
                    instanceof DeviceBlockEntity be) {
            // the rider steers the searchlight
            be.steer(p);
        }
    }
    @Override public double m_6048_() { return 0.0D; }
    @Override public Vec3 m_7688_(LivingEntity passenger) {
        // ground seats keep the rider lower
        return new Vec3(this.m_20185_(), this.m_20186_() + (this.ground ? 0.25 : 0.6), this.m_20189_());
    }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
