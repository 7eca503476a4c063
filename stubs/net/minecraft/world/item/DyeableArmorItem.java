// Stand-in for Minecraft's DyeableArmorItem: armour that can be dyed (leather).
package net.minecraft.world.item;

public class DyeableArmorItem extends ArmorItem implements DyeableLeatherItem {
    public DyeableArmorItem(ArmorMaterial material, Type type, Properties properties) { super(material, type, properties); }
}
