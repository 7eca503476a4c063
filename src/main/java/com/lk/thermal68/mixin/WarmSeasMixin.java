/*
 * Swaps sampled ocean biomes for other oceans when WorldSettings.server has ocean set. Each
 * returned sample is tested against two pairs of biome keys, a shallow pair and a deep pair. The
 * first time a match needs a target, this source's possible biomes are scanned once for two target
 * keys, and the results are cached in volatile fields. A shallow match becomes the first cached
 * target and a deep match the second. A target absent from the source leaves the sample unchanged.
 */
package com.lk.thermal68.mixin;

import com.lk.nights68.WorldSettings;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

/**
 * When the server's ocean setting is on, replaces the sampled ocean biome
 * with a warmer one of the same depth (shallow or deep), looked up once
 * from this source's possible biomes.
 */
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MultiNoiseBiomeSource.class, remap = false)
public abstract class WarmSeasMixin {

    /**
     * Targets found by the scan; each stays null if the source's biome list lacks its key.
     */
    @Unique
    private volatile Holder<Biome> thermal68$ocean;
    @Unique
    private volatile Holder<Biome> thermal68$deep;
    /**
     * Written after the targets, so a thread that sees it true also sees the cached holders.
     */
    @Unique
    private volatile boolean thermal68$looked;

    @Inject(method = "m_203407_", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void thermal68$warm(int x, int y, int z, Climate.Sampler s,
            CallbackInfoReturnable<Holder<Biome>> cir) {
        // With no server settings yet, or ocean off, every sample passes through unchanged.
        WorldSettings w = WorldSettings.server;
        if (w == null || !w.ocean) {
            return;
        }
        Holder<Biome> b = cir.getReturnValue();
        if (b == null) {
            return;
        }
        boolean shallow = b.m_203565_(Biomes.f_48211_) || b.m_203565_(Biomes.f_48168_);
        // The deep pair is checked only when the shallow pair missed, so a sample falls into at
        // most one group.
        boolean deep = !shallow && (b.m_203565_(Biomes.f_48172_) || b.m_203565_(Biomes.f_48171_));
        if (!shallow && !deep) {
            return;
        }
        if (!thermal68$looked) {
            // The cast goes through Object because the mixin class does not extend BiomeSource,
            // even though at runtime this is the biome source.
            for (Holder<Biome> h : ((BiomeSource) (Object) this).m_207840_()) {
                if (h.m_203565_(Biomes.f_48174_)) {
                    thermal68$ocean = h;
                } else if (h.m_203565_(Biomes.f_48225_)) {
                    thermal68$deep = h;
                }
            }
            thermal68$looked = true;
        }
        Holder<Biome> to = shallow ? thermal68$ocean : thermal68$deep;
        if (to != null) {
            cir.setReturnValue(to);
        }
    }
}
