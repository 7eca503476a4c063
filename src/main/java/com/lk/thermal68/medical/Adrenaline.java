package com.lk.thermal68.medical;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Adrenaline shots: raise adrenaline and consciousness, and while a shot is active give a small
 * speed boost and keep adrenaline from dropping below a floor.
 */
public final class Adrenaline {
    private Adrenaline() {}

    /** Adrenaline units per ml injected. Swallowed doses count half. */
    public static final float UNITS_PER_MB = 0.4f;
    /** Consciousness restored per ml injected. Swallowed doses count half. */
    public static final float CONSCIOUS_PER_MB = 0.6f;
    /** Ticks of active window per 0.2 adrenaline units dosed. */
    public static final float DURATION = 3.0f;

    /**
     * Every 10 ticks: while a shot is active, applies the speed modifier and keeps adrenaline at
     * least 4; otherwise removes the modifier.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((TickEvent.PlayerTickEvent e) -> {
            // Only the END phase counts, so the work runs once per player tick, not twice.
            if (e.phase != TickEvent.Phase.END) {
                return;
            }

            // Client copies of the player are skipped. The counter check limits work to one tick
            // in ten, so the boost can outlast the window by up to 9 ticks.
            if (e.player instanceof ServerPlayer p && p.f_19797_ % 10 == 0) {
                AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
                if (!active(p)) {
                    if (speed != null && speed.m_22111_(SPEED_ID) != null) {
                        speed.m_22120_(SPEED_ID);
                    }
                    return;
                }
                // The modifier is added only while absent, so the same id is never applied twice.
                // MULTIPLY_TOTAL 0.10 gives +10% speed.
                if (speed != null && speed.m_22111_(SPEED_ID) == null) {
                    speed.m_22118_(new AttributeModifier(SPEED_ID, "68 adrenaline", 0.10,
                            AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
                // The floor only lifts. A level above 4 is kept as it is.
                if (PainData.get(p, "getAdrenaline", 0f) < 4f) {
                    PainData.set(p, "setAdrenaline", 4f);
                }
            }
        });
    }

    /** Called from the adrenaline fluid's effect. mlUnits = ml of fluid dosed. */
    public static void inject(ServerPlayer p, float mlUnits, boolean injected) {
        float ml = mlUnits * UNITS_PER_MB * (injected ? 1f : 0.5f);
        // extend the window by what was dosed
        long now = p.m_9236_().m_46467_();
        // Example: 10 ml injected is 4 units, so 4 / 0.2 * 3 = 60 ticks; swallowed it is 2 units
        // and 30 ticks. A live window is extended from its end, an expired one from now.
        SHOT_UNTIL.merge(p.m_20148_(), now + (long) (ml / 0.2f * DURATION),
                (old, add) -> Math.max(old, now) + (add - now));
        PainData.set(p, "setAdrenaline", PainData.get(p, "getAdrenaline", 0f) + ml);
        float cap = PainData.get(p, "getContiousnessCap", 100f);
        float c = PainData.get(p, "getContiousness", 100f);
        // Example: 10 ml injected restores 6 consciousness and swallowed restores 3, never above
        // the cap.
        PainData.set(p, "setContiousness", Math.min(cap, c + mlUnits * CONSCIOUS_PER_MB * (injected ? 1f : 0.5f)));
    }

    /**
     * Entries are dropped only when active() finds them expired.
     */
    private static final Map<UUID, Long> SHOT_UNTIL = new ConcurrentHashMap<>();

    public static boolean active(Player p) {
        Long until = SHOT_UNTIL.get(p.m_20148_());
        if (until == null) {
            return false;
        }
        // The end tick itself already counts as inactive.
        if (p.m_9236_().m_46467_() < until) {
            return true;
        }
        SHOT_UNTIL.remove(p.m_20148_());
        return false;
    }

    private static final UUID SPEED_ID = UUID.fromString("6ad1e3c2-68ad-4e1a-9b0c-5f2d7a1c0128");
}
