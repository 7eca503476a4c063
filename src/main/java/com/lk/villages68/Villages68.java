/*
 * Forge constructs this mod entry point once. The constructor registers content on the mod event
 * bus, defers network setup to common setup, calls each village system's register in turn, and
 * installs tradeGate as Shop.WHERE; client setup runs only on the physical client. tradeGate
 * decides per player whether buying and selling is allowed, using vanilla village structures when
 * village mode is off, and settlement towns, reputation and guard hostility when it is on.
 */
package com.lk.villages68;

import com.lk.nights68.WorldSettings;
import com.lk.nights68.economy.Shop;
import com.lk.villages68.client.VClient;
import com.lk.villages68.entity.Arms;
import com.lk.villages68.fortress.Breaching;
import com.lk.villages68.net.VNetwork;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Villages 68 mod entry point: registers the content and the village systems.
 */
@Mod(Villages68.MODID)
public class Villages68 {

    public static final String MODID = "villages68";

    public static final Logger LOGGER = LogUtils.getLogger();

    public Villages68() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        VRegistry.register(bus);
        // enqueueWork runs VNetwork.register on the main thread after setup, because common setup
        // handlers for different mods may run in parallel.
        bus.addListener((FMLCommonSetupEvent e) ->
            e.enqueueWork(VNetwork::register));
        Life.register();
        Hostility.register();
        Protection.register();
        Laws.register();
        Arms.register();
        CobbleArmour.register();
        MobTargets.register();
        FriendlyFire.register();
        Peace.register();
        Plots.register();
        Opinion.register();
        Hands.register();
        // Shop's trade check becomes tradeGate; a null result allows the trade and a string is the
        // refusal reason.
        Shop.WHERE = Villages68::tradeGate;
        Breaching.register();
        Jobs.register();
        VCommands.register();
        // Client-only setup: runs only on the physical client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> VClient.init(bus));
    }

    /**
     * Where trading is allowed: friendly towns in village mode, vanilla villages otherwise.
     * Returns null to allow, or the reason for refusing.
     */
    private static String tradeGate(ServerPlayer p) {
        // A missing settings object counts as village mode off, so without settings the
        // vanilla-village rule applies.
        WorldSettings s = WorldSettings.server;
        if (s == null || s.villageMode != 1) {
            // True when the player's block position lies inside any structure tagged
            // StructureTags.f_215889_.
            boolean inVillage = p.m_284548_().m_215010_()
                .m_220491_(p.m_20183_(), StructureTags.f_215889_).m_73603_();
            return inVillage ? null
                : "Village-only trading: you can only buy and sell inside a village.";
        }
        // Settlements are looked up only in Level.f_46428_; in any other dimension st stays null
        // and the player gets the town refusal.
        var st = p.m_9236_().m_46472_() == Level.f_46428_
            ? Settlements.get(p.f_8924_).at(p.m_20183_()) : null;
        if (st == null || !st.friendlyTown()) {
            return "Village-only trading: you can only buy and sell inside a Warden or Drifter town. "
                + "(/settlement shows the nearest.)";
        }
        // Checks run town, then reputation, then hostility, and the first failure's message is
        // returned, so a player who fails several of them sees only the earliest.
        if (!Reputation.standing(p, st.faction).atLeast(Standing.NEUTRAL)) {
            return st.name + " won't trade with you (Neutral or better).";
        }
        if (Hostility.aggroed(st, p)) {
            return st.name + " isn't trading with someone its guards are after.";
        }
        return null;
    }
}
