/*
 * Reads the current sub-season from Serene Seasons by reflection and turns it into a temperature
 * offset for a position. offset checks the dimension and the sub-season, then picks one of five
 * climate rows from the biome and interpolates between two adjacent seasons in that row. The
 * result is scaled by the SEASON_STRENGTH config value. The reflective lookup happens once and is
 * cached in static fields, and any failure gives an offset of zero.
 */
package com.lk.thermal68;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Soft read of Serene Seasons' state by reflection; without the mod the
 * offset is zero. The single entry point is {@link #offset}.
 */
public final class Seasons {

    /**
     * Set by the first call to subSeason, so the class lookup runs at most once even when it
     * fails.
     */
    private static boolean tried;
    private static Method getState, getSub;

    private Seasons() {}

    /** SubSeason ordinal, or -1 if unreadable. */
    public static int subSeason(Level level) {
        // If the lookup throws, getState is cleared, so every later call returns -1 at the check
        // below without trying the lookup again.
        if (!tried) {
            tried = true;
            try {
                getState = Class.forName("sereneseasons.api.season.SeasonHelper")
                        .getMethod("getSeasonState", Level.class);
                getSub = Class.forName("sereneseasons.api.season.ISeasonState")
                        .getMethod("getSubSeason");
            } catch (Throwable t) {
                getState = null;
            }
        }
        if (getState == null) return -1;
        try {
            // getSeasonState is called with a null receiver, so it is invoked as a static method;
            // a null state or a sub-season that is not an enum also gives -1.
            Object state = getState.invoke(null, level);
            Object sub = state == null ? null : getSub.invoke(state);
            return sub instanceof Enum<?> e ? e.ordinal() : -1;
        } catch (Throwable t) {
            return -1;
        }
    }

    // Seasonal temperature offsets per climate, [spring, summer, autumn,
    // winter], interpolated between adjacent seasons so the curve is
    // continuous.
    private static final float[] TEMPERATE = {0f, 10f, -4f, -15f};
    private static final float[] COLD = {-4f, 6f, -8f, -20f};
    private static final float[] HOT_DRY = {4f, 12f, 2f, -10f};
    private static final float[] TROPICAL = {2f, 6f, 0f, -6f};
    private static final float[] WATER = {0f, 6f, -3f, -10f};

    /**
     * Checked in order: any of the four listed tags gives WATER; then a base value below 0.3 or
     * the next tag gives COLD; the next tag, or an id path containing "swamp" or "mangrove", gives
     * TROPICAL; a base of 1.5 or more gives HOT_DRY unless m_264473_ is true; anything else is
     * TEMPERATE.
     */
    private static float[] climate(Holder<Biome> holder) {
        if (holder.m_203656_(BiomeTags.f_207603_) || holder.m_203656_(BiomeTags.f_207602_)
                || holder.m_203656_(BiomeTags.f_207605_) || holder.m_203656_(BiomeTags.f_207604_)) return WATER;
        Biome biome = holder.m_203334_();
        float base = biome.m_47554_();
        if (base < 0.3f || holder.m_203656_(BiomeTags.f_207609_)) return COLD;
        if (holder.m_203656_(BiomeTags.f_207610_)) return TROPICAL;
        ResourceLocation id = holder.m_203543_().map(k -> k.m_135782_()).orElse(null);
        if (id != null && (id.m_135815_().contains("swamp") || id.m_135815_().contains("mangrove"))) return TROPICAL;
        if (base >= 1.5f && !biome.m_264473_()) return HOT_DRY;
        return TEMPERATE;
    }

    public static float offset(Level level, BlockPos pos) {
        if (level.m_46472_() != Level.f_46428_) return 0f; // overworld only
        int sub = subSeason(level);
        if (sub < 0) return 0f;           // soft: no Serene Seasons, no swing
        float[] climates = climate(level.m_204166_(pos));
        // Whole values of pos4 fall on sub 1, 4, 7 and 10, which use the spring, summer, autumn
        // and winter columns exactly. Sub 0 gives pos4 = -1/3, which blends two thirds of the way
        // from winter to spring: for TEMPERATE, -15 moves to -5.
        float pos4 = (sub - 1) / 3f;     // fractional season index
        int from = Mth.m_14143_(pos4);
        float blend = pos4 - from;
        // floorMod keeps both indices within 0..3 when from is negative or when from + 1 goes past
        // 3.
        float value = Mth.m_14179_(blend,
                climates[Math.floorMod(from, 4)], climates[Math.floorMod(from + 1, 4)]);
        return value * (float) ThermalConfig.get(ThermalConfig.SEASON_STRENGTH, 1.0);
    }
}
