/*
 * Lets a player who is carrying another player through Carry On seat that player on a bed or a
 * seat-like block by right-clicking it. register adds the click listener only when Carry On is
 * loaded. For each click, the listener finds a carried ServerPlayer, resolves Carry On's data
 * methods through lookup and asks seatSpot where to sit. It then ends the carry and mounts the
 * carried player on a new SeatEntity. The Method fields and the failed flag are shared static
 * state: once lookup or a seating attempt throws, failed stays set and later clicks are ignored.
 */
package com.lk.electrical68.compat;

import com.lk.electrical68.Electrical68;
import com.lk.electrical68.device.LifeSupport;
import com.lk.electrical68.device.MedicalBedBlock;
import com.lk.electrical68.entity.SeatEntity;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Carry On hooks. A player carrying another player can right-click a seat or bed
 * to sit the carried player on it. Reflection keeps it optional: when Carry
 * On isn't there nothing loads.
 */
public final class CarryOnSeats {

    /** block names that get an "occupy this block" spot, by id substring */
    private static final String[] SEATS = {"chair", "stool", "bench", "sofa", "couch", "seat"};

    /**
     * lookup treats a non-null getData as already resolved; the catch in onRightClickBlock clears
     * it again.
     */
    private static Method getData;
    private static Method setData;
    private static Method isCarrying;
    private static Method clear;
    /** don't keep retrying and logging once the reflection breaks */
    private static boolean failed;

    private CarryOnSeats() {
    }

    public static void register() {
        // Without the carryon mod the listener is never added, so the reflective lookup is never
        // attempted.
        if (!ModList.get().isLoaded("carryon")) return;
        // highest priority so this runs before other handlers of the click
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CarryOnSeats::onRightClickBlock);
    }

    /**
     * Resolves Carry On's static getCarryData/setCarryData and the instance methods
     * isCarrying/clear. After one failure it logs once and returns false from then on without
     * retrying.
     */
    private static boolean lookup() {
        if (getData != null) return true;
        if (failed) return false;
        try {
            Class<?> data = Class.forName("tschipp.carryon.common.carry.CarryOnDataManager");
            Class<?> carryData = Class.forName("tschipp.carryon.common.carry.CarryOnData");
            getData = data.getMethod("getCarryData", Player.class);
            setData = data.getMethod("setCarryData", Player.class, carryData);
            isCarrying = carryData.getMethod("isCarrying");
            clear = carryData.getMethod("clear");
            return true;
        } catch (Throwable t) {
            failed = true;
            Electrical68.LOGGER.warn("68 Electrical: couldn't hook into Carry On, carried players can't be seated: {}", t.toString());
            return false;
        }
    }

    /** the spot a seated entity should sit at, null when the block is not a seat */
    public static @Nullable Vec3 seatSpot(ServerLevel level, BlockPos pos, BlockState state) {
        // Beds are checked first and take their spot from MedicalBedBlock; the name match below
        // applies only to other blocks.
        if (LifeSupport.isBed(state)) return MedicalBedBlock.seatSpot(pos, state);
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // A block with no registry key is not a seat.
        if (id == null) return null;
        String path = id.m_135815_();
        for (String word : SEATS) {
            // A plain substring match, so a path such as oak_bench matches bench and yields the
            // point from Vec3.m_82539_(pos) raised 0.45 on y.
            if (path.contains(word)) {
                return Vec3.m_82539_(pos).m_82520_(0, 0.45, 0);
            }
        }
        return null;
    }

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only main-hand clicks are handled, so one click is not processed once per hand.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer carrier)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        ServerPlayer carried = null;
        // If more than one ServerPlayer is found, the last one in the list is the one seated.
        for (Entity p : carrier.m_20197_()) {
            if (p instanceof ServerPlayer sp) carried = sp;
        }
        if (carried == null) return;
        // lookup runs only after a carried player is found, so ordinary clicks never touch
        // reflection.
        if (!lookup()) return;

        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        Vec3 seat = seatSpot(level, pos, state);
        // Clicks on non-seat blocks leave the event uncancelled for other handlers.
        if (seat == null) return;

        try {
            Object carryData = getData.invoke(null, carrier);
            // Only an active carry claims the click; otherwise the event passes through unchanged.
            if (!(boolean) isCarrying.invoke(carryData)) return;
            // from here on the click is handled here, taken seat or not
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            boolean taken = SeatEntity.occupied(level, pos);
            // For a two-part bed the other half is also checked: from the FOOT the neighbour in
            // the facing direction, from the HEAD the opposite one, so a seat on either half
            // blocks the whole bed.
            if (state.m_61138_(BedBlock.f_49440_) && state.m_61138_(BedBlock.f_54117_)) {
                Direction facing = state.m_61143_(BedBlock.f_54117_);
                taken |= SeatEntity.occupied(level, pos.m_121945_(
                        state.m_61143_(BedBlock.f_49440_) == BedPart.FOOT ? facing : facing.m_122424_()));
            }
            if (taken) {
                // The click stays cancelled even here, so the carrier only gets the message.
                carrier.m_5661_(Component.m_237115_("msg.electrical68.seat_taken"), true);
                return;
            }

            // take the carried player out of the carry before seating them
            carried.m_8127_();
            // clear changes the fetched data object, and setData writes it back so Carry On sees
            // the carry as ended.
            clear.invoke(carryData);
            setData.invoke(null, carrier, carryData);

            SeatEntity s = SeatEntity.onBlock(level, seat, pos);
            // The seat is added to the level before the carried player rides it.
            level.m_7967_(s);
            carried.m_7998_(s, true);
            carrier.m_21011_(InteractionHand.MAIN_HAND, true);
            level.m_5594_(null, pos, SoundEvents.f_11678_, SoundSource.PLAYERS, 0.6f, 0.8f);
        } catch (Throwable t) {
            // Clearing getData with failed set makes lookup return false from then on, so one
            // error disables seating for the rest of the run.
            failed = true;
            getData = null;
            Electrical68.LOGGER.warn("68 Electrical: Carry On seating failed: {}", t.toString());
        }
    }
}
