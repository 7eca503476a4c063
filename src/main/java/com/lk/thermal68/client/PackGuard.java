package com.lk.thermal68.client;

import com.lk.nights68.WorldSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** Limits the resource packs a client may keep enabled, following the world's
 *  resource pack setting. Built-in packs always stay; pack files are allowed
 *  only if shipped (mode 1) or all of them (mode 2). The pack menu is blocked
 *  while restricted, and the player's own selection from the options is put
 *  back when they leave the world.                                           */
public final class PackGuard {
    private PackGuard() {}

    /** pack file names allowed in mode 1. */
    static final Set<String> SHIPPED = Set.of(
            "-1.21.2 Fresh Moves v3.1 (With Animated Eyes).zip",
            "§d§lSimple Enchantments.zip",
            "68-the-redo-menu-pack(1).zip",
            "AHM ET.zip",
            "Creative-Music-In-Survival-26.1.2.zip",
            "CustomWolfBark(2).zip",
            "Default-Dark-Mode-1.20-2023.7.0.zip",
            "EatAnimation Farmer's Delight's Compat 1.20-26.x.zip",
            "Faithful 32x - 1.20.1.zip",
            "FreshAnimations_v1.11.2_1.20.zip",
            "Misa_1.21p.zip",
            "nazarbatrder's Better Tools 1.1.zip",
            "Project Zomboid Music (1.20x).zip",
            "reddog.zip",
            "Stay_True_1.20.zip",
            "TZP_1.20.1_2.7.zip");

    /** set when packs were taken out of the selection, so it is restored on logout. */
    static boolean removedAny;

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(PackGuard::tick);
        MinecraftForge.EVENT_BUS.addListener(PackGuard::opening);
        MinecraftForge.EVENT_BUS.addListener(PackGuard::loggingOut);
    }

    /** the world's resource pack mode, 2 (no limits) when no settings are known. */
    static int mode() {
        // Unknown settings mean no restriction, so nothing is removed and the pack menu stays
        // open.
        return WorldSettings.client == null ? 2
                : WorldSettings.client.resourcePacks;
    }

    static boolean allowed(String id, int mode) {
        // Any id without the "file/" prefix is kept in every mode.
        if (!id.startsWith("file/")) return true;   // built-in pack
        if (mode >= 2) return true;                  // every pack file allowed
        // Mode 0 or below drops every pack file. Mode 1 keeps only names in SHIPPED, matched
        // exactly after the "file/" prefix.
        return mode == 1 && SHIPPED.contains(id.substring(5));
    }

    static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Checked once every 40 ticks, when the tick count is 20 past a multiple, and skipped
        // while mc.m_91265_() is non-null.
        if (mc.f_91074_.f_19797_ % 40 != 20 || mc.m_91265_() != null) return;

        int mode = mode();
        if (mode >= 2) return;

        PackRepository repo = mc.m_91099_();
        List<String> sel = new ArrayList<>(repo.m_10523_());
        boolean changed = sel.removeIf(id -> !allowed(id, mode));
        // An allowed selection causes no reload, so a compliant setup is never reloaded again
        // every check.
        if (!changed) return;

        removedAny = true;                           // restored on logout
        repo.m_10509_(sel);
        mc.m_91391_();
    }

    /** the pack menu is blocked in a world that restricts packs */
    static void opening(ScreenEvent.Opening e) {
        Minecraft mc = Minecraft.m_91087_();
        // Only blocked while a world is loaded, so the menu before joining still works.
        if (mc.f_91073_ != null && e.getNewScreen() instanceof PackSelectionScreen
                && mode() < 2) {
            e.setCanceled(true);
        }
    }

    static void loggingOut(ClientPlayerNetworkEvent.LoggingOut e) {
        // If nothing was removed, the selection is left alone and no reload happens on logout.
        if (!removedAny) return;
        removedAny = false;

        Minecraft mc = Minecraft.m_91087_();
        PackRepository repo = mc.m_91099_();
        // Restores from the options' pack list, which this class never writes, so the player's own
        // selection comes back.
        repo.m_10509_(mc.f_91066_.f_92117_);
        mc.m_91391_();
    }
}
