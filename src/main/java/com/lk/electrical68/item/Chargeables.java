/*
 * Keeps battery charge for electric items as a float percentage in stack NBT and decides which
 * items take part: ChargeableItem subclasses, anything in the chargeable item tag, and a fixed
 * list of other mods' ids. getCharge treats a stack with no stored value as full, and drain
 * refuses a use the charge can't cover. useDrain gives the per-use cost for the listed tools, and
 * walkieTier ranks walkie-talkies by material.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.E68Config;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Battery (charge) for electric items — our ChargeableItems, SecurityCraft tools and walkie-talkies. */
public final class Chargeables {
    public static final String KEY = "e68_charge";

    /**
     * Item tag electrical68:chargeable, so data packs can add chargeable items without code.
     */
    public static final TagKey<Item> CHARGEABLE =
            ItemTags.create(new ResourceLocation("electrical68", "chargeable"));

    /** Other mods' electric items we also charge. */
    private static final Set<String> FOREIGN = Set.of(
            "securitycraft:camera_monitor",
            "securitycraft:remote_access_mine",
            "securitycraft:remote_access_sentry",
            "securitycraft:taser",
            "securitycraft:taser_powered",
            "securitycraft:portable_tune_player",
            "walkietalkie:wooden_walkietalkie",
            "walkietalkie:stone_walkietalkie",
            "walkietalkie:iron_walkietalkie",
            "walkietalkie:golden_walkietalkie",
            "walkietalkie:diamond_walkietalkie",
            "walkietalkie:netherite_walkietalkie");

    private Chargeables() {}

    public static boolean isChargeable(ItemStack stack) {
        // Empty stacks are never chargeable; after that, any one of the three sources is enough.
        if (stack.m_41619_()) return false;
        if (stack.m_41720_() instanceof ChargeableItem) return true;
        if (stack.m_204117_(CHARGEABLE)) return true;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && FOREIGN.contains(id.toString());
    }

    public static boolean isWalkieTalkie(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135827_().equals("walkietalkie") && id.m_135815_().endsWith("walkietalkie");
    }

    public static String idOf(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? "" : id.toString();
    }

    public static float getCharge(ItemStack stack) {
        // A stack without the key reads as 100, so a freshly made item starts full.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(KEY)) return stack.m_41783_().m_128457_(KEY);
        return 100.0F;
    }

    public static void setCharge(ItemStack stack, float value) {
        // Clamped to 0–100, so overshooting a recharge or draining past zero can't store an
        // out-of-range value.
        stack.m_41784_().m_128350_(KEY, Math.max(0.0F, Math.min(100.0F, value)));
    }

    /** Drain {@code percent} charge. Returns false if not charged enough. */
    public static boolean drain(ItemStack stack, float percent) {
        float c = getCharge(stack);
        // The 0.001 slack lets a drain equal to the stored charge pass despite float rounding.
        // Charge 4.9995 with percent 5 passes, and the tiny negative result is clamped to 0.
        if (c + 0.001F < percent) return false;
        setCharge(stack, c - percent);
        return true;
    }

    /** Charge drained per use for an electric tool; -1 = not a tracked tool. */
    public static int useDrain(ItemStack s) {
        return switch (idOf(s)) {
            case "securitycraft:camera_monitor" -> E68Config.safe(E68Config.MONITOR_DRAIN, 5);
            case "securitycraft:remote_access_mine", "securitycraft:remote_access_sentry",
                 "securitycraft:portable_tune_player" -> E68Config.safe(E68Config.REMOTE_DRAIN, 5);
            case "securitycraft:taser", "securitycraft:taser_powered" -> E68Config.safe(E68Config.TASER_DRAIN, 10);
            // Any id not listed, the walkie-talkies included, gives -1.
            default -> -1;
        };
    }

    public static Set<String> foreignIds() {
        return FOREIGN;
    }

    /** Walkie-talkie tier by name (wooden=1 … netherite=4). */
    public static float walkieTier(ItemStack stack) {
        String id = idOf(stack);
        // The first matching word wins, checked from the highest tier down. An id with none of
        // them, including the empty string from idOf, gives 1.0, as wooden does.
        if (id.contains("netherite")) return 4.0F;
        if (id.contains("diamond")) return 3.0F;
        if (id.contains("golden")) return 2.0F;
        if (id.contains("iron")) return 1.5F;
        if (id.contains("stone")) return 1.2F;
        return 1.0F;
    }
}
