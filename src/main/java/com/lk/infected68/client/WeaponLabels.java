/*
 * Adds weapon labels to item tooltips, returning early when InfectedConfig.b(LIMBS, true) is false
 * or the stack is empty. After resolving the item's registry key, tooltip takes one of two paths.
 * Guns get a coloured class line plus durability and wear lines, then return. Other items get a
 * melee damage-class line, but only if they pass the weapon filter; spartanWeapon narrows Spartan
 * Weaponry items by path keyword.
 */
package com.lk.infected68.client;

import com.lk.infected68.InfectedConfig;
import com.lk.infected68.guns.GunWear;
import com.lk.infected68.guns.Guns;
import com.lk.infected68.limbs.LimbEvents;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tooltip weapon labels: melee damage class for weapons, gun class and wear state for guns.
 */
public final class WeaponLabels {

    private WeaponLabels() {}

    public static void tooltip(ItemTooltipEvent ev) {
        if (!InfectedConfig.b(InfectedConfig.LIMBS, true)) return;
        ItemStack s = ev.getItemStack();
        if (s.m_41619_()) return;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        if (key == null) return;
        String ns = key.m_135827_();
        // Lower-cased here so the "gun" check and spartanWeapon's keyword matches ignore case.
        String path = key.m_135815_().toLowerCase(Locale.ROOT);
        // guns: class label, with the pellet count for shotguns
        String gunId = Guns.gunId(s);
        // A tacz item whose path contains "gun" takes this branch even when gunId is null, so when
        // Guns.of gives no info the tooltip gets neither a gun label nor a melee label.
        if (gunId != null || (ns.equals("tacz") && path.contains("gun"))) {
            var info = Guns.of(gunId);
            if (info == null) return;
            ChatFormatting c = switch (info.cls()) {
                case NONE -> ChatFormatting.GRAY;
                case LIGHT -> ChatFormatting.YELLOW;
                case HEAVY -> ChatFormatting.GOLD;
                case DESTRUCTIVE -> ChatFormatting.DARK_RED;
                case SHOTGUN -> ChatFormatting.RED;
                case EXPLOSIVE -> ChatFormatting.LIGHT_PURPLE;
            };
            String k = "tooltip.infected68.gun." + info.cls().key();
            // Only shotguns pass an argument, the pellet count, into their translation.
            ev.getToolTip().add(info.cls() == Guns.GunClass.SHOTGUN
                    ? Component.m_237110_(k, info.pellets()).m_130940_(c)
                    : Component.m_237115_(k).m_130940_(c));
            // durability readout, then broken / jammed / worn state
            var dur = GunWear.tooltip(s);
            // Wear lines appear only alongside a durability readout, and at most one shows, in
            // priority order: broken, then jammed, then worn.
            if (dur != null) {
                ev.getToolTip().add(dur);
                var mc = Minecraft.m_91087_();
                if (GunWear.broken(s))
                    ev.getToolTip().add(Component.m_237115_("tooltip.infected68.gun.broken")
                            .m_130940_(ChatFormatting.DARK_RED));
                else if (mc.f_91073_ != null && GunWear.jammed(s, mc.f_91073_.m_46467_()))
                    ev.getToolTip().add(Component.m_237115_("tooltip.infected68.gun.jammed")
                            .m_130940_(ChatFormatting.RED));
                else if (GunWear.jamChance(s) > 0f)
                    ev.getToolTip().add(Component.m_237115_("tooltip.infected68.gun.worn")
                            .m_130940_(ChatFormatting.GOLD));
            }
            // Returning here keeps any gun from also getting a melee label.
            return;
        }
        // only weapons get a melee label: tagged items, swords, axes, tridents
        // and Spartan Weaponry melee
        if (LimbEvents.taggedClass(s) == null
                && !(s.m_41720_() instanceof SwordItem) && !(s.m_41720_() instanceof AxeItem)
                && !(s.m_41720_() instanceof TridentItem)
                && !(ns.equals("spartanweaponry") && spartanWeapon(path))) return;
        // melee: the item's damage class
        LimbEvents.Weapon w = LimbEvents.itemClass(s);
        // Any class other than SHARP or PIERCE is labelled blunt, so unmatched weapons still get a
        // line.
        String k = switch (w) { case SHARP -> "sharp"; case PIERCE -> "pierce"; default -> "blunt"; };
        ChatFormatting c = switch (w) {
            case SHARP -> ChatFormatting.RED;
            case PIERCE -> ChatFormatting.GOLD;
            default -> ChatFormatting.BLUE;
        };
        ev.getToolTip().add(Component.m_237115_("tooltip.infected68." + k).m_130940_(c));
    }

    /** Spartan Weaponry melee by item-path keyword. */
    private static boolean spartanWeapon(String path) {
        // One keyword hit rejects the item: "iron_arrow" is skipped, while "iron_dagger" passes
        // because only "dagger_blade" is listed.
        for (String skip : new String[]{"arrow", "bolt", "quiver", "oil", "handle", "pole",
                "dynamite", "greaseball", "brace", "compartment", "dagger_blade"})
            if (path.contains(skip)) return false;
        return true;
    }
}
