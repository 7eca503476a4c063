/*
 * Lets a player cut wires from the grid held in each server level's GridData, by aiming at a wire
 * or by using the tool on a block. Using it on a block first traces a view ray; if a wire lies in
 * front of the block, it passes so the plain use-in-air handler deals with the wire instead. That
 * handler cuts a manageable wire at once, or writes the wire's id into the stack's "CutTarget" tag
 * and starts a held use. The per-tick use handler then reads that tag, re-traces the ray each tick
 * and removes the wire once held long enough.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.client.ClientAccess;
import com.lk.electrical68.device.MachinePartBlock;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.Ownership;
import com.lk.electrical68.grid.Wire;
import com.lk.electrical68.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Tool for cutting wires. Aimed at a wire: a wire the player can manage is cut
 * at once; anyone else's takes {@link #cutTicks()} of holding, during which the
 * owner is warned. Used on a block (sneaking, or with no wire in the way): cuts
 * every wire there that the player can manage.
 */
public class WireStripperItem extends Item {

    public WireStripperItem(Properties p) { super(p); }

    /**
     * Length in blocks of the view ray used to pick a wire from the player's eyes.
     */
    public static final double REACH = 5.0;

    /**
     * Converts configured seconds to game ticks at 20 per second, so 30 seconds gives 600 ticks.
     */
    public static int cutTicks() { return E68Config.safe(E68Config.NON_OWNER_CUT_SECONDS, 30) * 20; }

    /**
     * Returns the eye position at index 0 and the point REACH blocks along the look direction at
     * index 1.
     */
    public static Vec3[] ray(Player p) {
        Vec3 a = p.m_146892_();
        return new Vec3[]{a, a.m_82549_(p.m_20154_().m_82490_(REACH))};
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        if (player == null) return InteractionResult.PASS;
        // When not sneaking, the ray runs from the eyes to 0.05 past the clicked point, so only a
        // wire between the player and that face is picked; the client uses its own lookup and the
        // server uses GridData, both honouring worn goggles.
        if (!player.m_6144_()) {
            Vec3 a = player.m_146892_();
            Vec3 b = ctx.m_43720_().m_82549_(player.m_20154_().m_82490_(0.05));
            Wire hit = level.f_46443_
                    ? ClientAccess.pickWire(a, b, GogglesItem.wearing(player))
                    : GridData.get((ServerLevel) level).pick(a, b, GogglesItem.wearing(player));
            if (hit != null) return InteractionResult.PASS; // right-click a wire = start cutting it
        }

        BlockPos anchor = ctx.m_8083_();
        Block block = level.m_8055_(anchor).m_60734_();
        // Clicking any part of a multi-block machine redirects to its master position when one is
        // found, so wires attached there are listed; a null master keeps the clicked position.
        if (block instanceof MachinePartBlock) {
            BlockPos master = MachinePartBlock.master(level, anchor);
            if (master != null) anchor = master;
        }
        // The client only reports success; all removal happens on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        GridData data = GridData.get((ServerLevel) level);
        // Iterating a copy means removals made through removeWire cannot disturb the loop.
        List<Wire> list = new ArrayList<>(data.wiresAt(anchor));
        if (list.isEmpty()) {
            player.m_5661_(Component.m_237115_("msg.electrical68.strip_none")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.SUCCESS;
        }
        int cut = 0, skipped = 0, meters = 0;
        for (Wire w : list) {
            // Example: the player's own wires of 4 and 6 segments plus one foreign wire give cut
            // 2, meters 10, skipped 1, and the "stripped_some" message.
            if (!Ownership.canManage(player, w.owner)) { skipped++; continue; }
            meters += w.segments();
            data.removeWire(w.id, null, player);
            cut++;
        }
        // Durability drops by 1 per use however many wires were cut, and the cut sound plays only
        // when at least one was.
        if (cut > 0) {
            ItemStack stack = ctx.m_43722_();
            stack.m_41622_(1, player, e -> e.m_21190_(ctx.m_43724_()));
            level.m_5594_(null, anchor, ModRegistry.SND_WIRE_CUT.get(), SoundSource.PLAYERS, 1f, 0.8f);
        }
        player.m_5661_(Component.m_237110_(skipped > 0
                        ? "msg.electrical68.stripped_some" : "msg.electrical68.stripped", cut, meters, skipped)
                .m_130940_(cut > 0 ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        Vec3[] ray = ray(player);
        // On the client, no wire passes, a manageable wire succeeds and leaves the cut to the
        // server, and a foreign wire starts the held use.
        if (level.f_46443_) {
            Wire hit = ClientAccess.pickWire(ray[0], ray[1], GogglesItem.wearing(player));
            if (hit == null) return InteractionResultHolder.m_19098_(stack);
            if (Ownership.canManage(player, hit.owner)) return InteractionResultHolder.m_19090_(stack);
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        ServerPlayer sp = (ServerPlayer) player;
        GridData data = GridData.get((ServerLevel) level);
        Wire hit = data.pick(ray[0], ray[1], GogglesItem.wearing(player));
        if (hit == null) return InteractionResultHolder.m_19098_(stack);

        // A wire the player can manage is removed immediately, and its segment count is shown in
        // the refund message.
        if (Ownership.canManage(player, hit.owner)) {
            data.removeWire(hit.id, null, player);
            stack.m_41622_(1, player, e -> e.m_21190_(hand));
            level.m_5594_(null, player.m_20183_(), ModRegistry.SND_WIRE_CUT.get(), SoundSource.PLAYERS, 0.9f, 1f);
            player.m_5661_(Component.m_237110_("msg.electrical68.wire_cut_refund", hit.segments())
                    .m_130940_(ChatFormatting.GREEN), true);
            return InteractionResultHolder.m_19090_(stack);
        }
        // non-owner: held-cut with an owner warning
        stack.m_41784_().m_128356_("CutTarget", hit.id);
        player.m_6672_(hand);
        player.m_5661_(Component.m_237110_("msg.electrical68.cutting", cutTicks() / 20)
                .m_130940_(ChatFormatting.YELLOW), true);
        // The owner is warned only when online; the point at index size/2 is used, so a 5-point
        // wire reports point 2, with coordinates truncated to ints.
        ServerPlayer owner = sp.f_8924_.m_6846_().m_11259_(hit.owner);
        if (owner != null) {
            Vec3 mid = hit.points.get(hit.points.size() / 2);
            owner.m_213846_(Component.m_237110_("msg.electrical68.wire_being_cut",
                    (int) mid.f_82479_, (int) mid.f_82480_, (int) mid.f_82481_).m_130940_(ChatFormatting.RED));
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int count) {
        // Only server-side players progress a held cut.
        if (level.f_46443_ || !(entity instanceof ServerPlayer sp)) return;
        GridData data = GridData.get((ServerLevel) level);
        // Uses -1 as the target when the stack has no tag.
        long target = stack.m_41782_() ? stack.m_41783_().m_128454_("CutTarget") : -1L;
        Wire wire = data.wire(target);
        if (wire == null) { sp.m_5810_(); return; }
        Vec3[] ray = ray(sp);
        Wire hit = data.pick(ray[0], ray[1], GogglesItem.wearing(sp));
        // The ray is re-traced every tick, so looking away, or another wire coming in front, stops
        // the use and reports an interruption.
        if (hit == null || hit.id != wire.id) {
            sp.m_5810_();
            sp.m_5661_(Component.m_237115_("msg.electrical68.cut_interrupted")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // Elapsed ticks are the full duration minus the remaining count, so the quiet sound plays
        // whenever that is a multiple of 30, every 1.5 seconds.
        int held = m_8105_(stack) - count;
        if (held % 30 == 0) {
            level.m_5594_(null, sp.m_20183_(), ModRegistry.SND_WIRE_CUT.get(), SoundSource.PLAYERS, 0.3f, 1.4f);
        }
        // On completion the wire is removed, durability drops by 1, the tag is cleared so a later
        // use starts fresh, and the use is released.
        if (held >= cutTicks()) {
            data.removeWire(wire.id, null, null);
            InteractionHand hand = sp.m_7655_();
            stack.m_41622_(1, sp, e -> e.m_21190_(hand));
            stack.m_41784_().m_128473_("CutTarget");
            sp.m_5810_();
            level.m_5594_(null, sp.m_20183_(), ModRegistry.SND_WIRE_CUT.get(), SoundSource.PLAYERS, 1f, 0.9f);
            sp.m_5661_(Component.m_237115_("msg.electrical68.wire_cut")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * At 20 ticks per second this is 3600 seconds, so the held cut is ended by the tick handler
     * well before the duration runs out.
     */
    @Override
    public int m_8105_(ItemStack stack) {
        // effectively "until interrupted" (about an hour of holding)
        return 72000;
    }

    /**
     * Holding the tool shows no use animation.
     */
    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("tooltip.electrical68.wire_stripper").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.electrical68.wire_stripper.2").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
