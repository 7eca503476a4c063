/*
 * Plays at most one looping hum per block position for running devices within 56 blocks. Entities
 * enter TRACKED through track only when spec gives their type a sound. On the END phase, every
 * fifth tick by m_46467_, tick drops stale entries and starts a Hum for each running, nearby
 * entity whose position has no hum or only a stopped one. Each Hum recomputes its own volume and
 * pitch in m_7788_ from a fade value driven by the ACTIVE blockstate property, and stops itself
 * once fully faded after the machine goes inactive. Both collections are cleared whenever f_91073_
 * or f_91074_ is null.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.device.DeviceBlock;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.registry.ModRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

/**
 * Machine hum loops. One {@link AbstractTickableSoundInstance} per running
 * machine per client. Volume fades in/out on the machine's active state, read
 * from the synced blockstate.
 */
public final class MachineSounds {

    private MachineSounds() {}

    /** Sound, volume, pitch and fade-in time in seconds for one device type. */
    public record Spec(Supplier<SoundEvent> sound, float volume, float pitch, float fadeIn) {}

    /** Only devices that hum; null for the rest. */
    public static Spec spec(DeviceType t) {
        return switch (t) {
            // Generators differ in sound, level, pitch and fade-in.
            case SMALL_GENERATOR     -> new Spec(ModRegistry.SND_GENERATOR::get,       0.36f, 1.00f, 4.0f);
            case MEDIUM_GENERATOR    -> new Spec(ModRegistry.SND_GENERATOR::get,       0.40f, 0.88f, 5.0f);
            case LARGE_GENERATOR     -> new Spec(ModRegistry.SND_GENERATOR_LARGE::get, 0.45f, 0.95f, 6.0f);
            case SMALL_OIL_GENERATOR    -> new Spec(ModRegistry.SND_GENERATOR::get,       0.38f, 0.85f, 4.5f);
            case MEDIUM_OIL_GENERATOR   -> new Spec(ModRegistry.SND_GENERATOR_LARGE::get, 0.43f, 1.04f, 5.5f);
            case LARGE_OIL_GENERATOR    -> new Spec(ModRegistry.SND_GENERATOR_LARGE::get, 0.45f, 0.86f, 6.5f);
            case SMALL_GAS_GENERATOR    -> new Spec(ModRegistry.SND_GENERATOR::get,       0.38f, 1.10f, 3.5f);
            case MEDIUM_GAS_GENERATOR   -> new Spec(ModRegistry.SND_GENERATOR::get,       0.43f, 0.98f, 4.5f);
            case LARGE_GAS_GENERATOR    -> new Spec(ModRegistry.SND_GENERATOR_LARGE::get, 0.45f, 1.02f, 5.5f);
            case MASSIVE_GENERATOR, MASSIVE_OIL_GENERATOR -> new Spec(ModRegistry.SND_GENERATOR_LARGE::get, 0.50f, 0.78f, 7.0f);
            case MASSIVE_GAS_GENERATOR -> new Spec(ModRegistry.SND_GENERATOR_LARGE::get, 0.50f, 0.85f, 6.5f);
            case INDUSTRIAL_GENERATOR, INDUSTRIAL_OIL_GENERATOR -> new Spec(ModRegistry.SND_GENERATOR_LARGE::get, 0.55f, 0.64f, 9.0f);
            case INDUSTRIAL_GAS_GENERATOR -> new Spec(ModRegistry.SND_GENERATOR_LARGE::get, 0.55f, 0.70f, 8.0f);
            case WASTE_GENERATOR    -> new Spec(ModRegistry.SND_GENERATOR::get,   0.28f, 1.25f, 2.5f);
            // Pitch drops by 0.05 per pump tier above 1, so tier 1 plays at 0.78 and tier 5 at
            // 0.58.
            case PUMP_JACK, PUMP_JACK_2, PUMP_JACK_3, PUMP_JACK_4, PUMP_JACK_5    -> new Spec(ModRegistry.SND_PUMP_MOTOR::get, 0.42f, 0.78f - 0.05f * (t.pumpTier() - 1), 3.0f);
            case OIL_REFINERY       -> new Spec(ModRegistry.SND_REFINERY::get,    1.00f, 1.00f, 6.0f);
            case PLASTIC_REFINERY   -> new Spec(ModRegistry.SND_REFINERY::get,    0.70f, 1.20f, 4.0f);
            // A null result keeps the entity out of TRACKED, so every unlisted type stays silent.
            default -> null;
        };
    }

    // ---- register / tick -------------------------------------------------

    private static final Set<DeviceBlockEntity> TRACKED =
        Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Keying by position allows one hum per block, while TRACKED holds entities only weakly, so
     * entities nothing else references can be collected without an explicit unregister.
     */
    private static final Map<BlockPos, Hum> PLAYING = new HashMap<>();

    public static void track(DeviceBlockEntity be) {
        // Types without a spec are never added, which keeps the per-tick loop to humming devices
        // only.
        if (spec(be.type()) != null) TRACKED.add(be);
    }

    /** Client-side active test from the synced blockstate. */
    static boolean running(DeviceBlockEntity be) {
        BlockState s = be.m_58900_();
        // The property check guards the value read, so a state lacking ACTIVE counts as not
        // running.
        return s.m_61138_(DeviceBlock.ACTIVE) && s.m_61143_(DeviceBlock.ACTIVE);
    }

    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) { TRACKED.clear(); PLAYING.clear(); return; }
        if (mc.f_91073_.m_46467_() % 5 != 0) return; // check every 5 ticks
        Vec3 me = mc.f_91074_.m_20182_();
        for (Iterator<DeviceBlockEntity> it = TRACKED.iterator(); it.hasNext(); ) {
            DeviceBlockEntity be = it.next();
            // Entries that are null, flagged by m_58901_, or belong to another level are removed
            // for good rather than skipped.
            if (be == null || be.m_58901_() || be.m_58904_() != mc.f_91073_) { it.remove(); continue; }
            // Both sides of the comparison are squared, so only devices within 56 blocks of the
            // m_20182_ position start a hum.
            if (!running(be) || be.m_58899_().m_203193_(me) > 56 * 56) continue;
            Hum h = PLAYING.get(be.m_58899_());
            // A hum that has not stopped keeps playing, and a stopped one at the same position is
            // replaced by a new one.
            if (h != null && !h.m_7801_()) continue;
            Spec sp = spec(be.type());
            if (sp == null) continue;
            h = new Hum(be, sp);
            PLAYING.put(be.m_58899_().m_7949_(), h);
            mc.m_91106_().m_120367_(h);
        }
        // Stopped hums are pruned so their positions can start fresh loops later.
        PLAYING.values().removeIf(AbstractTickableSoundInstance::m_7801_);
    }

    /** The loop itself: sits at its machine, fades on the synced active flag. */
    static final class Hum extends AbstractTickableSoundInstance {
        private final DeviceBlockEntity be;
        private final Spec spec;
        private float fade;

        /**
         * A new hum starts nearly silent at 85% of the spec pitch, centred on the block, with fade
         * at 0 so the tick method ramps it up.
         */
        Hum(DeviceBlockEntity be, Spec spec) {
            super(spec.sound().get(), SoundSource.BLOCKS, SoundInstance.m_235150_());
            this.be = be;
            this.spec = spec;
            this.f_119578_ = true;                    // looped
            this.f_119579_ = 0;
            this.f_119582_ = false;
            // linear distance falloff
            this.f_119580_ = SoundInstance.Attenuation.LINEAR;
            BlockPos p = be.m_58899_();
            this.f_119575_ = p.m_123341_() + 0.5;
            this.f_119576_ = p.m_123342_() + 0.5;
            this.f_119577_ = p.m_123343_() + 0.5;
            this.f_119573_ = 0.0001f;
            this.f_119574_ = spec.pitch() * 0.85f;
        }

        @Override
        public boolean m_7784_() { return true; }

        @Override
        public void m_7788_() {
            Minecraft mc = Minecraft.m_91087_();
            // on requires the entity to still be present, in the current level and running.
            // Fade-in adds 1/(fadeIn*20) per tick, with fadeIn floored at 0.5 s, and fade-out
            // removes 1/30 per tick, taking 1.5 s; for example, fadeIn 4.0 reaches full volume
            // after 80 ticks.
            boolean on = !be.m_58901_() && be.m_58904_() == mc.f_91073_ && running(be);
            // Fade times are in seconds; 20 ticks per second.
            if (on) fade = Math.min(1.0f, fade + 1.0f / (Math.max(0.5f, spec.fadeIn()) * 20f));
            else    fade = Math.max(0.0f, fade - 1.0f / (1.5f * 20f));
            float f = fade * fade * (3 - 2 * fade); // smoothstep: derivative zero at both ends
            // The 0.0001 floor keeps the volume above zero; for example, at fade 0.5 the
            // smoothstep gives 0.5, so a 0.36 spec volume plays at 0.18 times
            // E68ClientConfig.volume().
            this.f_119573_ = Math.max(0.0001f, spec.volume() * f * E68ClientConfig.volume());
            // Pitch glides from 85% of the spec pitch at silence up to 100% at full fade.
            this.f_119574_ = spec.pitch() * (0.85f + 0.15f * f);
            // stop once fully faded out
            if (!on && fade <= 0.0f) this.m_119609_();
        }
    }
}
