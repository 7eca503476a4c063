package com.lk.infected68.hordes;

import com.lk.electrical68.compat.SecurityCraftCompat;
import com.lk.electrical68.item.RaidDrillItem;
import com.lk.infected68.InfectedEntities;
import com.lk.infected68.defense.BarbedWireBlock;
import com.lk.infected68.defense.DefenseWear;
import com.lk.infected68.defense.SpikeBlock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * Zombies that are stuck on the way to their target attack what blocks them.
 *
 * <p>Once a second per zombie: if it has a target between 1.8 and 24 blocks away and has barely moved since the
 * last check, the blocks at its feet and ahead of it toward the target are probed.</p>
 *
 * <ul>
 *   <li><b>Spikes, barbed wire, fences and gates</b> are clawed: defense blocks wear, others crack, and the zombie
 *       takes damage itself.</li>
 *   <li><b>Raiders</b> also smash any other solid block ahead of them.</li>
 * </ul>
 *
 * <p>Block damage accumulates through {@link BlockDamage}.</p>
 */
public final class Barricades {
    private Barricades() {
    }

    /** Persistent-data flag marking a raider. */
    public static final String RAIDER = "e68_raider";
    /** Each zombie's position at its last check, to tell whether it is stuck. */
    private static final Map<UUID, Vec3> LAST = new HashMap<>();

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Barricades::tick);
        // Crack healing runs once per server level tick, at its end.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.LevelTickEvent event) -> {
            if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) BlockDamage.tick(level);
        });
    }

    public static boolean raider(LivingEntity mob) {
        return mob.getPersistentData().m_128471_(RAIDER);
    }

    /** {block damage per hit, damage to the zombie} for a barricade, or null for anything else. */
    private static float[] barricade(BlockState state) {
        // Values are {share of a break per hit, damage to the zombie}. Spikes take 20 hits, wire
        // 16 and fences 24. The share only applies where isDefense does not claim the block.
        if (state.m_60734_() instanceof SpikeBlock) return new float[]{0.050f, 2f};
        if (state.m_60734_() instanceof BarbedWireBlock) return new float[]{1f / 16f, 1.5f};
        if (state.m_60734_() instanceof FenceBlock || state.m_60734_() instanceof FenceGateBlock) return new float[]{1f / 24f, 1f};
        return null;
    }

    private static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie) || !(zombie.m_9236_() instanceof ServerLevel level)) return;
        // Once a second per zombie, staggered by entity id.
        if ((zombie.f_19797_ + zombie.m_19879_()) % 20 != 0) return;
        LivingEntity target = zombie.m_5448_();
        // Clearing the whole map means every zombie skips its next check for lack of a previous
        // position.
        if (LAST.size() > 4096) LAST.clear();

        // Position at the previous check; a zombie that has moved since is not stuck.
        Vec3 previous = LAST.put(zombie.m_20148_(), zombie.m_20182_());
        // Gone or dead zombies leave the map.
        if (zombie.m_213877_() || !zombie.m_6084_()) {
            LAST.remove(zombie.m_20148_());
            return;
        }

        if (target != null && target.m_6084_() && previous != null) {
            double dist = zombie.m_20270_(target);
            if (dist < 1.8 || dist > 24) return;
            // Moved more than 0.3 blocks since the last check: not stuck.
            if (previous.m_82557_(zombie.m_20182_()) > 0.09) return;
            Vec3 toTarget = target.m_20182_().m_82546_(zombie.m_20182_());
            // Only the horizontal direction counts, so the probe never looks up or down toward the
            // target.
            Direction facing = Direction.m_122366_(toTarget.f_82479_, 0, toTarget.f_82481_);
            BlockPos feet = zombie.m_20183_();

            // Feet, the block ahead toward the target, and the one above that.
            BlockPos[] probe = {feet, feet.m_121945_(facing), feet.m_121945_(facing).m_7494_()};
            boolean raider = raider(zombie);
            for (BlockPos at : probe) {
                BlockState state = level.m_8055_(at);
                if (state.m_60795_()) continue;
                float[] c = barricade(state);
                if (c != null) {
                    claw(level, zombie, at, state, c[0], c[1]);
                    // At most one block is attacked per check.
                    return;
                }
                // A raider also breaks other solid blocks ahead, never the one it stands in.
                if (raider && at != feet && !state.m_60812_(level, at).m_83281_()) {
                    smash(level, zombie, at, state);
                    return;
                }
            }
        }
    }

    /** Attack a barricade: wears defense blocks or cracks others, and hurts the zombie (half for raiders). */
    private static void claw(ServerLevel level, Zombie zombie, BlockPos at, BlockState state, float blockDamage, float bodyDamage) {
        zombie.m_6674_(InteractionHand.MAIN_HAND);
        zombie.m_21563_().m_24946_(at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5);
        boolean plank = state.m_60827_().equals(SoundType.f_56736_);
        level.m_5594_(null, at, plank ? SoundEvents.f_12599_ : SoundEvents.f_12600_, SoundSource.HOSTILE, 0.7f,
            0.9f + level.f_46441_.m_188501_() * 0.2f);
        if (InfectedEntities.isDefense(state)) {
            DefenseWear.wear(level, at, 1);
        } else {
            BlockDamage.hit(level, at, blockDamage);
        }
        float bite = raider(zombie) ? bodyDamage * 0.5f : bodyDamage;
        // Spikes and barbed wire hurt with the second damage source, everything else with the
        // first.
        zombie.m_6469_(!(state.m_60734_() instanceof SpikeBlock) && !(state.m_60734_() instanceof BarbedWireBlock)
            ? level.m_269111_().m_269264_() : level.m_269111_().m_269325_(), bite);
    }

    /** Crack a solid block: unbreakable blocks are immune unless reinforced, which then take 40 hits. */
    private static void smash(ServerLevel level, Zombie zombie, BlockPos at, BlockState state) {
        boolean reinforced = RaidDrillItem.isReinforced(level, at) || SecurityCraftCompat.isReinforced(state);
        float hardness = state.m_60800_(level, at);
        if (!reinforced && hardness < 0) return;             // unbreakable
        if (state.m_60713_(Blocks.f_50752_)) return;         // never mined, even when reinforced
        // Hardness 1.5 means 3 swings and hardness 0 means 2. Anything from hardness 15 up takes
        // 30, and a reinforced block takes 40.
        float perSwing = reinforced ? 1f / 40f : 1f / Math.max(2f, Math.min(30f, hardness * 2f));

        zombie.m_6674_(InteractionHand.MAIN_HAND);
        zombie.m_21563_().m_24946_(at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5);
        level.m_5594_(null, at, SoundEvents.f_12601_, SoundSource.HOSTILE, 0.5f,
            0.6f + level.f_46441_.m_188501_() * 0.2f);
        BlockDamage.hit(level, at, perSwing);
    }
}
