/*
 * Looks up a player's Curios inventory by reflection and returns the first non-empty stack in a
 * named slot type. The API methods are resolved once and cached in static fields; if any lookup
 * fails, getInventory stays null and every later call returns the empty stack. Otherwise the path
 * runs getCuriosInventory, unwrapping a LazyOptional when one comes back, then the getCurios map
 * keyed by type, then getStacks as an IItemHandler scanned from slot 0 upward.
 */
package com.lk.thermal68.sea;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

public final class Curio {
   private static boolean tried;
   private static Method getInventory;
   private static Method getCurios;
   private static Method getStacks;

   private Curio() {
   }

   // Returns the first non-empty stack in the given Curios slot type, via reflection.
   public static ItemStack first(Player p, String type) {
      if (!tried) {
         tried = true;

         try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            getInventory = api.getMethod("getCuriosInventory", LivingEntity.class);
            Class<?> ich = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
            getCurios = ich.getMethod("getCurios");
            Class<?> ish = Class.forName("top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler");
            getStacks = ish.getMethod("getStacks");
         } catch (Throwable e) {
            // Clearing getInventory alone is enough, because it gates every later use of the other
            // two methods.
            getInventory = null;
         }
      }

      if (getInventory == null) {
         return ItemStack.f_41583_;
      } else {
         try {
            Object opt = getInventory.invoke((Object)null, p);
            // Accepts either a LazyOptional or the handler itself; an absent capability becomes
            // null.
            Object inv = opt instanceof LazyOptional ? ((LazyOptional)opt).orElse((Object)null) : opt;
            if (inv == null) {
               return ItemStack.f_41583_;
            } else {
               Map<?, ?> curios = (Map)getCurios.invoke(inv);
               Object stacks = curios.get(type);
               if (stacks == null) {
                  return ItemStack.f_41583_;
               } else {
                  Object handler = getStacks.invoke(stacks);
                  if (handler instanceof IItemHandler) {
                     IItemHandler ih = (IItemHandler)handler;

                     for(int i = 0; i < ih.getSlots(); ++i) {
                        ItemStack st = ih.getStackInSlot(i);
                        if (!st.m_41619_()) {
                           return st;
                        }
                     }
                  }

                  return ItemStack.f_41583_;
               }
            }
         } catch (Throwable e) {
            return ItemStack.f_41583_;
         }
      }
   }
}
