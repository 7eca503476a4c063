package com.lk.electrical68;

import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.grid.GridPorts;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.start.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What a player does in the electrical tests: places, clicks and wires, through the game mode. */
final class E68 {
    private E68() {}

    static ServerLevel level() { return TestHost.level(); }

    static ServerPlayer dev() { return TestHost.player(); }

    /** The player holds this stack in the main hand and clicks the block at this spot of it (sneaking or not). */
    static InteractionResult use(ItemStack held, BlockPos pos, Direction face, Vec3 at, boolean sneak) {
        ServerPlayer p = dev();
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        p.m_20260_(sneak);
        try {
            return p.f_8941_.useItemOn(p, level(), held, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
        } finally {
            p.m_20260_(false);
        }
    }

    /** Right-clicks the top of a block with an empty hand. */
    static InteractionResult click(BlockPos pos, boolean sneak) {
        return use(ItemStack.f_41583_, pos, Direction.UP, Vec3.m_82512_(pos), sneak);
    }

    /** Places a device on the floor at pos, as the player does with its item. */
    static DeviceBlockEntity place(DeviceType type, BlockPos pos) {
        TestHost.boot();
        return place(dev(), type, pos, Direction.UP);
    }

    /** The port's spot in the world. */
    static Vec3 port(BlockPos pos, int index) {
        for (GridPorts.Port p : GridPorts.describe(level(), pos).ports()) if (p.index() == index) return p.world();
        throw new IllegalArgumentException("no port " + index + " at " + pos);
    }

    /** Lays a grey wire from one port to another with two clicks of a wire stack; answers what the player was told. */
    static String wire(BlockPos from, int outPort, BlockPos to, int inPort) {
        TestHost.boot();
        com.lk.electrical68.item.WireItem.cancel(dev(), false);
        ItemStack wire = new ItemStack(ModRegistry.wire(net.minecraft.world.item.DyeColor.GRAY.m_41060_(), false), 8);
        int seen = dev().messages.size();
        use(wire, from, Direction.UP, port(from, outPort), false);
        use(wire, to, Direction.UP, port(to, inPort), false);
        StringBuilder b = new StringBuilder();
        for (Component c : dev().messages.subList(seen, dev().messages.size())) b.append(c.getString()).append('\n');
        return b.toString();
    }

    /** Lays a wire that must connect. */
    static void link(BlockPos from, int outPort, BlockPos to, int inPort) {
        String said = wire(from, outPort, to, inPort);
        if (!said.contains("wire_connected")) throw new AssertionError("wire not laid: " + said);
    }

    /** Clicks the open screen's widget whose label starts with this text, where it sits. */
    static void press(String label) {
        var mc = net.minecraft.client.Minecraft.m_91087_();
        for (var w : mc.f_91080_.m_6702_())
            if (w instanceof net.minecraft.client.gui.components.AbstractWidget b && b.m_6035_().getString().startsWith(label)) {
                mc.click(b.m_252754_() + b.m_5711_() / 2.0, b.m_252907_() + b.m_93694_() / 2.0, 0);
                return;
            }
        throw new AssertionError("no widget " + label);
    }

    /** Sends a screen action for the device, as its screen's button does, standing next to it. */
    static void act(BlockPos pos, String action, String key, int value) {
        stand(dev(), pos.m_7918_(1, 0, 1));
        net.minecraft.nbt.CompoundTag args = new net.minecraft.nbt.CompoundTag();
        if (key != null) args.m_128405_(key, value);
        com.lk.electrical68.network.E68Network.sendToServer(new com.lk.electrical68.network.ActionPacket(pos, action, args));
    }

    /** Fills the ground below from..to (inclusive) with a block. */
    static void fill(BlockPos from, BlockPos to, net.minecraft.world.level.block.Block block) {
        for (BlockPos p : BlockPos.m_121940_(from, to)) level().m_46597_(p, block.m_49966_());
    }

    /** A walkie-talkie of the walkietalkie mod, which the test registers under that mod's id as the mod would. */
    static ItemStack walkie() {
        TestHost.boot();
        net.minecraft.resources.ResourceLocation id = new net.minecraft.resources.ResourceLocation("walkietalkie", "wooden_walkietalkie");
        var items = net.minecraft.core.registries.BuiltInRegistries.f_257033_;
        if (!items.m_7804_(id)) items.register(id, new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()));
        return new ItemStack(items.m_7745_(id));
    }

    static String tick(int n) { return TestHost.run("tick " + n); }

    /** A second player, Rival, joins for the action and leaves after it. */
    static void asRival(java.util.function.Consumer<ServerPlayer> act) {
        TestHost.boot();
        ServerPlayer r = com.lk.start.Start.server.addPlayer("Rival");
        try {
            act.accept(r);
        } finally {
            com.lk.start.Start.server.players().remove(r);
            r.m_146870_();
        }
    }

    /** The player stands on this spot. */
    static void stand(ServerPlayer p, BlockPos pos) { p.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5); }

    /** What the player was told since the given count of messages. */
    static String told(ServerPlayer p, int since) {
        StringBuilder b = new StringBuilder();
        for (Component c : p.messages.subList(since, p.messages.size())) b.append(c.getString()).append('\n');
        return b.toString();
    }

    /** Places a device as the given player. */
    static DeviceBlockEntity place(ServerPlayer p, DeviceType type, BlockPos pos, Direction face) {
        ItemStack stack = new ItemStack(ModRegistry.DEVICE_ITEMS.get(type).get());
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        BlockPos against = pos.m_121945_(face.m_122424_());
        p.f_8941_.useItemOn(p, level(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), face, against, false));
        return level().m_7702_(pos) instanceof DeviceBlockEntity be ? be : null;
    }

    static DeviceBlockEntity at(BlockPos pos) { return (DeviceBlockEntity) level().m_7702_(pos); }
}
