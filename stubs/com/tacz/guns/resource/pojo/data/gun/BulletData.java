// Stand-in for TACZ's BulletData: a shot's damage, its bullet count and its explosion.
package com.tacz.guns.resource.pojo.data.gun;

public class BulletData {
    private final float damage;
    private final int amount;
    private final ExplosionData explosion;

    public BulletData(float damage, int amount, ExplosionData explosion) {
        this.damage = damage;
        this.amount = amount;
        this.explosion = explosion;
    }

    public float getDamageAmount() { return damage; }

    public int getBulletAmount() { return amount; }

    public ExplosionData getExplosionData() { return explosion; }
}
