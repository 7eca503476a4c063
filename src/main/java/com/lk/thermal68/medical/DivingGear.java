package com.lk.thermal68.medical;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Create's diving gear wired to prototype_pain's oxygen: while submerged with a
 * diving helmet on and backtank air available, the oxygen is refilled instead
 * of drained.
 */
public final class DivingGear {
    private DivingGear() {}

    public static void register() {
        // Without both mods no listener is registered at all.
        if (!ModList.get().isLoaded("create") || !ModList.get().isLoaded("prototype_pain")) return;
        MinecraftForge.EVENT_BUS.addListener(DivingGear::tick);
    }

    private static Method withAir;
    private static boolean tried;

    private static boolean hasAir(LivingEntity le) {
        // The reflective lookup runs only once. If the backtank class or method is missing, every
        // later check returns false, and any failure while invoking also counts as no air.
        if (!tried) {
            tried = true;
            try {
                withAir = Class.forName("com.simibubi.create.content.equipment.armor.BacktankUtil")
                    .getMethod("getAllWithAir", LivingEntity.class);
            } catch (Throwable t) { withAir = null; }
        }
        if (withAir == null) return false;
        try { return !((List<?>) withAir.invoke(null, le)).isEmpty(); }
        catch (Throwable t) { return false; }
    }

    /** Matches any item whose id path contains "diving_helmet". */
    private static boolean divingHelmet(ItemStack s) {
        // Empty stacks never match; an item from any mod with "diving_helmet" in its id path
        // counts.
        if (s.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        return id != null && id.m_135815_().contains("diving_helmet");
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer sp)) return;
        // Only while submerged.
        if (!sp.m_5842_()) return;
        // Both conditions: the helmet in the head slot and backtank air — no tank, no refill
        if (!divingHelmet(sp.m_6844_(EquipmentSlot.HEAD)) || !hasAir(sp)) return;
        float air = PainData.get(sp, "getOxygen", -1f);
        // A negative value means the oxygen couldn't be read, so it is left alone.
        if (air < 0) return;
        float drain = PainData.get(sp, "getOXYGEN_DRAIN", 0.05f);
        float refill = PainData.get(sp, "getOXYGEN_REPLENISH", 0.05f);
        // The drain is added back plus at least 0.5, capped at 100. With both defaults at 0.05, 90
        // becomes 90.55 per tick.
        if (air < 100f) PainData.set(sp, "setOxygen",
            Math.min(100f, air + drain + Math.max(refill, 0.5f)));
    }
}
