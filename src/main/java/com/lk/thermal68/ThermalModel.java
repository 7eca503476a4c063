package com.lk.thermal68;

import com.lk.electrical68.device.DeviceBlock;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.HasDeviceType;
import com.lk.thermal68.compat.WindChill;
import com.lk.thermal68.room.Rooms;
import com.lk.thermal68.sea.Diving;
import com.lk.thermal68.sea.OceanWater;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The environment temperature (the target the body moves toward) and the pure warming/cooling step.
 * Reads Prototype Pain's temperature tables reflectively so we don't hard-depend on their internals.
 */
public final class ThermalModel {

    /**
     * Body temperature that padding and regulation in felt() converge on. step() uses its own 36.6
     * literals, so changing this alone does not move step's curve.
     */
    public static final float OPTIMAL = 36.6f;

    private ThermalModel() {}

    // ---- reflected bridge into Prototype Pain ----
    private static boolean tried;
    private static Method ppBiomeEntry;
    private static Method ppBlockTemp;
    private static Method ppArmor;
    private static Field ppEntryTemp;
    private static Field ppEntryNight;

    /**
     * Runs its lookups once. tried is set before anything is looked up, so a failed lookup is
     * logged once and never retried. Armor is looked up separately, so it can work when the tables
     * are absent and the other way round.
     */
    private static void init() {
        if (tried) return;
        tried = true;
        try {
            Class<?> tc = Class.forName("net.adinvas.prototype_pain.compat.TempCompat");
            ppBiomeEntry = tc.getMethod("getForPosition", Level.class, BlockPos.class);
            ppBlockTemp = tc.getMethod("get", net.minecraft.world.level.block.Block.class);
            Class<?> entry = Class.forName("net.adinvas.prototype_pain.compat.TempCompat$BiomeTemperatureEntry");
            ppEntryTemp = entry.getField("temperature");
            ppEntryNight = entry.getField("nightChange");
        } catch (Throwable t) {
            Thermal68.LOGGER.warn("68 Thermal: couldn't read Prototype Pain's temperature tables ({})", t.toString());
        }
        try {
            ppArmor = Class.forName("net.adinvas.prototype_pain.limbs.ThermalArmorHandler")
                    .getMethod("getArmorInsulation", Player.class);
        } catch (Throwable t) {
            // A missing armor handler is silent; armorInsulation then reads 0.
            ppArmor = null;
        }
    }

    // Per-block heat deltas, cached (the scan in unregulated() reads many blocks per call).
    private static final Map<net.minecraft.world.level.block.Block, Float> TABLE_CACHE = new IdentityHashMap<>();

    /** Prototype Pain's temperature delta of a given block (heat source >0, ice <0), reflectively. */
    public static float blockTable(net.minecraft.world.level.block.Block b) {
        // Results are cached per block instance, including the 0 from a failed or non-numeric
        // call, so a failure is not retried until clearCache().
        init();
        if (ppBlockTemp == null) return 0f;
        Float cached = TABLE_CACHE.get(b);
        if (cached != null) return cached;
        float out;
        try {
            Object v = ppBlockTemp.invoke(null, b);
            out = v instanceof Number n ? n.floatValue() : 0f;
        } catch (Throwable t) {
            out = 0f;
        }
        TABLE_CACHE.put(b, out);
        return out;
    }

    /**
     * Call this after the temperature tables change; blockTable reads them afresh on the next
     * call.
     */
    public static void clearCache() { TABLE_CACHE.clear(); }

    /** Prototype Pain's total armor thermal insulation for this wearer, reflectively. */
    private static float armorInsulation(Player p) {
        // This does not call init() itself. Before init has run, ppArmor is null and insulation
        // reads 0.
        if (ppArmor == null) return 0;
        try {
            Object v = ppArmor.invoke(null, p);
            return v instanceof Number n ? n.floatValue() : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Biome temperature at a position, including the night swing and the season offset. */
    public static float biome(Level world, BlockPos pos) {
        init();
        float sunScale = 0f;
        // sunScale is 0 outside 90°..270°. It ramps to 1 over the first 30°, stays 1, and falls
        // back over the last 30°. For example, 105° gives 0.5, 150° gives 1, and 255° folds to 75°
        // and gives 0.5.
        float sunAngle = (float) Math.toDegrees(world.m_46490_(0.0f));
        if (sunAngle > 90 && sunAngle < 270) {
            if (sunAngle > 180) sunAngle -= 180;
            sunScale = Mth.m_14036_(Math.abs((sunAngle - 90.f) / 30.0f), 0.0f, 1.0f);
        }
        Float out = null;
        if (ppBiomeEntry != null) {
            try {
                Object e = ppBiomeEntry.invoke(null, world, pos);
                if (e != null) {
                    // The nightChange term applies in full only where sunScale is 1, that is
                    // between 120° and 240°.
                    out = ppEntryTemp.getFloat(e) + ppEntryNight.getFloat(e) * sunScale;
                }
            } catch (Throwable ignored) {}
        }
        if (out == null) { // no Prototype Pain entry: fall back to vanilla's biome temperature
            Biome biome = world.m_204166_(pos).m_203334_();
            // Maps the vanilla biome temperature b to 25 + (b+0.5)/2.5*16. For example, b = 0.8
            // gives 33.32, b = -0.5 gives 25 and b = 2.0 gives 41.
            out = 25f + (biome.m_47554_() + 0.5f) / 2.5f * 16f;
        }
        // Both paths get the season offset.
        return out + Seasons.offset(world, pos);
    }

    /** Falloff for a regulating device: full within half the range, 0 at the range. */
    private static float falloff(double dist, double range) {
        double core = range * 0.5;
        // The denominator is half the range, but at least 0.5, so a range near 0 cannot divide by
        // zero. With range 6, dist 4.5 gives 0.5.
        return (float) Mth.m_14008_((range - dist) / Math.max(0.5, range - core), 0.0, 1.0);
    }

    /** Strength of a lit campfire or furnace at a distance: full within half the configured range,
     *  fading to 0 at the range. */
    private static float heatStrength(BlockState state, double dist, boolean campfire) {
        // A state without the lit property counts as unlit and gives 0.
        boolean lit = state.m_61138_(BlockStateProperties.f_61443_) && state.m_61143_(BlockStateProperties.f_61443_);
        if (!lit) return 0f;
        double range = campfire ? ThermalConfig.get(ThermalConfig.CAMPFIRE_RANGE, 7.0)
                : ThermalConfig.get(ThermalConfig.FURNACE_RANGE, 4.0);
        double core = range * 0.5;
        // Same curve as falloff(). A campfire at range 5 gives full strength up to 2.5 blocks and
        // 0.5 at 3.75.
        float k = (float) Mth.m_14008_((range - dist) / Math.max(0.5, range - core), 0.0, 1.0);
        // this campfire variant gives off less heat
        if (campfire && state.m_60734_() == Blocks.f_50684_) k *= 0.6f;
        return k;
    }

    /**
     * Outside-air temperature at a position: the biome plus altitude, rain, snow and thunder.
     */
    public static float outsideAir(Level level, BlockPos pos) {
        float out = biome(level, pos);
        // altitude: -0.025° per block above sea level, capped at ±4
        out += (float) Mth.m_14008_(-(pos.m_123342_() - level.m_5736_()) * 0.025, -4.0, 4.0);
        // precipitation at this position
        if (level.m_46471_()) {
            Biome.Precipitation pr = level.m_204166_(pos).m_203334_().m_264600_(pos);
            if (pr == Biome.Precipitation.SNOW) out -= 3f;
            else if (pr == Biome.Precipitation.RAIN) out -= 1f;
        }
        if (level.m_46470_()) out -= 1f; // thunder
        return out;
    }

    /** Ground temperature at a position: the biome's yearly temperature less one degree, kept within 28..37. */
    public static float ground(Level level, BlockPos pos) {
        // Unlike biome(), this has no night swing and no season offset. The vanilla fallback b =
        // 0.8 gives 32.32, and b = -0.5 gives 24, which is clamped to 28.
        init();
        Float yearly = null;
        if (ppBiomeEntry != null) {
            try {
                Object e = ppBiomeEntry.invoke(null, level, pos);
                if (e != null) yearly = ppEntryTemp.getFloat(e);
            } catch (Throwable ignored) {}
        }
        if (yearly == null) // no Prototype Pain entry: vanilla biome temperature, no night swing
            yearly = 25f + (level.m_204166_(pos).m_203334_().m_47554_() + 0.5f) / 2.5f * 16f;
        return Mth.m_14036_(yearly - 1f, 28f, 37f);
    }

    public static float ambient(Player player) {
        init();
        Regulators.Hold hold = Regulators.holdAt(player.m_9236_(), player.m_20182_());
        // a full hold reads exactly its comfort temperature; otherwise the raw reading is pulled
        // toward it by at most the hold's shift
        if (hold != null && hold.full()) return hold.comfort();
        float raw = unregulated(player);
        return hold == null
                ? raw
                : raw + Mth.m_14036_(hold.comfort() - raw, -hold.shift(), hold.shift());
    }

    /** The raw model without regulator holds: a room's temperature, or biome, exposure and nearby
     *  heat sources. */
    private static float unregulated(Player player) {
        Level level = player.m_9236_();
        BlockPos at = player.m_20183_();
        // A room returns early. Biome, block scan, devices, wetsuit, wetness, wind and weather are
        // all ignored there.
        Float room = Rooms.temperatureAt(player);
        if (room != null) {
            float t = room;
            // exertion: sprinting warms, swimming cools
            if (player.m_20142_()) t += 1.5f; else if (player.m_6069_()) t -= 1f;
            // a low food level leaves less body heat
            if (player.m_36324_().m_38702_() < 6) t -= 0.5f;
            if (player.m_20069_()) t -= 3f;
            if (player.m_6060_()) t += 10f;
            return t; // inside a room, its temperature replaces the outdoor model
        }
        float out = biome(level, at);
        // altitude
        double heightDiff = player.m_20186_() - level.m_5736_();
        out += (float) Mth.m_14008_(-heightDiff * 0.025, -4.0, 4.0);
        // scan nearby blocks for heat sources and regulating devices
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Block-table deltas add up here, while each device kind keeps only its strongest falloff.
        float sum = 0f;
        // strongest falloff of each kind of source
        float campfire = 0f,
                furnace = 0f,
                radiator = 0f,
                aircon = 0f,
                heater = 0f,
                bigAircon = 0f;
        // scan radius: the largest configured reach, kept within 3..10
        double radRange = ThermalConfig.get(ThermalConfig.RADIATOR_RANGE, 5.0);
        double acRange = ThermalConfig.get(ThermalConfig.AC_RANGE, 6.0);
        // Industrial devices reach 1.6× their plain counterpart: radiator 5 gives heater 8, and AC
        // 6 gives 9.6.
        double heaterRange = radRange * 1.6;
        double bigAcRange = acRange * 1.6;
        int range = (int) Math.ceil(Math.max(
            Math.max(
                ThermalConfig.get(ThermalConfig.CAMPFIRE_RANGE, 7.0),
                ThermalConfig.get(ThermalConfig.FURNACE_RANGE, 4.0)),
            Math.max(heaterRange, bigAcRange)));
        // With the defaults, max(7, 4, 8, 9.6) rounds up to 10. Reach beyond 10 blocks is never
        // scanned, whatever the configured range, and vertically only ±2 blocks are scanned. At
        // range 10 that is 21×21×5 = 2205 blocks per call.
        range = Math.max(3, Math.min(10, range));
        for (int dx = -range; dx <= range; dx++)
            for (int dy = -2; dy <= 2; dy++)
                for (int dz = -range; dz <= range; dz++) {
                    p.m_122178_(
                        at.m_123341_() + dx,
                        at.m_123342_() + dy,
                        at.m_123343_() + dz);
                    BlockState state = level.m_8055_(p);
                    if (state.m_60795_()) continue;
                    // Distance includes dy, so a source at dx 3, dy 2 sits at about 3.61.
                    double dist = Math.sqrt((double) dx * dx + dy * dy + dz * dz);
                    var b = state.m_60734_();
                    if (b instanceof CampfireBlock) campfire = Math.max(campfire, heatStrength(state, dist, true)); // covers every campfire variant
                    else if (b instanceof net.minecraft.world.level.block.AbstractFurnaceBlock)
                        furnace = Math.max(furnace, heatStrength(state, dist, false)); // FURNACE, BLAST_FURNACE and SMOKER share this base class
                    else {
                        // powered regulating devices; one that's off gives nothing
                        if (b instanceof HasDeviceType hd) {
                            DeviceType dt = hd.deviceType();
                            // A state without ACTIVE counts as off.
                            boolean on = state.m_61138_(DeviceBlock.ACTIVE) && state.m_61143_(DeviceBlock.ACTIVE);
                            if (on && dt == DeviceType.RADIATOR) radiator = Math.max(radiator, falloff(dist, radRange));
                            else if (on && dt == DeviceType.AIR_CONDITIONER) aircon = Math.max(aircon, falloff(dist, acRange));
                            else if (on && dt == DeviceType.INDUSTRIAL_HEATER) heater = Math.max(heater, falloff(dist, heaterRange));
                            else if (on && dt == DeviceType.INDUSTRIAL_AIR_CONDITIONER) bigAircon = Math.max(bigAircon, falloff(dist, bigAcRange));
                            // This holds even when the device is off, so an off device never adds
                            // a table delta.
                            if (dt == DeviceType.RADIATOR || dt == DeviceType.AIR_CONDITIONER || dt == DeviceType.INDUSTRIAL_HEATER || dt == DeviceType.INDUSTRIAL_AIR_CONDITIONER) continue; // regulating devices skip the block table
                        }
                        // Prototype Pain's block table, within 3 blocks horizontally; lit blocks count one degree hotter
                        if (Math.abs(dx) > 3 || Math.abs(dz) > 3) continue;
                        // Campfires and furnaces never reach here. The weight 1 - dist/4 is 0 from
                        // 4 blocks out, so the dx = dz = 3 corners (about 4.24) add nothing. A
                        // delta of 5 at dist 1 adds 3.75.
                        float base = blockTable(state.m_60734_());
                        if (state.m_61138_(BlockStateProperties.f_61443_) && state.m_61143_(BlockStateProperties.f_61443_))
                            base += 1f;
                        if (base != 0f) sum += base * (float) Math.max(0, 1 - dist / 4.0);
                    }
                }
        // Clamped before the cover halving, so under cover the block heat stays within ±15.
        sum = Mth.m_14036_(sum, -30f, 30f);
        // exertion: sprinting warms, swimming cools
        if (player.m_20142_()) out += 1.5f; else if (player.m_6069_()) out -= 1f;
        // a low food level leaves less body heat
        if (player.m_36324_().m_38702_() < 6) out -= 0.5f;
        float general = 0f;
        // a wetsuit cancels the chill of being in water
        float diveSuit = Diving.wetsuit(player);
        // A wetsuit of 1 removes the water chill; 0.5 leaves -1.5.
        if (player.m_20069_()) general -= 3f * (1f - diveSuit);
        // sea water chill; a wetsuit only blocks the cold part
        float seaChill = OceanWater.waterChill(player);
        // Positive sea values pass through unchanged.
        general += seaChill < 0f ? seaChill * (1f - diveSuit) : seaChill;
        if (player.m_6060_()) general += 10f;
        // under cover, nearby block heat counts half
        boolean cave = !level.m_46861_(at);
        if (cave) sum *= 0.5f;
        // rain on the skin, unless fully suited in water
        if (player.m_20070_() && !(diveSuit >= 1f && player.m_20069_())) general -= 2f;
        float wetFrac = Wetness.fraction(player);
        // With wind 25 km/h and wetness 0.5 this gives (3 + 2.5) × 0.5 = 2.75.
        if (wetFrac > 0f && !(diveSuit >= 1f && player.m_20069_()))
            general -= (3f + Math.min(4f, WindChill.windKmh(level, at) / 10f)) * wetFrac; // wet skin loses more heat in the wind
        if (level.m_46470_()) general -= 3f;
        if (level.m_46461_() && level.m_45527_(at)) general += 1f; // daylight under open sky
        // precipitation under open sky
        if (level.m_46471_() && level.m_45527_(at)) {
            Biome.Precipitation pr = level.m_204166_(at).m_203334_().m_264600_(at);
            if (pr == Biome.Precipitation.SNOW) general -= ThermalConfig.get(ThermalConfig.SNOW_EXTRA, 5.0);
            else if (pr == Biome.Precipitation.RAIN) general -= ThermalConfig.get(ThermalConfig.RAIN_EXTRA, 1.0);
        }
        // Wind chill sees every earlier term, including the halved block heat, so it must stay the
        // last change to general.
        general -= WindChill.chill(level, at, out + sum + general); // wind chill
        // lit fire sources pull the air toward their temperature, never below it
        float air = out + sum + general; // where the body settles with no device working on it
        float warm = air;
        // Sources do not stack; the highest candidate wins. A campfire at 0.5 with air 20 gives 20
        // + 0.5 × 18.5 = 29.25.
        if (campfire > 0)
            warm = Math.max(
                warm,
                air
                    + campfire * ((float) ThermalConfig.get(ThermalConfig.CAMPFIRE_TEMP, 40.5) - air));
        if (furnace > 0)
            warm = Math.max(
                warm,
                air
                    + furnace * ((float) ThermalConfig.get(ThermalConfig.FURNACE_TEMP, 37.5) - air));
        // powered devices: heaters pull toward their temperature, air conditioners cool toward theirs
        float radTemp = (float) ThermalConfig.get(ThermalConfig.RADIATOR_TEMP, 37.5);
        float acTemp = (float) ThermalConfig.get(ThermalConfig.AC_TEMP, 35.5);
        if (radiator > 0) warm = Math.max(warm, air + radiator * (radTemp - air));
        // With the defaults the heater target is 39.
        if (heater > 0) warm = Math.max(warm, air + heater * (Math.min(44f, radTemp + 1.5f) - air)); // industrial heater: 1.5° above a radiator, at most 44°
        // Air conditioners apply after the heaters, so they act on the heated value. min() keeps
        // them from raising it. With warm 40 and full strength the result is 35.5.
        if (aircon > 0) warm = Math.min(warm, warm + aircon * (acTemp - warm));
        if (bigAircon > 0) warm = Math.min(warm, warm + bigAircon * (Math.max(30f, acTemp - 1f) - warm)); // industrial air conditioner: 1° below an AC, at least 30°
        return warm;
    }

    /** The temperature the body feels: the environment filtered through worn padding. */
    public static float felt(Player player, float env) {
        Padding.Totals pad = Padding.of(player);
        float t = env;
        // With no padding, only the thirst rule below changes env. At exactly OPTIMAL neither
        // branch runs.
        if (pad.pieces > 0) {
            if (t < OPTIMAL) {
                // With env 30, warmth 4 and wetness 0.5: 4 × 0.65 = 2.6, giving 32.6. Cooling 1
                // then gives 32.1.
                t = Math.min(OPTIMAL, t + pad.warmth * (1f - 0.7f * Wetness.fraction(player))); // wet padding loses up to 70% of its warmth
                t -= pad.cooling * 0.5f;          // cooling padding takes some heat off
            } else if (t > OPTIMAL) {
                // dying of thirst halves the cooling
                t = Math.max(OPTIMAL, t - pad.cooling * (Starvation.dyingOfThirst(player) ? 0.5f : 1f));
                t += pad.warmth * 0.5f;
            }
            // a regulating piece closes the gap to optimal by up to its rating, never past it
            if (pad.regulate > 0f) {
                if (t < OPTIMAL) t = Math.min(OPTIMAL, t + pad.regulate);
                else t = Math.max(OPTIMAL, t - pad.regulate);
            }
        }
        // dying of thirst in the heat runs hotter
        if (env > OPTIMAL && Starvation.dyingOfThirst(player)) t += 3f;
        return t;
    }

    /**
     * One lag step toward the target, returning the new body temperature.
     */
    public static float step(Player player, float temperature, float env) {
        init();
        Padding.Totals pad = Padding.of(player);
        // The target is clamped to 18..44 after felt().
        float target = Mth.m_14036_(felt(player, env), 18f, 44f);
        float delta = target - temperature;
        // armor insulation and padding resistance slow the change, capped at 90%
        float insulation = Mth.m_14036_(armorInsulation(player) * 0.05f, 0f, 0.85f);
        float resist = delta < 0f ? pad.resistCold : pad.resistHeat;
        float effect = Mth.m_14036_(insulation + resist, 0f, 0.9f);
        // a wetsuit adds cold resistance
        float suit = Diving.wetsuit(player);
        if (delta < 0f && suit > 0f) effect = Mth.m_14036_(effect + 0.35f * suit, 0f, 0.9f);
        // wetness strips cold resistance, unless wearing a wetsuit
        if (delta < 0f) effect *= 1f - 0.7f * (1f - suit) * Wetness.fraction(player);
        // base rate, never below a small minimum
        float rate = Math.max(0.00024999998f * (1f - effect), 1e-05f);
        // wet skin cools faster
        if (delta < 0f) rate *= 1f + 0.8f * (1f - suit) * Wetness.fraction(player);
        // the farther from optimal, the slower the change
        float distanceFromOpt = Math.abs(temperature - OPTIMAL);
        // Distance 5 gives 0.6, and 11.25 or more gives 0.1.
        float curve = Mth.m_14036_(1f - distanceFromOpt / 10f * 0.8f, 0.1f, 1.5f);
        // At exactly 36.6, signum is 0, so any nonzero delta counts as toward optimal and gets ×4.
        boolean towardOpt = Math.signum(delta) != Math.signum(temperature - OPTIMAL);
        // moving back toward optimal is four times faster
        float dir = towardOpt ? 4f : 1f;
        // The factor stays below 1, so one step never overshoots the target. Delta 0 returns the
        // temperature unchanged.
        return temperature + delta * rate * curve * dir;
    }
}
