/*
 * Tracks smoke strength per block from server packets and turns it into ambient particles and a
 * thick grey fog. receive replaces all the state with each packet: a map from packed block
 * position to strength, parallel key and value arrays for sampling, and the strength total. tick
 * runs once per client tick. It drops the state when packets stop or the level is gone, eases the
 * fog value toward the strength at the player's eye block, and spawns puffs. fog and fogColor read
 * only the eased fog value, so the view thickens gradually rather than snapping.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.ThermalClientConfig;
import com.lk.thermal68.net.SmokePacket;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;

/** Client side of the smoke pockets: per block strength from packets, grey drifting
 *  particles, and a thick choking fog when the player's eye is inside smoke. */
public final class SmokeClient {

    /**
     * Packed block position to strength in 0..1; positions not in the packet read as the map's
     * default return value, 0, since it is never changed.
     */
    private static final Long2FloatOpenHashMap SMOKE = new Long2FloatOpenHashMap();
    /**
     * Index-aligned with vals; holds the packet's own position array, used to pick random smoke
     * blocks.
     */
    private static long[] keys = new long[0];
    private static float[] vals = new float[0];
    private static float total;
    /**
     * Starting far in the past makes the first tick clear the state before any packet arrives.
     */
    private static long lastPacket = -1000; // game time; cleared if server stops sending
    private static float fog, fogTarget;
    private static final RandomSource R = RandomSource.m_216327_();

    private SmokeClient() {
    }

    public static void receive(SmokePacket p) {
        Minecraft mc = Minecraft.m_91087_();
        SMOKE.clear();
        float sum = 0;
        float[] v = new float[p.pos.length];
        for (int i = 0; i < p.pos.length; i++) {
            // Masking reads each amount as unsigned 0..255: a low byte of 0xFF gives 1.0 and 0x80
            // gives about 0.502.
            v[i] = (p.amount[i] & 0xFF) / 255f;
            SMOKE.put(p.pos[i], v[i]);
            sum += v[i];
        }
        keys = p.pos;
        vals = v;
        total = sum;
        // With no level loaded the stamp is 0, so the next tick in a level clears the state unless
        // time is still near 0.
        lastPacket = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
    }

    private static void clear() {
        SMOKE.clear();
        keys = new long[0];
        vals = new float[0];
        total = 0f;
    }

    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            clear();
            fogTarget = 0;
            fog = 0;
            return;
        }
        long now = mc.f_91073_.m_46467_();
        // Clears when no packet came for over 40 ticks (packet at 1000, cleared at 1041), or when
        // game time went backwards, as after switching level.
        if (now - lastPacket > 40 || now < lastPacket) {
            clear();
        }
        BlockPos eye = BlockPos.m_274561_(
                mc.f_91074_.m_20185_(), mc.f_91074_.m_20188_(), mc.f_91074_.m_20189_());
        // The eye block is looked up in the same packed long form that receive stores.
        fogTarget = SMOKE.get(eye.m_121878_());
        // Moves 15% of the gap per tick: from 0 toward 1 this gives 0.15, 0.2775, 0.386 and so on.
        fog += (fogTarget - fog) * 0.15f;
        // Snaps the tail of the decay to exactly 0 instead of approaching it forever.
        if (fog < 0.005f) fog = 0;

        if (mc.m_91104_() || keys.length == 0 || !ThermalClientConfig.get(ThermalClientConfig.SMOKE_PARTICLES, true)) {
            return;
        }
        // Ambient smoke: at most 4 puffs per tick.
        double budget = Math.min(4.0, total * 0.025 * ThermalClientConfig.get(ThermalClientConfig.SMOKE_PARTICLE_AMOUNT, 1.0));
        // The fractional part becomes a chance of one extra puff: total 100 at amount 1.0 gives
        // budget 2.5, so 2 puffs plus a third half the time.
        int spawns = (int) budget + (R.m_188500_() < budget - (int) budget ? 1 : 0);
        double px = mc.f_91074_.m_20185_(), py = mc.f_91074_.m_20186_(), pz = mc.f_91074_.m_20189_();
        for (int s = 0; s < spawns; s++) {
            // pick a weighted-ish random entry: sample uniform, accept by strength
            for (int tries = 0; tries < 12; tries++) {
                int i = R.m_188503_(keys.length);
                if (R.m_188501_() > vals[i]) continue;
                long q = keys[i];
                double x = BlockPos.m_121983_(q) + R.m_188500_();
                // Height stays between 0.1 and 0.9 inside the block.
                double y = BlockPos.m_122008_(q) + 0.1 + R.m_188500_() * 0.8;
                double z = BlockPos.m_122015_(q) + R.m_188500_();
                double dx = x - px, dy = y - py, dz = z - pz;
                // 400 is 20 blocks squared, measured from the player's position.
                if (dx * dx + dy * dy + dz * dz > 400) continue; // far away: try another entry
                mc.f_91073_.m_7106_(ParticleTypes.f_123777_,
                        x, y, z,
                        (R.m_188500_() - 0.5) * 0.006,
                        0.001 + R.m_188500_() * 0.003,
                        (R.m_188500_() - 0.5) * 0.006);
                break;
            }
        }
    }

    /** Thick grey choking fog when the player stands in smoke. */
    public static void fog(ViewportEvent.RenderFog e) {
        if (fog < 0.02f || !ThermalClientConfig.get(ThermalClientConfig.SMOKE_FOG, true)) return;
        if (e.getCamera().m_167685_() != FogType.NONE) return; // fluids win
        float far = e.getFarPlaneDistance();
        float k = 1f - Mth.m_14036_(fog, 0f, 1f);
        // Cubic falloff of the far plane: at far 192 and fog 0.5, k is 0.5 and end is 2.5 + 189.5
        // × 0.125 ≈ 26.2; at fog 1 it is 2.5.
        float end = Math.min(far, 2.5f + (far - 2.5f) * k * k * k);
        e.setFarPlaneDistance(end);
        // Keeps the near plane at no more than 5% of the new far plane so the fog ramp stays in
        // front of it.
        e.setNearPlaneDistance(Math.min(e.getNearPlaneDistance(), end * 0.05f));
        e.setCanceled(true); // cancelling makes the changed distances apply
    }

    /** Blends the fog color toward grey while in smoke. */
    public static void fogColor(ViewportEvent.ComputeFogColor e) {
        if (fog < 0.02f || !ThermalClientConfig.get(ThermalClientConfig.SMOKE_FOG, true)) return;
        if (e.getCamera().m_167685_() != FogType.NONE) return;
        // The factor reaches 1 at fog ≈ 0.714, so strong smoke gives pure grey (0.30, 0.295,
        // 0.29).
        float k = Math.min(1f, fog * 1.4f);
        e.setRed(Mth.m_14179_(k, e.getRed(), 0.30f));
        e.setGreen(Mth.m_14179_(k, e.getGreen(), 0.295f));
        e.setBlue(Mth.m_14179_(k, e.getBlue(), 0.29f));
    }
}
