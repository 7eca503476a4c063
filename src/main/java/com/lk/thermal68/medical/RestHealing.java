/*
 * Speeds up fracture healing according to how the player is resting. Each player tick updates a
 * stillness counter; then, on the server every 20 ticks, each limb's fracture is compared with the
 * value stored last time, and any drop gets an extra share scaled by the posture multiplier from
 * rest. A right-click listener lets players lie on an ordinary bed by spawning a seat, and logging
 * out drops the server-side tracking.
 */
package com.lk.thermal68.medical;

import com.lk.electrical68.device.MedicalBedBlock;
import com.lk.electrical68.entity.SeatEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Faster fracture healing while resting. Resting works better the harder you lie
 * down, and the still bonus rewards standing still for a while.
 */
public final class RestHealing {

    /** Healing multiplier by posture. 1.0 means no bonus. */
    public enum Rest {
        NONE(1.0f, ""),
        STILL(1.1f, "Standing still"),
        SITTING(1.4f, "Sitting down"),
        BED(1.5f, "Lying in bed"),
        MEDICAL_BED(2.5f, "On a Medical Bed");

        /**
         * The tick adds (mult - 1) times the healing it observes, so only values above 1.0 change
         * anything.
         */
        public final float mult;
        public final String label;

        Rest(float mult, String label) {
            this.mult = mult;
            this.label = label;
        }
    }

    /** Ticks standing still (about 40 s) before the still bonus kicks in. */
    public static final int STILL_TICKS = 800;

    /**
     * Per-player stillness record for server-side players: three readings from the last tick in
     * slots 0 to 2 and the count of consecutive still ticks in slot 3.
     */
    private static final Map<UUID, double[]> STILL = new HashMap<>();
    /** The same as STILL for client-side players, so each thread keeps its own arrays. */
    private static final Map<UUID, double[]> STILL_CLIENT = new HashMap<>();
    /** Last seen fracture amounts; the drops between ticks are the healing. */
    private static final Map<UUID, float[]> LAST_FRACTURE = new HashMap<>();

    private RestHealing() { }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(RestHealing::tick);
        MinecraftForge.EVENT_BUS.addListener(RestHealing::bedByDay);
        MinecraftForge.EVENT_BUS.addListener(RestHealing::loggedOut);
    }

    private static void loggedOut(PlayerEvent.PlayerLoggedOutEvent e) {
        STILL.remove(e.getEntity().m_20148_());
        LAST_FRACTURE.remove(e.getEntity().m_20148_());
    }

    private static Map<UUID, double[]> stillMap(Player p) {
        return p.m_9236_().f_46443_ ? STILL_CLIENT : STILL;
    }

    /** Track how long the player has been standing still, not swimming or gliding. */
    public static void countStill(Player p) {
        double[] s = stillMap(p).computeIfAbsent(p.m_20148_(),
                k -> new double[] { p.m_20185_(), p.m_20186_(), p.m_20189_(), 0 });
        double d = (p.m_20185_() - s[0]) * (p.m_20185_() - s[0])
                + (p.m_20186_() - s[1]) * (p.m_20186_() - s[1])
                + (p.m_20189_() - s[2]) * (p.m_20189_() - s[2]);
        // The first call seeds the record with the current readings, so it counts as still. 0.0004
        // is the summed squared change across the three readings, a combined move under 0.02 per
        // tick. A larger move, or either flag being true, resets the count to zero.
        boolean still = d < 0.0004 && !p.m_6069_() && !p.m_21255_();
        s[0] = p.m_20185_();
        s[1] = p.m_20186_();
        s[2] = p.m_20189_();
        s[3] = still ? s[3] + 1 : 0;
    }

    /** What posture the player is resting in, in order of best to worst. */
    public static Rest rest(Player p) {
        Entity vehicle = p.m_20202_();
        // A seat with a lying direction counts as a bed. MedicalBedBlock is looked for at the
        // seat's block and the block below it; any other lying seat is an ordinary bed.
        if (vehicle instanceof SeatEntity seatEntity && seatEntity.lyingToward() != null) {
            BlockPos at = seatEntity.m_20183_();
            for (BlockPos spot : new BlockPos[] { at, at.m_7495_() }) {
                if (p.m_9236_().m_8055_(spot).m_60734_() instanceof MedicalBedBlock)
                    return Rest.MEDICAL_BED;
            }
            return Rest.BED;
        }
        if (p.m_5803_()) return Rest.BED;
        if (vehicle != null && !(vehicle instanceof Player)
                && vehicle.m_20184_().m_165925_() < 0.0004)
            return Rest.SITTING;
        double[] still = stillMap(p).get(p.m_20148_());
        // With no record yet the player gets no bonus; 800 consecutive still ticks are needed.
        if (still != null && still[3] >= STILL_TICKS) return Rest.STILL;
        return Rest.NONE;
    }

    /** True if P-Pain reports any fractured limb on this player. */
    public static boolean broken(Player p) {
        for (Object limb : PainData.limbs()) {
            if (PainData.getLimb(p, "getLimbFracture", limb, 0f) > 0f) return true;
        }
        return false;
    }

    /** Count the still time and heal live fractures faster while resting. */
    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Player p = e.player;
        // Counting runs every tick before the side check, so STILL_CLIENT fills for client-side
        // players while the healing below stays server-only.
        countStill(p);
        if (p.m_9236_().f_46443_ || !(p instanceof ServerPlayer sp)) return;
        if (sp.f_19797_ % 20 != 0) return;

        Object[] limbs = PainData.limbs();
        if (limbs.length == 0) return;
        // The array is sized once, by the first limb count, and the loop stops at the shorter
        // length. Because it starts at zeros, the first check sees a negative drop and only
        // records the fractures.
        float[] last = LAST_FRACTURE.computeIfAbsent(sp.m_20148_(), k -> new float[limbs.length]);
        float mult = rest(sp).mult;
        for (int i = 0; i < limbs.length && i < last.length; i++) {
            float f = PainData.getLimb(sp, "getLimbFracture", limbs[i], 0f);
            float healedNow = last[i] - f;
            // Example: last 0.5, now 0.4, BED at 1.5 gives 0.4 - 0.1 * 0.5 = 0.35. MEDICAL_BED at
            // 2.5 gives 0.25, clamped at zero.
            if (mult > 1.0f && healedNow > 0f && f > 0f) {
                f = Math.max(0f, f - healedNow * (mult - 1.0f));
                PainData.setLimb(sp, "setLimbFracture", limbs[i], f);
            }
            // Storing the boosted value means the next drop measures only healing made elsewhere,
            // so the extra never compounds. A rise from a new fracture gives a negative drop and
            // is simply recorded.
            last[i] = f;
        }
    }

    /** Right-clicking a bed by day lies the player down in it to rest. */
    private static void bedByDay(PlayerInteractEvent.RightClickBlock e) {
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        BlockState bed = level.m_8055_(e.getPos());
        if (!(bed.m_60734_() instanceof BedBlock)) return;
        if (!level.m_46461_() || p.m_6144_() || p.m_20159_()) return;
        if (!p.m_20197_().isEmpty()) return;
        if (!level.m_6042_().f_63862_()) return;

        // The bed's other half.
        BlockPos other = bed.m_61143_(BedBlock.f_49440_) == BedPart.FOOT
                ? e.getPos().m_121945_(bed.m_61143_(BedBlock.f_54117_))
                : e.getPos().m_121945_(bed.m_61143_(BedBlock.f_54117_).m_122424_());
        // other is found by stepping from the foot along the bed's facing, or from the head
        // against it. Cancelling here, before the occupancy and distance checks, stops normal bed
        // use even when the player is then refused or too far.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
        if (!SeatEntity.occupied(level, e.getPos()) && !SeatEntity.occupied(level, other)
                && !bed.m_61143_(BedBlock.f_49441_)) {
            // Past 9 by m_20238_, the click is consumed with no message.
            if (p.m_20238_(Vec3.m_82512_(e.getPos())) > 9) return;
            SeatEntity seat = SeatEntity.onBlock(level,
                    MedicalBedBlock.seatSpot(e.getPos(), bed), e.getPos());
            level.m_7967_(seat);
            p.m_7998_(seat, true);
            level.m_5594_(null, e.getPos(), SoundEvents.f_12642_, SoundSource.PLAYERS, 0.6f, 0.9f);
            p.m_5661_(Component.m_237113_("Resting. Sneak to get up.")
                    .m_130940_(ChatFormatting.GRAY), true);
        } else {
            p.m_5661_(Component.m_237115_("block.minecraft.bed.occupied"), true);
        }
    }
}
