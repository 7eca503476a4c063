package com.lk.thermal68.medical;

import net.adinvas.prototype_pain.item.INbtDrivenDurability;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModList;

/**
 * Seeds the "Durability" NBT value of Prototype Pain's {@link INbtDrivenDurability} items when it is
 * missing: on craft, and every 10 ticks for the player's inventory and carried stack.
 */
public final class PainDurability {

    private PainDurability() {}

    public static void register() {
        // Without the mod nothing is registered, so fix and tick never run.
        if (!ModList.get().isLoaded("prototype_pain")) return;

        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.ItemCraftedEvent e) -> fix(e.getCrafting()));
        MinecraftForge.EVENT_BUS.addListener(PainDurability::tick);
    }

    /** Sets the NBT durability to the item's maximum if the stack has none yet. */
    public static ItemStack fix(ItemStack stack) {
        if (stack.m_41619_()) return stack;
        if (!(stack.m_41720_() instanceof INbtDrivenDurability d)) return stack;
        // An existing value is left alone, so a stack is seeded only once and its used durability
        // is never reset.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Durability")) return stack;
        stack.m_41784_().m_128350_("Durability", d.getMaxNbtDurability(stack));
        return stack;
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        // Works only in the END phase and on every tenth tick of the player's tick counter.
        if (e.phase != TickEvent.Phase.END || e.player.m_9236_().f_46443_ || e.player.f_19797_ % 10 != 0) return;
        Player p = e.player;
        // fix changes the stack in place, so its return value can be ignored here.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) fix(p.m_150109_().m_8020_(i));
        // Also the stack carried on the cursor.
        fix(p.f_36096_.m_142621_());
    }
}
