package com.lk.electrical68.light;

import com.lk.electrical68.compat.CuriosItems;
import com.lk.electrical68.item.Chargeables;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.SeaTypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Hand-held and worn lights and miner's helmets. Light is placed server-side
 * as {@link BeamLightBlock} tokens along the player's view; every touch is
 * recorded in {@code KEEP}, and a token that is no longer touched removes
 * itself. Lights drain their charge here, and solar ones charge in the sun.
 */
public final class Beams {

    private Beams() {}

    /** Last game-tick each token was touched by a lit beam, per dimension & block. */
    private static final Map<ResourceKey<Level>, Map<Long, Long>> KEEP = new HashMap<>();

    // distance (m), brightness
    private static final float[][] FLASH = {{2, 15}, {5, 15}, {9, 14}, {13, 13}, {17, 12}, {21, 11}, {25, 10}};
    private static final float[][] TACTICAL = {{2, 13}, {5, 12}, {8, 11}, {11, 10}, {14, 9}};
    private static final float[][] CRANK = {{2, 11}, {5, 10}, {8, 9}};
    private static final float[][] MINER = {{2, 4}, {4, 4}, {6, 3}, {7, 3}};

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Beams::tick);
    }

    /** Is this token earning its keep? A lit beam touched it within the last twelve ticks. */
    static boolean kept(ServerLevel level, BlockPos pos) {
        Map<Long, Long> m = KEEP.get(level.m_46472_());
        Long t = m == null ? null : m.get(pos.m_121878_());
        // CHECK + 2 = 12 ticks. Beams touch every 4 ticks, so a lit beam touches a token about
        // three times per window.
        return t != null && level.m_46467_() - t <= BeamLightBlock.CHECK + 2; // two ticks of slack
    }

    private static void tick(TickEvent.ServerTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END) return;
        // Work runs only on ticks divisible by 4. Every 20th tick (one second) also drains charge
        // and tops up solar lights.
        int t = ev.getServer().m_129921_();
        boolean second = t % 20 == 0;
        if (t % 4 != 0 && !second) return;

        for (ServerPlayer p : ev.getServer().m_6846_().m_11314_()) {
            // Spectators and dead players place nothing, so their tokens lapse after one check.
            if (p.m_5833_() || !p.m_6084_()) continue;
            ServerLevel level = p.m_284548_();
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack s = p.m_21120_(hand);
                if (s.m_41720_() instanceof LightItem li && LightItem.isOn(s))
                    shine(level, p, s, li.kind, second, t % 4 == 0);
            }
            CuriosItems.forEachStack(p, (slot, s) -> {
                // Curio stacks shine only for kinds that report worn().
                if (s.m_41720_() instanceof LightItem li && LightItem.isOn(s) && li.kind.worn())
                    shine(level, p, s, li.kind, second, t % 4 == 0);
            });
            if (t % 4 == 0 && p.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof MinerHelmetItem)
                miner(level, p);
            if (second && inSun(level, p)) sunCharge(p);
        }

        // Every 100 ticks, entries older than 40 ticks are dropped. kept already rejects anything
        // past 12 ticks.
        if (t % 100 == 0) {
            for (Map<Long, Long> m : KEEP.values()) {
                Iterator<Map.Entry<Long, Long>> it = m.values().isEmpty() ? null : m.entrySet().iterator();
                if (it == null) continue;
                long now = ev.getServer().m_129783_().m_46467_();
                while (it.hasNext()) if (now - it.next().getValue() > 40L) it.remove();
            }
        }
    }

    private static void shine(ServerLevel level, ServerPlayer p, ItemStack s, LightItem.Kind kind,
                              boolean second, boolean light) {
        if (second) {
            // No drain while the f_35937_ ability flag is set. At 100 / seconds per second, a full
            // 100 lasts kind.seconds seconds.
            if (!p.m_150110_().f_35937_)
                Chargeables.setCharge(s, Chargeables.getCharge(s) - 100f / kind.seconds);
            // An empty light switches off and places nothing, even on a light tick.
            if (Chargeables.getCharge(s) <= 0f) { LightItem.setOn(s, false); return; }
        }
        if (!light) return;
        // dark water drowns the beam — except lanterns, which glow wherever they are
        if (!kind.lantern() && p.m_5842_() && SeaTypes.on("dark_water")) return;
        if (kind.lantern()) {
            // light the eye block, falling back to the feet block when that is occupied
            BlockPos head = BlockPos.m_274446_(p.m_146892_());
            // place fails on an occupied cell, so the feet block is tried next.
            if (!place(level, head, 14)) place(level, p.m_20183_(), 14);
            return;
        }
        float[][] profile = kind == LightItem.Kind.FLASHLIGHT || kind == LightItem.Kind.SOLAR_FLASHLIGHT
                ? FLASH : kind.tactical() ? TACTICAL : CRANK;
        // The tactical beam tilts 25° down, clamped to ±90°, and starts 0.5 below the eyes.
        float pitch = kind.tactical() ? Mth.m_14036_(p.m_146909_() + 25f, -90f, 90f) : p.m_146909_();
        Vec3 dir = Vec3.m_82498_(pitch, p.m_146908_());
        Vec3 eye = kind.tactical() ? p.m_146892_().m_82520_(0, -0.5, 0) : p.m_146892_();
        // The ray reaches one past the last row, e.g. 26 for FLASH.
        float max = profile[profile.length - 1][0] + 1f;
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, eye.m_82549_(dir.m_82490_(max)), ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, p));
        double stop = hit.m_6662_() == HitResult.Type.MISS ? max : hit.m_82450_().m_82554_(eye);
        for (float[] step : profile) {
            // With FLASH and a wall at 6 m: rows 2 and 5 are placed. Row 9 ≥ 5.6, so a
            // brightness-14 token goes at 5.6, never inside the hit block. The 0.5 minimum keeps
            // it off the eye when the wall is closer.
            if (step[0] >= stop - 0.4) {
                place(level, BlockPos.m_274446_(eye.m_82549_(dir.m_82490_(Math.max(0.5, stop - 0.4)))), (int) step[1]);
                break;
            }
            place(level, BlockPos.m_274446_(eye.m_82549_(dir.m_82490_(step[0]))), (int) step[1]);
        }
    }

    /** Miner's helmet: short, dim beam from just above the eyes. */
    private static void miner(ServerLevel level, ServerPlayer p) {
        Vec3 dir = Vec3.m_82498_(p.m_146909_(), p.m_146908_());
        Vec3 eye = p.m_146892_().m_82520_(0, 0.2, 0);
        // 7 + 1 = 8 blocks of reach for MINER.
        float max = MINER[MINER.length - 1][0] + 1f;
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, eye.m_82549_(dir.m_82490_(max)), ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, p));
        double stop = hit.m_6662_() == HitResult.Type.MISS ? max : hit.m_82450_().m_82554_(eye);
        for (float[] step : MINER) {
            if (step[0] >= stop - 0.4) {
                // stop just in front of the surface that was hit
                place(level, BlockPos.m_274446_(eye.m_82549_(dir.m_82490_(Math.max(0.5, stop - 0.4)))), (int) step[1]);
                break;
            }
            place(level, BlockPos.m_274446_(eye.m_82549_(dir.m_82490_(step[0]))), (int) step[1]);
        }
    }

    /** Daytime, clear weather and open sky above the player's eyes in a dimension with skylight. */
    static boolean inSun(ServerLevel level, ServerPlayer p) {
        if (!level.m_6042_().f_223549_() || !level.m_46461_()
                || level.m_46471_() || level.m_46470_()) return false;
        return level.m_45527_(BlockPos.m_274446_(p.m_146892_()));
    }

    private static void sunCharge(ServerPlayer p) {
        // 1/6 per one-second call, so 600 calls take a light from 0 to 100.
        float add = 100f / 600f; // ~10 minutes of sun for a full charge
        Consumer<ItemStack> top = s -> {
            if (s.m_41720_() instanceof LightItem li && li.kind.solar()
                    && Chargeables.getCharge(s) < 100f)
                Chargeables.setCharge(s, Chargeables.getCharge(s) + add);
        };
        // Both inventory lists plus curio stacks, so solar lights charge anywhere on the player.
        p.m_150109_().f_35974_.forEach(top);
        p.m_150109_().f_35976_.forEach(top);
        CuriosItems.forEachStack(p, (slot, s) -> top.accept(s));
    }

    /**
     * Place or refresh a token at {@code lvl}. Returns false if the cell is not
     * loaded or holds anything other than air or an existing token. A touch also
     * records the tick in {@link #KEEP}, which keeps the token alive.
     */
    private static boolean place(ServerLevel level, BlockPos pos, int lvl) {
        if (!level.m_46749_(pos)) return false;
        BlockState at = level.m_8055_(pos);
        boolean ours = at.m_60713_(ModRegistry.BEAM_LIGHT.get());
        if (!ours && (!at.m_60795_() || !level.m_6425_(pos).m_76178_())) return false;
        // Recorded on every touch, even when the token keeps its brightness, because kept reads
        // only this map.
        KEEP.computeIfAbsent(level.m_46472_(), k -> new HashMap<>())
                .put(pos.m_121878_(), level.m_46467_());
        // A weaker beam never dims a brighter token, e.g. a miner's 4 leaves a lantern's 14 in
        // place.
        if (!ours || at.m_61143_(BeamLightBlock.LEVEL) < lvl)
            level.m_7731_(pos, ModRegistry.BEAM_LIGHT.get().m_49966_()
                    .m_61124_(BeamLightBlock.LEVEL, Mth.m_14045_(lvl, 1, 15)), 3);
        return true;
    }
}
