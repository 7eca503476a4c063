/*
 * Adds two client features around GunWear data for the TacZ gun item. An item decoration draws a
 * wear bar and a jam marker. A per-tick watcher plays a sound and shows a message when the held
 * gun's jam ends. The watcher remembers the jam end time it saw, so it announces only that jam
 * ending.
 */
package com.lk.infected68.client;

import com.lk.infected68.InfectedConfig;
import com.lk.infected68.guns.GunWear;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Client-side overlays and notices for TacZ gun wear. */
public final class GunClient {

    /**
     * Jam end time last seen on the held item; 0 when nothing is being watched.
     */
    private static long watchedJam;

    private GunClient() {}

    /** A wear bar on worn TacZ guns, plus a pip while the gun is jammed. */
    public static void decorations(RegisterItemDecorationsEvent e) {
        var rl = new ResourceLocation("tacz", "modern_kinetic_gun");
        var gun = ForgeRegistries.ITEMS.getValue(rl);
        // Nothing is registered if the registry yields null or air for the gun id.
        if (gun == null || gun == Items.f_41852_) return;
        e.register(gun, (g, font, stack, x, y) -> {
            if (!InfectedConfig.b(InfectedConfig.DURABILITY, true)) return false;
            if (GunWear.wear(stack) <= 0) return false;
            float f = GunWear.fraction(stack);
            // Fill width out of 13 pixels; a fraction of 0.5 gives Math.round(6.5) = 7. The fill
            // hue is f/3, so a full fraction draws green and zero draws red.
            int w = Math.round(13 * f);
            g.m_280168_().m_85836_();
            // Raised in z so the bar draws over the item icon.
            g.m_280168_().m_252880_(0, 0, 200);
            // durability-bar style: black background, hue-coloured fill
            g.m_285944_(RenderType.m_286086_(),
                    x + 2, y + 13, x + 2 + 13, y + 13 + 2, 0xFF000000);
            g.m_285944_(RenderType.m_286086_(),
                    x + 2, y + 13, x + 2 + w, y + 14,
                    Mth.m_14169_(f / 3.0F, 1.0F, 1.0F) | 0xFF000000);
            // jam warning pip
            var mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null && GunWear.jammed(stack, mc.f_91073_.m_46467_()))
                g.m_285944_(RenderType.m_286086_(),
                        x + 1, y + 1, x + 4, y + 4, 0xFFFF3030);
            g.m_280168_().m_85849_();
            return false;
        });
    }

    /** Notifies the player when the held gun's jam clears. */
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        // Leaving the world drops the watch, so nothing is announced later.
        if (mc.f_91074_ == null || mc.f_91073_ == null) { watchedJam = 0; return; }
        ItemStack held = mc.f_91074_.m_21205_();
        long until = GunWear.jamUntil(held);
        long now = mc.f_91073_.m_46467_();
        if (until > now) {
            watchedJam = until;
        } else if (watchedJam > 0) {
            long w = watchedJam; // only announce clears if we saw the jam
            watchedJam = 0;
            // Announces only if the end time still matches the watched one. Switching to an item
            // whose jam end differs ends the watch silently.
            if (until == w) {
                mc.f_91074_.m_5496_(SoundEvents.f_11841_, 0.8f, 1.1f);
                mc.f_91074_.m_5661_(Component
                        .m_237115_("message.infected68.gun.cleared")
                        .m_130940_(ChatFormatting.GREEN), true);
            }
        }
    }
}
