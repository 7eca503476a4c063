/*
 * Runs a turret block: server-side targeting and firing, client-side aim animation, and saved
 * state. Each server tick serverTick checks power, finds the nearest visible hostile every 10
 * ticks or when the target is lost, and turns yaw and pitch toward it at a capped rate. It calls
 * fire once aligned within 6 degrees and off cooldown. Target changes and shots reach clients as
 * block events 1 and 2, which clientTick uses to turn the render angles and show a muzzle spark.
 * Only settlement id, charge and owner are saved; aim, burst and cooldown reset on load.
 */
package com.lk.villages68.block;

import com.lk.villages68.Hostility;
import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;
import com.lk.villages68.VRegistry;
import com.lk.villages68.entity.Member;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class TurretBlockEntity extends BlockEntity {

    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> TURRET_DAMAGE =
            net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_268580_,
                    new net.minecraft.resources.ResourceLocation("villages68", "turret"));
    // block event ids: 1 = target changed, 2 = fired

    public static final int MAX_CHARGE = 400;
    public static final int RANGE = 28;

    /**
     * Values of zero or below mean unbound: settlement() and powered() test for that, and loading
     * restores -1 when the key is absent.
     */
    private int settlementId = -1;
    @Nullable
    private UUID owner;
    /**
     * Fuel used only by an unbound turret; addCharge caps it at MAX_CHARGE, and fire spends one
     * per shot only while unbound.
     */
    private int charge;
    /**
     * Ticks since the last target search; with a live target a rescan still happens every 10
     * ticks, so a nearer hostile can take over.
     */
    private int scan;
    private int cooldown;
    /**
     * Shots left in the current volley; fire resets it to 6 when it reaches zero.
     */
    private int burst = 6;
    /**
     * Entity id of the tracked target, or -1 for none; it changes only through setTarget, so
     * clients get one event per change.
     */
    private int targetId = -1;
    private float yaw;
    private float pitch;
    public int clientTarget = -1;   // client view of which entity it is tracking
    public int flash;               // client view of fire, for the muzzle spark
    public float rYaw;              // render angle, chasing the tracked target
    public float rPitch;
    public float prevYaw;
    public float prevPitch;

    public TurretBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) VRegistry.TURRET_BE.get(), pos, state);
    }

    public int settlementId() { return settlementId; }

    /* ---- colony binding and fuel -------------------------------------- */

    public void setSettlementId(int id) {
        settlementId = id;
        m_6596_();
    }

    public void setOwner(UUID id) {
        owner = id;
        m_6596_();
    }

    public int charge() { return charge; }

    public void addCharge(int n) {
        // Example: a charge of 380 plus 50 stores 400, not 430.
        charge = Math.min(MAX_CHARGE, charge + n);
        m_6596_();
    }

    @Nullable
    private Settlement settlement() {
        // Returns null when unbound or when the level has no server, so every caller must accept a
        // null settlement.
        if (settlementId <= 0 || f_58857_ == null || f_58857_.m_7654_() == null) return null;
        return Settlements.get(f_58857_.m_7654_()).byId(settlementId);
    }

    /** an unbound turret runs on its own charge; a colony turret needs an active settlement with fuel or a held hostile. */
    public boolean powered() {
        if (settlementId <= 0) return charge > 0;
        Settlement s = settlement();
        // A bound turret ignores its own charge: a missing or inactive settlement leaves it
        // unpowered even with charge stored.
        return s != null && s.active() && (s.hostileHeld() || s.fuel > 0.5f);
    }

    /* ---- combat -------------------------------------------------------- */

    private Vec3 muzzle() {
        // Block centre raised 0.35; this is the origin for range, sight and shot traces.
        return Vec3.m_82512_(f_58858_).m_82520_(0.0, 0.35, 0.0);
    }

    private boolean isTarget(LivingEntity e, @Nullable Settlement s) {
        if (!e.m_6084_() || e.m_20145_()) return false;
        // Member and player targets need a settlement, so an unbound turret only shoots Enemy mobs
        // other than the two excluded types.
        if (e instanceof Member m) return s != null && m.faction().enemyOf(s.faction);
        if (e instanceof Player p) return s != null && !p.m_7500_() && !p.m_5833_() && Hostility.shouldShoot(s, p);
        return e instanceof Enemy && !(e instanceof net.minecraft.world.entity.monster.EnderMan)
                && !(e instanceof net.minecraft.world.entity.monster.ZombifiedPiglin);
    }

    /** entities the turret must not shoot through: its own faction's members and players it would not shoot. */
    private boolean isFriend(Entity e, @Nullable Settlement s) {
        // With no settlement, every Member and Player counts as a friend, so an unbound turret
        // holds fire when one is first in the line of fire.
        if (e instanceof Member m) return s == null || !m.faction().enemyOf(s.faction);
        if (e instanceof Player p) return s == null || !Hostility.shouldShoot(s, p);
        return false;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TurretBlockEntity t) {
        if (!(level instanceof ServerLevel sl)) return;
        // Cooldown keeps counting down while unpowered, so the turret is ready when power returns.
        if (t.cooldown > 0) t.cooldown--;
        if (!t.powered()) {
            // Clearing the target also tells clients to stop tracking.
            t.setTarget(sl, -1);
            return;
        }
        Settlement s = t.settlement();
        Vec3 from = t.muzzle();
        // The id is resolved again each tick; if the entity is gone or not living, target becomes
        // null and forces a rescan.
        LivingEntity target = t.targetId >= 0 && sl.m_6815_(t.targetId) instanceof LivingEntity le ? le : null;

        if (++t.scan >= 10 || target == null || !target.m_6084_()) {
            t.scan = 0;
            LivingEntity best = null;
            // Starting at RANGE squared (784) keeps only candidates nearer than 28 blocks to the
            // muzzle, although the search box is a cube reaching 28 blocks out from the block. The
            // nearest visible candidate wins.
            double bd = RANGE * RANGE;
            for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(pos).m_82400_(RANGE), e -> t.isTarget(e, s))) {
                double d = e.m_20238_(from);
                // Raytraces run only for candidates nearer than the current best.
                if (d < bd && t.canSee(sl, from, e)) {
                    bd = d;
                    best = e;
                }
            }
            target = best;
            t.setTarget(sl, target == null ? -1 : target.m_19879_());
        }
        if (target == null) return;

        // slew toward aim point with a turret-class angular limit
        Vec3 at = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
        double dx = at.f_82479_ - from.f_82479_, dy = at.f_82480_ - from.f_82480_, dz = at.f_82481_ - from.f_82481_;
        double h = Math.sqrt(dx * dx + dz * dz);
        // atan2 in radians times about 57.2958 gives degrees; subtracting 90 turns a target
        // straight along +z (atan2 = 90°) into yaw 0.
        float wantYaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90f;
        float wantPitch = (float) -(Mth.m_14136_(dy, h) * 57.2957763671875);
        // The yaw error is wrapped to ±180 before clamping, so the turret turns the short way. At
        // 22° per tick, turning from 0 to 170 takes eight ticks (seven steps of 22, then 16).
        // Pitch is clamped to 15° per tick.
        t.yaw += Mth.m_14036_(Mth.m_14177_(wantYaw - t.yaw), -22f, 22f);
        t.pitch += Mth.m_14036_(wantPitch - t.pitch, -15f, 15f);

        // Only the remaining yaw error gates firing; pitch may still be turning.
        if (Math.abs(Mth.m_14177_(wantYaw - t.yaw)) > 6f || t.cooldown > 0) return;
        t.fire(sl, from, target, s);
    }

    private boolean canSee(ServerLevel sl, Vec3 from, LivingEntity e) {
        // The target counts as visible if either the ray to its eyes or the ray to its mid-body
        // reaches it without a block collider; fluids never block.
        Vec3 to = e.m_146892_();
        return sl.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null))
                .m_6662_() == HitResult.Type.MISS
                || sl.m_45547_(new ClipContext(from, e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null))
                .m_6662_() == HitResult.Type.MISS;
    }

    private void setTarget(ServerLevel sl, int id) {
        if (id == targetId) return;
        targetId = id;
        // Event 1 carries the entity id as data, which m_7531_ stores in clientTarget.
        sl.m_7696_(f_58858_, m_58900_().m_60734_(), 1, id);
    }

    private void fire(ServerLevel sl, Vec3 from, LivingEntity target, @Nullable Settlement s) {
        // if a friend stands in the line of fire, hold the bolt and wait a while
        // rather than tracing again every tick
        Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
        // A first trace along the exact line to the aim point. It skips entities whose box centre
        // is within squared distance 0.5 of the muzzle.
        EntityHitResult first = ProjectileUtil.m_37304_(sl, null, from, aim,
                new net.minecraft.world.phys.AABB(from, aim).m_82400_(1.0),
                e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_()
                        && e.m_20191_().m_82399_().m_82557_(from) > 0.5);
        if (first != null && first.m_82443_() != target && isFriend(first.m_82443_(), s)) {
            cooldown = 10;
            return;
        }

        // The shot direction gets Gaussian noise: standard deviation 2.2° in yaw and 1.54° in
        // pitch. An aligned shot can therefore still miss over its 32-block reach.
        float spread = 2.2f;
        float y = yaw + (float) sl.f_46441_.m_188583_() * spread;
        float p = pitch + (float) sl.f_46441_.m_188583_() * spread * 0.7f;
        Vec3 dir = Vec3.m_82498_(p, y);
        Vec3 to = from.m_82549_(dir.m_82490_(32));

        HitResult block = sl.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        // Cutting the shot at the first block keeps entities behind walls from being hit.
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();

        EntityHitResult hit = ProjectileUtil.m_37304_(sl, null, from, to,
                new net.minecraft.world.phys.AABB(from, to).m_82400_(1.0),
                e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_()
                        && e.m_20191_().m_82399_().m_82557_(from) > 0.5);
        if (hit != null) {
            Entity e = hit.m_82443_();
            // The 4 damage goes to the first living entity along the noisy shot, which can be
            // someone other than the target.
            e.m_6469_(damage(sl), 4f);
            to = hit.m_82450_();
            sl.m_8767_(ParticleTypes.f_123798_, to.f_82479_, to.f_82480_, to.f_82481_, 1, 0.1, 0.1, 0.1, 0);
        }

        sl.m_5594_(null, f_58858_, VRegistry.TURRET_FIRE.get(), SoundSource.BLOCKS, 2.6f,
                0.95f + sl.f_46441_.m_188501_() * 0.1f);
        Vec3 m = from.m_82549_(dir.m_82490_(0.7));
        sl.m_8767_(ParticleTypes.f_123762_, m.f_82479_, m.f_82480_, m.f_82481_, 2, 0.04, 0.04, 0.04, 0.01);
        double len = to.m_82554_(from);
        // Tracer particles start at 1.5 and repeat every 2 blocks, stopping at the hit point or 24
        // blocks, whichever comes first.
        for (double d = 1.5; d < len && d < 24; d += 2.0) {
            Vec3 q = from.m_82549_(dir.m_82490_(d));
            sl.m_8767_(ParticleTypes.f_123797_, q.f_82479_, q.f_82480_, q.f_82481_, 1, 0, 0, 0, 0);
        }
        sl.m_7696_(f_58858_, m_58900_().m_60734_(), 2, 0);

        // Only unbound turrets spend charge, so a full charge of 400 gives 400 shots.
        if (settlementId <= 0) {
            charge--;
            m_6596_();
        }
        // One volley is six shots 3 ticks apart, followed by a 26-tick pause.
        if (--burst <= 0) {
            burst = 6;
            cooldown = 26;
        } else {
            cooldown = 3;
        }
    }

    private net.minecraft.world.damagesource.DamageSource damage(ServerLevel sl) {
        try {
            // The damage type is looked up in the level's registry each shot; any throw during the
            // lookup takes the fallback.
            return new net.minecraft.world.damagesource.DamageSource(
                    sl.m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_268580_)
                            .m_246971_(TURRET_DAMAGE));
        } catch (Throwable t) {
            return sl.m_269111_().m_269264_();   // vanilla fallback when villages68:turret is not registered
        }
    }

    @Override
    public boolean m_7531_(int id, int data) {
        // Event 1 sets the tracked entity for rendering. Event 2 starts a two-tick flash counter.
        if (id == 1) { clientTarget = data; return true; }
        if (id == 2) { flash = 2; return true; }
        return super.m_7531_(id, data);
    }

    /* ---- client render smoothing --------------------------------------- */

    public static void clientTick(Level level, BlockPos pos, BlockState state, TurretBlockEntity t) {
        // The previous angles are captured before this tick's turn changes them.
        t.prevYaw = t.rYaw;
        t.prevPitch = t.rPitch;
        if (t.flash > 0) t.flash--;
        Entity e = t.clientTarget >= 0 ? level.m_6815_(t.clientTarget) : null;
        float wantYaw, wantPitch;
        if (e != null) {
            Vec3 from = t.muzzle();
            Vec3 at = e.m_20182_().m_82520_(0, e.m_20206_() * 0.55, 0);
            double dx = at.f_82479_ - from.f_82479_, dy = at.f_82480_ - from.f_82480_, dz = at.f_82481_ - from.f_82481_;
            double h = Math.sqrt(dx * dx + dz * dz);
            wantYaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90f;
            wantPitch = (float) -(Mth.m_14136_(dy, h) * 57.2957763671875);
        } else {
            // With no target, the render yaw drifts 0.6° per tick as an idle sweep, and pitch
            // levels out to 0.
            wantYaw = t.rYaw + 0.6f;
            wantPitch = 0f;
        }
        t.rYaw += Mth.m_14036_(Mth.m_14177_(wantYaw - t.rYaw), -22f, 22f);
        t.rPitch += Mth.m_14036_(wantPitch - t.rPitch, -15f, 15f);
        // Flash is decremented earlier in this tick, so a flash of 2 draws the spark on the first
        // tick after a shot (flash 1) and not on the second.
        if (t.flash > 0) {
            Vec3 m = t.muzzle().m_82549_(Vec3.m_82498_(t.rPitch, t.rYaw).m_82490_(0.75));
            level.m_7106_(ParticleTypes.f_123744_, m.f_82479_, m.f_82480_, m.f_82481_, 0, 0, 0);
        }
    }

    /* ---- save ---------------------------------------------------------- */

    @Override
    protected void m_183515_(net.minecraft.nbt.CompoundTag t) {
        super.m_183515_(t);
        t.m_128405_("Settlement", settlementId);
        t.m_128405_("Charge", charge);
        if (owner != null) t.m_128362_("Owner", owner);
    }

    @Override
    public void m_142466_(net.minecraft.nbt.CompoundTag t) {
        super.m_142466_(t);
        settlementId = t.m_128441_("Settlement") ? t.m_128451_("Settlement") : -1;
        // A missing Charge key reads as 0, leaving an unbound turret unpowered.
        charge = t.m_128451_("Charge");
        owner = t.m_128403_("Owner") ? t.m_128342_("Owner") : null;
    }
}
