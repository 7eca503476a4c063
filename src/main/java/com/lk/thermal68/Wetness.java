/*
 * Tracks how wet each server player is on a 0 to 1000 scale, kept in the player's persistent data
 * under "thermal68_wet" with fields W, Heat and SweatLv. A per-tick handler adds water from fluid,
 * rain and sweat and dries the player when none apply. Drying is faster near a hot block. Sweat
 * comes from body temperature, is cached in a static UUID map every 20 ticks, and raises thirst
 * through Appetite.thirstBoost. Changes are pushed to the client as WetPacket; death and respawn
 * clear the data, and logout drops the cached sweat.
 */
package com.lk.thermal68;

import com.lk.nights68.Appetite;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.net.WetPacket;
import com.lk.thermal68.room.HeatSources;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class Wetness {
   /**
    * Thresholds on the 0 to 1000 scale that level() uses to name the wetness bands.
    */
   public static final int FULL = 1000;
   public static final int DAMP = 1;
   public static final int WET = 250;
   public static final int VERY_WET = 500;
   public static final int SOAKED = 750;
   public static final float COLD_PROTECTION_LEFT = 0.3F;
   private static final String KEY = "thermal68_wet";
   /**
    * Read by sweat() every tick but refreshed only every 20 ticks; a player with no entry counts
    * as not sweating.
    */
   private static final Map<UUID, Float> SWEAT = new HashMap<>();

   private Wetness() {
   }

   public static void register() {
      MinecraftForge.EVENT_BUS.addListener(Wetness::tick);
      MinecraftForge.EVENT_BUS.addListener((LivingDeathEvent event) -> {
         LivingEntity living = event.getEntity();
         // Cancelled deaths leave the player wet.
         if (living instanceof ServerPlayer p && !event.isCanceled()) {
            dry(p);
         }

      });
      MinecraftForge.EVENT_BUS.addListener((PlayerEvent.Clone event) -> {
         Player player = event.getEntity();
         if (player instanceof ServerPlayer p) {
            dry(p);
         }

      });
      MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> SWEAT.remove(event.getEntity().m_20148_()));
      // Thirst rises 1.5 times while sweat is above 0.05, the same cut-off that makes sweat level
      // 1 or more.
      Appetite.thirstBoost = (player) -> sweat(player) > 0.05F ? 1.5 : 1.0;
   }

   public static void dry(ServerPlayer p) {
      // Removes the whole compound, then tells the client it is dry with no heat and no sweat.
      p.getPersistentData().m_128473_("thermal68_wet");
      ThermalNetwork.to(p, new WetPacket(0, false, 0));
   }

   public static float rainProtection(Player p) {
      return helmetRain(p);
   }

   /**
    * Returns a divisor on rain wetting: 1 bare-headed, 2 for leather armor, 1.5 for other armor,
    * and 2 for non-armor items whose registry path contains hat, hood, cap or helmet.
    */
   private static float helmetRain(Player p) {
      ItemStack helmet = p.m_6844_(EquipmentSlot.HEAD);
      if (helmet.m_41619_()) {
         return 1.0F;
      } else {
         if (helmet.m_41720_() instanceof ArmorItem armor) {
            if (armor.m_40401_() == ArmorMaterials.LEATHER) {
               return 2.0F;
            }

            return 1.5F;
         } else {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(helmet.m_41720_());
            String path = id == null ? "" : id.m_135815_();
            return !path.contains("hat") && !path.contains("hood") && !path.contains("cap") && !path.contains("helmet") ? 1.0F : 2.0F;
         }
      }
   }

   /**
    * Creates the compound on first use; permille() below reads without creating it and returns 0
    * when it is absent.
    */
   private static CompoundTag tag(Player p) {
      CompoundTag root = p.getPersistentData();
      if (!root.m_128441_("thermal68_wet")) {
         root.m_128365_("thermal68_wet", new CompoundTag());
      }

      return root.m_128469_("thermal68_wet");
   }

   public static float permille(Player p) {
      CompoundTag root = p.getPersistentData();
      return root.m_128441_("thermal68_wet") ? root.m_128469_("thermal68_wet").m_128457_("W") : 0.0F;
   }

   public static float fraction(Player p) {
      // Clamps to 1 so callers get a 0 to 1 fraction even if W ever exceeds 1000.
      return Math.min(1.0F, permille(p) / 1000.0F);
   }

   public static boolean isWet(Player p) {
      return permille(p) >= 250.0F;
   }

   public static float sweat(Player p) {
      return SWEAT.getOrDefault(p.m_20148_(), 0.0F);
   }

   public static String level(int amount) {
      return amount >= SOAKED ? "Soaked" : (amount >= VERY_WET ? "Very Wet" : (amount >= WET ? "Wet" : (amount > 0 ? "Damp" : "Dry")));
   }

   private static void tick(TickEvent.PlayerTickEvent event) {
      // Runs once per tick at the end phase, only for server players for whom m_5833_ is false.
      if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer p && !p.m_5833_()) {
         CompoundTag data = tag(p);
         float wet = data.m_128457_("W");
         // Heat from the last scan is reused between the 20-tick refreshes.
         boolean heat = data.m_128471_("Heat");
         if (p.f_19797_ % 20 == 0) {
            heat = nearHeat(p);
            data.m_128379_("Heat", heat);
            float temp = PainData.get(p, "getTemperature", 36.6F);
            // Sweat grows linearly from 0 at 37.2 to 1 at 38.2; a temperature of 37.7 gives 0.5.
            // It is zero when m_7500_ holds.
            float sweatValue = p.m_7500_() ? 0.0F : Mth.m_14036_((temp - 37.2F) / 1.0F, 0.0F, 1.0F);
            SWEAT.put(p.m_20148_(), sweatValue);
         }

         float sweatValue = sweat(p);
         boolean wetting = false;
         // When m_20069_ or m_20072_ holds, wetness rises by 12 per tick for fluid tag f_13131_,
         // otherwise by 3 but only up to 600. Otherwise m_20071_ adds 0.28 divided by
         // rainProtection, so a bare head reaches 1000 in about 3572 ticks and a leather cap takes
         // twice as long.
         if (!p.m_20069_() && !p.m_20072_()) {
            if (p.m_20071_()) {
               wetting = true;
               wet = Math.min(1000.0F, wet + 0.28F / rainProtection(p));
            }
         } else {
            wetting = true;
            if (p.m_204029_(FluidTags.f_13131_)) {
               wet = Math.min(1000.0F, wet + 12.0F);
            } else if (wet < 600.0F) {
               wet = Math.min(600.0F, wet + 3.0F);
            }
         }

         // Sweat alone can raise wetness only to 700; at sweat 0.5 it adds 0.125 per tick.
         if (sweatValue > 0.0F && wet < 700.0F) {
            wetting = true;
            wet = Math.min(700.0F, wet + 0.25F * sweatValue);
         }

         // Drying applies only when no source wetted the player this tick; from 1000 it takes
         // about 3572 ticks, or about 1191 near heat.
         if (!wetting && wet > 0.0F) {
            wet = Math.max(0.0F, wet - (heat ? 0.84F : 0.28F));
         }

         float before = data.m_128457_("W");
         // Bands sweat into levels 0 to 3; sweat 0.5 gives level 2.
         int sweatLevel = sweatValue <= 0.05F ? 0 : (sweatValue < 0.4F ? 1 : (sweatValue < 0.75F ? 2 : 3));
         data.m_128350_("W", wet);
         int lastSweat = data.m_128451_("SweatLv");
         data.m_128405_("SweatLv", sweatLevel);
         // A packet is sent when wetness crosses zero in either direction, when the sweat level
         // changes, or every 20 ticks while wet or sweating.
         if ((wet > 0.0F) != (before > 0.0F) || sweatLevel != lastSweat || (wet > 0.0F || sweatLevel > 0) && p.f_19797_ % 20 == 0) {
            ThermalNetwork.to(p, new WetPacket(Math.round(wet), heat, sweatLevel));
         }

      }
   }

   private static boolean nearHeat(ServerPlayer p) {
      BlockPos center = p.m_20183_();
      BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

      // Scans a 9x5x9 box, 405 positions, around the player, skipping positions for which m_46749_
      // is false, and stops at the first heat-only source of at least 45 degrees.
      for(int dx = -4; dx <= 4; ++dx) {
         for(int dy = -2; dy <= 2; ++dy) {
            for(int dz = -4; dz <= 4; ++dz) {
               cursor.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
               if (p.m_9236_().m_46749_(cursor)) {
                  BlockState state = p.m_9236_().m_8055_(cursor);
                  if (HeatSources.candidate(state)) {
                     HeatSources.Spec spec = HeatSources.spec(state);
                     if (spec != null && spec.heatOnly() && spec.temp() >= 45.0F) {
                        return true;
                     }
                  }
               }
            }
         }
      }

      return false;
   }
}
