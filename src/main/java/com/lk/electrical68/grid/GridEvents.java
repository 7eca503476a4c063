/*
 * Forge event handlers that tie the grid to the game, with nearly all state kept in the per-level
 * GridData returned by GridData.get. Server ticks feed powered energy machines and drain walkie
 * charge, and player joins, respawns and dimension changes resend the full wire and power state.
 * Right-clicks pass through a fixed chain of checks (direct tools, fuel jug, dye, other tools,
 * tablet, SecurityCraft tools, power gate), and block, neighbor and explosion events mark the grid
 * dirty, queue power enforcement or trigger seismic sensors. onSpawn fills the PLACED_BY_HAND set
 * and onJoin reads and empties it, which exempts hand-placed hostiles from safe-zone refusal.
 */
package com.lk.electrical68.grid;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.item.GogglesItem;
import com.lk.electrical68.item.MultimeterItem;
import com.lk.electrical68.item.NetworkLinkerItem;
import com.lk.electrical68.item.OverrideToolItem;
import com.lk.electrical68.item.RaidDrillItem;
import com.lk.electrical68.item.ReinforcedChiselItem;
import com.lk.electrical68.item.TabletItem;
import com.lk.electrical68.item.WireItem;
import com.lk.electrical68.item.WireStripperItem;
import com.lk.electrical68.network.E68Network;
import com.lk.electrical68.network.PendingSyncPacket;
import com.lk.electrical68.network.PoweredSyncPacket;
import com.lk.electrical68.network.WireDeltaPacket;
import com.lk.electrical68.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

import org.jetbrains.annotations.Nullable;

// Grid-global event glue: per-tick machine feeding, wire cleanup after explosions, SecurityCraft's
// electric effect requiring a live network on powered fences, and re-syncing everything on login /
// dimension change / respawn.
public final class GridEvents {
    /**
     * Only static handlers live here, so the class is never instantiated.
     */
    private GridEvents() {
    }

    /**
     * Acts only on server levels in the END phase. data.tick() runs before the feeding loop, and
     * the safe-zone sweep runs last.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel level)) return;
        GridData data = GridData.get(level);
        data.tick();
        // feed each powered FE machine the configured rate; forget ones that no longer expose energy
        if (!data.poweredFeMachines.isEmpty()) {
            // 50 is the fallback passed to E68Config.safe for the per-tick feed amount.
            int feTick = E68Config.safe(E68Config.FE_PER_TICK, 50);
            // An explicit Iterator is used so that it.remove() can drop entries mid-loop without a
            // ConcurrentModificationException.
            java.util.Iterator<BlockPos> it = data.poweredFeMachines.iterator();
            while (it.hasNext()) {
                BlockPos p = it.next();
                // Positions that fail this level check are skipped but kept in the set, so they
                // are retried on a later tick.
                if (!level.m_46749_(p)) continue;
                IEnergyStorage es = ForeignDevices.energy(level.m_7702_(p));
                // A position with no energy storage is dropped for good and stays out until
                // something adds it back to poweredFeMachines.
                if (es == null) {
                    it.remove();
                } else {
                    // With simulate false the energy is really inserted. How much is accepted is
                    // up to the storage, and the returned amount is ignored.
                    es.receiveEnergy(feTick, false);
                }
            }
        }
        // every 40 ticks, while some safe zone is powered, sweep the dwellers
        if (level.m_46467_() % 40L == 0L && !data.poweredSafeZones().isEmpty()) {
            SpawnGuard.sweepDwellers(level);
        }
    }

    // Active walkie-talkies drain once a second. A SecurityCraft camera view is dropped when the
    // camera loses grid power.
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer sp)) return;
        // The rest of the method runs on one tick in 20. Each run subtracts walkieTick/60 divided
        // by the tier, so sixty runs remove walkieTick/tier. For example, the fallback 2 with tier
        // 2 takes 1/60, about 0.0167, per run.
        if (sp.f_19797_ % 20 != 0) return;
        int walkieTick = E68Config.safe(E68Config.WALKIE_DRAIN_PER_MINUTE, 2);
        // Every slot index below m_6643_ is visited, so a walkie in any slot is drained.
        for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
            ItemStack s = sp.m_150109_().m_8020_(i);
            // only switched-on walkies drain
            if (s.m_41619_() || !com.lk.electrical68.item.Chargeables.isWalkieTalkie(s)) continue;
            // The stack needs a tag whose "walkietalkie.activate" boolean is true, and stacks
            // without a tag are skipped.
            if (!s.m_41782_() || !s.m_41783_().m_128471_("walkietalkie.activate")) continue;
            float c = com.lk.electrical68.item.Chargeables.getCharge(s)
                    - (walkieTick / 60f) / com.lk.electrical68.item.Chargeables.walkieTier(s);
            com.lk.electrical68.item.Chargeables.setCharge(s, c);
            // Clearing the flag means later runs skip this walkie until it is switched on again.
            if (c <= 0) {
                s.m_41783_().m_128379_("walkietalkie.activate", false);
                sp.m_5661_(net.minecraft.network.chat.Component
                        .m_237115_("msg.electrical68.walkie_dead")
                        .m_130940_(net.minecraft.ChatFormatting.RED), true);
            }
        }
        // The camera check shares the 20-tick gate, so a view can outlast lost power by up to 20
        // ticks.
        BlockPos cam = com.lk.electrical68.compat.SecurityCraftCompat.viewedCamera(sp);
        // The check only applies when the config option is on (fallback true) and the camera
        // position passes the level check in the player's current level.
        if (cam != null && com.lk.electrical68.E68Config.safe(com.lk.electrical68.E68Config.REQUIRE_POWER_SECURITYCRAFT, true)
                && sp.m_284548_().m_46749_(cam)) {
            if (!ForeignDevices.isPowered(sp.m_284548_(), cam)) {
                com.lk.electrical68.compat.SecurityCraftCompat.stopViewing(sp);
                sp.m_5661_(net.minecraft.network.chat.Component
                        .m_237115_("msg.electrical68.camera_unpowered")
                        .m_130940_(net.minecraft.ChatFormatting.RED), true);
            }
        }
    }

    /**
     * Sends every wire with an empty removal array and the true flag, then the full powered state.
     * The wires are copied into a new ArrayList so the packet holds a snapshot.
     */
    private static void syncAll(ServerPlayer sp) {
        GridData data = GridData.get(sp.m_284548_());
        E68Network.sendTo(sp, new WireDeltaPacket(new ArrayList<>(data.wires()), new long[0], true));
        PoweredSyncPacket.sendFull(sp);
    }

    /**
     * On login the player gets the full grid sync, then trust data. If the "e68_pending" compound
     * exists in persistent data, that compound is sent too.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            syncAll(sp);
            com.lk.electrical68.network.TrustSyncPacket.sendTo(sp.f_8924_, sp.m_20148_());
            if (sp.getPersistentData().m_128441_("e68_pending")) {
                E68Network.sendTo(sp, new PendingSyncPacket(
                        sp.getPersistentData().m_128469_("e68_pending").m_6426_()));
            }
        }
    }

    /**
     * The pending wire is cancelled before the sync, so the resync happens with it already
     * dropped.
     */
    @SubscribeEvent
    public static void onChangeDim(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            // a pending wire from the old dimension is dropped
            com.lk.electrical68.item.WireItem.cancel(sp, true);
            syncAll(sp);
        }
    }

    /**
     * Respawn resends everything, as login does.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            syncAll(sp);
        }
    }

    /**
     * Only the missing "wire_cutters" item id in the electrical68 namespace is remapped, to the
     * wire stripper, so saved stacks of it load as strippers. Other missing ids are left
     * unhandled.
     */
    @SubscribeEvent
    public static void onMissingMappings(MissingMappingsEvent e) {
        for (MissingMappingsEvent.Mapping<Item> m : e.getMappings(ForgeRegistries.Keys.ITEMS, "electrical68")) {
            if (m.getKey().m_135815_().equals("wire_cutters")) {
                m.remap(ModRegistry.WIRE_STRIPPER.get());
            }
        }
    }

    /**
     * Because isDirectTool is checked first in onRightClickBlock, only the stripper, reinforced
     * chisel and raid drill actually reach this check there.
     */
    private static boolean isTool(ItemStack s) {
        return s.m_41720_() instanceof WireItem || s.m_41720_() instanceof WireStripperItem
                || s.m_41720_() instanceof MultimeterItem || s.m_41720_() instanceof NetworkLinkerItem
                || s.m_41720_() instanceof OverrideToolItem || s.m_41720_() instanceof ReinforcedChiselItem
                || s.m_41720_() instanceof RaidDrillItem;
    }

    // Tools whose use-on runs directly, ahead of the clicked block's own interaction.
    private static boolean isDirectTool(ItemStack s) {
        return s.m_41720_() instanceof WireItem || s.m_41720_() instanceof NetworkLinkerItem
                || s.m_41720_() instanceof MultimeterItem
                || s.m_41720_() instanceof com.lk.electrical68.item.LightCustomizerItem
                || s.m_41720_() instanceof OverrideToolItem;
    }

    /**
     * HIGHEST priority lets these checks run before other listeners, and the first matching branch
     * ends the method.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        Player p = e.getEntity();
        Level level = e.getLevel();
        ItemStack held = e.getItemStack();
        if (isDirectTool(held)) {
            // The item's use-on is invoked with a context built from the event's hand and hit.
            var tool = held.m_41661_(new net.minecraft.world.item.context.UseOnContext(p, e.getHand(), e.getHitVec()));
            e.setCanceled(true);
            // When the tool's result passes m_19077_ it is kept, otherwise SUCCESS is reported, so
            // the event is consumed either way.
            e.setCancellationResult(tool.m_19077_() ? tool : InteractionResult.SUCCESS);
            return;
        }
        if (held.m_41720_() instanceof com.lk.electrical68.item.FuelJugItem) {
            InteractionResult jr = com.lk.electrical68.item.FuelJugItem.useOnBlock(
                    level, e.getPos(), e.getFace(), p, held);
            // A PASS from the jug falls through to the dye and tool checks below.
            if (jr != InteractionResult.PASS) {
                e.setCanceled(true);
                e.setCancellationResult(jr);
                return;
            }
        }
        if (held.m_41720_() instanceof DyeItem dye && handleDye(p, level, e.getPos(), held, dye, e.getHitVec().m_82450_())) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (isTool(held)) {
            // DENY stops only the block's own use, while the item's use is left as decided
            // elsewhere.
            e.setUseBlock(Event.Result.DENY);
            return;
        }
        // sneaking with the tablet skips the clicked block's own use
        if (held.m_41720_() instanceof TabletItem && p.m_6144_()) {
            e.setUseBlock(Event.Result.DENY);
            return;
        }
        // The state is read before the SecurityCraft check but is only used by blocksUse.
        BlockState bs = level.m_8055_(e.getPos());
        // SecurityCraft's own admin and remote tools always reach the block
        if (isSecurityCraftTool(held)) {
            return;
        }
        // The event fires on both sides and both cancel it, but the message is sent from the
        // server side only, so it appears once.
        if (ForeignDevices.blocksUse(level, e.getPos(), bs)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.FAIL);
            if (!level.f_46443_) {
                p.m_5661_(Component.m_237115_("msg.electrical68.no_power")
                        .m_130940_(net.minecraft.ChatFormatting.RED), true);
            }
        }
    }

    // universal_* remotes, admin_tool, camera_monitor, remote_access_*, all of SC's modules and the
    // sonic security system
    private static boolean isSecurityCraftTool(ItemStack held) {
        // Example: "securitycraft:redstone_module" strips to "redstone_module", which ends in
        // "_module" and matches. "securitycraft:keypad" matches none of the patterns.
        String id = com.lk.electrical68.item.Chargeables.idOf(held);
        if (!id.startsWith("securitycraft:")) return false;
        String path = id.substring("securitycraft:".length());
        return path.startsWith("universal_") || path.equals("admin_tool")
                || path.equals("camera_monitor") || path.startsWith("remote_access_")
                || path.endsWith("_module") || path.equals("sonic_security_system");
    }

    // Recolors the wire the player looks at; a wire starting more than 3 blocks beyond the clicked
    // block is left to the block, and hoses are never dyed.
    private static boolean handleDye(Player p, Level level, @Nullable BlockPos clickedBlock, ItemStack held,
                                     DyeItem dye, @Nullable net.minecraft.world.phys.Vec3 blockHit) {
        // The ray runs 5 blocks from the eyes along the view, and the goggles flag is passed to
        // whichever picker is used.
        int color = dye.m_41089_().m_41060_();
        Vec3 eye = p.m_146892_();
        Vec3 look = eye.m_82549_(p.m_20154_().m_82490_(5.0));
        boolean tool = GogglesItem.wearing(p);
        // The client uses the client-side pick, while the server picks from its own GridData.
        Wire hit = level.f_46443_ ? com.lk.electrical68.client.ClientAccess.pickWire(eye, look, tool)
                : GridData.get((ServerLevel) level).pick(eye, look, tool);
        // Only the wire's first point is measured. Example: with the block hit 2.0 away and that
        // first point 5.5 away, 5.5 > 2.0 + 3.0, so the wire is ignored.
        if (hit != null && blockHit != null && hit.points.get(0).m_82554_(eye) > blockHit.m_82554_(eye) + 3.0) {
            hit = null; // a block is between you and the cable: it's the block's click
        }
        if (hit != null && hit.hose) hit = null; // hoses can't be dyed
        if (hit == null) return false;
        // The client reports a handled click without changing anything, and the recolor happens on
        // the server.
        if (level.f_46443_) return true;
        ServerLevel sl = (ServerLevel) level;
        // A player who cannot manage the wire gets a message, and true is still returned so the
        // dye is not used elsewhere.
        if (!Ownership.canManage(p, hit.owner)) {
            p.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                    .m_130940_(net.minecraft.ChatFormatting.RED), true);
            return true;
        }
        // Dyeing a wire its current color changes nothing and uses no dye, but the click still
        // counts as handled.
        if (hit.color != color) {
            GridData.get(sl).recolor(hit.id, color);
            // One dye is consumed unless the f_35937_ ability flag is set.
            if (!p.m_150110_().f_35937_) held.m_41774_(1);
        }
        return true;
    }

    // Dyeing a wire while clicking into the air
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        // With no clicked block, handleDye skips its block-distance check.
        if (e.getItemStack().m_41720_() instanceof DyeItem dye
                && handleDye(e.getEntity(), e.getLevel(), null, e.getItemStack(), dye, null)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // battery tools drain per use (creative players are exempt)
        ItemStack held = e.getItemStack();
        // A negative useDrain means the item is not battery-drained, so the block below is
        // skipped.
        int use = com.lk.electrical68.item.Chargeables.useDrain(held);
        if (use >= 0 && !e.getEntity().m_150110_().f_35937_) {
            // The 0.001 tolerance absorbs float rounding. For example, a charge of 4.9995 against
            // a use of 5 gives 5.0005, which is not below 5, so the use is allowed.
            if (com.lk.electrical68.item.Chargeables.getCharge(held) + 0.001f < use) {
                e.setCanceled(true);
                e.setCancellationResult(InteractionResult.FAIL);
                if (!e.getLevel().f_46443_) {
                    e.getEntity().m_5661_(Component.m_237115_("msg.electrical68.battery_empty")
                            .m_130940_(net.minecraft.ChatFormatting.RED), true);
                }
            } else if (!e.getLevel().f_46443_) {
                // Both sides can refuse an empty battery, but only the server removes charge.
                com.lk.electrical68.item.Chargeables.drain(held, use);
            }
        }
    }

    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent e) {
        // a changed node dirties the grid; foreign devices at or beside the change get power enforced
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        BlockPos change = e.getPos();
        GridData data = GridData.get(level);
        // Any change at a node position forces a re-solve, whatever the change was.
        if (data.isNode(change)) data.markDirty();
        if (ForeignDevices.kind(level.m_8055_(change)) != null) data.scheduleEnforce(change);
        // Only the sides named in the event are checked, not all six.
        for (Direction d : e.getNotifiedSides()) {
            BlockPos n = change.m_121945_(d);
            if (!level.m_46749_(n)) continue; // never force-load chunks from a neighbor event
            if (ForeignDevices.kind(level.m_8055_(n)) != null) {
                data.scheduleEnforce(n);
            }
        }
    }

    // newly placed foreign devices get power enforced
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent e) {
        // Only the placed position itself is queued, not its neighbors.
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        if (ForeignDevices.kind(e.getPlacedBlock()) != null) {
            GridData.get(level).scheduleEnforce(e.getPos());
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = e.getPos();
        // an owned carved reinforced block only breaks for its owner or a creative operator
        if (level.m_7702_(pos) instanceof com.lk.electrical68.device.CarvedReinforcedBlockEntity cr
                && cr.getOwner() != null && !Ownership.isOwner(e.getPlayer(), cr.getOwner())
                && !(e.getPlayer().m_150110_().f_35937_ && e.getPlayer().m_20310_(2))) {
            // Returning here means a refused break neither dirties the grid nor triggers sensors.
            e.setCanceled(true);
            return;
        }
        GridData data = GridData.get(level);
        if (data.isNode(pos)) data.markDirty();
        // The breaker is passed as the cause, so sensors that player can manage stay quiet.
        seismic(level, pos, e.getPlayer());
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        // wires caught in the blast are removed
        stripWires(level, e.getExplosion());
        List<BlockPos> affected = e.getAffectedBlocks();
        if (affected.isEmpty()) return;
        // The blast centre is the epicenter. A null cause means no sensor owner is exempt.
        Vec3 centre = e.getExplosion().getPosition();
        seismic(level, BlockPos.m_274561_(centre.f_82479_, centre.f_82480_, centre.f_82481_), null);
        // Any explosion that affects blocks marks the grid dirty, whether or not a node was hit.
        GridData.get(level).markDirty();
    }

    // Any wire span passing through (or nearly through) the blast is removed.
    // Distance is measured to the segment, not endpoints: a span crossing a crater has none of
    // its own points near the blast.
    public static void stripWires(ServerLevel level, net.minecraft.world.level.Explosion ex) {
        GridData data = GridData.get(level);
        if (data.wires().isEmpty()) return;
        net.minecraft.world.phys.Vec3 c = ex.getPosition();
        float power;
        try {
            // The blast power comes from a private Explosion field read by reflection, and 4 is
            // used if the read throws.
            power = net.minecraftforge.fml.util.ObfuscationReflectionHelper
                    .getPrivateValue(net.minecraft.world.level.Explosion.class, ex, "f_46017_");
        } catch (Throwable t) {
            power = 4f;
        }
        // Example: power 4 gives a reach of 4.5, and power 1 is raised to 1.5, giving 2.0.
        double reach = Math.max(1.5, power) + 0.5;
        java.util.List<Long> hits = new java.util.ArrayList<>();
        for (Wire w : data.wires()) {
            java.util.List<net.minecraft.world.phys.Vec3> pts = w.points;
            // A wire with n points yields n-1 segments. A single-point wire is checked once as a
            // zero-length segment, and an empty list is never checked.
            for (int i = 0; i + 1 < pts.size() || (i == 0 && pts.size() == 1); i++) {
                net.minecraft.world.phys.Vec3 a = pts.get(i);
                net.minecraft.world.phys.Vec3 b = pts.size() == 1 ? a : pts.get(i + 1);
                if (distToSegment(c, a, b) <= reach) {
                    hits.add(w.id);
                    // Stopping at the first close segment adds each wire id at most once.
                    break;
                }
            }
        }
        // Removal waits until the scan ends, so data.wires() is not changed while it is being
        // iterated.
        for (long id : hits) data.removeWire(id, null, null);
    }

    /**
     * The position along a→b is clamped to 0..1. Example: for a=(0,0,0), b=(10,0,0), p=(5,3,0),
     * t=0.5 and the distance is 3. For p=(-2,0,0), t clamps to 0 and the distance is 2. A segment
     * of near-zero length measures to a.
     */
    private static double distToSegment(net.minecraft.world.phys.Vec3 p,
                                        net.minecraft.world.phys.Vec3 a, net.minecraft.world.phys.Vec3 b) {
        net.minecraft.world.phys.Vec3 ab = b.m_82546_(a);
        double len2 = ab.m_82556_();
        double t = len2 < 1e-9 ? 0 : Mth.m_14008_(p.m_82546_(a).m_82526_(ab) / len2, 0.0, 1.0);
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    // Seismic sensors within range of the disturbance trigger, unless its cause can manage them.
    private static void seismic(ServerLevel level, BlockPos at, @Nullable Player by) {
        GridData data = GridData.get(level);
        // A copy is iterated, so the set can change during triggerSeismic without breaking the
        // loop.
        for (BlockPos sp : new ArrayList<>(data.seismicSensors)) {
            if (!level.m_46749_(sp)) continue;
            if (!(level.m_7702_(sp) instanceof com.lk.electrical68.device.DeviceBlockEntity sbe)) continue;
            int range = sbe.seismicRange();
            // The compared value is checked against range squared, e.g. range 8 allows up to 64.
            if (sp.m_123331_(at) > (double) range * range) continue;
            if (by != null && Ownership.canManage(by, sbe.getOwner())) continue; // our own quakes are quiet
            sbe.triggerSeismic();
        }
    }

    // SecurityCraft's electric damage is cancelled when every fence touching the victim is unpowered
    @SubscribeEvent
    public static void onAttack(net.minecraftforge.event.entity.living.LivingAttackEvent e) {
        // Only damage whose m_19385_ equals "securitycraft.electricity" is considered.
        if (!e.getSource().m_19385_().equals("securitycraft.electricity")) return;
        if (!com.lk.electrical68.E68Config.safe(com.lk.electrical68.E68Config.REQUIRE_POWER_SECURITYCRAFT, true)) {
            return;
        }
        if (!(e.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // The victim's box is grown by 0.6, so fences next to it count as touching.
        AABB box = e.getEntity().m_20191_().m_82400_(0.6);
        // one powered fence nearby lets the hit through
        boolean anyFence = false;
        boolean anyPowered = false;
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            BlockState bs = level.m_8055_(p);
            if (ForeignDevices.kind(bs) != ForeignDevices.Kind.FENCE) continue;
            anyFence = true;
            if (ForeignDevices.isPowered(level, p.m_7949_())) {
                anyPowered = true;
                break;
            }
        }
        // With no fence nearby the hit goes through. With fences present and none powered it is
        // cancelled.
        if (anyFence && !anyPowered) e.setCanceled(true);
    }

    // Mobs spawned from eggs, commands, buckets, breeding, conversion or dispensers; they skip the
    // safe-zone check when joining the level.
    private static final java.util.Set<Entity> PLACED_BY_HAND =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    @SubscribeEvent
    public static void onSpawn(MobSpawnEvent.FinalizeSpawn e) {
        MobSpawnType t = e.getSpawnType();
        // Hand-spawn types are recorded and return at once, so onSpawn never blocks them.
        if (t == MobSpawnType.SPAWN_EGG || t == MobSpawnType.COMMAND || t == MobSpawnType.BUCKET
                || t == MobSpawnType.BREEDING || t == MobSpawnType.CONVERSION
                || t == MobSpawnType.DISPENSER) {
            PLACED_BY_HAND.add(e.getEntity());
            return;
        }
        ServerLevel level = e.getLevel().m_6018_();
        double x = e.getX(), y = e.getY(), z = e.getZ();
        if (SpawnGuard.isDweller(e.getEntity())) {
            if (SpawnGuard.dwellerBlocked(level, x, y, z)) e.setSpawnCancelled(true);
        } else if (SpawnGuard.hostile(e.getEntity())) {
            // Natural hostile spawns use hostileBlocked, while any other non-hand hostile spawn
            // inside a safe zone is refused.
            if (t == MobSpawnType.NATURAL) {
                if (SpawnGuard.hostileBlocked(level, x, y, z)) e.setSpawnCancelled(true);
            } else if (SpawnGuard.inSafeZone(level, x, z)) {
                e.setSpawnCancelled(true); // other hostile spawns are refused inside safe zones
            }
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent e) {
        // only newly added entities are checked, not ones loaded from disk
        if (e.loadedFromDisk() || !(e.getLevel() instanceof ServerLevel level)) return;
        Entity en = e.getEntity();
        // Dwellers are checked here even when they are in PLACED_BY_HAND.
        if (SpawnGuard.isDweller(en)) {
            if (SpawnGuard.dwellerBlocked(level, en.m_20185_(), en.m_20186_(), en.m_20189_())) e.setCanceled(true);
        } else if (en instanceof Mob mob) {
            // hand-placed mobs are exempt
            if (SpawnGuard.hostile(mob) && !GridData.get(level).poweredSafeZones().isEmpty()
                    && !PLACED_BY_HAND.remove(mob)
                    && SpawnGuard.inSafeZone(level, en.m_20185_(), en.m_20189_())) e.setCanceled(true);
        }
    }
}
