package com.lk.thermal68;

import com.lk.thermal68.medical.PainData;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Eating rotten flesh infects you with Necro Decay; cooked rotten flesh
 * only does so 40% of the time. It never resolves on its own, only worsens
 * over time, and is cleared on death.
 *
 * Progression is a persistent-data counter ("rot ticks"), not the mob-effect
 * duration — the effect is infinite and its amplifier only shows the stage.
 */
public final class RottenFlesh {
    private RottenFlesh() {}

    /**
     * Both keys live in player persistent data, and the death listener removes both.
     */
    private static final String KEY = "thermal68_rot", DOSE = "thermal68_rot_dose";

    /** Rot ticks at which the time part of severity reaches 1. */
    public static final int FULL = 24000;
    /** Ticks between body updates. */
    public static final int STEP = 4;

    /** Register behaviors. Safe when prototype_pain is absent (the pain
     * half is skipped; the vanilla half always runs). */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(RottenFlesh::ate);
        // Remember saturation before a cooked bite so ate() can cap the gain.
        MinecraftForge.EVENT_BUS.addListener((LivingEntityUseItemEvent.Start e) -> {
            // Only cooked items are recorded. ate() removes the entry; an interrupted bite leaves
            // it until the next cooked Start overwrites it.
            if (e.getEntity() instanceof ServerPlayer p && isCooked(e.getItem()))
                SAT_BEFORE.put(p.m_20148_(), p.m_36324_().m_38722_());
        });
        MinecraftForge.EVENT_BUS.addListener(RottenFlesh::tick);
        MinecraftForge.EVENT_BUS.addListener((ItemTooltipEvent e) -> {
            if (isCooked(e.getItemStack()))
                e.getToolTip().add(net.minecraft.network.chat.Component.m_237113_(
                        "Cooking kills some of it: a 40% chance of Necro Decay")
                        .m_130940_(ChatFormatting.DARK_GREEN));
            else if (e.getItemStack().m_150930_(Items.f_42583_)) {
                e.getToolTip().add(net.minecraft.network.chat.Component.m_237113_(
                        "Eating it causes Necro Decay:").m_130940_(ChatFormatting.DARK_GREEN));
                e.getToolTip().add(net.minecraft.network.chat.Component.m_237113_(
                        "Rotten flesh from the infected, after being consumed, instantly spreads unknown")
                        .m_130940_(ChatFormatting.GRAY));
                e.getToolTip().add(net.minecraft.network.chat.Component.m_237113_(
                        "toxins and chemicals throughout your body, wasting and rotting you from the")
                        .m_130940_(ChatFormatting.GRAY));
                e.getToolTip().add(net.minecraft.network.chat.Component.m_237113_(
                        "inside out. There is no cure: it lasts until you die.")
                        .m_130940_(ChatFormatting.GRAY));
            }
        });
        // death clears the decay
        MinecraftForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) {
                p.getPersistentData().m_128473_(KEY);
                p.getPersistentData().m_128473_(DOSE);
            }
        });
    }

    public static int rotTicks(ServerPlayer p) {
        return p.getPersistentData().m_128451_(KEY);
    }

    /** 0…1 severity: grows with the number of doses and with time infected. */
    public static float severity(ServerPlayer p) {
        int ticks = rotTicks(p);
        if (ticks <= 0) return 0f;
        int dose = p.getPersistentData().m_128451_(DOSE);
        // Example: dose 3 with 12000 ticks gives 0.10 + 0.24 + 0.50 = 0.84, which is stage 3. Dose
        // 1 with 6000 ticks gives 0.35, which is stage 1. The result is capped at 1.
        return Math.min(1f, 0.10f + 0.12f * Math.max(0, dose - 1) + ticks / (float) FULL);
    }

    /** Effect tier 0-3 for a severity. */
    public static int stage(float sev) {
        // Thresholds: below 0.25 is stage 0, below 0.50 is 1, below 0.80 is 2, and the rest is 3.
        return sev < 0.25f ? 0 : sev < 0.50f ? 1 : sev < 0.80f ? 2 : 3;
    }

    private static boolean pain() { return ModList.get().isLoaded("prototype_pain"); }

    private static Object limb(String name) {
        for (Object l : PainData.limbs()) if (l.toString().equals(name)) return l;
        return null;
    }

    /** Items from the cookable_rotten_flesh namespace. */
    public static boolean isCooked(ItemStack s) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        return id != null && id.m_135827_().equals("cookable_rotten_flesh");
    }

    /** Saturation going into a cooked bite, per player. */
    private static final java.util.Map<java.util.UUID, Float> SAT_BEFORE =
            new java.util.HashMap<>();

    /**
     * Eating: cooked rotten flesh infects 40% of the time, raw always.
     * Each infection adds a dose.
     */
    private static void ate(LivingEntityUseItemEvent.Finish e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || p.m_7500_()) return;
        boolean cooked = isCooked(e.getItem());
        if (cooked) {
            // Cap saturation at 0.6 above its value before the bite, and
            // never above the food level.
            Float before = SAT_BEFORE.remove(p.m_20148_());
            // This can only lower saturation, to the smallest of food level, current saturation
            // and before + 0.6. Example: before 2.0, after the bite 5.0, food 8 gives 2.6.
            if (before != null)
                p.m_36324_().m_38717_(Math.min(p.m_36324_().m_38702_(),
                        Math.min(p.m_36324_().m_38722_(), before + 0.6f)));
            // Rolls of 0.40 or more leave the player uninfected.
            if (p.m_217043_().m_188501_() >= 0.40f) return; // safe
        } else if (!e.getItem().m_150930_(Items.f_42583_))
            return;
        // Starting the counter at 1 makes rotTicks > 0 mark an infection, and a new dose never
        // resets time already accrued.
        p.getPersistentData().m_128405_(KEY, Math.max(1, rotTicks(p)));
        // From the second dose on, each dose adds 0.12 to severity.
        p.getPersistentData().m_128405_(DOSE, p.getPersistentData().m_128451_(DOSE) + 1);
        // immediate hit on infection
        p.m_6469_(p.m_269291_().m_269425_(), 5.0f);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 1200, 1));
        if (pain()) { // infection seeds the chest
            Object chest = limb("CHEST");
            if (chest != null) {
                float max = PainData.get(p, "getMaxInfection", 100f);
                float cur = PainData.getLimb(p, "getLimbInfection", chest, 0f);
                PainData.setLimb(p, "setLimbInfection", chest,
                        Math.min(max, Math.max(cur, 0f) + max * 0.30f));
            }
        }
        // Shows the stage at once instead of waiting for the next update.
        show(p, severity(p));
    }

    private static void show(ServerPlayer p, float sev) {
        int amp = stage(sev);
        MobEffectInstance cur = p.m_21124_(Thermal68.NECRO_DECAY.get());
        // Reapplying only when something differs avoids resetting the infinite effect on every
        // update.
        if (cur == null || cur.m_19564_() != amp || !cur.m_267577_()) // only reapply on change
            p.m_7292_(new MobEffectInstance(Thermal68.NECRO_DECAY.get(), -1, amp, false, false, false));
    }

    private static void effect(ServerPlayer p, net.minecraft.world.effect.MobEffect e, int amp) {
        MobEffectInstance have = p.m_21124_(e);
        // A stronger copy with more than 40 ticks left is kept. Otherwise the 40-tick effect is
        // refreshed every STEP ticks, so it never lapses.
        if (have != null && have.m_19564_() > amp && have.m_19557_() > 40) return;
        p.m_7292_(new MobEffectInstance(e, 40, amp, true, false, true));
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        // Runs on the server, in the END phase, only when the tick count is a multiple of STEP.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)
                || (p.f_19797_ % STEP) != 0) return;
        int rot = rotTicks(p);
        // A zero counter (for example after death removed KEY) clears a leftover icon.
        if (rot <= 0) { // no decay: drop any leftover effect
            if (p.m_21023_(Thermal68.NECRO_DECAY.get()))
                p.m_21195_(Thermal68.NECRO_DECAY.get());
            return;
        }
        // The counter does not advance in the cases filtered here.
        if (p.m_7500_() || p.m_5833_() || !p.m_6084_()) return;
        // Capped at FULL * 4 = 96000. The time part already reaches 1 at FULL, so the cap only
        // bounds the stored int.
        p.getPersistentData().m_128405_(KEY, Math.min(FULL * 4, rot + STEP));
        float sev = severity(p);
        int stage = stage(sev);
        boolean painOn = pain();

        // icon tracks the stage
        show(p, sev);

        // Exhaustion per update grows with severity. Example: sev 0.5 gives 0.06.
        p.m_36399_(0.03f + 0.06f * sev);
        effect(p, MobEffects.f_19597_, stage >= 2 ? 1 : 0);    // slowness
        effect(p, MobEffects.f_19613_, stage >= 1 ? 1 : 0);    // weakness
        if (stage >= 3) effect(p, MobEffects.f_19599_, 0);     // mining fatigue

        // with prototype_pain: every limb loses muscle and skin health,
        // more often at higher stages
        int every = stage >= 3 ? 12 : stage == 2 ? 18 : stage == 1 ? 24 : 36;
        // The STEP-wide window catches exactly one update per period, even when the period isn't a
        // multiple of STEP. With 18, it fires on ticks 0, 20, 36, 56, 72.
        if (painOn && p.f_19797_ % every < STEP) {
            for (Object limb : PainData.limbs()) {
                // A -1 default skips limbs whose value can't be read, and limbs already at 0 are
                // skipped too. Both values are floored at 0.
                float muscle = PainData.getLimb(p, "getLimbMuscleHealth", limb, -1f);
                if (muscle > 0) PainData.setLimb(p, "setLimbMuscleHealth", limb,
                        Math.max(0f, muscle - (1 + p.m_217043_().m_188503_(2))));
                float skin = PainData.getLimb(p, "getLimbSkinHealth", limb, -1f);
                if (skin > 0) PainData.setLimb(p, "setLimbSkinHealth", limb,
                        Math.max(0f, skin - 1f));
            }
        }
        // periodic damage, lighter when prototype_pain handles the limb damage
        int hurtEvery = stage >= 3 ? 80 : 120;
        // Uses the same window rule as the limb loss: 1 damage per hit when prototype_pain is
        // loaded, 2 otherwise.
        if (p.f_19797_ % hurtEvery < STEP)
            p.m_6469_(p.m_269291_().m_269425_(), painOn ? 1.0f : 2.0f);
        // The stage message is sent once per 600-tick period.
        if (p.f_19797_ % 600 < STEP) {
            String message;
            switch (stage) {
                case 0 -> message = "Necro Decay: something is wrong inside you";
                case 1 -> message = "Necro Decay: you're rotting from the inside out";
                case 2 -> message = "Necro Decay: your body is falling apart, your eyes are going";
                default -> message = "Necro Decay: there's almost nothing left of you";
            }
            p.m_5661_(net.minecraft.network.chat.Component.m_237113_(message)
                    .m_130940_(ChatFormatting.DARK_GREEN), true);
        }
    }

    public static CompoundTag debug(ServerPlayer p) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("RotTicks", rotTicks(p));
        t.m_128350_("Severity", severity(p));
        return t;
    }
}
