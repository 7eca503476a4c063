/*
 * Enforces locks placed on blocks by hooking Forge events: right-clicks on a locked block are
 * denied unless a worn key ring unlocks it, and breaking, mining, explosions, pistons and joining
 * a chest half to a locked one are blocked. Block changes and newly generated chunks go onto
 * concurrent queues that the server tick drains, dropping orphaned locks as items and placing loot
 * locks on fresh chests. Clients learn about locks only through Add and Remove packets sent to
 * single players on chunk watch, unwatch, clicks and a periodic resend. register must run for any
 * of these rules to take effect.
 */
package com.lk.locks68.event;

import com.lk.electrical68.compat.CuriosItems;
import com.lk.locks68.LocksConfig;
import com.lk.locks68.LocksRegistry;
import com.lk.locks68.LocksSounds;
import com.lk.locks68.core.Cuboid;
import com.lk.locks68.core.Lockable;
import com.lk.locks68.core.Locks;
import com.lk.locks68.core.LocksData;
import com.lk.locks68.core.Orientation;
import com.lk.locks68.core.StorageCompat;
import com.lk.locks68.item.KeyItem;
import com.lk.locks68.item.KeyRingItem;
import com.lk.locks68.item.LockItem;
import com.lk.locks68.item.LockPickItem;
import com.lk.locks68.item.LockingItem;
import com.lk.locks68.net.LockablePackets;
import com.lk.locks68.net.LocksNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ChunkWatchEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/** Gameplay rules: interaction gating and protection of locked blocks. */
public final class LocksEvents {
    private LocksEvents() {}

    /**
     * Wires every handler below to the Forge bus and also hands the same bus to CuffedLocks.
     */
    public static void register() {
        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener(LocksEvents::rightClick);
        bus.addListener(LocksEvents::breakSpeed);
        bus.addListener(LocksEvents::breakBlock);
        bus.addListener(LocksEvents::explosion);
        bus.addListener(LocksEvents::piston);
        bus.addListener(LocksEvents::place);
        bus.addListener(LocksEvents::watch);
        bus.addListener(LocksEvents::unwatch);
        bus.addListener(LocksEvents::chunkLoad);
        bus.addListener(LocksEvents::serverTick);
        bus.addListener(LocksEvents::playerTick);
        CuffedLocks.register(bus);
    }

    // Does this held item open this lock?
    private static boolean opens(ItemStack stack, Lockable lock, Player player) {
        // A lock pick matches any lock, the master key only a lock owned by the player, a key only
        // when its id equals lockId, and a key ring when it contains that id. hasId is checked
        // first, so getOrSetId is only reached for keys that already carry an id. In rightClick a
        // true result only suppresses the rattle: the block use stays denied and the lock is not
        // changed here.
        var item = stack.m_41720_();
        return item instanceof LockPickItem
                || item == LocksRegistry.MASTER_KEY.get() && lock.ownedBy(player)
                || item instanceof KeyItem && LockingItem.hasId(stack) && LockingItem.getOrSetId(stack) == lock.lockId
                || item instanceof KeyRingItem && KeyRingItem.containsId(stack, lock.lockId);
    }

    // Whether any stack reported by CuriosItems is a key ring holding this lock id.
    private static boolean wornRingHas(Player player, int lockId) {
        // A one-element array lets the lambda report a hit. The callback has no early exit and
        // still runs over every remaining stack after a match.
        var found = new boolean[] {false};
        CuriosItems.forEachStack(player, (slot, stack) -> {
            if (stack.m_41720_() instanceof KeyRingItem && KeyRingItem.containsId(stack, lockId)) found[0] = true;
        });
        return found[0];
    }

    /**
     * The branches run in a fixed order and each one returns: a locked lock first, then sneak
     * re-locking with a worn ring, then sneak removal. So removal is reached only when nothing at
     * the position is locked and no worn ring matched.
     */
    private static void rightClick(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        List<Lockable> here = Locks.at(level, pos);
        if (here.isEmpty()) return;
        Player player = event.getEntity();
        // Do the work exactly once (from main hand).
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            event.setUseBlock(Event.Result.DENY);
            return; // deny the off-hand fallback so it can't open a chest too
        }

        // When several locks share this position, only the first locked one decides the outcome.
        Lockable locked = here.stream().filter(Lockable::isLocked).findFirst().orElse(null);
        if (locked != null) {
            event.setUseBlock(Event.Result.DENY);
            // Sync the lock to the clicking player.
            if (player instanceof ServerPlayer sp) {
                // The packet is sent before the outcome is known, so a client that never received
                // this lock still learns of it on any click.
                LocksNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new LockablePackets.Add(locked));
            }
            // A worn ring unlocks empty-handed (bare hand only).
            if (event.getItemStack().m_41619_() && wornRingHas(player, locked.lockId)) {
                LocksSounds.LOCK_OPEN.play(level, player, pos, 1.0F);
                // The lock data is changed only on a ServerLevel; the other side only plays the
                // sound and swings the arm.
                if (level instanceof ServerLevel sl) LocksData.get(sl).setLocked(locked, false);
                player.m_6674_(InteractionHand.MAIN_HAND);
                return;
            }
            if (!opens(event.getItemStack(), locked, player)) {
                locked.shake(20);
                LocksSounds.LOCK_RATTLE.play(level, null, pos, 1.0F);
                // The status text appears only when DEAF_MODE is on (default true), and only on
                // the side where f_46443_ is set.
                if (level.f_46443_ && LocksConfig.b(LocksConfig.DEAF_MODE, true)) {
                    player.m_5661_(Component.m_237115_("locks68.status.locked"), true);
                }
            }
            player.m_6674_(InteractionHand.MAIN_HAND);
            return;
        }

        // Unlocked: sneak empty-handed with a worn ring to re-lock your own locks.
        if (player.m_6144_() && event.getItemStack().m_41619_()
                && here.stream().anyMatch(l -> wornRingHas(player, l.lockId))) {
            event.setUseBlock(Event.Result.DENY);
            event.setCanceled(true);
            LocksSounds.LOCK_OPEN.play(level, player, pos, 1.0F);
            player.m_6674_(InteractionHand.MAIN_HAND);
            if (level instanceof ServerLevel sl)
                for (var lk : here) if (wornRingHas(player, lk.lockId)) LocksData.get(sl).setLocked(lk, true);
            return;
        }

        // Sneak-right-click an unlocked protected container to remove the lock (drops as an item).
        if (LocksConfig.b(LocksConfig.ALLOW_REMOVING, true) && player.m_6144_() && event.getItemStack().m_41619_()) {
            event.setUseBlock(Event.Result.DENY);
            event.setCanceled(true);
            level.m_5594_(null, pos, SoundEvents.f_12018_, SoundSource.BLOCKS,
                    0.8F, 0.8F + level.f_46441_.m_188501_() * 0.4F);
            player.m_6674_(InteractionHand.MAIN_HAND);
            if (level instanceof ServerLevel sl) {
                var data = LocksData.get(sl);
                for (Lockable lk : here) {
                    drop(sl, pos, lk.stack.m_41777_());
                    data.remove(lk);
                }
            }
        }
    }

    private static void drop(ServerLevel level, BlockPos pos, ItemStack stack) {
        // The item spawns at the block's center, half a block in from its minimum corner on each
        // axis.
        var entity = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        entity.m_32060_();
        level.m_7967_(entity);
    }

    private static boolean protectedFrom(Player player, BlockPos pos) {
        // All three must hold: PROTECT is enabled (default true), the player's f_35937_ ability
        // flag is false, and a locked lock exists at the position.
        return LocksConfig.b(LocksConfig.PROTECT, true)
                && !player.m_150110_().f_35937_
                && Locks.locked(player.m_9236_(), pos);
    }

    private static void breakSpeed(PlayerEvent.BreakSpeed event) {
        // Cancelling BreakSpeed means mining a protected block makes no progress at all.
        if (event.getPosition().isPresent() && protectedFrom(event.getEntity(), event.getPosition().get())) {
            event.setCanceled(true);
        }
    }

    private static void breakBlock(BlockEvent.BreakEvent event) {
        // A null player skips protection entirely. An allowed break is queued with sure=false
        // because this event fires before the block is removed, so the server tick checks whether
        // the block is really air before dropping the lock.
        if (event.getPlayer() != null && protectedFrom(event.getPlayer(), event.getPos())) {
            event.setCanceled(true);
        } else if (event.getLevel() instanceof ServerLevel sl) {
            blockChanged(sl, event.getPos(), false); // drop the lock later if the block is gone
        }
    }

    // A locked block survives the blast when its lock resistance holds against the blast
    // strength reaching it, which falls off by 0.75 per block from the blast's reach.
    private static void explosion(ExplosionEvent.Detonate event) {
        // Only non-client levels are handled, so the affected list is trimmed on one side only.
        var level = event.getLevel();
        if (level.f_46443_) return;
        var hit = event.getAffectedBlocks();
        if (hit.isEmpty()) return;
        Vec3 center = event.getExplosion().getPosition();
        double reach = 0;
        // The blast radius is taken as the distance from the center to the farthest affected
        // block.
        for (BlockPos p : hit) reach = Math.max(reach, Math.sqrt(p.m_203193_(center)));
        final double radius = reach;
        // Blocks with no locked lock, or a resistance of 0 or less, stay in the list and break
        // normally. Example with radius 4 and a block 1 away: strength is 0.75 * 3 = 2.25. A
        // resistance of 6 gives 6.3 * 0.3 = 1.89 < 2.25, so the block breaks; a resistance of 8
        // gives 2.49, so it survives. At the farthest block the strength is 0, so any positive
        // resistance holds there.
        hit.removeIf(p -> {
            float res = 0;
            for (var lk : Locks.at(level, p)) if (lk.isLocked()) res = Math.max(res, LockItem.getResistance(lk.stack));
            if (res <= 0) return false;
            double strength = 0.75 * (radius - Math.sqrt(p.m_203193_(center)));
            return (res + 0.3) * 0.3 >= strength; // not broken by this blast
        });
        // Only blocks still in the list after trimming are queued, and sure=false means each lock
        // is dropped only if its block is air on the tick.
        if (level instanceof ServerLevel sl) for (BlockPos p : hit) blockChanged(sl, p, false);
    }

    private static void piston(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof Level level)) return;
        PistonStructureResolver resolver = event.getStructureHelper();
        // With no resolver, or when m_60422_ is false, the push is left alone.
        if (resolver == null || !resolver.m_60422_()) return;
        // Blocks in the first list cancel the push if they carry any lock, even an unlocked one;
        // blocks in the second list cancel only when locked.
        for (BlockPos p : resolver.m_60436_())
            if (Locks.hasLock(level, p)) { event.setCanceled(true); return; }
        for (BlockPos p : resolver.m_60437_())
            if (Locks.locked(level, p)) { event.setCanceled(true); return; }
    }

    private static void place(BlockEvent.EntityPlaceEvent event) {
        BlockState state = event.getPlacedBlock();
        // A null direction means the placed block has no partner half, so placement goes ahead.
        Direction other = StorageCompat.otherHalf(state);
        if (other == null) return;
        // Placing a half next to a block that already carries a lock is cancelled, so a new half
        // can never join a locked container.
        if (event.getLevel() instanceof Level level && Locks.hasLock(level, event.getPos().m_121945_(other))) {
            event.setCanceled(true);
        }
    }

    // ---- lock supporters: break a lock with its container ----

    private record Changed(ServerLevel level, BlockPos pos, boolean sure) {}
    // Thread-safe queue, drained on the server tick.
    private static final ConcurrentLinkedQueue<Changed> CHANGED = new ConcurrentLinkedQueue<>();

    /**
     * Only positions that hold a lock at call time are queued. With sure=true the tick drops the
     * lock without checking the block; with sure=false it drops it only once the block is air.
     */
    public static void blockChanged(ServerLevel level, BlockPos pos, boolean sure) {
        if (!LocksData.get(level).at(pos).isEmpty()) CHANGED.add(new Changed(level, pos.m_7949_(), sure));
    }

    // Drop locks whose blocks are all loaded and all air.
    private static void sweep(ServerLevel level) {
        // The lock list is copied because data.remove runs inside the loop.
        var data = LocksData.get(level);
        for (Lockable lk : new ArrayList<>(data.all())) {
            boolean loaded = true, gone = true;
            // One unloaded position ends the check and keeps the lock, so locks spanning unloaded
            // chunks are never swept. Otherwise every position must be air for the lock to drop,
            // and it drops at the box's minimum corner.
            for (BlockPos bp : lk.box.positions()) {
                if (!level.m_46749_(bp)) { loaded = false; break; }
                if (!level.m_8055_(bp).m_60795_()) gone = false;
            }
            if (loaded && gone) {
                drop(level, lk.box.min(), lk.stack.m_41777_());
                data.remove(lk);
            }
        }
    }

    // ---- seeing it: broadcast ONLY to the watching player ----

    private static void watch(ChunkWatchEvent.Watch event) {
        var player = event.getPlayer();
        // Every lock listed for the watched chunk is sent to this player only.
        for (Lockable lk : LocksData.get(event.getLevel()).inChunk(event.getPos()))
            LocksNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LockablePackets.Add(lk));
    }

    private static void unwatch(ChunkWatchEvent.UnWatch event) {
        var player = event.getPlayer();
        // A lock spans chunks: only forget it once the player watches NONE of its chunks.
        for (Lockable lk : LocksData.get(event.getLevel()).inChunk(event.getPos())) {
            boolean stillSeen = false;
            // For each other chunk of the lock's box, the player is looked up among that chunk's
            // watchers; the chunk being unwatched is skipped. The Remove packet carries only the
            // lock id.
            for (ChunkPos cp : lk.box.chunks()) {
                if (cp.equals(event.getPos())) continue;
                if (event.getLevel().m_7726_().f_8325_.m_183262_(cp, false).contains(player))
                    stillSeen = true;
            }
            if (!stillSeen)
                LocksNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LockablePackets.Remove(lk.id));
        }
    }

    // ---- generation loot ----

    private record NewChunk(ServerLevel level, ChunkPos pos) {}
    // Thread-safe queue, drained a few chunks per server tick.
    private static final ConcurrentLinkedQueue<NewChunk> NEW_CHUNKS = new ConcurrentLinkedQueue<>();

    private static void chunkLoad(ChunkEvent.Load event) {
        // Only newly generated chunks on a server level are queued, and only while LOOT_CHANCE
        // (default 0.15) is above 0.
        if (event.isNewChunk() && event.getLevel() instanceof ServerLevel sl
                && LocksConfig.d(LocksConfig.LOOT_CHANCE, 0.15) > 0) {
            NEW_CHUNKS.add(new NewChunk(sl, event.getChunk().m_7697_()));
        }
    }

    private static void serverTick(TickEvent.ServerTickEvent event) {
        // Work happens once per tick at END. The order is: the changed-block queue, the sweep
        // every 100 ticks, the resend every 200 ticks, then up to 32 new chunks.
        if (event.phase != TickEvent.Phase.END) return;
        for (Changed c; (c = CHANGED.poll()) != null; ) {
            var data = LocksData.get(c.level);
            // A non-sure entry whose block is not air is discarded, so its lock stays until
            // another change queues the position.
            if (!c.sure && !c.level.m_8055_(c.pos).m_60795_()) continue; // block still there
            for (Lockable lk : data.at(c.pos)) {
                c.level.m_5594_(null, c.pos, SoundEvents.f_12018_, SoundSource.BLOCKS,
                        0.8F, 0.8F + c.level.f_46441_.m_188501_() * 0.4F);
                drop(c.level, c.pos, lk.stack.m_41777_());
                data.remove(lk);
            }
        }
        // On ticks divisible by 200 both the sweep and the resend run.
        if (event.getServer().m_129921_() % 100 == 0) // every 100 ticks
            for (ServerLevel level : event.getServer().m_129785_()) sweep(level);
        // Every 200 ticks, resend locks within 24 blocks in the 3x3 chunks around each player.
        if (event.getServer().m_129921_() % 200 == 0) {
            for (var player : event.getServer().m_6846_().m_11314_()) {
                var data = LocksData.get(player.m_284548_());
                ChunkPos at = player.m_146902_();
                // The 3x3 chunk scan is narrowed by comparing against 24 * 24 = 576, so only locks
                // whose box center lies under 24 blocks away are resent.
                for (int dx = -1; dx <= 1; dx++)
                    for (int dz = -1; dz <= 1; dz++)
                        for (var lk : data.inChunk(new ChunkPos(at.f_45578_ + dx, at.f_45579_ + dz)))
                            if (lk.box.center().m_82557_(player.m_20182_()) < 24 * 24)
                                LocksNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                                        new LockablePackets.Add(lk));
            }
        }
        // Spread generation-lock placement across ticks.
        for (int budget = 32; budget-- > 0; ) {
            NewChunk nc = NEW_CHUNKS.poll();
            if (nc == null) break;
            lockChests(nc.level, nc.pos);
        }
    }

    // Place loot locks on matching chests in a freshly generated chunk (absolute chance).
    private static void lockChests(ServerLevel level, ChunkPos chunkPos) {
        // A null chunk is skipped and its entry is not requeued.
        LevelChunk chunk = level.m_7726_().m_7131_(chunkPos.f_45578_, chunkPos.f_45579_);
        if (chunk == null) return;
        var data = LocksData.get(level);
        var rand = level.f_46441_;
        // The block entity map is copied before iterating. Only chest block entities on a
        // ChestBlock with no existing lock are considered.
        for (var entry : new ArrayList<>(chunk.m_62954_().entrySet())) {
            var pos = entry.getKey();
            if (!(entry.getValue() instanceof ChestBlockEntity chest)) continue;
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof ChestBlock) || !data.at(pos).isEmpty()) continue;
            boolean forced = false;
            boolean empty = true;
            // A chest with a pending loot table counts as not empty.
            var saved = chest.m_187482_();
            String table = saved.m_128461_("LootTable");
            // When the LootTable key is present the chest is treated as non-empty and its items
            // are not scanned. The table string is read before this check and is passed on to
            // lootLock either way.
            if (saved.m_128441_("LootTable")) {
                empty = false;
            } else {
                // An ALWAYS_ITEMS item forces a lock; any item outside SKIP_ITEMS makes the chest non-empty.
                Set<String> alwaysItems = new HashSet<>(LocksConfig.list(LocksConfig.ALWAYS_ITEMS));
                Set<String> skipItems = new HashSet<>(LocksConfig.list(LocksConfig.SKIP_ITEMS));
                for (int i = 0; i < chest.m_6643_(); i++) {
                    ItemStack s = chest.m_8020_(i);
                    if (!s.m_41619_()) {
                        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
                        String itemId = id == null ? "" : id.toString();
                        if (alwaysItems.contains(itemId)) {
                            forced = true;
                            break;
                        }
                        if (!skipItems.contains(itemId)) {
                            empty = false;
                        }
                    }
                }
            }
            // A forced chest is always locked. Otherwise it is skipped when it is empty and
            // SKIP_EMPTY is on, or when the roll is at or above LOOT_CHANCE. Short-circuiting
            // means no random number is drawn for a skipped empty chest. With the default 0.15, a
            // non-empty chest is locked on 15% of rolls.
            if (empty && LocksConfig.b(LocksConfig.SKIP_EMPTY, true) && !forced
                    || !forced && rand.m_188500_() >= LocksConfig.d(LocksConfig.LOOT_CHANCE, 0.15)) continue;
            ItemStack lock = lootLock(rand, table, forced);
            // An empty lock stack ends the whole chunk, not just this chest.
            if (lock.m_41619_()) return; // no lock item: no generation locks
            // For a double chest, the box extends to the neighbour in the connected direction. If
            // that neighbour already has a lock, the box shrinks back to this chest alone.
            BlockPos other = state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE
                    ? pos.m_121945_(ChestBlock.m_51584_(state)) : pos;
            if (!data.at(other).isEmpty()) other = pos;
            Direction facing = state.m_61143_(ChestBlock.f_51478_);
            var lk = Lockable.create(data.nextId(), Cuboid.of(pos, other), Orientation.fromDirection(facing, Direction.NORTH), lock, level.m_7328_());
            lk.found = true;
            data.add(lk);
        }
    }

    /** 0 common, 1 std, 2 rare — by loot table name, keywords highest-precedence first. */
    static int chestValue(String table) {
        String t = table.toLowerCase(Locale.ROOT);
        for (String s : new String[] {"stronghold", "bastion", "mansion", "end_city", "ancient_city", "buried_treasure", "nether_bridge", "fortress", "treasure", "vault", "boss"})
            if (t.contains(s)) return 2;
        for (String s : new String[] {"dungeon", "mineshaft", "pyramid", "temple", "outpost", "igloo", "ruined_portal", "underwater_ruin_big", "shipwreck_treasure", "trail_ruins", "crypt", "tomb", "tower", "castle", "keep"})
            if (t.contains(s)) return 1;
        return t.isEmpty() ? 1 : 0; // no table: std; unmatched table: common
    }

    private static ItemStack lootLock(RandomSource rand, String table, boolean forced) {
        // Forced chests start at tier 2. A roll below 0.15 raises the tier by one (capped at 2), a
        // roll from 0.15 to below 0.30 lowers it by one (floored at 0), and any other roll leaves
        // it unchanged. For example, tier 1 with a roll of 0.2 becomes tier 0, which gives a wood
        // lock.
        int tier = forced ? 2 : chestValue(table);
        float roll = rand.m_188501_();                          // value jitter
        if (roll < 0.15f) tier = Math.min(2, tier + 1);
        else if (roll < 0.30f) tier = Math.max(0, tier - 1);

        Item lockItem = switch (tier) {
            case 1 -> LocksRegistry.COPPER_LOCK.get();
            case 2 -> LocksRegistry.IRON_LOCK.get();
            default -> LocksRegistry.WOOD_LOCK.get();
        };
        ItemStack stack = new ItemStack(lockItem);
        // Rare chests: some locks come enchanted.
        if (tier == 2 && rand.m_188500_() < LocksConfig.d(LocksConfig.GEN_ENCHANT_CHANCE, 0.4))
            stack = EnchantmentHelper.m_220292_(rand, stack, 5 + rand.m_188503_(20), false);
        return stack;
    }

    private static ItemStack randomLock(RandomSource rand) {
        // Picks one entry by weight. A missing weight counts as 1 and a negative one as 0.
        // Example: three entries with weights [3, 1] give a total of 5. A roll of 3 stays at 0
        // after the first entry, so it continues, then reaches -1 at the second, so the second
        // entry is chosen.
        var entries = LocksConfig.list(LocksConfig.GEN_LOCKS);
        var weights = LocksConfig.list(LocksConfig.GEN_WEIGHTS);
        var lengths = LocksConfig.list(LocksConfig.GEN_PINS);
        int total = 0;
        for (int i = 0; i < entries.size(); i++)
            total += Math.max(0, i < weights.size() ? weights.get(i) : 1);
        if (total <= 0) return ItemStack.f_41583_;
        int roll = rand.m_188503_(total);
        for (int i = 0; i < entries.size(); i++) {
            roll -= Math.max(0, i < weights.size() ? weights.get(i) : 1);
            if (roll >= 0) continue;
            var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entries.get(i)));
            // An entry that does not resolve to a LockItem yields an empty stack instead of trying
            // another entry.
            if (!(item instanceof LockItem lockItem)) return ItemStack.f_41583_;
            ItemStack stack = new ItemStack(item);
            // The pin length is clamped to 0..30 and written as a Length byte only when it is
            // nonzero and differs from the item's own length. The enchant level here ranges from 5
            // to 34.
            int len = Math.max(0, Math.min(30, i < lengths.size() ? lengths.get(i) : 0));
            // Length 0 keeps the item's own length; otherwise an explicit override.
            if (len != 0 && len != lockItem.length) stack.m_41784_().m_128344_("Length", (byte) len);
            if (rand.m_188500_() < LocksConfig.d(LocksConfig.GEN_ENCHANT_CHANCE, 0.4))
                stack = EnchantmentHelper.m_220292_(rand, stack, 5 + rand.m_188503_(30), false);
            return stack;
        }
        return ItemStack.f_41583_;
    }

    // ---- cancel selections when the lock leaves the hand ----

    private static void playerTick(TickEvent.PlayerTickEvent event) {
        // This runs on the server at START. It clears the selection once neither hand holds a
        // LockItem.
        if (event.phase != TickEvent.Phase.START || event.player.m_9236_().f_46443_) return;
        if (Selection.get(event.player) == null) return;
        if (!(event.player.m_21205_().m_41720_() instanceof LockItem)
                && !(event.player.m_21206_().m_41720_() instanceof LockItem)) {
            Selection.set(event.player, null);
        }
    }
}
