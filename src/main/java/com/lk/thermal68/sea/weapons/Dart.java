/*
 * Underwater projectile entity built on the vanilla arrow. fire creates a round, stores its Kind
 * ordinal in synced data so clients can read it, and launches it from the shooter's eyes. Each
 * tick, a rocket's velocity is reset to its launch thrust and the client draws bubble trails. The
 * server removes rounds that leave water or have grown too old while stuck. An entity hit deals
 * the kind's damage, or an override set for mob shooters; rockets add a burst and, except for the
 * gyro, splash damage, and the round is removed. Kind and the override are written to and read
 * from the saved tag.
 */
package com.lk.thermal68.sea.weapons;

import com.lk.thermal68.sea.SeaItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Shared underwater projectile. Rocket kinds keep their launch velocity every tick
 *  and burst on impact; rounds that leave the water are destroyed. */
public class Dart extends AbstractArrow {

    /** Ordinal is synced to the client. */
    public enum Kind {
        /**
         * Columns are damage, launch speed, scale and the rocket flag. Speed is passed to the shot
         * as its velocity, and damage is what an entity hit deals.
         */
        BOLT(6f, 3.0f, 1.0f, false),
        SPS(9f, 3.4f, 0.8f, false),
        P11(11f, 3.4f, 0.8f, false),
        HARPOON(35f, 3.0f, 1.6f, false),
        MPS(17f, 3.8f, 0.8f, false),
        PSP(35f, 4.0f, 0.9f, false),
        GYRO(785f, 4.5f, 1.2f, true),
        LAL_LIGHT(3000f, 2.6f, 2.5f, true),
        LAL(5500f, 2.4f, 3.5f, true),
        LAL_HEAVY(9000f, 2.2f, 4.5f, true);

        public final float damage, speed, scale;
        
        public final boolean rocket;

        Kind(float damage, float speed, float scale, boolean rocket) {
            this.damage = damage;
            this.speed = speed;
            this.scale = scale;
            this.rocket = rocket;
        }
    }

    /**
     * Holds the Kind ordinal and defaults to 0, so a round that is never set reads as BOLT.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.m_135353_(Dart.class, EntityDataSerializers.f_135028_);

    /**
     * Negative means no override, so the kind's own damage applies; only mob-fired rounds set it.
     */
    private float damage = -1f;
    /** Velocity a rocket keeps every tick while in flight. */
    private Vec3 thrust;

    public Dart(EntityType<? extends Dart> t, Level l) { super(t, l); }

    /**
     * Clamps the stored ordinal into range, so a bad saved value such as 42 reads as LAL_HEAVY and
     * -3 reads as BOLT instead of throwing.
     */
    public Kind kind() {
        int ord = f_19804_.m_135370_(KIND);
        return Kind.values()[Math.max(0, Math.min(Kind.values().length - 1, ord))];
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(KIND, 0);
    }

    /** Spawn one round of {@code kind} from {@code by} travelling along {@code dir}. */
    public static Dart fire(Level level, LivingEntity by, Kind kind, Vec3 dir, float inaccuracy) {
        Dart dart = new Dart(Guns.DART_ENTITY.get(), level);
        dart.m_5602_(by);
        dart.f_19804_.m_135381_(KIND, kind.ordinal());
        Vec3 eye = by.m_146892_();
        // The round spawns 0.1 below eye height.
        dart.m_6034_(eye.f_82479_, eye.f_82480_ - 0.1, eye.f_82481_);
        dart.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, kind.speed, inaccuracy);
        // Only bolts and harpoons can be picked back up.
        dart.f_36705_ = kind == Kind.BOLT || kind == Kind.HARPOON
                ? Pickup.ALLOWED : Pickup.DISALLOWED;
        // Copied after the shot, so the thrust includes the inaccuracy spread.
        if (kind.rocket) dart.thrust = dart.m_20184_();
        if (by instanceof Mob) {
            // Mob harpoons hit for 10 rather than 35, while other kinds keep their listed damage,
            // which is stored here so it is saved with the entity.
            dart.damage = kind == Kind.HARPOON ? 10f : kind.damage;
        }
        level.m_7967_(dart);
        return dart;
    }

    @Override
    public void m_8119_() {
        // Resetting velocity before the parent tick undoes last tick's gravity and water drag, so
        // a rocket holds a constant heading and speed until it sticks.
        if (thrust != null && !f_36703_) m_20256_(thrust);
        super.m_8119_();
        Level level = m_9236_();
        if (level.f_46443_) {
            if (!f_36703_ && m_20069_()) {
                level.m_7106_(ParticleTypes.f_123795_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
                if (kind().rocket) {
                    level.m_7106_(ParticleTypes.f_123774_, m_20185_(), m_20186_(), m_20189_(), 0, 0.02, 0);
                    level.m_7106_(ParticleTypes.f_175834_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
                }
            }
            return;
        }
        // The age must pass one tick, so a round is never removed on the tick it spawns.
        if (m_6084_() && !m_20069_() && !f_36703_ && f_19797_ > 1) {
            // Rounds don't survive leaving the water.
            ((ServerLevel) level).m_8767_(ParticleTypes.f_123772_, m_20185_(), m_20186_(), m_20189_(),
                    6, 0.1, 0.1, 0.1, 0.02);
            m_146870_();
        }
        // The age counts from spawn, not from when the round stuck; at 20 ticks a second, 1200
        // ticks is one minute of total life.
        if (f_36703_ && f_19797_ > 1200) m_146870_(); // stuck rounds despawn after a minute
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Besides the parent's checks, this rejects the owner's outermost vehicle and anything
        // riding the same vehicle as the owner, so a shooter inside a submarine cannot hit it or
        // fellow passengers.
        Entity owner = m_19749_();
        return super.m_5603_(entity)
                && (owner == null || entity != owner.m_20201_()
                    && !entity.m_20363_(owner));
    }

    @Override
    protected float m_6882_() { // bolts and harpoons slow down more underwater
        // Applied each tick as a velocity multiplier in water. After 20 ticks a bolt or harpoon
        // keeps about 74% of its speed (0.985^20), while other kinds keep about 90% (0.995^20).
        return kind() == Kind.BOLT || kind() == Kind.HARPOON ? 0.985f : 0.995f;
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        Kind kind = kind();
        float amount = damage > 0 ? damage : kind.damage;
        Entity owner = m_19749_();
        // Hitting the owner does nothing and leaves the round alive.
        if (owner != null && target == owner) return;
        target.m_6469_(m_269291_().m_269418_(this, owner), amount);
        // Rockets burst on impact; all but the gyro round also hurt what is nearby.
        if (kind.rocket && m_9236_() instanceof ServerLevel server) {
            // LAL and LAL_HEAVY burst with 4 particles and other rockets with 1; the gyro's sound
            // is quieter.
            server.m_8767_(ParticleTypes.f_123813_, m_20185_(), m_20186_(), m_20189_(),
                    kind.ordinal() >= Kind.LAL.ordinal() ? 4 : 1, 0.4, 0.4, 0.4, 0.0);
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11913_, SoundSource.PLAYERS,
                    kind == Kind.GYRO ? 0.8f : 2.0f, 1.2f);
            // Splash reaches living entities within 3 blocks of the round's box, skipping the
            // target and the owner, at a fifth of the damage; a LAL hit of 5500 gives 1100 to
            // each.
            if (kind != Kind.GYRO) for (LivingEntity near : server.m_6443_(
                    LivingEntity.class, m_20191_().m_82400_(3.0),
                    e -> e != target && e != owner)) {
                near.m_6469_(m_269291_().m_269036_(this, owner), amount * 0.2f);
            }
        }
        m_5496_(SoundEvents.f_12514_, 1.0f, 1.2f);
        // The round is removed after any non-owner hit, so it never sticks in an entity.
        m_146870_();
    }

    @Override
    protected ItemStack m_7941_() {
        // Returned when a stuck round is collected; since only bolts and harpoons allow pickup,
        // every non-harpoon kind yields a spear bolt.
        return kind() == Kind.HARPOON
                ? new ItemStack((ItemLike) Guns.HARPOON.get())
                : new ItemStack((ItemLike) SeaItems.SPEAR_BOLT.get());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Kind is saved as its raw ordinal and read back through the clamp in kind.
        tag.m_128405_("Kind", f_19804_.m_135370_(KIND));
        tag.m_128350_("Dmg", damage);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(KIND, tag.m_128451_("Kind"));
        // A tag without Dmg restores the no-override value.
        damage = tag.m_128441_("Dmg") ? tag.m_128457_("Dmg") : -1f;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets clients create this mod's entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
