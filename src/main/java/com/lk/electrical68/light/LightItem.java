/*
 * Defines the on/off hand and worn lights, keeping each stack's switch state as a boolean flag
 * under ON and treating a light as lit only while Chargeables reports charge above zero.
 * Right-click flips the flag on one side only, refusing to switch a flat light on. A crank light
 * instead starts a held use, during which each use callback adds a little charge and every sixth
 * one plays a sound. Releasing the crank passes this item and 6 to the player's m_36335_ object.
 * The tooltip reads the same flag and charge through isOn.
 */
package com.lk.electrical68.light;

import com.lk.electrical68.item.ChargeableItem;
import com.lk.electrical68.item.Chargeables;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Simple on/off light sources: flashlights, tactical lights, a crank flashlight and lanterns, some
 *  of them with a solar cell. The on/off state lives in the stack's NBT. */
public class LightItem extends ChargeableItem {
    public enum Kind {
        FLASHLIGHT(1200),
        TACTICAL(1800),
        CRANK(400),              // recharges by hand winding
        LANTERN(2400),
        SOLAR_FLASHLIGHT(1200),
        SOLAR_LANTERN(2400),
        SOLAR_TACTICAL(1800);

        /**
         * Set once per kind from the constructor argument; each solar kind has the same figure as
         * its plain counterpart (1200, 2400, 1800).
         */
        public final int seconds;
        Kind(int seconds) { this.seconds = seconds; }

        public boolean solar() {
            return this == SOLAR_FLASHLIGHT || this == SOLAR_LANTERN || this == SOLAR_TACTICAL;
        }

        /**
         * Together with tactical(), this makes four kinds worn (both lanterns and both tacticals),
         * while FLASHLIGHT, SOLAR_FLASHLIGHT and CRANK are not.
         */
        public boolean lantern() { return this == LANTERN || this == SOLAR_LANTERN; }

        /** Can be worn in an equipment slot. */
        public boolean worn() { return tactical() || lantern(); }

        /** Tactical light, worn in the Tactical Light slot. */
        public boolean tactical() { return this == TACTICAL || this == SOLAR_TACTICAL; }
    }

    /** Seconds in full sun for a solar light to charge fully. */
    public static final int SOLAR_CHARGE_SECONDS = 600;

    public final Kind kind;

    public LightItem(Kind kind, Properties props) {
        super(props);
        this.kind = kind;
    }

    /**
     * The stack's NBT key read by isOn and the use handler and written by setOn.
     */
    public static final String ON = "e68_light_on";

    public static boolean isOn(ItemStack s) {
        // A stack whose flag is true but whose charge is 0 still counts as off, so a drained light
        // goes dark without clearing its flag.
        return s.m_41720_() instanceof LightItem && s.m_41782_() && s.m_41783_().m_128471_(ON) && Chargeables.getCharge(s) > 0;
    }

    /**
     * Writes the flag without checking charge; isOn does that check on every read.
     */
    public static void setOn(ItemStack s, boolean on) { s.m_41784_().m_128379_(ON, on); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack s = player.m_21120_(hand);
        // A crank light winds on a plain right-click and toggles only when player.m_6144_() is
        // true, which the tooltip describes as sneaking.
        if (kind == Kind.CRANK && !player.m_6144_()) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(s);
        }
        if (!level.f_46443_) {
            // Inverts the stored flag, so a stack that has never been toggled has no tag and turns
            // on.
            boolean want = !s.m_41782_() || !s.m_41783_().m_128471_(ON);
            if (want && Chargeables.getCharge(s) <= 0) {
                player.m_5661_(Component.m_237113_(kind == Kind.CRANK ? "Flat: hold right-click to wind it up"
                        : kind.solar() ? "Flat battery: leave it out in the sun, or charge it at a Device Charging Station"
                        : "Flat battery: charge it at a Device Charging Station")
                        .m_130940_(ChatFormatting.RED), true);
                // A flat light is stored as off and plays the lower off pitch (1.2 rather than
                // 1.6).
                want = false;
            }
            setOn(s, want);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12444_,
                    SoundSource.PLAYERS, 0.4f, want ? 1.6f : 1.2f);
        }
        return InteractionResultHolder.m_19092_(s, level.f_46443_);
    }

    // crank flashlight: hold to wind
    @Override public int m_8105_(ItemStack stack) { return kind == Kind.CRANK ? 72000 : 0; }
    /**
     * Only the crank plays a use animation, which matches its long 72000 use duration.
     */
    @Override public UseAnim m_6164_(ItemStack stack) { return kind == Kind.CRANK ? UseAnim.CROSSBOW : UseAnim.NONE; }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int left) {
        if (kind != Kind.CRANK || level.f_46443_) return;
        // Each call adds 1/60, so 60 calls add one whole unit of charge.
        Chargeables.setCharge(stack, Chargeables.getCharge(stack) + 1f / 60f);
        // Counts up from 0 as left falls from 72000: for example left 71994 gives used 6 and a
        // sound, while 71995 gives 5 and no sound.
        int used = m_8105_(stack) - left;
        if (used % 6 == 0) {
            level.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(), SoundEvents.f_12088_,
                    SoundSource.PLAYERS, 0.2f, 1.7f + level.f_46441_.m_188501_() * 0.2f);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int left) {
        if (kind == Kind.CRANK && user instanceof Player p) {
            // Applies to crank lights held by a Player only.
            p.m_36335_().m_41524_(this, 6);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(batteryLine(stack));
        lines.add(Component.m_237113_(isOn(stack) ? "On" : "Off")
                .m_130940_(isOn(stack) ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY));
        // Lists all seven kinds, so the switch needs no default branch.
        String how = switch (kind) {
            case FLASHLIGHT -> "Right-click: on/off. Hold it to light where you look.";
            case TACTICAL -> "Wear it in the Tactical Light slot: lights the ground ahead. Right-click: on/off.";
            case CRANK -> "Hold right-click to wind it up. Sneak + right-click: on/off.";
            case LANTERN -> "Right-click: on/off. Hold it or wear it on your belt.";
            case SOLAR_FLASHLIGHT -> "Right-click: on/off. Hold it to light where you look.";
            case SOLAR_LANTERN -> "Right-click: on/off. Hold it or wear it on your belt.";
            case SOLAR_TACTICAL -> "Wear it in the Tactical Light slot: lights the ground ahead. Right-click: on/off.";
        };
        lines.add(Component.m_237113_(how).m_130940_(ChatFormatting.GRAY));
        if (kind.solar()) {
            // The "10 min" is a fixed string that matches SOLAR_CHARGE_SECONDS (600) but is not
            // computed from it.
            lines.add(Component.m_237113_("Charges itself out in full sun (10 min to full), anywhere on you")
                    .m_130940_(ChatFormatting.GOLD));
        }
    }
}
