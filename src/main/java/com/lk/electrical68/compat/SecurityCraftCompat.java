/*
 * Reaches SecurityCraft only through reflection: init() resolves its classes and methods once, and
 * every public method checks init() and returns an empty answer (null, "", false or an empty list)
 * when it fails or the mod is absent. The ownership helpers read or stamp owners on block entities
 * implementing its ownable interface. The camera helpers test blocks and items, mount a player
 * into a camera, find and end what a player is viewing, and read the camera list stored on a
 * monitor. kickViewers combines viewedCamera and stopViewing for each player. Reflective failures
 * inside a call are swallowed, so callers must treat an empty answer as a normal result.
 */
package com.lk.electrical68.compat;

import com.lk.electrical68.Electrical68;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

/**
 * All SecurityCraft calls in one place, reflective so SecurityCraft stays optional:
 * ownership on any ownable block entity, reinforced blocks, and Security Cameras and
 * camera monitors.
 */
public final class SecurityCraftCompat {

    /**
     * Set by the first init() call, whether it succeeds or not, so the lookup is attempted once
     * per run and a failure is never retried.
     */
    private static boolean tried;
    /**
     * Result of that single attempt; when false, the class and method fields may be only partly
     * filled and must not be used.
     */
    private static boolean ok;
    /**
     * Resolved by init() and read only after init() has returned true.
     */
    private static Class<?> iOwnable, iReinforced, cameraBlock, cameraEntity, monitorItem;
    private static Method getOwner, ownerUuid, ownerName, setOwner;
    private static Method mountCamera, stopViewing, cameraBe, cameraPositions;

    private SecurityCraftCompat() {}

    public static boolean loaded() {
        return ModList.get() != null && ModList.get().isLoaded("securitycraft");
    }

    private static boolean init() {
        if (tried) {
            return ok;
        }
        // Set before the mod check, so an absent mod also short-circuits every later call.
        tried = true;
        if (!loaded()) {
            return false;
        }
        try {
            iOwnable = Class.forName("net.geforcemods.securitycraft.api.IOwnable");
            Class<?> owner = Class.forName("net.geforcemods.securitycraft.api.Owner");
            iReinforced = Class.forName("net.geforcemods.securitycraft.api.IReinforcedBlock");
            cameraBlock = Class.forName("net.geforcemods.securitycraft.blocks.SecurityCameraBlock");
            cameraEntity = Class.forName("net.geforcemods.securitycraft.entity.camera.SecurityCamera");
            monitorItem = Class.forName("net.geforcemods.securitycraft.items.CameraMonitorItem");
            getOwner = iOwnable.getMethod("getOwner");
            ownerUuid = owner.getMethod("getUUID");
            ownerName = owner.getMethod("getName");
            // Takes the UUID and the name as two strings, matching how setOwner(be, id, name)
            // passes id.toString().
            setOwner = iOwnable.getMethod("setOwner", String.class, String.class);
            mountCamera = cameraBlock.getMethod("mountCamera", Level.class, BlockPos.class, Player.class);
            stopViewing = cameraEntity.getMethod("stopViewing", ServerPlayer.class);
            cameraBe = cameraEntity.getMethod("getBlockEntity");
            cameraPositions = monitorItem.getMethod("getCameraPositions", CompoundTag.class);
            // Set only after every lookup succeeded; a single missing class or method turns off
            // all features.
            ok = true;
        } catch (Throwable t) {
            Electrical68.LOGGER.warn("68 Electrical: SecurityCraft found but its API didn't match; SecurityCraft features are off ({})", t.toString());
            ok = false;
        }
        return ok;
    }

    // ---- ownership -------------------------------------------------------------------

    /** Owner UUID of an IOwnable block entity, or null (not ownable / unowned) */
    @Nullable
    public static UUID owner(@Nullable BlockEntity be) {
        if (be == null || !init() || !iOwnable.isInstance(be)) {
            return null;
        }
        try {
            Object o = getOwner.invoke(be);
            if (o == null) {
                return null;
            }
            // A null or empty UUID string means unowned, and a malformed one makes fromString
            // throw, which the catch also turns into null.
            String s = (String) ownerUuid.invoke(o);
            return s == null || s.isEmpty() ? null : UUID.fromString(s);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Owner display name of an IOwnable block entity ("" when unowned/not ownable) */
    public static String ownerName(@Nullable BlockEntity be) {
        if (be == null || !init() || !iOwnable.isInstance(be)) {
            return "";
        }
        try {
            Object o = getOwner.invoke(be);
            // A null owner object gives ""; otherwise the name is converted with String.valueOf.
            return o == null ? "" : String.valueOf(ownerName.invoke(o));
        } catch (Throwable t) {
            return "";
        }
    }

    public static boolean isOwnable(@Nullable BlockEntity be) {
        return be != null && init() && iOwnable.isInstance(be);
    }

    /** Stamp an ownable block entity as owned, through SecurityCraft's own setOwner. */
    public static void setOwner(@Nullable BlockEntity be, UUID id, String name) {
        if (be == null || !init() || !iOwnable.isInstance(be)) {
            return;
        }
        try {
            // A null id throws here and is swallowed, leaving the block entity unchanged and not
            // marked.
            setOwner.invoke(be, id.toString(), name);
            be.m_6596_(); // mark dirty so the stamp persists
        } catch (Throwable ignored) {}
    }

    // ---- cameras ---------------------------------------------------------------------

    public static boolean isReinforced(BlockState state) {
        // Tests the state's block from m_60734_ against the interface, not the state or a block
        // entity.
        return init() && iReinforced.isInstance(state.m_60734_());
    }

    public static boolean isCamera(BlockState state) {
        return init() && cameraBlock.isInstance(state.m_60734_());
    }

    /** Puts the player into the camera at pos (SecurityCraft's own mount). */
    public static boolean mountCamera(ServerLevel level, BlockPos pos, ServerPlayer player) {
        if (!init()) {
            return false;
        }
        BlockState s = level.m_8055_(pos);
        // Checked against the current block at pos, so mountCamera is only ever invoked on a
        // camera block.
        if (!cameraBlock.isInstance(s.m_60734_())) {
            return false;
        }
        try {
            // Invoked on the block instance; true only means the call returned without throwing.
            mountCamera.invoke(s.m_60734_(), level, pos, player);
            return true;
        } catch (Throwable t) {
            Electrical68.LOGGER.warn("68 Electrical: couldn't open SecurityCraft camera: {}", t.toString());
            return false;
        }
    }

    /** Position of the camera this player is looking through, or null */
    @Nullable
    public static BlockPos viewedCamera(ServerPlayer player) {
        if (!init()) {
            return null;
        }
        // Only an entity of SecurityCraft's camera class counts; any other result of m_8954_ means
        // the player isn't viewing.
        Entity cam = player.m_8954_();
        if (cam == null || !cameraEntity.isInstance(cam)) {
            return null;
        }
        try {
            // Prefers the camera's block entity position; if that call throws or returns anything
            // else, it falls back to the entity's own m_20183_ position.
            Object be = cameraBe.invoke(cam);
            if (be instanceof BlockEntity b) {
                return b.m_58899_();
            }
        } catch (Throwable ignored) {}
        return cam.m_20183_();
    }

    /** End the player's camera viewing (SecurityCraft's stopViewing) */
    public static void stopViewing(ServerPlayer player) {
        if (!init()) {
            return;
        }
        Entity cam = player.m_8954_();
        if (cam == null || !cameraEntity.isInstance(cam)) {
            return;
        }
        try {
            stopViewing.invoke(cam, player);
        } catch (Throwable ignored) {}
    }

    /** Sends every player viewing the camera at pos out of it, with the unpowered message. */
    public static void kickViewers(ServerLevel level, BlockPos pos) {
        if (!init()) {
            return;
        }
        // Scans every player in this level; viewedCamera gives null for non-viewers and
        // pos.equals(null) is false, so only exact matches are sent out.
        for (ServerPlayer sp : level.m_6907_()) {
            BlockPos cam = viewedCamera(sp);
            if (pos.equals(cam)) {
                stopViewing(sp);
                sp.m_5661_(Component.m_237115_("msg.electrical68.camera_unpowered")
                        .m_130940_(ChatFormatting.RED), true);
            }
        }
    }

    /** The cameras stored on a camera monitor, as (pos, name) */
    public static List<Pair<GlobalPos, String>> cameras(ItemStack monitor) {
        List<Pair<GlobalPos, String>> out = new ArrayList<>();
        // A monitor without a tag (m_41782_ false) has no stored cameras, so the empty list is
        // returned without calling SecurityCraft.
        if (!init() || !monitor.m_41782_()) {
            return out;
        }
        try {
            // Invoked with a null receiver, so getCameraPositions is called as a static method on
            // the stack's tag.
            Object r = cameraPositions.invoke(null, monitor.m_41783_());
            if (r instanceof List<?> list) {
                for (Object o : list) {
                    // Entries that aren't a Pair with a GlobalPos on the left are skipped, and a
                    // null name becomes "", so callers never see nulls.
                    if (o instanceof Pair<?, ?> p && p.getLeft() instanceof GlobalPos g) {
                        Object name = p.getRight();
                        out.add(Pair.of(g, name == null ? "" : name.toString()));
                    }
                }
            }
        } catch (Throwable ignored) {}
        // An exception part-way leaves whatever was collected so far, possibly nothing, but never
        // a null list.
        return out;
    }

    public static boolean isCameraMonitor(ItemStack stack) {
        return init() && monitorItem.isInstance(stack.m_41720_());
    }
}
