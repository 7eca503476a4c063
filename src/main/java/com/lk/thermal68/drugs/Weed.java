package com.lk.thermal68.drugs;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Bridges cannabis items and status effects into {@link Intoxication}: each
 * item is mapped to an {@link Intoxication.Strain} and goes down through the
 * ordinary dose pipeline.
 *
 * Items are recognised by their registry path rather than by class.
 */
public final class Weed {
    private Weed() {}

    /** The item's plain id, without mod or NBT. Empty for unregistered items. */
    private static String path(ItemStack s) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        // Only the path is kept, so items from different namespaces with the same path are treated
        // alike.
        return id == null ? "" : id.m_135815_();
    }

    /* ---------------------------------------------------------------------
     * Joints, blunts, edibles and bongs
     * ------------------------------------------------------------------- */

    /** One intake of a smoked or edible item. */
    public static void used(ServerPlayer p, ItemStack s) {
        String item = path(s);
        CompoundTag tag = s.m_41783_();

        // The strain may be carried as NBT over the base item.
        String ingredient = tag != null && tag.m_128441_("active_ingredient")
                ? tag.m_128461_("active_ingredient") : item;
        Intoxication.Strain strain = Intoxication.strainOf(ingredient);
        if (strain == null) strain = Intoxication.strainOf(item);

        // Potency comes from the NBT duration, 0.5 without it.
        float potency = tag != null && tag.m_128441_("duration")
                ? tag.m_128451_("duration") / 200f : 0.5f;

        // Every item other than "joint" or "blunt" is dosed as EDIBLE.
        Intoxication.Route route = item.equals("joint") ? Intoxication.Route.JOINT
                : item.equals("blunt") ? Intoxication.Route.BLUNT : Intoxication.Route.EDIBLE;
        Intoxication.dose(p, strain, potency, route);
    }

    /**
     * Bong use: the strain is read off the input item. Extracts dose twice
     * as strong.
     */
    public static void bong(ServerPlayer p, ItemStack weed) {
        String item = path(weed);
        Intoxication.Strain strain = Intoxication.strainOf(item);
        // Input that maps to no strain produces no dose at all.
        if (strain == null) return;
        Intoxication.dose(p, strain, item.endsWith("_extract") ? 2f : 1f, Intoxication.Route.BONG);
    }

    /* ---------------------------------------------------------------------
     * Status effects mapped to the strain they stand for.
     * ------------------------------------------------------------------- */

    public static Intoxication.Strain byEffect(MobEffect effect) {
        ResourceLocation id = effect == null ? null : ForgeRegistries.MOB_EFFECTS.getKey(effect);
        if (id == null) return null;
        // Only the path is matched, so an effect from any namespace with one of these paths maps
        // here.
        return switch (id.m_135815_()) {
            case "haste"        -> Intoxication.STRAINS.get("bubble_kush");
            case "jump_boost"   -> Intoxication.STRAINS.get("lemon_haze");
            case "saturation"   -> Intoxication.STRAINS.get("sour_diesel");
            case "luck"         -> Intoxication.STRAINS.get("blue_ice");
            case "levitation"   -> Intoxication.STRAINS.get("bubblegum");
            case "invisibility" -> Intoxication.STRAINS.get("purple_haze");
            case "regeneration" -> Intoxication.STRAINS.get("white_widow");
            default -> null;
        };
    }

    /** A tooltip line for a status effect; a generic THC / CBD line when no strain matches. */
    public static Component tooltip(MobEffect effect, int duration) {
        Intoxication.Strain s = byEffect(effect);
        if (s == null) return Component.m_237113_("THC / CBD").m_130940_(ChatFormatting.GREEN);
        // Same scale as potency in used(). Example: 300 shows "strength 1.5". Zero or a negative
        // value omits the part. Locale.ROOT keeps the decimal point a dot.
        String strength = duration > 0
                ? String.format(Locale.ROOT, "  strength %.1f", duration / 200f) : "";
        return Component.m_237113_(s.kind() + "  THC " + s.thc() + "%  CBD " + s.cbd() + "%")
                .m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(strength).m_130940_(ChatFormatting.DARK_GREEN));
    }
}
