/*
 * Runs at the head of the target packet's static handle method. It reads the packet's private
 * target UUID and success value by reflection, then queues work on the network context. That work
 * looks up the target among the server's players and calls CardiacArrest.cpr when the range test
 * passes. The hook does not cancel, so the original handler still runs afterwards.
 */
package com.lk.thermal68.mixin;

import com.lk.thermal68.injury.CardiacArrest;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.Supplier;

import net.adinvas.prototype_pain.network.CPRPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands Prototype Pain's CPR packet on to the cardiac-arrest handling. */
@Pseudo
@Mixin(targets = "net.adinvas.prototype_pain.network.CPRPacket", remap = false)
public abstract class CprMixin {

    @Inject(method = "handle", at = @At("HEAD"), remap = false, require = 0)
    private static void thermal68$cpr(net.adinvas.prototype_pain.network.CPRPacket msg,
                                      java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx,
                                      CallbackInfo ci) {
        // Any failure, such as a missing field or a wrong type, is swallowed, and the original
        // handler still proceeds.
        try {
            // The packet's fields are private, so read them reflectively.
            java.lang.reflect.Field tf = ((Object) msg).getClass().getDeclaredField("target");
            java.lang.reflect.Field sf = ((Object) msg).getClass().getDeclaredField("success");
            tf.setAccessible(true);
            sf.setAccessible(true);
            java.util.UUID target = (java.util.UUID) tf.get(msg);
            // success is passed on as text; String.valueOf turns a null value into "null" instead
            // of throwing.
            String success = String.valueOf(sf.get(msg));

            net.minecraftforge.network.NetworkEvent.Context c = ctx.get();
            net.minecraft.server.level.ServerPlayer source = c.getSender();
            // Packets with no sending player or no target UUID are dropped before any work is
            // queued.
            if (source == null || target == null) return;
            // The lookup and the CPR call run inside enqueueWork, which Forge schedules on the
            // main game thread rather than the network thread.
            c.enqueueWork(() -> {
                net.minecraft.server.level.ServerPlayer patient =
                        source.m_20194_().m_6846_().m_11259_(target);
                // Skips a patient who is not found by UUID, or whose distance value from the
                // rescuer is 36 or more.
                if (patient != null && patient.m_20280_(source) < 36) {
                    com.lk.thermal68.injury.CardiacArrest.cpr(source, patient, success);
                }
            });
        } catch (Throwable ignored) {}
    }
}
