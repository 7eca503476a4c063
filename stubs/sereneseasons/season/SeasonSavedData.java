// Stand-in for Serene Seasons' SeasonSavedData: a level's tick in the season cycle.
package sereneseasons.season;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class SeasonSavedData extends SavedData {
    public int seasonCycleTicks;

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("SeasonCycleTicks", seasonCycleTicks);
        return tag;
    }
}
