/*
 * Runs each player's diving state from the server's end-of-tick player event. Every tick it
 * decides whether the player breathes through a snorkel, from a worn tank or backtank, or on
 * trained lungs. Once a second it then drains the tank by pressure, builds the status moodles,
 * toggles the fin attributes, runs the ocean subsystems and sends a HUD packet. Per-player maps
 * keyed by UUID carry state between those two stages and are cleared when the player logs out.
 * Separate hurt and drop listeners reward spear kills, and held navigation items print an
 * action-bar line. Nothing here fires until register() has run.
 */
package com.lk.thermal68.sea;

import com.lk.nights68.WorldSettings;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.SeaPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.net.TraumaPacket;
import com.lk.thermal68.sea.abyss.Abyss;
import com.lk.thermal68.sea.abyss.Suits;
import com.lk.thermal68.sea.deep.DeepEvents;
import com.lk.thermal68.sea.life.ScaleArmor;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Server-side diving: air (tank / snorkel), breath training, thin air, fins, spearfishing and navigation. */
public final class Diving {
    private Diving() {}

    /**
     * Name of the sub-tag inside the player's persistent data where the trained "lung" value
     * lives.
     */
    public static final String KEY = "thermal68_sea";
    /**
     * A fixed UUID lets finsOnLand find and remove its own modifier later, rather than stacking a
     * new one each second.
     */
    private static final UUID FIN_LAND = UUID.fromString("7a1e2c44-2f0b-4b3a-9d4e-66a000000002");
    /**
     * Hash of the last SeaPacket sent to each player; send() compares against it to skip unchanged
     * packets.
     */
    private static final java.util.Map<UUID,Integer> SENT = new java.util.HashMap<>();
    private static final java.util.Map<UUID,float[]> EARS = new java.util.HashMap<>();
    /**
     * Set on any tick the player breathes from a tank, then removed by the once-a-second drain, so
     * air is charged only for seconds in which the tank was used.
     */
    private static final java.util.Map<UUID,Boolean> USED_TANK = new java.util.HashMap<>();
    /**
     * Cached chart answer per player, paired with the world time it was computed in CHART_AT.
     */
    private static final java.util.Map<UUID,String> CHART = new java.util.HashMap<>();
    private static final java.util.Map<UUID,Long> CHART_AT = new java.util.HashMap<>();

    /**
     * Subscribes the tick, hurt and drop handlers plus a logout cleanup, and then chains to
     * SeaFinds.register().
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Diving::tick);
        MinecraftForge.EVENT_BUS.addListener(Diving::hurt);
        MinecraftForge.EVENT_BUS.addListener(Diving::drops);
        // Logout drops every per-player map entry, so the maps only hold players currently online.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e)
                -> { var id = e.getEntity().m_20148_(); SENT.remove(id); EARS.remove(id); USED_TANK.remove(id); CHART.remove(id); CHART_AT.remove(id); });
        SeaFinds.register();
    }

    /**
     * Creates the sub-tag on first use, so callers always get a writable tag that persists with
     * the player.
     */
    static CompoundTag data(Player p) {
        CompoundTag root = p.getPersistentData();
        if (!root.m_128441_(KEY)) root.m_128365_(KEY, new CompoundTag());
        return root.m_128469_(KEY);
    }

    private static boolean wearing(Player p, EquipmentSlot slot, Item item) {
        return p.m_6844_(slot).m_150930_(item);
    }

    /** Wet-suit effectiveness 0..1: pieces worn, or a full dive suit / scale armor. */

    public static float wetsuit(Player p) {
        // A full dive suit or scale armor short-circuits to 1; otherwise the top and the pants
        // each add 0.5, so one piece gives 0.5.
        if (!com.lk.nights68.SeaTypes.on("dive_gear")) return 0f; // 'dive gear' off: no wet suit benefit
        if (Suits.rating(p) > 0 || ScaleArmor.full(p) != null) return 1f;
        float s = 0f;
        if (wearing(p, EquipmentSlot.CHEST, SeaItems.WETSUIT_TOP.get())) s += 0.5f;
        if (wearing(p, EquipmentSlot.LEGS, SeaItems.WETSUIT_PANTS.get())) s += 0.5f;
        return s;
    }

    /** True if the snorkel snout is above the water surface. */
    private static boolean tubeClear(Player p) {
        // Samples the block one above eye height; the tube counts as clear only if that block
        // holds no fluid and the state check on it is false.
        BlockPos up = BlockPos.m_274561_(p.m_20185_(), p.m_20188_() + 1.0, p.m_20189_());
        return p.m_9236_().m_6425_(up).m_76178_()
                && !p.m_9236_().m_8055_(up).m_60828_(p.m_9236_(), up);
    }

    /** The most oxygen a breath can give (100 = full); lower above y 320 in the overworld with the sky add-on. */
    public static float airCap(Player p) {
        var w = com.lk.nights68.WorldSettings.server;
        // The cap stays at 100 unless world settings are loaded, skyAdd is positive, thin_air is
        // on and the player is in the overworld.
        if (w == null || w.skyAdd <= 0 || !com.lk.nights68.SeaTypes.on("thin_air") || p.m_9236_().m_46472_() != Level.f_46428_) return 100f;
        double y = p.m_20186_();
        if (y <= 320) return 100f;
        // The fraction climbs across skyAdd blocks above y 320; for example, with skyAdd 64 at y
        // 352, frac is 0.5 and the cap is 95 - 12.5 = 82.5.
        float frac = (float) Mth.m_14008_((y - 320) / w.skyAdd, 0.0, 1.0);
        return 95f - 25f * frac; // 95 just above y 320, down to 70 at the top
    }

    /** Breathing from a tank or snorkel: cancels the oxygen drain and refills at least 0.5 per tick. */
    private static void breathe(ServerPlayer p) {
        // A result of -1 means no oxygen value is available, so the method does nothing; at 100
        // there is nothing to refill.
        float o = PainData.get(p, "getOxygen", -1);
        if (o < 0 || o >= 100) return;
        float rate = PainData.get(p, "getOXYGEN_DRAIN", 0.05f);
        float refill = Math.max(PainData.get(p, "getOXYGEN_REPLENISH", 0.05f), 0.5f);
        // Adding the drain back cancels this tick's loss, and the refill is floored at 0.5; for
        // example, o 40 with a 0.05 drain and a 0.05 replenish gives 40.55.
        PainData.set(p, "setOxygen", Math.min(100f, o + rate + refill));
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        // Acts only in the END phase and only for server players.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        WorldSettings w = WorldSettings.server;
        boolean ocean = w != null && w.ocean;
        // Dead or spectating players are handled at tick offset 7, the same second boundary used
        // by the main once-a-second block.
        if (!p.m_6084_() || p.m_5833_()) {
            // Dead or spectating: drop the fin drag and clear the HUD.
            if (p.f_19797_ % 20 == 7) { finsOnLand(p, false); send(p, 0, 0, java.util.List.of(), null); }
            return;
        }

        UUID id = p.m_20148_();
        boolean under = p.m_204029_(FluidTags.f_13131_);
        boolean snorkel = under && com.lk.nights68.SeaTypes.on("snorkel") && wearing(p, EquipmentSlot.HEAD, SeaItems.SNORKEL.get()) && tubeClear(p);

        // 1) Oxygen: snorkel tube, a tank (curio / CreateTank backtank), or bare-lung breath-holding.
        ItemStack tank = Curio.first(p, "dive_tank");
        boolean hasTank = tank.m_41720_() instanceof SeaItems.TankItem;
        // The backtank is only looked up when there is no tank item, so hasTank and create are
        // never both true.
        ItemStack backtank = hasTank ? ItemStack.f_41583_ : CreateTank.worn(p);
        boolean create = !backtank.m_41619_();
        // Backtank units are multiplied by 20 to match tank air, which the HUD later reads as
        // ticks (air / 20 = seconds).
        int air = hasTank ? SeaItems.TankItem.air(tank) : create ? CreateTank.air(backtank) * 20 : 0;
        float cap = airCap(p); // below 100 high up in thin air
        // Tank breathing needs air left and either submersion or thin air, and a working snorkel
        // always takes precedence over it.
        boolean onTank = (hasTank || create) && air > 0 && (under || cap < 100) && !snorkel;
        if (snorkel || onTank) {
            // Tops the vanilla air back to its maximum every tick while breathing through gear.
            p.m_20301_(p.m_6062_());
            breathe(p);
            if (onTank) USED_TANK.put(id, true); // consumed after the pressure-scaled step below
        } else if (under && com.lk.nights68.SeaTypes.on("breath_training")) {
            // Trained lungs: a chance each tick to win back a point of air and oxygen.
            float lung = data(p).m_128457_("lung");
            // The bonus grows linearly to 0.5 at 3600 lung. The per-tick chance is
            // bonus/(1+bonus): lung 1800 gives a bonus of 0.25 and a 20% chance, and the maximum
            // gives one in three.
            float bonus = Math.min(0.5f, (lung / 3600f) * 0.5f);
            if (bonus > 0 && p.m_217043_().m_188501_() < bonus / (1f + bonus)) {
                if (p.m_20146_() < p.m_6062_()) p.m_20301_(p.m_20146_() + 1);
                float o = PainData.get(p, "getOxygen", -1);
                if (o >= 0 && o < 100) PainData.set(p, "setOxygen", Math.min(100f, o + PainData.get(p, "getOXYGEN_DRAIN", 0.05f)));
            }
        }
        // Everything below runs once a second, at tick offset 7.
        if (p.f_19797_ % 20 != 7) return;

        java.util.List<TraumaPacket.M> moodles = new java.util.ArrayList<>();

        // 2) Pressure at depth; the result scales the tank's air use.
        float press = Pressure.second(p, onTank, moodles);

        // 3) Take this second's air from the tank, scaled by pressure.
        if (create && Boolean.TRUE.equals(USED_TANK.remove(id)) && !p.m_150110_().f_35937_
                && !CreateTank.helmet(p)) {
            // A backtank loses the pressure rounded to whole units, but at least 1 per second;
            // press 2.6 costs 3 units. The drain is skipped while the abilities flag is set or
            // while CreateTank.helmet reports true.
            int a = Math.max(0, CreateTank.air(backtank) - Math.max(1, Math.round(press)));
            CreateTank.setAir(backtank, a);
            air = a * 20;
            if (a == 0) p.m_5661_(Component.m_237113_("Your backtank's empty!").m_130940_(ChatFormatting.RED), false);
        }
        if (hasTank && Boolean.TRUE.equals(USED_TANK.remove(id)) && !p.m_150110_().f_35937_) {
            // A tank loses 20 × press ticks of air, so press 1.5 costs 30. The 1e9 clamp keeps the
            // float within int range.
            air = (int) Math.max(0, air - Math.min(1_000_000_000f, 20f * press));
            SeaItems.TankItem.setAir(tank, air);
            // The thirty-second warning fires only in the second the air falls through 600. With
            // press 1, going from 610 to 590 passes because 590 is greater than 580.
            if (air == 0) p.m_5661_(Component.m_237113_("Your tank's empty!").m_130940_(ChatFormatting.RED), false);
            else if (air <= 600 && air > 600 - Math.min(1_000_000_000f, 20f * press)) p.m_5661_(Component.m_237113_("Thirty seconds of air left in your tank.").m_130940_(ChatFormatting.GOLD), true);
        }

        // 4) Breath moodle: snorkel / tank / lungs.
        if (snorkel) moodles.add(new TraumaPacket.M("snorkel", 1, "Snorkeling", List.of("Breathing through the snorkel.", "Go more than a block under and the tube floods.")));
        // The tank moodle shows whenever a tank is worn and the player is either submerged or
        // breathing from it.
        if ((hasTank || create) && (under || onTank)) {
            int max = hasTank ? ((SeaItems.TankItem) tank.m_41720_()).max : CreateTank.max(backtank) * 20;
            float f = (float) air / max;
            // Levels step from 1 (at least half full) through 2 (under half) and 3 (under a
            // quarter) to 4 (empty).
            int lv = air <= 0 ? 4 : f < 0.25f ? 3 : f < 0.5f ? 2 : 1;
            String title = air <= 0 ? "Tank Empty" : f < 0.25f ? "Low on Air" : f < 0.5f ? "Air Getting Low" : "On Air";
            // Air in ticks becomes minutes and seconds; for example, 2500 ticks is 125 s, shown as
            // "2:05".
            moodles.add(new TraumaPacket.M("tank", lv, title, List.of(air <= 0 ? "Nothing left to breathe: get to the surface."
                    : "About " + (air / 20) / 60 + ":" + String.format("%02d", (air / 20) % 60) + " of air left.")));
        }
        if (under && !snorkel && !onTank && com.lk.nights68.SeaTypes.on("breath_training")) {
            CompoundTag d = data(p);
            // One point per second held under, up to 3600 (half again as long a breath).
            float lung = Math.min(3600f, d.m_128457_("lung") + 1f);
            d.m_128350_("lung", lung);
            // A message appears every 600 points; 1800 points reads as 25% longer breath.
            if ((int) lung % 600 == 0 && lung > 0) p.m_5661_(Component.m_237113_("Your lungs are getting used to this (" + Math.round(lung / 3600f * 50) + "% longer breath).").m_130940_(ChatFormatting.AQUA), true);
        }
        // Thin air clamps oxygen down to the cap each second. Level 1 covers caps of 90 or more,
        // level 2 covers 80 or more, and anything lower is level 3.
        if (cap < 100 && !onTank) { // thin air limits each breath unless on a tank
            float o = PainData.get(p, "getOxygen", -1);
            if (o > cap) PainData.set(p, "setOxygen", cap);
            int lv = cap >= 90 ? 1 : cap >= 80 ? 2 : 3;
            moodles.add(new TraumaPacket.M("thin_air", lv, lv == 1 ? "Thin Air" : lv == 2 ? "Very Thin Air" : "Hardly Any Air", List.of("You can only take in " + Math.round(cap) + "% of a full breath up here.", "An air tank lets you breathe normally.")));
        }

        // 5) Fins: faster swimming, slower walking on dry land.
        boolean finsOn = fins(p);
        // The land penalty applies only when fins are worn, the player is out of water and
        // standing on the ground.
        boolean land = finsOn && !p.m_20069_() && p.m_20096_();
        // Both fin attributes are set every second; each helper adds its modifier only if it is
        // absent, so repeated calls never stack.
        finsOnLand(p, land);
        finSwim(p, finsOn);
        if (land) moodles.add(new TraumaPacket.M("fins", 1, "Waddling", List.of("Fins on dry land: a third slower.", "Take them off to walk properly.")));

        // Navigation, currents, the abyss and deep events run only when the ocean world setting is
        // on.
        if (ocean) {
            navigation(p);
            OceanWater.second(p, moodles);
            Abyss.second(p, onTank, moodles, OceanWater.flow(p));
            DeepEvents.ocean(p, moodles);
        }

        // The capacity is recomputed for the HUD; with no tank, both air and max go out as 0.
        int max = hasTank ? ((SeaItems.TankItem) tank.m_41720_()).max : create ? CreateTank.max(backtank) * 20 : 0;
        send(p, (hasTank || create) ? air : 0, max, moodles, ocean ? OceanWater.flow(p) : null);
    }

    private static void send(ServerPlayer p, int air, int max, java.util.List<TraumaPacket.M> moodles, float[] flow) {
        SeaPacket pk = new SeaPacket(air, max, moodles, flow);
        // Sending depends on SeaPacket's hashCode: a packet whose hash matches the last one sent
        // to that player is dropped.
        int h = pk.hashCode();
        Integer was = SENT.put(p.m_20148_(), h);
        if (was == null || was != h) ThermalNetwork.to(p, pk); // only on change
    }

    private static final UUID FIN_SWIM = UUID.fromString("7a1e2c44-2f0b-4b3a-9d4e-66a000000003");

    /** Fins count whether worn on the feet (armor) or in the fins curio slot. */
    public static boolean fins(net.minecraft.world.entity.player.Player p) {
        // Fins count from either the curio slot or the feet armor slot.
        return Curio.first(p, "fins").m_150930_(SeaItems.FINS.get())
                || wearing(p, EquipmentSlot.FEET, SeaItems.FINS.get());
    }

    /** Adds or removes the fins' swim speed bonus. */
    private static void finSwim(Player p, boolean on) {
        AttributeInstance a = p.m_21051_(ForgeMod.SWIM_SPEED.get());
        if (a == null) return;
        boolean has = a.m_22111_(FIN_SWIM) != null;
        // Adds 40% of base swim speed.
        if (on && !has) a.m_22118_(new AttributeModifier(FIN_SWIM, "Dive fins", 0.4, AttributeModifier.Operation.MULTIPLY_BASE));
        else if (!on && has) a.m_22120_(FIN_SWIM);
    }

    private static void finsOnLand(Player p, boolean on) {
        AttributeInstance a = p.m_21051_(Attributes.f_22279_);
        if (a == null) return;
        boolean has = a.m_22111_(FIN_LAND) != null;
        // Multiplies total movement speed by 0.67, matching the "a third slower" moodle.
        if (on && !has) a.m_22118_(new AttributeModifier(FIN_LAND, "Fins on land", -0.33, AttributeModifier.Operation.MULTIPLY_TOTAL));
        else if (!on && has) a.m_22120_(FIN_LAND);
    }

    /** True if the hit came from a spear bolt or a fishing spear held in the main hand. */
    private static boolean spear(LivingEntity attacker, Entity direct) {
        // A spear hit is either a SpearBolt projectile, or melee where the attacker is the direct
        // source and holds a fishing spear in the main hand.
        return direct instanceof SpearBolt
                || attacker instanceof Player pl && direct == pl
                && pl.m_21205_().m_150930_(SeaItems.FISHING_SPEAR.get());
    }

    private static void hurt(net.minecraftforge.event.entity.living.LivingHurtEvent e) {
        if (e.getEntity().m_9236_().f_46443_) return;
        if (!com.lk.nights68.SeaTypes.on("spearfishing")) return;
        if (!(e.getSource().m_7639_() instanceof LivingEntity att)) return;
        if (!spear(att, e.getSource().m_7640_())) return;
        // For example, a 4 damage spear hit becomes 6 when either side is in water.
        if (e.getEntity().m_20069_() || att.m_20069_()) e.setAmount(e.getAmount() * 1.5f); // deadlier when either side is in water
    }

    private static void drops(net.minecraftforge.event.entity.living.LivingDropsEvent e) {
        // Only water animals get the doubled yield.
        if (!(e.getEntity() instanceof net.minecraft.world.entity.animal.WaterAnimal)) return;
        if (!com.lk.nights68.SeaTypes.on("spearfishing")) return;
        if (!(e.getSource().m_7639_() instanceof LivingEntity att) || !spear(att, e.getSource().m_7640_())) return;
        // Doubled yield: duplicate every drop at the same spot.
        java.util.List<net.minecraft.world.entity.item.ItemEntity> more = new java.util.ArrayList<>();
        // Each drop's stack is copied so the duplicate entity holds its own stack at the same
        // position.
        for (var ie : e.getDrops()) more.add(new net.minecraft.world.entity.item.ItemEntity(ie.m_9236_(), ie.m_20185_(), ie.m_20186_(), ie.m_20189_(), ie.m_32055_().m_41777_()));
        // Duplicates are gathered first and added after the loop, so the drop list is never
        // changed while it is being iterated.
        e.getDrops().addAll(more);
    }

    /** Action-bar readout from a held GPS, sextant, depth sounder or chart. */
    private static void navigation(ServerPlayer p) {
        if (!com.lk.nights68.SeaTypes.on("navigation")) return;
        String line = null;
        // The main hand is checked before the off hand, and the first recognised item wins.
        for (var s : new ItemStack[]{p.m_21205_(), p.m_21206_()}) {
            if (s.m_150930_(SeaItems.GPS.get())) line = gps(p);
            else if (s.m_150930_(SeaItems.SEXTANT.get())) line = sextant(p);
            else if (s.m_150930_(SeaItems.DEPTH_SOUNDER.get())) line = sounder(p);
            else if (s.m_150930_(SeaItems.CHART.get())) line = chart(p);
            if (line != null) break;
        }
        if (line != null) p.m_5661_(Component.m_237113_(line).m_130940_(ChatFormatting.AQUA), true);
    }

    /** Eight-point compass heading and degrees for a yaw. */
    private static String heading(float yaw) {
        String[] dirs = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        // Yaw is rounded to the nearest 45° sector. Yaw 0 gives "S" with 180°, yaw 180 gives "N"
        // with 0°, and yaw -90 gives index 6, "E", with 90°.
        int i = Math.floorMod(Math.round(yaw / 45f), 8);
        int deg = Math.floorMod(Math.round(yaw + 180f), 360); // 0=north, turning east
        return dirs[i] + " (" + deg + "°)";
    }

    private static String gps(ServerPlayer p) {
        return "GPS: X " + p.m_146903_() + "  Y " + p.m_146904_() + "  Z " + p.m_146907_()
                + "   heading " + heading(p.m_146908_());
    }

    /** Rough position from the sun or stars; needs an open, dry sky. */
    private static String sextant(ServerPlayer p) {
        Level l = p.m_9236_();
        if (!l.m_45527_(BlockPos.m_274561_(p.m_20185_(), p.m_20188_() + 1, p.m_20189_()))) return "Sextant: you need an open sky.";
        if (l.m_46471_()) return "Sextant: the clouds hide the sky.";
        // Each coordinate is rounded to the nearest multiple of 25; for example, x 137 becomes
        // 5.48, which rounds to 5 and reports 125.
        int r = 25; // rounds the fix to 25 blocks
        boolean day = l.m_46461_();
        return "Sextant (by the " + (day ? "sun" : "stars") + "): about X "
                + (Math.round(p.m_20185_() / r) * r) + ", Z " + (Math.round(p.m_20189_() / r) * r);
    }

    /** A crude sounding: the water column under you — how much between the surface and the bottom. */
    private static String sounder(ServerPlayer p) {
        Level l = p.m_9236_();
        BlockPos at = p.m_20183_();
        // A reading needs water either at the feet or in the block just below.
        if (!l.m_6425_(at).m_205070_(FluidTags.f_13131_) && !l.m_6425_(at.m_7495_()).m_205070_(FluidTags.f_13131_)) return "Depth sounder: no water under you.";
        BlockPos top = l.m_6425_(at).m_205070_(FluidTags.f_13131_) ? at : at.m_7495_(); // walk up to the surface
        while (top.m_123342_() < l.m_151558_() - 1 && l.m_6425_(top.m_7494_()).m_205070_(FluidTags.f_13131_)) top = top.m_7494_();
        BlockPos bot = l.m_6425_(at).m_205070_(FluidTags.f_13131_) ? at : at.m_7495_(); // walk down to the bottom
        // The downward walk is bounded by the level's minimum height and by 4096 steps.
        for (int guard = 0; bot.m_123342_() > l.m_141937_() && l.m_6425_(bot.m_7495_()).m_205070_(FluidTags.f_13131_) && guard++ < 4096; ) bot = bot.m_7495_();
        // Both ends are counted, so water from y 40 up to y 62 is 23 blocks; the bottom reported
        // is the block just beneath the lowest water.
        int depth = top.m_123342_() - bot.m_123342_() + 1;
        // Distance from the surface block down to the floored eye height, never negative.
        int down = Math.max(0, top.m_123342_() - (int) Math.floor(p.m_20188_()));
        return "Depth sounder: " + depth + " blocks of water (bottom at y " + (bot.m_123342_() - 1) + ")"
                + (p.m_5842_() ? ", you're " + down + " down" : "");
    }

    /** Nearest land from a held chart; the answer is cached per player for 100 ticks. */
    private static String chart(ServerPlayer p) {
        long now = p.m_9236_().m_46467_();
        Long at = CHART_AT.get(p.m_20148_());
        // A cached answer younger than 100 ticks is reused, so the ring search runs at most once
        // per five seconds per player.
        if (at != null && now - at < 100 && CHART.containsKey(p.m_20148_())) return CHART.get(p.m_20148_());
        String s = nearestLand((ServerLevel) p.m_9236_(), p);
        CHART.put(p.m_20148_(), s);
        CHART_AT.put(p.m_20148_(), now);
        return s;
    }

    /** Ring walk outwards in 8-block steps up to 320 blocks, skipping unloaded spots. */
    private static String nearestLand(ServerLevel l, ServerPlayer p) {
        int px = p.m_146903_(), pz = p.m_146907_(), sea = l.m_5736_();
        if (land(l, px, pz, sea)) return "Chart: you're on land.";
        for (int r = 8; r <= 320; r += 8) {
            // Samples per ring are r/3 with a floor of 8: 8 points at r 8 and 106 at r 320.
            int steps = Math.max(8, r / 3);
            for (int i = 0; i < steps; i++) {
                double a = 2 * Math.PI * i / steps;
                int x = px + (int) Math.round(Math.cos(a) * r), z = pz + (int) Math.round(Math.sin(a) * r);
                // Spots the level reports as not loaded are skipped, so the search never needs
                // them.
                if (l.m_46749_(new BlockPos(x, 0, z)) && land(l, x, z, sea)) {
                    // The bearing uses atan2(-dx, dz) to match heading()'s yaw; land due east (dx
                    // = r, dz = 0) gives -90°, which reads as "E".
                    float yaw = (float) Math.toDegrees(Math.atan2(-(x - px), z - pz));
                    // Only the compass letters are kept, dropping the degrees that heading()
                    // appends.
                    return "Chart: nearest land " + r + " blocks " + heading(yaw).split(" ")[0] + " of you";
                }
            }
        }
        return "Chart: no land within 320 blocks.";
    }
    private static boolean land(ServerLevel l, int x, int z, int sea) {
        // A column counts as land when its surface height is above sea level and the top block
        // holds no fluid and passes the block-state check.
        int h = l.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z);
        BlockPos top = new BlockPos(x, h - 1, z);
        return h > sea && l.m_6425_(top).m_76178_() && !l.m_8055_(top).m_60795_();
    }

    /**
     * Maps a yaw to the horizontal Direction it faces.
     */
    static net.minecraft.core.Direction horizontal(float yaw) { return net.minecraft.core.Direction.m_122364_(yaw); }
}
