/*
 * Keeps a dirt level for each of ten body parts in the player's persistent NBT, stored as
 * thousandths, alongside two per-part bitmasks named Neosporin and Washed. Listeners are added
 * only when prototype_pain is loaded, and each one also checks the world setting. Breaking blocks
 * and zombie hits add dirt through add, and sneak-using a pure enough water bottle scrubs it
 * through clean. A once-a-second player tick rinses, adds walking grime, evens it out, clears mask
 * bits, saves, rolls infection every fifth second and syncs the client with send. Every write goes
 * through save, which clamps each part to 0–1.
 */
package com.lk.thermal68.medical;

import com.lk.nights68.WorldSettings;
import com.lk.thermal68.net.HygienePacket;
import com.lk.thermal68.net.ThermalNetwork;

import java.lang.reflect.Method;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.ModList;

/**
 * Per-limb dirt tracking. Dirt builds up from breaking blocks, zombie hits
 * and walking on dirty ground, and is removed by water, rain or washing with
 * a clean water bottle. Wound infection chance reads that dirt.
 */
public final class Hygiene {

    /**
     * Compound holding the Dirt int array and the Neosporin and Washed bitmasks; bit i of each
     * mask belongs to part i.
     */
    public static final String KEY = "thermal68_hygiene";

    /**
     * Index order must match PainData.limbs(), because infection pairs limbs[i] with dirt index i.
     */
    public static final int N = 10;
    public static final int HEAD = 0, CHEST = 1, L_ARM = 2, R_ARM = 3,
            R_HAND = 4, L_HAND = 5, L_LEG = 6, R_LEG = 7, L_FOOT = 8, R_FOOT = 9;
    public static final String[] NAMES = {
            "head", "torso", "left arm", "right arm", "right hand", "left hand",
            "left leg", "right leg", "left foot", "right foot"
    };

    /** Work: share of dirt each part takes when breaking blocks, hands most. */
    private static final float[] WORK = {0.35f, 0.4f, 0.6f, 0.6f, 1.0f, 1.0f, 0.25f, 0.25f, 0.2f, 0.2f};
    /** Walking: only the legs and feet pick anything up off the ground. */
    private static final float[] WALK = {0f, 0f, 0f, 0f, 0f, 0f, 0.5f, 0.5f, 1.0f, 1.0f};
    /** Floor that standing in water rinses every part down to. */
    private static final float RINSED = 0.12f;

    /**
     * Resolved lazily on first use; tried stays true after a failed lookup, so the reflection is
     * attempted only once and null then means the Purity tag is used.
     */
    private static Method getPurity;
    private static boolean tried;

    private Hygiene() {
    }

    public static boolean on() {
        return ModList.get().isLoaded("prototype_pain");
    }

    public static boolean enabled() {
        // With no server settings loaded, every handler treats hygiene as off.
        WorldSettings w = WorldSettings.server;
        return w != null && w.hygiene;
    }

    public static void register() {
        if (!on()) return;
        var b = MinecraftForge.EVENT_BUS;
        b.addListener(Hygiene::broke);
        b.addListener(Hygiene::tick);
        b.addListener(Hygiene::hurt);
        b.addListener(Hygiene::pour);
    }

    // --- per-limb body state ---

    /** Dirt 0 (clean) → 1 (filthy), indexed by the N constants. */
    public static float[] dirt(Player p) {
        float[] d = new float[N];
        // A missing tag or a short array leaves the remaining parts at 0 and extra entries are
        // ignored; a stored 450 reads back as 0.45.
        int[] a = p.getPersistentData().m_128469_(KEY).m_128465_("Dirt");
        for (int i = 0; i < N && i < a.length; i++) d[i] = a[i] / 1000f;
        return d;
    }

    private static int mask(Player p, String k) {
        return p.getPersistentData().m_128469_(KEY).m_128451_(k);
    }

    private static void save(Player p, float[] d, int neo, int washed) {
        CompoundTag t = p.getPersistentData().m_128469_(KEY);
        int[] a = new int[N];
        // Clamps before rounding to thousandths, so 1.07 is stored as 1000 and -0.1 as 0.
        for (int i = 0; i < N; i++) a[i] = Math.round(Math.max(0f, Math.min(1f, d[i])) * 1000);
        t.m_128385_("Dirt", a);
        // Both masks are overwritten, so every caller must pass the current values to keep them.
        t.m_128405_("Neosporin", neo);
        t.m_128405_("Washed", washed);
        p.getPersistentData().m_128365_(KEY, t);
    }

    /** Whole-body average dirt. */
    public static float average(Player p) {
        float s = 0;
        for (float v : dirt(p)) s += v;
        return s / N;
    }

    private static void add(Player p, float[] shape, float amount) {
        float[] d = dirt(p);
        // Each part gains its weight times amount: an ore (0.07) adds 0.07 to each hand and 0.0245
        // to the head.
        for (int i = 0; i < N; i++) d[i] += shape[i] * amount;
        save(p, d, mask(p, "Neosporin"), mask(p, "Washed"));
    }

    /** Washing: scrub dirt off (down to a floor), optionally marking every part's wounds washed. */
    public static void clean(Player p, float step, float floor, boolean wounds) {
        float[] d = dirt(p);
        // Parts already at or below the floor are untouched, and none is pushed below it.
        for (int i = 0; i < N; i++) if (d[i] > floor) d[i] = Math.max(floor, d[i] - step);
        // 0x3FF sets the ten low bits, one per part.
        save(p, d, mask(p, "Neosporin"), wounds ? 0x3FF : mask(p, "Washed"));
    }

    /** Neosporin on one part: caps its dirt and marks it protected. */
    public static void protect(Player p, int limb) {
        float[] d = dirt(p);
        // The 0.05 cap keeps the part under the 0.3 level at which the tick clears its Neosporin
        // bit.
        d[limb] = Math.min(d[limb], 0.05f);
        save(p, d, mask(p, "Neosporin") | (1 << limb), mask(p, "Washed"));
    }

    // --- where it comes from ---

    private static void broke(BlockEvent.BreakEvent e) {
        Player p = e.getPlayer();
        // Skips a missing player, creative mode, the client side and a disabled setting.
        if (p == null || p.m_7500_() || p.m_9236_().f_46443_ || !enabled()) return;
        BlockState s = e.getState();
        float a;
        // Ores are tested first, so a block that is also in a stone tag still adds 0.07.
        if (s.m_204336_(Tags.Blocks.ORES)) a = 0.07f;
        else if (s.m_204336_(BlockTags.f_144274_) || s.m_204336_(BlockTags.f_13029_)
                || s.m_60713_(Blocks.f_49994_) || s.m_60713_(Blocks.f_50129_)
                || s.m_60713_(Blocks.f_220864_) || s.m_60713_(Blocks.f_50135_)
                || s.m_60713_(Blocks.f_50136_) || s.m_60713_(Blocks.f_50093_)
                || s.m_60713_(Blocks.f_152481_)) a = 0.05f;
        else if (s.m_204336_(BlockTags.f_13061_) || s.m_204336_(BlockTags.f_13062_)
                || s.m_204336_(Tags.Blocks.STONE) || s.m_204336_(Tags.Blocks.COBBLESTONE)
                || s.m_204336_(Tags.Blocks.NETHERRACK)) a = 0.025f;
        else return;
        add(p, WORK, a);
    }

    private static void hurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !enabled()) return;
        // Only the entity responsible for the damage is checked, so any hit whose source reports a
        // zombie counts.
        Entity by = e.getSource().m_7639_();
        if (by instanceof Zombie) {
            // Zombie hits dirty the torso, arms and hands most.
            add(p, new float[]{0.6f, 1f, 1f, 1f, 1f, 1f, 0.4f, 0.4f, 0.2f, 0.2f}, 0.08f);
        }
    }

    private static void pour(PlayerInteractEvent.RightClickItem e) {
        // Sneak-using a water bottle washes with it instead of drinking.
        Player p = e.getEntity();
        ItemStack s = e.getItemStack();
        if (!p.m_6144_() || !s.m_150930_(Items.f_42589_)
                || PotionUtils.m_43579_(s) != Potions.f_43599_) return;
        // This runs on both sides, each checking its own settings copy; the client must pass too
        // so it cancels the drink locally.
        if (!p.m_9236_().f_46443_ && !enabled()) return;
        if (p.m_9236_().f_46443_ && !clientEnabled()) return;
        int purity = purity(s);
        if (purity < 2) {
            // The refusal message is sent only from the server, so it appears once.
            if (!p.m_9236_().f_46443_)
                p.m_5661_(Component.m_237113_("That water's too dirty to wash with: purify it first")
                        .m_130940_(ChatFormatting.RED), true);
            return;
        }
        e.setCanceled(true);
        // Cancelling with a side-dependent result replaces the normal drinking use of the bottle.
        e.setCancellationResult(InteractionResult.m_19078_(p.m_9236_().f_46443_));
        if (p.m_9236_().f_46443_) return;
        // A step of 1 removes all dirt above the floor in one wash: purity 3 or more reaches 0,
        // purity 2 stops at 0.05.
        clean(p, 1f, purity >= 3 ? 0f : 0.05f, true);
        if (!p.m_150110_().f_35937_) {
            // Without that ability flag, one bottle is used up and an empty bottle is given back,
            // dropped if the inventory cannot take it.
            s.m_41774_(1);
            ItemStack bottle = new ItemStack(Items.f_42590_);
            if (!p.m_150109_().m_36054_(bottle)) p.m_36176_(bottle, false);
        }
        p.m_20095_();
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11778_, SoundSource.PLAYERS, 0.7f, 1.4f);
        p.m_5661_(Component.m_237113_(purity >= 3 ? "Washed clean, wounds and all"
                : "Washed: clean enough, wounds too").m_130940_(ChatFormatting.AQUA), true);
        // Sends right away so the client sees the wash without waiting for the timed sync.
        if (p instanceof ServerPlayer sp) send(sp);
    }

    private static boolean clientEnabled() {
        WorldSettings w = WorldSettings.client;
        return w != null && w.hygiene;
    }

    /** Water purity from the Thirst mod if present, otherwise the stack's Purity tag. */
    static int purity(ItemStack s) {
        if (!tried) {
            tried = true;
            try {
                getPurity = Class.forName("dev.ghen.thirst.content.purity.WaterPurity")
                        .getMethod("getPurity", ItemStack.class);
            } catch (Throwable t) {
                getPurity = null;
            }
        }
        if (getPurity != null) {
            try {
                // Any failure while invoking falls through to the tag; a stack without it gets 0,
                // which pour refuses.
                return ((Number) getPurity.invoke(null, s)).intValue();
            } catch (Throwable ignored) {
            }
        }
        return (s.m_41782_() && s.m_41783_().m_128441_("Purity")) ? s.m_41783_().m_128451_("Purity") : 0;
    }

    // --- once-a-second update ---

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // Runs once a second on ticks where the count mod 20 is 7; the mod-100 and mod-60 checks
        // below only fire because 7 mod 100 and 7 mod 60 are also 7 mod 20.
        if (!(e.player instanceof ServerPlayer p) || p.f_19797_ % 20 != 7) return;
        if (!p.m_6084_() || p.m_5833_()) return;
        if (!enabled()) {
            // When the setting is off, the stored state is removed once and the client told, so
            // stale dirt is not shown.
            if (p.getPersistentData().m_128441_(KEY)) {
                p.getPersistentData().m_128473_(KEY);
                send(p);
            }
            return;
        }

        float[] d = dirt(p);
        int neo = mask(p, "Neosporin");
        int washed = mask(p, "Washed");
        float before = 0;
        for (float v : d) before += v;

        // Water rinses fast; rain rinses slowly and to a higher floor.
        if (p.m_20069_()) {
            // Standing in water removes 0.1 per second down to RINSED: 0.5 becomes 0.4, 0.15
            // becomes 0.12.
            for (int i = 0; i < N; i++)
                d[i] = d[i] > RINSED ? Math.max(RINSED, d[i] - 0.1f) : d[i];
        } else if (p.m_20070_()) {
            // Rain removes only 0.01 per second and stops at 0.25; parts at or below that are left
            // alone.
            for (int i = 0; i < N; i++)
                d[i] = d[i] > 0.25f ? Math.max(0.25f, d[i] - 0.01f) : d[i];
        }

        // Walking picks dirt up off the ground, feet first.
        if (!p.m_20069_() && p.m_20096_() && p.m_20184_().m_165925_() > 1.0E-4) {
            BlockState under = p.m_20075_();
            if (under.m_60713_(Blocks.f_220864_) || under.m_60713_(Blocks.f_50136_)) {
                // On these blocks the feet gain 0.02 and the legs 0.01 per second.
                for (int i = 0; i < N; i++) d[i] += WALK[i] * 0.02f;
            } else if (under.m_204336_(BlockTags.f_144274_) || under.m_204336_(BlockTags.f_13029_)
                    || under.m_60713_(Blocks.f_49994_) || under.m_60713_(Blocks.f_50093_)) {
                // Sprinting doubles the gain: feet 0.006 instead of 0.003.
                for (int i = 0; i < N; i++) d[i] += WALK[i] * (p.m_20142_() ? 0.006f : 0.003f);
            }
        }

        // Even grime: cleaner parts drift toward the body's average.
        float avg = 0;
        for (float v : d) avg += v;
        avg /= N;
        // Only parts below the average rise, by 3% of the gap: with an average of 0.2 a clean head
        // gains 0.006, so the total never falls here.
        for (int i = 0; i < N; i++)
            if (d[i] < avg) d[i] += (avg - d[i]) * 0.03f;

        // Neosporin and washing wear off once a part gets dirty again.
        for (int i = 0; i < N; i++) {
            // Bits are cleared above 0.3 and 0.25 and are not restored by later cleaning; only
            // protect and clean set them again.
            if (d[i] > 0.3f) neo &= ~(1 << i);
            if (d[i] > 0.25f) washed &= ~(1 << i);
        }
        save(p, d, neo, washed);

        // Infection is checked once every five seconds, after saving, with the same arrays.
        if (p.f_19797_ % 100 == 7) infection(p, d, neo, washed);

        float after = 0;
        for (float v : d) after += v;
        tellDirt(p, before / N, after / N);
        // Syncs every three seconds, or at once when the ten-part total moves by more than 0.05.
        if (p.f_19797_ % 60 == 7 || Math.abs(after - before) > 0.05f) send(p);
    }

    /** Messages only when the average dirt crosses a threshold upward. */
    private static void tellDirt(ServerPlayer p, float before, float after) {
        String msg = null;
        // Only one message is sent per call: if the average jumps from 0.2 to 0.7, only the first
        // warning shows.
        if (before < 0.3f && after >= 0.3f)
            msg = "You're getting dirty: dirt in a wound can infect it";
        else if (before < 0.6f && after >= 0.6f)
            msg = "You're filthy: wash before you get cut";
        if (msg != null)
            p.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.GOLD), true);
    }

    /** Dirt-driven infection: existing infections worsen on filthy parts, and
     *  wounded parts may become infected with a chance scaled by dirt and
     *  lowered by washing or disinfection. Parts with neosporin are skipped. */
    private static void infection(ServerPlayer p, float[] d, int neo, int washed) {
        Object[] limbs = PainData.limbs();
        // Skipped when the pain mod reports fewer parts than are tracked here.
        if (limbs.length < N) return;
        float maxInf = PainData.get(p, "getMaxInfection", 100f);
        for (int i = 0; i < N; i++) {
            Object limb = limbs[i];
            // Parts with both skin and muscle health at or below zero are skipped.
            if (PainData.getLimb(p, "getLimbSkinHealth", limb, 100f) <= 0
                    && PainData.getLimb(p, "getLimbMuscleHealth", limb, 100f) <= 0) continue;
            float inf = PainData.getLimb(p, "getLimbInfection", limb, 0f);
            if ((neo & (1 << i)) != 0) continue; // neosporin seals the wound
            if (inf > 0) {
                // With a maximum of 100 and dirt 0.5, each check adds 0.4 infection, capped at the
                // maximum.
                if (d[i] > 0.3f) // infected tissue worsens faster when filthy
                    PainData.setLimb(p, "setLimbInfection", limb,
                            Math.min(maxInf, inf + maxInf * 0.004f * d[i] * 2f));
                continue;
            }
            boolean wound = PainData.getLimb(p, "getLimbSkinHealth", limb, 100f) < 90f
                    || PainData.getLimb(p, "getLimbBleedRate", limb, 0f) > 0;
            if (!wound) continue;
            // Dirt 0.6 gives 0.033; washed, 0.0066; also disinfected, 0.00066. A new infection
            // starts at a tenth of the maximum.
            float chance = 0.003f + d[i] * 0.05f;
            if ((washed & (1 << i)) != 0) chance *= 0.2f;
            if (PainData.getLimb(p, "getLimbDesinfected", limb, 0f) > 0) chance *= 0.1f;
            if (p.m_217043_().m_188501_() < chance)
                PainData.setLimb(p, "setLimbInfection", limb, maxInf * 0.1f);
        }
    }

    public static void send(ServerPlayer p) {
        float[] d = dirt(p);
        byte[] b = new byte[N];
        // Stored dirt is clamped to 1, so each part is sent as 0 to 100, which fits in a signed
        // byte.
        for (int i = 0; i < N; i++) b[i] = (byte) Math.round(d[i] * 100f);
        ThermalNetwork.to(p, new HygienePacket(b, mask(p, "Neosporin"), mask(p, "Washed")));
    }
}
