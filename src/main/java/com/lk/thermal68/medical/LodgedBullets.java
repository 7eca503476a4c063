package com.lk.thermal68.medical;

import com.lk.infected68.compat.BloodCompat;
import com.lk.infected68.limbs.HitZones;
import com.lk.thermal68.net.BulletPacket;
import com.lk.thermal68.net.ThermalNetwork;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Bullets and arrows lodged in a player's limbs. A TACZ bullet hit may leave the round in the hit limb; while it is
 * there the limb keeps its pain up, loses muscle, can't heal its skin past a cap, now and then picks up infection,
 * and bleeds while the player sprints or is airborne. It can be dug out by hand, with forceps or with tweezers.
 *
 * <p>The counts live in the victim's persistent data, "thermal68_bullets", keyed by limb name; arrow keys are
 * prefixed "A_". Shrapnel keys ("S_" plus the limb) are counted from the prototype_pain data instead.
 */
public final class LodgedBullets {
    /** Compound in the victim's persistent data: limb name to count. */
    public static final String KEY = "thermal68_bullets";
    /**
     * Tool ids are also sent in packets and compared against heldTool. MAX_PER_LIMB caps every
     * stored count.
     */
    public static final int HANDS = 0, FORCEPS = 1, TWEEZERS = 2, MAX_PER_LIMB = 3;

    private LodgedBullets() {}

    public static void register() {
        // Everything here reads or writes prototype_pain limb data, so nothing is registered
        // without that mod.
        if (!ModList.get().isLoaded("prototype_pain")) {
            return;
        }
        // LOW priority lets other handlers cancel or change the damage first, and hurt skips
        // cancelled or zero-damage events.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, LodgedBullets::hurt);
        MinecraftForge.EVENT_BUS.addListener(LodgedBullets::tick);
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) {
                sync(p);
            }
        });
        // sync only reaches players already tracking, so a player who starts seeing this one is
        // sent the counts directly.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.StartTracking e) -> {
            if (e.getTarget() instanceof ServerPlayer t && e.getEntity() instanceof ServerPlayer viewer) {
                ThermalNetwork.to(viewer,
                        new BulletPacket(0, t.m_19879_(), "", 0, false, 0, data(t).m_6426_()));
            }
        });
        // A respawned player starts with nothing lodged, and trackers are told.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) {
                p.getPersistentData().m_128473_(KEY);
                sync(p);
            }
        });
    }

    // ---- Counts ----

    /** The victim's "thermal68_bullets" compound. */
    public static CompoundTag data(ServerPlayer p) {
        return p.getPersistentData().m_128469_(KEY);
    }

    public static int count(ServerPlayer p, String limb) {
        return data(p).m_128451_(limb);
    }

    /** Some lodged limb key (bullet or arrow), for pulling one out of yourself. */
    public static String anyLimb(ServerPlayer p) {
        CompoundTag t = data(p);
        // Returns the first key with a positive count, in the compound's own order. It returns
        // null when nothing is lodged, and start then reports that.
        for (String k : t.m_128431_()) {
            if (t.m_128451_(k) > 0) {
                return k;
            }
        }
        return null;
    }

    public static void add(ServerPlayer p, String limb, int n) {
        set(p, limb, count(p, limb) + n);
    }

    private static void set(ServerPlayer p, String limb, int n) {
        CompoundTag t = data(p);
        // Zero or less removes the key, so the compound is empty when nothing is lodged and the
        // tick exits early. Counts above MAX_PER_LIMB are clamped to 3.
        if (n <= 0) {
            t.m_128473_(limb);
        } else {
            t.m_128405_(limb, Math.min(MAX_PER_LIMB, n));
        }
        // getCompound hands back a new empty tag, not attached to the player, when the key is
        // missing. Without putting it back, the first lodged item would be lost.
        p.getPersistentData().m_128365_(KEY, t);
        sync(p);
    }

    public static void sync(ServerPlayer p) {
        ThermalNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new BulletPacket(0, p.m_19879_(), "", 0, false, 0, data(p).m_6426_()));
    }

    // ---- Getting it lodged ----

    /** True for a TACZ bullet, judged by class name so their API isn't needed. */
    private static boolean isBullet(Entity e) {
        if (e == null) {
            return false;
        }
        // Locale.ROOT keeps the lowercase form the same under any default locale.
        String n = e.getClass().getName().toLowerCase(Locale.ROOT);
        return n.contains("tacz") && n.contains("bullet");
    }

    /**
     * TACZ bullet hit: a chance, growing with damage up to 14%, that the round stays in the hit limb (never the
     * head, at most three per limb).
     */
    private static void hurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || e.isCanceled() || e.getAmount() <= 0) {
            return;
        }
        Entity bullet = e.getSource().m_7640_();
        if (!isBullet(bullet)) {
            return;
        }
        // Chance is 5% plus 0.4% per damage point, capped at 14%. For example, 10 damage gives 9%,
        // and 22.5 damage or more gives 14%.
        float chance = Math.min(0.14f, 0.05f + e.getAmount() * 0.004f);
        if (p.m_217043_().m_188501_() >= chance) {
            return;
        }
        HitZones.Surface sf = BloodCompat.zone(p, bullet);
        if (sf == null) {
            return;
        }
        String limb = PvpLocational.ppLimb(sf);
        if (limb.equals("HEAD")) {
            return;
        }
        if (count(p, limb) >= MAX_PER_LIMB) {
            return;
        }
        set(p, limb, count(p, limb) + 1);
    }

    // ---- Interacting ----

    /** Limb key to readable text: "LEFT_ARM" to "left arm", with the chest shown as the torso. */
    public static String nice(String limb) {
        // Strips the two-character "A_" or "S_" prefix, so "A_LEFT_ARM" becomes "left arm" and
        // "CHEST" becomes "torso".
        if (isArrow(limb) || isShrapnel(limb)) {
            limb = limb.substring(2);
        }
        return limb.toLowerCase(Locale.ROOT).replace('_', ' ').replace("chest", "torso");
    }

    /** An arrow (its key is "A_"-prefixed, with the PP limb after it) rather than a bullet. */
    public static boolean isArrow(String key) {
        return key != null && key.startsWith("A_");
    }

    /** The PP limb a count key stands for (bullets, arrows and shrapnel count against the same physical limb). */
    public static Object limbOfKey(String key) {
        return key == null ? null : PvpLocational.limbOf(isArrow(key) || isShrapnel(key) ? key.substring(2) : key);
    }

    /** True for a shrapnel key ("S_" followed by the PP limb). */
    public static boolean isShrapnel(String key) {
        return key != null && key.startsWith("S_");
    }

    /** Shrapnel count PP holds for one limb; 0 for a null limb. */
    public static int shrapnel(ServerPlayer p, Object limb) {
        return limb == null ? 0 : (int) PainData.getLimb(p, "hasLimbShrapnell", limb, 0f);
    }

    private static void setShrapnel(ServerPlayer p, Object limb, int n) {
        PainData.with(p, d -> {
            try {
                // The setter is looked up by the limb's enum class, so limb must be an Enum
                // constant. Any failure is swallowed and the count is left as it was.
                d.getClass().getMethod("setLimbShrapnell", ((Enum<?>) limb).getDeclaringClass(), int.class)
                        .invoke(d, limb, Math.max(0, n));
            } catch (Throwable ignored) {
                // left unchanged if PP has no such setter
            }
        });
    }

    /** Count behind a key: shrapnel from the PP data, bullets and arrows from our own compound. */
    public static int countOf(ServerPlayer p, String key) {
        return isShrapnel(key) ? shrapnel(p, limbOfKey(key)) : count(p, key);
    }

    /** 0 = hands, 1 = forceps (either hand), 2 = tweezers (either hand). */
    public static int heldTool(Player p) {
        // Forceps are checked first, so holding forceps and tweezers counts as forceps.
        if (p.m_21205_().m_41720_() instanceof ForcepsItem || p.m_21206_().m_41720_() instanceof ForcepsItem) {
            return FORCEPS;
        }
        if (isTweezers(p.m_21205_()) || isTweezers(p.m_21206_())) {
            return TWEEZERS;
        }
        return HANDS;
    }

    public static boolean isTweezers(ItemStack s) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        return id != null && id.m_135827_().equals("prototype_pain") && id.m_135815_().equals("tweezers");
    }

    /** Arrows lodged across all limbs; the arrow keys are "A_"-prefixed PP limb names. */
    public static int arrows(ServerPlayer p) {
        CompoundTag t = data(p);
        int n = 0;
        for (String k : t.m_128431_()) {
            if (isArrow(k)) {
                n += t.m_128451_(k);
            }
        }
        return n;
    }

    /**
     * Every 40 ticks, for each limb with something lodged: pain held at least at 15 per item, muscle worn down,
     * now and then a point of infection, skin capped at 85, and bleeding while sprinting or airborne.
     */
    private static void tick(TickEvent.PlayerTickEvent e) {
        // END phase only, so it runs once per tick. Every 40 ticks is two seconds at 20 ticks per
        // second.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || p.f_19797_ % 40 != 0) {
            return;
        }
        CompoundTag t = data(p);
        if (t.m_128456_()) {
            return;
        }
        boolean hard = p.m_20142_() || !p.m_20096_();
        for (String k : t.m_128431_()) {
            int n = t.m_128451_(k);
            // Keys that don't map to a PP limb, or that hold no count, are skipped.
            Object limb = PvpLocational.limbOf(k);
            if (n <= 0 || limb == null) {
                continue;
            }
            // This only raises pain, never lowers it. Two items keep the limb at 30 or more.
            if (PainData.getLimb(p, "getLimbPain", limb, 0f) < 15f * n) {
                PainData.setLimb(p, "setLimbPain", limb, 15f * n);
            }
            float m = PainData.getLimb(p, "getLimbMuscleHealth", limb, -1f);
            if (m > 0) {
                // Each pass takes 0.15 per item, so 3 items take 0.45 every 40 ticks. The -1
                // default skips the limb when the value can't be read.
                PainData.setLimb(p, "setLimbMuscleHealth", limb, Math.max(0f, m - 0.15f * n));
            }
            // now and then a fresh point of infection
            if (p.m_217043_().m_188501_() < 0.04f * n) {
                float inf = PainData.getLimb(p, "getLimbInfection", limb, 0f);
                PainData.setLimb(p, "setLimbInfection", limb, inf + 1f);
            }
            // the skin can't heal past 85 while something is lodged
            float sk = PainData.getLimb(p, "getLimbSkinHealth", limb, 100f);
            if (sk > 85f) {
                PainData.setLimb(p, "setLimbSkinHealth", limb, 85f);
            }
            if (hard) {
                float b = PainData.getLimb(p, "getLimbBleedRate", limb, 0f);
                // This keeps the existing rate if it is higher. Two items give at least 0.0005.
                PainData.setLimb(p, "setLimbBleedRate", limb, Math.max(b, 0.00025f * n));
            }
        }
    }

    /** Open the dig screen for the target's limb, or tell the user nothing is lodged there. */
    public static void start(ServerPlayer user, ServerPlayer target, String limb, int tool) {
        if (limb != null && countOf(target, limb) > 0) {
            ThermalNetwork.to(user,
                    new BulletPacket(1, target.m_19879_(), limb, tool, false, Math.min(3, countOf(target, limb)), null));
            return;
        }
        user.m_5661_(Component
                .m_237113_(target == user ? "You don't have anything lodged in you" : target.m_7755_().getString() + " has nothing lodged there")
                .m_130940_(ChatFormatting.GRAY), true);
    }

    // ---- Result ----

    /** Handles a start request (kind 3) and a dig result (kind 2) from the client. */
    public static void received(ServerPlayer sender, BulletPacket m) {
        if (m.kind == 3) {
            if (m.limb == null || m.limb.isEmpty()) {
                // Digging into yourself by hand needs an empty main hand.
                if (!sender.m_21205_().m_41619_()) {
                    return; // digging into yourself by hand needs an empty main hand
                }
                start(sender, sender, anyLimb(sender), HANDS);
                return;
            }
            // Start requests need the target within 3 blocks (the distance is squared).
            if (!(sender.m_9236_().m_6815_(m.target) instanceof ServerPlayer target)
                    || target.m_20280_(sender) > 3 * 3) {
                return;
            }
            int tool = heldTool(sender);
            if (isShrapnel(m.limb) && tool != FORCEPS) {
                return; // shrapnel needs forceps
            }
            start(sender, target, m.limb, tool);
            return;
        }
        if (m.kind != 2) {
            return;
        }
        // Allows 5 blocks here against 3 at start (distances are squared), so a little movement
        // during the dig doesn't lose the result.
        if (!(sender.m_9236_().m_6815_(m.target) instanceof ServerPlayer target)
                || target.m_20280_(sender) > 5 * 5) {
            return;
        }
        Object limb = limbOfKey(m.limb);
        if (limb == null || countOf(target, m.limb) <= 0) {
            return;
        }
        boolean arrow = isArrow(m.limb), shard = isShrapnel(m.limb);
        // Hand results are always accepted. Tool results need the same tool still held, checked
        // again here because the hand may have changed since the dig screen opened.
        if (m.tool != HANDS && heldTool(sender) != m.tool) {
            return; // the tool in hand no longer matches the one the dig was made with
        }
        boolean hands = m.tool == HANDS, tweezers = m.tool == TWEEZERS;
        // Slips come from the client, so they are clamped to 0..10 before they scale pain, skin
        // and bleeding.
        int slips = Math.min(10, Math.max(0, m.slips));
        // arrows do more harm coming out, shrapnel a little less
        float base = m.ok ? 1f : 0f, barbs = arrow ? 1.4f : (shard ? 0.8f : 1f);
        float toolPain = hands ? 25f : tweezers ? 14f : 8f, slipPain = hands ? 7f : tweezers ? 9f : 5f;
        // For example, a successful hand pull of a bullet with 2 slips gives (25 + 2*7) * 1 = 39
        // pain. A clean forceps pull of an arrow gives 8 * 1.4 = 11.2.
        float pain = (base * toolPain + slips * slipPain) * barbs;
        float skin = (base * (hands ? 4f : tweezers ? 2f : 1f) + slips * 1.5f) * barbs;
        float bleed = (base * (hands ? 0.0005f : tweezers ? 0.0003f : 0.00016f) + slips * 0.00008f) * barbs;
        // Every factor is positive, so pain is only zero for a failed pull with no slips.
        if (pain <= 0) {
            return; // a failed pull without slips does nothing
        }
        PainData.setLimb(target, "setLimbPain", limb, PainData.getLimb(target, "getLimbPain", limb, 0f) + pain);
        float s = PainData.getLimb(target, "getLimbSkinHealth", limb, -1f);
        if (s > 0) {
            PainData.setLimb(target, "setLimbSkinHealth", limb, Math.max(0f, s - skin));
        }
        if (hands && m.ok) {
            float mu = PainData.getLimb(target, "getLimbMuscleHealth", limb, -1f);
            if (mu > 0) {
                PainData.setLimb(target, "setLimbMuscleHealth", limb, Math.max(0f, mu - 3f));
            }
        }
        PainData.setLimb(target, "setLimbBleedRate", limb, PainData.getLimb(target, "getLimbBleedRate", limb, 0f) + bleed);
        String what = arrow ? "arrow" : shard ? "shrapnel" : "bullet";
        if (m.ok) {
            if (shard) {
                // Shrapnel lives in the PP data, not our compound, and setShrapnel never writes
                // below 0.
                setShrapnel(target, limb, shrapnel(target, limb) - 1);
            } else {
                set(target, m.limb, count(target, m.limb) - 1);
            }
            target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    arrow ? SoundEvents.f_11685_ : SoundEvents.f_12019_, SoundSource.PLAYERS, 0.5f, 0.6f);
            if (arrow) {
                // Runs after the decrement, so the arrows shown stuck in the body match the lodged
                // arrow count that remains.
                target.m_21317_(arrows(target));
                // sometimes the arrow can be kept, less often when pulled by hand
                if (sender.m_217043_().m_188501_() < (hands ? 0.4f : 0.7f)) {
                    ItemStack a = new ItemStack(Items.f_42412_);
                    // If the inventory is full, the arrow is dropped instead.
                    if (!sender.m_36356_(a)) {
                        sender.m_36176_(a, false);
                    }
                }
            }
            sender.m_5661_(Component
                    .m_237113_("You got the " + what + " out of "
                            + (sender == target ? "your " : target.m_7755_().getString() + "'s ") + nice(m.limb)
                            + (hands ? " (it tore the wound open)" : ""))
                    .m_130940_(ChatFormatting.GREEN), true);
            if (m.tool == FORCEPS) { // only forceps take wear
                // The main hand is used if it holds forceps, otherwise the off hand. The check at
                // the tool match guarantees one of them does.
                ItemStack f = sender.m_21205_().m_41720_() instanceof ForcepsItem ? sender.m_21205_() : sender.m_21206_();
                f.m_41622_(1, sender, pl -> pl.m_21190_(f == pl.m_21205_() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND));
            }
        } else if (slips > 0) {
            sender.m_5661_(Component
                            .m_237113_("You lost your grip on the " + what)
                            .m_130940_(ChatFormatting.RED), true);
        }
    }
}
