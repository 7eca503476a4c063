package com.lk.nights68;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Takes over the Starter Kit mod's kit grant:
 *
 *   <li><b>Config:</b> Starter Kit's own first-join grant is switched off.
 *   <li><b>Login:</b> this class gives the kit itself a short delay after each
 *       login, if the world's starter kit setting is on, then tags the player so
 *       it's given only once.
 */
public final class StarterKits {

    private StarterKits() {}

    /** Per-player tag key in {@code PlayerPersisted} marking the kit as given. */
    private static final String GIVEN = "e68_starterkit";

    ///< ticks left per player before the kit is given
    private static final Map<UUID, Integer> PENDING =
            new HashMap<>();

    private static boolean present;

    /** Turns off Starter Kit's own first-join grant; this class gives the kit instead. */
    private static void ownFirstJoinOff() {
        // Any failure is ignored, which leaves Starter Kit's own grant setting as it was.
        try {
            Class.forName("com.serilum.starterkit_common_forge.config.ConfigHandler")
                    .getField("giveStarterKitOnFirstJoin").setBoolean(null, false);
        } catch (Throwable ignored) {}
    }

    /** Ticks to wait after login before giving the kit. */
    private static final int DELAY_TICKS = 40;

    public static void register() {
        present = ModList.get().isLoaded("starterkit");
        if (!present) return;
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent e) -> ownFirstJoinOff());
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // Switched off again at each login, not only when the server starts.
            ownFirstJoinOff();
            // put overwrites, so logging in again restarts the 40-tick delay.
            if (e.getEntity() instanceof ServerPlayer sp) PENDING.put(sp.m_20148_(), DELAY_TICKS);
        });
        MinecraftForge.EVENT_BUS.addListener(StarterKits::tick);
    }

    private static void tick(TickEvent.ServerTickEvent e) {
        // Runs only in the END phase, so the countdown moves one step per server tick.
        if (e.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        Iterator<Map.Entry<UUID, Integer>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> en = it.next();
            // A player entered with 40 counts down for 40 ticks and gets the kit on the 41st.
            if (en.getValue() > 0) { en.setValue(en.getValue() - 1); continue; }
            // The entry is removed before give, so a failed grant waits for the next login.
            it.remove();
            ServerPlayer p = server.m_6846_().m_11259_(en.getKey());
            // A player who is no longer online is dropped without a kit.
            if (p != null) give(p);
        }
    }

    private static void give(ServerPlayer p) {
        // only when the world's starter kit setting is on
        WorldSettings ws = WorldSettings.server;
        // With the setting off or missing, no kit is given and no tag is set, so a later login can
        // still give it.
        if (ws == null || !ws.starterKit) return;
        CompoundTag root = p.getPersistentData();
        CompoundTag persisted = root.m_128469_("PlayerPersisted");
        if (persisted.m_128471_(GIVEN)) return; // already got the kit
        try {
            // skip the grant if Starter Kit says the player already received it
            Class<?> func = Class.forName("com.serilum.starterkit_common_forge.functions.StarterCheckFunctions");
            Method hasKit = func.getMethod("hasReceivedStarterKit", Player.class);
            // When Starter Kit reports the kit as received, the tag below is still set, so the
            // check is not repeated.
            if (!Boolean.TRUE.equals(hasKit.invoke(null, p))) {
                // StarterGearFunctions.initStarterKitHandle(Level, Player, CommandSourceStack = null)
                Class<?> gear = Class.forName("com.serilum.starterkit_common_forge.functions.StarterGearFunctions");
                gear.getMethod("initStarterKitHandle", Level.class, Player.class, CommandSourceStack.class)
                        .invoke(null, p.m_9236_(), p, null);
            }
        } catch (Throwable t) {
            Nights68.LOGGER.warn("68 Nights: couldn't give {} a starter kit ({})",
                    p.m_36316_().getName(), t.toString());
            // No tag is set on failure, so the grant is tried again at the next login.
            return;
        }
        persisted.m_128379_(GIVEN, true);
        // Writing the compound back under its key stores the flag whether or not the sub-tag
        // existed before.
        root.m_128365_("PlayerPersisted", persisted);
    }
}
