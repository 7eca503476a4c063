/*
 * Tracks a 0-to-100 stamina value per player in the player's persistent data. Jump, attack and
 * block-break events drain it, and a server tick running every fifth tick also adjusts it. Each
 * tick picks a rate from the player's activity, scales gains by hunger, thirst, blood and
 * temperature readings, and stores the clamped result. It then maps the value to a stage 0-4,
 * which chooses attribute multipliers, a break-speed factor and an advisory marker. Three
 * per-player maps hold the last sent packet hash, the break-speed factor read by the BreakSpeed
 * listener, and the last position used to detect movement; logout clears all three.
 */
package com.lk.thermal68.body;

import com.lk.nights68.WorldSettings;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.BodyPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.net.TraumaPacket;
import com.lk.thermal68.thirst.ThirstCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Exhaustion / stamina. 0..100 per player. Drains with exertion (jumping, combat,
 * mining, swimming, climbing, sprinting) and regenerates when calm; low hunger, thirst,
 * blood or an off temperature slow the recovery.
 * When depleted the player is slower in every measurable way (movement, attack speed,
 * damage, mining) — you can still run and fight, just not for long.
 * Syncs a simple “exhausted” flag and advisories to the client, and clears the
 * attribute modifiers when the mechanic does not apply to the player.
 */
public final class Stamina {
    private Stamina() {}
    public static final String KEY = "thermal68_stamina";

    /**
     * Fixed modifier ids let modifier() find the same entry on each call and replace or remove it,
     * rather than stacking new ones.
     */
    private static final UUID MOVE = UUID.fromString("5b2f9e7a-1c4d-4e8b-9a3c-670000000001");
    private static final UUID ATK_SPEED = UUID.fromString("5b2f9e7a-1c4d-4e8b-9a3c-670000000002");
    private static final UUID ATK_DMG = UUID.fromString("5b2f9e7a-1c4d-4e8b-9a3c-670000000003");

    /** Last body-packet hash sent to each player — re-send only on change. */
    private static final Map<UUID, Integer> SENT = new HashMap<>();
    /** Break-speed multiplier per player from the current stamina stage. */
    private static final Map<UUID, Float> MINE = new ConcurrentHashMap<>();
    /**
     * Position from the previous stamina tick, used to measure displacement over the five-tick
     * gap; on the first tick there is no entry, so movement reads as zero.
     */
    private static final Map<UUID, Vec3> LAST = new HashMap<>();

    /**
     * Hooks every handler on the Forge event bus; the logout listener removes each player's
     * entries from all three maps.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Stamina::tick);
        MinecraftForge.EVENT_BUS.addListener(Stamina::jumped);
        MinecraftForge.EVENT_BUS.addListener(Stamina::attacked);
        MinecraftForge.EVENT_BUS.addListener(Stamina::broke);
        MinecraftForge.EVENT_BUS.addListener(Stamina::breakSpeed);

        // Full stamina at login and after waking up.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            // Resets to 100 only when f_46443_ is false and on() holds.
            if (!event.getEntity().m_9236_().f_46443_ && on()) set(event.getEntity(), 100f);
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerWakeUpEvent event) -> set(event.getEntity(), 100f));
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            SENT.remove(event.getEntity().m_20148_());
            MINE.remove(event.getEntity().m_20148_());
            LAST.remove(event.getEntity().m_20148_());
        });
    }

    /**
     * Returns false while the server settings are null, which stops every drain and makes the tick
     * strip the modifiers.
     */
    public static boolean on() {
        WorldSettings settings = WorldSettings.server;
        return settings != null && settings.stamina;
    }

    public static float get(Player player) {
        CompoundTag tag = player.getPersistentData();
        // A player with no stored value counts as full, 100.
        return tag.m_128441_(KEY) ? tag.m_128457_(KEY) : 100f;
    }

    static void set(Player player, float value) {
        // Clamps to 0..100, so callers may pass any value; e.g. 3 minus 5 stores 0.
        player.getPersistentData().m_128350_(KEY, Math.max(0, Math.min(100, value)));
    }

    /** Instantly spends some stamina (harder when already exhausted). */
    public static void use(Player player, float amount) {
        if (!on() || player.m_7500_() || player.m_5833_()) return;
        // Below 25 the cost is 1.25 times: spending 2 at 20 leaves 17.5, while at 30 it leaves 28.
        float cur = get(player);
        set(player, cur - amount * (cur < 25 ? 1.25f : 1.0f));
    }

    /** 0 fresh … 4 spent. */
    public static int stage(float stamina) {
        // Bounds are exclusive: 75 is stage 0, 74.9 is stage 1, 10 is stage 3 and 9.9 is stage 4.
        if (stamina < 10) return 4;
        if (stamina < 25) return 3;
        if (stamina < 50) return 2;
        if (stamina < 75) return 1;
        return 0;
    }

    /** True when sprinting should be blocked (deep exhaustion). */
    public static boolean noSprint(Player player) {
        return on() && stage(get(player)) >= 3; // Exhausted / Spent
    }

    /* ── events ────────────────────────────────────────────────────────── */

    private static void jumped(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        use(player, 1.5f);
    }

    private static void attacked(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        double speed = player.m_21133_(Attributes.f_22283_);          // slower weapons cost more per swing
        // Cost is 3.2 divided by attack speed (floored at 0.5), then clamped to 0.8..4. Speed 1.6
        // costs 2.0, speed 4 costs 0.8, and speed 0.6 gives 5.33, capped at 4.
        use(player, (float) Math.max(0.8, Math.min(4.0, 3.2 / Math.max(0.5, speed))));
    }

    private static void broke(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        use(player, 0.35f);
    }

    private static void breakSpeed(PlayerEvent.BreakSpeed event) {
        Float mul = MINE.get(event.getEntity().m_20148_());
        // Only slowing factors are applied; a missing entry or 1.0 leaves the speed unchanged.
        if (mul != null && mul < 1.0f) event.setNewSpeed(event.getNewSpeed() * mul);
    }

    /* ── tick ──────────────────────────────────────────────────────────── */

    private static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Runs on every fifth tick, so each call stands for a quarter second.
        if (player.f_19797_ % 5 != 0) return;                         // 4 Hz
        if (!on() || player.m_7500_() || player.m_5833_() || !player.m_6084_()) {
            // Clears modifiers and sends a zero packet once when the player leaves the mechanic
            // (MINE still held an entry), and again every 100 ticks as a refresh; send() still
            // skips the packet if its hash is unchanged.
            if (MINE.remove(player.m_20148_()) != null || player.f_19797_ % 100 == 0) {
                clear(player);
                send(player, 0, List.of());
            }
            return;
        }

        float dt = 0.25f;                                             // seconds this call stands for
        float s = get(player);
        Vec3 pos = player.m_20182_();
        // put stores the current position and returns the previous one in a single step.
        Vec3 prev = LAST.put(player.m_20148_(), pos);
        double dx = prev == null ? 0 : pos.f_82479_ - prev.f_82479_;
        double dz = prev == null ? 0 : pos.f_82481_ - prev.f_82481_;
        double dy = prev == null ? 0 : pos.f_82480_ - prev.f_82480_; // vertical movement
        // Horizontal movement counts only above 0.1 blocks per call (squared distance 0.01);
        // vertical movement is left out of this check.
        boolean moving = dx * dx + dz * dz > 0.01;

        // ── compute regen/drain for this tick rate (positive = gain, negative = spend)
        float change;
        // Branches are checked in order and the first match wins; e.g. a player for whom both
        // m_6069_ and m_20142_ hold gets the swimming rate.
        if (player.m_5803_() || player.m_20159_()) {
            change = 4.0f;                                            // sleeping/riding → much faster regen
        } else if (player.m_6069_()) {
            change = -1.8f;                                           // swimming
        } else if (player.m_20069_() && !player.m_20096_()) {
            change = -0.6f;                                           // treading water
        } else if (player.m_6147_() && dy > 0.2) {
            change = -0.8f;                                           // climbing up
        } else if (player.m_20142_()) {
            change = -2.2f;                                           // sprinting
        } else if (!moving) {
            change = player.m_6144_() ? 3.5f : 3.0f;                  // resting / sneaking still
        } else {
            change = player.m_6144_() ? 1.6f : 1.0f;                  // walking / sneaking
        }
        // Gain multipliers stack: low hunger plus low blood give 0.5 x 0.6 = 0.3, so resting's 3.0
        // becomes 0.9 per second.
        if (change > 0) {
            float mul = 1.0f;
            if (player.m_36324_().m_38702_() < 6) mul *= 0.5f;        // hunger low
            // Any failure from the thirst lookup is ignored and leaves the factor unchanged.
            try { if (ThirstCompat.thirst(player) < 6) mul *= 0.6f; } catch (Throwable ignored) {}
            // A default of -1 marks a missing blood reading, which the check below skips.
            float blood = PainData.get(player, "getBloodVolume", -1f);
            if (blood >= 0 && blood < 4.2f) mul *= 0.6f;              // blood loss
            float temp = PainData.get(player, "getTemperature", 37f);
            if (temp > 38.5f || temp < 35.5f) mul *= 0.7f;            // overheating / freezing
            change *= mul;
        } else {
            float temp = PainData.get(player, "getTemperature", 37f);
            if (temp > 38.5f) change *= 1.3f;                         // hot body spends extra when active
        }
        // Change is per second and is scaled by dt: sprinting at 38.6 degrees costs 2.2 x 1.3 x
        // 0.25 = 0.715 per call.
        s = Math.max(0f, Math.min(100f, s + change * dt));
        set(player, s);

        int st = stage(s);
        float move = 1.0f, atk = 1.0f, dmg = 1.0f, mine = 1.0f;
        // Stage 0 keeps every factor at 1.0, so modifier() removes all three modifiers.
        switch (st) {
            case 1 -> atk = 0.95f;
            case 2 -> { move = 0.92f; atk = 0.85f; mine = 0.9f; }
            case 3 -> { move = 0.85f; atk = 0.7f; dmg = 0.85f; mine = 0.75f; }
            case 4 -> { move = 0.75f; atk = 0.55f; dmg = 0.7f; mine = 0.6f; }
        }
        // Sprinting while exhausted → additional slowdown + sprint stopped.
        if (st >= 3 && player.m_20142_()) {
            // At stage 4 this gives 0.75 / 1.3, about 0.577 of base speed.
            move /= 1.3f;
            player.m_6858_(false); // stop sprinting immediately
        }

        // MULTIPLY_TOTAL takes the factor minus one, e.g. 0.85 becomes -0.15.
        modifier(player, Attributes.f_22279_, MOVE, move - 1.0f);
        modifier(player, Attributes.f_22283_, ATK_SPEED, atk - 1.0f);
        modifier(player, Attributes.f_22281_, ATK_DMG, dmg - 1.0f);
        MINE.put(player.m_20148_(), mine);

        List<TraumaPacket.M> markers = new ArrayList<>();
        switch (st) {
            case 1 -> markers.add(new TraumaPacket.M("stamina", 1, "Winded",
                    List.of("You're breathing hard.", "Swings are a little slower. Slow down to get your breath back.")));
            case 2 -> markers.add(new TraumaPacket.M("stamina", 2, "Tired",
                    List.of("Your legs are heavy.", "Slower on your feet, slower swings and digging.")));
            case 3 -> markers.add(new TraumaPacket.M("stamina", 3, "Exhausted",
                    List.of("You can't sprint.", "Slow, weak blows. Stand still or sit down to recover.")));
            case 4 -> markers.add(new TraumaPacket.M("stamina", 4, "Spent",
                    List.of("Nothing left in you.", "No sprinting, barely a jog, weak and slow at everything. Rest.")));
        }
        // The flag is 1 at stages 3 and 4, and stage 0 sends an empty marker list.
        send(player, st >= 3 ? 1 : 0, markers);
    }

    private static void send(ServerPlayer player, int exhausted, List<TraumaPacket.M> markers) {
        BodyPacket packet = new BodyPacket(0, exhausted, markers);
        // Only the hash of the last packet per player is kept; a packet is sent when no earlier
        // hash exists or the new one differs.
        int hash = packet.hashCode();
        Integer prev = SENT.put(player.m_20148_(), hash);
        if (prev == null || prev != hash) ThermalNetwork.to(player, packet);
    }

    /** Removes the stamina attribute modifiers. */
    private static void clear(Player player) {
        // Passing zero makes modifier() remove each entry if present.
        modifier(player, Attributes.f_22279_, MOVE, 0);
        modifier(player, Attributes.f_22283_, ATK_SPEED, 0);
        modifier(player, Attributes.f_22281_, ATK_DMG, 0);
    }

    private static void modifier(Player player, Attribute attribute, UUID id, double amount) {
        AttributeInstance inst = player.m_21051_(attribute);
        if (inst == null) return;
        AttributeModifier current = inst.m_22111_(id);
        // A near-zero amount means no modifier, so any existing one is removed.
        if (Math.abs(amount) < 0.0001) {
            if (current != null) inst.m_22120_(id);
            return;
        }
        // An equal existing modifier is left in place, so a steady stage causes no attribute
        // changes; a different one is removed before the new one is added under the same id.
        if (current != null && Math.abs(current.m_22218_() - amount) < 0.0001) return;
        if (current != null) inst.m_22120_(id);
        inst.m_22118_(new AttributeModifier(id, "Stamina", amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }
}
