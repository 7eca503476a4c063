/*
 * Repair kit item whose five uses each wind a gun's wear back and clear any jam through
 * GunWear.repair. It works on two paths: right-clicking the kit from the cursor onto a gun in a
 * slot repairs at once, while holding it with a gun in the other hand starts a 40-tick use that
 * repairs in m_5922_. Both paths go through fix, so a use is spent only when repair actually
 * changed the gun. needsWork stops either path early for a gun that has no wear and no stored jam
 * tick.
 */
package com.lk.infected68.guns;

import com.lk.infected68.InfectedConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The repair kit: five uses. Hold it and a gun, use, wait ~2 s, and the
 * gun is a little less worn, the kit a little more used; fifth use and the kit
 * is gone.
 */
public class GunRepairKitItem extends Item {
    /**
     * Passed to m_41503_ in the constructor; the tooltip reports m_41776_ minus m_41773_ out of
     * this budget.
     */
    public static final int USES = 5;
    private static final int USE_TICKS = 40; // ~2 s

    public GunRepairKitItem(Properties props) {
        super(props.m_41503_(USES));
    }

    private static boolean isGun(ItemStack s) {
        return !s.m_41619_() && Guns.gunId(s) != null;
    }

    /**
     * Any stored JAM_UNTIL counts, even one whose tick has passed, because repair treats a nonzero
     * value the same way and clears it.
     */
    private static boolean needsWork(ItemStack gun) {
        return GunWear.wear(gun) > 0 || GunWear.jamUntil(gun) > 0L;
    }

    /** Works the gun down and spends one use of the kit. Returns false if the gun needed nothing. */
    private static boolean fix(ItemStack kit, ItemStack gun, Player player) {
        // With the default fraction 0.4 and a 200-shot budget, wear drops by 80: wear 150 becomes
        // 70, and wear 30 becomes 0. At least one shot is always removed.
        if (!GunWear.repair(gun, (float) InfectedConfig.d(InfectedConfig.REPAIR_FRACTION, 0.4))) return false;
        if (!player.m_150110_().f_35937_) { // creative keeps the kit whole
            // On the kit's final use the stack shrinks by one instead of counting up, so the fifth
            // use removes the kit. The break sound plays only where f_46443_ is false.
            if (kit.m_41773_() + 1 >= kit.m_41776_()) {
                kit.m_41774_(1);
                if (!player.m_9236_().f_46443_) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12018_, SoundSource.PLAYERS, 0.6f, 1.2f);
                }
            } else {
                kit.m_41721_(kit.m_41773_() + 1);
            }
        }
        return true;
    }

    /** Kit on the cursor: right-click it onto a gun in a slot. */
    @Override
    public boolean m_142207_(ItemStack kit, Slot slot, ClickAction action, Player player) {
        // Any other click returns false, so normal slot handling goes ahead.
        if (action != ClickAction.SECONDARY) return false;
        ItemStack gun = slot.m_7993_();
        if (!isGun(gun)) return false;
        if (!needsWork(gun)) {
            if (player.m_9236_().f_46443_) player.m_5661_(Component.m_237115_("message.infected68.kit.fine"), true);
            // Returning true here takes the click even though nothing was repaired, so the kit is
            // not dropped into the slot.
            return true;
        }
        if (fix(kit, gun, player)) {
            // The gun stack was edited in place, so the slot is marked changed afterwards.
            slot.m_6654_();
            if (player.m_9236_().f_46443_) player.m_5496_(SoundEvents.f_12471_, 0.6f, 1.3f);
        }
        return true;
    }

    /** Kit in one hand, gun in the other: hold use to work on the gun. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack kit = player.m_21120_(hand);
        ItemStack gun = player.m_21120_(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (!isGun(gun)) {
            if (level.f_46443_)
                player.m_5661_(Component.m_237115_("message.infected68.kit.how"), true);
            return InteractionResultHolder.m_19100_(kit);
        }
        if (!needsWork(gun)) {
            if (level.f_46443_) player.m_5661_(Component.m_237115_("message.infected68.kit.fine"), true);
            return InteractionResultHolder.m_19100_(kit);
        }
        // The gun is checked only now, when use starts; m_5922_ checks it again when the use
        // finishes.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(kit);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack kit, int remaining) {
        // Plays a tool sound every tenth remaining tick, with pitch randomised between 1.4 and
        // 1.6.
        if (!level.f_46443_ && remaining % 10 == 0)
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12471_, SoundSource.PLAYERS, 0.4f, 1.4f + level.f_46441_.m_188501_() * 0.2f);
    }

    @Override
    public ItemStack m_5922_(ItemStack kit, Level level, LivingEntity entity) {
        // Repair happens only where f_46443_ is false, so each finished use is applied once.
        if (!(entity instanceof Player player) || level.f_46443_) return kit;
        // The kit's hand is found by identity against m_21205_. The other hand may no longer hold
        // a gun after two seconds, hence the isGun check.
        InteractionHand kitHand = player.m_21205_() == kit ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack gun = player.m_21120_(kitHand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (isGun(gun) && fix(kit, gun, player)) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11841_, SoundSource.PLAYERS, 0.8f, 1f);
            // Reports the shots left and the shot budget after the repair.
            player.m_5661_(Component.m_237110_("message.infected68.kit.done",
                GunWear.left(gun), GunWear.max(gun)).m_130940_(ChatFormatting.GREEN), true);
        }
        return kit;
    }

    @Override public int m_8105_(ItemStack stack) { return USE_TICKS; }
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.CROSSBOW; }
    @Override public boolean m_8120_(ItemStack stack) { return false; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // The config fraction shown as a whole percent, so 0.4 becomes 40.
        int pct = (int) Math.round(InfectedConfig.d(InfectedConfig.REPAIR_FRACTION, 0.4) * 100);
        lines.add(Component.m_237110_("tooltip.infected68.kit.what", pct).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_("tooltip.infected68.kit.how").m_130940_(ChatFormatting.DARK_GRAY));
        lines.add(Component.m_237110_("tooltip.infected68.kit.uses",
            stack.m_41776_() - stack.m_41773_(), stack.m_41776_()).m_130940_(ChatFormatting.BLUE));
    }
}
