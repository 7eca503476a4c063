// Stand-in for TACZ's TimelessAPI: the guns of the loaded gun packs, by id.
package com.tacz.guns.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.tacz.guns.resource.index.CommonGunIndex;

import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    /** The gun index TACZ builds from its gun packs as it loads them. */
    public static final Map<ResourceLocation, CommonGunIndex> GUNS = new HashMap<>();

    private TimelessAPI() {}

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation id) { return Optional.ofNullable(GUNS.get(id)); }

    /** No pack block (gun smith table) is loaded here. */
    public static Optional<Object> getCommonBlockIndex(ResourceLocation id) { return Optional.empty(); }
}
