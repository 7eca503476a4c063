package dev.velvito;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

/**
 * Soft bridge to 68 Electrical. We never reference its classes at compile
 * time; its API {@code com.lk.electrical68.api.E68Power.hasPower(Level, BlockPos)}
 * is looked up by reflection.
 */
public final class PowerBridge {
    /**
     * The lookup runs at most once per run. A failed lookup stays cached as null.
     */
    private static boolean tried;
    private static Method hasPower;

    private PowerBridge() {}

    public static boolean present() {
        return ModList.get() != null
                && ModList.get().isLoaded("electrical68");
    }

    /**
     * Whether this position counts as powered. Without 68 Electrical, or when
     * its API can't be reached, this is always true.
     */
    public static boolean hasPower(Level level, BlockPos pos) {
        // A null level counts as powered.
        if (level == null) return true;
        if (present()) {
            if (!tried) {
                tried = true;
                try {
                    Class<?> api = Class.forName("com.lk.electrical68.api.E68Power");
                    hasPower = api.getMethod("hasPower", Level.class, BlockPos.class);
                } catch (Throwable t) {
                    hasPower = null;
                    VelvitoMod.LOGGER.warn(
                            "Velvito: 68 Electrical is installed but its power API wasn't found ({}); fridges run without power",
                            t.toString());
                }
            }
            // If the API could not be found, every position counts as powered.
            if (hasPower == null) return true;
            try {
                // The API method is static, hence the null receiver. Any failure during the call
                // is treated as powered.
                return (boolean) hasPower.invoke(null, level, pos);
            } catch (Throwable t) {
                return true; // can't tell -> fail open
            }
        }
        return true;
    }
}
