package com.lk.nights68;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Year-round growing when seasonal crops are off in the world settings: the setting is
 * pushed into Serene Seasons' config, denied crop growth is lifted, and bone meal on
 * crops is handled here.
 */
public final class Crops {

    private Crops() {}

    /** Last value pushed to Serene Seasons; null until the first push. */
    private static Boolean applied;

    public static void register() {
        // lowest priority and also on cancelled events, so an earlier denial can be lifted
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, Crops::grow);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, Crops::boneMeal);
        // re-check the setting every 100 ticks; apply() only does work when it changed
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent e) -> {
            if (e.phase != TickEvent.Phase.END) return;
            if (e.getServer().m_129921_() % 100 != 0) return;
            if (WorldSettings.server != null) apply(WorldSettings.server);
        });
    }

    private static boolean seasonal() {
        WorldSettings w = WorldSettings.server;
        return w != null && w.seasonalCrops;
    }

    /** Writes the seasonal-crops setting into Serene Seasons' fertility config, if it changed. */
    public static void apply(WorldSettings w) {
        // Recorded before the reflective write, so a failed write isn't tried again until the
        // setting changes.
        if (applied != null && applied == w.seasonalCrops) return;
        applied = w.seasonalCrops;
        try {
            Class<?> cfg = Class.forName("sereneseasons.init.ModConfig");
            Object fertility = cfg.getField("fertility").get(null);
            // With no fertility object the value still counts as applied.
            if (fertility == null) return;
            // try both spellings of the field name, set whichever exists
            for (String name : new String[] { "seasonalCrops", "seasonal_crops" }) {
                try {
                    java.lang.reflect.Field f = fertility.getClass().getField(name);
                    // Handles both primitive and boxed fields. A field of any other type is left
                    // untouched, and getField only finds public fields.
                    if (f.getType() == boolean.class) f.setBoolean(fertility, w.seasonalCrops);
                    else if (f.getType() == Boolean.class) f.set(fertility, w.seasonalCrops);
                } catch (NoSuchFieldException ignored) {}
            }
            Nights68.LOGGER.info("68 Nights: seasonal crops {}", w.seasonalCrops ? "on" : "off");
        } catch (Throwable ignored) {}
    }

    private static void grow(net.minecraftforge.event.level.BlockEvent.CropGrowEvent.Pre e) {
        // Only a denial is reset to DEFAULT, so the crop's own growth rules still decide. ALLOW is
        // left alone, and with seasonal crops on every result stands.
        if (!seasonal() && e.getResult() == net.minecraftforge.eventbus.api.Event.Result.DENY)
            e.setResult(net.minecraftforge.eventbus.api.Event.Result.DEFAULT);
    }

    private static void boneMeal(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock e) {
        // with seasonal crops off, bone meal on a growable block is applied here directly;
        // grass, nylium and moss are left to the normal handling
        ItemStack stack = e.getItemStack();
        // Runs at HIGH so it acts before the normal right-click handling.
        if (seasonal() || !stack.m_150930_(net.minecraft.world.item.Items.f_42499_)) return;
        net.minecraft.world.level.Level level = e.getLevel();
        net.minecraft.core.BlockPos pos = e.getPos();
        var s = level.m_8055_(pos);
        // Blocks that can't take bone meal are left to the normal handling.
        if (!(s.m_60734_() instanceof net.minecraft.world.level.block.BonemealableBlock b)
                || !b.m_7370_(level, pos, s, level.f_46443_)) return;
        if (s.m_60734_() instanceof net.minecraft.world.level.block.GrassBlock
                || s.m_60734_() instanceof net.minecraft.world.level.block.NyliumBlock
                || s.m_60734_() instanceof net.minecraft.world.level.block.MossBlock) return;
        // Cancelled on both sides, so the normal handling doesn't apply bone meal a second time.
        // The result depends on the side.
        e.setCanceled(true);
        e.setCancellationResult(net.minecraft.world.InteractionResult.m_19078_(level.f_46443_));
        // The client stops here. Growth, particles and item use happen only on the server.
        if (level.f_46443_) return;
        var sl = (net.minecraft.server.level.ServerLevel) level;
        // the block's own success check still decides whether it grows
        if (b.m_214167_(sl, sl.f_46441_, pos, s)) b.m_214148_(sl, sl.f_46441_, pos, s);
        // bone-meal particles, then use up the item and swing the arm
        sl.m_46796_(1505, pos, 0);
        if (!e.getEntity().m_150110_().f_35937_) stack.m_41774_(1);
        e.getEntity().m_21011_(e.getHand(), true);
    }
}
