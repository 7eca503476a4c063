// Stand-in for TACZ's CommonGunIndex: one gun of a gun pack, its type and data.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

public class CommonGunIndex {
    private final String type;
    private final GunData data;

    public CommonGunIndex(String type, GunData data) {
        this.type = type;
        this.data = data;
    }

    public String getType() { return type; }

    public GunData getGunData() { return data; }
}
