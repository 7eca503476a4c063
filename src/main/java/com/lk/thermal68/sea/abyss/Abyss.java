package com.lk.thermal68.sea.abyss;

import com.lk.nights68.SeaTypes;
import com.lk.nights68.WorldSettings;
import com.lk.thermal68.net.TraumaPacket;
import com.lk.thermal68.sea.Pressure;
import com.lk.thermal68.sea.deep.Deep;
import com.lk.thermal68.sea.deep.DeepEvents;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Per-player upkeep of the abyss: suit effects, vent warmth, the resonator
 * read-out, night vision in dark deep water and the dive light.
 */
public final class Abyss {
    private Abyss() {}

    /** Id of the advanced suit's swim-speed modifier. */
    private static final UUID ADV_SWIM = UUID.fromString("9d0f6a51-4b9e-4b07-8a3e-70a000000001");

    /** Per-player state, three ints. */
    private static final java.util.Map<UUID, int[]> STATE =
            new java.util.HashMap<>();

    /** Whether each player was near a vent block at the last check. */
    static final java.util.Map<UUID, Boolean> NEAR_VENT =
            new java.util.HashMap<>();

    /**
     * Logout drops all per-player state and turns a placed dive light back into water.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Abyss::tick);
        MinecraftForge.EVENT_BUS.addListener(
                (PlayerEvent.PlayerLoggedOutEvent e) ->
                        { STATE.remove(e.getEntity().m_20148_()); clearLight(e.getEntity());
                          NEAR_VENT.remove(e.getEntity().m_20148_()); });
    }

    public static boolean on() {
        WorldSettings s = WorldSettings.server;
        return s != null && s.ocean && s.abyss;
    }

    /** How far below sea level the player's eyes are, in blocks. */
    public static int depth(Player player) {
        int sea = player.m_9236_().m_5736_();
        // Eyes above sea level give 0. Example: sea level 63 and eyes at y=-240.5, which floors to
        // -241, give a depth of 304.
        return Math.max(0, sea - (int) Math.floor(player.m_20188_()));
    }

    /**
     * The abyss level the player needs gear for: more than 300 blocks below sea
     * level and either in water or at or below y=-150; otherwise 0.
     */
    public static int required(Player player) {
        // Depth alone is not enough: out of the water, the player must also be at or below y=-150.
        if (depth(player) <= 300) return 0;
        if (!player.m_20069_() && player.m_20186_() > -150) return 0;
        return AbyssGen.level(player.m_20188_());
    }

    public static void second(ServerPlayer player, boolean oxygen,
                              List<TraumaPacket.M> moodles, float[] chill) {
        if (!on() || player.m_7500_() || player.m_5833_()) return;
        int[] state = STATE.computeIfAbsent(player.m_20148_(), k -> new int[3]);
        ServerLevel level = (ServerLevel) player.m_284548_();
        int needed = required(player);
        int rating = Suits.rating(player);
        int level_ = AbyssGen.level(player.m_20188_());
        Suits.Kind kind = Suits.kind(player);
        int water = Pressure.water(player);
        int rated = Pressure.rated(player);
        // Refreshed on every call and read by deepChill, which therefore sees the value from the
        // last call.
        NEAR_VENT.put(player.m_20148_(),
                SeaTypes.on("vents") && player.m_20186_() < -150
                        && nearVent(level, player.m_20183_()));

        // hard-shell: slows the wearer while worn
                    if (kind == Suits.Kind.HARDSHELL) {
                        // The effect lasts 40 ticks and lapses unless this runs again within that
                        // time.
                        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                                net.minecraft.world.effect.MobEffects.f_19597_, 40, 1, false, false, true));
                    }
                    // Passing false outside the water, or when not in the advanced suit, removes
                    // the modifier.
                    advancedSwim(player, kind == Suits.Kind.ADVANCED && player.m_20069_());
                    resonator(player, water, rated);
        DeepEvents.second(player, moodles);
    }

    private static boolean hasAnyPiece(Player player) {
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (player.m_6844_(slot).m_41720_() instanceof Suits.SuitItem) return true;
        }
        return false;
    }

    /** Crushing moodle, damage, internal bleeding and chest/head pain, all
     *  growing with the number of levels of protection lacking. */
    private static void crush(ServerPlayer player, int i, java.util.List<TraumaPacket.M> moodles) {
        moodles.add(new TraumaPacket.M("pressure", 4, "Crushing",
                List.of("The water is crushing you.", "Go up, or you die.")));
        player.m_6469_(player.m_269291_().m_269264_(), 2f + 3f * i);
        com.lk.thermal68.medical.PainData.set(player, "setInternalBleeding", Math.min(1f, 0.10f * i));
        Object[] parts = com.lk.thermal68.medical.PainData.limbs();
        if (parts != null) for (Object p : parts) if (p.toString().equals("CHEST") || p.toString().equals("HEAD"))
            com.lk.thermal68.medical.PainData.setLimb(player, "setLimbPain", p,
                    Math.min(100f, com.lk.thermal68.medical.PainData.getLimb(player, "getLimbPain", p, 0f) + 10f * i));
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                "The pressure is crushing you!").m_130940_(net.minecraft.ChatFormatting.DARK_RED), true);
    }

    /** Any vent block within 5 blocks horizontally, 5 below or 3 above. */
    private static boolean nearVent(ServerLevel level, BlockPos at) {
        // The box is 11 x 9 x 11 = 1089 positions, checked one by one.
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-5, -5, -5), at.m_7918_(5, 3, 5))) {
            if (level.m_8055_(p).m_60713_(com.lk.thermal68.sea.abyss.AbyssBlocks.VENT.get())) return true;
        }
        return false;
    }

    /** Adds the advanced suit's +30% swim-speed modifier while {@code on},
     *  removes it otherwise. */
    private static void advancedSwim(Player player, boolean on) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance a =
                player.m_21051_(net.minecraftforge.common.ForgeMod.SWIM_SPEED.get());
        if (a == null) return;
        // Checked first because a modifier with the same id cannot be added twice.
        boolean has = a.m_22111_(ADV_SWIM) != null;
        // MULTIPLY_BASE adds 30% of the base value: a base of 1.0 becomes 1.3.
        if (on && !has) a.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                ADV_SWIM, "Advanced suit", 0.30, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE));
        else if (!on && has) a.m_22120_(ADV_SWIM);
    }

    /** Temperature offset for a player in water at or below y=-150: warm near a
     *  vent, otherwise colder with each abyss level and a tenth of that in a suit. */
    public static float deepChill(Player player) {
        if (!on() || !SeaTypes.on("abyss_cold") || !player.m_20069_()
                || player.m_20186_() > -150) return 0f;
        // Uses the vent flag stored by the last call of second.
        if (Boolean.TRUE.equals(NEAR_VENT.get(player.m_20148_()))) return 6f;
        // Example: abyss level 3 gives -10, or -1.0 with any suit rating above 0.
        float cold = -7f - AbyssGen.level(player.m_20186_());
        return Suits.rating(player) > 0 ? cold * 0.10f : cold;
    }

    /** Action-bar read-out while holding a resonator or a sonar map: depth and
     *  zone, water above against the rated depth, and bearings to the way down,
     *  the nearest beacon and, in level 4, the vault. */
    private static void resonator(ServerPlayer player, int water, int rated) {
        // A held sonar map shows the read-out even while the resonator feature is off.
        boolean map = SeaTypes.on("sonar_map") && (player.m_21205_().m_150930_(
                com.lk.thermal68.sea.deep.DeepItems.SONAR_MAP.get())
                || player.m_21206_().m_150930_(com.lk.thermal68.sea.deep.DeepItems.SONAR_MAP.get()));
        if (!map && !SeaTypes.on("resonator")) return;
        if (!map && !player.m_21205_().m_150930_(Suits.RESONATOR.get())
                && !player.m_21206_().m_150930_(Suits.RESONATOR.get())) return;
                    ServerLevel level = (ServerLevel) player.m_284548_();
                    int lv = AbyssGen.level(player.m_20188_());
                    StringBuilder line = new StringBuilder(
                            "Depth " + depth(player) + " (" + AbyssGen.NAMES[lv] + ")");
                    line.append("  water above ").append(water).append(" / rated ").append(rated);
                    if (AbyssGen.present(level)) {
                        BlockPos target = null;
                        String tag = "";
                        // Level 1 points to the nearest mouth; other levels up to 4 point to a
                        // pit.
                        if (lv == 1) {
                            var mouth = AbyssGen.nearestMouth(level, player.m_146903_(), player.m_146907_());
                            if (mouth.isPresent()) { target = mouth.get(); tag = "way down"; }
                        } else if (lv <= 4) {
                            target = AbyssGen.nearestPit(level.m_7328_(),
                                    player.m_146903_(), player.m_146907_(), lv);
                            tag = "pit down";
                        }
                        if (target != null) {
                            double dx = target.m_123341_() - player.m_20185_();
                            double dz = target.m_123343_() - player.m_20189_();
                            int dist = (int) Math.sqrt(dx * dx + dz * dz);
                            String[] dirs = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
                            // atan2(-dx, dz) is 0 for a target toward +z (south) and -90 toward
                            // +x. Dividing by 45 and rounding picks one of eight sectors, so +x
                            // gives index 6, "E".
                            String dir = dirs[Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(-dx, dz)) / 45.0), 8)];
                            line.append("  ").append(tag).append(": ").append(dist).append(" ").append(dir);
                        }
                        // nearest placed beacon within 512 blocks, or the old beacon if that is closer
                        BlockPos best = null;
                        if (SeaTypes.on("dive_beacons")) {
                            double bd = Double.MAX_VALUE;
                            for (BlockPos b : com.lk.thermal68.sea.deep.DeepBlocks.Beacons.near(
                                    level, player.m_20183_(), 512)) {
                                if (b.m_123331_(player.m_20183_()) < bd) { bd = b.m_123331_(player.m_20183_()); best = b; }
                            }
                            BlockPos old = Deep.oldBeacon(
                                    level.m_7328_(), player.m_146903_(), player.m_146907_(), lv);
                            // The old beacon wins when no placed beacon was found, or when it is
                            // closer.
                            if (old != null && (best == null
                                    || old.m_123331_(player.m_20183_()) < bd)) best = old;
                        }
                        if (best != null) line.append("  beacon: ").append(bearing(player, best));
                        if (lv == 4 && SeaTypes.on("trench_vault")) {
                            BlockPos vault = Deep.nearestVault(level.m_7328_(),
                                    player.m_146903_(), player.m_146907_());
                            if (vault != null) line.append("  vault: ").append(bearing(player, vault));
                        }
            }
            // Red once the water above is within 20 of the rated depth, e.g. 180 against a rating
            // of 200.
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(line.toString()).m_130940_(
                    water >= rated - 20 ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.AQUA), true);
    }

    /** Distance and 8-point compass direction to a position. */
    static String bearing(Player player, BlockPos to) {
        double dx = to.m_123341_() - player.m_20185_();
        double dz = to.m_123343_() - player.m_20189_();
        String[] dirs = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        // Example: a target 100 blocks toward +x reads "100 E".
        return (int) Math.sqrt(dx * dx + dz * dz) + " "
                + dirs[Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(-dx, dz)) / 45.0), 8)];
    }

    // ---- every 5 ticks for server players ----

    private static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only at the end of a tick, on the server, on every fifth tick of the player's age.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)
                || p.f_19797_ % 5 != 0) return;
        boolean abyssal = on() && SeaTypes.on("dark_water") && !p.m_5833_();
        boolean submerged = p.m_204029_(net.minecraft.tags.FluidTags.f_13131_);
        // ---- dark deep water takes night vision away; a diver's night-vision
        // curio or the advanced suit keeps one topped up. Another night vision
        // is saved on the player and given back once out of the dark water. ----
        CompoundTag pd = p.getPersistentData();
        boolean blackout = DeepEvents.blackout(p);
        boolean fixture = !blackout && SeaTypes.on("suits")
                && (com.lk.thermal68.sea.Curio.first(p, "night_vision")
                        .m_150930_(Suits.DIVER_NV.get())
                        || Suits.kind(p) == Suits.Kind.ADVANCED);
        if (abyssal && submerged) {
            var cur = p.m_21124_(net.minecraft.world.effect.MobEffects.f_19611_);
            if (fixture) {
                // The player's own effect is saved and hidden before ours takes its place.
                if (cur != null && !pd.m_128471_("t68_diver_nv")) {
                    pd.m_128405_("t68_nv_t", cur.m_19557_());
                    pd.m_128405_("t68_nv_a", cur.m_19564_());
                    p.m_21195_(net.minecraft.world.effect.MobEffects.f_19611_);
                    cur = null;
                }
                // Topped back to 300 once under 260 ticks. Checked every 5 ticks, it never runs
                // out while the fixture is kept.
                if (cur == null || cur.m_19557_() < 260)
                    p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.f_19611_, 300, 0, false, false, false));
                // The flag marks the effect as ours, so it is later removed rather than saved.
                pd.m_128379_("t68_diver_nv", true);
            } else if (cur != null && !pd.m_128471_("t68_diver_nv")) {
                // The player's own effect is saved with duration and amplifier; the saved duration
                // does not count down while it is hidden.
                pd.m_128405_("t68_nv_t", cur.m_19557_());
                pd.m_128405_("t68_nv_a", cur.m_19564_());
                p.m_21195_(net.minecraft.world.effect.MobEffects.f_19611_);
            } else if (cur != null) {
                // Our own effect, left after the curio or suit is gone, is dropped without saving.
                p.m_21195_(net.minecraft.world.effect.MobEffects.f_19611_);
            }
        } else {
            // Ours is removed before the saved effect is given back; the reverse order would wipe
            // the restored effect.
            if (pd.m_128471_("t68_diver_nv")) {
                p.m_21195_(net.minecraft.world.effect.MobEffects.f_19611_);
                pd.m_128473_("t68_diver_nv");
            }
            if (pd.m_128441_("t68_nv_t")) {
                p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19611_,
                        pd.m_128451_("t68_nv_t"), pd.m_128451_("t68_nv_a")));
                pd.m_128473_("t68_nv_t");
                pd.m_128473_("t68_nv_a");
            }
        }
        // ---- the dive light: switched on in either hand and charged, it keeps
        // a light block at eye level in the water and drains its charge ----
        ItemStack dive = ItemStack.f_41583_;
        // When both hands hold a switched-on light, the off-hand one is used.
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack s = p.m_21120_(h);
            if (s.m_150930_(Suits.DIVE_LIGHT.get())
                    && Suits.DiveLight.on(s)) dive = s;
        }
        if (!dive.m_41619_() && submerged && !blackout && SeaTypes.on("suits")
                && com.lk.electrical68.item.Chargeables.getCharge(dive) > 0) {
            // On every 20th tick, once a second, a sixth of a charge unit is used: 10 units a
            // minute.
            if (p.f_19797_ % 20 == 0 && !p.m_150110_().f_35937_)
                com.lk.electrical68.item.Chargeables.setCharge(dive,
                        com.lk.electrical68.item.Chargeables.getCharge(dive) - 0.16666667F);
            BlockPos at = BlockPos.m_274446_(p.m_146892_());
            BlockPos was = LIGHT.get(p.m_20148_());
            // The light moves only when the eye block changes. The old one is cleared first, so
            // each player keeps at most one.
            if (!at.equals(was)) {
                clearLight(p);
                // only a water source block is replaced, so no world block is lost
                if (p.m_9236_().m_8055_(at).m_60713_(net.minecraft.world.level.block.Blocks.f_49990_)
                        && p.m_9236_().m_6425_(at).m_76170_()) {
                    p.m_9236_().m_7731_(at, net.minecraft.world.level.block.Blocks.f_152480_
                            .m_49966_().m_61124_(net.minecraft.world.level.block.LightBlock.f_153657_, 15)
                            .m_61124_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_, true), 3);
                    LIGHT.put(p.m_20148_(), at);
                }
            }
        } else clearLight(p);
    }

    private static final java.util.Map<UUID, BlockPos> LIGHT = new java.util.HashMap<>();

    private static void clearLight(Player p) {
        BlockPos was = LIGHT.remove(p.m_20148_());
        // Water is put back only while the light block is still there, so a block placed over it
        // in the meantime is kept.
        if (was != null && p.m_9236_().m_8055_(was).m_60713_(net.minecraft.world.level.block.Blocks.f_152480_))
            p.m_9236_().m_7731_(was, net.minecraft.world.level.block.Blocks.f_49990_.m_49966_(), 3);
    }

    static boolean overworld(net.minecraft.world.level.Level level) {
        return level.m_46472_() == net.minecraft.world.level.Level.f_46428_;
    }
}
