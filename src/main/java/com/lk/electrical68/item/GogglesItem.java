/*
 * Defines wire goggles as a helmet armour item built on its own armour material, with a fixed
 * texture and a one-line tooltip. Other code can call wearing to ask whether a player's head slot
 * holds them.
 */
package com.lk.electrical68.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Wire goggles — a helmet; {@link #wearing} tells whether a player has them on. */
public class GogglesItem extends ArmorItem {

    /**
     * Anonymous material whose values ignore the armour type: m_266425_ gives 220 and m_7366_
     * gives 1 for any type, and both float methods return 0.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        public int m_266425_(Type type) { return 220; }
        public int m_7366_(Type type) { return 1; }
        public int m_6646_() { return 10; }
        public SoundEvent m_7344_() { return SoundEvents.f_11677_; }
        public Ingredient m_6230_() {
            return Ingredient.m_43929_(new ItemLike[]{Items.f_151011_});
        }
        public String m_6082_() { return "electrical68:goggles"; }
        public float m_6651_() { return 0.0F; }
        public float m_6649_() { return 0.0F; }
    };

    public GogglesItem(Item.Properties props) {
        super(MATERIAL, ArmorItem.Type.HELMET, props);
    }

    /**
     * A null player counts as not wearing. The check is instanceof, so subclasses of GogglesItem
     * also count.
     */
    public static boolean wearing(@Nullable Player p) {
        return p != null && p.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof GogglesItem;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // The same texture is used for every slot and layer; the arguments are ignored.
        return "electrical68:textures/models/armor/goggles_layer_1.png";
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("tooltip.electrical68.wire_goggles").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
