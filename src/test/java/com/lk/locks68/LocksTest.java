/*
 * Runs the locks mod end to end on the test host's server level and client. Items are used on
 * blocks through the player's game mode, and pin checks go through LocksNetwork. Results are read
 * back from LocksData, ClientLocks, the open menu and the player. Blocks go at height 64 and
 * distinct x/z, so locks from earlier tests don't overlap. lockChest is the usual starting point,
 * and keyFor turns a lock into a matching key by copying its id. Tests that change config values,
 * sneaking or equipped items undo them in finally blocks, because the host is shared.
 */
package com.lk.locks68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.locks68.client.ClientLocks;
import com.lk.locks68.client.LockPickingScreen;
import com.lk.locks68.core.Lockable;
import com.lk.locks68.core.LocksData;
import com.lk.locks68.item.KeyRingItem;
import com.lk.locks68.item.LockItem;
import com.lk.locks68.item.LockPickItem;
import com.lk.locks68.item.LockingItem;
import com.lk.locks68.menu.KeyRingMenu;
import com.lk.locks68.menu.LockPickingMenu;
import com.lk.locks68.net.LocksNetwork;
import com.lk.locks68.net.PinPackets;
import com.lk.start.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ChunkWatchEvent;
import net.minecraftforge.event.level.ExplosionEvent;

import org.junit.jupiter.api.Test;

class LocksTest {
    static ServerPlayer p() { return TestHost.player(); }
    static ServerLevel level() { return TestHost.level(); }

    /**
     * Every block goes at height 64, so tests place things by x and z only.
     */
    static BlockPos block(int x, int z, Block b) {
        BlockPos pos = new BlockPos(x, 64, z);
        level().m_46597_(pos, b.m_49966_());
        return pos;
    }

    /** The player right-clicks the block with this stack in the main hand. */
    static InteractionResult use(ItemStack stack, BlockPos pos) {
        // The player is moved to stand on the block's top centre, and the hit is aimed at the
        // centre of its upper face. The stack is also put in the main hand, so handlers that read
        // the held item see the same stack.
        p().m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        p().m_21008_(InteractionHand.MAIN_HAND, stack);
        return p().f_8941_.useItemOn(p(), level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /**
     * Places a chest, uses an iron lock on it and returns the first lock recorded at that spot.
     * With Easy Lock on, a single click covers the chest.
     */
    static Lockable lockChest(int x, int z) {
        BlockPos pos = block(x, z, Blocks.f_50087_);
        use(new ItemStack(LocksRegistry.IRON_LOCK.get()), pos);
        return LocksData.get(level()).at(pos).get(0);
    }

    /**
     * A fresh key gets the lock item's id copied onto it. A plain key without an id opens nothing,
     * as sm03 shows.
     */
    static ItemStack keyFor(Lockable lk) {
        return LockingItem.copyId(lk.stack, new ItemStack(LocksRegistry.KEY.get()));
    }

    /**
     * Closes both sides, the server container and the client screen, so a later use doesn't start
     * with a menu still open.
     */
    static void close() {
        p().closeContainer();
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * Writes a one-entry Enchantments list by hand, replacing any list already on the stack's tag.
     * Tests pass lk.stack, so the lock already in the world changes.
     */
    static void enchant(ItemStack stack, String id, int lvl) {
        var e = new net.minecraft.nbt.CompoundTag();
        e.m_128359_("id", id);
        e.m_128405_("lvl", lvl);
        var list = new net.minecraft.nbt.ListTag();
        list.add(e);
        stack.m_41784_().m_128365_("Enchantments", list);
    }

    /**
     * Collects item entities in the block's box grown by 1 each way, a 3×3×3 area around it.
     */
    static List<ItemEntity> drops(BlockPos pos) {
        List<ItemEntity> l = new ArrayList<>();
        level().m_6249_(null, new AABB(pos).m_82400_(1), e -> e instanceof ItemEntity).forEach(e -> l.add((ItemEntity) e));
        return l;
    }

    @Test
    void sm01_lockPutOnChestAndReclosedInAir() {
        BlockPos pos = block(200, 200, Blocks.f_50087_);
        ItemStack lock = new ItemStack(LocksRegistry.IRON_LOCK.get());
        // CONSUME, and the lock stack is used up.
        assertEquals(InteractionResult.CONSUME, use(lock, pos));
        Lockable lk = LocksData.get(level()).at(pos).get(0);
        assertTrue(lk.isLocked());
        assertEquals(p().m_20148_(), lk.owner);
        assertTrue(lock.m_41619_());
        // An open lock item is closed again by using it in the air.
        ItemStack open = new ItemStack(LocksRegistry.WOOD_LOCK.get());
        LockItem.setOpen(open, true);
        p().m_21008_(InteractionHand.MAIN_HAND, open);
        p().f_8941_.useItem(p(), level(), open, InteractionHand.MAIN_HAND);
        assertFalse(LockItem.isOpen(open));
    }

    @Test
    void sm01_unlockableBlockAndTooBigBoxAreRefused() {
        BlockPos stone = block(204, 200, Blocks.f_50069_);
        ItemStack lock = new ItemStack(LocksRegistry.IRON_LOCK.get());
        // Stone can't take a lock: the use passes and the lock item is left untouched.
        assertEquals(InteractionResult.PASS, use(lock, stone));
        assertFalse(lock.m_41619_());
        // Easy Lock off: two corner clicks, a box past maxLockableVolume fails.
        LocksConfig.EASY_LOCK.set(false);
        try {
            BlockPos a = block(206, 200, Blocks.f_50087_), b = block(206, 210, Blocks.f_50087_);
            assertEquals(InteractionResult.CONSUME, use(lock, a));
            // a (206,200) to b (206,210) spans 1×1×11 = 11 blocks, past the limit of 6 that sm12
            // reads. The second corner fails and nothing is locked at a.
            assertEquals(InteractionResult.FAIL, use(lock, b));
            assertTrue(LocksData.get(level()).at(a).isEmpty());
            BlockPos c = block(207, 200, Blocks.f_50087_);
            // a and c sit next to each other along x, so the box is 2×1×1 = 2.
            use(lock, a);
            assertEquals(InteractionResult.CONSUME, use(lock, c));
            assertEquals(2, LocksData.get(level()).at(c).get(0).box.volume());
        } finally {
            LocksConfig.EASY_LOCK.set(true);
        }
    }

    @Test
    void sm02_lockedChestRefusesUseOpenLockComesOff() {
        Lockable lk = lockChest(210, 200);
        BlockPos pos = lk.box.min();
        use(ItemStack.f_41583_, pos);
        // A refused use starts a 20-tick shake on the lock, and the lock stays shut.
        assertEquals(20, lk.shakeTicks);
        assertTrue(lk.isLocked());
        // Once open, sneaking with an empty hand takes the lock off and drops it.
        LocksData.get(level()).setLocked(lk, false);
        p().m_20260_(true);
        try {
            use(ItemStack.f_41583_, pos);
        } finally {
            p().m_20260_(false);
        }
        assertTrue(LocksData.get(level()).at(pos).isEmpty());
        assertTrue(drops(pos).stream().anyMatch(e -> e.m_32055_().m_41720_() == LocksRegistry.IRON_LOCK.get()));
    }

    @Test
    void sm02_wornKeyRingOpensAndSneakRelocks() {
        Lockable lk = lockChest(212, 200);
        ItemStack ring = new ItemStack(LocksRegistry.KEY_RING.get());
        var keys = KeyRingItem.keys(ring);
        keys.set(0, keyFor(lk));
        KeyRingItem.setKeys(ring, keys);
        top.theillusivec4.curios.api.CuriosApi.equip(p(), "belt", ring);
        try {
            use(ItemStack.f_41583_, lk.box.min());
            assertFalse(lk.isLocked());
            p().m_20260_(true);
            use(ItemStack.f_41583_, lk.box.min());
            assertTrue(lk.isLocked());
            assertFalse(LocksData.get(level()).at(lk.box.min()).isEmpty()); // re-locked, not taken off
        } finally {
            p().m_20260_(false);
            top.theillusivec4.curios.api.CuriosApi.equip(p(), "belt", ItemStack.f_41583_);
        }
    }

    @Test
    void sm03_keyMasterKeyAndRingToggleLock() {
        Lockable lk = lockChest(215, 200);
        BlockPos pos = lk.box.min();
        // A key with no id matches no lock.
        use(new ItemStack(LocksRegistry.KEY.get()), pos); // a key of another lock does nothing
        assertTrue(lk.isLocked());
        use(keyFor(lk), pos);
        assertFalse(lk.isLocked());
        // Keys toggle: the matching key opened the lock, and the owner's master key shuts it
        // again.
        use(new ItemStack(LocksRegistry.MASTER_KEY.get()), pos); // the owner's master key
        assertTrue(lk.isLocked());
        // Once the owner is someone else, the master key fails and the lock stays shut.
        lk.owner = java.util.UUID.randomUUID();
        assertEquals(InteractionResult.FAIL, use(new ItemStack(LocksRegistry.MASTER_KEY.get()), pos));
        assertTrue(lk.isLocked());

        // The ring opens its menu in the air; a key moved in is written to the ring.
        ItemStack ring = new ItemStack(LocksRegistry.KEY_RING.get());
        p().m_21008_(InteractionHand.MAIN_HAND, ring);
        p().f_8941_.useItem(p(), level(), ring, InteractionHand.MAIN_HAND);
        KeyRingMenu menu = assertInstanceOf(KeyRingMenu.class, p().f_36096_);
        // The key goes into inventory index 9 and is shift-moved from menu slot 9 into the ring.
        // The ring's stack already carries the id before the menu closes.
        p().m_150109_().m_6836_(9, keyFor(lk));
        menu.m_150399_(9, 0, ClickType.QUICK_MOVE, p());
        assertTrue(KeyRingItem.containsId(ring, lk.lockId));
        close();
        // A ring holding the key toggles the lock like the key itself does.
        use(ring, pos);
        assertFalse(lk.isLocked());
    }

    @Test
    void sm04_lockPickingOpensAndUnlocks() {
        Lockable lk = lockChest(220, 200);
        BlockPos pos = lk.box.min();
        // A wood pick (0.20) is too weak for complexity 1 (0.25): nothing opens.
        enchant(lk.stack, "locks68:complexity", 1);
        use(new ItemStack(LocksRegistry.WOOD_LOCK_PICK.get()), pos);
        assertFalse(p().f_36096_ instanceof LockPickingMenu);

        // A diamond pick is strong enough for complexity 1, so it opens both the server menu and
        // the client screen.
        ItemStack pick = new ItemStack(LocksRegistry.DIAMOND_LOCK_PICK.get());
        use(pick, pos);
        LockPickingMenu menu = assertInstanceOf(LockPickingMenu.class, p().f_36096_);
        assertInstanceOf(LockPickingScreen.class, Minecraft.m_91087_().f_91080_);
        // The screen: after the pick slides in, the forward key lifts pin 0.
        TestHost.run("tick 20");
        Minecraft.m_91087_().pressKey(87);
        // The outcome depends on the lock's random pins. If pin 0 is 0, the lift is right and the
        // index moves to 1. Otherwise the wrong pin either wears the pick or breaks it, leaving a
        // different stack in hand.
        if (lk.pin(0) == 0) assertEquals(1, menu.currentIndex());
        else assertTrue(LockPickItem.wear(p().m_21205_()) > 0 || p().m_21205_() != pick);
        // Pins sent in their order, then closing the menu, open the lock.
        p().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(LocksRegistry.DIAMOND_LOCK_PICK.get()));
        for (int i = menu.currentIndex(); i < lk.length(); i++)
            LocksNetwork.CHANNEL.sendToServer(new PinPackets.Check(lk.pin(i)));
        assertTrue(menu.isOpen());
        Minecraft.m_91087_().pressKey(256); // Escape closes the screen, and the menu with it
        Minecraft.m_91087_().releaseKey(256);
        assertFalse(lk.isLocked());
    }

    @Test
    void sm04_wrongPinOnShockingLockWearsPickAndShocks() {
        Lockable lk = lockChest(225, 200);
        enchant(lk.stack, "locks68:shocking", 2);
        ItemStack pick = new ItemStack(LocksRegistry.DIAMOND_LOCK_PICK.get());
        pick.m_41784_().m_128350_(LockPickItem.KEY_STRENGTH, 0.001f); // so weak a wrong pin always bites
        use(pick, lk.box.min());
        LockPickingMenu menu = assertInstanceOf(LockPickingMenu.class, p().f_36096_);
        // Health starts at 20, so the shock can be read as an exact loss.
        p().m_21153_(20);
        // 99 is past the last pin, so the packet is dropped and the pick takes no wear.
        LocksNetwork.CHANNEL.sendToServer(new PinPackets.Check(99)); // out of range: ignored
        assertEquals(0, LockPickItem.wear(pick));
        // This picks a pin half the lock's length away from the right one. For example, with
        // length 6 and pin(0) 4 it gives (4+3)%6 = 1.
        int far = (lk.pin(0) + lk.length() / 2) % lk.length();
        LocksNetwork.CHANNEL.sendToServer(new PinPackets.Check(far));
        // The wrong pin leaves the index at 0, adds 32 wear, and takes health from 20 to 17 with
        // shocking level 2.
        assertEquals(0, menu.currentIndex());
        assertEquals(32, LockPickItem.wear(pick));
        assertEquals(17, p().m_21223_(), 0.01);
        Minecraft.m_91087_().pressKey(256); // Escape closes the screen, and the menu with it
        Minecraft.m_91087_().releaseKey(256);
        // Closing without solving every pin leaves the chest locked.
        assertTrue(lk.isLocked());
    }

    @Test
    void sm05_lockedBlocksAreProtectedAndOrphanLocksDrop() {
        Lockable lk = lockChest(230, 200);
        BlockPos pos = lk.box.min();
        // The break attempt through the game mode returns false and leaves the chest in place.
        assertFalse(p().f_8941_.m_9280_(pos));
        assertFalse(level().m_8055_(pos).m_60795_());
        assertEquals(0f, level().m_8055_(pos).m_60625_(p(), level(), pos), "no dig progress on a locked block");
        // A small blast spares the locked chest.
        List<BlockPos> hit = new ArrayList<>(List.of(pos));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level(), new Explosion(level(), null, 230.5, 64.5, 201.5, 2), hit, new ArrayList<>()));
        // The Detonate handler removes the locked position from the affected list, so the chest
        // isn't destroyed.
        assertTrue(hit.isEmpty());
        // The block vanishing without an event: the sweep drops its lock.
        level().m_46597_(pos, Blocks.f_50016_.m_49966_());
        TestHost.run("tick 100");
        assertTrue(LocksData.get(level()).at(pos).isEmpty());
        assertFalse(drops(pos).isEmpty());
    }

    @Test
    void sm06_hopperMixinHidesLockedContainers() throws Exception {
        String json = new String(LocksTest.class.getResourceAsStream("/locks68.mixins.json").readAllBytes());
        assertTrue(json.contains("HopperMixin") && json.contains("CapabilityMixin"));
        Lockable lk = lockChest(235, 200);
        var m = Class.forName("com.lk.locks68.mixin.HopperMixin").getDeclaredMethod("locks68$atPos",
                net.minecraft.world.level.Level.class, BlockPos.class, org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable.class);
        m.setAccessible(true);
        var cir = new org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<>("m_59390_", true);
        m.invoke(null, level(), lk.box.min(), cir);
        assertTrue(cir.isCancelled());
        LocksData.get(level()).setLocked(lk, false);
        var cir2 = new org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<>("m_59390_", true);
        m.invoke(null, level(), lk.box.min(), cir2);
        assertFalse(cir2.isCancelled());
    }

    @Test
    void sm07_lootChestInNewChunkGetsALock() {
        BlockPos forced = block(16 * 20 + 1, 16 * 20 + 1, Blocks.f_50087_);
        ((ChestBlockEntity) level().m_7702_(forced)).m_6836_(0, new ItemStack(Items.f_42398_));
        BlockPos empty = block(16 * 20 + 5, 16 * 20 + 1, Blocks.f_50087_);
        var chunk = level().m_7726_().m_7131_(20, 20);
        // ALWAYS_ITEMS is narrowed to one id only for this load, and finally restores the usual
        // list.
        LocksConfig.ALWAYS_ITEMS.set(List.of("minecraft:stick")); // a chest holding one is always locked
        try {
            // The true flag marks the chunk as newly made. The lock is added on the tick that
            // follows.
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level(), true));
            TestHost.run("tick 1");
        } finally {
            LocksConfig.ALWAYS_ITEMS.set(List.of("minecraft:nether_star"));
        }
        Lockable lk = LocksData.get(level()).at(forced).get(0);
        // The generated lock is flagged found and starts shut. The empty chest gets no lock.
        assertTrue(lk.found && lk.isLocked());
        assertTrue(LocksData.get(level()).at(empty).isEmpty());
    }

    @Test
    void sm08_locksSyncToTheClient() {
        Lockable lk = lockChest(240, 200);
        // Placing a lock reaches the client at once, and so does each later change to its locked
        // state.
        assertNotNull(ClientLocks.get(lk.id));
        LocksData.get(level()).setLocked(lk, false);
        assertFalse(ClientLocks.get(lk.id).isLocked());
        ClientLocks.clear();
        // Starting to watch the chunk sends its locks again after the client copy was cleared.
        MinecraftForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(p(), null, new ChunkPos(lk.box.min()), level()));
        assertNotNull(ClientLocks.get(lk.id));
        // After logging in the client asks for everything around it again, 40 ticks later.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(null, Minecraft.m_91087_().f_91074_, null));
        // Logging in empties the client's copy straight away.
        assertNull(ClientLocks.get(lk.id));
        TestHost.run("tick 40");
        assertNotNull(ClientLocks.get(lk.id));
    }

    @Test
    void sm09_clientShakesLocksAndDropsSelection() {
        Lockable lk = lockChest(245, 200);
        use(ItemStack.f_41583_, lk.box.min());
        Lockable client = ClientLocks.get(lk.id);
        // The client copy counts down its own shake by one per tick: 20 minus 5 ticks leaves 15.
        client.shake(20);
        TestHost.run("tick 5");
        assertEquals(15, client.shakeTicks);
        // A selection set on the client is cleared again within one tick here.
        com.lk.locks68.event.Selection.client = lk.box.min();
        TestHost.run("tick 1");
        assertNull(com.lk.locks68.event.Selection.client);
    }

    @Test
    void sm10_cloningRecipeCopiesTheKeyId() {
        var recipe = (net.minecraft.world.item.crafting.CraftingRecipe) level().m_7465_().m_44043_(new net.minecraft.resources.ResourceLocation("locks68", "key_cloning")).orElseThrow();
        ItemStack key = new ItemStack(LocksRegistry.KEY.get());
        int id = LockingItem.getOrSetId(key);
        Grid grid = new Grid();
        grid.m_6836_(0, key);
        grid.m_6836_(1, new ItemStack(LocksRegistry.KEY_BLANK.get()));
        assertTrue(recipe.m_5818_(grid, level()));
        ItemStack out = recipe.m_5874_(grid, level().m_9598_());
        assertSame(LocksRegistry.KEY.get(), out.m_41720_());
        assertEquals(id, LockingItem.getOrSetId(out));
        assertEquals(id, LockingItem.getOrSetId(recipe.m_7457_(grid).get(0)));
        // A stray extra item, or a key without an id, doesn't match.
        grid.m_6836_(2, new ItemStack(Items.f_42398_));
        assertFalse(recipe.m_5818_(grid, level()));
        grid.m_6836_(2, ItemStack.f_41583_);
        grid.m_6836_(0, new ItemStack(LocksRegistry.KEY.get()));
        assertFalse(recipe.m_5818_(grid, level()));
    }

    /**
     * A plain 9-slot container that counts as a crafting grid, so recipes can be matched against
     * it directly.
     */
    static class Grid extends net.minecraft.world.SimpleContainer implements net.minecraft.world.inventory.CraftingContainer {
        Grid() { super(9); }
    }

    @Test
    void sm11_cuffedLocksAreDisabled() {
        var items = net.minecraftforge.registries.ForgeRegistries.ITEMS;
        ItemStack stack = new ItemStack(items.getValue(new net.minecraft.resources.ResourceLocation("cuffed", "padlock")));
        // Using a disabled cuffed item on an entity is refused, with a word on the action bar; a kept one isn't.
        var me = Minecraft.m_91087_().f_91074_;
        var zombie = new net.minecraft.world.entity.monster.Zombie(net.minecraft.world.entity.EntityType.f_20501_, me.m_9236_());
        me.m_21008_(InteractionHand.MAIN_HAND, stack);
        int said = me.messages.size();
        me.m_36157_(zombie, InteractionHand.MAIN_HAND);
        assertEquals("locks68.status.cuffed_disabled", me.messages.get(said).getString());
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(items.getValue(new net.minecraft.resources.ResourceLocation("cuffed", "handcuffs"))));
        me.m_36157_(zombie, InteractionHand.MAIN_HAND);
        me.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertEquals(said + 1, me.messages.size());
        // Its padlock entity doesn't spawn.
        var padlock = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getValue(new net.minecraft.resources.ResourceLocation("cuffed", "padlock"));
        // Adding the padlock entity to the level returns false.
        assertFalse(level().m_7967_(padlock.m_20615_(level())));
        // Its recipes go when the server's data loads; others stay.
        var rm = TestHost.level().m_7654_().m_129894_();
        var before = rm.m_44051_();
        var blank = net.minecraft.world.item.crafting.Ingredient.m_43929_(LocksRegistry.KEY_BLANK.get());
        var blanks = net.minecraft.core.NonNullList.<net.minecraft.world.item.crafting.Ingredient>m_122779_();
        blanks.add(blank);
        // Two cloning recipes differ only in their result. The one that yields the padlock is
        // removed when server data loads, and the one yielding a key stays. finally puts the
        // level's original recipe list back.
        var gone = new com.lk.locks68.recipe.CloningRecipe(new net.minecraft.resources.ResourceLocation("test", "padlock"), blank, blanks, stack);
        var kept = new com.lk.locks68.recipe.CloningRecipe(new net.minecraft.resources.ResourceLocation("test", "key"), blank, blanks, new ItemStack(LocksRegistry.KEY.get()));
        rm.m_44024_(List.of(gone, kept));
        try {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TagsUpdatedEvent(net.minecraftforge.event.TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
            assertEquals(List.of(kept), List.copyOf(rm.m_44051_()));
        } finally {
            rm.m_44024_(before);
        }
    }

    @Test
    void sm12_configsAndTabAreRegistered() {
        assertEquals(6, LocksConfig.MAX_VOLUME.get());
        assertTrue(LocksConfig.DEAF_MODE.get());
        assertNotNull(LocksRegistry.TAB.get());
        assertEquals(20, LocksRegistry.ALL.size());
    }
}
