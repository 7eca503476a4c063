package com.lk.thermal68.medical;

import com.lk.thermal68.net.EndItPacket;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3f;

/**
 * Ends a living player: sounds and particles at eye height, the head marked
 * amputated, then the give-up path or, failing that, a plain kill.
 */
public final class EndIt {
    private EndIt() {}

    public static void start(ServerPlayer sp) {
        // Dead players are ignored, so a repeated call after death does nothing.
        if (!sp.m_6084_()) return;
        burst(sp);
    }

    /**
     * At the end, a plain kill follows only if the give-up path fails and the player is still
     * alive. The second alive check stops a kill when the attempt has already ended the player.
     */
    private static void burst(ServerPlayer sp) {
        if (sp.m_9236_() instanceof ServerLevel sl) {
            // Effects play only on a server level, centred at eye height.
            double x = sp.m_20185_(), y = sp.m_20188_(), z = sp.m_20189_();
            sl.m_6263_(null, x, y, z, SoundEvents.f_12388_, SoundSource.PLAYERS, 1.4f, 0.6f);
            sl.m_6263_(null, x, y, z, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.5f, 1.8f);
            sl.m_8767_(new DustParticleOptions(new Vector3f(0.55f, 0f, 0f), 2.0f),
                x, y, z, 60, 0.35, 0.35, 0.35, 0.2);
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                Blocks.f_50330_.m_49966_()), x, y, z, 50, 0.3, 0.3, 0.3, 0.4);
            sl.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_,
                new ItemStack(Items.f_42500_)), x, y, z, 14, 0.2, 0.2, 0.2, 0.25);
            sl.m_8767_(ParticleTypes.f_123813_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // Mark the head amputated in the pain data
        PainData.with(sp, d -> {
            // Reflection failures are swallowed so the ending below still happens.
            try {
                Object head = PvpLocational.limbOf("HEAD");
                if (head != null) {
                    // The setter's parameter type is the limb enum, read from the head constant
                    // itself.
                    Class<?> lc = ((Enum<?>) head).getDeclaringClass();
                    d.getClass().getMethod("setlimbAmputated", lc, boolean.class)
                        .invoke(d, head, true);
                }
            } catch (Throwable ignored) {}
        });
        // Try the give-up path first; only fall back to a plain kill if the player is still alive
        if (sp.m_6084_() && !EndItPacket.ppGiveUp(sp) && sp.m_6084_())
            sp.m_6074_();
    }
}
