package com.lk.thermal68;

import com.lk.start.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What a player does in the tests: stand somewhere, hold, use, wait. */
final class Play {
    private Play() {}

    static ServerPlayer p() { return TestHost.player(); }

    static ServerLevel level() { return TestHost.level(); }

    /** Runs n ticks and answers the messages they showed; the time of day is left as it was, for the tests after. */
    static String tick(int n) {
        long day = level().m_46468_();
        String said = TestHost.run("tick " + n);
        level().m_8615_(day);
        return said;
    }

    /** The messages shown since the last look. */
    static String said() { return TestHost.run(""); }

    static void at(BlockPos pos) { p().m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5); }

    static ItemStack hold(ItemStack s) {
        p().m_5810_();
        p().m_21008_(InteractionHand.MAIN_HAND, s);
        return s;
    }

    static void set(BlockPos pos, BlockState s) { level().m_46597_(pos, s); }

    static BlockState get(BlockPos pos) { return level().m_8055_(pos); }

    /** Right-clicks the top of a block with the held item. */
    static InteractionResult useOn(BlockPos pos) { return useOn(pos, Direction.UP); }

    static InteractionResult useOn(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        return p().f_8941_.useItemOn(p(), level(), p().m_21205_(), InteractionHand.MAIN_HAND, hit);
    }

    /** Right-clicks the air with the held item. */
    static InteractionResult use() { return p().f_8941_.useItem(p(), level(), p().m_21205_(), InteractionHand.MAIN_HAND); }

    /** How many of an item the player carries. */
    static int count(net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < 41; i++) if (p().m_150109_().m_8020_(i).m_41720_() == item) n += p().m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    /** How many of an item lie on the ground within two blocks of a place. */
    static int dropped(BlockPos pos, net.minecraft.world.item.Item item) {
        return level().m_45976_(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(pos).m_82400_(2))
                .stream().filter(e -> e.m_32055_().m_41720_() == item).mapToInt(e -> e.m_32055_().m_41613_()).sum();
    }

    /** Holds the use key with the held item for n ticks (eating, drinking, smoking...). */
    static void useFor(int n) {
        use();
        tick(n);
    }

    /** How many packets the player has been sent so far. */
    static int mark() { return p().f_8906_.sent.size(); }

    /** The packets of a type sent to the player since a mark. */
    static <T> java.util.List<T> sent(Class<T> type, int from) {
        java.util.List<Object> all = p().f_8906_.sent;
        return all.subList(from, all.size()).stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** A damage of a vanilla type, with its attacker if any. */
    static net.minecraft.world.damagesource.DamageSource damage(net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> type, net.minecraft.world.entity.Entity by) {
        var holder = level().m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_268580_).m_246971_(type);
        return new net.minecraft.world.damagesource.DamageSource(holder, by, by);
    }

    /** Another player, joined once, placed where asked. */
    static ServerPlayer other(String name, BlockPos at) {
        ServerPlayer o = com.lk.start.Start.server.m_6846_().m_11255_(name);
        if (o == null) o = com.lk.start.Start.server.addPlayer(name);
        o.m_6021_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        return o;
    }
}
