package com.lk.villages68;

import com.lk.electrical68.raid.ChargeBlock;
import com.lk.villages68.block.GeneratorBlock;
import com.lk.villages68.block.JobBoardBlock;
import com.lk.villages68.block.StorehouseBlock;
import com.lk.villages68.block.TurretBlock;
import com.lk.villages68.money.Money;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/**
 * Guards built, friendly overworld towns against non-creative players.
 *
 *  - Breaking or placing blocks is blocked, or with laws on, recorded as a crime.
 *  - Plot owners decide what happens on their plots.
 *  - Planting charges and tampering with turrets costs reputation and draws the guards.
 *  - Beds are rented for coin; storage is locked to Allied players.
 *  - Player-caused explosions cost reputation; other explosions leave town blocks alone.
 */
public final class Protection {

    /** Persistent-data key holding the id of the settlement where the player rented a bed. */
    public static final String RENTED = "villages68_rented";
    /** Price of renting a bed. */
    public static final double BED_COST = 40.0;

    /** Last game time each player was warned, so the warning isn't repeated every swing. */
    private static final Map<UUID, Long> NAG = new HashMap<>();

    private Protection() {}

    /**
     * Each call adds the four listeners again, so calling this twice would double every penalty.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Protection::breakBlock);
        MinecraftForge.EVENT_BUS.addListener(Protection::place);
        MinecraftForge.EVENT_BUS.addListener(Protection::use);
        MinecraftForge.EVENT_BUS.addListener(Protection::explode);
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> NAG.clear());
    }

    /** The built, friendly overworld town at this position, or null. */
    private static Settlement town(Level level, BlockPos pos) {
        // Anything other than a server level in this one dimension yields null, so every handler
        // does nothing there. built must be exactly 2.
        if (!(level instanceof ServerLevel sl) || sl.m_46472_() != Level.f_46428_) return null;
        Settlement s = Settlements.get(sl.m_7654_()).at(pos);
        return s != null && s.friendlyTown() && s.built == 2 ? s : null;
    }

    /** Creative players, or operators sneaking with the bypass item in their main hand. */
    private static boolean bypass(Player p) {
        return p.m_7500_() || (p.m_20310_(2) && p.m_6144_()
                && p.m_21205_().m_150930_(Items.f_42751_));
    }

    /** Warn at most once every 30 ticks. */
    private static void nag(Player p, String msg) {
        // Uses the game time of the player's current level. A warning at tick 100 suppresses
        // others until tick 130.
        long now = p.m_9236_().m_46467_();
        Long last = NAG.get(p.m_20148_());
        if (last != null && now - last < 30) return;
        NAG.put(p.m_20148_(), now);
        p.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED), true);
    }

    // --- breaking -------------------------------------------------------

    private static void breakBlock(BlockEvent.BreakEvent e) {
        Player p = e.getPlayer();
        if (p == null || p.m_7500_()) return;
        Settlement s = town(p.m_9236_(), e.getPos());
        if (s == null) return;

        // A plot is its owners' own: they decide who may break there.
        if (p instanceof ServerPlayer sp && !works(e.getState()) && plot(sp, s, e.getPos(), e)) return;

        // With laws on, breaking is allowed but recorded as a crime.
        if (Laws.on() && p instanceof ServerPlayer lp && !works(e.getState())) {
            // The cast holds because town() returns non-null only for a ServerLevel.
            ServerLevel sl = (ServerLevel) p.m_9236_();
            // Law 1 is checked first, so one break records at most one crime. A crop counts under
            // law 32 only when law 1 is not in force.
            if (Laws.has(s, sl, 1)) Laws.broke(lp, s, 1, 30);
            else if (crop(e.getState()) && Laws.has(s, sl, 32)) Laws.broke(lp, s, 32, 20);
            // With laws on, a break that matches no law in force goes through unrecorded.
            return;
        }

        // Workplace blocks skip both plot and law handling, so they always end up here and are
        // always refused.
        e.setCanceled(true);
        nag(p, "This is " + s.name + "'s. You can't take it apart.");

        // Every break attempt on a turret costs 40 reputation and 60 aggro. nag throttles only the
        // message, not the penalty.
        if (e.getState().m_60734_() instanceof TurretBlock && p instanceof ServerPlayer sp) {
            Reputation.change(sp, s.faction, -40, "tampering with a turret");
            Hostility.aggro(s, sp, 60);
        }
    }

    /** Town workplace blocks: turrets, generators, job boards and storehouses. */
    private static boolean works(BlockState st) {
        return st.m_60734_() instanceof TurretBlock || st.m_60734_() instanceof GeneratorBlock
                || st.m_60734_() instanceof JobBoardBlock || st.m_60734_() instanceof StorehouseBlock;
    }

    private static boolean crop(BlockState st) {
        return st.m_60734_() instanceof CropBlock || st.m_60734_() instanceof StemBlock
                || st.m_60734_() instanceof FarmBlock || st.m_60734_() instanceof SweetBerryBushBlock;
    }

    // --- planting -------------------------------------------------------

    private static void place(BlockEvent.EntityPlaceEvent e) {
        if (!(e.getEntity() instanceof Player p) || p.m_7500_()) return;
        Settlement s = town(p.m_9236_(), e.getPos());
        if (s == null) return;

        // This is checked before plot rules, so planting a charge costs reputation even on the
        // player's own plot. The placement itself is never canceled.
        if (e.getPlacedBlock().m_60734_() instanceof ChargeBlock) {
            // Rigging the town with explosives is seen and answered.
            if (p instanceof ServerPlayer sp) {
                Reputation.change(sp, s.faction, -25, "planting explosives");
                Hostility.aggro(s, sp, 120);
                nag(p, s.name + " saw that. Their guards are coming.");
            }
            return;
        }

        // A builder's plot is theirs to build on, the law keeps to the streets.
        if (p instanceof ServerPlayer sp && plot(sp, s, e.getPos(), e)) return;

        // With laws on, placement is never canceled. It is recorded only when law 2 is in force.
        if (Laws.on() && p instanceof ServerPlayer lp) {
            if (Laws.has(s, (ServerLevel) p.m_9236_(), 2))
                Laws.broke(lp, s, 2, 15);
            return;
        }

        e.setCanceled(true);
        nag(p, "You can't build in " + s.name + ".");
    }

    /** Plot rules for a break or placement: on a sold plot the owner and trusted players go ahead,
     *  anyone else is refused. False off the plots, where town rules apply. */
    private static boolean plot(ServerPlayer sp, Settlement s, BlockPos pos, net.minecraftforge.eventbus.api.Event e) {
        UUID owner = Plots.owner(s, pos);
        if (owner == null) return false;
        if (!Plots.allowed(sp, owner)) {
            e.setCanceled(true);
            nag(sp, "That's " + Plots.name(sp.f_8924_, owner) + "'s plot. Hands off.");
        }
        return true;
    }

    // --- doors, beds, chests -------------------------------------------

    private static void use(PlayerInteractEvent.RightClickBlock e) {
        Player p = e.getEntity();
        if (p.m_7500_() || p.m_9236_().f_46443_) return;
        Settlement s = town(p.m_9236_(), e.getPos());
        if (s == null || !(p instanceof ServerPlayer sp)) return;
        BlockState st = p.m_9236_().m_8055_(e.getPos());
        Standing stand = Reputation.standing(sp, s.faction);

        boolean lawed = Laws.on();

        // Plot rules win over town rules: beds and storage on a plot are the owner's.
        boolean locked = st.m_60734_() instanceof BedBlock
                || p.m_9236_().m_7702_(e.getPos()) instanceof net.minecraft.world.Container
                || (p.m_9236_().m_7702_(e.getPos()) != null
                    && p.m_9236_().m_7702_(e.getPos()).getCapability(
                       ForgeCapabilities.ITEM_HANDLER).isPresent());
        // Workplace blocks are never handled as plot blocks. Every other block on an owned plot
        // returns here, so plot beds are never rented and plot storage never breaks law 8.
        if (!works(st) && Plots.owner(s, e.getPos()) != null) {
            // Only beds and storage are denied to outsiders. Doors and other blocks on the plot
            // stay usable.
            if (!Plots.free(s, sp, e.getPos()) && locked) {
                e.setCanceled(true); e.setUseBlock(net.minecraftforge.eventbus.api.Event.Result.DENY);
                nag(p, "That's " + Plots.name(sp.f_8924_, Plots.owner(s, e.getPos())) + "'s plot. Hands off.");
            }
            return;
        }

        // Beds: with laws on, sleeping unpaid is a crime; otherwise the bed is rented or refused.
        if (st.m_60734_() instanceof BedBlock) {
            if (lawed) lawfulBed(sp, s, stand); else bed(e, sp, s, stand);
            return;
        }

        // Storage blocks: containers or anything exposing an item handler.
        BlockEntity be = p.m_9236_().m_7702_(e.getPos());
        boolean store = be instanceof net.minecraft.world.Container
                || (be != null && be.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent());

        if (lawed) {
            // Workplace storage is exempt from law 8 only in this branch. With laws off, the
            // Allied lock below covers it too.
            if (store && stand != Standing.ALLIED && !works(st)
                    && Laws.has(s, (ServerLevel) p.m_9236_(), 8))
                Laws.broke(sp, s, 8, 60);
            return;
        }
        // Without laws, only Allied players may open the town's storage.
        if (store && stand != Standing.ALLIED) {
            e.setCanceled(true);
            e.setUseBlock(net.minecraftforge.eventbus.api.Event.Result.DENY);
            nag(p, "Locked. That belongs to the people of " + s.name + " (Allied only).");
        }
    }

    /** Friendly players pay to rent a bed; others are turned away. */
    private static void bed(PlayerInteractEvent.RightClickBlock e, ServerPlayer p, Settlement s, Standing stand) {
        if (!stand.atLeast(Standing.FRIENDLY)) {
            e.setCanceled(true);
            nag(p, "No beds for strangers in " + s.name + " (Friendly or better).");
            return;
        }
        // A player holds one rental id, so renting in another town replaces this one.
        if (p.getPersistentData().m_128451_(RENTED) == s.id) return; // already renting here

        // When payment fails the bed is refused and nothing is stored.
        if (!Money.take(p, BED_COST)) {
            e.setCanceled(true);
            nag(p, "A bed in " + s.name + " costs " + Money.fmt(p, BED_COST) + ".");
            return;
        }

        p.getPersistentData().m_128405_(RENTED, s.id);
        p.m_213846_(Component.m_237113_("Rented a bed in " + s.name + " ("
                + Money.fmt(p, BED_COST) + "). You'll wake up here.").m_130940_(ChatFormatting.GREEN));
    }

    /** Laws on: a Friendly player who can pay rents the bed; anyone else breaks the sleeping law. */
    private static void lawfulBed(ServerPlayer p, Settlement s, Standing stand) {
        // This never cancels the event. The bed is used whether the player rents, breaks the law,
        // or law 4 is not in force.
        if (p.getPersistentData().m_128451_(RENTED) == s.id) return;
        if (!Laws.has(s, p.m_284548_(), 4)) return;
        // Money.take runs only for Friendly players, so others are never charged before the crime
        // is recorded.
        if (stand.atLeast(Standing.FRIENDLY) && Money.take(p, BED_COST)) {
            p.getPersistentData().m_128405_(RENTED, s.id);
            p.m_213846_(Component.m_237113_("Rented a bed in " + s.name + " ("
                    + Money.fmt(p, BED_COST) + "). You'll wake up here.").m_130940_(ChatFormatting.GREEN));
        } else {
            Laws.broke(p, s, 4, 120);
        }
    }

    // --- explosions -----------------------------------------------------

    /** Player blasts cost reputation with every town they damage; other blasts spare town blocks. */
    private static void explode(ExplosionEvent.Detonate e) {
        if (!(e.getLevel() instanceof ServerLevel sl) || sl.m_46472_() != Level.f_46428_) return;
        Settlements reg = Settlements.get(sl.m_7654_());

        LivingEntity src = e.getExplosion().m_252906_();
        // Creative players' blasts fail this test and fall through to the branch below. Their
        // explosions spare town blocks instead of costing reputation.
        if (src instanceof ServerPlayer sp && !sp.m_7500_()) {
            // Each town losing a non-air block counts once per blast.
            Set<Settlement> hit = new HashSet<>();
            // Air is tested at detonation time, so blocks that are already air count for nothing.
            // The set keeps one entry per town.
            for (BlockPos p : e.getAffectedBlocks()) {
                Settlement s = reg.at(p);
                if (s != null && s.friendlyTown() && s.built == 2
                        && s.kind != Settlement.Kind.CAMP && !sl.m_8055_(p).m_60795_()) hit.add(s);
            }
            // The penalty is per town per blast, whatever the number of blocks hit: a blast
            // touching two towns costs 15 with each. Player blasts keep all their blocks.
            for (Settlement s : hit) {
                Reputation.change(sp, s.faction, -15, "blowing up part of " + s.name);
                Hostility.aggro(s, sp, 120);
            }
            return;
        }
        // Mobs and traps don't get to erase our buildings.
        e.getAffectedBlocks().removeIf(p -> {
            Settlement s = reg.at(p);
            return s != null && s.friendlyTown() && s.built == 2 && s.kind != Settlement.Kind.CAMP;
        });
    }
}
