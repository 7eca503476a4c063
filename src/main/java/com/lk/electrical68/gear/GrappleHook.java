/*
 * A projectile that flies until it meets a block, latches there and, on the client, pulls its
 * owning player toward it each tick. The server runs the flight, the block hit and every condition
 * that drops the hook, and shares the latched state with clients through the synced STUCK flag,
 * which is what lets the client-side pull start. A static map from owner UUID to hook holds one
 * hook per player: the constructor replaces any earlier hook, while of, the logout listener and
 * the removal override read and prune the same map.
 */
package com.lk.electrical68.gear;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

/** The thrown hook.  While stuck it pulls the thrower toward itself. */
public class GrappleHook extends Projectile {
    /**
     * Defaults to false in m_8097_; only the server sets it, at the moment the hook latches.
     */
    private static final EntityDataAccessor<Boolean> STUCK = SynchedEntityData.m_135353_(GrappleHook.class, EntityDataSerializers.f_135035_);
    /**
     * Written only by the Player constructor; keyed by owner UUID, so putting a new hook returns
     * the one it displaces.
     */
    private static final Map<UUID, GrappleHook> OUT = new HashMap<>();

    /**
     * Block position recorded at latch time; null until then, and a null anchor while stuck drops
     * the hook.
     */
    @Nullable
    private BlockPos anchor;
    /**
     * Counts free-flight ticks on the server; the hook is dropped once the count passes 20.
     */
    private int flying;

    public GrappleHook(EntityType<? extends GrappleHook> type, Level level) {
        super(type, level);
    }

    public GrappleHook(Level level, Player owner) {
        this(Gear.GRAPPLE_HOOK.get(), level);
        m_5602_(owner);
        m_6034_(owner.m_20185_(), owner.m_20188_() - 0.1, owner.m_20189_());
        // A player throwing again while a hook is out gets the old one dropped here, so only the
        // newest stays in OUT.
        GrappleHook previous = OUT.put(owner.m_20148_(), this);
        if (previous != null && previous != this) {
            previous.m_146870_();
        }
    }

    @Nullable
    public static GrappleHook of(Player player) {
        GrappleHook hook = OUT.get(player.m_20148_());
        // A hook that is still mapped but already flagged by m_213877_ counts as absent, so
        // callers get null and the item throws a new one.
        return hook != null && !hook.m_213877_() ? hook : null;
    }

    static void register() {
        // Drop the player's hook when they leave
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            GrappleHook hook = OUT.remove(event.getEntity().m_20148_());
            if (hook != null) {
                hook.m_146870_();
            }
        });
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(STUCK, false);
    }

    public boolean stuck() {
        return f_19804_.m_135370_(STUCK);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        super.m_142687_(reason);
        if (!m_9236_().f_46443_ && m_19749_() != null) {
            // The two-argument remove clears the entry only while it still maps to this hook, so
            // dropping an older hook never unmaps the newer one that replaced it.
            OUT.remove(m_19749_().m_20148_(), this);
        }
    }

    /**
     * Either hand counts; once neither hand holds the item, the hook drops on the next server
     * tick.
     */
    private static boolean holding(Player player) {
        return player.m_21205_().m_41720_() instanceof GrapplingHookItem
                || player.m_21206_().m_41720_() instanceof GrapplingHookItem;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Entity thrower = m_19749_();
        // Without a player owner there is nothing to pull; the server drops the hook once f_19797_
        // exceeds 2, and the client just skips the tick.
        if (!(thrower instanceof Player player)) {
            if (!m_9236_().f_46443_ && f_19797_ > 2) {
                m_146870_();
            }
            return;
        }

        // Server-side drop conditions: owner not m_6084_, in another level, not holding the item,
        // beyond 48*48 (2304) by m_20280_, or stuck while m_6144_ is true.
        if (!m_9236_().f_46443_ && (!player.m_6084_() || player.m_9236_() != m_9236_()
                || !holding(player) || player.m_20280_(this) > 48 * 48 || (stuck() && player.m_6144_()))) {
            m_146870_();
            return;
        }

        if (!stuck()) {
            if (m_9236_().f_46443_) {
                return;
            }
            // Checks for blocks along this tick's motion
            HitResult hit = ProjectileUtil.m_278158_(this, entity -> false);
            Vec3 motion = m_20184_();
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                BlockHitResult block = (BlockHitResult) hit;
                Vec3 spot = block.m_82450_();
                // Backs off by 2% of this tick's motion from the hit spot; with motion (0, -2, 0)
                // the hook rests 0.04 above the hit point.
                m_6034_(spot.f_82479_ - motion.f_82479_ * 0.02, spot.f_82480_ - motion.f_82480_ * 0.02, spot.f_82481_ - motion.f_82481_ * 0.02);
                m_20256_(Vec3.f_82478_);
                anchor = block.m_82425_().m_7949_();
                f_19804_.m_135381_(STUCK, true);
                m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), Gear.SND_GRAPPLE_LATCH.get(), SoundSource.PLAYERS, 0.9F, 0.9F + f_19796_.m_188501_() * 0.2F);
            } else {
                m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
                m_20256_(motion.m_82490_(0.99).m_82520_(0, -0.03, 0));
                // Each free-flight tick keeps 99% of the motion and takes 0.03 off the vertical
                // part; the 21st such tick, or m_20069_ being true, drops the hook.
                if (++flying > 20 || m_20069_()) {
                    m_146870_();
                }
            }
            return;
        }

        if (!m_9236_().f_46443_) {
            // The block on the end can break or change while we hang on it
            if (anchor == null || m_9236_().m_8055_(anchor).m_60812_(m_9236_(), anchor).m_83281_()) {
                m_146870_();
                return;
            }
            // no fall damage while hanging on
            player.m_183634_();
        }
        // The pull runs only on the client, for a player with m_7578_ true and m_6144_ false; the
        // server's share is the fall-distance reset above.
        if (m_9236_().f_46443_ && player.m_7578_() && !player.m_6144_()) {
            pull(player);
        }
    }

    private void pull(Player player) {
        // Aims from 0.6 of the player's height rather than from their feet.
        Vec3 from = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0);
        Vec3 to = m_20182_().m_82546_(from);
        double distance = to.m_82553_();
        // Within 1.4 blocks the player keeps 20% of their motion plus 0.075 upward.
        if (distance < 1.4) {
            // Arrived: bleed off most of the speed.
            player.m_20256_(player.m_20184_().m_82490_(0.2).m_82520_(0, 0.075, 0));
            player.m_183634_();
            return;
        }
        // Pull harder from farther out, up to a cap
        double speed = Math.min(0.85, 0.3 + distance * 0.05);
        Vec3 want = to.m_82541_().m_82490_(speed);
        Vec3 client = player.m_20184_().m_165921_(want, 0.35);
        // The extra 0.04 on the vertical part is added after m_165921_ combines current motion
        // with want.
        player.m_20334_(client.f_82479_, client.f_82480_ + 0.04, client.f_82481_);
        player.m_183634_();
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Returning false for every entity.
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compares against 128*128 = 16384.
        return distance < 128 * 128;
    }

    /**
     * Both tag methods do nothing, so neither anchor nor flying is written to or read from the
     * tag.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}
