// Stand-in for Weather2's WindReader: the wind at a place. No wind is simulated here, so every place reads calm air (speed 0, angle 0).
package weather2.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WindReader {
    public static float getWindSpeed(Level level, BlockPos pos) { return 0; }

    public static float getWindAngle(Level level, Vec3 pos) { return 0; }
}
