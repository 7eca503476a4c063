/*
 * Handles a payload-less client request that, on the server thread, empties every fluid tank of
 * the block entity behind the sender's open menu. dump accepts the menu by class-name suffix and
 * checks it still applies to the player. It then finds a BlockEntity-typed field by reflection,
 * reads that entity's "Tanks" array and drains each non-empty tank completely. The drained amounts
 * are summed to choose between a sound with an amount message and an already-empty message.
 */
package com.lk.thermal68.net;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: drain all tanks of the Medical Mixer whose menu is open. */
public final class MixerDumpPacket {
    /**
     * The packet has no fields: encode writes nothing and the buffer constructor reads nothing.
     */
    public MixerDumpPacket() {}
    public MixerDumpPacket(FriendlyByteBuf buf) {}
    public void encode(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // enqueueWork puts the reflection and draining on the server main thread, where the
        // player's menu and the block entity are read and changed.
        c.enqueueWork(() -> {
            ServerPlayer p = c.getSender();
            if (p != null) dump(p);
        });
        c.setPacketHandled(true);
    }

    private static void dump(ServerPlayer p) {
        AbstractContainerMenu menu = p.f_36096_;
        // The menu is matched by the end of its class name, not by type, so any menu class whose
        // name ends this way passes.
        if (menu == null || !menu.getClass().getName().endsWith("MedicalMixerMenu")) return;
        // When m_6875_ reports false for this player, dump returns before any tank is touched.
        if (!menu.m_6875_(p)) return;
        // Find the mixer's BlockEntity among the menu's fields, walking up the class hierarchy
        BlockEntity be = null;
        // The scan walks from the menu's own class up through each superclass and stops after the
        // first class that yields a non-null BlockEntity field.
        for (Class<?> k = menu.getClass(); k != null && be == null; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields())
                if (BlockEntity.class.isAssignableFrom(f.getType())) {
                    // A field that cannot be read is skipped silently, and a null value lets the
                    // scan continue.
                    try { f.setAccessible(true); be = (BlockEntity) f.get(menu); } catch (Throwable ignore) {}
                    if (be != null) break;
                }
        if (be == null) return;
        int total = 0;
        try {
            // getDeclaredField searches only the block entity's exact class. If "Tanks" is missing
            // or the cast fails, the catch ends dump with no message and no m_6596_ call.
            Field tanks = be.getClass().getDeclaredField("Tanks");
            tanks.setAccessible(true);
            for (FluidTank tank : (FluidTank[]) tanks.get(be)) {
                if (tank == null || tank.isEmpty()) continue;
                // Each drain removes the tank's full current amount, and the amount actually
                // drained is added; for example, tanks holding 500 and 250 mB give a total of 750.
                total += tank.drain(tank.getFluidAmount(), IFluidHandler.FluidAction.EXECUTE).getAmount();
            }
        } catch (Throwable ignore) { return; }
        // This runs whenever the tanks were read successfully, even if every tank was already
        // empty.
        be.m_6596_();
        if (total > 0) {
            p.m_9236_().m_5594_(null, be.m_58899_(), SoundEvents.f_11778_, SoundSource.BLOCKS, 0.8f, 1.1f);
            p.m_5661_(Component.m_237113_("Dumped " + total + " mB of liquid").m_130940_(ChatFormatting.GRAY), true);
        } else p.m_5661_(Component.m_237113_("The mixer's already empty").m_130940_(ChatFormatting.GRAY), true);
    }
}
