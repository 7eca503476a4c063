/*
 * Integration tests for item logistics: the auto seller, item tubes, the tube extractor and the
 * warehouse shelf, driven through the static Act helpers on the shared test host. Each test works
 * at its own coordinates between x 400 and 460, builds blocks with set, places owned blocks by
 * holding an item and using it, then runs "tick N" commands. Assertions read chest slots, the
 * owner's Wallet balance and the chat said since a mark. seller gives the auto seller an owner,
 * which payment needs; freshMinute aligns the server clock so a per-minute payment can't land
 * inside a money-counting window.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.client.AutoSellerScreen;
import com.lk.electrical68.logistics.AutoSellerBlockEntity;
import com.lk.electrical68.logistics.AutoSellerMenu;
import com.lk.electrical68.logistics.Warehouse;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.economy.Wallet;
import com.lk.start.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** elB-35, elB-36: the warehouse shelf; tubes carry items to the auto seller, which sells them and pays its owner. */
class LogisticsTest {
    @BeforeAll
    static void boot() { TestHost.boot(); }

    /** Dev places the auto seller on a stone block below pos, so it is Dev's. */
    private static AutoSellerBlockEntity seller(BlockPos pos) {
        set(pos.m_7495_(), Blocks.f_50069_);
        hold(pos.m_7918_(0, 0, 2), stack(ModRegistry.AUTO_SELLER_ITEM.get()));
        useOn(pos.m_7495_(), Direction.UP);
        return (AutoSellerBlockEntity) level().m_7702_(pos);
    }

    private static ChestBlockEntity chest(BlockPos pos, ItemStack goods) {
        set(pos, Blocks.f_50087_);
        ChestBlockEntity chest = (ChestBlockEntity) level().m_7702_(pos);
        // Goods go into slot 0, the only slot the tests read back.
        chest.m_6836_(0, goods);
        return chest;
    }

    /** Ticks to just past the minute's pension, so none is paid while a test counts money. */
    private static void freshMinute() {
        // Ticks to one past the next multiple of 1200: at server tick 2500, 2500 % 1200 = 100 and
        // 1201 - 100 = 1101 ticks reach 3601. The tests after it run at most 80 ticks, well inside
        // the window.
        TestHost.run("tick " + (1201 - com.lk.start.Start.server.m_129921_() % 1200));
    }

    @Test
    void extractorSendsAChestsGoodsThroughTubesToTheSellerWhichPaysTheOwner() {
        freshMinute();
        BlockPos s = new BlockPos(400, 65, 400);
        seller(s);
        set(s.m_7918_(1, 0, 0), ModRegistry.ITEM_TUBE.get());
        set(s.m_7918_(2, 0, 0), ModRegistry.ITEM_TUBE.get());
        set(s.m_7918_(3, 0, 0), ModRegistry.TUBE_EXTRACTOR.get());
        ChestBlockEntity chest = chest(s.m_7918_(3, 0, 1), new ItemStack(Items.f_42405_, 10));
        // The path is chest at (3, 0, 1), extractor at +3, tubes at +2 and +1, then the seller;
        // the balance is read before any ticking.
        double before = Wallet.get(dev());
        int m = mark();
        TestHost.run("tick 60");
        assertTrue(chest.m_8020_(0).m_41619_());
        // 10 wheat at 0.5 each is 5.0; 1e-6 absorbs double rounding.
        assertEquals(before + 5.0, Wallet.get(dev()), 1e-6, "10 wheat at half of 1.00");
        assertTrue(said(m).contains("Auto Seller: sold 10x Wheat"), said(m));
    }

    @Test
    void elB36_sellerDrawsFromTheNearestContainerOnItsTubes() {
        freshMinute();
        BlockPos s = new BlockPos(410, 65, 400);
        // Tubes run along z + 1 to z + 3 to the far chest at z + 4; the near chest at (1, 0, 1)
        // touches the first tube.
        AutoSellerBlockEntity seller = seller(s);
        for (int i = 1; i <= 3; i++) set(s.m_7918_(0, 0, i), ModRegistry.ITEM_TUBE.get());
        ChestBlockEntity near = chest(s.m_7918_(1, 0, 1), new ItemStack(Items.f_42405_, 3));
        ChestBlockEntity far = chest(s.m_7918_(0, 0, 4), new ItemStack(Items.f_42405_, 7));
        double before = Wallet.get(dev());
        // After 20 ticks the 3 near items are gone while all 7 far ones remain, so the nearer
        // source drains first; 60 more ticks empty the far chest and the seller, and 3 + 7 = 10
        // wheat pay 5.0.
        TestHost.run("tick 20");
        assertTrue(near.m_8020_(0).m_41619_());
        assertEquals(7, far.m_8020_(0).m_41613_());
        TestHost.run("tick 60");
        assertTrue(far.m_8020_(0).m_41619_() && seller.m_7983_());
        assertEquals(before + 5.0, Wallet.get(dev()), 1e-6);
    }

    @Test
    void whatTheShopWontBuyStaysAndAnUnownedSellerTakesNothing() {
        BlockPos s = new BlockPos(420, 65, 400);
        AutoSellerBlockEntity seller = seller(s);
        set(s.m_7918_(1, 0, 0), ModRegistry.ITEM_TUBE.get());
        chest(s.m_7918_(2, 0, 0), new ItemStack(Items.f_42594_, 5));
        // After 60 ticks the 5 unsellable items wait in seller slot 0 rather than being sold.
        TestHost.run("tick 60");
        assertEquals(5, seller.m_8020_(0).m_41613_(), "the stones wait in the seller");
        // The second seller is set directly, not used from the player's hand, so it has no owner;
        // after 40 ticks its chest still has all 4 wheat and the seller is empty.
        BlockPos u = new BlockPos(430, 65, 400);
        set(u, ModRegistry.AUTO_SELLER.get());
        AutoSellerBlockEntity unowned = (AutoSellerBlockEntity) level().m_7702_(u);
        set(u.m_7918_(1, 0, 0), ModRegistry.ITEM_TUBE.get());
        ChestBlockEntity chest = chest(u.m_7918_(2, 0, 0), new ItemStack(Items.f_42405_, 4));
        TestHost.run("tick 40");
        assertEquals(4, chest.m_8020_(0).m_41613_());
        assertTrue(unowned.m_7983_());
    }

    @Test
    void openTheAutoSeller() {
        BlockPos s = new BlockPos(440, 65, 400);
        seller(s);
        // An empty hand makes useOn open the seller instead of placing anything.
        hold(s.m_7918_(0, 0, 2), ItemStack.f_41583_);
        useOn(s, Direction.UP);
        assertInstanceOf(AutoSellerMenu.class, dev().f_36096_);
        assertInstanceOf(AutoSellerScreen.class, Minecraft.m_91087_().f_91080_);
        // Expects 39 menu slots, written as 3 + 36.
        assertEquals(3 + 36, dev().f_36096_.f_38839_.size());
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void elB35_theShelfStandsThreeByFourOpensFromAnyTileScrollsAndComesDownWhole() {
        BlockPos floor = new BlockPos(460, 63, 400);
        // Three floor stones at x -1..1 plus one at (0, 3, 0), inside the shelf's space, so the
        // first placement must be refused with the "needs room" message.
        for (int x = -1; x <= 1; x++) set(floor.m_7918_(x, 0, 0), Blocks.f_50069_);
        set(floor.m_7918_(0, 3, 0), Blocks.f_50069_);
        hold(floor.m_7918_(0, 1, -3), stack(Warehouse.SHELF_ITEM.get()));
        int m = mark();
        useOn(floor, Direction.UP);
        assertTrue(said(m).contains("A warehouse shelf needs room"), said(m));
        set(floor.m_7918_(0, 3, 0), Blocks.f_50016_);
        useOn(floor, Direction.UP);
        int tiles = 0;
        // The shelf covers x -1..1 and y 1..4 above the floor: 3 × 4 = 12 tiles.
        for (BlockPos p : BlockPos.m_121940_(floor.m_7918_(-1, 1, 0), floor.m_7918_(1, 4, 0)))
            if (block(p) == Warehouse.SHELF.get()) tiles++;
        assertEquals(12, tiles);
        hold(floor.m_7918_(0, 1, -3), ItemStack.f_41583_);
        // Opening from the top corner tile (1, 4, 0) must still give a ShelfMenu and its screen.
        useOn(floor.m_7918_(1, 4, 0), Direction.NORTH);
        Warehouse.ShelfMenu menu = assertInstanceOf(Warehouse.ShelfMenu.class, dev().f_36096_);
        assertInstanceOf(com.lk.electrical68.client.WarehouseScreen.class, Minecraft.m_91087_().f_91080_);
        // An item goes into slot 0, then a wheel delta of -1 must move the server's menu to row 1.
        menu.m_38853_(0).m_5852_(new ItemStack(Items.f_42405_, 5));
        Minecraft.m_91087_().f_91080_.m_6050_(0, 0, -1);
        assertEquals(1, menu.row(), "the wheel scrolls the server's view a row");
        Minecraft.m_91087_().m_91152_(null);
        // Breaking one side tile must clear all 12 and drop the stored goods as item entities
        // within 3 blocks.
        dev().f_8941_.m_9280_(floor.m_7918_(-1, 2, 0));
        for (BlockPos p : BlockPos.m_121940_(floor.m_7918_(-1, 1, 0), floor.m_7918_(1, 4, 0))) assertSame(Blocks.f_50016_, block(p));
        assertFalse(level().m_45976_(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(floor).m_82400_(3)).isEmpty(), "the goods drop");
    }
}
