/*
 * Builds a new instance of a medical item on every call; the needle and thread and the compression
 * wrap get their item properties here, while the other items are built without arguments.
 */
package com.lk.thermal68.medical;

import net.minecraft.world.item.Item;

/** Factories for the medical items. */
public final class MedicalItems {
    private MedicalItems() {}

    public static Item needleThread() {
        return new NeedleThreadItem(new Item.Properties().m_41487_(1));
    }
    public static Item neosporin() {
        return new NeosporinItem();
    }

    public static Item horsetailBandage() {
        return new HorsetailBandageItem();
    }
    public static Item grassBandage() {
        return new GrassBandageItem();
    }

    public static Item wrap() {
        return new CompressionWrapItem(new Item.Properties().m_41487_(16));
    }
}
