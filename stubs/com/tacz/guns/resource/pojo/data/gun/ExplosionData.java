// Stand-in for TACZ's ExplosionData: whether a bullet explodes.
package com.tacz.guns.resource.pojo.data.gun;

public class ExplosionData {
    private final boolean explode;

    public ExplosionData(boolean explode) { this.explode = explode; }

    public boolean isExplode() { return explode; }
}
