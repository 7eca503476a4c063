package com.lk.thermal68.sea.abyss;

import com.lk.electrical68.item.Chargeables;
import com.lk.thermal68.sea.SeaItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

/**
 * Diving gear: 3 suit kinds (diving, hardshell, advanced) × 10 tiers × 4 armour pieces, plus the creature
 * materials the deeper tiers need, the diver's night vision, the dive light and the depth resonator.
 *
 * <p>The whole suit, all four pieces of one kind and tier, protects you to a depth of water; hardshell and
 * advanced suits rate one step higher than their tier.
 */
public final class Suits {
    private Suits() {}

    /** The 3 suit kinds. */
    public enum Kind {
        /**
         * bonus 0: a Diving Suit's rating equals its tier. Hardshell and Advanced get one more.
         */
        DIVING("diving_suit", "Diving Suit", 0),
        HARDSHELL("hardshell_suit", "Hardshell Suit", 1),
        ADVANCED("advanced_suit", "Advanced Diving Suit", 1);

        public final String id, title;
        /** Extra rating on top of the tier. */
        public final int bonus;
        Kind(String id, String title, int bonus) { this.id = id; this.title = title; this.bonus = bonus; }
    }

    /** Roman tiers, 1..10. */
    public static final String[] MK = {"", "Mk I", "Mk II", "Mk III", "Mk IV", "Mk V", "Mk VI", "Mk VII", "Mk VIII", "Mk IX", "Mk X"};

    /** Depth ratings by suit rating (blocks of water you stay safe at); index 0 is for no full suit. */
    public static final int[] DEPTH = {40, 80, 120, 160, 200, 250, 300, 350, 400, 450, 500, 600};
    public static final int TIERS = 10;

    /** All the suit armour pieces. */
    public static final List<RegistryObject<Item>> ALL = new ArrayList<>();

    public static RegistryObject<Item> MIDNIGHT_SCALE, ABYSSAL_CHITIN, HADAL_PLATE, DIVER_NV, DIVE_LIGHT, RESONATOR, RESONATOR_WATCH;

    public static void init() {
        for (Kind k : Kind.values())
            for (int t = 1; t <= TIERS; t++)
                for (ArmorItem.Type part : ArmorItem.Type.values()) {
                    final int tier = t;
                    // 3 kinds × 10 tiers × 4 pieces makes 120 items. tier is copied into a final
                    // local so the supplier captures the loop value.
                    String id = k.id + "_" + t + "_" + part.m_266355_();
                    ALL.add(SeaItems.reg(id, "suits", () -> new SuitItem(k, tier, part)));
                }
        MIDNIGHT_SCALE = SeaItems.reg("midnight_scale", "suits", () -> new SeaItems.Tool(new Item.Properties(),
                "From the great creatures of the Midnight Zone. Mk III diving suits need them."));
        ABYSSAL_CHITIN = SeaItems.reg("abyssal_chitin", "suits", () -> new SeaItems.Tool(new Item.Properties(),
                "From the great creatures of the Abyss. Mk IV diving suits need it."));
        HADAL_PLATE = SeaItems.reg("hadal_plate", "suits", () -> new SeaItems.Tool(new Item.Properties(),
                "From the great creatures of the Hadal Trench (the leviathan among them). Mk V diving suits need it."));
        DIVER_NV = SeaItems.reg("diver_night_vision", "suits", () -> new SeaItems.Tool(new Item.Properties().m_41487_(1),
                "Worn in the night vision slot: you see in the dark underwater (where ordinary night vision doesn't work). Made at the fabricator."));
        DIVE_LIGHT = SeaItems.reg("dive_light", "suits", DiveLight::new);
        RESONATOR = SeaItems.reg("depth_resonator", "resonator", () -> new SeaItems.Tool(new Item.Properties().m_41487_(1),
                "Hold it: your depth, which level you're in, the pressure against your suit's rating, and the way to the nearest way down."));
        RESONATOR_WATCH = SeaItems.reg("resonator_watch", "resonator", () -> new SeaItems.WatchItem(true) {
            @Override public void m_7373_(ItemStack s, @Nullable Level l, List<Component> tip, TooltipFlag f) {
                tip.add(Component.m_237113_("A watch with a depth resonator in it: keep it in your inventory and the time, your depth, the level and the pressure show beside your inventory.").m_130940_(ChatFormatting.GRAY));
            }
        });
    }

    // ----- reading a player's rig -----

    /**
     * The rating of the full suit the player wears (tier plus the kind's bonus, 1..11; 0 = not a full suit).
     * The whole four-piece set counts; mixed tiers/types or a broken piece don't.
     */
    public static int rating(Player player) {
        Kind kind = null;
        int tier = 0;
        // All four slots must hold suit pieces; any other item or an empty slot gives 0.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack st = player.m_6844_(slot);
            if (!(st.m_41720_() instanceof SuitItem s)) return 0;
            // Counts only damageable pieces, from one use left and below.
            if (st.m_41763_() && st.m_41773_() >= st.m_41776_() - 1) return 0;   // an almost-spent piece doesn't seal
            if (kind == null) { kind = s.kind; tier = s.tier; }
            else if (kind != s.kind || tier != s.tier) return 0;   // mixed suit doesn't hold together
        }
        if (kind == null) return 0;
        // Capped at 11 so the result always indexes inside DEPTH.
        return Math.min(11, tier + kind.bonus);
    }

    /** Rated depth in water blocks for the player's rig. */
    public static int ratedDepth(Player player) { return DEPTH[rating(player)]; }

    /** The kind of full suit the player wears, or null if none. */
    @Nullable
    public static Kind kind(Player player) {
        // The full-suit check comes first, so a lone suit chestplate with other armour still gives
        // null.
        if (rating(player) <= 0) return null;
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        return chest.m_41720_() instanceof SuitItem s ? s.kind : null;
    }

    /** The name of an abyss level (0 or below is the surface). */
    public static String levelName(int depth) {
        // Depths above 5 all read as NAMES[5].
        return depth <= 0 ? "the surface" : AbyssGen.NAMES[Math.min(5, depth)];
    }

    /** One suit piece, with its kind and tier. */
    public static class SuitItem extends ArmorItem {
        public final Kind kind;
        public final int tier;

        SuitItem(Kind kind, int tier, ArmorItem.Type slot) {
            super(Mat.of(kind, tier), slot, new Item.Properties().m_41487_(1));
            this.kind = kind;
            this.tier = tier;
        }

        @Override
        public Component m_7626_(ItemStack s) {
            String part = switch (m_266204_()) {
                case HELMET -> "Helmet";
                case CHESTPLATE -> "Suit";
                case LEGGINGS -> "Leggings";
                case BOOTS -> "Boots";
            };
            return Component.m_237113_(kind.title + " " + MK[tier] + " " + part);
        }

        @Override
        public void m_7373_(ItemStack s, @Nullable Level lvl, List<Component> tip, TooltipFlag f) {
            // Same tier-plus-bonus formula and cap as rating(), so the tooltip matches the depth
            // the full suit gets.
            tip.add(Component.m_237113_("Rated to " + DEPTH[Math.min(11, tier + kind.bonus)] + " blocks of water (wear the whole suit).").m_130940_(ChatFormatting.AQUA));
            switch (kind) {
                case HARDSHELL -> tip.add(Component.m_237113_("Heavy: Slowness II while you wear the whole suit.").m_130940_(ChatFormatting.GOLD));
                case ADVANCED -> tip.add(Component.m_237113_("Sees in the dark and swims faster underwater.").m_130940_(ChatFormatting.GREEN));
                default -> {}
            }
            tip.add(Component.m_237113_("Heated, and regulates your tank's air. Past its rating the water crushes you.").m_130940_(ChatFormatting.GRAY));
            if (!SeaItems.onClient(this)) tip.add(Component.m_237113_("Switched off in this world.").m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /** The suit materials: one per (kind, tier), cached. */
    record Mat(Kind kind, int tier) implements ArmorMaterial {
        /**
         * Sized for 3 kinds and tiers 0..10. Slot 0 of each row is never filled because tiers
         * start at 1.
         */
        private static final Mat[][] ALL = new Mat[3][11];
        static Mat of(Kind kind, int tier) {
            Mat m = ALL[kind.ordinal()][tier];
            if (m == null) m = ALL[kind.ordinal()][tier] = new Mat(kind, tier);
            return m;
        }

        @Override public int m_266425_(ArmorItem.Type slot) {
            // Indexed from the end: a helmet reads 11, boots read 13. Example: Diving Mk V
            // chestplate gives 16 × 45 × 2 / 2 = 720; Hardshell gives 16 × 45 × 3 / 2 = 1080.
            int base = new int[]{13, 15, 16, 11}[3 - slot.ordinal()];   // boots, legs, chest, helmet
            return base * (15 + tier * 6) * (kind == Kind.HARDSHELL ? 3 : 2) / 2;   // hardshell lasts half again as long
        }
        @Override public int m_7366_(ArmorItem.Type slot) {
            int armor = new int[]{1, 2, 3, 1}[3 - slot.ordinal()];   // boots, legs, chest, helmet
            // tier / 3 rounds down: +0 at Mk I–II, +1 at III–V, +2 at VI–VIII, +3 at IX–X.
            // Example: Hardshell Mk IX chestplate gives 3 + 3 + 1 = 7.
            return armor + (tier / 3) + (kind == Kind.HARDSHELL ? 1 : 0);
        }
        @Override public int m_6646_() { return 8; }
        @Override public SoundEvent m_7344_() {
            return kind == Kind.HARDSHELL ? SoundEvents.f_11679_ : SoundEvents.f_11677_;
        }
        @Override public Ingredient m_6230_() {
            // the repair item rises with the tier
            return Ingredient.m_43929_(tier >= 9 ? Items.f_42418_ : tier >= 6 ? Items.f_42415_ : Items.f_42416_);
        }
        @Override public String m_6082_() { return "thermal68:" + kind.id + "_" + tier; }
        /**
         * Example: Hardshell Mk X gets 2 + 3.0 = 5.0 toughness; Diving or Advanced Mk X gets 2.0.
         */
        @Override public float m_6651_() { return kind == Kind.HARDSHELL ? 2f + tier * 0.3f : tier * 0.2f; }
        @Override public float m_6649_() { return kind == Kind.HARDSHELL ? 0.2f : 0f; }
    }

    /**
     * The dive light: switched on and held, it lights the water around you (only underwater). It runs on a
     * 68 Electrical charge.
     */
    public static class DiveLight extends Item {
        DiveLight() { super(new Properties().m_41487_(1)); }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level lvl, Player player, InteractionHand hand) {
            ItemStack st = player.m_21120_(hand);
            // Only the server flips the state. The client just returns the sided result.
            if (!lvl.f_46443_) {
                // m_41784_ creates the tag if absent, so the tag read on the next line has one to
                // write into.
                boolean on = !st.m_41784_().m_128471_("On");
                st.m_41783_().m_128379_("On", on);
                player.m_5661_(Component.m_237113_(on ? "Dive light on." : "Dive light off.").m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResultHolder.m_19092_(st, lvl.f_46443_);
        }

        /** Whether this light is switched on. */
        public static boolean on(ItemStack st) { return st.m_41782_() && st.m_41783_().m_128471_("On"); }

        // charge bar from the stored 68 Electrical charge
        @Override public boolean m_142522_(ItemStack st) { return true; }
        /**
         * Charge of 0..100 maps to a bar of 0..13. Example: 50% gives round(6.5) = 7.
         */
        @Override public int m_142158_(ItemStack st) { return Math.round(13f * Chargeables.getCharge(st) / 100f); }
        @Override public int m_142159_(ItemStack st) { return 0xF0D040; }

        @Override
        public void m_7373_(ItemStack st, @Nullable Level lvl, List<Component> tip, TooltipFlag f) {
            tip.add(Component.m_237113_((on(st) ? "On" : "Off") + ", " + Math.round(Chargeables.getCharge(st)) + "% charge. Use it to switch it on or off.").m_130940_(ChatFormatting.YELLOW));
            tip.add(Component.m_237113_("Held in either hand, it lights the water around you (it only works underwater: 10 minutes a charge). Charge it at a 68 Electrical charging station.").m_130940_(ChatFormatting.GRAY));
        }
    }

}
