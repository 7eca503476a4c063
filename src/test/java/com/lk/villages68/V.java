package com.lk.villages68;

import com.lk.nights68.WorldSettings;
import com.lk.start.TestHost;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What the villages68 tests share: Dev's moves and the places they happen in. */
final class V {
    private V() {}

    /** Where on z the villages68 tests keep their places: no other part's test comes out this far. */
    static final int Z = 100_000;

    static ServerLevel level() { return TestHost.level(); }

    /** The world's settings, once the host is up. */
    static WorldSettings settings() {
        TestHost.boot();
        return WorldSettings.server;
    }

    static ServerPlayer dev() { return TestHost.player(); }

    static String run(String line) { return TestHost.run(line); }

    /** Stone ground at y 63, r blocks around x, z: the land a place stands on. */
    static void floor(int x, int z, int r) {
        for (int i = x - r; i <= x + r; i++)
            for (int k = z - r; k <= z + r; k++) level().m_7731_(new BlockPos(i, 63, k), Blocks.f_50069_.m_49966_(), 3);
    }

    /** Every block r around x, z from y 40 to 120 taken away again: near spawn, where other tests' random spawns must find no ground. */
    static void clear(int x, int z, int r) {
        for (int i = x - r; i <= x + r; i++)
            for (int k = z - r; k <= z + r; k++)
                for (int y = 40; y <= 120; y++) level().m_7731_(new BlockPos(i, y, k), Blocks.f_50016_.m_49966_(), 3);
    }

    /** Dev walks to x, y, z (the client's player with them). */
    static void at(double x, double y, double z) {
        dev().m_6034_(x, y, z);
        if (Minecraft.m_91087_() != null && Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.m_6034_(x, y, z);
    }

    /** A built, peopled-on-paper friendly town at x, z: 53 by 53, ground at 64, one house in its north-west corner. */
    static Settlement town(int x, int z, NpcFaction f, Settlement.Kind kind) {
        Settlement s = new Settlement();
        s.name = "Test " + x + "/" + z;
        s.faction = f;
        s.kind = kind;
        s.state = Settlement.State.THRIVING;
        s.size = Settlement.Size.VILLAGE;
        s.age = Growth.ages(s) ? Age.FEUDAL.ordinal() : -1;
        s.center = new BlockPos(x, 64, z);
        s.minX = x - 26;
        s.maxX = x + 26;
        s.minZ = z - 26;
        s.maxZ = z + 26;
        s.groundY = 64;
        s.startChunk = ChunkPos.m_45589_(x >> 4, z >> 4);
        s.built = 2;
        s.buildings.add(new int[]{x - 26, z - 26, x - 20, z - 20, 0});
        s.lastDay = level().m_46467_() / 24000L;
        return Settlements.get(level().m_7654_()).add(s);
    }

    /** A town of the given people on stone ground, with Dev standing in it long enough for them to turn up. */
    static Settlement peopled(int x, int z, NpcFaction f, Settlement.Kind kind, int settlers, int guards) {
        floor(x, z, 30);
        Settlement s = town(x, z, f, kind);
        s.settlers = s.maxSettlers = settlers;
        s.guards = s.maxGuards = guards;
        at(x, 64, z);
        run("tick 120");
        return s;
    }

    /** Dev right-clicks the block at pos, holding the stack. */
    static InteractionResult use(BlockPos pos, ItemStack held) { return use(pos, Direction.UP, held); }

    /** Dev right-clicks that face of the block at pos, holding the stack. */
    static InteractionResult use(BlockPos pos, Direction face, ItemStack held) {
        dev().m_21008_(InteractionHand.MAIN_HAND, held);
        return dev().f_8941_.useItemOn(dev(), level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), face, pos, false));
    }

    /** Dev right-clicks an entity with an empty hand. */
    static InteractionResult talk(Entity e) { return talk(e, ItemStack.f_41583_); }

    /** Dev right-clicks an entity, holding the stack. */
    static InteractionResult talk(Entity e, ItemStack held) {
        dev().m_21008_(InteractionHand.MAIN_HAND, held);
        return dev().f_8941_.interactOn(e, InteractionHand.MAIN_HAND);
    }

    /** Dev sets their balance through the operator's command. */
    static void money(double v) { run("/eco set Dev " + v); }

    /** Dev's standing set through the operator's command. */
    static void rep(NpcFaction f, int v) { run("/rep set Dev " + f.name().toLowerCase() + " " + v); }

    /** Lets the day turn first if fewer than that many ticks are left of it, so what follows keeps within one day. */
    static void sameDay(int ticks) {
        long left = 24000 - level().m_46467_() % 24000;
        if (left < ticks) run("tick " + (left + 1));
    }

    /** Where Dev's messages stand now. */
    static int mark() { return dev().messages.size(); }

    /** Every message Dev was shown since the mark, a line each. */
    static String since(int mark) {
        StringBuilder b = new StringBuilder();
        for (int i = mark; i < dev().messages.size(); i++) b.append(dev().messages.get(i).getString()).append('\n');
        return b.toString();
    }

    static <T extends Entity> List<T> in(Class<T> type, Settlement s) {
        return level().m_6443_(type, s.box(24), e -> e.m_6084_());
    }

    static List<Entity> near(BlockPos p, double r) {
        return level().m_6249_(null, new AABB(p).m_82400_(r), e -> e.m_6084_());
    }
}
