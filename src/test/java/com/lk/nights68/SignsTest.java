/*
 * Tests the sign block end to end. sign places one with Dev as placer, openOnClient copies the
 * server block entity's state and update tag into the client level and uses the block there to get
 * a SignScreen, and paintTopLeft clicks a board pixel using the screen's layout arithmetic. Each
 * test moves Dev next to its own sign at a distinct x and works the screen through mouse calls and
 * Ni.press. It then checks the server block entity's picture, size and lock flag, putting Dev's
 * position back in finally.
 */
package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.signs.SignBlockEntity;
import com.lk.nights68.signs.client.SignScreen;
import com.lk.start.Start;
import com.lk.start.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class SignsTest {
    /** A small wooden sign standing on stone at pos, placed by Dev as its item would place it. */
    private static SignBlockEntity sign(BlockPos pos) {
        TestHost.boot();
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("nights68", "small_wooden_sign"));
        // As the helper's comment says, stone goes in under pos first, so the sign has a block to
        // stand on before its own state is set.
        TestHost.level().m_46597_(pos.m_7495_(), Blocks.f_50069_.m_49966_());
        BlockState state = block.m_49966_();
        TestHost.level().m_46597_(pos, state);
        // Start.player is passed as the placer with an empty stack, and the second test treats Dev
        // as the sign's owner because of it.
        block.m_6402_(TestHost.level(), pos, state, Start.player, ItemStack.f_41583_);
        // The cast throws ClassCastException if the block entity at pos is not a SignBlockEntity.
        return (SignBlockEntity) TestHost.level().m_7702_(pos);
    }

    private static InteractionResult use(ServerPlayer p, BlockPos pos) {
        // The main hand is emptied first so the use is an empty-handed one, aimed at the block's
        // centre on its north face.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return p.f_8941_.useItemOn(p, p.m_9236_(), ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));
    }

    /** The client gets the sign with the chunk and uses it with an empty hand, as the game does. */
    private static SignScreen openOnClient(SignBlockEntity server) {
        Minecraft mc = Minecraft.m_91087_();
        BlockPos pos = server.m_58899_();
        // The server's block state is set in the client level and the server's update tag is
        // loaded into the client block entity, so the client copy matches the server's as a chunk
        // send would make it.
        mc.f_91073_.m_7731_(pos, server.m_58900_(), 3);
        mc.f_91073_.m_7702_(pos).m_142466_(server.m_5995_());
        // Using the block against the client level and client player is what must open the screen;
        // the assert fails if any other screen, or none, is current.
        server.m_58900_().m_60664_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));
        return assertInstanceOf(SignScreen.class, mc.f_91080_);
    }

    /** Clicks the top left pixel of the board, where the screen lays it out. */
    private static void paintTopLeft(SignScreen s, SignBlockEntity be) {
        int pw = be.kind().pw(), ph = be.kind().ph();
        // The scale is the largest whole pixel size that fits the board into the screen less 142
        // by 64 units, and at least 1: for a 400 by 240 screen and a 16 by 16 board, min(258 / 16,
        // 176 / 16) = min(16, 11) = 11.
        int scale = Math.max(1, Math.min((s.f_96543_ - 142) / pw, (s.f_96544_ - 64) / ph));
        // The board is centred in the width less 118 and below a 28-unit top band; in the example
        // cx = (400 - 118 - 176) / 2 = 53 and cy = 28 + 0 = 28, so the click at (54, 29) lands in
        // pixel (0, 0), and these constants must stay in step with the screen's layout.
        int cx = (s.f_96543_ - 118 - pw * scale) / 2, cy = 28 + (s.f_96544_ - 64 - ph * scale) / 2;
        // A press and a release at the same point make a one-pixel stroke.
        s.m_6375_(cx + 1, cy + 1, 0);
        s.m_6348_(cx + 1, cy + 1, 0);
    }

    @Test
    void ni34_aSignIsPaintedOnTheClientAndStoredOnTheServer() {
        BlockPos pos = new BlockPos(340, 64, 40);
        SignBlockEntity be = sign(pos);
        Vec3 was = Start.player.m_20182_();
        // Dev stands 2.5 blocks south of the sign so the server accepts both the use and the
        // painted picture.
        Start.player.m_6034_(340.5, 64, 42.5);
        try {
            // The server must answer CONSUME to an empty-handed use of the sign.
            assertEquals(InteractionResult.CONSUME, use(Start.player, pos));
            SignScreen screen = openOnClient(be);
            paintTopLeft(screen, be);
            // Pressing Unlocked before Done is what leaves the sign locked, as the last assert
            // checks.
            Ni.press("Unlocked");
            Ni.press("Done");
            // 0xFF000000 is opaque black in ARGB, and the stored picture holds one int per board
            // pixel.
            assertEquals(0xFF000000, be.picture()[0]);
            assertEquals(be.kind().pw() * be.kind().ph(), be.pixels.length);
            assertTrue(be.locked);
        } finally {
            // Dev's position is put back even when an assert fails.
            Start.player.m_6034_(was.f_82479_, was.f_82480_, was.f_82481_);
        }
    }

    @Test
    void ni34_aLockedSignRefusesOthersAndAPictureFromAfarIsDropped() {
        BlockPos pos = new BlockPos(344, 64, 40);
        SignBlockEntity be = sign(pos);
        // The lock is set straight on the server block entity, without the screen.
        be.locked = true;
        ServerPlayer alex = Ni.alex();
        alex.m_6034_(344.5, 64, 42.5);
        // Only messages Alex gets from here on are checked, so older ones don't count.
        int seen = alex.messages.size();
        use(alex, pos);
        assertTrue(alex.messages.get(seen).getString().contains("This sign is locked"));
        // Dev, its owner, paints it from 20 blocks away: the server keeps the old picture
        Vec3 was = Start.player.m_20182_();
        Start.player.m_6034_(344.5, 64, 42.5);
        SignScreen screen = openOnClient(be);
        // The screen opens while Dev is near, then Dev moves to z 62.5, 22.5 blocks from the sign,
        // before painting and pressing Done.
        Start.player.m_6034_(344.5, 64, 62.5);
        try {
            paintTopLeft(screen, be);
            Ni.press("Done");
            // 0 means the first pixel was never written, so the server dropped the far-off
            // picture.
            assertEquals(0, be.picture()[0]);
        } finally {
            Start.player.m_6034_(was.f_82479_, was.f_82480_, was.f_82481_);
        }
    }

    @Test
    void ni34_aStrokeThatLeavesTheBoardAndComesBackLeavesNoGap() {
        BlockPos pos = new BlockPos(348, 64, 40);
        SignBlockEntity be = sign(pos);
        Vec3 was = Start.player.m_20182_();
        Start.player.m_6034_(348.5, 64, 42.5);
        try {
            SignScreen s = openOnClient(be);
            int pw = be.kind().pw(), ph = be.kind().ph();
            int scale = Math.max(1, Math.min((s.f_96543_ - 142) / pw, (s.f_96544_ - 64) / ph));
            int cx = (s.f_96543_ - 118 - pw * scale) / 2, cy = 28 + (s.f_96544_ - 64 - ph * scale) / 2;
            // y is the top edge of row 2 of the board.
            int y = cy + 2 * scale;
            // press on pixel (2, 2), drag off the left edge, then straight back to pixel (6, 2)
            s.m_6375_(cx + 2 * scale, y, 0);
            // The drag ends at pixel -3, off the left edge, with a delta of -5 pixels; the next
            // drag comes back 9 pixels to pixel 6.
            s.m_7979_(cx - 3 * scale, y, 0, -5 * scale, 0);
            s.m_7979_(cx + 6 * scale, y, 0, 9 * scale, 0);
            s.m_6348_(cx + 6 * scale, y, 0);
            Ni.press("Done");
            // Row 2 starts at index 2 * pw, and pixels 0 to 6 must all be black, so the returning
            // segment from -3 to 6 is drawn from where it re-enters at pixel 0.
            for (int x = 0; x <= 6; x++) assertEquals(0xFF000000, be.picture()[2 * pw + x], "pixel " + x);
        } finally {
            Start.player.m_6034_(was.f_82479_, was.f_82480_, was.f_82481_);
        }
    }
}
