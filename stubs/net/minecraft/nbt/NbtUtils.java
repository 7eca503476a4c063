// Stand-in for Minecraft's NbtUtils: positions, UUIDs and block states in tags.
package net.minecraft.nbt;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    /** writeBlockPos */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("X", pos.m_123341_());
        t.m_128405_("Y", pos.m_123342_());
        t.m_128405_("Z", pos.m_123343_());
        return t;
    }

    /** readBlockPos */
    public static BlockPos m_129239_(CompoundTag t) { return new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z")); }

    /** createUUID */
    public static IntArrayTag m_129226_(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    /** loadUUID */
    public static UUID m_129233_(Tag tag) {
        if (!(tag instanceof IntArrayTag t) || t.m_128648_().length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        int[] a = t.m_128648_();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** writeBlockState: the block's id and its property values by name */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
        CompoundTag props = new CompoundTag();
        for (Property<?> p : state.m_61147_()) props.m_128359_(p.m_61708_(), name(state, p));
        if (!props.m_128456_()) t.m_128365_("Properties", props);
        return t;
    }

    private static <T extends Comparable<T>> String name(BlockState state, Property<T> p) { return p.m_6940_(state.m_61143_(p)); }

    /** readBlockState: air for an unknown block; unknown property values are left at the default */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag t) {
        if (!t.m_128425_("Name", 8)) return Blocks.f_50016_.m_49966_();
        // A Name that is not a valid id gives air in this stub, unlike Minecraft, which throws
        // when it builds the id from the string.
        ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("Name"));
        if (id == null) return Blocks.f_50016_.m_49966_();
        Optional<Holder.Reference<Block>> block = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id));
        if (block.isEmpty()) return Blocks.f_50016_.m_49966_();
        BlockState state = block.get().m_203334_().m_49966_();
        CompoundTag props = t.m_128469_("Properties");
        for (Property<?> p : state.m_61147_()) if (props.m_128441_(p.m_61708_())) state = with(state, p, props.m_128461_(p.m_61708_()));
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String value) {
        return p.m_6215_(value).map(v -> state.m_61124_(p, v)).orElse(state);
    }
}
