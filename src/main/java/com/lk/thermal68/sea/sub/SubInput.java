package com.lk.thermal68.sea.sub;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-only input sampler for the piloted sub. Evaluated via
 * {@code DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> SubInput::read)}
 * so no client class is loaded on a dedicated server.
 */
public final class SubInput {

    private SubInput() {}

    /** {forward, strafe, rise}; rise is 1 when jumping, -1 while the dive key is held. */
    public static float[] read() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // Before a local player exists there is no input, so all three axes are zero.
        if (p == null) return new float[3];
        // Jumping wins over the dive key when both are held.
        float rise = p.f_108618_.f_108572_ ? 1f : (mc.f_91066_.f_92091_.m_90857_() ? -1f : 0f);
        return new float[]{p.f_108618_.f_108567_, p.f_108618_.f_108566_, rise};
    }
}
