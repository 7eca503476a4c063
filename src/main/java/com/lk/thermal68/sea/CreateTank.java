/*
 * Identifies Create backtanks and diving helmets in a player's armor slots and reads or writes the
 * air count kept on a backtank stack under the "Air" key. Writes are clamped by max, which
 * resolves Create's BacktankUtil.maxAir by reflection once, caches it in static fields, and falls
 * back to 900 when the lookup or the call fails.
 */
package com.lk.thermal68.sea;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class CreateTank {
   private static boolean tried;
   private static Method maxAir;

   private CreateTank() {
   }

   /**
    * Only items in the "create" namespace whose path equals one of ids match; an unregistered item
    * or an empty ids array gives false.
    */
   private static boolean is(ItemStack st, String... ids) {
      ResourceLocation k = ForgeRegistries.ITEMS.getKey(st.m_41720_());
      if (k != null && k.m_135827_().equals("create")) {
         String[] all = ids;
         int count = ids.length;

         for(int i = 0; i < count; ++i) {
            String id = all[i];
            if (k.m_135815_().equals(id)) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public static ItemStack worn(Player p) {
      ItemStack chest = p.m_6844_(EquipmentSlot.CHEST);
      // Gives the shared empty stack instead of null when no backtank is worn.
      return is(chest, "copper_backtank", "netherite_backtank") ? chest : ItemStack.f_41583_;
   }

   public static boolean helmet(Player p) {
      return is(p.m_6844_(EquipmentSlot.HEAD), "copper_diving_helmet", "netherite_diving_helmet");
   }

   public static int air(ItemStack st) {
      return st.m_41782_() ? Math.max(0, st.m_41783_().m_128451_("Air")) : 0;
   }

   public static void setAir(ItemStack st, int v) {
      // Clamps v into 0..max(st): with a capacity of 900, 1200 is stored as 900 and -5 as 0.
      st.m_41784_().m_128405_("Air", Math.max(0, Math.min(max(st), v)));
   }

   // Capacity comes from Create's BacktankUtil when present, otherwise 900.
   public static int max(ItemStack st) {
      // tried is set before the probe, so the class lookup runs at most once even when it throws.
      if (!tried) {
         tried = true;

         try {
            Class<?> c = Class.forName("com.simibubi.create.content.equipment.armor.BacktankUtil");
            maxAir = c.getMethod("maxAir", ItemStack.class);
         } catch (Throwable t) {
            maxAir = null;
         }
      }

      if (maxAir != null) {
         try {
            // A capacity of zero or less from Create becomes 1.
            return Math.max(1, ((Number)maxAir.invoke((Object)null, st)).intValue());
         } catch (Throwable e) {
            return 900;
         }
      } else {
         return 900;
      }
   }
}
