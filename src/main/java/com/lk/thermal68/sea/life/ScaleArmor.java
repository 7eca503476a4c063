/*
 * Defines two scale-armor tiers and registers one item per tier and armor type, eight in all,
 * collected in ALL, which init fills. Each Kind row supplies the numbers that the Mat record
 * reports as an ArmorMaterial and that ScaleItem uses for its swim modifier, tooltip, texture and
 * client model. full checks that all four worn slots hold pieces of the same Kind, and depth turns
 * that Kind into 200 or 400, or 0 without a matching set.
 */
package com.lk.thermal68.sea.life;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.lk.nights68.SeaTypes;
import com.lk.thermal68.client.sea.ScaleArmorClient;
import com.lk.thermal68.sea.SeaItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.RegistryObject;

/** Scale armor: each piece adds swim speed, and a full matching set holds the water back
 *  to a depth matching its scale -- dragon 200, leviathan 400. */
public final class ScaleArmor {
    private ScaleArmor() {}

    /**
     * Each defense array lists boots, leggings, chestplate and helmet in that order, read back in
     * Mat through 3 minus the type's ordinal.
     */
    public enum Kind {
        SEA_DRAGON("sea_dragon_scale", "Sea Dragon Scale", 0.75, new int[]{3, 6, 7, 3}, 2.0F, 0.0F, 35, 15, Rarity.RARE),
        LEVIATHAN("leviathan_scale", "Leviathan Scale", 1.50, new int[]{3, 6, 8, 3}, 3.5F, 0.15F, 45, 18, Rarity.EPIC);

        public final String id, title;
        /**
         * swim is the whole-set bonus; each piece supplies a quarter of it.
         */
        public final double swim;
        final int[] defense;
        final float toughness, knockback;
        final int durability, enchant;
        final Rarity rarity;

        Kind(String id, String title, double swim, int[] defense, float toughness, float knockback, int durability, int enchant, Rarity rarity) {
            this.id = id;
            this.title = title;
            this.swim = swim;
            this.defense = defense;
            this.toughness = toughness;
            this.knockback = knockback;
            this.durability = durability;
            this.enchant = enchant;
            this.rarity = rarity;
        }
    }

    public static final List<RegistryObject<Item>> ALL = new ArrayList<>();

    /** The water depth this player's full scale set can hold back, or 0. */
    public static int depth(Player p) {
        Kind k = full(p);
        // With only two tiers, any full set that is not SEA_DRAGON gets 400.
        return k == null ? 0 : (k == Kind.SEA_DRAGON ? 200 : 400);
    }

    /** The matching full set worn, or null. */
    @Nullable public static Kind full(LivingEntity p) {
        Kind k = null;
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // An empty or non-scale slot ends the check at once with null.
            if (!(p.m_6844_(slot).m_41720_() instanceof ScaleItem si)) return null;
            if (k != null && si.kind != k) return null; // mismatched tiers don't count
            k = si.kind;
        }
        return k;
    }

    /**
     * One fixed modifier UUID per armor type, picked by the type's ordinal, so the four pieces'
     * swim modifiers stay distinct and stack instead of replacing each other.
     */
    private static final java.util.UUID[] SWIM = {
            java.util.UUID.fromString("5c0a1e30-7d1b-4e8f-9a2c-73a000000001"),
            java.util.UUID.fromString("5c0a1e30-7d1b-4e8f-9a2c-73a000000002"),
            java.util.UUID.fromString("5c0a1e30-7d1b-4e8f-9a2c-73a000000003"),
            java.util.UUID.fromString("5c0a1e30-7d1b-4e8f-9a2c-73a000000004")};

    static void init() {
        for (Kind k : Kind.values())
            for (ArmorItem.Type t : ArmorItem.Type.values())
                ALL.add(SeaItems.reg(k.id + "_" + t.m_266355_(), "scale_armor",
                        () -> new ScaleItem(k, t)));
    }

    public static class ScaleItem extends ArmorItem {
        public final Kind kind;

        ScaleItem(Kind kind, ArmorItem.Type type) {
            // Leviathan pieces get one extra property call on top of the rarity.
            super(Mat.of(kind), type, kind == Kind.LEVIATHAN
                    ? new Item.Properties().m_41497_(kind.rarity).m_41486_()
                    : new Item.Properties().m_41497_(kind.rarity));
            this.kind = kind;
        }

        @Override
        @SuppressWarnings("deprecation")
        public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
            Multimap<Attribute, AttributeModifier> base = super.getAttributeModifiers(slot, stack);
            // The swim bonus is added only in the piece's own slot and only while
            // SeaTypes.onAny("scale_armor") is true; otherwise the base modifiers pass through
            // unchanged.
            if (slot != this.m_40402_() || !SeaTypes.onAny("scale_armor")) return base;
            ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
            b.putAll(base);
            // swim / 4 with MULTIPLY_BASE: a sea dragon piece adds 0.1875 times the base swim
            // speed, so four pieces add 0.75.
            b.put(ForgeMod.SWIM_SPEED.get(), new AttributeModifier(SWIM[this.m_266204_().ordinal()],
                    kind.title + " armour", kind.swim / 4, AttributeModifier.Operation.MULTIPLY_BASE));
            return b.build();
        }

        @Override
        public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
            // Leggings use the layer 2 texture and every other slot layer 1; a non-null type adds
            // a suffix, so sea dragon leggings with a null type give
            // .../sea_dragon_scale_layer_2.png.
            return "thermal68:textures/models/armor/" + kind.id
                    + "_layer_" + (slot == EquipmentSlot.LEGS ? 2 : 1) + (type == null ? "" : "_" + type) + ".png";
        }

        @Override
        public void m_7373_(ItemStack s, @Nullable Level level, List<Component> l, TooltipFlag f) {
            // The per-piece figure is swim × 25, rounded: sea dragon shows 19% (18.75) and 75% for
            // the set, leviathan 38% (37.5) and 150%.
            l.add(Component.m_237113_("Swim " + Math.round(kind.swim * 25) + "% faster (" + Math.round(kind.swim * 100)
                    + "% in the whole set).").m_130940_(ChatFormatting.AQUA));
            if (kind == Kind.LEVIATHAN)
                l.add(Component.m_237113_("Its lamps glow in the dark.").m_130940_(ChatFormatting.WHITE));
            int dry = kind == Kind.SEA_DRAGON ? 200 : 400;
            l.add(Component.m_237113_("The whole set holds back the water to " + dry
                    + " blocks and keeps out freezing water.").m_130940_(ChatFormatting.AQUA));
            if (!SeaItems.onClient(this))
                l.add(Component.m_237113_("Switched off in this world.").m_130940_(ChatFormatting.DARK_RED));
        }

        @Override
        @SuppressWarnings("removal")
        public void initializeClient(Consumer<IClientItemExtensions> c) {
            // The client model comes from ScaleArmorClient, chosen by tier and by whether the slot
            // is LEGS.
            c.accept(new IClientItemExtensions() {
                @Override
                public HumanoidModel<?> getHumanoidArmorModel(LivingEntity e, ItemStack s, EquipmentSlot slot, HumanoidModel<?> original) {
                    return com.lk.thermal68.client.sea.ScaleArmorClient.model(
                            ScaleItem.this.kind, slot == EquipmentSlot.LEGS);
                }
            });
        }
    }

    record Mat(Kind kind) implements ArmorMaterial {
        /**
         * One shared material per Kind, created on first request and cached by ordinal.
         */
        private static final Mat[] ALL = new Mat[Kind.values().length];

        static Mat of(Kind k) {
            if (ALL[k.ordinal()] == null) ALL[k.ordinal()] = new Mat(k);
            return ALL[k.ordinal()];
        }

        @Override
        public int m_266425_(ArmorItem.Type t) {
            // Multipliers run boots 13, leggings 15, chestplate 16, helmet 11 through the reversed
            // index, so a sea dragon helmet gets 11 × 35 = 385.
            return new int[]{13, 15, 16, 11}[3 - t.ordinal()] * kind.durability;
        }

        @Override
        public int m_7366_(ArmorItem.Type t) {
            // Same reversed index: a leviathan chestplate (ordinal 1) reads defense[2] = 8.
            return kind.defense[3 - t.ordinal()];
        }

        @Override
        public int m_6646_() {
            return kind.enchant;
        }

        @Override
        public SoundEvent m_7344_() {
            return kind == Kind.LEVIATHAN ? SoundEvents.f_11679_ : SoundEvents.f_11673_;
        }

        @Override
        public Ingredient m_6230_() {
            // Repairs use the matching boss scale from BossParts.
            return Ingredient.m_43929_(new ItemLike[]{kind == Kind.LEVIATHAN
                    ? (ItemLike) BossParts.LEVIATHAN_SCALE.get()
                    : (ItemLike) BossParts.DRAGON_SCALE.get()});
        }

        @Override
        public String m_6082_() {
            return "thermal68:" + kind.id;
        }

        @Override
        public float m_6651_() {
            return kind.toughness;
        }

        @Override
        public float m_6649_() {
            return kind.knockback;
        }
    }
}
