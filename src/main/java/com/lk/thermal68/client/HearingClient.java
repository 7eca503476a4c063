package com.lk.thermal68.client;

import com.lk.electrical68.compat.CuriosItems;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.WorldSettings;
import com.lk.thermal68.medical.EarProtectionItem;
import com.lk.thermal68.medical.PainData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;

/**
 * Client side of the hearing injury.
 *
 * <p>The lasting {@code getHearingLoss} value from
 * {@link com.lk.thermal68.medical.PainData} is mapped to a stage, and from
 * that we apply two filters:
 * <ul>
 *   <li>{@link #volumeFactor(SoundSource)}, a global gain</li>
 *   <li>{@link #highs()}, a high cut</li>
 * </ul>
 * The filters move toward their targets gradually, so a fresh loss fades in.
 * When the stage goes up we play a looping {@code SND_EAR_RING} that fades out.
 */
public final class HearingClient {
    /**
     * Holds only static state and helpers, so it is never instantiated.
     */
    private HearingClient() {}

    /**
     * Each threshold the lasting loss exceeds adds one stage, so 0.5 gives stage 2. Stages 4 and 5
     * never come from these thresholds.
     */
    public static final float[] STAGES = {0.15f, 0.40f, 0.70f};

    /** Master gain per stage (0 = clear, 5 = permanently deaf). */
    private static final float[] VOL = {1.0f, 0.62f, 0.40f, 0.22f, 0.12f, 0.0f};
    /** Highs passthrough per stage. */
    private static final float[] HF = {1.0f, 0.45f, 0.22f, 0.09f, 0.04f, 0.0f};

    /** Ring loudness when the stage rises to this stage. */
    private static final float[] RING_VOL = {0.0f, 0.16f, 0.22f, 0.28f, 0.32f, 0.0f};
    /** Ring length in ticks for those stages. */
    private static final int[] RING_TICKS = {0, 160, 320, 520, 800, 0};

    /**
     * Extra temporary loss of the local player, in percent points. It is
     * subtracted from {@link #percent(Player)}, and while it is positive the
     * stage is deafened.
     */
    public static float over = 0f;

    /** The local player is permanently deaf (stage 5). */
    public static boolean deaf = false;

    /** {@code over} at which the deafened stage reaches its lowest gain and highs. */
    public static final float DEAF_AT = 150f;

    /**
     * Current gain and highs. Both start clear at 1 and move toward their targets in tick.
     */
    private static float vol = 1.0f;
    private static float hf = 1.0f;
    /** Per tick fall rate of the filters after a stage rise; 0 uses the default. */
    private static float rate = 0f;
    /** Peak loudness of the current ring. */
    private static float ringVol = 0f;
    /** Stage seen last tick, so we can spot a rise, i.e. a fresh loss. */
    private static int lastStage = -1;
    /** Ticks of ring left, and the total it started with for the envelope. */
    private static int ringLeft = 0;
    private static int ringTotal = 0;
    /**
     * The ring sound being played, if any. A new one is started only when this is null or
     * finished.
     */
    private static Ring playing = null;

    /**
     * Hearing effects are on unless the client world settings turn them off;
     * no settings counts as on.
     */
    public static boolean enabled() {
        var w = WorldSettings.client;
        return w == null || w.hearingLoss;
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(HearingClient::tick);
        // Wipe all hearing state when leaving a world or server.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            // over and deaf are reset too, so a new world does not start deafened.
            over = 0f;
            deaf = false;
            hf = 1f;
            vol = 1f;
            ringVol = 0f;
            rate = 0f;
            ringTotal = 0;
            ringLeft = 0;
            // Sounds are stopped on leaving, so forget the old ring and let the next one start.
            playing = null;
            // -1 makes the first tick in the next world a baseline, so an existing loss does not
            // ring.
            lastStage = -1;
        });
    }

    /** The lasting hearing that is left, clamped to 0..1. */
    public static float health(Player p) {
        // A loss above 1 reads as 0 hearing and a negative loss as full hearing.
        return Mth.m_14036_(1f - PainData.get(p, "getHearingLoss", 0f), 0f, 1f);
    }

    /** Whether this is the local player. */
    private static boolean me(Player p) {
        Minecraft mc = Minecraft.m_91087_();
        // Compared by UUID, so a different Player object for the same player still counts as us.
        return mc.f_91074_ != null && p != null && p.m_20148_().equals(mc.f_91074_.m_20148_());
    }

    /**
     * The hearing readout as a percentage. The overload ({@link #over}) is
     * subtracted only for our own player; for someone else we read the lasting value.
     */
    public static float percent(Player p) {
        float pct = health(p) * 100f;
        // This can go below zero. For example, hearing 0.8 gives 80, and with over at 100 the
        // result is -20.
        if (me(p)) pct -= over;
        return pct;
    }

    public static int stage(Player p) {
        if (!enabled()) return 0;
        // Permanently deaf.
        if (me(p) && deaf) return 5;
        // Deafened while the overload is positive.
        if (me(p) && over > 0f) return 4;
        // A lasting loss at or near full counts as deafened.
        float lasting = PainData.get(p, "getHearingLoss", 0f);
        // Treated as full loss, so a float just short of 1 does not fall back to stage 3.
        if (lasting >= 0.999f) return 4;
        int st = 0;
        for (float t : STAGES) if (lasting > t) st++;
        return st;
    }

    public static String stageName(int st) {
        return switch (st) {
            case 1 -> "Impaired hearing";
            case 2 -> "Hearing loss";
            case 3 -> "Severe hearing loss";
            case 4 -> "Deafened";
            case 5 -> "Permanently deaf";
            default -> "Hearing fine";
        };
    }

    /**
     * Gain for sounds of this source: the hearing gain times DeathAudio's.
     * MASTER, where the ring plays, is left alone.
     */
    public static float volumeFactor(SoundSource source) {
        return source == SoundSource.MASTER ? 1.0f : vol * DeathAudio.volume();
    }

    /** Highs passthrough, 0..1. */
    public static float highs() {
        return Mth.m_14036_(hf * DeathAudio.highs(), 0f, 1f);
    }

    /** Combined value of gain, highs and DeathAudio pitch. */
    public static float signature() {
        return vol * DeathAudio.volume() + highs() * 3f + DeathAudio.pitch() * 7f;
    }

    /** How much of the gain is lost, 0..1. */
    public static float muffle() {
        return 1f - vol;
    }

    /** Gain target for a stage and lasting loss. */
    private static float stageVol(int st, float lasting) {
        if (st == 5) return 0f;
        // Deafened: the gain falls further as the overload grows.
        if (st == 4) return 0.12f - 0.10f * Math.min(1f, over / DEAF_AT);
        // The max keeps the base non-negative; Math.pow of a negative base with 1.3 would give
        // NaN.
        float byHealth = (float) Math.pow(Math.max(0f, 1f - lasting), 1.3);
        // The gain sits between the next stage's gain and this one's. Lasting 0.1 at stage 0 gives
        // 0.9^1.3 ≈ 0.872. The index is capped at 3, so stage 3 is always 0.22.
        return Math.min(VOL[st], Math.max(VOL[Math.min(3, st + 1)], byHealth));
    }

    private static float stageHf(int st) {
        // Deafened: the highs fall further as the overload grows.
        if (st == 4) return 0.04f - 0.03f * Math.min(1f, over / DEAF_AT);
        return HF[st];
    }

    /** Protection at or above this muffles 0.6 instead of 0.45. */
    private static final float ITEM_DRY_AT = 0.85f;

    /** How much the best worn ear protection muffles (0..1); 0 when impaired hearing is off. */
    public static float itemMuffle(Player p) {
        var w = WorldSettings.client;
        if (w == null || !w.impairedHearing) return 0f;
        float prot = 0f;
        // A one-element array, because the lambda can only capture effectively final locals.
        final float[] best = {0f};
        CuriosItems.forEachStack(p,
                (slot, s) -> {
                    Item held = s.m_41720_();
                    if (held instanceof EarProtectionItem e) {
                        best[0] = Math.max(best[0], e.protection);
                    }
                });
        prot = best[0];
        if (prot <= 0f) return 0f;
        // Protection 0.5 muffles 0.45, 0.9 muffles 0.60, and 0.97 muffles 0.15.
        if (prot >= 0.96f) return 0.15f;
        return prot >= ITEM_DRY_AT ? 0.60f : 0.45f;
    }

    /**
     * Moves the gain and highs toward their targets each tick: down at the
     * current fall rate, up slowly. Starts the ring when the stage rises.
     */
    private static void tick(TickEvent.ClientTickEvent e) {
        // Only the END phase counts, so the filters move once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        // Without prototype_pain the filters snap back to clear. lastStage -1 keeps its return
        // from ringing.
        if (p == null || !ModList.get().isLoaded("prototype_pain")) {
            hf = 1f; vol = 1f; ringLeft = 0; lastStage = -1; return;
        }

        int st = stage(p);
        float lasting = enabled() ? PainData.get(p, "getHearingLoss", 0f) : 0f;

        // Short term loss from loud sounds; ignored when hearing effects are off
        // or the player is permanently deaf.
        float flash = enabled() && st < 5
                ? Mth.m_14036_(PainData.get(p, "getFlashHearingLoss", 0f), 0f, 1f) : 0f;

        // Worn ear protection.
        float item = itemMuffle(p);

        // Stage 0 with item 0.45 and no flash gives 0.55. A full flash then gives 0.55 × 0.25 ≈
        // 0.14.
        float tVol = stageVol(st, lasting) * (1f - item) * (1f - 0.75f * flash);
        float tHf = stageHf(st) * (1f - 0.85f * item) * (1f - 0.8f * flash);

        // Stage rose: start the ring and fall to the new target over about 60 ticks.
        if (lastStage >= 0 && st > lastStage) {
            ringVol = RING_VOL[st];
            ringTotal = ringLeft = RING_TICKS[st];
            // This keeps any faster fall already running. Gain falling from 1 to 0.4 with highs
            // from 1 to 0.22 gives 0.78 / 60 ≈ 0.013 per tick.
            rate = Math.max(rate, Math.max(vol - tVol, hf - tHf) / 60f);
        }
        lastStage = st;

        // With no rise in progress, falls (such as putting on protection) use 0.08 per tick. Rises
        // are capped at 0.005 for gain, so recovering from 0 takes 200 ticks.
        float down = rate > 0f ? rate : 0.08f;
        vol = tVol < vol ? Math.max(tVol, vol - Math.max(down, 0.0005f))
                         : Math.min(tVol, vol + 0.005f);
        hf = tHf < hf ? Math.max(tHf, hf - Math.max(down, 0.0005f))
                      : Math.min(tHf, hf + 0.006f);
        // Cleared once both targets are reached, so the next rise computes its own rate.
        if (vol <= tVol && hf <= tHf) rate = 0f;

        if (ringLeft > 0) ringLeft--;
        // Going permanently deaf cuts any ring short.
        if (st == 5) ringLeft = 0;

        // Restart the ring sound while there is ring time left.
        if (ringLeft > 0 && (playing == null || playing.m_7801_())) {
            playing = new Ring();
            mc.m_91106_().m_120367_(playing);
        }
    }

    /** Ring loudness now: a 10 tick fade in and a fade out over the last 40%. */
    private static float ringNow() {
        if (ringLeft <= 0 || ringTotal <= 0) return 0f;
        // t is the number of ticks since the ring started.
        int t = ringTotal - ringLeft;
        float in = Math.min(1f, t / 10f);
        float out = Math.min(1f, ringLeft / (ringTotal * 0.4f));
        // With ringTotal 320, at t = 5 the fade-in factor is 0.5. With 100 ticks left, out is 100
        // / 128 ≈ 0.78 and is squared to ≈ 0.61.
        return ringVol * in * out * out;
    }

    private static final class Ring extends AbstractTickableSoundInstance {
        Ring() {
            // MASTER, so volumeFactor leaves the ring at full gain despite the hearing loss.
            super(ModRegistry.SND_EAR_RING.get(), SoundSource.MASTER, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            // Starts near silence; the tick below replaces the value with ringNow.
            this.f_119573_ = 0.001f;
        }

        @Override
        public void m_7788_() {
            float v = ringNow();
            if (v <= 0.001f) {
                // After the envelope ends, the level fades by 0.01 per tick, and the instance
                // stops once it reaches 0.
                f_119573_ = Math.max(0f, f_119573_ - 0.01f);
                if (f_119573_ <= 0f) m_119609_();
            } else {
                f_119573_ = v;
            }
        }
    }
}
