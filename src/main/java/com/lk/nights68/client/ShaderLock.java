package com.lk.nights68.client;

import com.lk.nights68.WorldSettings;

import java.lang.reflect.Method;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.TickEvent;

/** Keeps shaders off on worlds where a darker override is on (brightness not 100 or true darkness). */
public final class ShaderLock
{
    private ShaderLock() {}

    private static int timer;
    /**
     * told means the chat notice was sent during the current visit. missing, once set, stops all
     * checks for the rest of the session.
     */
    private static boolean told, missing;

    /** True on worlds whose brightness isn't 100% or that use true darkness. */
    public static boolean dark()
    {
        WorldSettings s = WorldSettings.client;
        return s != null && (s.brightness != 100 || s.trueDarkness);
    }

    /** Every 20 ticks in such a world: if shaders are on, turn them off and tell the player once
     * per visit. */
    public static void tick(TickEvent.ClientTickEvent event)
    {
        // Only the END phase counts. Once Iris is known to be absent, every tick returns here.
        if (event.phase != TickEvent.Phase.END || missing) return;
        Minecraft mc = Minecraft.m_91087_();
        // Outside a world, told is reset so the next world warns again, and the timer does not
        // advance.
        if (mc.f_91073_ == null || mc.f_91074_ == null) { told = false; return; }
        // Checks run on every 20th in-world tick.
        if (++timer < 20) return;
        timer = 0;
        if (!dark() || !shadersOn()) return;
        turnOff();
        if (!told)
        {
            told = true;
            mc.f_91074_.m_5661_(
                Component.m_237113_("Shaders are off in this world: its brightness isn't 100% or true darkness is on.")
                    .m_130940_(ChatFormatting.GOLD), false);
        }
    }

    /**
     * The lookup is reflective, so this class loads and runs without Iris present.
     */
    private static Object api() throws Exception
    {
        Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
        return api.getMethod("getInstance").invoke(null);
    }

    private static boolean shadersOn()
    {
        // Only ClassNotFoundException marks Iris absent for good. Any other failure skips just
        // this check.
        try
        {
            Object api = api();
            return (boolean) api.getClass().getMethod("isShaderPackInUse").invoke(api);
        }
        catch (ClassNotFoundException e) { missing = true; return false; }
        catch (Throwable t) { return false; }
    }

    private static void turnOff()
    {
        // Preferred: the Iris API config, which sets the switch and applies it.
        try
        {
            Object api = api();
            Object cfg = api.getClass().getMethod("getConfig").invoke(api);
            // Resolved through the interface; when it is missing, fall through to the legacy path.
            Method m = Class.forName("net.irisshaders.iris.api.v0.IrisApiConfig")
                .getMethod("setShadersEnabledAndApply", boolean.class);
            // Returns here only if the API call succeeded; otherwise the fallback below is tried.
            m.invoke(cfg, false);
            return;
        }
        catch (Throwable ignored) {}
        // Legacy: Iris's internal config, saved and then reloaded. Best effort.
        try
        {
            // Fallback class. A failing save is ignored so that reload still runs.
            Class<?> irisCls = Class.forName("net.coderbot.iris.Iris");
            Object cfg = irisCls.getMethod("getIrisConfig").invoke(null);
            cfg.getClass().getMethod("setShadersEnabled", boolean.class).invoke(cfg, false);
            try { cfg.getClass().getMethod("save").invoke(cfg); } catch (Throwable ignored) {}
            irisCls.getMethod("reload").invoke(null);
        }
        catch (Throwable t) { /* give up quietly */ }
    }
}
