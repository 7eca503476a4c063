// Stand-in for Minecraft's DimensionType: a dimension's shape and rules.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record DimensionType(OptionalLong f_63854_, boolean f_223549_, boolean f_63856_, boolean f_63857_, boolean f_63858_,
        double f_63859_, boolean f_63862_, boolean f_63863_, int f_156652_, int f_156653_, int logicalHeight,
        TagKey<Block> f_63867_, ResourceLocation f_63868_, float f_63869_, MonsterSettings f_223550_) {
    /** MAX_Y */
    public static final int f_156650_ = 2031;
    /** MIN_Y */
    public static final int f_156651_ = -2032;
    /** The overworld's, the one type here. */
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, false, true, 1.0, true, false,
            -64, 384, 384, null, new ResourceLocation("overworld"), 0.0F, new MonsterSettings());

    /**
     * Empty here, while Minecraft's holds piglin, raid and monster spawn-light settings.
     */
    public record MonsterSettings() {
    }
}
