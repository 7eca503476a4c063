package com.lk.deeparms68;

import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Lets a player holding one of our bows keep sprinting while not aiming.
 */
public final class BowSprint {
    private BowSprint() {}

    /** One of our bows in the main hand, as opposed to crossbows and other guns. */
    public static boolean holdingBow(LivingEntity e) {
        ItemStack s = e.m_21205_();
        CompoundTag tag = s.m_41783_();
        if (tag == null) return false;
        String id = tag.m_128461_("GunId");
        // e.g. "archery68:compound_bow" passes and "archery68:compound_crossbow" doesn't. Any name
        // in the namespace ending in "bow" counts, not only those in Archery.BOWS.
        return id.startsWith(Archery.NS + ":")
            && id.endsWith("bow") && !id.endsWith("crossbow");
    }

    private static Method fromLiving;
    private static Method isAiming;
    /** Set once the TACZ lookup fails; from then on nobody keeps sprint. */
    private static boolean broken;

    /** Whether TACZ reports the entity as aiming; true when that can't be read. */
    private static boolean aiming(LivingEntity e) {
        if (broken) return true; // missing TACZ classes -> treat as aiming
        try {
            if (fromLiving == null) {
                Class<?> op = Class.forName("com.tacz.guns.api.entity.IGunOperator");
                fromLiving = op.getMethod("fromLivingEntity", LivingEntity.class);
                isAiming = op.getMethod("getSynIsAiming");
            }
            Object gunOperator = fromLiving.invoke(null, e);
            // A null operator counts as not aiming, so sprint is kept.
            return gunOperator != null && (boolean) isAiming.invoke(gunOperator);
        } catch (Throwable t) {
            broken = true;
            return true;
        }
    }

    /** Whether the entity keeps the sprint it wants. */
    public static boolean keepSprint(LivingEntity e, boolean wantSprint) {
        // Cheapest checks first; the reflective aiming lookup runs only for a bow holder who wants
        // to sprint.
        return wantSprint
            && e != null
            && holdingBow(e)
            && !aiming(e);
    }
}
