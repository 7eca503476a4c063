// Stand-in for Minecraft's MerchantOffer: one trade.
package net.minecraft.world.item.trading;

public class MerchantOffer {
}
