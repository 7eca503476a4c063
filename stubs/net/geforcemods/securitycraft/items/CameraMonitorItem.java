// Stand-in for SecurityCraft's CameraMonitorItem: a monitor that remembers cameras (here as a "Cameras" list of Dim, Pos and Name).
package net.geforcemods.securitycraft.items;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class CameraMonitorItem extends Item {
    public CameraMonitorItem(Properties properties) { super(properties); }

    /** The cameras the monitor's tag holds, with their names. */
    public static List<Pair<GlobalPos, String>> getCameraPositions(CompoundTag tag) {
        List<Pair<GlobalPos, String>> out = new ArrayList<>();
        for (Tag t : tag.m_128437_("Cameras", 10)) {
            CompoundTag c = (CompoundTag) t;
            out.add(Pair.of(GlobalPos.m_122643_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(c.m_128461_("Dim"))),
                    BlockPos.m_122022_(c.m_128454_("Pos"))), c.m_128461_("Name")));
        }
        return out;
    }
}
