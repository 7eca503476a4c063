// Stand-in for Spartan Weaponry's BoomerangItem.
package com.oblivioussp.spartanweaponry.item;

public class BoomerangItem extends ThrowingWeaponItem {
    public BoomerangItem(Properties properties) { super(properties); }
}
