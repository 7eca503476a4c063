// Stand-in for TACZ's TimelessAPI: the guns and pack blocks of the loaded gun packs, by id; TACZ's own gun smith table is always there.
package com.tacz.guns.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.tacz.guns.resource.index.CommonBlockIndex;
import com.tacz.guns.resource.index.CommonGunIndex;

import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    /** The gun index TACZ builds from its gun packs as it loads them. */
    public static final Map<ResourceLocation, CommonGunIndex> GUNS = new HashMap<>();
    public static final Map<ResourceLocation, CommonBlockIndex> BLOCKS = new HashMap<>(Map.of(new ResourceLocation("tacz", "gun_smith_table"), new CommonBlockIndex()));

    private TimelessAPI() {}

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation id) { return Optional.ofNullable(GUNS.get(id)); }

    public static Optional<CommonBlockIndex> getCommonBlockIndex(ResourceLocation id) { return Optional.ofNullable(BLOCKS.get(id)); }
}
