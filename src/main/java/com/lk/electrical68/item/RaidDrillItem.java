/*
 * Turns a long right-click aimed at a reinforced block into a timed drill. use checks the aim and
 * the charge, stores the packed target position in the stack's tag under DrillTarget and alerts
 * the owner. Each use tick then compares the current aim with that stored position, advances the
 * crack overlay, sound, particles and durability, and breaks the block once the configured tick
 * count is reached. The stored position is the shared state: each shown path that ends drilling
 * (aim lost, worn-out bit, release, completion) uses it to clear the overlay. Charge is drained
 * only on completion, while durability is taken every second of drilling.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.compat.SecurityCraftCompat;
import com.lk.electrical68.device.CarvedReinforcedBlockEntity;
import com.lk.electrical68.registry.ModRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 突袭电钻：对准加固方块长按,显示渐进裂纹,钻满时长后破坏该方块(不掉落)；
 * 钻完扣电,按秒扣耐久,开钻时提醒方块主人。
 */
public class RaidDrillItem extends ChargeableItem {

    public RaidDrillItem(Properties props) {
        super(props);
    }

    /**
     * Configured seconds times 20 ticks per second; with the fallback of 30 seconds this is 600
     * ticks.
     */
    public static int drillTicks() {
        return E68Config.safe(E68Config.DRILL_SECONDS, 30) * 20;
    }

    /**
     * True for this mod's carved block or for any state the SecurityCraft compat layer reports as
     * reinforced.
     */
    public static boolean isReinforced(Level level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        return s.m_60713_(ModRegistry.CARVED_REINFORCED.get()) || SecurityCraftCompat.isReinforced(s);
    }

    /**
     * Ray-casts 4.5 blocks from the eye along the look vector against block outlines, ignoring
     * fluids; returns the hit block's position, or null when nothing is hit.
     */
    @Nullable
    public static BlockPos target(Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(4.5));
        BlockHitResult hit = player.m_9236_().m_45547_(
                new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82425_() : null;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        BlockPos pos = target(player);
        if (pos == null) return InteractionResultHolder.m_19098_(stack);
        if (!isReinforced(level, pos)) {
            if (!level.f_46443_) player.m_5661_(
                    Component.m_237115_("msg.electrical68.drill_only_reinforced").m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // 开钻前电量门槛(≥单次消耗)
        float need = E68Config.safe(E68Config.DRILL_DRAIN, 8);
        // The 0.001 tolerance lets a float charge a hair under the cost start drilling, such as
        // 7.9995 against a cost of 8; creative players skip the check, and nothing is drained
        // until the drill finishes.
        if (!player.m_150110_().f_35937_ && Chargeables.getCharge(stack) + 0.001f < need) {
            if (!level.f_46443_) player.m_5661_(
                    Component.m_237115_("msg.electrical68.drill_battery").m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Only the server records the target and sends the alert, but both sides start using the
        // item so the client animation and the server use ticks run together.
        if (!level.f_46443_) {
            stack.m_41784_().m_128356_("DrillTarget", pos.m_121878_());
            alertOwner((ServerLevel) level, pos, player);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    /** 通知方块主人(非钻者本人)方块正在被钻。 */
    private static void alertOwner(ServerLevel level, BlockPos pos, Player driller) {
        BlockEntity be = level.m_7702_(pos);
        UUID owner;
        // The owner comes from this mod's carved block entity when present, otherwise from the
        // compat layer; no message goes out when the owner is unknown, is the driller, or is not
        // online.
        if (be instanceof CarvedReinforcedBlockEntity rb) owner = rb.getOwner();
        else owner = SecurityCraftCompat.owner(level.m_7702_(pos));
        if (owner == null || owner.equals(driller.m_20148_())) return;
        ServerPlayer op = level.m_7654_().m_6846_().m_11259_(owner);
        if (op != null) op.m_213846_(Component.m_237110_("msg.electrical68.being_drilled",
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
        if (!(user instanceof Player player)) return;
        // With a use duration of 72000, used counts ticks since the right-click began: remaining
        // 71900 gives 100.
        int used = this.m_8105_(stack) - remaining;
        if (level.f_46443_) return;
        ServerLevel sl = (ServerLevel) level;

        // 目标取自物品NBT,换目标/失效时仍可清理旧裂纹
        long savedLong = stack.m_41782_() && stack.m_41783_().m_128441_("DrillTarget")
                ? stack.m_41783_().m_128454_("DrillTarget") : 0;
        BlockPos savedPos = stack.m_41782_() && stack.m_41783_().m_128441_("DrillTarget")
                ? BlockPos.m_122022_(savedLong) : null;
        BlockPos now = target(player);
        // Drilling stops when no target is stored, the aim has moved off it, or it is no longer
        // reinforced (for example already broken); the crack at the stored position is cleared
        // first so none is left behind.
        if (savedPos == null || now == null || !now.equals(savedPos) || !isReinforced(level, savedPos)) {
            if (savedPos != null) sl.m_6801_(player.m_19879_(), savedPos, -1);
            player.m_5810_();
            return;
        }
        BlockPos target = savedPos;

        int total = drillTicks();
        // Drill sound every 8 ticks with a random pitch between 0.9 and 1.1; block-dust particles
        // every 4 ticks at the block centre.
        if (used % 8 == 0) {
            sl.m_5594_(null, target, ModRegistry.SND_DRILL.get(), SoundSource.PLAYERS, 1.2f,
                    0.9f + sl.f_46441_.m_188501_() * 0.2f);
        }
        if (used % 4 == 0) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, sl.m_8055_(target)),
                    target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5, 4, 0.3, 0.3, 0.3, 0.05);
        }
        // 渐进裂纹(破坏动画0..9阶段)
        sl.m_6801_(player.m_19879_(), target, Mth.m_14045_(used * 10 / Math.max(1, total), 0, 9));

        // 钻头损耗:每秒扣耐久,创造模式不扣;钻头损坏则中止
        int per = E68Config.safe(E68Config.DRILL_DURABILITY_PER_SECOND, 1);
        // Fires at ticks 20, 40, 60 and so on, never at tick 0, so a 600-tick drill with per 1
        // costs 30 durability; if that damage empties the stack, the crack is cleared and the
        // block is left standing.
        if (used > 0 && used % 20 == 0 && per > 0 && !player.m_150110_().f_35937_) {
            InteractionHand hand = player.m_7655_();
            stack.m_41622_(per, player, p -> p.m_21190_(hand));
            if (stack.m_41619_()) {
                sl.m_6801_(player.m_19879_(), target, -1);
                return;
            }
        }

        // On completion the overlay is cleared, the block is removed without drops, the cost is
        // drained except in creative, and the stored target is removed so a later release finds
        // nothing to clear; the remaining charge is shown rounded.
        if (used >= total) {
            sl.m_6801_(player.m_19879_(), target, -1);
            sl.m_46953_(target, false, player); // 钻穿后破坏方块(不掉落)
            if (!player.m_150110_().f_35937_) Chargeables.drain(stack, E68Config.safe(E68Config.DRILL_DRAIN, 8));
            stack.m_41784_().m_128473_("DrillTarget");
            player.m_5810_();
            player.m_5661_(Component.m_237110_("msg.electrical68.drill_done",
                    Math.round(Chargeables.getCharge(stack))).m_130940_(ChatFormatting.GOLD), true);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int remaining) {
        // Releasing early clears the crack at the stored target; the tag key itself stays until
        // the next use overwrites it.
        if (!level.f_46443_ && stack.m_41782_() && stack.m_41783_().m_128441_("DrillTarget")) {
            ((ServerLevel) level).m_6801_(user.m_19879_(),
                    BlockPos.m_122022_(stack.m_41783_().m_128454_("DrillTarget")), -1);
        }
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // 足够长的长按时长,实际完成由 drillTicks 决定
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW; // 长按端举姿态
    }

    // ====== 仿原版耐久条 ======
    @Override
    public boolean m_142522_(ItemStack stack) {
        return stack.m_41768_();
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Bar width runs 0 to 13 and shrinks with damage: 25 damage of 100 gives 13 − 3.25 = 9.75,
        // shown as 10; Math.max guards a zero max damage.
        return Math.round(13.0F - (float) stack.m_41773_() * 13.0F / (float) Math.max(1, stack.m_41776_()));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // The fraction of durability left, divided by 3, is the hue: full durability gives one
        // third (green), none gives 0 (red).
        float f = Math.max(0.0F, ((float) stack.m_41776_() - (float) stack.m_41773_())
                / (float) Math.max(1, stack.m_41776_()));
        return Mth.m_14169_(f / 3.0F, 1.0F, 1.0F);
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return false; }
    @Override
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) { return false; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(batteryLine(stack));
        tip.add(Component.m_237115_("tooltip.electrical68.raid_drill").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.electrical68.raid_drill.2").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
