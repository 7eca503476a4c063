package com.lk.nights68.client;

import com.lk.nights68.WorldSettings;
import com.lk.nights68.net.SkillSyncPacket;
import com.lk.nights68.skills.SkillTree;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/** Client side of the skill tree: the synced snapshot and the inventory button. The grid screen
 * itself lives in {@link SkillScreen}. */
public final class SkillClient
{
    private SkillClient() {}

    /**
     * Never null: it starts as, and is reset to, the off() snapshot.
     */
    static SkillSyncPacket last = SkillSyncPacket.off();
    private static Button button;

    public static void init()
    {
        MinecraftForge.EVENT_BUS.addListener(SkillClient::screenInit);
        MinecraftForge.EVENT_BUS.addListener(SkillClient::screenRender);
        // Leaving a server clears the synced skill state.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            last = SkillSyncPacket.off();
            SkillTree.clientOn = false;
            // A fresh zeroed array sized to the number of Stat values.
            SkillTree.clientStats = new double[SkillTree.Stat.values().length];
        });
    }

    /** A snapshot arrived from the server. */
    public static void receive(SkillSyncPacket p)
    {
        last = p;
        Minecraft mc = Minecraft.m_91087_();
        if (!p.on)
        {
            // An off snapshot closes an open SkillScreen; any other screen is left alone.
            if (mc.f_91080_ instanceof SkillScreen) mc.m_91152_(null);
            return;
        }
        // open=true asks for the tree to be opened with this snapshot.
        if (p.open) mc.m_91152_(new SkillScreen());
    }

    static boolean on()
    {
        // Needs both the server snapshot on and skillTree set in the client's world settings.
        return last.on && WorldSettings.client != null && WorldSettings.client.skillTree;
    }

    static Map<String, Integer> ranks()
    {
        // With no synced ranks, a new empty map is returned each call, so writes to it are lost.
        return last.ranks == null ? new HashMap<>() : last.ranks;
    }

    // ---- inventory button ----

    private static void screenInit(ScreenEvent.Init.Post event)
    {
        // Cleared on every screen init, so a stale button from an earlier inventory is never
        // moved.
        button = null;
        // The button is only created if on() holds at init. If skills turn on later, the inventory
        // must be reopened.
        if (event.getScreen() instanceof InventoryScreen inv && on())
        {
            // Just above the inventory panel.
            button = Button
                .m_253074_(Component.m_237113_("Skills"), b -> Minecraft.m_91087_().m_91152_(new SkillScreen()))
                .m_252987_(inv.getGuiLeft() + 128, inv.getGuiTop() - 14, 44, 13).m_253136_();
            event.addListener(button);
        }
    }

    private static void screenRender(ScreenEvent.Render.Pre event)
    {
        // Follows the inventory if it moves, and hides while skills are off.
        if (button != null && event.getScreen() instanceof AbstractContainerScreen<?> s) {
            // Visibility is rechecked every frame, so turning skills off hides the button while
            // the inventory stays open.
            button.m_252865_(s.getGuiLeft() + 128); button.m_253211_(s.getGuiTop() - 14); button.f_93624_ = SkillClient.on(); }
    }

}
