/*
 * Runs a thermal regulator block that covers a box-shaped area around itself or a player-chosen
 * room, at one of five power levels. area(), shift() and getE68PowerDraw() combine the fields
 * mode, power and the custom corners into the covered box, the temperature shift and the power
 * draw. serverTick polls hasPower() once every 20 ticks and writes the result into the block's
 * ACTIVE property. The interaction methods cycle(), cyclePower() and setCustom() all route through
 * changed(), which saves, resyncs clients and tells the optional power grid about the new draw.
 * Instances add themselves to Regulators on load and remove themselves on unload or removal.
 */
package com.lk.thermal68;

import java.lang.reflect.Method;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;

import org.joml.Vector3f;

public class ThermalRegulatorBlockEntity extends BlockEntity {
   /**
    * Side lengths for modes 0, 1 and 2; mode 3 is the custom room.
    */
   public static final int[] SIZES = new int[]{3, 6, 9};
   public static final String[] POWER_NAMES = new String[]{"Low", "Medium", "High", "Max", "Overdrive"};
   /**
    * Multipliers on baseDraw(), indexed by power; for example a 9x9 area at the default 70 and
    * power 0 draws round(70 * 0.3) = 21.
    */
   private static final double[] POWER_DRAW = new double[]{0.3, 0.5, 0.75, (double)1.0F, 1.5};
   /**
    * Degrees the regulator can shift per power level; Float.MAX_VALUE marks Max and Overdrive,
    * which cyclePower reports as fully comfortable.
    */
   private static final float[] POWER_SHIFT = new float[]{6.0F, 12.0F, 18.0F, Float.MAX_VALUE, Float.MAX_VALUE};
   public static final int MAX_POWER = 3;
   public static final int OVERDRIVE = 4;
   /**
    * Starts at 3 (Max), matching the default that load uses when the tag has no Power.
    */
   private int power = 3;
   private int mode;
   private BlockPos customMin;
   private BlockPos customMax;
   private int tick;
   /**
    * These three are static, so the reflective lookup happens once and its result is shared by
    * every regulator.
    */
   private static boolean e68Tried;
   private static Method e68HasPower;
   private static Method e68Changed;

   public ThermalRegulatorBlockEntity(BlockPos pos, BlockState state) {
      super((BlockEntityType)Thermal68.REGULATOR_BE.get(), pos, state);
   }

   public int mode() {
      return this.mode;
   }

   public boolean hasCustom() {
      return this.customMin != null && this.customMax != null;
   }

   public AABB area() {
      // The custom box runs from customMin to one past customMax on each axis, so corners at
      // (0,0,0) and (4,2,4) give a 5x3x5 box.
      if (this.mode == 3 && this.hasCustom()) {
         AABB box = new AABB((double)this.customMin.m_123341_(), (double)this.customMin.m_123342_(), (double)this.customMin.m_123343_(), (double)(this.customMax.m_123341_() + 1), (double)(this.customMax.m_123342_() + 1), (double)(this.customMax.m_123343_() + 1));
         // At Overdrive the box is passed through m_82377_ with 2, 1, 2, which the power message
         // describes as 2 blocks further out.
         return this.power == 4 ? box.m_82377_((double)2.0F, (double)1.0F, (double)2.0F) : box;
      } else {
         // Mode is clamped to 0..2 here, so mode 3 without a custom room falls back to the 9-wide
         // area.
         int size = SIZES[Math.max(0, Math.min(2, this.mode))];
         int lo = size / 2;
         // For odd sizes the extra block goes on the high side: size 3 gives lo 1 and hi 2,
         // spanning pos-1 to pos+2, three blocks including the regulator's own. The height is
         // always pos-3 to pos+4, seven blocks.
         int hi = size - lo;
         BlockPos pos = this.m_58899_();
         AABB box = new AABB((double)(pos.m_123341_() - lo), (double)(pos.m_123342_() - 3), (double)(pos.m_123343_() - lo), (double)(pos.m_123341_() + hi), (double)(pos.m_123342_() + 4), (double)(pos.m_123343_() + hi));
         return this.power == 4 ? box.m_82377_((double)2.0F, (double)1.0F, (double)2.0F) : box;
      }
   }

   public int power() {
      return this.power;
   }

   public float shift() {
      return POWER_SHIFT[Math.max(0, Math.min(POWER_SHIFT.length - 1, this.power))];
   }

   public int getE68PowerDraw() {
      // The product is rounded to an int; a custom room with base 85 at Overdrive gives round(85 *
      // 1.5) = 128.
      return (int)Math.round((double)this.baseDraw() * POWER_DRAW[Math.max(0, Math.min(POWER_DRAW.length - 1, this.power))]);
   }

   private int baseDraw() {
      switch(this.mode) {
      case 0:
         return ThermalConfig.get(ThermalConfig.REG_W3, 30);
      case 1:
         return ThermalConfig.get(ThermalConfig.REG_W6, 50);
      case 2:
         return ThermalConfig.get(ThermalConfig.REG_W9, 70);
      default:
         // Any mode other than 0 to 2 lands here; with a custom room it uses the unexpanded room
         // box, so Overdrive's extra reach does not raise the base draw.
         AABB box = this.hasCustom() ? new AABB((double)this.customMin.m_123341_(), (double)this.customMin.m_123342_(), (double)this.customMin.m_123343_(), (double)(this.customMax.m_123341_() + 1), (double)(this.customMax.m_123342_() + 1), (double)(this.customMax.m_123343_() + 1)) : this.area();
         double floor = box.m_82362_() * box.m_82385_();
         double tall = Math.max(1.0, box.m_82376_() / (double)6.0F);
         // Draw is 25 plus 0.6 per floor block, multiplied by height/6 when taller than 6; a
         // 10x3x10 room gives floor 100, tall 1, so 25 + 60 = 85.
         return (int)Math.round(((double)25.0F + 0.6 * floor) * tall);
      }
   }

   public String sizeName() {
      if (this.mode == 3 && this.hasCustom()) {
         AABB box = this.area();
         // Reads the box back from area(), so at Overdrive the reported room size includes the
         // extra reach.
         return (int)box.m_82362_() + "x" + (int)box.m_82385_() + "x" + (int)box.m_82376_() + " room";
      } else {
         int size = SIZES[Math.max(0, Math.min(2, this.mode))];
         return size + "x" + size;
      }
   }

   public boolean isRunning() {
      BlockState state = this.m_58900_();
      // States without the ACTIVE property report not running instead of failing.
      return state.m_61138_(ThermalRegulatorBlock.ACTIVE) ? state.m_61143_(ThermalRegulatorBlock.ACTIVE) : false;
   }

   public boolean hasPower() {
      // Without a level or without the electrical68 mod, the regulator always counts as powered.
      if (this.f_58857_ != null && ModList.get().isLoaded("electrical68")) {
         if (!e68Tried) {
            e68Tried = true;

            // The power API is optional, so it is looked up by reflection once
            try {
               Class<?> api = Class.forName("com.lk.electrical68.api.E68Power");
               e68HasPower = api.getMethod("hasPower", Level.class, BlockPos.class);
               e68Changed = api.getMethod("powerChanged", Level.class, BlockPos.class);
            } catch (Throwable lookupError) {
               e68HasPower = null;
            }
         }

         // A failed lookup or a failed call also counts as powered, so the regulator keeps working
         // rather than shutting off.
         if (e68HasPower == null) {
            return true;
         } else {
            try {
               return (Boolean)e68HasPower.invoke((Object)null, this.f_58857_, this.f_58858_);
            } catch (Throwable invokeError) {
               return true;
            }
         }
      } else {
         return true;
      }
   }

   /**
    * Does nothing when the powerChanged method was not found; errors from the call are swallowed.
    */
   private void tellGridDrawChanged() {
      if (e68Changed != null) {
         try {
            e68Changed.invoke((Object)null, this.f_58857_, this.f_58858_);
         } catch (Throwable ignored) {
         }

      }
   }

   public static void serverTick(Level level, BlockPos pos, BlockState state, ThermalRegulatorBlockEntity be) {
      // Counts ticks per instance and checks power only on every 20th, then resets the counter.
      if (++be.tick >= 20) {
         be.tick = 0;
         boolean on = be.hasPower();
         // Writes the block state only when the power result differs from ACTIVE, avoiding a block
         // update every second.
         if (on != state.m_61143_(ThermalRegulatorBlock.ACTIVE)) {
            level.m_7731_(pos, state.m_61124_(ThermalRegulatorBlock.ACTIVE, on), 3);
         }
      }
   }

   public void cycle(Player player) {
      // Modes cycle 0, 1, 2, then 3 only if a custom room exists, otherwise back to 0.
      int next = (this.mode + 1) % 4;
      if (next == 3 && !this.hasCustom()) {
         next = 0;
      }

      this.mode = next;
      this.changed();
      player.m_5661_(Component.m_237110_("msg.thermal68.regulator_size", new Object[]{this.sizeName() + ", " + POWER_NAMES[this.power] + " power", this.getE68PowerDraw()}).m_130940_(ChatFormatting.AQUA), true);
      this.showArea();
   }

   public void cyclePower(Player player) {
      // Wraps through all five levels, so Overdrive is followed by Low.
      this.power = (this.power + 1) % POWER_NAMES.length;
      this.changed();
      float shift = this.shift();
      player.m_5661_(Component.m_237113_("Thermal Regulator: " + POWER_NAMES[this.power] + " power, " + this.getE68PowerDraw() + " rW (" + (shift == Float.MAX_VALUE ? "fully comfortable" : "up to " + Math.round(shift) + " degrees warmer or cooler") + (this.power == 4 ? ", 2 blocks further out" : "") + ")").m_130940_(ChatFormatting.AQUA), true);
      this.showArea();
   }

   public void setCustom(BlockPos first, BlockPos second, Player player) {
      // Corners are sorted per axis, so the two picked blocks may be given in either order.
      this.customMin = new BlockPos(Math.min(first.m_123341_(), second.m_123341_()), Math.min(first.m_123342_(), second.m_123342_()), Math.min(first.m_123343_(), second.m_123343_()));
      this.customMax = new BlockPos(Math.max(first.m_123341_(), second.m_123341_()), Math.max(first.m_123342_(), second.m_123342_()), Math.max(first.m_123343_(), second.m_123343_()));
      this.mode = 3;
      this.changed();
      player.m_5661_(Component.m_237110_("msg.thermal68.regulator_size", new Object[]{this.sizeName() + ", " + POWER_NAMES[this.power] + " power", this.getE68PowerDraw()}).m_130940_(ChatFormatting.AQUA), true);
      this.showArea();
   }

   /**
    * Marks the block entity dirty, then sends a block update with the same state as old and new so
    * clients receive the update tag, then notifies the grid of the new draw.
    */
   private void changed() {
      this.m_6596_();
      if (this.f_58857_ != null) {
         this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
         this.tellGridDrawChanged();
      }

   }

   public void showArea() {
      // Particles are spawned only on the server level; on a client level this does nothing.
      if (this.f_58857_ instanceof ServerLevel server) {
         AABB box = this.area();
         DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.35F, 0.8F, 1.0F), 1.0F);
         // Draws the outline just above the box floor, one dust particle every half block along
         // each of the four edges; a 3-wide edge gets 7 particles.
         double y = box.f_82289_ + 0.1;

         for(double x = box.f_82288_; x <= box.f_82291_; x += 0.5) {
            server.m_8767_(dust, x, y, box.f_82290_, 1, (double)0.0F, (double)0.0F, (double)0.0F, (double)0.0F);
            server.m_8767_(dust, x, y, box.f_82293_, 1, (double)0.0F, (double)0.0F, (double)0.0F, (double)0.0F);
         }

         for(double z = box.f_82290_; z <= box.f_82293_; z += 0.5) {
            server.m_8767_(dust, box.f_82288_, y, z, 1, (double)0.0F, (double)0.0F, (double)0.0F, (double)0.0F);
            server.m_8767_(dust, box.f_82291_, y, z, 1, (double)0.0F, (double)0.0F, (double)0.0F, (double)0.0F);
         }

      }
   }

   public void onLoad() {
      super.onLoad();
      Regulators.add(this);
   }

   public void m_7651_() {
      super.m_7651_();
      Regulators.remove(this);
   }

   public void onChunkUnloaded() {
      super.onChunkUnloaded();
      Regulators.remove(this);
   }

   /**
    * Min and Max are packed into longs and written only when both corners exist.
    */
   protected void m_183515_(CompoundTag tag) {
      super.m_183515_(tag);
      tag.m_128405_("Mode", this.mode);
      tag.m_128405_("Power", this.power);
      if (this.hasCustom()) {
         tag.m_128356_("Min", this.customMin.m_121878_());
         tag.m_128356_("Max", this.customMax.m_121878_());
      }

   }

   public void m_142466_(CompoundTag tag) {
      super.m_142466_(tag);
      this.mode = tag.m_128451_("Mode");
      // A missing Power reads as 3 and any stored value is clamped to 0..4, so a bad tag cannot
      // index past POWER_NAMES.
      this.power = tag.m_128441_("Power") ? Math.max(0, Math.min(4, tag.m_128451_("Power"))) : 3;
      this.customMin = tag.m_128441_("Min") ? BlockPos.m_122022_(tag.m_128454_("Min")) : null;
      this.customMax = tag.m_128441_("Max") ? BlockPos.m_122022_(tag.m_128454_("Max")) : null;
      // A saved mode 3 without both corners would have no room to cover, so it falls back to mode
      // 0.
      if (this.mode == 3 && !this.hasCustom()) {
         this.mode = 0;
      }

   }

   public CompoundTag m_5995_() {
      // The client update tag carries the same fields as a save, which the data packet below
      // relies on.
      CompoundTag tag = super.m_5995_();
      this.m_183515_(tag);
      return tag;
   }

   public Packet<ClientGamePacketListener> m_58483_() {
      return ClientboundBlockEntityDataPacket.m_195640_(this);
   }
}
