package com.lk.thermal68.room;

import com.lk.electrical68.device.DeviceBlock;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.HasDeviceType;
import com.lk.thermal68.ThermalConfig;
import com.lk.thermal68.ThermalModel;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * The heat, smoke and cold sources a room can contain.
 */
public final class HeatSources {

    /**
     * Source temperature (°C), power, smoke output, and whether the source only heats or only cools.
     */
    public record Spec(float temp, float power, float smoke,
                       boolean heatOnly, boolean coolOnly) {}

    /**
     * Temperatures are in °C. In every Spec built here, heatOnly and coolOnly are never both true.
     */
    private static final Spec CAMPFIRE         = new Spec( 75f, 2.80f, 0.250f, true,  false);
    private static final Spec SIGNAL_FIRE      = new Spec( 75f, 2.80f, 0.550f, true,  false);
    private static final Spec SOUL_CAMPFIRE    = new Spec( 66f, 1.75f, 0.150f, true,  false);
    private static final Spec FIRE             = new Spec( 66f, 1.40f, 0.160f, true,  false);
    private static final Spec FURNACE          = new Spec( 52f, 0.50f, 0.008f, true,  false);
    private static final Spec LAVA             = new Spec( 70f, 1.20f, 0f,     true,  false);
    private static final Spec MAGMA            = new Spec( 48f, 0.15f, 0f,     true,  false);
    private static final Spec CANDLE           = new Spec( 42f, 0.020f, 0.001f, true, false);
    private static final Spec RADIATOR         = new Spec( 50f, 0.90f, 0f,     true,  false);
    private static final Spec AIR_CON          = new Spec( 20f, 0.90f, 0f,     false, true );
    private static final Spec INDUSTRIAL_HEATER = new Spec(54f, 1.80f, 0f,     true,  false);
    private static final Spec INDUSTRIAL_AIR_CON = new Spec(16f, 1.80f, 0f,    false, true );
    private static final Spec FUEL_GENERATOR   = new Spec( 48f, 0.35f, 0.30f,  true,  false);

    /** Whether the source is a fuel generator emitting fumes. */
    public static boolean isFumes(@Nullable Spec spec) {
        // This is an identity comparison, so only the shared FUEL_GENERATOR instance matches,
        // never a Spec built from the block table.
        return spec == FUEL_GENERATOR;
    }

    private HeatSources() {}

    /** Could this state be a hot/cold source? Cheap pre-filter for broad scans. */
    public static boolean candidate(BlockState s) {
        // Must accept every state for which spec() can return non-null, or broad scans skip it. It
        // ignores lit and ACTIVE, so spec() does the final filtering.
        Block b = s.m_60734_();
        return b instanceof CampfireBlock || b instanceof BaseFireBlock
            || b instanceof AbstractFurnaceBlock || b instanceof CandleBlock
            || b == Blocks.f_50450_ || s.m_60819_().m_205070_(FluidTags.f_13132_) || b == Blocks.f_152477_
            || (b instanceof HasDeviceType d ? deviceKind(d.deviceType()) != 0 : ThermalModel.blockTable(b) != 0f);
    }

    /** The source a state contributes while it stands, or {@code null} if it contributes none. */
    @Nullable
    public static Spec spec(BlockState s) {
        Block b = s.m_60734_();
        // A state without the lit property counts as unlit.
        boolean lit = s.m_61138_(BlockStateProperties.f_61443_) && s.m_61143_(BlockStateProperties.f_61443_);

        if (b instanceof CampfireBlock) {
            if (!lit) return null;
            if (b == Blocks.f_50684_) return SOUL_CAMPFIRE;
            return s.m_61138_(CampfireBlock.f_51228_)
                    && s.m_61143_(CampfireBlock.f_51228_) ? SIGNAL_FIRE : CAMPFIRE;
        }
        // Fire has no lit check and always contributes.
        if (b instanceof BaseFireBlock) return FIRE;
        if (b instanceof AbstractFurnaceBlock) return lit ? FURNACE : null;
        if (b instanceof CandleBlock) return lit ? CANDLE : null;
        if (s.m_60819_().m_205070_(FluidTags.f_13132_) || b == Blocks.f_152477_) return LAVA;
        if (b == Blocks.f_50450_) return MAGMA;
        // Device blocks never fall through to the block table, even when their kind is 0.
        if (b instanceof HasDeviceType dev) {
            int kind = deviceKind(dev.deviceType());
            boolean active = s.m_61138_(DeviceBlock.ACTIVE) && s.m_61143_(DeviceBlock.ACTIVE);
            if (!active || kind == 0) return null;
            return switch (kind) {
                case 1 -> RADIATOR;
                case 2 -> AIR_CON;
                case 4 -> INDUSTRIAL_HEATER;
                case 5 -> INDUSTRIAL_AIR_CON;
                // Only kind 3 reaches here, since kind 0 returned above and kinds 1, 2, 4 and 5
                // are matched.
                default -> FUEL_GENERATOR;
            };
        }

        // Other blocks take their effect from the thermal block table; lit ones run warmer.
        float direct = ThermalModel.blockTable(b);
        if (direct == 0f) return null;
        // The lit bonus is added before the sign test, so a lit block with table value −0.3
        // becomes a heater at 0.2.
        if (lit) direct += 0.5f;
        // Table value 1.0 gives 44.6 °C at power 0.015, and −1.0 gives 16.6 °C at power 0.040.
        return direct > 0f
            ? new Spec(36.6f + 8f * direct, 0.015f * direct, 0f, true, false)
            : new Spec(36.6f + 20f * direct, 0.040f * -direct, 0f, false, true);
    }

    /** 1 = radiator, 2 = A/C, 3 = fuel generator, 4 = industrial heater,
     *  5 = industrial A/C, 0 = not a heat source. */
    private static int deviceKind(DeviceType t) {
        if (t == DeviceType.RADIATOR) return 1;
        if (t == DeviceType.AIR_CONDITIONER) return 2;
        if (t == DeviceType.INDUSTRIAL_HEATER) return 4;
        if (t == DeviceType.INDUSTRIAL_AIR_CONDITIONER) return 5;
        // Generators are matched by name, leaving out the ones that burn no fuel.
        String id = t.name();
        // Any type whose name ends in GENERATOR counts as a fuel generator unless one of these
        // words excludes it.
        if (id.endsWith("GENERATOR")
            && !id.contains("WIND") && !id.contains("BICYCLE") && !id.contains("TEST")
            && !id.contains("SOLAR") && !id.contains("CRANK") && !id.contains("SAFE_ZONE"))
            return 3;
        return 0;
    }

    /** Source power scaled by the configured room heating or cooling strength. */
    static float strength(Spec spec) {
        // Only cooling-only specs use the cooling strength, and every other spec uses the heating
        // strength. With power 1.80 and a scale of 0.5, the result is 0.90.
        double scale = spec.coolOnly()
            ? ThermalConfig.get(ThermalConfig.ROOM_COOLING_STRENGTH, 1.0D)
            : ThermalConfig.get(ThermalConfig.ROOM_HEAT_STRENGTH, 1.0D);
        return (float) (spec.power() * scale);
    }
}
