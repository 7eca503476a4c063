package com.lk.thermal68.drugs;

import com.lk.nights68.Appetite;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.IntoxPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.net.VomitPacket;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Recreational intoxication: a weed level (0..1.25) driven by smoked or
 * eaten cannabis, with strains as presets, psychedelics as their own axis,
 * and THC tolerance damping the high. Smoking/inhaling is its own system
 * ({@link Smoking}); edibles and mushrooms live here.
 * <p>
 * Indica sedates via {@code generic.movement_speed}; the strain traits blend
 * by each dose's share. CBD damps the paranoia and shock; tolerance damps the
 * high and grows with use. Edibles arrive 45s later and hit harder; shrooms
 * queue up and ramp on their own.
 */
public final class Intoxication {
    /** Weed level a standard-strength hit adds at potency 1. */
    public static final float WEED_PER_SMOKE = 0.12f;
    private static final int WEED_RAMP = 60;       // ticks to ramp in one smoke's worth
    private static final int WEED_HOLD = 1200;     // ticks the high holds at its peak after a smoke
    private static final int WEED_FADE_PER_SMOKE = 1800; // ticks to fade one smoke's worth
    private static final int EDIBLE_DELAY = 900;   // 45s gut delay for edibles
    private static final String KEY = "thermal68_intox";
    private static final UUID SEDATED = UUID.fromString("0f6c6e2a-68c4-4c0b-9b1e-5a1d2b6e4801");

    /** A strain preset: absolute THC/CBD and indica(1)/sativa(0) balance. */
    public record Strain(String name, int thc, int cbd, float indica) {
        public String kind() {
            // Blue Ice (0.75) counts as Indica. White Widow (0.45) counts as Hybrid.
            return indica >= 0.7f ? "Indica" : indica <= 0.3f ? "Sativa" : "Hybrid";
        }
    }

    /** Keyed by a token from the strain item's id. */
    public static final Map<String, Strain> STRAINS = new HashMap<>();
    static {
        strain("bubble_kush", "Bubble Kush", 20, 6, 0.90f);
        strain("lemon_haze", "Lemon Haze", 19, 8, 0.15f);
        strain("sour_diesel", "Sour Diesel", 19, 0, 0.20f);
        strain("blue_ice", "Blue Ice", 20, 10, 0.75f);
        strain("bubblegum", "Bubblegum", 17, 8, 0.50f);
        strain("purple_haze", "Purple Haze", 16, 0, 0.15f);
        strain("white_widow", "White Widow", 15, 12, 0.45f);
    }
    private static void strain(String id, String name, int thc, int cbd, float indica) {
        STRAINS.put(id, new Strain(name, thc, cbd, indica));
    }

    /** The strain whose id token appears in the item id, if any. */
    public static Strain strainOf(String itemId) {
        if (itemId == null) return null;
        String s = itemId.toLowerCase(Locale.ROOT);
        // If an item id contains more than one strain token, which strain is returned depends on
        // map order and is not fixed.
        for (var e : STRAINS.entrySet()) {
            if (s.contains(e.getKey())) return e.getValue();
        }
        return null;
    }

    private Intoxication() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Intoxication::tick);
        Smoking.register();
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) {
                if (!e.isEndConquered()) {
                    // a fresh life starts sober with clean lungs
                    p.getPersistentData().m_128473_(KEY);
                    p.getPersistentData().m_128473_("thermal68_lungs");
                }
                // State is resent even after a reset, so the client HUD clears too.
                resend(p);
            }
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) {
                resend(p);
            }
        });
    }

    /** A mushroom kicks in after 40s. */
    public static void shroom(ServerPlayer p) {
        CompoundTag d = data(p);
        // Calling data() also creates the tag, so the tick will pick up the queued mushroom.
        ListTag q = d.m_128437_("psQ", 3);
        q.add(IntTag.m_128679_(800));
        d.m_128365_("psQ", q);
    }

    private static CompoundTag data(Player p) {
        CompoundTag root = p.getPersistentData();
        if (!root.m_128441_(KEY)) root.m_128365_(KEY, new CompoundTag());
        return root.m_128469_(KEY);
    }

    private static float f(Player p, String k) {
        CompoundTag root = p.getPersistentData();
        // This reads without creating the tag. Polling readers therefore never leave an empty tag
        // that the tick would have to clean up.
        return root.m_128441_(KEY) ? root.m_128469_(KEY).m_128457_(k) : 0.0f;
    }

    public enum Route { JOINT, BLUNT, BONG, EDIBLE }

    /**
     * A hit: {@code strain} (null = a mystery batch, generic), {@code potency}
     * (clamped to 0.05..4), {@code route}. Smoking routes also feed
     * the {@link Smoking} lungs axis. Tolerance damps the high, then grows.
     */
    public static void dose(ServerPlayer p, Strain strain, float potency, Route route) {
        // A null strain means a mystery batch, so the rest of the method never sees null; the
        // defaults match the generic basis of 18 THC.
        if (strain == null) strain = new Strain("Mystery", 18, 5, 0.5f);
        CompoundTag d = data(p);
        float tol = d.m_128457_("tol");
        potency = Mth.m_14036_(potency, 0.05f, 4.0f);

        // Tolerance is read before this dose raises it, so a hit is damped only by earlier use.
        // Example: potency 1, Bubble Kush (THC 20), tolerance 0 gives 0.12 * 20 / 18 = 0.133; at
        // tolerance 1 the same hit gives 0.053.
        float thc = WEED_PER_SMOKE * potency * strain.thc() / 18.0f * (1.0f - 0.6f * tol);
        // White Widow (CBD 12) at potency 1 gives 0.12.
        float cbd = 0.10f * potency * strain.cbd() / 10.0f;
        // tolerance rises with use
        d.m_128350_("tol", Math.min(1.0f, tol + 0.03f * potency));

        if (route == Route.EDIBLE) {
            ListTag eds = d.m_128437_("ed", 10);
            CompoundTag e = new CompoundTag();
            e.m_128405_("t", EDIBLE_DELAY);
            e.m_128350_("thc", thc * 1.6f); // edibles hit harder once they arrive
            e.m_128350_("cbd", cbd * 1.3f);
            e.m_128350_("ind", strain.indica());
            e.m_128350_("para", paranoid(strain));
            eds.add(e);
            d.m_128365_("ed", eds);
        } else {
            // Smoked doses raise the target at once; the tick ramps the level toward it.
            apply(p, d, thc, cbd, strain.indica(), paranoid(strain), false);
            Smoking.inhale(p, route);
        }
        send(p, d, true);
    }

    /** Low-CBD and sativa-leaning strains make for more paranoia. */
    private static float paranoid(Strain s) {
        // Examples: Sour Diesel (CBD 0, indica 0.2) gives 1.0 * 1.08 = 1.08. Bubble Kush (CBD 6,
        // indica 0.9) gives 0.5 * 0.66 = 0.33. White Widow gives 0.1 * 0.93 = 0.093.
        float basis = s.cbd() < 3 ? 1.0f : s.cbd() < 7 ? 0.5f : s.cbd() < 10 ? 0.25f : 0.1f;
        return basis * (1.2f - 0.6f * s.indica());
    }

    private static void apply(ServerPlayer p, CompoundTag d, float thc, float cbd, float indica, float para, boolean edible) {
        // strain traits blend weighted by the incoming dose's share
        float wNow = d.m_128457_("wT");
        // This is the incoming dose's share of the new total. With 0.2 already targeted and 0.1
        // arriving, the share is 1/3. A first dose has share 1, so it sets the traits outright. A
        // zero total also gets share 1, which avoids dividing by zero.
        float w = wNow + thc <= 0 ? 1.0f : thc / (wNow + thc);
        d.m_128350_("ind", Mth.m_14179_(w, d.m_128457_("ind"), indica));
        d.m_128350_("para", Mth.m_14179_(w, d.m_128457_("para"), para));
        // The target caps at 1.25, so the level can exceed the 1.0 the readers report.
        d.m_128350_("wT", Math.min(1.25f, wNow + thc));
        // edibles hold longer
        d.m_128405_("wHold", Math.max(d.m_128451_("wHold"), edible ? 2400 : WEED_HOLD));
        d.m_128350_("cbd", Math.min(1.0f, d.m_128457_("cbd") + cbd));
    }

    // ---- external readers (HUD, pain calculator, vitals) -----------------------------------

    public static float level(Player p) {
        return Mth.m_14036_(f(p, "w"), 0.0f, 1.0f);
    }

    public static float cbd(Player p) {
        return Mth.m_14036_(f(p, "cbd"), 0.0f, 1.0f);
    }

    public static float tolerance(Player p) {
        return Mth.m_14036_(f(p, "tol"), 0.0f, 1.0f);
    }

    /** Pain multiplier for the calculator: weed + CBD blunt pain, capped at 45% off. */
    public static float painFactor(Player p) {
        // Pain relief caps at 45%, so the factor never drops below 0.55. Example: level 1 and CBD
        // 0.5 give 0.425, so the factor is 0.575.
        return 1.0f - Math.min(0.45f, 0.3f * level(p) + 0.25f * cbd(p));
    }

    /** Resting-bpm multiplier: tachycardia scales with the high. */
    public static float bpmFactor(Player p) {
        // Level 1 with no CBD gives 1.25. CBD alone at 1 gives 0.92.
        return 1.0f + 0.25f * level(p) - 0.08f * cbd(p);
    }

    // ---- tick ------------------------------------------------------------------------------

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        CompoundTag root = p.getPersistentData();
        if (!root.m_128441_(KEY)) {
            sedate(p, 0.0f); // nothing active: drop any leftover sedation
            return;
        }
        CompoundTag d = root.m_128469_(KEY);

        float w = d.m_128457_("w"), wT = d.m_128457_("wT");
        int wHold = d.m_128451_("wHold");
        // This is the displayed level before this tick's changes; the sync step compares against
        // it.
        float wPrev = Mth.m_14036_(Math.max(w, d.m_128457_("ps")), 0, 1);

        // edibles counting down to absorption (dose() queues them at 45s)
        ListTag eds = d.m_128437_("ed", 10);
        if (!eds.isEmpty()) {
            // The loop runs backwards so removing an entry does not shift the ones still to be
            // visited.
            for (int i = eds.size() - 1; i >= 0; i--) {
                CompoundTag ed = eds.m_128728_(i);
                int t = ed.m_128451_("t") - 1;
                if (t > 0) ed.m_128405_("t", t);
                else {
                    apply(p, d, ed.m_128457_("thc"), ed.m_128457_("cbd"), ed.m_128457_("ind"), ed.m_128457_("para"), true);
                    // These are re-read because the tick applies the edible to the stored tag.
                    // Without this, the stale locals written back below would undo the edible.
                    wT = d.m_128457_("wT");
                    wHold = d.m_128451_("wHold");
                    eds.remove(i);
                }
            }
            if (eds.isEmpty()) d.m_128473_("ed");
            else d.m_128365_("ed", eds);
        }

        // mushrooms: queued doses raise the target; hold until the trip has played out
        float ps = d.m_128457_("ps"), psT = d.m_128457_("psT");
        int psHold = d.m_128451_("psHold");
        ListTag psq = d.m_128437_("psQ", 3);
        if (!psq.isEmpty()) {
            for (int i = psq.size() - 1; i >= 0; i--) {
                // The 800-tick countdown from shroom() ends here.
                int t = ((IntTag) psq.get(i)).m_7047_() - 1;
                if (t > 0) psq.set(i, IntTag.m_128679_(t));
                else {
                    // Each mushroom adds 0.30 to the target, capped at 0.85, and restarts the full
                    // hold.
                    psT = Math.min(0.85f, psT + 0.30f);
                    psHold = 4800; // 4 minutes cresting
                    psq.remove(i);
                }
            }
            if (psq.isEmpty()) d.m_128473_("psQ");
            else d.m_128365_("psQ", psq);
        }
        // The ramp is 1/2000 per tick, so one mushroom's 0.30 takes 600 ticks. The hold only
        // counts down once the target is reached.
        if (ps < psT) ps = Math.min(psT, ps + 1.0f / 2000.0f);
        else if (psHold > 0) psHold--;
        else if (ps > 0) {
            ps = Math.max(0, ps - 0.85f / 2400.0f);  // ~2m comedown from the peak
            // The target follows the falling level, so the ramp branch cannot pull it back up.
            psT = ps;
        }
        d.m_128350_("ps", ps);
        d.m_128350_("psT", psT);
        d.m_128405_("psHold", psHold);

        // shrooms past 0.2 bring occasional phantom sounds
        if (ps > 0.2f) {
            // This runs at most once every 600 ticks, with a chance equal to the trip level.
            if (p.f_19797_ % 600 == 0 && p.m_217043_().m_188501_() < ps) phantom(p);
        }
        if (ps > 0.0f && p.f_19797_ % 200 == 0) {
            p.m_36399_(0.4f * ps); // tripping tires you out
        }

        // weed ramp → hold → fade
        if (w < wT) w = Math.min(wT, w + WEED_PER_SMOKE / WEED_RAMP);
        else if (wHold > 0) wHold--;
        else if (wT > 0 || w > 0) {
            // The fade is 0.12 / 1800 per tick, so a full 1.25 takes 18,750 ticks to clear.
            w = Math.max(0, w - WEED_PER_SMOKE / WEED_FADE_PER_SMOKE);
            wT = w; // keep the relaxation direction unambiguous
        }

        float cbd = Math.max(0, d.m_128457_("cbd") - 1.0f / 4800.0f);          // ~4 min from full
        // Full tolerance takes 400,000 ticks, about 5.5 hours at 20 ticks per second.
        float tol = Math.max(0, d.m_128457_("tol") - 1.0f / 400000.0f);        // fades over hours of play

        // Once every axis has reached zero and nothing is queued, the whole tag is dropped.
        // Players who are not intoxicated therefore carry no state.
        if (w <= 0f && wT <= 0f && cbd <= 0f && tol <= 0f && eds.isEmpty() && ps <= 0f && psq.isEmpty()) {
            root.m_128473_(KEY);
            sedate(p, 0.0f);
            // clear the client's trip HUD
            ThermalNetwork.to(p, new IntoxPacket(0, 0, 0, Smoking.lungs(p), false, false));
            return;
        }
        d.m_128350_("w", w);
        d.m_128350_("wT", wT);
        d.m_128405_("wHold", wHold);
        d.m_128350_("cbd", cbd);
        d.m_128350_("tol", tol);

        if (p.f_19797_ % 20 == 0 && !p.m_7500_() && !p.m_5833_()) {
            // Effects run once every 20 ticks. They see the unclamped level up to 1.25, unlike the
            // readers above.
            effects(p, d, Mth.m_14036_(w, 0, 1.25f), cbd);
        }

        // client sync: while the level moves, every 10 ticks or on a jump over 0.02; otherwise every 5s
        float wEff = Mth.m_14036_(Math.max(w, ps), 0, 1);
        if (Math.abs(wEff - wPrev) > 0.0f) {
            if (p.f_19797_ % 10 == 0 || Math.abs(wEff - d.m_128457_("sent")) > 0.02f) send(p, d, false);
        } else if (p.f_19797_ % 100 == 0) send(p, d, false);
    }

    public static void resend(ServerPlayer p) {
        CompoundTag root = p.getPersistentData();
        if (root.m_128441_(KEY)) {
            send(p, root.m_128469_(KEY), true);
        } else {
            ThermalNetwork.to(p, new IntoxPacket(0, 0, 0, Smoking.lungs(p), false, false));
        }
    }

    private static void send(ServerPlayer p, CompoundTag d, boolean force) {
        // The client sees whichever of weed or mushrooms is stronger, clamped to 0..1. The value
        // is stored so the tick can measure jumps from what was last sent.
        float wEff = Mth.m_14036_(Math.max(d.m_128457_("w"), d.m_128457_("ps")), 0, 1);
        d.m_128350_("sent", wEff);
        ThermalNetwork.to(p, new IntoxPacket(wEff, d.m_128457_("cbd"), d.m_128457_("tol"),
                Smoking.lungs(p), !d.m_128437_("ed", 10).isEmpty(), d.m_128451_("green") > 0));
    }

    private static void effects(ServerPlayer p, CompoundTag d, float w, float cbd) {
        // the munchies
        if (w > 0.05f) {
            p.m_36324_().m_38703_(0.08f * Math.min(1.0f, w));
            Appetite.addThirst(p, 0.06f * Math.min(1.0f, w));
        }
        // CBD takes an edge off trauma shock
        if (cbd > 0.02f) {
            float shock = PainData.get(p, "getShock", 0.0f);
            if (shock > 0f) PainData.set(p, "setShock", Math.max(0.0f, shock - 1.5f * cbd));
        }
        // indica sedates once the trip is meaningful (couchlock past 0.2)
        float sedation = w > 0.2f ? -0.12f * Math.min(1.0f, w) * d.m_128457_("ind") : 0.0f;
        sedate(p, sedation);

        // paranoia: strain-driven, damped by CBD, building from 0.3 up
        float para = d.m_128457_("para") * (1.0f - cbd) * Mth.m_14036_((w - 0.3f) / 0.5f, 0, 1);
        if (para > 0 && p.m_217043_().m_188501_() < 0.05f * para) phantom(p);

        // greening out past 0.9: nausea, a chance to vomit, a chance of a drop in consciousness
        int green = d.m_128451_("green");
        if (w > 0.9f) {
            // The flag stays set for 20 effect passes, about 20 seconds, after the level falls
            // back under 0.9. The client receives it as part of the HUD state.
            green = 20;
            p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0, true, false));
            if (p.m_217043_().m_188501_() < 0.07f) vomit(p);
            if (p.m_217043_().m_188501_() < 0.02f) {
                float hp = PainData.get(p, "getContiousness", 100.0f);
                if (hp > 25.0f) PainData.set(p, "setContiousness", 25.0f);
            }
        } else if (green > 0) green--;
        if (green > 0) d.m_128405_("green", green);
        else d.m_128473_("green");
    }

    private static void sedate(ServerPlayer p, float amount) {
        var mi = p.m_21051_(Attributes.f_22279_);
        if (mi == null) return;
        var mod = mi.m_22111_(SEDATED);
        // Anything weaker than half a percent counts as no sedation, and any existing modifier is
        // removed.
        if (amount > -0.005f) {
            if (mod != null) mi.m_22120_(SEDATED);
            return;
        }
        // only rebuild on a perceptible change
        double v = Math.round(amount * 100) / 100.0;
        if (mod != null && mod.m_22218_() == v) return;
        // The old modifier is removed first, so only one modifier ever sits under this id.
        mi.m_22120_(SEDATED); // re-keying
        mi.m_22118_(new AttributeModifier(SEDATED, "68 indica", v, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static final String[] PHANTOMS = {
            "minecraft:entity.zombie.ambient", "minecraft:block.wood.step",
            "minecraft:block.grass.step", "minecraft:entity.creeper.primed",
            "minecraft:block.wooden_door.open", "minecraft:entity.spider.ambient",
            "minecraft:entity.player.breath", "minecraft:block.gravel.step",
            "minecraft:entity.skeleton.ambient",
    };

    /** A sound sent only to this player, placed a few blocks behind them. */
    private static void phantom(ServerPlayer p) {
        SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(PHANTOMS[p.m_217043_().m_188503_(PHANTOMS.length)]));
        if (se == null) return;
        Vec3 look = p.m_20154_();
        // The offset is the reversed look direction turned by up to ±0.8 radians, so the sound
        // lands somewhere behind the player. It sits 3 to 7 blocks away at foot height.
        double ang = (p.m_217043_().m_188500_() - 0.5) * 1.6;
        double bx = -look.f_82479_ * Math.cos(ang) + look.f_82481_ * Math.sin(ang);
        double bz = -look.f_82481_ * Math.cos(ang) - look.f_82479_ * Math.sin(ang);
        double dist = 3.0 + p.m_217043_().m_188500_() * 4.0;
        // The packet goes to this player's connection alone, so nobody nearby hears it.
        p.f_8906_.m_9829_(new ClientboundSoundPacket(Holder.m_205709_(se), SoundSource.HOSTILE,
                p.m_20185_() + bx * dist, p.m_20186_(), p.m_20189_() + bz * dist,
                0.5f + p.m_217043_().m_188501_() * 0.4f, 0.9f + p.m_217043_().m_188501_() * 0.2f, p.m_217043_().m_188505_()));
    }

    private static void vomit(ServerPlayer p) {
        ThermalNetwork.to(p, new VomitPacket()); // client-side vomit effect
        var food = p.m_36324_();
        // Food drops by 3 but never below 0.
        food.m_38705_(Math.max(0, food.m_38702_() - 3));
        food.m_38717_(0.0f);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12321_, SoundSource.PLAYERS, 1.0f, 0.5f);
        if (p.m_9236_() instanceof ServerLevel sl) {
            Vec3 look = p.m_20154_();
            sl.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42518_)),
                    p.m_20185_() + look.f_82479_ * 0.4, p.m_20188_() - 0.2, p.m_20189_() + look.f_82481_ * 0.4,
                    14, 0.1, 0.05, 0.1, 0.12);
        }
    }
}
