package com.lk.electrical68;

import com.lk.start.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What Dev does in electrical68 part B tests: stands, holds, uses, sneaks; and what he is told. */
final class Act {
    private Act() {}

    static ServerPlayer dev() { return TestHost.player(); }

    static ServerLevel level() { return TestHost.level(); }

    /** Dev stands at the centre of this block, looking south and level, and holds the stack. */
    static ItemStack hold(BlockPos at, ItemStack stack) {
        ServerPlayer p = dev();
        p.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0, 0);
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    static ItemStack stack(ItemLike item) { return new ItemStack(item); }

    private static fr.flaton.walkietalkie.item.WalkieTalkieItem walkie;

    /** The walkie-talkie mod's iron walkie-talkie, registered as that mod does when the game loads. */
    static fr.flaton.walkietalkie.item.WalkieTalkieItem walkie() {
        if (walkie == null) {
            TestHost.boot();
            walkie = new fr.flaton.walkietalkie.item.WalkieTalkieItem(128, new net.minecraft.world.item.Item.Properties());
            net.minecraft.core.registries.BuiltInRegistries.f_257033_.register(new net.minecraft.resources.ResourceLocation("walkietalkie", "iron_walkietalkie"), walkie);
        }
        return walkie;
    }

    /** Dev holds the sneak key down, or lets it go. */
    static void sneak(boolean down) { dev().m_20260_(down); }

    /** Uses what Dev holds on this face of the block. */
    static InteractionResult useOn(BlockPos pos, Direction face) { return useOn(pos, face, Vec3.m_82512_(pos)); }

    /** Uses what Dev holds on the block, at this spot of this face. */
    static InteractionResult useOn(BlockPos pos, Direction face, Vec3 at) {
        ServerPlayer p = dev();
        return p.f_8941_.useItemOn(p, level(), p.m_21205_(), InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
    }

    /** Uses what Dev holds in the air. */
    static InteractionResult use() {
        ServerPlayer p = dev();
        return p.f_8941_.useItem(p, level(), p.m_21205_(), InteractionHand.MAIN_HAND);
    }

    /** Dev places a device on the floor at pos with its item. */
    static com.lk.electrical68.device.DeviceBlockEntity device(com.lk.electrical68.device.DeviceType type, BlockPos pos) {
        set(pos.m_7495_(), net.minecraft.world.level.block.Blocks.f_50069_);
        hold(pos.m_7918_(0, 0, 2), stack(com.lk.electrical68.registry.ModRegistry.DEVICE_ITEMS.get(type).get()));
        useOn(pos.m_7495_(), Direction.UP);
        return (com.lk.electrical68.device.DeviceBlockEntity) level().m_7702_(pos);
    }

    /** Dev lays a grey wire from one device's port to another's, clicking each port. */
    static void wire(BlockPos from, int out, BlockPos to, int in) {
        hold(from.m_7918_(0, 0, 2), new ItemStack(com.lk.electrical68.registry.ModRegistry.wire(net.minecraft.world.item.DyeColor.GRAY.m_41060_(), false), 8));
        clickPort(from, out);
        clickPort(to, in);
        hold(from.m_7918_(0, 0, 2), ItemStack.f_41583_);
    }

    /** Uses what Dev holds on the device's port. */
    static void clickPort(BlockPos pos, int index) {
        for (var port : com.lk.electrical68.grid.GridPorts.describe(level(), pos).ports())
            if (port.index() == index && !port.fluid()) {
                useOn(pos, Direction.UP, port.world());
                return;
            }
        throw new IllegalArgumentException("no port " + index + " at " + pos);
    }

    /** Clicks the open screen's active widget whose label starts with this text. */
    static void press(String label) {
        var mc = net.minecraft.client.Minecraft.m_91087_();
        for (var w : mc.f_91080_.m_6702_())
            if (w instanceof net.minecraft.client.gui.components.AbstractWidget b && b.f_93623_ && b.m_6035_().getString().startsWith(label)) {
                mc.click(b.m_252754_() + b.m_5711_() / 2.0, b.m_252907_() + b.m_93694_() / 2.0, 0);
                return;
            }
        throw new AssertionError("no widget " + label + " on " + mc.f_91080_);
    }

    /** The client's open screen. */
    static net.minecraft.client.gui.screens.Screen screen() { return net.minecraft.client.Minecraft.m_91087_().f_91080_; }

    static void set(BlockPos pos, Block block) { level().m_46597_(pos, block.m_49966_()); }

    static Block block(BlockPos pos) { return level().m_8055_(pos).m_60734_(); }

    /** Every message Dev got from the given one on, joined. */
    static String said(int from) {
        StringBuilder b = new StringBuilder();
        var all = dev().messages;
        for (int i = from; i < all.size(); i++) b.append(all.get(i).getString()).append('\n');
        return b.toString();
    }

    static int mark() { return dev().messages.size(); }
}
