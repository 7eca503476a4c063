package com.lk.deeparms68;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * 68 Deep Arms: guns rebuilt on TACZ. Without TACZ the mod does nothing.
 */
@Mod(DeepArms68.MODID)
public class DeepArms68 {
    public static final String MODID = "deeparms68";
    public static final String NS = "deeparms";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DeepArms68() {
        // Probe, don't assume: without TACZ nothing below is set up
        if (!taczLoaded()) {
            LOGGER.info("68 Deep Arms: TACZ isn't installed, so the old 68 underwater guns stay in use");
            return;
        }
        // Both setups run only with TACZ loaded, so none of their TACZ class lookups happen
        // without it.
        TaczBridge.init();
        CivArms.init();    // Civilian/Makeshift tabs of the gun smith table (reflective)
    }

    /** True when TACZ is loaded. */
    public static boolean taczLoaded() {
        // A null ModList, early in loading, counts as TACZ not loaded.
        return ModList.get() != null && ModList.get().isLoaded("tacz");
    }

}
