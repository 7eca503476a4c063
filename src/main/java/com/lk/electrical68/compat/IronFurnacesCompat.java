/*
 * Bridges Iron Furnaces block entities through reflection. init resolves, once, the furnace base
 * class, its isFactory/getTier/setEnergy methods, its energyStorage field and the optional factory
 * fields. isFurnace gates every other call. tier feeds slots, and busySlots combines slots with
 * the factory arrays and the furnace's container contents. feed writes energy straight to the
 * furnace, either its capacity or zero; on reflection errors the accessors return false or 0, or
 * do nothing.
 */
package com.lk.electrical68.compat;

import com.lk.electrical68.Electrical68;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Iron Furnaces support: reads a furnace's tier and factory slots and sets its energy.
 * All of it goes through reflection so Iron Furnaces can be left out.
 */
public final class IronFurnacesCompat {

    private static boolean tried;
    private static boolean ok;
    private static Class<?> base;
    private static Method isFactory;
    private static Method getTier;
    private static Method setEnergy;
    private static Field energyStorage;
    private static Field factoryInput;
    private static Field factoryCookTime;

    private IronFurnacesCompat() {
    }

    private static boolean init() {
        // tried and ok cache the outcome, so a missing mod or a mismatch is checked and logged
        // only once.
        if (tried) return ok;
        tried = true;
        if (ModList.get() == null || !ModList.get().isLoaded("ironfurnaces")) return false;
        try {
            base = Class.forName("ironfurnaces.tileentity.furnaces.BlockIronFurnaceTileBase");
            isFactory = base.getMethod("isFactory");
            getTier = base.getMethod("getTier");
            setEnergy = base.getMethod("setEnergy", int.class);
            energyStorage = base.getField("energyStorage");
            // The factory fields are looked up separately so a furnace class without them still
            // gets tier and energy support.
            try {
                factoryInput = base.getField("FACTORY_INPUT");
                factoryCookTime = base.getField("factoryCookTime");
            } catch (Throwable t) {
                // without the factory fields busySlots reports no busy slots
                factoryInput = null;
            }
            ok = true;
        } catch (Throwable t) {
            Electrical68.LOGGER.warn("68 Electrical: Iron Furnaces found but its code didn't match; factory power is off ({})", t.toString());
            ok = false;
        }
        return ok;
    }

    public static boolean isFurnace(@Nullable BlockEntity be) {
        // Null, a disabled bridge or any other block entity gives false.
        return be != null && init() && base.isInstance(be);
    }

    public static boolean isFactory(@Nullable BlockEntity be) {
        if (!isFurnace(be)) return false;
        try {
            return (boolean) isFactory.invoke(be);
        } catch (Throwable t) {
            return false;
        }
    }

    public static int tier(@Nullable BlockEntity be) {
        if (!isFurnace(be)) return 0;
        try {
            // Read through Number so any numeric return type converts.
            return ((Number) getTier.invoke(be)).intValue();
        } catch (Throwable t) {
            return 0;
        }
    }

    /** input slots for the tier: 2 for tier 0, 4 for tier 1, 6 otherwise */
    public static int slots(@Nullable BlockEntity be) {
        // A non-furnace also gets tier 0 here, so slots reports 2 for it.
        return switch (tier(be)) {
            case 0 -> 2;
            case 1 -> 4;
            default -> 6;
        };
    }

    /** how many of the tier's slots are actually cooking or stocked */
    public static int busySlots(@Nullable BlockEntity be) {
        if (!isFurnace(be) || factoryInput == null) return 0;
        try {
            // FACTORY_INPUT is a static array of container slot indices, while factoryCookTime is
            // read per furnace.
            int[] input = (int[]) factoryInput.get(null);
            int[] cook = (int[]) factoryCookTime.get(be);
            // Capped by the array length so input[i] stays in bounds; for example tier 1 with a
            // six-entry array checks indices 0 to 3.
            int slots = Math.min(slots(be), input.length);
            int busy = 0;
            for (int i = 0; i < slots; i++) {
                // A missing or shorter cook array counts those slots as not cooking.
                boolean cooking = cook != null && i < cook.length && cook[i] > 0;
                // stocked but not cooking yet still counts as busy
                boolean waiting = be instanceof Container inv && input[i] < inv.m_6643_()
                        && !inv.m_8020_(input[i]).m_41619_();
                if (cooking || waiting) busy++;
            }
            return busy;
        } catch (Throwable t) {
            return 0;
        }
    }

    /** power a furnace: full energy when powered, empty otherwise */
    public static void feed(BlockEntity be, boolean powered) {
        if (!isFurnace(be)) return;
        try {
            int max = 0;
            Object es = energyStorage.get(be);
            if (es instanceof IEnergyStorage fe) max = fe.getMaxEnergyStored();
            // A storage reporting no maximum, or one that is not an IEnergyStorage, still gets 1
            // when powered; for example max 0 becomes 1, and unpowered always writes 0.
            setEnergy.invoke(be, powered ? Math.max(max, 1) : 0);
        } catch (Throwable ignored) {
        }
    }
}
