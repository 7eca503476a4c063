package com.lk.thermal68.medical;

import com.lk.thermal68.net.PoisonPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.net.VomitPacket;
import com.lk.thermal68.thirst.ThirstCompat;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Staged poisoning, levels 1-5, kept in the player's persistent data. Each level runs for a fixed
 * window ({@link #SECONDS}); levels 1-4 apply weakness, hunger, brain damage and periodic vomiting
 * and fade when the window runs out, level 5 kills at the end of its window. A level can only ever
 * go up — milder exposure never overwrites a worse stage. Creative and spectator players are immune.
 */
public final class Poison {

    public static final ResourceKey<DamageType> DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("thermal68", "poisoning"));

    private static final String KEY = "thermal68_poison";
    /** Symptom window per level (index 0 = healthy). Run it out and the stage is passed. */
    static final int[] SECONDS = {0, 60, 120, 240, 480, 10};
    /** Brain damage spread across the level's whole window. */
    static final float[] BRAIN = {0f, 0f, 3f, 6f, 12f, 0f};
    /** Seconds between vomits, 0 = none. */
    static final int[] VOMIT = {0, 0, 12, 6, 3, 0};
    /** Weakness amplifier, -1 = none. */
    static final int[] WEAK = {-1, 0, 0, 1, 3, -1};

    private Poison() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Poison::tick);
        MinecraftForge.EVENT_BUS.addListener(Poison::vanilla);
        // Death clears it.
        MinecraftForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
            // A cancelled death keeps the poison.
            if (e.getEntity() instanceof ServerPlayer p && !e.isCanceled()) clear(p);
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) clear(p);
        });
        // Re-sync the player's HUD state.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) send(p);
        });
    }

    public static int level(Player p) {
        CompoundTag r = p.getPersistentData();
        // No stored tag reads as level 0, healthy.
        return r.m_128441_(KEY) ? r.m_128469_(KEY).m_128451_("L") : 0;
    }

    /** Starts the given stage with a fresh window, unless the player already has a higher one. */
    public static void poison(ServerPlayer p, int level) {
        // Clamps before any array index: 0 becomes 1 and 9 becomes 5.
        level = Math.max(1, Math.min(5, level));
        if (p.m_7500_() || p.m_5833_()) return;
        int now = level(p);
        // An equal level passes and restarts the window; only a lower one is ignored.
        if (level < now) return;
        CompoundTag t = new CompoundTag();
        t.m_128405_("L", level);
        // T counts ticks: level 3 gives 240 * 20 = 4800.
        t.m_128405_("T", SECONDS[level] * 20);
        // 3s grace before the first vomit.
        t.m_128405_("V", VOMIT[level] > 0 ? 60 : 0);
        p.getPersistentData().m_128365_(KEY, t);
        send(p);
    }

    public static void clear(ServerPlayer p) {
        p.getPersistentData().m_128473_(KEY);
        send(p);
    }

    static void send(ServerPlayer p) {
        CompoundTag r = p.getPersistentData();
        if (!r.m_128441_(KEY)) {
            ThermalNetwork.to(p, new PoisonPacket(0, 0f));
            return;
        }
        CompoundTag t = r.m_128469_(KEY);
        int l = t.m_128451_("L");
        // Progress is the remaining fraction of the window, e.g. 2400 of 4800 ticks sends 0.5. The
        // guard covers level 0, whose window is 0.
        ThermalNetwork.to(p, new PoisonPacket(l, SECONDS[l] <= 0 ? 0f : t.m_128451_("T") / (SECONDS[l] * 20f)));
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        CompoundTag r = p.getPersistentData();
        if (!r.m_128441_(KEY)) return;
        // Poison already present is cleared for these players, not only kept from starting.
        if (p.m_7500_() || p.m_5833_()) {
            clear(p);
            return;
        }
        CompoundTag t = r.m_128469_(KEY);
        int l = t.m_128451_("L");
        // T is decremented before the checks, so a window of N ticks ends on its Nth tick.
        int left = t.m_128451_("T") - 1;
        t.m_128405_("T", left);

        if (l == 5) {
            // lethal: death at the end unless cleared first
            if (left <= 0) {
                // The tag is cleared before the kill, so a cancelled or survived kill still ends
                // the stage.
                clear(p);
                PainData.set(p, "setBrainHealth", 0f);
                p.m_6469_(new DamageSource(p.m_9236_().m_9598_()
                        .m_175515_(Registries.f_268580_).m_246971_(DAMAGE)), Float.MAX_VALUE);
                if (p.m_6084_()) p.m_6074_(); // in case the damage didn't kill
            } else if (left % 20 == 0) { // refreshed every second
                // 40-tick effects renewed every 20 ticks never lapse between refreshes.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 4, false, false, false));
                // The amplifier grows with elapsed time over the 200-tick window: left 180 gives
                // 0, 150 gives 1, 100 gives 2, 50 gives 3, capped at 4.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40,
                        Math.min(4, (200 - left) / 50), false, false, false));
            }
            if (left % 20 == 0) send(p);
            return;
        }

        if (left <= 0) { // survived the window — the stage fades
            clear(p);
            return;
        }

        if (left % 20 == 0) { // per second
            // A 45-tick duration renewed every 20 ticks keeps the effect continuous.
            if (WEAK[l] >= 0) p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 45, WEAK[l], false, false, false));
            if (l == 1) p.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 45, 0, false, false, false));
            if (BRAIN[l] > 0) {
                float b = PainData.get(p, "getBrainHealth", -1f);
                // Spreads BRAIN over the window, e.g. level 3 takes 6 / 240 = 0.025 per second.
                // The -1 default (mod absent or read failed) and a value already at 0 both skip
                // the write.
                if (b > 0) PainData.set(p, "setBrainHealth", Math.max(0f, b - BRAIN[l] / SECONDS[l]));
            }
            send(p);
        }
        if (VOMIT[l] > 0) {
            // V counts down each tick; at 0 the player vomits and it resets, e.g. level 4 gives 3
            // * 20 = 60 ticks.
            int v = t.m_128451_("V") - 1;
            if (v <= 0) {
                vomit(p);
                v = VOMIT[l] * 20;
            }
            t.m_128405_("V", v);
        }
    }

    /**
     * Vomiting: costs food, all saturation and thirst, slows the player, and plays sounds and
     * particles.
     */
    public static void vomit(ServerPlayer p) {
        ThermalNetwork.to(p, new VomitPacket());
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 6, false, false, false));
        FoodData food = p.m_36324_();
        food.m_38705_(Math.max(0, food.m_38702_() - 2));
        food.m_38717_(0);
        ThirstCompat.change(p, -2);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, false, false));
        // two sounds at different pitches
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12321_, SoundSource.PLAYERS, 1f, 0.45f);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12470_, SoundSource.PLAYERS, 0.8f, 0.6f);
        // item-crack particles just in front of the mouth
        if (p.m_9236_() instanceof ServerLevel sl) {
            Vec3 l = p.m_20154_();
            // Offset 0.4 along the look vector's x and z, 0.25 below the height given by m_20188_.
            double fx = p.m_20185_() + l.f_82479_ * 0.4, fy = p.m_20188_() - 0.25, fz = p.m_20189_() + l.f_82481_ * 0.4;
            sl.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42518_)),
                    fx, fy, fz, 16, 0.10, 0.05, 0.10, 0.12);
            sl.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41952_)),
                    fx, fy, fz, 6, 0.10, 0.05, 0.10, 0.10);
        }
    }

    private static void vanilla(MobEffectEvent.Applicable e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || e.getEffectInstance().m_19544_() != MobEffects.f_19614_) return;
        // Vanilla poison is replaced by a stage chosen from its amplifier and duration.
        MobEffectInstance i = e.getEffectInstance();
        int amp = i.m_19564_(), dur = i.m_19557_();
        // Worked mapping: amplifier 2 or more gives 3; amplifier 1, or a duration over 200 ticks,
        // gives 2; anything else gives 1 (e.g. amplifier 0 for 300 ticks gives 2).
        int level = amp >= 2 ? 3 : (amp == 1 || dur > 200) ? 2 : 1;
        // DENY keeps the vanilla effect from applying, so only the staged poison remains.
        e.setResult(Event.Result.DENY);
        poison(p, level);
    }
}
